/*
 * Turns scanned text into SKU lookups, plus warehouse and pack lookups, and passes each result to
 * the caller's Handler as a Message. For SKU and warehouse calls the Message's obj is an AjaxInfo;
 * pack calls forward whatever WMSHttpUtil delivered. Scan text is first split by _SkuScanInfoParse
 * into SkuId, Qty and Bin. _CalcScanSkuId strips a serial-number tail using the WMSSetting config
 * from AppConfig, which isSkuSN also reads. getSkuInfo and getSkuImg check the local SkuCache
 * before posting to the server, and write fresh server replies back to that cache under the
 * upper-cased scan text. Callers must act on results in their Handler. The exception is
 * getSkuInfo: an empty or unparsable scan shows an error dialog and sends no message.
 */
package com.tortarel.mobile.stalls.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommonRequest {

    //获取商品信息 扫描商品
    public void getSkuInfo(final String scanSkuId, final BaseActivity mBaseActivity, final Handler dealHandle) {
        // Delegates with isHasSUp false, so the cache is checked before any request is made.
        getSkuInfo(scanSkuId, mBaseActivity, false, dealHandle);
    }

    /**
     * With isHasSUp true, the server is asked every time through LoadSkuInfo and nothing is
     * cached. Otherwise a usable SkuCache row is answered locally, and a miss goes to
     * AutoLoadSkuInfo, whose reply is stored. On success the AjaxInfo's Obj is a SkuInfo with the
     * scan's Qty and Bin attached.
     */
    public void getSkuInfo(final String scanSkuId, final BaseActivity mBaseActivity, boolean isHasSUp, final Handler dealHandle) {
        if (StringUtil.isEmpty(scanSkuId)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空!", 1);
            return;
        }
        final JSONObject skuobj = _SkuScanInfoParse(scanSkuId);
        if (skuobj == null) {
            DialogJst.showError(mBaseActivity, "解析商品编码失败!", 1);
            return;
        }
        final String scanSku_Id = skuobj.getString("SkuId");
        List<Object> paramList = new ArrayList<>();
        // Two parameters are sent: the whole scan text after _CalcScanSkuId, then the parsed
        // SkuId. With SN mode off, "ABC*3" sends "ABC*3" and "ABC".
        paramList.add(_CalcScanSkuId(scanSkuId));
        paramList.add(scanSku_Id);
        if (isHasSUp) {
            //有供应商的 每次请求
            JustRequestUtil.post(mBaseActivity, "/app/wms/OutCount/OutCount.aspx", "LoadSkuInfo", paramList, new RequestCallBack() {
                @Override
                public void onSuccess(Object response) {
                    Message _msg = new Message();
                    AjaxInfo ajaxinfo = new AjaxInfo();
                    _msg.obj = ajaxinfo;
                    ajaxinfo.IsSuccess = true;
                    ajaxinfo.SrcReturnValue = response.toString();
                    SkuInfo skuinfo = SkuUtil.GetSkuInfo(ajaxinfo.SrcReturnValue, scanSku_Id, true);
                    skuinfo.srcScanTxt = scanSkuId;
                    // Qty and Bin come from the scan text, not from the server reply, with 0 and
                    // empty string as the defaults given here.
                    skuinfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
                    skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                    ajaxinfo.Obj = skuinfo;
                    dealHandle.sendMessage(_msg);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    Message _msg = new Message();
                    AjaxInfo ajaxinfo = new AjaxInfo();
                    _msg.obj = ajaxinfo;
                    ajaxinfo.IsSuccess = false;
                    ajaxinfo.ErrorMsg = strMsg;
                    ajaxinfo.SrcReturnValue = "";

                    dealHandle.sendMessage(_msg);
                }
            });
            return;
        }
        final SkuCache skuCache = new SkuCache(mBaseActivity);
        final TblSku tblSku = skuCache.getSkuInfo(scanSkuId);
        if (tblSku != null) {

            try {
                String jsonStr = tblSku.getJsonStr();
                SkuInfo skuinfo = SkuUtil.GetSkuInfo(jsonStr, scanSku_Id, true);
                skuinfo.srcScanTxt = scanSkuId;

                skuinfo.scanQty = skuobj.getIntValue("Qty");
                skuinfo.scanBin = skuobj.getString("Bin");
                AjaxInfo ajax = new AjaxInfo();
                ajax.IsSuccess = true;
                ajax.SrcReturnValue = jsonStr;
                ajax.Obj = skuinfo;
                // A cached row whose JSON string is empty is not answered locally. Control falls
                // through to the network request below.
                if (!StringUtil.isEmpty(jsonStr)) {
                    Message _msg = new Message();
                    _msg.obj = ajax;
                    dealHandle.sendMessage(_msg);
                    return;
                }
            } catch (Exception ex) {
                // If building the SkuInfo from the cached JSON throws, that cache row is removed.
                // Execution then continues to the request below, whose reply replaces the row.
                skuCache.remove(scanSkuId);
            }
        }
            // Reached on a cache miss, on an empty cached JSON string, or after a cached row
            // failed to parse.
            JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "AutoLoadSkuInfo", paramList, new RequestCallBack() {
                @Override
                public void onSuccess(Object response) {
                    String returnValue = response.toString();
                    Log.e("getSkuInfo", returnValue);
                    AjaxInfo ajaxInfo = new AjaxInfo();
                    ajaxInfo.IsSuccess = true;
                    ajaxInfo.SrcReturnValue = response.toString();
                    Message _msg = new Message();
                    _msg.obj = ajaxInfo;
                    SkuInfo skuinfo = SkuUtil.GetSkuInfo(returnValue, scanSku_Id, true);
                    skuinfo.srcScanTxt = scanSkuId;

                    skuinfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
                    skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                    ajaxInfo.Obj = skuinfo;
                    final SkuCache skuCache = new SkuCache(mBaseActivity);
                    // The row is keyed by the upper-cased scan text and keeps the raw reply in
                    // JsonStr. The cache branch above re-parses that JsonStr the next time the
                    // same code is scanned.
                    TblSku tblSku = new TblSku();
                    tblSku.setIId(skuinfo.IId);
                    tblSku.setPic(skuinfo.pic);
                    tblSku.setNumSkuId(skuinfo.NumSkuId);
                    tblSku.setPropertiesValue(skuinfo.PropertiesValue);
                    tblSku.setSkuCode(skuinfo.SkuCode);
                    tblSku.setSkuId(skuinfo.SkuId);
                    tblSku.setUnSkuId(scanSkuId.toUpperCase());
                    tblSku.setJsonStr(returnValue);
                    skuCache.set(tblSku);
                    dealHandle.sendMessage(_msg);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {

                    Message _msg = new Message();
                    AjaxInfo ajaxInfo = new AjaxInfo();
                    ajaxInfo.IsSuccess = false;
                    ajaxInfo.ErrorMsg = strMsg;
                    ajaxInfo.SrcReturnValue = "";
                    _msg.obj = ajaxInfo;
                    dealHandle.sendMessage(_msg);
                }
            });
        }


    //获取商品详情 扫描商品
    public void getSkuImg(final String scanSkuId, final Activity mBaseActivity, final Handler dealHandle) {
        // Unlike getSkuInfo, the scan text is used as-is, with no _SkuScanInfoParse step, so
        // scanQty and scanBin are not set on the SkuInfo.
        final SkuCache skuCache = new SkuCache(mBaseActivity);
        TblSku tblSku = skuCache.getSkuInfo(scanSkuId);
        if (tblSku != null) {

                String jsonStr = tblSku.getJsonStr();
                SkuInfo skuinfo = SkuUtil.GetSkuInfo(jsonStr,scanSkuId, true);
                skuinfo.srcScanTxt = scanSkuId;
                AjaxInfo ajax = new AjaxInfo();
                ajax.IsSuccess = true;
                ajax.SrcReturnValue = jsonStr;
                ajax.Obj = skuinfo;
                Message _msg = new Message();
                _msg.obj = ajax;
                dealHandle.sendMessage(_msg);
                return;
        } else {
            List<Object> paramList = new ArrayList<>();
            // The parameter order is the raw text, then the SN-trimmed text, the reverse of the
            // order used in getSkuInfo.
            paramList.add(scanSkuId);
            paramList.add(_CalcScanSkuId(scanSkuId));
            JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "AutoLoadSkuInfo", paramList, false, new RequestCallBack() {


                @Override
                public void onSuccess(Object response) {
                    AjaxInfo ajaxinfo = new AjaxInfo();
                    Message _msg = new Message();
                    try {
                        SkuInfo skuinfo = SkuUtil.GetSkuInfo(response.toString(), scanSkuId, true);
                        skuinfo.srcScanTxt = scanSkuId;
                        ajaxinfo.IsSuccess = true;
                        ajaxinfo.SrcReturnValue = response.toString();
                        ajaxinfo.Obj = skuinfo;
                        final SkuCache skuCache = new SkuCache(mBaseActivity);
                        TblSku tblSku = new TblSku();
                        tblSku.setIId(skuinfo.IId);
                        tblSku.setPic(skuinfo.pic);
                        tblSku.setNumSkuId(skuinfo.NumSkuId);
                        tblSku.setPropertiesValue(skuinfo.PropertiesValue);
                        tblSku.setSkuCode(skuinfo.SkuCode);
                        tblSku.setSkuId(skuinfo.SkuId);
                        tblSku.setUnSkuId(scanSkuId.toUpperCase());
                        tblSku.setJsonStr(ajaxinfo.SrcReturnValue);
                        skuCache.set(tblSku);
                        _msg.obj = ajaxinfo;
                        dealHandle.sendMessage(_msg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (ajaxinfo == null) {
                            ajaxinfo = new AjaxInfo();
                        }
                        ajaxinfo.IsSuccess = false;
                        _msg.obj = ajaxinfo;

                        dealHandle.sendMessage(_msg);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {

                    AjaxInfo ajaxinfo = new AjaxInfo();
                    Message _msg = new Message();

                    // A network failure is reported only as IsSuccess false. Neither errorNo nor
                    // strMsg is passed on.
                    ajaxinfo.IsSuccess = false;
                    _msg.obj = ajaxinfo;

                    dealHandle.sendMessage(_msg);
                }
            });
        }
    }


    //获取仓库信息 //直接请求
    public void getWarehouse(final BaseActivity mBaseActivity, final Handler dealHandle) {
        JustRequestUtil.post(mBaseActivity, "/app/wms/OutCount/OutCount.aspx", "LoadWarehouse", new RequestCallBack() {

            @Override
            public void onSuccess(Object response) {
                AjaxInfo ajaxinfo = new AjaxInfo();
                Message _msg = new Message();

                WarehouseUtil whutil = new WarehouseUtil();
                try {
                    // The reply is read as a JSON object whose keys are warehouse names and whose
                    // values are integer ids.
                    JSONObject whs = JSONObject.parseObject(response.toString());
                    if (whs != null && whs.size() != 0) {

                        // Each key/value pair becomes one WarehouseInfo. For example,
                        // {"Main":1001} gives Name "Main", Wh_id 1001 and Index 1001. The list
                        // follows the key order of the parsed JSONObject.
                        Set<String> keys = whs.keySet();
                        for (String key : keys) {
                            WarehouseInfo wh = new WarehouseInfo();
                            wh.Name = key;
                            wh.Wh_id = whs.getIntValue(key);
                            wh.Index = whs.getIntValue(key);
                            whutil.WhList.add(wh);
                        }
                        ajaxinfo.IsSuccess = true;
                        ajaxinfo.Obj = whutil;

                    } else {
                        // A null or empty object is a failure with ErrorCode "001". An exception
                        // in the try block is also a failure, but it sets no code.
                        ajaxinfo.IsSuccess = false;
                        ajaxinfo.ErrorCode = "001";
                        ajaxinfo.ErrorMsg = "返回数据为空";
                    }
                    _msg.obj = ajaxinfo;
                    dealHandle.sendMessage(_msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ajaxinfo == null) {
                        ajaxinfo = new AjaxInfo();
                    }
                    ajaxinfo.IsSuccess = false;
                    _msg.obj = ajaxinfo;
                    dealHandle.sendMessage(_msg);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                AjaxInfo ajaxinfo = new AjaxInfo();
                Message _msg = new Message();

                ajaxinfo.IsSuccess = false;
                _msg.obj = ajaxinfo;

                dealHandle.sendMessage(_msg);
            }

        });
    }

    public void getCommonRequest(String url, String method, List<Object> paramList, final BaseActivity mBaseActivity, final Handler dealHandle) {

        DialogJst.startLoading(mBaseActivity);

    }

    public void getSkuPackInfo(String skuInfo, final BaseActivity mBaseActivity, final Handler dealHandle) {
        DialogJst.startLoading(mBaseActivity);
        List<Object> paramList = new ArrayList<>();
        paramList.add(skuInfo);
        WMSHttpUtil.postObject("/app/wms/Pack/MovePack.aspx", "GetSkuPackInfo", paramList, mBaseActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The reply's obj is copied into a new Message because the incoming one was
                // already dispatched to this Handler. A Message in use cannot be sent again.
                Message _msg = new Message();

                _msg.obj = msg.obj;
                dealHandle.sendMessage(_msg);

            }
        });
    }

    //是否是商品唯一码
    public boolean isSkuSN(String checkId, String checkSnPrefix) {

        // Returns true only when SkuSnActivated is true in WMSSetting and the formatted id is
        // exactly the prefix plus NumSkuSNLength characters. Those last characters must form an
        // integer, and the prefix match ignores case. For example, with length 6 and prefix "AB",
        // an id of "AB123456" passes the checks below, while "XY123456" and "AB12345" do not.
        if (StringUtil.isEmpty(checkId)) {
            return false;
        }

        // 无前缀时前缀默认为空
        if (checkSnPrefix == null) {
            checkSnPrefix = "";
        }

        // Formatting happens before any length check, so every length below refers to the id
        // returned by Utility.formatSkuSn.
        checkId = Utility.formatSkuSn(checkId.trim());
        checkSnPrefix = checkSnPrefix.trim();

        String wmsSetting = AppConfig.getMapVal("WMSSetting");
        // A null result, such as when no setting is stored, means the id is not treated as an SN.
        JSONObject wmsSet = JSONObject.parseObject(wmsSetting);

        if (wmsSet == null) {
            return false;
        }

        String skuSnActivated = wmsSet.getString("SkuSnActivated");
        boolean activated = Boolean.parseBoolean(skuSnActivated);

        if (!activated)//检查是否开启SN模式
        {
            return false;
        }

        int snLength = wmsSet.getIntValue("NumSkuSNLength");
        if (checkId.length() > snLength)//判断sn码位数是否大于设置位数
        {
            // The tail checked is the last snLength characters. For "AB123456" with length 6 that
            // is "123456", and what remains, "AB", is compared with the prefix.
            int subLength = checkId.length() - snLength;
            String subStr = checkId.substring(subLength);
            if (!StringUtil.isInteger(subStr)) {
                return false;
            }
            //位数须等于前缀+sn码位数，且前缀一致
            if (checkId.length() == (checkSnPrefix.length() + snLength)) {
                String comPStr = checkId.substring(0, checkId.length() - snLength);
                return comPStr.equalsIgnoreCase(checkSnPrefix);
            }
            return false;
        }
        return false;
    }


    /**
     * Recognizes two scan forms. "|bin|sku" sets Bin and SkuId. "sku*n" sets SkuId and Qty when n
     * is an integer. Any other or malformed text becomes SkuId as-is, with Qty 0 and Bin "". For
     * example, "|A-01|X9" gives Bin "A-01" and SkuId "X9", "X9*5" gives Qty 5, and "X9*a" stays
     * SkuId "X9*a". The '|' form is tried first, so "|B|X*2" keeps "X*2" as the SkuId.
     */
    public JSONObject _SkuScanInfoParse(String scanSkuId) {

        if (StringUtil.isEmpty(scanSkuId)) {
            return null;
        }

        String scanId = scanSkuId.trim();

        String scanBin = "";
        int scanQty = 0;

        if ((scanId.indexOf("|")) != -1) {
            String s = scanId;
            // The bin form needs a leading '|' and more than three characters. The bin must be
            // non-empty and followed by at least one character, otherwise the trimmed text is kept
            // whole.
            if (s.substring(0, 1).equals("|") && s.length() > 3) {
                s = s.substring(1);
                int binIndex = s.indexOf("|");
                if (binIndex > 0 && s.length() > (binIndex + 1)) {
                    scanBin = s.substring(0, binIndex);
                    scanId = s.substring(binIndex + 1);
                }

            }
        } else if ((scanId.indexOf("*") != -1)) {
            int qtyIndex = scanId.indexOf("*");
            // The '*' must have text on both sides. Only the first '*' splits, so in "A*2*3" the
            // quantity part is "2*3".
            if (qtyIndex > 0 && qtyIndex < scanId.length() - 1) {
                String id = scanId.substring(0, qtyIndex);
                String qty = scanId.substring(qtyIndex + 1);

                if (StringUtil.isInteger(qty)) {
                    scanId = id;
                    scanQty = StringUtil.toInt(qty);
                }
            }
        }


        JSONObject reObj = new JSONObject();
        reObj.put("SkuId", scanId);//计算得到的SKUID
        reObj.put("Qty", scanQty);
        reObj.put("Bin", scanBin);

        return reObj;
    }

    /**
     * The comma form is "sku,qty[,supplier[,batch]]". Qty must be an integer from 1 to
     * BaseActivity._MaxInputCount, and a supplier, if present and non-empty, must be an integer.
     * Breaking either rule returns null. Text without ',' goes to _SkuScanInfoParse instead, so
     * its result has no SupplierId or BatchId.
     */
    public JSONObject _ParsePurchaseInSkuScanInfo(String scanText) {

        if (StringUtil.isEmpty(scanText)) {
            return null;
        }

        JSONObject skuScanInfo = new JSONObject();
        String s;
        if (scanText.indexOf(",") != -1) {
            s = scanText.replace("，", ",");
            String[] args = s.split(",");
            if (args.length < 2) {
                return null;
            }

            skuScanInfo.put("SkuId", args[0]);
            if (!StringUtil.isInteger(args[1])) {
                return null;
            }

            int arg2 = StringUtil.toInt(args[1]);
            if (arg2 > 0 && arg2 <= BaseActivity._MaxInputCount) {
                skuScanInfo.put("Qty", arg2);
            } else {
                return null;
            }

            if (args.length >= 3) {
                String arg3 = args[2];
                if (!StringUtil.isEmpty(arg3)) {
                    if (StringUtil.isInteger(arg3)) {
                        skuScanInfo.put("SupplierId", StringUtil.toInt(arg3));
                    } else {
                        return null;
                    }
                }
            }

            // BatchId is set only when there are exactly four fields. For example, "A1,3,,B7"
            // skips the empty supplier and gives BatchId "B7".
            if (args.length == 4) {
                skuScanInfo.put("BatchId", args[3]);
            }

            return skuScanInfo;
        }
        s = scanText;
        return _SkuScanInfoParse(s);
    }


    /**
     * When SkuSnActivated is true, drops the last NumSkuSNLength characters, with 6 as the default
     * given here. For example, "SKU001123456" with length 6 becomes "SKU001". Text no longer than
     * that length is returned unchanged.
     */
    public String _CalcScanSkuId(String scanSkuId) {

        // 获取WMS设置
        String wMSSettingString = AppConfig.getMapVal("WMSSetting");
        if (StringUtil.isEmpty(scanSkuId)) {
            return "";
        }


        JSONObject wms = JSONObject.parseObject(wMSSettingString);


        if (StringUtil.getBooleanValue(wms, "SkuSnActivated", false)) {
            int numSkuSNLength = StringUtil.getIntValue(wms, "NumSkuSNLength", 6);

            int subLength = scanSkuId.length() - numSkuSNLength;
            if (subLength > 0) {
                scanSkuId = scanSkuId.substring(0, subLength);
            }
        }
        return scanSkuId;
    }



    /*
     判断是否为货位
     */
    public Boolean isBin(String binName) {
        // Counts the parts separated by '-'. "A-01-02" gives 3 and counts as a bin, while "A-01"
        // gives 2 and does not. String.split drops trailing empty parts, so "A-01-" also gives 2.
        if (binName!=null&&!binName.isEmpty()){
            int res=binName.split("-").length;
            if (res>2){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /*
    去除一个前导0
     */

    public String formatSkuSN(String skuSN) {
        // Removes at most one leading '0' after trimming, so "  007" becomes "07".
        if (skuSN.isEmpty()){
            return "";
        }else{
            skuSN=skuSN.trim();
            if(skuSN.indexOf("0")==0){
                skuSN=skuSN.substring(1);
            }
            return skuSN;
        }
    }

    /**
     * 获取箱信息
     */
    public void GetPackInfo(String packId, final BaseActivity mBaseActivity, final Handler dealHandle) {
        // The pack code is normalized by BaseActivity.formatPackId. An empty result is reported to
        // the Handler as a failed AjaxInfo, and no request is made.
        final String s = mBaseActivity.formatPackId(packId);
        if (StringUtil.isEmpty(s)) {
            AjaxInfo info = new AjaxInfo();
            info.IsSuccess = false;
            info.ErrorMsg = "箱号扫描错误";
            Message _msg = new Message();
            _msg.obj = info;
            dealHandle.sendMessage(_msg);
            return;
        }
        List<Object> paramList = new ArrayList<>();
        paramList.add(s);
        WMSHttpUtil.postObject("/app/wms/Combine.aspx", "LoadPackInfo", paramList, mBaseActivity, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // The reply is relayed in a fresh Message for the same reason as in
                // getSkuPackInfo: the received one is already in use.
                Message _msg = new Message();
                _msg.obj = msg.obj;
                dealHandle.sendMessage(_msg);
            }
        });

    }
}
