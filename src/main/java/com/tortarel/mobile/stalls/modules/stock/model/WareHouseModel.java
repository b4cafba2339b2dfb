/*
 * Plain data holder pairing a warehouse id and name with a shop id and name.
 */
package com.tortarel.mobile.stalls.modules.stock.model;

public class WareHouseModel {
	public String wh_id;
	public String shop_id;
	public String warehouse;
	public String shop_name;
}
