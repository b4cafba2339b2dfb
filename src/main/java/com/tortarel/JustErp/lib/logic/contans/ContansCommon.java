/*
 * Maps carrier codes to carrier display names using a static table that is built on first use.
 * getExpressId turns a raw code into a key of that table, and getExpressName reuses that key to
 * fetch the label. Either method builds the table if it is still null.
 */
package com.tortarel.JustErp.lib.logic.contans;

import java.util.HashMap;

public class ContansCommon {
	/**
	 * Null until the first lookup calls initExPress.
	 */
	private static HashMap<String, String> expressMap;

	private static void initExPress() {
		expressMap = new HashMap<String, String>();
		expressMap.put("EMS", "EMS");
		expressMap.put("SF", "顺丰");
		expressMap.put("YTO", "圆通");
		expressMap.put("STO", "申通");
		expressMap.put("JD", "京东");
		expressMap.put("YUNDA", "韵达");
		expressMap.put("DBKD", "德邦");
		expressMap.put("ZTO", "中通");
		expressMap.put("TTKDEX", "天天");
		expressMap.put("HTKY", "汇通");
		expressMap.put("UC", "优速");
		expressMap.put("OTHER", "其他");
		expressMap.put("POSTB", "邮政包裹");
		expressMap.put("PACK", "箱唛");
	}

	public static String getExpressId(String expressName) {
		if (expressMap == null) {
			initExPress();
		}
		if (expressName == null) {
			expressName = "";
		}
		// "EYB" in any letter case becomes "EMS"; any name starting with uppercase "SF", for
		// example "SF123", becomes "SF", while "sf123" does not.
		if (expressName.equalsIgnoreCase("EYB")) {
			expressName = "EMS";
		} else if (expressName.startsWith("SF")) {
			expressName = "SF";
		}
		// Unknown codes, including null or empty input, fall back to "OTHER", so the returned id
		// is always a key of expressMap.
		if (!expressMap.containsKey(expressName)) {
			expressName = "OTHER";
		}
		return expressName;
	}

	public static String getExpressName(String express_name){
		if(expressMap == null){
			initExPress();
		}
		String temp = "";
		String expID=getExpressId(express_name);
		// Because getExpressId only returns map keys, this check always passes; for example,
		// "SF123" yields the label stored under "SF".
		if(expressMap.containsKey(expID)){
			temp=expressMap.get(expID);
		}
		return temp;
		
	}

}
