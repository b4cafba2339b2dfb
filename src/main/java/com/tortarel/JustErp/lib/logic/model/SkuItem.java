/*
 * Plain SKU line record; weight is stored as text.
 */
package com.tortarel.JustErp.lib.logic.model;

public class SkuItem {
	public String skuId;
	public String skuSn;
	public String pic;
	public String properties;
	public String weight;
	public int qty;
}
