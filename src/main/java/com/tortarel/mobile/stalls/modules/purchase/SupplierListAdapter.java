/*
 * Binds the supplier row maps from SupplierListActivity to list rows, showing a row number, name,
 * supplier code and an enabled or disabled badge. It reads the same list object the activity
 * passes to changeListData, and each inflated row keeps its child views in a Holder stored as the
 * view's tag.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 供应商列表适配器
 */
public class SupplierListAdapter extends BaseAdapter {

    private ArrayList<Map<String, String>> beanList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * 构造函数
     */
    public SupplierListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 刷新数据
     */
    public void changeListData(ArrayList<Map<String, String>> beanList) {
        // Keeps the caller's list object rather than a copy; notifyDataSetChanged makes the
        // ListView redraw from it.
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first changeListData call there is no list, so the view shows zero rows.
        return beanList != null ? beanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Map<String, String> bean = beanList.get(position);

        Holder holder;
        // Rows are inflated once and then recycled; the tag keeps the Holder so child views are
        // not looked up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_supplier_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Row numbers start at 1: position 0 shows "1", position 59 shows "60".
        holder.numText.setText("" + (position + 1));
        holder.nameText.setText(bean.get("name"));
        holder.codeText.setText(context.getString(R.string.gongyingshangbianhao) + "：" + bean.get("supplier_code"));

        // Only the exact string "true" counts as enabled; any other value shows the gray disabled
        // badge.
        if (bean.get("enabled").equals("true")) {
            holder.statuText.setText(context.getString(R.string.yiqiyong));
            holder.statuImg.setImageResource(R.drawable.yqy);
            holder.statuText.setTextColor(context.getResources().getColor(R.color.blue_text));
        } else {
            holder.statuText.setTextColor(context.getResources().getColor(R.color.gray_text));
            holder.statuImg.setImageResource(R.drawable.wqy);
            holder.statuText.setText(context.getString(R.string.weiqiyong));
        }


        // The extra room view shows only under the last row; other rows hide it explicitly because
        // a recycled view may have it visible.
        if (position == beanList.size() - 1) {
            holder.roomView.setVisibility(View.VISIBLE);
        } else {
            holder.roomView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 列表项，结构抽象
     */
    class Holder {
        /**
         * View references for one row, found once in the constructor and reused each time the row
         * is bound.
         */
        public TextView numText, nameText, codeText, statuText;
        public View roomView;
        public ImageView statuImg;

        public Holder(View v) {
            nameText = (TextView) v.findViewById(R.id.tv_name);
            numText = (TextView) v.findViewById(R.id.tv_num);
            codeText = (TextView) v.findViewById(R.id.tv_code);
            statuText = (TextView) v.findViewById(R.id.tv_stuta);
            roomView = v.findViewById(R.id.room);
            statuImg = (ImageView) v.findViewById(R.id.iv_statu);
        }
    }
}
