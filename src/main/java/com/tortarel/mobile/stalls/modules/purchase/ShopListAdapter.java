/*
 * Shows suppliers as a list of checkboxes and writes each click straight into the isSelected flag
 * of the matching bean in the list given to changeData. Each checkbox carries its row position as
 * its tag, and the adapter is the click listener, so onClick finds the bean by that position. In
 * single-choice mode a click clears every flag first and then redraws so the other rows uncheck.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.purchase.bean.AllOrderInfoSearchShopInfo;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
    /**
     * Multi-choice by default until setSingeChoose(true) is called.
     */
    private boolean isSingeChoose = false;
    private LayoutInflater inflater;

    public ShopListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    public void changeData(ArrayList<AllOrderInfoSearchShopInfo> shopBeanList) {
        // Keeps the caller's list itself, so clicks change the caller's beans directly.
        this.shopBeanList = shopBeanList;
        notifyDataSetChanged();
    }


    public void setSingeChoose(boolean singeChoose) {
        isSingeChoose = singeChoose;
    }

    @Override
    public int getCount() {
        return shopBeanList != null ? shopBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Beans are not exposed through the adapter: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllOrderInfoSearchShopInfo shopBean = shopBeanList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shoplist, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.checkBox.setText(shopBean.shop_name);
        // The position tag is reset on every bind because a recycled checkbox may now stand for a
        // different row.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(shopBean.isSelected);
        return convertView;
    }

    class Holder {
        public CheckBox checkBox;

        public Holder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.view_checkbox);
            // The listener is attached once per inflated row, when the holder is built.
            ViewUtil.setRightBtnImg(checkBox, 0, 0, 26, 17);
            checkBox.setOnClickListener(ShopListAdapter.this);
        }
    }


    @Override
    public void onClick(View v) {
        CheckBox box = (CheckBox) v;
        // This is the row position stored by getView, used to find the bean for the clicked box.
        int index = (Integer) box.getTag();
        // in single-choice mode only the clicked entry stays selected
        if (isSingeChoose) {
            for (AllOrderInfoSearchShopInfo shopInfo : shopBeanList) {
                shopInfo.isSelected = false;
            }
        }
        AllOrderInfoSearchShopInfo shopBean = shopBeanList.get(index);
        // The box has already toggled by the time onClick runs, so isChecked is the new state.
        shopBean.isSelected = box.isChecked();
        if (isSingeChoose) {
            // A redraw is needed only in single-choice mode, to uncheck the other rows; in
            // multi-choice mode the clicked box already shows its own state.
            notifyDataSetChanged();
        }
    }

}
