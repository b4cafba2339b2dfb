/*
 * Request body pairing ItemBean rows with po_id, co_id, sDate and a plain list of SKU strings.
 */
package com.tortarel.mobile.stalls.modules.purchase.bean;

import java.util.ArrayList;

public class SaveQtyRequestBean {

    /**
     * Static nested class, so instances need no enclosing SaveQtyRequestBean.
     */
    public static class ItemBean {
        public String sku_id;
        public String qty;//购买数量
        public String name;
        public String sku_qty;//符合sku的券买总数量
        public String supplier_i_id;//商品编码
        public String spec;//颜色分类
    }

    public ArrayList<ItemBean> list;
    public String po_id;
    public String co_id;
    public String sDate; //采购日期
    public ArrayList<String> sku_list;
}
