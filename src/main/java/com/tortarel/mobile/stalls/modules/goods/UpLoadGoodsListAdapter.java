/*
 * Shows a list of products, each row with a picture, name, style number, category and quantity, in
 * one of two modes chosen by the adapter-wide isAllStatu flag: a selection indicator or a delete
 * button. GroupHolder binds each row and reads the adapter's context, flag and listener. Deleting
 * a row first removes it from the adapter's data and then passes the removed product's i_id to an
 * optional listener.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;

public class UpLoadGoodsListAdapter extends BaseQuickAdapter<ProductModel, UpLoadGoodsListAdapter.GroupHolder> {
    Context context;
    /**
     * When true (the default), rows show the selection indicator and hide the delete button; when
     * false, the reverse.
     */
    private boolean isAllStatu = true;
    private OnDeleteItemListener onDeleteItemListener;

    public UpLoadGoodsListAdapter(Context context) {
        super(R.layout.item_upload_product_list);
        this.context = context;
    }

    @Override
    protected void convert(GroupHolder helper, ProductModel item) {
        helper.bindView(item);
    }

    /**
     * Applies only to rows bound after this call; rows already on screen keep their mode until
     * they are bound again.
     */
    public void setAllStatu(boolean allStatu) {
        isAllStatu = allStatu;
    }

    public class GroupHolder extends BaseViewHolder {

        public ImageView ivPic;
        public TextView tvName;
        public TextView tvDes;
        public TextView tvType;
        public TextView tvNum;
        public View statuView;
        public View deleteBtn;

        public GroupHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDes = (TextView) view.findViewById(R.id.tv_des);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            statuView = view.findViewById(R.id.view_statu);
            deleteBtn = view.findViewById(R.id.btn_delete);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bindView sets the tag to the row's current model, so a recycled holder
                    // deletes the product it shows now, not the one it was created for.
                    ProductModel model = (ProductModel) v.getTag();
                    if(model != null) {
                        // The position is looked up at click time because earlier deletions shift
                        // later rows; a model no longer in the data gives -1 and is ignored.
                        int index = getData().indexOf(model);
                        if(index >= 0) {
                            // The id is read before the removal so that the listener receives the
                            // id of the deleted product.
                            String i_id = model.i_id;
                            remove(index);
                            if (onDeleteItemListener != null) {
                                onDeleteItemListener.onDeleteItem(i_id);
                            }
                        }
                    }

                }
            });
        }

        public void bindView(ProductModel model) {
            ((BaseActivity) context).gotoShowImgActUrl(model.pic, ivPic);
            tvName.setText(model.name);
            tvDes.setText(model.i_id);
            tvType.setText(model.category);
            // A null quantity is shown as "0".
            tvNum.setText(model.qty == null ? "0" : model.qty);
            statuView.setSelected(model.isSelected);
            deleteBtn.setTag(model);
            statuView.setVisibility(isAllStatu ? View.VISIBLE : View.GONE);
            deleteBtn.setVisibility(isAllStatu ? View.GONE : View.VISIBLE);
        }

    }

    public void setOnDeleteItemListener(OnDeleteItemListener onDeleteItemListener) {
        this.onDeleteItemListener = onDeleteItemListener;
    }

    public interface OnDeleteItemListener {
        void onDeleteItem(String iId);
    }

}
