/*
 * Plain data for one menu row: its name, its id, and whether it is granted.
 */
package com.tortarel.mobile.stalls.modules.set;

public class MenuModel {
	public String name;
	public int menu_id;
	public boolean has;

}
