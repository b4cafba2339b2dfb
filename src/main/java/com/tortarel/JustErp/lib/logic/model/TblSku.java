/*
 * Entity that xUtils annotations map to table tbl_sku, binding each private field to a named
 * column that plain accessors expose. Besides the SKU ids, code, picture and properties, the
 * jsonStr column stores a text payload.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 商品类
 */

@Table(name = "tbl_sku")
public class TblSku {

	/**
	 * Primary key column id; an object that has not been saved holds the int default of 0.
	 */
	@Id(column = "id")
	private int id;

	@Column(column = "pic")
	private String pic;

	/**
	 * The column name has an uppercase I, but SQLite matches column names case-insensitively, so
	 * num_sku_id refers to the same column.
	 */
	@Column(column = "num_sku_Id")
	private String numSkuId;
	
	/**
	 * Column names come from the annotations rather than the capitalized field names, so renaming
	 * a field here does not rename its column.
	 */
	@Column(column = "sku_id")
	private String SkuId;

	@Column(column = "sku_code")
	private String SkuCode;

	@Column(column = "i_id")
	private String IId;

	@Column(column = "properties_value")
	private String PropertiesValue;
	
	@Column(column = "json_str")
	private String jsonStr;
	
	/**
	 * un_sku_id is its own column; nothing in this class derives it from sku_id.
	 */
	@Column(column = "un_sku_id")
	private String unSkuId;

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public String getUnSkuId() {
		return unSkuId;
	}

	public void setUnSkuId(String unSkuId) {
		this.unSkuId = unSkuId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getNumSkuId() {
		return numSkuId;
	}

	public void setNumSkuId(String numSkuId) {
		this.numSkuId = numSkuId;
	}

	public String getSkuId() {
		return SkuId;
	}

	public void setSkuId(String skuId) {
		SkuId = skuId;
	}

	public String getSkuCode() {
		return SkuCode;
	}

	public void setSkuCode(String skuCode) {
		SkuCode = skuCode;
	}

	public String getIId() {
		return IId;
	}

	public void setIId(String iId) {
		IId = iId;
	}

	public String getPropertiesValue() {
		return PropertiesValue;
	}

	public void setPropertiesValue(String propertiesValue) {
		PropertiesValue = propertiesValue;
	}

}
