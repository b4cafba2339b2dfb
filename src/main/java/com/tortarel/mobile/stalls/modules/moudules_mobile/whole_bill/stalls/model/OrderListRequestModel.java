/*
 * Query parameters for an order list with every field preset, so an untouched instance holds page
 * 1 of 20 rows, KeyType o_id, DateType order_date from 2000-01-01 with no end date, and OrderFrom
 * "开单". The static factories start from those defaults and change a few fields; each call builds a
 * new instance with its own lists, so callers may change the result freely.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderListRequestModel implements Serializable {
    //页码
    public int PageIndex = 1;

    //页大小
    public int PageSize = 20;
    //搜索关键字类型
    public String KeyType = "o_id";

    //查询条件
    public String SendSearch = "";

    //查询条件
    public String SearchType = "";

    //收件人
    public String Receiver = "";

    //原始单号
    public String SoId = "";

    public String OrderId = "0";

    //订单状态
    public List<String> Status = new ArrayList<>();

    //店铺
    public ArrayList<String> ShopId = new ArrayList<>();

    //问题单类型
    public ArrayList<String> QuestionType = new ArrayList<>();

    //时间类型
    public String DateType = "order_date";

    //开始时间
    public String Date_begin = "2000-01-01";

    //结束时间
    public String Date_end = "";
    //功能编码
    public int type = 0;
    //模拟KeyType选择时名字
    public String KeyTypeName = "";
    //模拟DateTime选择时名字
    public String DateTypeName = "按订单时间筛选";
    //模拟Shop选择时名字
    public String ShopNames = "";

    //是否不显示item
    public boolean NoLoadItem = false;

    //订单来源
    public String OrderFrom = "开单";
    //分销商id
    public String DrpCoId = "";
    //分销商名字
    public String DrpName = "";
    //开单人
    public String creator = "";

    /**
     * Default fields plus Status ["sent", "waitconfirm"]; for example the result has PageIndex 1,
     * PageSize 20 and OrderId "0".
     */
    public static OrderListRequestModel getDefault() {
        OrderListRequestModel model = new OrderListRequestModel();
        model.KeyType = "o_id";
        model.Status.add("sent");
        model.Status.add("waitconfirm");
        model.NoLoadItem = false;
        return model;
    }

    /**
     * Sets KeyType, OrderFrom, OrderId and DateType to empty strings, but leaves Status empty and
     * Date_begin at 2000-01-01.
     */
    public static OrderListRequestModel getDefault2() {
        OrderListRequestModel model = new OrderListRequestModel();
        model.KeyType = "";
        model.OrderFrom = "";
        model.OrderId = "";
        model.DateType = "";
        model.NoLoadItem = false;
        return model;
    }

    /**
     * Status holds only "waitpay"; every other field, including OrderFrom "开单", keeps its default.
     */
    public static OrderListRequestModel getWaitPay() {
        OrderListRequestModel model = new OrderListRequestModel();
        model.KeyType = "o_id";
        model.Status.add("waitpay");
        model.OrderFrom = "开单";
        return model;
    }
}
