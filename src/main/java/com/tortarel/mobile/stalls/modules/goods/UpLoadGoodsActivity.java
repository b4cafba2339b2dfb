/*
 * Lets the user submit a product either to the platform shop or to a chosen distributor. When an
 * "i_id" extra is given, that one product is submitted here; otherwise the screen hands off to
 * LotGoodsUpLoadActivity for a batch. On creation it starts two requests back to back, one for the
 * platform shop status and one for the distributor list; the shop status decides whether a
 * platform submit goes ahead or a tip dialog appears. A single platform submit first queries the
 * product's current state and only then puts it on sale, while a distributor submit sends the
 * product id with the selected distributor id. The platform radio button swaps between the
 * platform panel and the refreshable distributor list.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.DialogWindow;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;
import com.tortarel.mobile.stalls.modules.set.shop.DCShopDetialModel;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetActivity;

import java.util.ArrayList;
import java.util.List;

public class UpLoadGoodsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * True when an "i_id" extra was passed; chooses between submitting that one product here and
     * opening the batch screen.
     */
    private boolean singleUpLoad=false;
    private RadioButton btnPingtai,btnDistributor;
    private RadioGroup group;
    private LinearLayout layoutPingtai;
    private SwipeRefreshLayout layoutDistributor;
    private RecyclerView mRecycleView;
    private MButton btnCancel,btnSure;
    private DistributorAdapter mAdapter;
    private String i_id;
    //店铺状态
    private static int DC_SHOP_NOSHOP=1;
    private static int DC_SHOP_UNAUDIT=2;
    private static int DC_SHOP_AUDIT=3;
    private static int DC_SHOP_FAIL=4;
    private int DC_SHOP_STATU=DC_SHOP_NOSHOP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_goods);
        initView();
        getDCShopStatu();//获取平台店铺的状态
        getDrpList();
    }

    private void initView() {
        initTitleLayout("商品提报");
        i_id=getIntent().getStringExtra("i_id");
        singleUpLoad=!StringUtil.isEmpty(i_id);
        btnPingtai=findViewById(R.id.btn_pingtai);
        btnDistributor=findViewById(R.id.btn_distributor);
        group=findViewById(R.id.group);
        layoutPingtai=findViewById(R.id.layout_pingtai);
        layoutDistributor=findViewById(R.id.layout_distributor);
        btnCancel=findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnSure=findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        // Only the platform button has a listener, so both panels are switched from its checked
        // state alone.
        btnPingtai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                layoutPingtai.setVisibility(isChecked?View.VISIBLE:View.GONE);
                layoutDistributor.setVisibility(isChecked?View.GONE:View.VISIBLE);
            }
        });
        // The listener is attached first, so unchecking here runs it whenever the layout starts
        // with this button checked, which shows the distributor panel.
        btnPingtai.setChecked(false);
        btnSure.setText(singleUpLoad?"确认上传":"确认");
        mRecycleView= (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter =new DistributorAdapter(this);
        mAdapter.bindToRecyclerView(mRecycleView);
        layoutDistributor.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrpList();
            }
        });
        //当关闭掉商品提报中平台商品提报时，默认选中“分销商”
        String dcStatu=mSp.getJustSetting("dcStatu");
        if(StringUtil.isEmpty(dcStatu)){//默认开启
            dcStatu="true";
            mSp.addJustSetting("dcStatu", dcStatu);
        }
        if(dcStatu.equals("false")){
            group.check(R.id.btn_distributor);
            btnPingtai.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_sure:
                // A platform submit is blocked unless the shop is audited; shop state never blocks
                // a distributor submit.
                if(DC_SHOP_STATU !=DC_SHOP_AUDIT&&btnPingtai.isChecked()){
                    showTipDialog();
                    break;
                }
                if(singleUpLoad){
                    if(btnPingtai.isChecked()){
                        searchItems();
                    }else {
                        String disId=mAdapter.getDisId();
                        if(StringUtil.isEmpty(disId)){
                            showToast("请选择分销商");
                            break;
                        }
                        upToDistrtibutor(disId);
                    }

                }else{
                    // In batch mode the distributor id is only required for distributor submits;
                    // with the platform selected it may be empty and is passed on as it is.
                    String disId=mAdapter.getDisId();
                    if(!btnPingtai.isChecked()&&StringUtil.isEmpty(disId)){
                        showToast("请选择分销商");
                        break;
                    }
                    Intent intent=new Intent(this,LotGoodsUpLoadActivity.class);
                    intent.putExtra("disId",disId);
                    startMActivity(intent);
                }
                break;
        }
    }

    //查询店铺状态
    private void getDCShopStatu(){
        // Sends an empty parameter list. The reply's Status text is matched ignoring case, e.g.
        // "audit" gives DC_SHOP_AUDIT, while a non-empty text that matches none of the states
        // leaves the current state unchanged.
        List<Object> list=new ArrayList<Object>();
        JustRequestUtil.post(this, URL_DC_SHOP, "PlusShopData", list, new RequestCallBack<DCShopDetialModel>() {
            @Override
            public void onSuccess(DCShopDetialModel dcShopDetialModel) {
                //TODO 待确认状态值
                String status=dcShopDetialModel.Status;
                if(StringUtil.isEmpty(status)){
                    DC_SHOP_STATU=DC_SHOP_NOSHOP;
                }else if(status.equalsIgnoreCase("UnAudit")){
                    DC_SHOP_STATU=DC_SHOP_UNAUDIT;
                }else if(status.equalsIgnoreCase("Audit")){
                    DC_SHOP_STATU=DC_SHOP_AUDIT;
                }else if(status.equalsIgnoreCase("Fail")){
                    DC_SHOP_STATU=DC_SHOP_FAIL;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //默认无店铺
                DC_SHOP_STATU=DC_SHOP_NOSHOP;
                if (msg.contains("没有授权")){

                }else if (msg.contains("没获取到店铺信息")){

                }
            }
        });
    }

    //普通上传,先通过商品id查询状态，再修改
    private void searchItems() {
        // Sends the id as a one-element JSON array string, e.g. ["A100"], and reads the product's
        // state from the reply object under that same id.
        List<Object> list=new ArrayList<Object>();
        ArrayList<String> arr=new ArrayList<>();
        arr.add(i_id);
        list.add(JSONArray.toJSONString(arr));
        JustRequestUtil.post(this, URL_DC_ITEM, "SearchItems", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                String statu=object.getString(i_id);
                // Only the states "none" and "InWareHouse" are accepted, and the same state text
                // is passed on to ItemsOnSale.
                if(statu.equals("none")||statu.equals("InWareHouse")){//仓库中才能上传
                    ItemsOnSale(statu);
                }else {
                    showToast("该商品已上架或正在审核");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(UpLoadGoodsActivity.this,msg,null);
            }
        });
    }

    //平台商品批量上架
    private void ItemsOnSale(String statu){
        // The body is a single JSON object string mapping the id to its state, e.g.
        // {"A100":"InWareHouse"}; on success the screen closes.
        JSONObject object=new JSONObject();
        object.put(i_id,statu);
        List<Object> list=new ArrayList<Object>();
        list.add(object.toJSONString());
        JustRequestUtil.post(this, URL_DC_ITEM, "ItemsOnSale", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                showToast("提交成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(UpLoadGoodsActivity.this,msg,null);
            }

            @Override
            public boolean showDialog(String msg) {
                // Messages routed here are shown as a toast.
                showToast(msg);
                return true;
            }
        });
    }

    //分享到分销商
    private void upToDistrtibutor(String disId){
        // Parameters are the distributor id followed by an object mapping the product id to an
        // empty string, e.g. "D7" and {"A100":""}.
        JSONObject object=new JSONObject();
        object.put(i_id,"");
        List<Object> list=new ArrayList<Object>();
        list.add(disId);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, URL_DC_ITEM, "UpdateItemsMiXuan", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                showToast("提交成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(UpLoadGoodsActivity.this,msg,null);
            }

            @Override
            public boolean showDialog(String msg) {
                showToast(msg);
                return true;
            }
        });
    }

    //商品下架
    private void itemsUnSale(){
        // Sends the id as a JSON array string. The screen closes only when the reply is the text
        // "true", ignoring case; any other reply leaves it open without a message.
        ArrayList<String> idArray=new ArrayList<>();
        idArray.add(i_id);
        List<Object> list=new ArrayList<Object>();
        list.add(JSONObject.toJSONString(idArray));
        JustRequestUtil.post(this, URL_DC_ITEM, "ItemsUnSale", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String  s) {
                if(s.equalsIgnoreCase("true")){
                    showToast("上传成功");
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(UpLoadGoodsActivity.this,msg,null);
            }

            @Override
            public boolean showDialog(String msg) {
                showToast(msg);
                return true;
            }
        });
    }

    DialogWindow dialogWindow;
    /**
     * The message and button text are overwritten in showTipDialog for each shop state before the
     * dialog is shown.
     */
    String str = "您还未开通抖仓店铺哟！\n可在 我的>店铺设置 中申请开通抖仓店铺";
    private String sureBtnStr = "";
    /**
     * The popup is built once and reused. Its confirm button opens shop settings for every state
     * except under review, and finishes this screen in all cases. For the no-shop state, parts of
     * the text are styled through StringUtil.setSignedTxtSpan in grey, with the settings path
     * darker than the words around it.
     */
    private void showTipDialog() {
        if (DC_SHOP_STATU == DC_SHOP_AUDIT) {
            return;
        }
        if (dialogWindow == null) {
            dialogWindow = new DialogWindow(this);
            dialogWindow.setCommitClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //除审核中外都跳转到店铺设置页面
                            if (DC_SHOP_STATU != DC_SHOP_UNAUDIT) {
                                Intent intent = new Intent(UpLoadGoodsActivity.this, ShopSetActivity.class);
                                startMActivity(intent);
                            }
                            finish();
                        }
                    })
                    .setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
        if (DC_SHOP_STATU == DC_SHOP_NOSHOP) {
            str = "您还未开通抖仓店铺哟！\n可在 我的>店铺设置 中申请开通抖仓店铺";
            sureBtnStr = "去开通";
            TextView tvContent=dialogWindow.getTvContent();

            dialogWindow.setContent(str);
            Spannable span = StringUtil.setSignedTxtSpan(null, tvContent, 13, Color.parseColor("#999999"), 0, "可在");
            StringUtil.setSignedTxtSpan(span, tvContent, 13, Color.parseColor("#999999"), 0, "中申请开通抖仓店铺");
            StringUtil.setSignedTxtSpan(span, tvContent, 13, Color.parseColor("#666666"), 0, "我的>店铺设置");

        } else if (DC_SHOP_STATU == DC_SHOP_UNAUDIT) {
            str = "您的店铺正在审核中，请耐心等待！";
            sureBtnStr = "确定";
            // The under-review dialog offers only the confirm button.
            dialogWindow.getBtnCancel().setVisibility(View.GONE);
            dialogWindow.setContent(str);
        } else if (DC_SHOP_STATU == DC_SHOP_FAIL) {
            str = "您的店铺审核失败，请重新提交申请";
            sureBtnStr = "重新提交";
            dialogWindow.setContent(str);
        }

        dialogWindow.setSureContent(sureBtnStr);
        dialogWindow.showPop(btnSure, Gravity.CENTER,0,0);
    }


    /**
     * Loads distributors into the adapter, both on start and on pull-to-refresh. The refresh
     * spinner is stopped on failure and on a non-null reply.
     */
    private void getDrpList() {
        JustRequestUtil.post(this, URL, "DrpList", new RequestCallBack<ArrayList<DistributorModel>>() {
            @Override
            public void onSuccess(ArrayList<DistributorModel> distributorListModel) {
                if (distributorListModel != null) {
                    if(layoutDistributor.isRefreshing()){
                        layoutDistributor.setRefreshing(false);
                    }
                    mAdapter.setNewData(distributorListModel);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                if(layoutDistributor.isRefreshing()){
                    layoutDistributor.setRefreshing(false);
                }
                DialogJst.showError(UpLoadGoodsActivity.this, msg, 3);
            }
        });
    }
}
