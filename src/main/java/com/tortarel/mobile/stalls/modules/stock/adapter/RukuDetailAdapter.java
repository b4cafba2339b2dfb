/*
 * Shows the SKU lines of a stock document in one of three modes chosen by setINDEX, and lets the
 * user edit price and quantity in place. Each Holder registers its price EditText and the quantity
 * view's EditText once, in adapter-owned lists, with two shared text watchers, and bindView tags
 * those fields with the current SkuModel. When the user types, a watcher finds the focused view,
 * matches it against its list and writes the text into the tagged model, so edits land in the
 * adapter's data without a separate save step. switchEditStatu toggles between read-only and
 * editing layouts, and the delete icon reports the tagged SKU through OnDeleteSkuListener.
 */
package com.tortarel.mobile.stalls.modules.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.view.NumericalInputView;

import java.util.ArrayList;

public class RukuDetailAdapter extends BaseQuickAdapter<SkuModel, RukuDetailAdapter.Holder> {
    /**
     * These are the values for INDEX. RUKU binds and edits the cost price and cost amount, while
     * the other two modes use sale price and sale amount. PANDIAN also shows stock and r_qty, and
     * it edits r_qty instead of qty.
     */
    public static final int INDEX_RUKU = 0;
    public static final int INDEX_DIAOBO = 1;
    public static final int INDEX_PANDIAN = 2;

    /**
     * Defaults to INDEX_RUKU. Both bindView and the watchers read it, and setINDEX does not
     * refresh any rows, so it should be set before data is shown.
     */
    private int INDEX = 0;
    private Context context;
    private ArrayList<EditText> editPriceArrayList = new ArrayList<>();//用于存放价格输入框的list，之后获取输入框输入内容赋值时，要用
    /**
     * Both lists only grow, with one entry per created Holder; the contains checks stop a field
     * from being added, or given a watcher, twice.
     */
    private ArrayList<EditText> editQtyArrayList = new ArrayList<>();
    /**
     * When false, the summary layouts are shown; when true, they are hidden and the price field,
     * quantity input and delete icon appear instead.
     */
    private boolean isEditStatu = false;

    public RukuDetailAdapter(Context context) {
        super(R.layout.item_stock_detail);
        this.context = context;
    }

    public void setINDEX(int INDEX) {
        this.INDEX = INDEX;
    }

