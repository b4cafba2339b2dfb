/*
 * Screen listing the goods of a purchase inbound. With an "id" extra, it loads that saved inbound
 * record and shows it read-only with the bottom bar hidden. Without one, it loads the purchase
 * order named by "poId", lets the user pick items and quantities, and on commit posts the selected
 * items. Both paths feed the same PurchaseInDetailAdapter, which keeps selection and quantities on
 * the beans. A successful save returns RESULT_OK and closes the screen.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseInDetailBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @description: 采购入库详情页面
 */

public class PurchaseInDetailActivity extends BaseActivity implements View.OnClickListener {
    PurchaseInDetailAdapter mAdapter;
    private ListView mListView;
    private List<Map<String, String>> dataList = new ArrayList<>();

    private String poId;    //采购单id
    private String id;  //采购入库id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_in_detail);
        // init must run first so that id and poId are read from the intent before the mode is
        // chosen.
        init();
        if(!StringUtil.isEmpty(id)){
            getDetail();
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        }else{
            loadData();
            findViewById(R.id.btn_commit).setOnClickListener(this);
        }

    }

    private void init() {
        id = getIntent().getStringExtra("id");
        poId = getIntent().getStringExtra("poId");

        initTitleLayout(getString(R.string.shangpin));
        mListView = (ListView) findViewById(R.id.listview);

        // Starts with no data, so the list shows zero rows until a request fills it.
        mAdapter = new PurchaseInDetailAdapter(this,null);
        mListView.setAdapter(mAdapter);
    }


    private void getDetail() {
        List<Object> list = new ArrayList<>();
        list.add(id);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadPurchaseInDetail", list, new RequestCallBack<ArrayList<PurchaseInDetailBean>>() {
            @Override
            public void onSuccess(ArrayList<PurchaseInDetailBean> purchaseInDetailBeen) {
                mAdapter.notifyData(purchaseInDetailBeen);
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    private void loadData() {
        List<Object> ls = new LinkedList<>();
        ls.add(poId);
        // The handler receives an AjaxInfo in msg.obj. A result with IsSuccess false is ignored,
        // and any exception while handling it, such as a failed cast, is logged and shown in an
        // error dialog.
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject s = (JSONObject) jsonObj.Obj;
                        handleData(s);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(PurchaseInDetailActivity.this, ex, 4);
                }
            }
        });
    }

    private void handleData(JSONObject po) {
        mListView.setAdapter(mAdapter);
        // A response without an items key leaves the list as it was.
        if (po.containsKey("items")) {
            JSONArray items = po.getJSONArray("items");
            List<PurchaseInDetailBean> purchaseInDetailBeen = JSONObject.parseArray(items.toJSONString(), PurchaseInDetailBean.class);
            // Selection mode must be switched on before the data arrives, because each row reads
            // it only once, when its holder is created.
            mAdapter.setChoose(true);
            mAdapter.notifyData((ArrayList<PurchaseInDetailBean>) purchaseInDetailBeen);
        }
    }


    @Override
    public void onClick(View view) {
        // The commit button only warns until at least one row is selected.
        if (!mAdapter.hasSelect()) {
            showToast("请至少选择一个商品");
        } else {
            saveDate();
        }
    }

    private void saveDate() {
        List<Object> list = new ArrayList<>();
        list.add(poId);
        List<PurchaseInDetailBean> selectBeans = mAdapter.getSelectBeans();
        // The request carries two arguments in order: the purchase order id, then the selected
        // beans serialized as one JSON string, including their edited qty values.
        String s = JSONObject.toJSONString(selectBeans);
        list.add(s);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SavePurchaseIn", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                setResult(RESULT_OK);
                showToast(getString(R.string.caozuochenggong));
                finish();
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

}
