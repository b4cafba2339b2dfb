/*
 * Holds one public, mutable list of WarehouseInfo entries that callers fill and read directly.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 仓库列表
 */
public class WarehouseUtil {

    public List<WarehouseInfo> WhList = new ArrayList<WarehouseInfo>();
}