    /**
     * Flips the edit flag, then rebinds every row so the visibility changes take effect, and
     * returns the new state.
     */
    public boolean switchEditStatu() {
        isEditStatu = !isEditStatu;
        notifyDataSetChanged();
        return isEditStatu;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {

        public ImageView ivGoods;
        public ImageView ivDelete;
        public TextView tvName;
        public TextView tvSpec;
        public TextView tvIId;
        public TextView tvCount;
        public TextView tvSku;
        public TextView tvTotalAmount;
        public NumericalInputView inputView;//数量显示框
        public EditText edPrice;
        public View msgLayout;
        public View pandianLayout;
        public TextView beforeQtyText;
        public TextView afterQtyText;

        public Holder(View view) {
            super(view);
            ivGoods = (ImageView) view.findViewById(R.id.iv_goods);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSpec = (TextView) view.findViewById(R.id.tv_spec);
            tvIId = (TextView) view.findViewById(R.id.tv_i_id);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            tvSku = (TextView) view.findViewById(R.id.tv_sku);
            tvTotalAmount = (TextView) view.findViewById(R.id.tv_total_amount);
            inputView = (NumericalInputView) view.findViewById(R.id.numInputView);

            edPrice = (EditText) view.findViewById(R.id.ed_price);
            msgLayout = view.findViewById(R.id.layout_msg);
            pandianLayout = view.findViewById(R.id.layout_pandian);
            beforeQtyText = (TextView) view.findViewById(R.id.tv_before);
            afterQtyText = (TextView) view.findViewById(R.id.tv_after);

            // The tag is read only when the dialog's handler runs, so it names the SKU bound to
            // this row at that moment. The cast requires the context to be an Activity.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //删除选择的那个sku
                    DialogJst.sendConfrimMessage((Activity) context, "确认删除？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            SkuModel item = (SkuModel) v.getTag();
                            if (item != null) {
                                if (onDeleteSkuListener != null) {
                                    onDeleteSkuListener.onDelete(item);
                                }
                            }
                        }
                    });


                }
            });

            // The watchers are shared by all rows and cannot know which row changed. They identify
            // the field by focus and read its model from the tag set in bindView.
            if (!editPriceArrayList.contains(edPrice)) {
                editPriceArrayList.add(edPrice);
                edPrice.addTextChangedListener(watcher);
            }

            EditText editText = inputView.getnumInputEdit();
            if (!editQtyArrayList.contains(editText)) {
                editQtyArrayList.add(editText);
                editText.addTextChangedListener(qtyWatcher);
            }
        }


        public void bindView(SkuModel item) {
            //商品图片
            ImageLoaderManager.loadImage(context, item.pic, ivGoods);
            //商品名称
            tvName.setText(item.name);

            tvSpec.setText(item.properties_value);

            // An empty i_id clears the text, so a recycled view does not keep the previous row's
            // style number.
            if (!StringUtil.isEmpty(item.i_id))
                tvIId.setText(context.getString(R.string.kuanhao) + "  " + item.i_id);
            else tvIId.setText("");
            tvSku.setText("SKU  " + item.sku_id);

            tvCount.setText(item.qty);//数量

            // Setting text here also fires the watchers. They write only when this field has
            // focus, and then they write back the value just read from the same model.
            if (INDEX == INDEX_RUKU) {
                edPrice.setText(item.cost_price);
                tvTotalAmount.setText(CurrencyUtil.getCurrencyFormat(item.cost_amount));//总金额
            } else {
                edPrice.setText(item.sale_price);
                tvTotalAmount.setText(CurrencyUtil.getCurrencyFormat(item.sale_amount));//总金额
            }

            // PANDIAN skips qty here because its input is set to r_qty further down.
            if (INDEX != INDEX_PANDIAN) {
                inputView.setValue(item.qty);
            }

            if (INDEX == INDEX_RUKU) {
                msgLayout.setVisibility(isEditStatu ? View.GONE : View.VISIBLE);
            } else if (INDEX == INDEX_PANDIAN) {
                // stock is shown as the before value and r_qty as the after value; r_qty is
                // concatenated with an empty string to turn it into text.
                beforeQtyText.setText(item.stock);
                afterQtyText.setText("" + item.r_qty);
                pandianLayout.setVisibility(isEditStatu ? View.GONE : View.VISIBLE);
                // For pandian the input shows the counted r_qty instead of qty.
                inputView.setValue("" + item.r_qty);
            } else if (INDEX == INDEX_DIAOBO) {
                msgLayout.setVisibility(isEditStatu ? View.GONE : View.VISIBLE);
            }

            // These three views are visible only in edit mode, the opposite of the summary layouts
            // above.
            edPrice.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
            inputView.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
            ivDelete.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
            // The tags are reset on every bind, so a recycled row's delete icon and editors point
            // at the item now shown, not the one bound before.
            ivDelete.setTag(item);
            inputView.getnumInputEdit().setTag(item);
            edPrice.setTag(item);
        }
    }

    /**
     * Optional; when it is null, a confirmed delete does nothing.
     */
    OnDeleteSkuListener onDeleteSkuListener;

    public void setOnDeleteSkuListener(OnDeleteSkuListener onDeleteSkuListener) {
        this.onDeleteSkuListener = onDeleteSkuListener;
    }

    public interface OnDeleteSkuListener {
        void onDelete(SkuModel skuModel);
    }


    /**
     * Runs for any price field. findFocus on the window's decor view picks out the field the user
     * is typing in, and a null focus or an untagged field writes nothing. RUKU stores the text in
     * cost_price; the other modes store it in sale_price.
     */
    FloatTextWatcher watcher = new FloatTextWatcher(8, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            View rootview = ((Activity) context).getWindow().getDecorView();
            View v = rootview.findFocus();//获取当前焦点
            if (v != null) {
                for (EditText editText : editPriceArrayList) {
                    if (v == editText) {
                        SkuModel mSkuModel = (SkuModel) v.getTag();
                        if (mSkuModel != null) {
                            if (INDEX == INDEX_RUKU) {
                                mSkuModel.cost_price = editText.getText().toString();
                            } else {
                                mSkuModel.sale_price = editText.getText().toString();
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * Works like the price watcher but for quantity. PANDIAN parses the text with StringUtil.toInt
     * into r_qty, while the other modes store the raw text in qty.
     */
    FloatTextWatcher qtyWatcher = new FloatTextWatcher(8, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            View rootview = ((Activity) context).getWindow().getDecorView();
            View v = rootview.findFocus();//获取当前焦点
            if (v != null) {
                for (EditText editText : editQtyArrayList) {
                    if (v == editText) {
                        SkuModel mSkuModel = (SkuModel) v.getTag();
                        if (mSkuModel != null) {
                            if (INDEX == INDEX_PANDIAN) {
                                mSkuModel.r_qty = StringUtil.toInt(editText.getText().toString());
                            } else {
                                mSkuModel.qty = editText.getText().toString();
                            }
                        }
                    }
                }
            }

        }
    };
}
