/*
 * Serializable bean holding a stock SKU's ids, name, bin, supplier, spec, serial-number flag and
 * question type, plus a quantity and a replacement scan id and properties value. The eleven public
 * fields also have bean accessors, except enabled, which has none. Qty and the two Change fields
 * are private and are reached only through their accessors.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;

/**
 * 库存商品信息类
 *
 */
public class ExpressSku implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java computes the stream id from the class shape, and
	 * adding or removing fields breaks reading data serialized earlier.
	 */
	public String sku_id;
	public String i_id;
	public String name;
	/**
	 * The getter is isIs_sku_sn because the field name itself starts with is_, so bean
	 * introspection sees a property named is_sku_sn.
	 */
	public boolean is_sku_sn;
	public String bins;
	public String scan_sku_id;
	public String id1;
	public String supplier_name;
	public String quesiton_type;
	public String spec;
    /**
     * Stored as an int rather than a boolean, and with no accessor, so only direct field access
     * reaches it.
     */
    public int enabled;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setScan_sku_id(String scan_sku_id) {
		this.scan_sku_id = scan_sku_id;
	}

	public String getScan_sku_id() {
		return scan_sku_id;
	}

	public void setI_id(String i_id) {
		this.i_id = i_id;
	}

	public String getI_id() {
		return i_id;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getId1() {
		return id1;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public void setIs_sku_sn(boolean is_sku_sn) {
		this.is_sku_sn = is_sku_sn;
	}

	public boolean isIs_sku_sn() {
		return is_sku_sn;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getSpec() {
		return spec;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setBins(String bins) {
		this.bins = bins;
	}

	public String getBins() {
		return bins;
	}

	public void setQuesiton_type(String quesiton_type) {
		this.quesiton_type = quesiton_type;
	}

	public String getQuesiton_type() {
		return quesiton_type;
	}

    /**
     * Starts at 0 until setQty is called.
     */
    private int Qty;
    private String ChangeScanSkuId;
    private String ChangePropertiesValue;

    public String getChangeScanSkuId() {
        return ChangeScanSkuId;
    }

    public void setChangeScanSkuId(String changeScanSkuId) {
        ChangeScanSkuId = changeScanSkuId;
    }

    public String getChangePropertiesValue() {
        return ChangePropertiesValue;
    }

    public void setChangePropertiesValue(String changePropertiesValue) {
        ChangePropertiesValue = changePropertiesValue;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }
}
