package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

//同ProductModel
public class GoodsModel extends ProductModel implements Serializable {
}
