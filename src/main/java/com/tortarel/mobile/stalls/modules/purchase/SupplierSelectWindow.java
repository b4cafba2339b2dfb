/*
 * Popup window for choosing a supplier from a list of shop entries. setShopBeanList hands the list
 * to a ShopListAdapter set to single choice, and the adapter's selections live in each entry's
 * isSelected flag. The confirm button gathers the selected entries into a pipe-separated name
 * string and an id list and passes them to the PurchaseSearchActivity listener. Every button click
 * closes the window.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.purchase.bean.AllOrderInfoSearchShopInfo;

import java.util.ArrayList;
import java.util.List;

public class SupplierSelectWindow extends MPopWindow implements
        View.OnClickListener {
    private ListView mListView;
    private ShopListAdapter mAdapter;
    private TextView allSelectText;
    private boolean isAllSelected = false;
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
    private PurchaseSearchActivity onShopSelectCommitListener;

    /**
     * init runs after the parent constructor and creates mAdapter, so setShopBeanList works only
     * after construction.
     */
    public SupplierSelectWindow(View view, Activity ctt) {
        super(view, ctt);
        init(view, ctt);
    }

    public void setShopBeanList(ArrayList<AllOrderInfoSearchShopInfo> shopBeanList) {
        this.shopBeanList = shopBeanList;
        // The list passed in is kept by reference. doCommit later reads the isSelected flags the
        // adapter sets on these same objects.
        mAdapter.changeData(shopBeanList);
    }

    private void init(View v, Context context) {
        allSelectText = (TextView) v
                .findViewById(R.id.ordersearch_popview_cancle); // 取消 按钮
        // This button has no action of its own in onClick; clicking it only closes the window.
        allSelectText.setBackgroundColor(Color.GRAY);
        allSelectText.setOnClickListener(this);

        v.findViewById(R.id.ordersearch_popview_delete).setOnClickListener(this);// 隐藏
        v.findViewById(R.id.ordersearch_popview_sure).setOnClickListener(this);// 保存

        mListView = (ListView) v.findViewById(R.id.ordersearch_popview_lv);
        mAdapter = new ShopListAdapter(context);
        mAdapter.setSingeChoose(true);
        mListView.setAdapter(mAdapter);

        TextView titleTxt = (TextView) v.findViewById(R.id.ordersearch_popview_title);
        titleTxt.setText("选择供应商");
    }

    /**
     * Every click ends in dismiss, including the hide button, which has no case here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ordersearch_popview_cancle:
                break;
            case R.id.ordersearch_popview_sure: // 保存按钮
                doCommit();
                break;
        }
        this.dismiss();
    }

    /**
     * Flips between selecting all and selecting none. It swaps the label and sets every entry's
     * isSelected to match, then refreshes the adapter.
     */
    private void doAllSelect() {
        isAllSelected = !isAllSelected;
        if (isAllSelected) {
            allSelectText.setText("全不选");
        } else {
            allSelectText.setText("全选");
        }
        if (shopBeanList != null) {
            for (int i = 0; i < shopBeanList.size(); i++) {
                shopBeanList.get(i).isSelected = isAllSelected;
            }
            mAdapter.changeData(shopBeanList);
        }
    }

    /**
     * Does nothing without a list or a listener. For example, if entries A with id 3 and C with id
     * 7 are selected, the listener gets "A|C" and [3, 7]. If nothing is selected, it gets "" and
     * an empty list.
     */
    private void doCommit() {
        if (shopBeanList == null || onShopSelectCommitListener == null) {
            return;
        }
        String selectedShop = "";
        List<Integer> shopIdList = new ArrayList<Integer>();
        for (int i = 0; i < shopBeanList.size(); i++) {
            AllOrderInfoSearchShopInfo shopBean = shopBeanList.get(i);
            if (shopBean.isSelected) {
                selectedShop = selectedShop + shopBean.shop_name + "|";
                shopIdList.add(Integer.valueOf(shopBean.shop_id));
            }
        }
        // Drops the trailing separator added after the last selected name.
        if (selectedShop.endsWith("|")) {
            selectedShop = selectedShop.substring(0, selectedShop.length() - 1);
        }
        onShopSelectCommitListener.onShopSelecteCommit(selectedShop, shopIdList);
    }

    /**
     * The listener is typed as PurchaseSearchActivity, which must supply onShopSelecteCommit.
     */
    public void setOnShopSelectCommitListener(PurchaseSearchActivity listener) {
        onShopSelectCommitListener = listener;
    }

    public interface OnShopSelectCommitListener {
        void onShopSelecteCommit(String shopNames, List<Integer> shopId);
    }
}
