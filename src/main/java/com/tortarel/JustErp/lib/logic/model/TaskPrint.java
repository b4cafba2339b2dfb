/*
 * One network print job; ServicesPrint connects to ip:port and writes each dataList entry in
 * order, encoded as GBK.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络打印任务：发往打印中转 ip:port 的一组打印数据
 */
public class TaskPrint {

    public String ip;
    public int port;
    public String printCode;
    public List<String> dataList = new ArrayList<String>();
}
