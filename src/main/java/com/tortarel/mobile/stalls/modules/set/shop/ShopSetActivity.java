/*
 * Lists the user's shops and acts on them. The list reloads through SettingManager.getShopModelNew
 * in every onResume and is shown with ShopListAdapter. The activity is the single click listener
 * for its add button and for every row button. Each click first stores the clicked view's tag in
 * mShopModel, which the request helpers then read. Successful bind or unbind requests clear the
 * login and send the user to LoginActivity. The other actions open web pages, start a download,
 * open the application flow, or open the add-shop screens.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

import customview.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stall.tortarel.com.lib_core.utils.Versions;

public class ShopSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only when a non-empty list arrives; an empty result leaves the previous value.
     */
    private List<ShopModel> shopList;
    private RecyclerView mRecycleView;
    View rightTxt;

    /**
     * Overwritten on every click with the clicked view's tag, so the helpers act on the row
     * clicked last.
     */
    private ShopModel mShopModel;

    private ShopListAdapter mAdapter;
    MPopWindow shopTypeChooseWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_set);
        initTitleLayout(getString(R.string.dianpushezhi));
        initView();
    }

    private void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.listview);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The activity serves as both the context and the row click listener, so the row buttons
        // arrive in onClick below.
        mAdapter = new ShopListAdapter(this, this);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        rightTxt = findViewById(R.id.btn_add);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mShopModel = (ShopModel) view.getTag();
        switch (view.getId()) {
            case R.id.btn_bind:
                String u_shop = mSp.getJustSetting("u_shop");
                // Uses the same whole-id test as ShopListAdapter, so this decision matches the
                // label the row shows.
                final boolean isBinded = !StringUtil.isEmpty(u_shop) && Pattern.compile("(?<!\\w)" + Pattern.quote(mShopModel.shop_id) + "(?!\\w)").matcher(u_shop).find();
                // isBound is the negation: it is true when the shop is not yet bound. unBind then
                // sends "bind" for true and "del" for false.
                final boolean isBound = isBinded == true ? false : true;
                new ConfirmDialog(this, new feature.Callback() {
                    @Override
                    public void callback(int location) {
                        // Only callback location 1 sends the request; any other value closes with
                        // no change.
                        if (location == 1)
                            unBind(isBound);
                    }
                }).setContent((isBinded ? "解绑" : "绑定") + "会重置店铺，且需要重新登录").show();
                break;
            case R.id.btn_shouquan:
                get1688AuthorizationUrl();
                break;
            case R.id.btn_zero_buy:
                get1688oneBuyUrl();
                break;
            case R.id.btn_download_goods:
                downloadProduct();
                break;
            case R.id.btn_add:
                // The Chinese version offers a choice of shop type in a popup. Others go straight
                // to the update screen with a fixed type in a map and request code 100.
                if (Versions.isChineseVersion())
                    showShopTypeWindow();
                else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "档口");
                    ShopSetUpdateActivity.openWithCallBack(this, ShopSetUpdateActivity.class, map, 100);
                }
                break;
            case R.id.iv_edit:
                ShopSetUpdateActivity.open(this, mShopModel);
                break;
            case R.id.btn_dcsq: //垫仓申请
                plusShopRegister(mShopModel.shop_id);
                break;
            case R.id.btn_spdp: //申请店铺
                Intent intent = new Intent(this, NewDCShopActivity.class);
                // NewDCShopActivity reads this model's platform_status to choose edit or read-only
                // mode.
                intent.putExtra("shopModel", mShopModel);
                startMActivity(intent);
                break;
            case R.id.btn_tixian: //1688提现
                tixian();
                break;
            default:
                break;
        }
    }

    private void tixian() {
        // Sent with no parameters. A null or empty url opens nothing.
        JustRequestUtil.post(this, URL_DC_DC, "UnionLogin", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String url) {
                if (!StringUtil.isEmpty(url)) {
                    Intent intent = new Intent(ShopSetActivity.this, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "提现");
                    intent.putExtra("isHalfTran", false);
                    // Request code 1002 is shared by the three web pages; the list reloads on
                    // return anyway through onResume.
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                DialogJst.showError(ShopSetActivity.this, message, 3);
            }
        });
    }

    private void getData() {
        SettingManager.getShopModelNew(this, new RequestCallBack<List<ShopModel>>() {
            @Override
            public void onSuccess(List<ShopModel> shopModels) {
                // An empty or null result clears the rows already shown and shows a toast.
                if (shopModels == null || shopModels.isEmpty()) {
                    mAdapter.setNewData(new ArrayList<ShopModel>());
                    showToast("请先添加店铺");
                } else {
                    ShopSetActivity.this.shopList = shopModels;
                    mAdapter.setNewData(shopModels);
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                // On failure the rows already shown stay in place.
                showToast(message);
            }
        });
    }

    private void bind() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }
        SettingManager.bind(this, mShopModel.shop_id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                showToast("绑定成功");
                // Clears the stored login before opening LoginActivity, because the confirmation
                // text says a new login is needed after the change.
                mSp.loginOut();
                Intent toLogin = new Intent(ShopSetActivity.this, LoginActivity.class);
                startActivity(toLogin);
                finish();
            }

            @Override
            public void onFailure(int requestCode, String message) {
                showToast(message);
            }
        });
    }

    /**
     * true sends "bind" and false sends "del" for the shop in mShopModel, which must be non-null
     * here.
     */
    private void unBind(final boolean bind) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(mShopModel.shop_id);
        paramList.add(bind ? "bind" : "del");
        // The parameter order is the shop id first, then the action word.
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "UserShop", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {
                showToast(bind ? "绑定成功" : "解绑成功");
                mSp.loginOut();
                Intent toLogin = new Intent(ShopSetActivity.this, LoginActivity.class);
                startActivity(toLogin);
                finish();
            }

            @Override
            public void onFailure(int requestCode, String message) {
                showToast(message);
            }
        });
    }

    private void get1688AuthorizationUrl() {
        // Guards against a click whose view carried no ShopModel tag.
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }
        SettingManager.get1688AuthorizationUrl(this, mShopModel.shop_id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Intent intent = new Intent(ShopSetActivity.this, WebActivity.class);
                intent.putExtra("url", s);
                intent.putExtra("title", "1688授权");
                intent.putExtra("isHalfTran", false);
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onFailure(int requestCode, String message) {
                showToast(message);
            }
        });
    }

    private void get1688oneBuyUrl() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        }
        SettingManager.get1688oneBuyUrl(this, mShopModel.shop_id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Intent intent = new Intent(ShopSetActivity.this, WebActivity.class);
                intent.putExtra("url", s);
                intent.putExtra("title", "订购");
                intent.putExtra("isHalfTran", false);
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onFailure(int requestCode, String message) {
                showToast(message);
            }
        });
    }

    private void downloadProduct() {
        if (mShopModel == null) {
            showToast("请先编辑店铺");
            return;
        } else {
            // The toast is shown before the request is sent. Success does nothing, so only a
            // failure gives further feedback.
            showToast("商品正在下载");
        }
        SettingManager.downloadProduct(this, mShopModel.shop_id, new RequestCallBack() {
            @Override
            public void onSuccess(Object s) {

            }

            @Override
            public void onFailure(int requestCode, String message) {
                showToast(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume covers the first display and every return from the screens opened
        // here.
        getData();
    }

    View.OnClickListener windowBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed first, so the popup closes for cancel as well as for a choice.
            shopTypeChooseWindow.dismiss();
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_stall:
                    intent.setClass(ShopSetActivity.this, ShopSetUpdateActivity.class);
                    intent.putExtra("type", "stall");
                    break;
                case R.id.btn_doucang:
                    // Replaces the intent outright. The other two choices reuse the empty intent
                    // with setClass and a type extra.
                    intent = new Intent(ShopSetActivity.this, DoucangDealActivity.class);
                    break;
                case R.id.btn_1688:
                    intent.setClass(ShopSetActivity.this, ShopSetUpdateActivity.class);
                    intent.putExtra("type", "1688");
                    break;
                case R.id.btn_cancel:
                    return;
            }
            // Only the four ids wired in showShopTypeWindow reach here, so the intent always has a
            // target.
            startMActivityForResult(intent, 10);
        }
    };

    private void showShopTypeWindow() {
        // Inflated and wired on first use, then reused for later clicks.
        if (shopTypeChooseWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_shop_type_choose, null);
            shopTypeChooseWindow = new MPopWindow(view, this);

            view.findViewById(R.id.btn_doucang).setOnClickListener(windowBtnClickListener);
            view.findViewById(R.id.btn_stall).setOnClickListener(windowBtnClickListener);
            view.findViewById(R.id.btn_1688).setOnClickListener(windowBtnClickListener);
            view.findViewById(R.id.btn_cancel).setOnClickListener(windowBtnClickListener);

        }
        shopTypeChooseWindow.showPop();
    }

    /**
     * 垫仓开店
     */
    private void plusShopRegister(final String shop_id) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(shop_id);
        JustRequestUtil.post(this, URL_DC_DC, "PlusShopRegister", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // On success the list reloads, so the row shows the shop's new platform_status.
                getData();
            }

            @Override
            public void onFailure(int requestCode, String message) {
                DialogJst.showError(ShopSetActivity.this, message, 3);
            }

            @Override
            public boolean showDialog(String message) {
                // Rewrites one exact server message before the default dialog shows it; any other
                // message passes through unchanged.
                return super.showDialog(message.equals("开户成功") ? "授权成功" : message);
            }
        });
    }
}
