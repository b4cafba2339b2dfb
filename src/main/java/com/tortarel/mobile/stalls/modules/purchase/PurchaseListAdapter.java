/*
 * Binds a list of purchase order beans to list rows, filling each row with order number, seller,
 * date, a colored status label and a print marker. getView reuses recycled rows through a holder
 * stored as the row's tag. changeListData swaps in a new list and triggers a redraw. getView also
 * writes the displayed status text back into each bean's statusStr, so that field is only filled
 * for rows that have been drawn.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.util.List;

public class PurchaseListAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private LayoutInflater inflater;
    private List<PurchaseBean> mMenuList;

    public PurchaseListAdapter(Activity context, List<PurchaseBean> menuList) {
        // The cast means the passed Activity must be a BaseActivity; any other Activity throws
        // ClassCastException here.
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        this.notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return mMenuList != null && mMenuList.size() > 0 ? mMenuList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; otherwise the position goes straight to
        // List.get.
        return mMenuList != null && mMenuList.size() > 0 ? mMenuList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across data changes.
        return position;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then asks the attached view to redraw.
     */
    public void changeListData(List<PurchaseBean> menuList) {
        mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only used for a newly inflated row; for a recycled row it is
        // replaced by the holder saved in the row's tag.
        HoldView holdView = new HoldView();
        PurchaseBean bean = mMenuList.get(position);
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_purchase_list, null);
            holdView.poIdTxt = (TextView) convertView.findViewById(R.id.item_purchase_no);
            holdView.statusTxt = (TextView) convertView.findViewById(R.id.item_purchase_status);
            holdView.sallerTxt = (TextView) convertView.findViewById(R.id.item_purchase_name);
            holdView.dateTxt = (TextView) convertView.findViewById(R.id.item_purchase_date);
            holdView.printStatuTxt = (TextView) convertView.findViewById(R.id.tv_statu_print);
            convertView.setTag(holdView);
        }
        holdView.poIdTxt.setText(bean.po_id);
        holdView.sallerTxt.setText(bean.seller);
        holdView.dateTxt.setText(bean.po_date);
        String status;
        // Four known status codes each choose a color and a string resource; any other value falls
        // back to black text and a fixed literal. bean.status must not be null, since equals is
        // called on it.
        if (bean.status.equals("Confirmed")) {
            holdView.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_yqr));
            status = mContext.getString(R.string.yiqueren);
        } else if (bean.status.equals("Finished")) {
            holdView.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_ywc));
            status = mContext.getString(R.string.yiwancheng);
        } else if (bean.status.equals("WaitConfirm")) {
            holdView.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_dsh));
            status = mContext.getString(R.string.daishenhe);
        } else if (bean.status.equals("Cancelled")) {
            holdView.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_yzf));
            status = mContext.getString(R.string.zuofei);
        } else {
            holdView.statusTxt.setTextColor(mContext.getResources().getColor(R.color.black_text));
            status = "未知";
        }
        // Stores the shown label on the bean so other code reading statusStr sees the same text as
        // the row.
        bean.statusStr = status;
        // The print marker's visibility is worked out only when statusname is empty. Otherwise the
        // marker is hidden.
        if (StringUtil.isEmpty(bean.statusname)) {
            int printStatu = 0;
            if (StringUtil.isEmpty(bean.supplier_status)) {
                printStatu = 0;
            } else {
                // supplier_status must be an integer string: for example "2" shows the marker and
                // "0" hides it, while a non-numeric value throws NumberFormatException.
                printStatu = Integer.parseInt(bean.supplier_status);
            }
            if (printStatu > 0) {
                holdView.printStatuTxt.setVisibility(View.VISIBLE);
            } else {
                holdView.printStatuTxt.setVisibility(View.GONE);
            }
        } else {
            holdView.printStatuTxt.setVisibility(View.GONE);
        }
        // The text is set after the color branch so every row gets both the color and the label
        // chosen for its status.
        holdView.statusTxt.setText(status);
        return convertView;
    }

    /**
     * Holds the row's text views as its tag, so findViewById runs once per inflated row and not on
     * every bind.
     */
    class HoldView {
        private TextView poIdTxt;
        private TextView sallerTxt;
        private TextView dateTxt;
        private TextView statusTxt;
        private TextView printStatuTxt;

    }


}
