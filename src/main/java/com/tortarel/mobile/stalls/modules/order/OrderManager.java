/*
 * Sends each order operation to the server as a named remote method through JustRequestUtil.post,
 * packing the arguments into a positional List<Object>, and forwards success or failure to the
 * caller's RequestCallBack. Order list and order detail go to BaseActivity.ORDER_URL, the
 * after-sale detail to BaseActivity.URL, and printing, cancelling, splitting and delivering to a
 * fixed sale page path. Each wrapper holds no state and can be called in any order. Every method
 * passes the server result straight through except toPrintOder, which unwraps the printCode field
 * from a JSON object.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderDetailModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListItemModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListRequestModel;

import java.util.ArrayList;
import java.util.List;

public class OrderManager {
    /**
     * The whole filter model, including PageIndex and PageSize, is serialized with fastjson into
     * one JSON string sent as the only argument, so paging fields must be set before the call.
     */
    public static void getOrderList(Activity activity, OrderListRequestModel orderListRequestModel, final RequestCallBack<List<OrderListItemModel>> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(orderListRequestModel));

        JustRequestUtil.post(activity, BaseActivity.ORDER_URL, "GetOrderList", list, new RequestCallBack<List<OrderListItemModel>>() {//订单
            @Override
            public void onSuccess(List<OrderListItemModel> itemModelList) {
                callBack.onSuccess(itemModelList);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * The order id is the sole positional argument, and the detail comes back as an
     * OrderDetailModel.
     */
    public static void getOrderDetail(Activity activity, String orderId, final RequestCallBack<OrderDetailModel> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(activity, BaseActivity.ORDER_URL, "GetOrderDetail", list, new RequestCallBack<OrderDetailModel>() {//订单
            @Override
            public void onSuccess(OrderDetailModel orderDetailModel) {
                callBack.onSuccess(orderDetailModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * Uses a different endpoint and the LoadAfterSale method but yields the same OrderDetailModel
     * type as getOrderDetail.
     */
    public static void getReturnOrderDetail(Activity activity, String orderId, final RequestCallBack<OrderDetailModel> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(activity, BaseActivity.URL, "LoadAfterSale", list, new RequestCallBack<OrderDetailModel>() {//订单
            @Override
            public void onSuccess(OrderDetailModel orderDetailModel) {
                callBack.onSuccess(orderDetailModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * isSale chooses between the sale and the return print method; the result is reduced to the
     * printCode string, which fastjson's getString returns as null when the key is absent.
     */
    public static void toPrintOder(Activity activity, String orderId, boolean isSale, final RequestCallBack<String> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", isSale ? "getPrintCode" : "getPrintCodeReturn", list, new RequestCallBack<JSONObject>() {//销售单获取小票
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null JSON body is turned into a failure with code -1, so callers see one
                // failure path rather than a null success.
                if (jsonObject != null) {
                    String printCode = jsonObject.getString("printCode");
                    callBack.onSuccess(printCode);
                } else {
                    callBack.onFailure(-1, "打印指令为空");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * Always calls CancelOrder, the same as the three-argument overload with saleOrder true.
     */
    public static void cancelOrder(Activity activity, String orderId, final RequestCallBack<String> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "CancelOrder", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String text) {
                callBack.onSuccess(text);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    public static void cancelOrder(Activity activity, String orderId, boolean saleOrder, final RequestCallBack<String> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        // saleOrder false switches the remote method to CancelAfterSale on the same page.
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", (saleOrder ? "CancelOrder" : "CancelAfterSale"), list, new RequestCallBack<String>() {//订单
            @Override
            public void onSuccess(String text) {
                callBack.onSuccess(text);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    public static void splitOrder(Activity activity, String orderId, String itemJson, final RequestCallBack<String> callBack) {
        List<Object> list = new ArrayList<>();
        // Argument order matters: the order id first, then the item list as an already serialized
        // JSON string.
        list.add(orderId);
        list.add(itemJson);

        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "Split", list, new RequestCallBack<String>() {//订单
            @Override
            public void onSuccess(String text) {
                callBack.onSuccess(text);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    public static void deliver(Activity activity, String orderId, final RequestCallBack<String> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        // Only the order id is sent; the server's reply string is forwarded unchanged.
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "QuickDeliver", list, new RequestCallBack<String>() {//订单
            @Override
            public void onSuccess(String data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }
}
