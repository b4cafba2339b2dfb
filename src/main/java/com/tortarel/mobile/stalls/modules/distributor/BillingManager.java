/*
 * Wraps billing, shop-window, hung-order, address and payment server calls behind static methods.
 * Each method builds a positional argument list, turning model objects into JSON strings with
 * fastjson. It passes that list, an endpoint path and an action name to JustRequestUtil.post. Some
 * methods wrap the caller's callback in an anonymous RequestCallBack that only forwards onSuccess
 * and onFailure; others pass the caller's callback straight through. The order of values in each
 * list is what the server action receives, so reordering them changes the request. No method holds
 * state, so calls do not depend on one another.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DrpProdParameter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.GoodsRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderPutUpUploadModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PayOrderModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PayrequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PutUpToSkuListModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.UpItemModel;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class BillingManager {

    /**
     * Sends only the action name, with no argument list, to the sale_new.aspx endpoint; results
     * and errors go straight to callBack.
     */
    public static void getDistributorList(Activity activity, final RequestCallBack<DistributorRequestModel> callBack) {
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<DistributorRequestModel>() {
            @Override
            public void onSuccess(DistributorRequestModel distributorRequestModel) {
                callBack.onSuccess(distributorRequestModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }


    public static void getDistributorProdList(Activity activity, int page, int pagesize
            , DrpProdParameter drpProdParameter, final RequestCallBack<GoodsRequestModel> callBack) {

        // Arguments go in this order: page, page size, the filter as a JSON string, and an empty
        // string in the fourth slot. For page 1 and size 20 the list is [1, 20, "{...}", ""].
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(pagesize);
        list.add(JSONObject.toJSONString(drpProdParameter));
        list.add("");

        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "SearchItemPageApp", list, new RequestCallBack<GoodsRequestModel>() {
            @Override
            public void onSuccess(GoodsRequestModel goodsRequestModel) {
                callBack.onSuccess(goodsRequestModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * The raw RequestCallBack is passed through unchanged; the item id goes first and the
     * distributor id second.
     */
    public static void getSkuListByIid(Activity activity, String i_id, String drpId, RequestCallBack requestCallBack) {
        List list = new ArrayList();
        list.add(i_id);
        list.add(drpId);
        JustRequestUtil.post(activity, BaseActivity.URL, "LoadSkuFavorite", list, requestCallBack);
    }

    public static void getShopWindowList(Activity activity, final RequestCallBack<List<GoodsModel>> requestCallBack) {
        JustRequestUtil.post(activity, BaseActivity.URL, "LoadShowData", new RequestCallBack<List<GoodsModel>>() {
            @Override
            public void onSuccess(List<GoodsModel> goodsModels) {
                requestCallBack.onSuccess(goodsModels);
            }

            @Override
            public void onFailure(int code, String msg) {
                requestCallBack.onFailure(code, msg);
            }
        });
    }

    /**
     * Uses the same SaveForOne action on SHOW_URL as removeShopWindow; only the second argument
     * differs, "in" here and "out" there.
     */
    public static void addShopWindow(Activity activity, ProductModel productModel, RequestCallBack<Object> requestCallBack) {
        List list = new ArrayList();
        list.add(JSONObject.toJSONString(productModel));
        list.add("in");
        JustRequestUtil.post(activity, BaseActivity.SHOW_URL, "SaveForOne", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                requestCallBack.onSuccess(object);
            }

            @Override
            public void onFailure(int code, String msg) {
                requestCallBack.onFailure(code, msg);
            }
        });
    }

    public static void removeShopWindow(Activity activity, ProductModel productModel, RequestCallBack<Object> requestCallBack) {
        List list = new ArrayList();
        list.add(JSONObject.toJSONString(productModel));
        list.add("out");
        JustRequestUtil.post(activity, BaseActivity.SHOW_URL, "SaveForOne", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                requestCallBack.onSuccess(object);
            }

            @Override
            public void onFailure(int code, String msg) {
                requestCallBack.onFailure(code, msg);
            }
        });
    }

    /**
     * A null or empty cart shows a toast and returns before any request is made. The callback is
     * not called in that case, so callers waiting on it get no reply.
     */
    public static void putUpOrder(Activity activity, List<SkuModel> skuModelList, OrderPutUpUploadModel orderPutUpUploadModel, RequestCallBack<Object> requestCallBack) {
        List list = new ArrayList();
        if (skuModelList == null || skuModelList.size() == 0) {
            ToastUtil.getInstance().showToast("当前购物车为空");

            return;
        }
        // Cart lines go first and the order header second, both as JSON strings.
        list.add(JSONObject.toJSONString(skuModelList));
        list.add(JSONObject.toJSONString(orderPutUpUploadModel));

        JustRequestUtil.post(activity, BaseActivity.URL, "HangCheckout", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                requestCallBack.onSuccess(object);
            }

            @Override
            public void onFailure(int code, String msg) {
                requestCallBack.onFailure(code, msg);
            }
        });
    }

    public static void loadUpOrder(Activity activity, RequestCallBack<List<UpItemModel>> requestCallBack) {
        // Posts LoadHang with no argument list and passes the caller's callback straight through.
        JustRequestUtil.post(activity, BaseActivity.URL, "LoadHang", requestCallBack);
    }

    /**
     * deleteUpOrder and getUpOrder both send the single hung-order key; only the action differs,
     * DeleteHang versus SelHang.
     */
    public static void deleteUpOrder(Activity activity, String key,RequestCallBack<String> requestCallBack) {
        List list = new ArrayList();
        list.add(key);
        JustRequestUtil.post(activity, BaseActivity.URL, "DeleteHang", list, requestCallBack);
    }

    public static void getUpOrder(Activity activity, String key,RequestCallBack<PutUpToSkuListModel> requestCallBack) {
        List list = new ArrayList();
        list.add(key);
        JustRequestUtil.post(activity, BaseActivity.URL, "SelHang", list, requestCallBack);
    }


    public static void getAddressList(Activity activity, String drpId, RequestCallBack<List<AddressItemModel>> requestCallBack) {
        List<Object> list = new ArrayList<>();
        list.add(drpId);
        JustRequestUtil.post(activity, BaseActivity.URL, "LoadAddress", list, requestCallBack);
    }

    /**
     * The address key goes first and the distributor id second, as in addAddress. getAddressList
     * sends the distributor id alone, as the first value.
     */
    public static void deleteAddress(Activity activity, String drpId, String addressKey, RequestCallBack<Object> requestCallBack) {
        List<Object> list = new ArrayList<>();
        list.add(addressKey);
        list.add(drpId);
        JustRequestUtil.post(activity, BaseActivity.URL, "DeleteAddress", list, requestCallBack);
    }

    /**
     * The whole address model is sent as one JSON string, so every field it serializes reaches
     * SaveAddress; the distributor id follows as the second value.
     */
    public static void addAddress(Activity activity, String drpId, AddressItemModel addressItemModel, RequestCallBack<Object> requestCallBack) {
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(addressItemModel));
        list.add(drpId);
        JustRequestUtil.post(activity, BaseActivity.URL, "SaveAddress", list, requestCallBack);
    }

    /**
     * Five values go in fixed order: cart lines, pay info and distributor as JSON strings, then
     * remark and billing type unconverted. A null payRequestModel throws before any request is
     * made.
     */
    public static void payOrder(Activity activity, PayrequestModel payRequestModel, final RequestCallBack<PayOrderModel> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(payRequestModel.skuModelList));
        list.add(JSONObject.toJSONString(payRequestModel.payInfoModel));
        list.add(JSONObject.toJSONString(payRequestModel.distributorModel));
        list.add(payRequestModel.remark);
        list.add(payRequestModel.billingType);

        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "PosCheckout", list, new RequestCallBack<PayOrderModel>() {
            @Override
            public void onSuccess(PayOrderModel jsonObject) {
                callBack.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });


    }

    /**
     * Sends only the order id to UploadAliPreOrder on sale_new.aspx and forwards the JSON response
     * unchanged.
     */
    public static void uploadAliPreOrder(Activity activity, String orderId, final RequestCallBack<JSONObject> callBack) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "UploadAliPreOrder", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callBack.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * The order id goes first and the payment type name second, both as plain strings.
     */
    public static void toChangePayment(Activity activity, String order_id, String payTypeName, RequestCallBack<Object> requestCallBack) {
        List list = new ArrayList();
        list.add(order_id);
        list.add(payTypeName);
        JustRequestUtil.post(activity, BaseActivity.URL, "ChangePayment", list, requestCallBack);
    }


    /**
     * Takes no arguments; the result reaches the caller's callback as a String.
     */
    public static void getCanFacePay(Activity activity, RequestCallBack<String> requestCallBack) {
        JustRequestUtil.post(activity, BaseActivity.URL, "GetAliTpType", requestCallBack);
    }
}
