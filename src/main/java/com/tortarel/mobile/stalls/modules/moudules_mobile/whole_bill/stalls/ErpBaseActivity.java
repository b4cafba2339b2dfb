/*
 * Base screen for the ERP pages: it wires the shared top bar's back button and title, shows error
 * dialogs, and wraps server calls so that failures raise an error dialog before the caller's
 * Handler gets the result. On every resume it looks up the back button again and binds one click
 * listener that closes the page with a slide animation. It also validates barcode spacing for two
 * specific company ids, builds a print-type lookup from the printer list, and fetches a print code
 * for a sale or return order before starting a Bluetooth print.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * erp 标准界面的基类页，如添加了返回键和设置主标题
 *
 */
public class ErpBaseActivity extends MainBaseActivity {

    /**
     * Holds the top-bar back view found in the last initErpComponse call; it stays null if the
     * layout has no top_back_btn, and onDestroy clears it.
     */
    public View backBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initErpComponse() {

        // This runs from onResume, so the lookup and listener binding are repeated on every
        // resume, after any setContentView done in onCreate.
        backBtn = findViewById(R.id.top_back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(backBtnClick);
        }
    }

    View.OnClickListener backBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Acts only when the clicked view is the stored backBtn, so this listener does nothing
            // if it is attached to any other view.
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    protected void setTitle(String title) {

        TextView _title = (TextView) findViewById(R.id.top_title);
        if (_title != null) {
            _title.setText(title);
        }
    }

    public void setFocus(EditText EditText) {
        EditText.setFocusable(true);
        EditText.setFocusableInTouchMode(true);
        EditText.requestFocus();
    }

    protected void setErrorInfo(String msg) {

        DialogJst.showError(this, msg, 3);
    }

    @Override
    protected void onResume() {
        // Called before super.onResume so the back button is bound before the base class's resume
        // logic runs.
        initErpComponse();
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        backBtn = null;
        // Swaps in an empty View before super.onDestroy, which detaches the page's own layout from
        // the window.
        setContentView(new View(getBaseContext()));
        super.onDestroy();

    }

    /**
     * @param delHandle 处理已回调的网络结果
     */
    public void post(String _CallPath, String _Mothed, List<Object> paramList, final Handler delHandle) {

        WMSHttpUtil.postObject(_CallPath, _Mothed, paramList, this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo rv = (AjaxInfo) msg.obj;

                // The error dialog is shown here, and the result is still forwarded below, so
                // delHandle also gets failed results and must check IsSuccess itself.
                if (rv.IsSuccess == false) {
                    DialogJst.showError(ErpBaseActivity.this, rv.ErrorMsg, 3);
                }

                Message m = new Message();
                // A new AjaxInfo carries only IsSuccess, SrcReturnValue, Obj and Message to the
                // caller; ErrorMsg is not copied in this variant.
                AjaxInfo a = new AjaxInfo();
                a.IsSuccess = rv.IsSuccess;
                a.SrcReturnValue = rv.SrcReturnValue;
                a.Obj = rv.Obj;
                a.Message = rv.Message;
                m.obj = a;
                delHandle.sendMessage(m);
            }
        });
    }

    /**
     * @param delHandle 处理已回调的网络结果
     */
    protected void postString(String _CallPath, String _Mothed, List<Object> paramList, final Handler delHandle) {

        WMSHttpUtil.postString(_CallPath, _Mothed, paramList, this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo rv = (AjaxInfo) msg.obj;

                if (rv.IsSuccess == false) {
                    DialogJst.showError(ErpBaseActivity.this, rv.ErrorMsg, 3);

                }

                Message m = new Message();
                // Unlike post, this copy carries ErrorMsg but not Message.
                AjaxInfo a = new AjaxInfo();
                a.IsSuccess = rv.IsSuccess;
                a.SrcReturnValue = rv.SrcReturnValue;
                a.ErrorMsg = rv.ErrorMsg;
                a.Obj = rv.Obj;
                m.obj = a;
                delHandle.sendMessage(m);
            }
        });
    }

    protected HashMap<String, Integer> getPrinterSet() {
        HashMap<String, Integer> dic = new HashMap<>();
        PrintUtil pUtil = WMSHttpUtil.getPrintUtil();
        List<PrintInfo> pList = pUtil.GetPrintList();
        if (pList.size() > 0) {
            for (PrintInfo p : pList) {
                String printtype = p.PrintType;
                int autoid = p.ServiseKey;

                // If two printers share a PrintType, the later one in the list overwrites the
                // earlier key; an empty list gives an empty map.
                dic.put(printtype, autoid);
            }
        }
        return dic;
    }

    /**
     * 设置是否允许首位是空
     */
    public boolean isCheckSkuidEmpty() {
        List<Integer> coids = new ArrayList<>();
        coids.add(10000280);
        coids.add(100000320);
        // Returns true only when _CompanyId is one of the two ids listed above; every other
        // company skips the space checks in checkSkuId.
        if (coids.contains(_CompanyId))
            return true;
        return false;
    }

    /**
     * 前. 后 空格校验
     */
    public boolean checkSkuId(String skuId) {
        if (isCheckSkuidEmpty()) {
            // A null or empty barcode skips both checks and is accepted as valid.
            if (!StringUtil.isEmpty(skuId) && skuId.length() >= 1) {
                String start;
                start = skuId.substring(0, 1);
                // trim() removes characters up to and including the space character, so a leading
                // tab also fails here. For example, " A1" shows the leading-space error and
                // returns false.
                if (StringUtil.isEmpty(start.trim())) {
                    setErrorInfo("商品条码首位不允许是空格");
                    return false;
                }
                // Only a literal trailing space is rejected here: "A1 " fails, while "A1\t"
                // passes.
                if (skuId.endsWith(" ")) {
                    setErrorInfo("商品条码尾部不允许是空格");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 打出货单
     */
    public void PrintOrder(String oid) {

        List<Object> ls = new ArrayList<>();
        ls.add(oid);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCode", ls, this,
                new Handler() {

                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s == null) return;
                                // The server result's Obj must be a JSONObject with a printCode
                                // string, which is handed straight to the Bluetooth print service.
                                String printCode = s.getString("printCode");
                                ServicesBlueThPrint.startPrint(ErpBaseActivity.this, printCode);

                            } else if (jsonObj != null && !StringUtil.isEmpty(jsonObj.ErrorMsg)) {

                                // ErrorMsg takes priority over Message, and only one of them is
                                // shown.
                                showToast(jsonObj.ErrorMsg);
                            } else if (jsonObj != null && !StringUtil.isEmpty(jsonObj.Message)) {
                                showToast(jsonObj.Message);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 打退货单
     */
    public void PrintReturnOrder(String oid) {

        List<Object> ls = new ArrayList<>();
        ls.add(oid);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "getPrintCodeReturn", ls, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // A missing result or missing printCode key returns silently, with no toast and no
                // print.
                if (object == null || !object.containsKey("printCode")) return;
                ServicesBlueThPrint.startPrint(ErpBaseActivity.this, object.getString("printCode"));
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private boolean isRunTimesFlag = false;

}
