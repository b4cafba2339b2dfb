/*
 * Renders option tabs as checkboxes, each backed by a ValueCheckModel and tagged with its
 * position. Every checkbox click reaches the adapter's onClick, which copies the box state into
 * the model at that position. In single-choice mode, the default, it first clears every entry and
 * then redraws. The listener receives the box text only when the click leaves the box checked, and
 * changeData swaps the list.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ValueCheckModel;

import java.util.ArrayList;
import java.util.Iterator;

public class GoodsTabAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater ;
    private ArrayList<ValueCheckModel> valueBeanList;
    private boolean isSingeChoose=true;

    public GoodsTabAdapter(Context context, ArrayList<ValueCheckModel> valueBeanList ) {
        inflater = LayoutInflater.from(context);
        this.valueBeanList = valueBeanList;
    }

    public void changeData(ArrayList<ValueCheckModel> valueBeanList){
    	this.valueBeanList = valueBeanList;
        notifyDataSetChanged();
    }
    /**
     * Does not redraw; the mode only affects clicks that come after it.
     */
    public void setSingeChoose(boolean isSingeChoose){
    	this.isSingeChoose = isSingeChoose;
    }
    @Override
    public int getCount() {
        return valueBeanList != null?valueBeanList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Neither getItem nor getItemId identifies an entry, so callers work with positions and
        // the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ValueCheckModel model = valueBeanList.get(position);
        Holder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_goods_tab, null);
            holder = new Holder( convertView);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        holder.checkBox.setText(model.value);
        // The position tag is how onClick finds the model, and it is reset on every bind because
        // rows are recycled.
        holder.checkBox.setTag(position);
        // The checked state comes from the model, so a recycled box never keeps the state of the
        // row it showed before.
        holder.checkBox.setChecked(model.isChecked);
        return convertView;
    }

    class Holder{
        public CheckBox checkBox;

        public Holder( View convertView) {
            checkBox = (CheckBox) convertView.findViewById(R.id.view_checkbox);
            ViewUtil.setRightBtnImg(checkBox, 0, 0, 26, 17);
            checkBox.setOnClickListener(GoodsTabAdapter.this);
        }
    }


    @Override
    public void onClick(View v) {
        // CheckBox toggles itself before calling its click listener, so isChecked here already
        // gives the new state.
        CheckBox box = (CheckBox) v;
        int index = (Integer) box.getTag();
        if(isSingeChoose){
            //单选模式
            Iterator<ValueCheckModel> it = valueBeanList.iterator();
            while (it.hasNext()) {
                ValueCheckModel bean = it.next();
                bean.isChecked = false;
            }
        }
    	ValueCheckModel shopBean = valueBeanList.get(index);
        // In single-choice mode, clicking the box that is already checked unchecks it, which
        // leaves no entry checked.
        shopBean.isChecked = box.isChecked();
        if(onTabSelectedListener!=null&&box.isChecked()){
            onTabSelectedListener.onTabSelect(box.getText().toString());
        }
        // Multi-choice mode skips the redraw because only the clicked box changed, and it already
        // shows its new state.
        if(isSingeChoose){
            notifyDataSetChanged();
        }
    }
    OnTabSelectedListener onTabSelectedListener;

    public interface OnTabSelectedListener {
        void onTabSelect(String text);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }
}
