package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.util.List;

//新的供应商字典
public class NewSupplierModel {

    //供应商数据列表
    public List<SupplierModel> data;

}
