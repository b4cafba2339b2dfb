/*
 * Serializable base model for a SKU, with public fields for ids, name, spec, supplier, price,
 * batch, scan state and serial numbers. BillSkuInfo extends it.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SkuInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String SkuId;
	/**商品编码*/
	public String IId;
	/** 商品名称 */
	public String Name;
	/** sku扫描串 */
	public String ScanSkuId;
	/** 商品规格 */
	public String PropertiesValue;
	/** 供应商编码 */
	public String SkuCode;
	/** 供应商名称 */
	public String SupplierName;
	/** 供应商id */
	public int SupplierId;
	/** 商品价格 */
	public float Price;
	/**批次号*/
	public String BatchId;
	public int scanQty;
	public String scanBin;
	public String srcScanTxt;
	/**
	 * IsSkuSN and Qty are boxed, so they start as null rather than false or 0, and unboxing them
	 * before they are set throws a NullPointerException.
	 */
	public Boolean IsSkuSN;
	public Integer Qty;
	/**
	 * Each instance gets its own empty list, but shallow clones share it.
	 */
	public ArrayList<String> skuSnsList = new ArrayList<String>();
	public String NumSkuId;
	
	
	
	/**
	 * iId and name are separate fields from IId and Name.
	 */
	public String pic;
	public String iId;
	public String name;
}
