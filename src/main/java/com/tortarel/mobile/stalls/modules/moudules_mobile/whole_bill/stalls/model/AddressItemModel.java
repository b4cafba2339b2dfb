/*
 * Serializable holder for one delivery contact: receiver name, mobile and an address split into
 * province, city and district, plus key and drp_name strings with no defaults.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class AddressItemModel implements Serializable {
    public String key;
    //收货地址
    public String receiver_address;
    //收货人手机
    public String receiver_mobile;
    //收货人名字
    public String receiver_name;
    //市
    public String receiver_city;
    //省
    public String receiver_state;
    //区
    public String receiver_district;

    public String drp_name;
}
