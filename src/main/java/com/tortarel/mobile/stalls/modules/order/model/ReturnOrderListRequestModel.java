/*
 * Serializable filter and paging parameters for a return order list request; paging starts at
 * page_index 1 with page_size 20 unless changed.
 */
package com.tortarel.mobile.stalls.modules.order.model;

import java.io.Serializable;

/**
 * 退货单列表请求参数
 */

public class ReturnOrderListRequestModel implements Serializable
{
    public String shop_id;

    public String creator;

    public String drp_id;

    public String drp_name;

    public String o_id;

    public String receiver_name;

    public String status;

    public String begin_date;

    public String end_date;

    public int page_size = 20;

    public int page_index = 1;

    public String as_id;//售后单号

}
