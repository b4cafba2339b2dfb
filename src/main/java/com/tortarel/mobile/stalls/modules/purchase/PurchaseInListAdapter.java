/*
 * Renders purchase-in records as ListView rows. It reads the list reference supplied by the owning
 * activity and replaces that reference through changeListData, so it never holds a separate copy.
 * getView reuses recycled rows through a view holder stored in each row's tag.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseInBean;

import java.util.List;

/**
 *
 * 采购入库列表适配器
 *
 */

public class PurchaseInListAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private List<PurchaseInBean> mMenuList;
    private LayoutInflater inflater;


    public PurchaseInListAdapter(Activity context, List<PurchaseInBean> menuList) {
        // The context must be a BaseActivity; any other Activity throws ClassCastException here.
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();

    }

    @Override
    public int getCount() {
        // A null list is reported as having no rows, so the ListView never calls getView on it.
        return (mMenuList == null || mMenuList.size() <= 0) ? 0
                : mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mMenuList == null || mMenuList.size() <= 0) ? null
                : mMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across reloads.
        return position;
    }


    /**
     * Stores the caller's list itself; later changes by the caller show up only after another
     * notifyDataSetChanged.
     */
    public void changeListData(List<PurchaseInBean> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is needed only for a newly inflated row; for a recycled row it is
        // replaced by the holder saved in the tag.
        HoldView holdView = new HoldView();
        PurchaseInBean menu = mMenuList.get(position);
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_purchase_list,
                    null);

            holdView.poIdTxt = (TextView) convertView.findViewById(R.id.item_purchase_no);
            holdView.statusTxt = (TextView) convertView.findViewById(R.id.item_purchase_status);
            holdView.sallerTxt = (TextView) convertView.findViewById(R.id.item_purchase_name);
            holdView.dateTxt = (TextView) convertView.findViewById(R.id.item_purchase_date);
            holdView.printStatuTxt = (TextView) convertView.findViewById(R.id.tv_statu_print);
            convertView.setTag(holdView);
        }


        holdView.poIdTxt.setText(menu.o_id);
        holdView.sallerTxt.setText(menu.receiver_name_en);
        holdView.dateTxt.setText(menu.created);
        // Every row shows the same fixed status string, whatever the record holds.
        holdView.statusTxt.setText(mContext.getString(R.string.yiruku));

        return convertView;
    }

    class HoldView {

        private TextView poIdTxt;//单据编号
        private TextView statusTxt;//状态
        private TextView sallerTxt;//供应商
        private TextView dateTxt;//采购日期
        private TextView printStatuTxt;//已打印标签


    }
}
