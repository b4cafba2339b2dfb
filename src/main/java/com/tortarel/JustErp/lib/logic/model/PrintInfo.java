/*
 * Plain holder with public fields; PrintUtil sets ServiseKey to 0 when the setting has none.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 打印设置中的一项：打印类型及其对应的打印服务编号
 */
public class PrintInfo {

    public String PrintType;
    public int ServiseKey;
}
