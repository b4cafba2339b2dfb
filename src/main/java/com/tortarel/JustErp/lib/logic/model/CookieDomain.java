/*
 * Stores one cookie header string as a row of the CookieDomain table through xUtils annotations,
 * with id as the primary-key column.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录返回的一条 Set-Cookie 头，原样保存在默认数据库中
 */
@Table(name = "CookieDomain")
public class CookieDomain {

	@Id(column = "id")
	private int id;

	@Column(column = "value")
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns only the stored value, or null if it was never set.
	 */
	@Override
	public String toString() {
		return value;
	}
}
