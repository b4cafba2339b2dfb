/*
 * Lays out orders as one flat RecyclerView list: each order gets a header row, then one row per
 * SKU in its items, and a single load-more footer is always the last row. getItemCount adds up
 * headers, SKU rows and the footer, and while counting it rebuilds mHeaderIndex, which maps each
 * order index to the position of that order's header. getItemViewType and onBindViewHolder read
 * that map, so positions are only correct after getItemCount has run on the current mList.
 * getSkuOfOrderPosition maps a row position back to its order index, and that index is what header
 * and SKU clicks report. updateList appends a page and records whether more can load, and
 * setEditStatu shows or hides the per-order delete check boxes.
 */
package com.tortarel.mobile.stalls.modules.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.OrderListItemModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class orderList2Adapter extends RecyclerView.Adapter<orderList2Adapter.mViewHolder> {

    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_CONTENT = 200000;
    private static final int TYPE_More = 200001;
    /**
     * Orders in display order; updateList appends to this list and resetDatas replaces it.
     */
    public List<OrderListItemModel> mList;
    public interface OnItemClickListener {
        void onClick(View view, int id);
    }
    private Context mContext ;
    /**
     * Order index mapped to the adapter position of that order's header; filled by
     * getContentCount.
     */
    private HashMap<Integer,Integer> mHeaderIndex;
    /**
     * Chooses the footer text; it starts true, so the footer shows the loading message until
     * updateList passes false.
     */
    private boolean hasMore = true;
    private OnItemClickListener clickListener;

    private boolean fadeTips = false;

    /**
     * When true, header rows show the delete check box; a change takes effect on the next bind.
     */
    private boolean isEditStatu;
    public orderList2Adapter(Context context) {
        this.mContext = context;
        this.mList = new ArrayList<OrderListItemModel>();
        this.mHeaderIndex = new HashMap<Integer,Integer>();
    }

    public void setEditStatu(boolean isEdit)
    {
        isEditStatu = isEdit;
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mViewHolder holder = null;

        if(viewType == TYPE_HEADER) {
            holder = new HeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_header, parent, false ) );
        } else if(viewType == TYPE_More) {
            holder = new LoadMoreHolder(LayoutInflater.from(mContext).inflate(R.layout.footerview, parent, false) );
        } else {
            holder = new ContentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_sku, parent,false ) );
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).tvInfo.setVisibility(View.VISIBLE);

            if (hasMore == true) {
                ((LoadMoreHolder) holder).tvInfo.setText("正在加载更多...");
            } else {
                ((LoadMoreHolder) holder).tvInfo.setText("已经全部加载完毕");
            }
        } else {
            // Order index for this row. For example, with two orders of 2 and 3 SKUs, the headers
            // sit at 0 and 3, the SKU rows at 1, 2 and 4 to 6, and the footer at 7.
            int groupPositon = getSkuOfOrderPosition(position);
            if(isHeaderView(position)) {
                OrderListItemModel data = mList.get(groupPositon);
                ((HeaderHolder) holder).tvInfo.setText("订单号:" + data.o_id) ;
                ((HeaderHolder) holder).tvStatus.setText(data.status_text);
                ((HeaderHolder) holder).deleteCheckBox.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
                ((HeaderHolder) holder).deleteCheckBox.setTag(data);
                ((HeaderHolder) holder).deleteCheckBox.setChecked(data.isDeleteChecked);
            } else {
                OrderListItemModel data = mList.get(groupPositon);
                // Offset of the SKU inside its order. For position 4 in the example above, this is
                // 4 - 3 - 1 = 0, the first SKU of the second order.
                int sku_position = position - mHeaderIndex.get(groupPositon) - 1;
                SkuModel sku = data.items.get(sku_position);
                ((ContentHolder) holder).tvName.setText(sku.name);
                ((ContentHolder) holder).tvSku.setText("SKU:" + sku.sku_id);
                ((ContentHolder) holder).tvType.setText("规格:" + sku.properties_value);
                ((ContentHolder) holder).tvCountPrice.setText("x"+sku.qty+"  ¥"+sku.price);
                String pic  = sku.pic;

                // The picture is handed to BaseActivity.gotoShowImgActUrl only when the Context is
                // a BaseActivity; with any other Context the icon is not set here.
                if(mContext instanceof BaseActivity){
                    ((BaseActivity)mContext).gotoShowImgActUrl(pic,((ContentHolder) holder).icon);
                }
            }
        }

    }

    /**
     * The last position is always the footer, so an empty list still has one footer row; the
     * header check runs only for the other positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount()-1 ? TYPE_More :
                ( isHeaderView(position) ?  TYPE_HEADER : TYPE_CONTENT );
    }

    @Override
    public int getItemCount() {
        // The trailing 1 is the footer row.
        return getHeaderCount() + getContentCount() + 1;
    }

    public int getHeaderCount() {
        return mList.size();
    }

    /**
     * Counts SKU rows and, as a side effect, records each order's header position. Each header
     * comes right after the previous order's header and SKUs, so order i's header sits at i plus
     * the SKU count of all earlier orders.
     */
    public int getContentCount() {
        int count = 0;
        int headerPositon = 0;

        for(int i = 0; i < mList.size(); i++) {
            if(i != 0) headerPositon += 1;
            OrderListItemModel item = mList.get(i);
            int itemCount = item.items.size();
            mHeaderIndex.put(i, headerPositon);
            headerPositon += itemCount;

            count += itemCount;
        }
        return count;
    }

    /**
     * Walks the orders, adding each order's header and SKUs to a running total until the total
     * reaches past position. For position 5 with orders of 2 and 3 SKUs, the totals are 3 and then
     * 7, which gives order 1. Positions past the last order, such as the footer, fall through to
     * 0.
     */
    public int getSkuOfOrderPosition(int position) {

        int groupSize = 0;
        for(int i = 0; i < mList.size(); i++) {
            groupSize += mList.get(i).items.size() + 1;
            if(position + 1 <= groupSize) {
                return  i;
            }
        }

        return 0;
    }

    class ContentHolder extends mViewHolder implements View.OnClickListener  {
        LinearLayout rootView;
        public TextView tvName;
        public TextView tvSku;
        public TextView tvType;
        public TextView tvCountPrice;
        public View footer;
        public View line;
        public ImageButton icon;

        public ContentHolder(View itemView) {
            super(itemView);
            tvName = (TextView)itemView.findViewById(R.id.item_order_sku_name) ;
            tvSku = (TextView)itemView.findViewById(R.id.item_order_sku_id) ;
            tvType = (TextView)itemView.findViewById(R.id.item_order_sku_type) ;
            tvCountPrice = (TextView)itemView.findViewById(R.id.item_order_sku_countAndPrice) ;
            footer = itemView.findViewById(R.id.item_order_sku_footer);
            line = itemView.findViewById(R.id.item_order_sku_line) ;
            icon = (ImageButton)itemView.findViewById(R.id.icon);
            rootView = (LinearLayout)itemView.findViewById(R.id.root_view);
            rootView.setOnClickListener(this);
        }


        /**
         * Reports the order index rather than the row position, so a click on any SKU of an order
         * gives the same value.
         */
        @Override
        public void onClick(View v) {
            if(clickListener!=null)
            {
                int position = getAdapterPosition();
                int groupPositon = getSkuOfOrderPosition(position);
                clickListener.onClick(itemView,groupPositon);
            }
        }
    }

    class HeaderHolder extends mViewHolder implements View.OnClickListener{
        LinearLayout rootView;
        public TextView tvInfo;
        public TextView tvStatus;

        public CheckBox deleteCheckBox;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvInfo = (TextView) itemView.findViewById(R.id.item_order_header_tv);
            tvStatus = (TextView) itemView.findViewById(R.id.item_order_header_status);
            rootView  = (LinearLayout) itemView.findViewById(R.id.root_view);
            rootView.setOnClickListener(this);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.check_delete);
            // Writes the box state straight into the tagged order model, so the delete selection
            // is kept in mList and survives view recycling.
            deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object obj = buttonView.getTag();
                    OrderListItemModel item = (OrderListItemModel) obj;
                    item.isDeleteChecked = isChecked;
                }
            });
        }

        /**
         * Like SKU rows, header rows report the order index of the clicked row.
         */
        @Override
        public void onClick(View v) {
            if(clickListener!=null) {
                int position = getAdapterPosition();

                int groupPositon = getSkuOfOrderPosition(position);
                clickListener.onClick(itemView,groupPositon);
            }
        }
    }

    class LoadMoreHolder extends mViewHolder {
        public TextView tvInfo;
        public LoadMoreHolder(View itemView) {
            super(itemView);
            tvInfo = (TextView) itemView.findViewById(R.id.footer_loadMore);
        }

    }

    /**
     * Scans the map's values one by one, using the header positions built by the most recent
     * getContentCount.
     */
    private boolean isHeaderView(int position) {
        return mHeaderIndex.containsValue(new Integer(position));
    }

    public class mViewHolder extends RecyclerView.ViewHolder {
        public mViewHolder(View itemView) {
            super(itemView);
        }

    }


    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Starts over with an empty order list and an empty header map; hasMore is left unchanged.
     */
    public void resetDatas() {
        mList = new ArrayList<OrderListItemModel>();
        mHeaderIndex = new HashMap<Integer,Integer>();
    }

    /**
     * Appends a page of orders, and a null page only updates hasMore. The full refresh makes
     * getItemCount run again, which rebuilds the header positions for the longer list.
     */
    public void updateList(List<OrderListItemModel> newDatas, boolean hasMore) {
        if(newDatas!=null) {
            mList.addAll(newDatas);
        }

        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener listener)
    {
        clickListener = listener;
    }
}
