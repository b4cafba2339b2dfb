/*
 * Bundles distributor and warehouse details, selected SKU lines, payment and receiver details, a
 * billing type that starts as "0" and a remark. The three parts are created when the object is
 * built, so none is null on a fresh instance. Both nested classes are non-static inner classes:
 * each instance belongs to an enclosing PayrequestModel, and creating one elsewhere takes the form
 * outer.new PayInfoModel().
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.util.ArrayList;
import java.util.List;

public class PayrequestModel {

    //发货仓库信息
    public PayDistributorModel distributorModel = new PayDistributorModel();
    //列表数据
    public List<SkuModel> skuModelList = new ArrayList<>();
    //支付信息
    public PayInfoModel payInfoModel = new PayInfoModel();

    /**
     * 开单类型
     */
    public String billingType = "0";


    /**
     * 支付信息
     */
    public class PayInfoModel {
        //收货地址
        public String receiver_address;
        //物流方式
        public String shipment;
        //物流公司
        public String lc_id = "";
        //物流名字
        public String lc_name = "";
        //金额
        public String amount;
        //实付金额
        public String pay_amount;
        /**
         * freight and pamount are strings like the other amounts and start null, whereas lc_id and
         * lc_name start empty.
         */
        public String freight;
        public String pamount;
        //支付方式
        public String payment;

        //买家名称
        public String receiver_name;
        //买家电话
        public String receiver_mobile;
        //买家城市
        public String receiver_city;
        //买家省
        public String receiver_state;
        //买家区
        public String receiver_district;
    }

    /**
     * 分销商信息
     */
    public class PayDistributorModel {
        /**
         * wms_co_id, drp_id and drp_name start null; order_from is the only field here with a
         * default.
         */
        public String wms_co_id;
        public String drp_id;
        public String drp_name;

        //订单来源
        public String order_from = "erp.1688";
    }


    //订单备注
    public String remark;

}
