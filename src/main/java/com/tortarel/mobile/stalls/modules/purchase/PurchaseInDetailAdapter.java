/*
 * List adapter for purchase inbound lines. Each row's ViewHolder binds a PurchaseInDetailBean and
 * writes user changes straight back into it. Tapping the check icon or the row toggles isSelected,
 * while the minus and plus buttons or typing change qty. Whether rows are selectable and editable
 * depends on isChoose at the moment a holder is built, so setChoose must be called before rows
 * exist. hasSelect and getSelectBeans then read the selection from the beans, not from the views.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.purchase.bean.PurchaseInDetailBean;

import java.util.ArrayList;
import java.util.List;

public class PurchaseInDetailAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until notifyData is called; getCount treats null as zero rows.
     */
    ArrayList<PurchaseInDetailBean> beans;
    private boolean isChoose = false; //是否采购入库

    public PurchaseInDetailAdapter(Context context, ArrayList<PurchaseInDetailBean> beans) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.beans = beans;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void notifyData(ArrayList<PurchaseInDetailBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        PurchaseInDetailBean bean = beans.get(i);
        // A recycled view keeps its holder; bindView then points it at this position's bean.
        if (view == null) {
            view = inflater.inflate(R.layout.item_purchasein_detail, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bindView(bean);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Both buttons carry their row's EditText as the tag, set in the ViewHolder constructor.
        EditText ed = (EditText) view.getTag();
        String countStr = ed.getText().toString();
        // Empty text counts as zero, so plus on an empty field gives 1.
        if (StringUtil.isEmpty(countStr))
            countStr = "0";
        int count = Integer.valueOf(countStr);
        // Minus stops at 1: "3" becomes "2", but "1" stays "1".
        if (view.getId() == R.id.btn_del) {
            if (count > 1)
                count--;
        } else {
            count++;
        }
        // Setting the text fires the row's TextWatcher, which copies the new count into the bean's
        // qty.
        ed.setText(count + "");
    }


    class ViewHolder {
        ImageView ivStatu;  //选择状态
        ImageView ivGoods;  //图片
        LinearLayout layoutGoods;
        TextView tvName;    //名字
        TextView tvKuan;    //款式信息
        TextView tvSku;    //商品编码
        TextView tvSpec;    //规格
        TextView tvCount;   //数量
        EditText edCount;
        RelativeLayout btnDel, btnAdd;
        LinearLayout layoutCount;
        TextView itemPurchaseSkuPrice;   //价格
        View contentLayout;
        PurchaseInDetailBean bean;
        View view;

        ViewHolder(View view) {
            this.view = view;
            ivStatu = (ImageView) view.findViewById(R.id.iv_statu);
            ivGoods = (ImageView) view.findViewById(R.id.iv_goods);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvKuan = (TextView) view.findViewById(R.id.tv_kuan);
            tvSku = (TextView) view.findViewById(R.id.tv_sku);
            tvSpec = (TextView) view.findViewById(R.id.tv_spec);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            layoutGoods = (LinearLayout) view.findViewById(R.id.layout_goods);
            itemPurchaseSkuPrice = (TextView) view.findViewById(R.id.item_purchase_sku_price);
            edCount = (EditText) view.findViewById(R.id.ed_count);
            btnDel = (RelativeLayout) view.findViewById(R.id.btn_del);
            btnAdd = (RelativeLayout) view.findViewById(R.id.btn_add);
            layoutCount = (LinearLayout) view.findViewById(R.id.layout_count);
            contentLayout = view.findViewById(R.id.layout_content);
            btnAdd.setTag(edCount);
            btnDel.setTag(edCount);
            // Tapping the icon or the row body flips the same flag, keeping the icon, the row
            // highlight and the bean in step.
            ivStatu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = bean.isSelected;
                    ivStatu.setSelected(!selected);
                    contentLayout.setSelected(!selected);
                    bean.isSelected = !selected;

                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = bean.isSelected;
                    ivStatu.setSelected(!selected);
                    contentLayout.setSelected(!selected);
                    bean.isSelected = !selected;
                }
            });

            // Read here only once, so a recycled view keeps the mode it was built in even if
            // setChoose changes later. In read-only mode the quantity is shown but cannot be
            // edited.
            if (!isChoose) {
                btnDel.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                layoutCount.setBackground(null);
                edCount.setClickable(false);
                edCount.setFocusable(false);
                tvCount.setVisibility(View.GONE);
                ivStatu.setVisibility(View.GONE);
            } else {
                btnDel.setOnClickListener(PurchaseInDetailAdapter.this);
                btnAdd.setOnClickListener(PurchaseInDetailAdapter.this);
                edCount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Writes into whichever bean the holder is bound to at that moment, so it
                        // follows the row as views are recycled.
                        bean.qty = editable.toString();
                    }
                });
            }
        }

        public void bindView(PurchaseInDetailBean bean) {
            ImageLoaderManager.loadImage(context, bean.pic, ivGoods);
            // The bean must be assigned before edCount.setText below, because that call fires the
            // TextWatcher. Assigning it afterwards would copy the new row's qty into the
            // previously bound bean.
            this.bean = bean;
            tvName.setText(bean.name);
            // Missing values are replaced in the bean itself, so the labels show blank text or "0"
            // rather than "null".
            if (bean.i_id == null)
                bean.i_id = "";
            tvKuan.setText(context.getString(R.string.kuanshibianma) + "：" + bean.i_id);
            tvSku.setText(context.getString(R.string.shangpinbianma) + "：" + bean.sku_id);
            tvSpec.setText(context.getString(R.string.yanseguige) + "：" + bean.properties_value);
            if (StringUtil.isEmpty(bean.in_qty))
                bean.in_qty = "0";
            if (isChoose) {
                tvCount.setText(context.getString(R.string.rukushuliang) + "：" + bean.in_qty);
            }
            // Without a cost price, the list price is shown and also stored as cost_price, so it
            // is serialized with the bean on save.
            if (StringUtil.isEmpty(bean.cost_price)) {
                bean.cost_price = bean.price;
            }
            itemPurchaseSkuPrice.setText(CurrencyUtil.getCurrencyFormat(bean.cost_price));
            edCount.setText(bean.qty);

            // Restoring the selection from the bean makes a recycled view show this row's state.
            ivStatu.setSelected(bean.isSelected);
            contentLayout.setSelected(bean.isSelected);
        }
    }

    public boolean hasSelect() {
        boolean hasSelect = false;
        if (beans == null) {
            return hasSelect;
        }
        // Stops at the first selected bean; a null or empty list gives false.
        for (PurchaseInDetailBean bean : beans) {
            if (bean.isSelected) {
                hasSelect = true;
                break;
            }
        }
        return hasSelect;
    }

    public List<PurchaseInDetailBean> getSelectBeans() {
        List<PurchaseInDetailBean> sBeans = new ArrayList<>();
        // Keeps list order and returns the same bean objects, not copies.
        for (PurchaseInDetailBean bean : beans) {
            if (bean.isSelected) {
                sBeans.add(bean);
            }
        }
        return sBeans;
    }
}
