/*
 * One page of ProductModel results with an isnext flag held as text.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.util.List;

public class ProductRequestModel {
    public String isnext;
    public List<ProductModel> datas;
}
