/*
 * Shows a distributor's address book and hands a chosen address back to the caller. open starts it
 * for a result with REQUEST_CODE and the drpId. The list is reloaded from
 * BillingManager.getAddressList in every onResume, so addresses saved in AddressEditActivity
 * appear on return. Tapping a row returns its AddressItemModel with RESULT_OK and finishes, and
 * the add icon opens the edit screen for the same drpId.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;

import java.util.List;

/**
 * 经销商地址簿列表
 */
public class AddressListActivity extends HalfActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    private ListView listview;
    private AddressListAdapter addressListAdapter;
    private String drpId;
    /**
     * Request code that open passes to startActivityForResult.
     */
    public static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_receiver_list);
        drpId = this.getIntent().getStringExtra("drpId");
        initView();
    }

    private void initView() {
        setTitleText(getString(R.string.fenxiaoshangdizhibu));
        addressListAdapter = new AddressListAdapter(this,drpId);

        ImageView rightImg = (ImageView)findViewById(R.id.top_add_btn);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(addressListAdapter);
        listview.setOnItemClickListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result uses the "addressItemModel" key, the same key AddressEditActivity reads for
        // its extra.
        AddressItemModel addressItemModel = (AddressItemModel) addressListAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("addressItemModel",addressItemModel);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which covers the first start and the return from the edit
        // screen.
        loadAddressList();
    }

    private void loadAddressList() {
        BillingManager.getAddressList(this, drpId, new RequestCallBack<List<AddressItemModel>>() {
            @Override
            public void onSuccess(List<AddressItemModel> addressItemModelList) {
                addressListAdapter.setAddressItemModelList(addressItemModelList);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_delete){
            int position = (Integer)v.getTag();
        }
        else if(v.getId() == R.id.top_add_btn){//新增地址
            // Started without a result; the new address shows up through the reload in onResume.
            Intent intent = new Intent();
            intent.putExtra("drpId",drpId);
            intent.putExtra("isHalfTran",false);
            intent.setClass(this,AddressEditActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Takes an Activity, because starting for a result needs one.
     */
    public static void open(Activity context, String drpId){
        Intent intent = new Intent();
        intent.putExtra("drpId",drpId);
        intent.setClass(context,AddressListActivity.class);
        context.startActivityForResult(intent,REQUEST_CODE);
    }
}
