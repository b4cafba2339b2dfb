/*
 * Groups warehouse entries into two lists, each entry a WareHouseModel.
 */
package com.tortarel.mobile.stalls.modules.stock.model;

import java.util.ArrayList;

/*in_shops. 调入
out_shops. 调出*/
public class ShopsModel{
	public ArrayList<WareHouseModel> in_shops;
	public ArrayList<WareHouseModel> out_shops;
}
