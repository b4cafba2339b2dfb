package com.tortarel.mobile.stalls.modules.purchase.bean;

/**
 * Plain holder; both fields are null until assigned.
 */
public class SupplierBean {

    public String suppyId;//供应商ID
    public String name;//供应商名称
}
