/*
 * Serializable receiver address record for a distributor, passed between the address list and edit
 * screens as an Intent extra.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import java.io.Serializable;

/**
 * 地址信息
 */

public class AddressItemModel implements Serializable{
    public String receiver_name;
    public String receiver_mobile;
    public String drp_name;
    public String receiver_state;
    public String receiver_city;
    public String receiver_district;
    public String receiver_address;
    public String key;
}
