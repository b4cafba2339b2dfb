/*
 * Supplies one CheckBox per OrderSearchItemBean to a TagFlowLayout. Each box's text and checked
 * state come from its bean. A check change is written back into the shared bean list, and the
 * optional OnTagClickListener then gets the item's name and new state, so callers can read
 * selections from the list or from the callback.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.purchase.bean.OrderSearchItemBean;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;
import com.tortarel.mobile.stalls.view.FlowLayout.TagAdapter;
import com.tortarel.mobile.stalls.view.FlowLayout.TagFlowLayout;

import java.util.List;

public class TagFlowAdapter extends TagAdapter {

    private List<OrderSearchItemBean> itemBeanList;

    private Context mContext;
    private TagFlowLayout mFlowLayout;

    public TagFlowAdapter(Context context, TagFlowLayout flowLayout, List<OrderSearchItemBean> itemBeanList) {
        super(itemBeanList);
        this.itemBeanList = itemBeanList;
        mContext = context;
        mFlowLayout = flowLayout;
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object t) {
        // Inflated against mFlowLayout for layout params but not attached, because the flow layout
        // adds the returned view itself.
        CheckBox tv = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv, mFlowLayout, false);
        tv.setText(itemBeanList.get(position).mName + "");
        // The initial state is set before the listener is attached, so building a view does not
        // fire onTagClick.
        tv.setChecked(itemBeanList.get(position).mIsChecked);
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writing back to the bean keeps the check state when views are rebuilt from the
                // list.
                itemBeanList.get(position).mIsChecked = isChecked;
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(itemBeanList.get(position).mName, itemBeanList.get(position).mIsChecked);
                }
            }
        });
        return tv;
    }


    /**
     * Stays null until set; check changes are still stored in the beans without it.
     */
    OnTagClickListener onTagClickListener;

    public void setOnTagClickListener(OnTagClickListener clickListener) {
        this.onTagClickListener = clickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(String name, boolean isChecked);
    }
}
