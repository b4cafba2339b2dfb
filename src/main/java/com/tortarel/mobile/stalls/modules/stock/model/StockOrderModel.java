/*
 * Plain data holder for one stock order summary: its type, ids, status, creation details, and the
 * warehouse with its linked warehouse.
 */
package com.tortarel.mobile.stalls.modules.stock.model;

public class StockOrderModel {
	public String type;
	public String o_id;
	public String io_id;
	public String link_co_id;
	public String status;
	public String created;
	public String creator_name;
	public String link_wh_id;
	public String link_warehouse;
	public String wh_id;
	public String warehouse;
	public String receiver_name_en;
}
