/*
 * Serializable model for one navigation entry: label, background color, value, link, an attached
 * JSON object, and flags for info, selected, navigation icon and step icon. It holds only private
 * fields with plain accessors and no logic.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any field change alters the computed stream id and old
 * serialized instances no longer load.
 */
public class NavInfo implements Serializable{
	
	private String text;
	private String bgColor;
	private String value;
	private String href;
	/**
	 * The boolean accessors drop the "is" prefix (isInfo and setInfo, and likewise for the other
	 * flags), so the bean property names are info, selected, nav and spt.
	 */
	private boolean isInfo;
	private boolean isSelected;
	/**
	 * The setter keeps the caller's reference, so later changes made elsewhere to that object show
	 * through getJsonObj.
	 */
	private JSONObject jsonObj;
	private boolean isNav;				//是否导航图标
	private boolean isSpt;				//是否台阶图标

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public boolean isInfo() {
		return isInfo;
	}
	
	public void setInfo(boolean isInfo) {
		this.isInfo = isInfo;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	public boolean isNav() {
		return isNav;
	}

	public void setNav(boolean isNav) {
		this.isNav = isNav;
	}

	public boolean isSpt() {
		return isSpt;
	}

	public void setSpt(boolean isSpt) {
		this.isSpt = isSpt;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public String getHref() {
		return href;
	}


	public void setHref(String href) {
		this.href = href;
	}
}
