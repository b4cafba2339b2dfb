/*
 * Holds one order's detail as the server returns it: ids, status, the warehouse and its linked
 * warehouse, and the SKU lines in items that the detail screen lists.
 */
package com.tortarel.mobile.stalls.modules.stock.model;

import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

import java.util.ArrayList;

public class RukuOrderDetailModel {
	public String io_id;
	public String warehouse;
	public String wh_id;
	public String link_warehouse;
	public String link_wh_id;
	public String status;
	public String receiver_name_en;
	public String wms_co_id;
	public String seller_id;
	public ArrayList<SkuModel> items;
}
