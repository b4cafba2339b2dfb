/*
 * Supplies the tag views for a TagFlowLayout from a list of strings: each getView call inflates
 * the selected-condition layout and shows the string at that position. The same list goes to the
 * TagAdapter base and is kept here, so both index the same entries.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;
import com.tortarel.mobile.stalls.view.FlowLayout.TagAdapter;
import com.tortarel.mobile.stalls.view.FlowLayout.TagFlowLayout;

import java.util.List;

public class HeaderTagFlowAdapter extends TagAdapter {
    private List<String> mData = null;
    private Context mContext;
    private TextView tv;
    private TagFlowLayout flowLayout;

    public HeaderTagFlowAdapter(Context context, TagFlowLayout flowLayout, List<String> datas) {
        super(datas);
        this.mData = datas;
        this.mContext = context;
        this.flowLayout = flowLayout;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object t) {
        // Passing false applies the flow layout's layout parameters without attaching the view,
        // leaving placement to the caller.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_selected_condition, flowLayout,false);
        tv = (TextView) view.findViewById(R.id.allorder_selected_condition);
        tv.setText(mData.get(position) + "");
        return view;
    }
}
