/*
 * Wraps the settings and shop requests as static helpers, each of which builds an ordered
 * parameter list and hands it to JustRequestUtil.post with a fixed server method name. The server
 * replies through the caller's RequestCallBack. Model arguments are serialized to one JSON string
 * with fastjson before sending. Most requests go to UrlConfig.URL; the discount calls use
 * UrlConfig.DRP_URL, getShopModelNew uses BaseActivity.URL_DATA, and bind uses a literal page
 * path. The class holds no state, so calls can be made in any order.
 */
package com.tortarel.mobile.stalls.modules.setting.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.UrlConfig;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DisCountModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PrintSettingModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :设置相关的数据管理类
 */
public class SettingManager {

    /**
     * 获取打印设置
     */
    public static void getPrintSetting(Activity activity, RequestCallBack<PrintSettingModel> callBack){
        JustRequestUtil.post(activity, UrlConfig.URL,"SearchPrintTmp",callBack);
    }

    /**
     * Sends the same SearchPrintTmp request as the overload above, but the callback receives the
     * reply as a raw String instead of a parsed PrintSettingModel; the boolean only tells the two
     * overloads apart.
     */
    public static void getPrintSetting(Activity activity, RequestCallBack<String> callBack,boolean b){
        JustRequestUtil.post(activity, UrlConfig.URL,"SearchPrintTmp",callBack);
    }


    /**
     * 保存打印设置
     */
    public static void postPrintSetting(Activity activity,PrintSettingModel model,RequestCallBack callBack){
        List<Object> paramList = new ArrayList<>();
        // The whole model travels as one JSON string in the first and only parameter slot.
        paramList.add(JSONObject.toJSONString(model));
        JustRequestUtil.post(activity, UrlConfig.URL,"SavePrintTmp",paramList,callBack);
    }


    /**
     * 同步商品
     */
    public static void downloadProduct(Activity activity,String shopName,RequestCallBack callBack){
        List<Object> list = new ArrayList<>();
        list.add(shopName);
        JustRequestUtil.post(activity, UrlConfig.URL,"DownLoadAlibabaItem",list,callBack);
    }



    /**
     * 获取店铺信息
     */
    public static void getShopModel(Activity activity,RequestCallBack<List<ShopModel>> callBack){
        // The single parameter picks the shop source: "1688" when BaseActivity.is1688 is set,
        // otherwise "erp".
        List<Object> list = new ArrayList<>();
        if(BaseActivity.is1688){
            list.add("1688");
        }else {
            list.add("erp");
        }
        JustRequestUtil.post(activity, UrlConfig.URL,"GetShopList",list,callBack);
    }


    public static void getShopModelNew(Activity activity, RequestCallBack<List<ShopModel>> callBack){
        // Builds the same source parameter as getShopModel; only the base address differs.
        List<Object> list = new ArrayList<>();
        if(BaseActivity.is1688){
            list.add("1688");
        }else {
            list.add("erp");
        }
        JustRequestUtil.post(activity, BaseActivity.URL_DATA,"GetShopList",list,callBack);
    }



    /**
     * 保存店铺信息
     */
    public static void postShopModel(Activity activity, ShopModel model, RequestCallBack callBack){
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(model));
        JustRequestUtil.post(activity, UrlConfig.URL,"SaveShop",list,callBack);
    }

    /**
     * 绑定
     */
    public static void bind(Activity activity, String shopCode, RequestCallBack<String> callBack){
        List<Object> list = new ArrayList<>();
        list.add(shopCode);
        // Posts to a fixed user page path instead of UrlConfig.URL.
        JustRequestUtil.post(activity, "/app/storefront/user/user.aspx","BindShop",list,callBack);
    }



    /**
     * 获取1688授权链接
     */
    public static void get1688AuthorizationUrl(Activity activity,String shopId,RequestCallBack<String> callBack){
        List<Object> list = new ArrayList<>();
        list.add(shopId);
        JustRequestUtil.post(activity, UrlConfig.URL,"Auth",list,callBack);
    }

    /**
     * 获取1688一键购链接
     */
    public static void get1688oneBuyUrl(Activity activity,String shopId,RequestCallBack<String> callBack){
        List<Object> list = new ArrayList<>();
        list.add(shopId);
        JustRequestUtil.post(activity, UrlConfig.URL,"BuyServices",callBack);
    }


    public static void getDiscountModel(Activity activity, RequestCallBack<DisCountModel> callBack){
        // Sent with no parameter list; the discount rates come back parsed as a DisCountModel from
        // the DRP address.
        JustRequestUtil.post(activity, UrlConfig.DRP_URL,"GetDrpLeverRate",callBack);
    }

    public static void postDiscount(Activity activity,DisCountModel model,RequestCallBack callBack){
        List<Object> paramList = new ArrayList<>();
        paramList.add(JSONObject.toJSONString(model));
        JustRequestUtil.post(activity, UrlConfig.DRP_URL,"SaveDrpLeverRate",paramList,callBack);
    }

}
