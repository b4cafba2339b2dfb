/*
 * Shop settings screen: lists the account's shops and routes each row action to a server call or
 * to another screen. Every click goes through one onClick, which first stores the tapped view's
 * tagged model in mShopModel. Bind, authorization, order and download then read that model and
 * stop with a toast when it is null. The list is fetched again in each onResume, so returning from
 * the add or edit screens shows fresh data; a successful Doucang registration also refetches it.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.WebActivity;
import com.tortarel.mobile.stalls.base.login.LoginActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetUpdateActivity;
import com.tortarel.mobile.stalls.modules.set.shop.ShopTypeEnum;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

import customview.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stall.tortarel.com.lib_core.utils.Versions;

public class ShopSetActivity extends BaseActivity implements View.OnClickListener {

    private ShopListAdapter mAdapter;
    private ListView mListView;
    /**
     * Model of the last clicked row, taken from the view's tag in onClick; the action helpers act
     * on it.
     */
    private ShopModel mShopModel;
    private List<ShopModel> shopList;
    View rightTxt;
    MPopWindow shopTypeChooseWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_set);
        initTitleLayout(getString(R.string.dianpushezhi));
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new ShopListAdapter(this, this);
        mListView.setAdapter(mAdapter);
        rightTxt = findViewById(R.id.btn_add);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mShopModel = (ShopModel) view.getTag();
        switch (view.getId()) {
            case R.id.btn_bind:
                // Binding resets the shop and forces a new login, so it runs only when the
                // confirmation dialog reports value 1.
                new ConfirmDialog(ShopSetActivity.this, new feature.Callback() {
                    @Override
                    public void callback(int value) {
                        if (value == 1)
                            bind();
                    }
                }).
                        setContent("绑定会重置店铺，且需要重新登录").show();
                break;
            case R.id.iv_edit:
                // Doucang shops are edited on the add-shop screen, prefilled with the passed
                // model; other shop types go to the update screen.
                if (mShopModel.shop_type.equals("Doucang")) {
                    Intent intent = new Intent(ShopSetActivity.this, AddNewShopActivity.class);
                    intent.putExtra("shopModel", mShopModel);
                    startMActivity(intent);
                } else {
                    ShopSetUpdateActivity.open(ShopSetActivity.this, mShopModel);
                }
                break;
            case R.id.btn_add:
                // The version check picks the type-choice popup; otherwise the update screen opens
                // directly with type 档口 and request code 100.
                if (Versions.isChineseVersion()) {
                    showShopTypeWindow();
                }else {
                    Map<String,Object> map = new HashMap<>();
                    map.put("type","档口");
                    ShopSetUpdateActivity.openWithCallBack(this,ShopSetUpdateActivity.class,map,100);
                }
                break;
            // Applying for a Doucang shop reuses the add-shop screen with the row's model, as
            // editing one does.
            case R.id.btn_spdp: {
                Intent intent = new Intent(ShopSetActivity.this, AddNewShopActivity.class);
                intent.putExtra("shopModel", mShopModel);
                startMActivity(intent);
                break;
            }
            case R.id.btn_dcsq:
                plusShopRegister(mShopModel.shop_id);
                break;
            case R.id.btn_tixian:
                tixian();
                break;
            case R.id.btn_zero_buy:
                get1688oneBuyUrl();
                break;
            case R.id.btn_download_goods:
                downloadProduct();
                break;
            case R.id.btn_shouquan:
                get1688AuthorizationUrl();
                break;
        }
    }

    private void getData() {
        SettingManager.getShopModelNew(this, new RequestCallBack<List<ShopModel>>() {
            @Override
            public void onSuccess(List<ShopModel> list) {
                // A null or empty reply only shows a toast; the adapter keeps whatever rows it
                // already had, since this is the only place it receives data.
                if (list != null && !list.isEmpty()) {
                    shopList = list;
                    mAdapter.notifyData(list);
                } else {
                    showToast("请先添加店铺");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(s);
            }
        });

    }

    private void bind() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }

        // On success the stored login is cleared and the login screen replaces this one, because
        // binding requires logging in again.
        SettingManager.bind(this, mShopModel.shop_id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                showToast("绑定成功");
                mSp.loginOut();
                Intent intent = new Intent(ShopSetActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(s);
            }
        });
    }

    /**
     * 获取1688授权Url
     */
    private void get1688AuthorizationUrl() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }
        // The server returns the page address, which opens in the shared web screen with the given
        // title and isHalfTran set to false.
        SettingManager.get1688AuthorizationUrl(this, mShopModel.shop_id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String url) {
                Intent intent = new Intent(ShopSetActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "1688授权");
                intent.putExtra("isHalfTran", false);
                // The authorization, order and withdraw pages all open with this same request
                // code.
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(s);
            }
        });
    }

    /**
     * 获取订购Url
     */
    private void get1688oneBuyUrl() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }
        // Same flow as the authorization call, only with the order page address and title.
        SettingManager.get1688oneBuyUrl(this, mShopModel.shop_id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String url) {
                Intent intent = new Intent(ShopSetActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "订购");
                intent.putExtra("isHalfTran", false);
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(s);
            }
        });
    }

    /**
     * 下载商品
     */
    private void downloadProduct() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }
        // The toast appears before the request is sent; success shows nothing more, and only a
        // failure is reported.
        showToast("商品正在下载");
        SettingManager.downloadProduct(this, mShopModel.shop_id, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(s);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list every time the screen comes
        // back into view.
        getData();
    }

    private void showShopTypeWindow() {
        // The popup is built on first use and then reused; its four buttons all go to
        // windowBtnClickListener.
        if (shopTypeChooseWindow == null) {
            View popLayout = getLayoutInflater().inflate(R.layout.popu_shop_type_choose, null);
            shopTypeChooseWindow = new MPopWindow(popLayout, this);
            popLayout.findViewById(R.id.btn_doucang).setOnClickListener(windowBtnClickListener);
            popLayout.findViewById(R.id.btn_stall).setOnClickListener(windowBtnClickListener);
            popLayout.findViewById(R.id.btn_1688).setOnClickListener(windowBtnClickListener);
            popLayout.findViewById(R.id.btn_cancel).setOnClickListener(windowBtnClickListener);
        }
        shopTypeChooseWindow.showPop();
    }

    View.OnClickListener windowBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes first for every choice, cancel included.
            shopTypeChooseWindow.dismiss();
            Intent infoIntent = new Intent();
            ShopTypeEnum types;
            switch (v.getId()) {
                // Doucang shops go through the agreement screen first, which itself opens the
                // add-shop screen once the user agrees.
                case R.id.btn_doucang:
                    infoIntent = new Intent(ShopSetActivity.this, DoucangDealActivity.class);
                    startMActivityForResult(infoIntent, 10);
                    return;
                // The stall and the other platform choice share the update screen and differ only
                // in the "type" string extra.
                case R.id.btn_stall:
                    types = ShopTypeEnum.STALL;
                    infoIntent.setClass(ShopSetActivity.this, ShopSetUpdateActivity.class);
                    infoIntent.putExtra("type", "stall");
                    break;
                case R.id.btn_1688:
                    infoIntent.setClass(ShopSetActivity.this, ShopSetUpdateActivity.class);
                    infoIntent.putExtra("type", "1688");
                    types = ShopTypeEnum.ALI;
                    break;
                case R.id.btn_cancel:
                    return;
                default:
                    break;
            }
            startMActivityForResult(infoIntent, 10);
        }
    };

    private void plusShopRegister(String shop_id) {
        List<Object> params = new ArrayList<>();
        params.add(shop_id);
        // Registers the Doucang shop on the server by its id; success reloads the list so the
        // row's buttons reflect the new status.
        JustRequestUtil.post(this, BaseActivity.URL_DC_DC, "PlusShopRegister", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String res) {
                getData();
            }

            @Override
            public void onFailure(int i, String msg) {
                DialogJst.showError(ShopSetActivity.this, msg, 3);
            }

            // Rewrites the server's 开户成功 message to 授权成功 before the standard dialog shows it; any
            // other message passes through unchanged.
            @Override
            public boolean showDialog(String msg) {
                return super.showDialog(msg.equals("开户成功") ? "授权成功" : msg);
            }
        });
    }

    private void tixian() {
        JustRequestUtil.post(this, BaseActivity.URL_DC_DC, "UnionLogin", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The withdraw page opens only when the server returns a non-empty address; an
                // empty reply does nothing.
                if (!StringUtil.isEmpty(s)) {
                    Intent intent = new Intent(ShopSetActivity.this, WebActivity.class);
                    intent.putExtra("url", s);
                    intent.putExtra("title", "提现");
                    intent.putExtra("isHalfTran", false);
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogJst.showError(ShopSetActivity.this, s, 3);
            }
        });
    }
}
