/*
 * Shows a pop-up list of shops with a select-all toggle and returns the chosen shop names and ids
 * through a listener. The constructor wires the header buttons and the list adapter from the
 * passed view. setShopBeanList then gives the shop list to both this window and the adapter, so
 * the toggle flags the same objects that confirm later reads. Set the list and the listener before
 * confirming, because confirm does nothing while either is null.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.purchase.bean.AllOrderInfoSearchShopInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopsSelectWindow extends MPopWindow implements View.OnClickListener {

    private TextView titleText;
    private TextView allSelectText;
    private ListView mListView;
    /**
     * Held by reference, so the toggle writes isSelected straight into the caller's own items.
     */
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
    private ShopListAdapter mAdapter;

    /**
     * Tracks only presses of the toggle, not the items' real states, so after manual changes one
     * press may set every item to the state it already has.
     */
    private boolean isAllSelected = false;

    private OnShopSelectCommitListener onShopSelectCommitListener;

    public interface OnShopSelectCommitListener {
        void onShopSelecteCommit(String selectedShopName, List<Integer> shopIds);
    }

    public ShopsSelectWindow(View mView, Activity activity) {
        super(mView, activity);
        init(mView, activity);

    }

    public void setShopBeanList(ArrayList<AllOrderInfoSearchShopInfo> shopBeanList) {
        this.shopBeanList = shopBeanList;
        mAdapter.changeData(shopBeanList);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    private void init(View mView, Context context) {
        titleText = (TextView) mView.findViewById(R.id.ordersearch_popview_title);
        // The view with the cancel id serves as the select-all toggle here, and onClick routes it
        // to doAllSelect.
        allSelectText = (TextView) mView.findViewById(R.id.ordersearch_popview_cancle);
        allSelectText.setOnClickListener(this);
        allSelectText.setText("全选");
        mView.findViewById(R.id.ordersearch_popview_delete).setOnClickListener(this);
        mView.findViewById(R.id.ordersearch_popview_sure).setOnClickListener(this);
        mListView = (ListView) mView.findViewById(R.id.ordersearch_popview_lv);
        mAdapter = new ShopListAdapter(context);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ordersearch_popview_delete:
                dismiss();
                break;
            case R.id.ordersearch_popview_cancle:
                doAllSelect();
                break;
            case R.id.ordersearch_popview_sure:
                doCommit();
                dismiss();
                break;
            default:
                dismiss();
                break;

        }
    }

    /**
     * 全选
     */
    private void doAllSelect() {
        isAllSelected = !isAllSelected;
        if (isAllSelected)
            allSelectText.setText("全不选");
        else
            allSelectText.setText("全选");

        if (shopBeanList != null) {
            for (int i = 0; i < shopBeanList.size(); i++) {
                shopBeanList.get(i).isSelected = isAllSelected;
            }
            // The adapter gets the same list again so that rows redraw with the new flags.
            mAdapter.changeData(shopBeanList);
        }
    }

    /**
     * 确定回调的数据
     */
    private void doCommit() {
        // With nothing selected, the listener still receives an empty name and an empty id list.
        if (null != shopBeanList && null != onShopSelectCommitListener) {
            String selectedShop = "";
            List<Integer> shopIdList = new ArrayList<>();
            for (int i = 0; i < shopBeanList.size(); i++) {
                AllOrderInfoSearchShopInfo shopBean = shopBeanList.get(i);
                if (shopBean.isSelected) {
                    // Names are joined with '|'. For example, selecting shops A (id 3) and C (id
                    // 7) builds 'A|C|' here, which is trimmed below to 'A|C', with ids [3, 7].
                    selectedShop += shopBean.shop_name + "|";
                    shopIdList.add(Integer.valueOf(shopBean.shop_id));
                }

            }
            if (selectedShop.endsWith("|"))
                selectedShop = selectedShop.substring(0, selectedShop.length() - 1);
            onShopSelectCommitListener.onShopSelecteCommit(selectedShop, shopIdList);
        }
    }

    public void setOnShopSelectCommitListener(OnShopSelectCommitListener onShopSelectCommitListener) {
        this.onShopSelectCommitListener = onShopSelectCommitListener;
    }
}
