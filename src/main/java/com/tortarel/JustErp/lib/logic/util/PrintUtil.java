/*
 * Collects one PrintInfo per print type from the printer settings. AddPrintInfo always appends, so
 * calling it twice for the same type gives two entries. A null setting, or one without ServiseKey,
 * gives a key of 0, because fastjson's getIntValue returns 0 for a missing key.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印设置列表，来自配置 PrinterSetting：{"打印类型":{"ServiseKey":打印服务编号,...},...}
 */
public class PrintUtil {

    private final List<PrintInfo> printList = new ArrayList<PrintInfo>();

    public void AddPrintInfo(String printType, JSONObject setting) {
        PrintInfo info = new PrintInfo();
        info.PrintType = printType;
        info.ServiseKey = setting == null ? 0 : setting.getIntValue("ServiseKey");
        printList.add(info);
    }

    public List<PrintInfo> GetPrintList() {
        // Returns the live list, so changes the caller makes show up here.
        return printList;
    }
}
