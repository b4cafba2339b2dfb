/*
 * Wraps a list of ProductInfoModel entries; the list is null until assigned.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.util.List;

public class ProductDataListModel {
    public List<ProductInfoModel> datas;
}
