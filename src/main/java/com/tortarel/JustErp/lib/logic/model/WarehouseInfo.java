/*
 * Plain holder for one warehouse, with the public fields Name, Wh_id and Index.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 仓库
 */
public class WarehouseInfo {

    public String Name;
    public int Wh_id;
    public int Index;
}
