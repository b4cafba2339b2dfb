/*
 * Request body for saving an order's lines. Param1 carries the order id and warehouse header, and
 * each Param2 describes one SKU line with its quantities, prices, delete flag and line id. The two
 * parts are serialized to JSON separately.
 */
package com.tortarel.mobile.stalls.modules.stock.model;

import java.util.ArrayList;

public class SaveOtherInRequestModel {
	public Param1 param1;
	public ArrayList<Param2> param2s;
	public static class Param1{
		 public String io_id;
		 public String seller_id;
		 public String shop_id;
		 public String shop_name;
		 public String warehouse;
		 public String wh_id;
		 public String link_warehouse;
		 public String link_wh_id;
		 public String seller;
	}

	public static class Param2{
		public String sku_id;
		public String qty;
		public int qty_type = 1;
		public String cost_price;
		public String sale_price;
		public boolean isdelete;
		public String ioi_id;
		public String r_qty;
	}
}
