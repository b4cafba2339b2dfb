/*
 * One page of GoodsModel results with an isnext flag held as a string.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.util.List;

public class GoodsRequestModel {
    public String isnext;
    public List<GoodsModel> datas;
}
