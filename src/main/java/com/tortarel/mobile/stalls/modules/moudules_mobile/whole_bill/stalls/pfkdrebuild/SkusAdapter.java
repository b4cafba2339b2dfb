/*
 * Android list adapter that shows editable product SKU rows and lets the user delete a row, step
 * its quantity, or open a dialog to change price and quantity. setNewData regroups the incoming
 * list by i_id before handing it to the base adapter. convert passes each item to
 * ViewHolder.bindViewData, which stores the SkuInfoModel as the tag of every control, so one
 * shared click listener always acts on the row's current item. Every edit changes the model in
 * place, refreshes the row, then tells the owner through OnAdapterDataChanged and reports the
 * quantity taken away through OnDelSkuListener. Sales items keep positive quantities and return
 * items (isreturn) keep negative ones, with checkQty and packactivated limiting increases.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SkusAdapter extends BaseQuickAdapter<SkuInfoModel, SkusAdapter.ViewHolder> {

    /**
     * Cast to Activity and BaseActivity throughout, so the adapter must be built with a
     * BaseActivity.
     */
    Context                         context;
    /**
     * When true, any increase that would exceed the item's stock_qty is refused with an error.
     */
    private boolean checkQty = false;
    /**
     * When true, quantity can no longer be raised, either from the row's add button or inside the
     * edit dialog.
     */
    private boolean packactivated;
    OnAdapterDataChanged onAdapterDataChanged;
    OnDelSkuListener onDelSkuListener;

    /**
     * Receives the item and the number of units taken away by a change. A negative count means
     * units were added.
     */
    public interface OnDelSkuListener{
        void onDelSku(SkuInfoModel item,int checkedQty);
    }
    public SkusAdapter(Context context) {
        super(R.layout.item_product_edit_layout);
        this.context = context;
    }

    public void setPackactivated(boolean packactivated) {
        this.packactivated = packactivated;
    }

    public void setCheckQty(boolean checkQty){
        this.checkQty = checkQty;
    }
    /**
     * The argument must be null or an ArrayList, because of the cast in the next line.
     */
    @Override
    public void setNewData(@Nullable List<SkuInfoModel> data) {
        List<SkuInfoModel> data1 = sort((ArrayList<SkuInfoModel>) (data));
        super.setNewData(data1);
    }

    /**
     * Groups models by i_id in first-seen order while keeping their relative order. For example,
     * ids A,B,A,C give A,A,B,C. Models with a null or empty i_id appear in no group and are left
     * out. A null list stays null.
     */
    private ArrayList<SkuInfoModel> sort(ArrayList<SkuInfoModel> models){
        if(models == null) return null;
        // The contains check keeps each i_id once, so no group is emitted twice.
        ArrayList<String> idArray = new ArrayList<>();
        for (SkuInfoModel model:models) {
            if(!idArray.contains(model.i_id) && !StringUtil.isEmpty(model.i_id)){
                idArray.add(model.i_id);
            }

        }
        ArrayList<SkuInfoModel> sortModels = new ArrayList<>();
        for (String id:idArray) {
            for (SkuInfoModel model:models) {
                if(model.i_id != null){
                    if(id.equals(model.i_id)){
                        sortModels.add(model);
                    }
                }

            }
        }
        return sortModels;
    }
    @Override
    protected void convert(ViewHolder helper, SkuInfoModel item) {
        helper.bindViewData(item);
    }

    public void setOnAdapterDataChanged(OnAdapterDataChanged onAdapterDataChanged) {
        this.onAdapterDataChanged = onAdapterDataChanged;
    }

    public void setOnDelSkuListener(OnDelSkuListener onDelSkuListener) {
        this.onDelSkuListener = onDelSkuListener;
    }

    /**
     * Views are looked up and listeners attached once per holder. The item a control acts on comes
     * from the tags set in bindViewData, so recycled holders act on whatever item they show now.
     */
    public class ViewHolder extends BaseViewHolder {
        private View tvDelete;
        private ImageView imageSkuImage;
        private TextView tvIId;
        private TextView tvSkuName;
        private TextView tvSkuProperties;
        private EditText tvSkuPrice;
        private View skuSubtractBtn;
        private EditText tvSkuQty;
        private View skuAddBtn;

        public ViewHolder(View view) {
            super(view);
            findView(view);
            initEvent();
        }

        private void findView(View parent) {

            tvDelete = parent.findViewById(R.id.tv_delete);
            imageSkuImage = (ImageView) parent.findViewById(R.id.image_skuImage);
            tvSkuName = (TextView) parent.findViewById(R.id.tv_sku_name);
            tvSkuProperties = (TextView) parent.findViewById(R.id.tv_sku_properties);
            tvSkuPrice = (EditText) parent.findViewById(R.id.tv_sku_price);
            skuSubtractBtn = parent.findViewById(R.id.sku_subtract_btn);
            tvSkuQty = (EditText) parent.findViewById(R.id.tv_sku_qty);
            skuAddBtn = parent.findViewById(R.id.sku_add_btn);
            tvIId = (TextView) parent.findViewById(R.id.tv_i_id);
        }

        private void notifyActivityPageDataChange() {
            if(onAdapterDataChanged!=null){
                onAdapterDataChanged.onAdapterDataChanged();
            }
        }

        private void initEvent() {
            tvDelete.setOnClickListener(listener);
            skuSubtractBtn.setOnClickListener(listener);
            skuAddBtn.setOnClickListener(listener);
            tvSkuQty.setOnClickListener(listener);
            tvSkuPrice.setOnClickListener(listener);
        }

        /**
         * One listener serves all five controls and branches on which view was clicked.
         */
        View.OnClickListener listener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除EditText焦点
                View rootview = ((BaseActivity)context).getWindow().getDecorView();
                // A focused EditText is made unfocusable before any action, which ends editing so
                // the row refresh and the dialog don't compete with an open cursor.
                View aaa = rootview.findFocus();
                if(aaa!=null&&aaa instanceof EditText){
                    // 失去焦点和光标
                    aaa.setFocusable(false);
                }
                if(v == tvDelete){
                    // Deletion waits for the confirmation dialog and runs only when it posts its
                    // message to this Handler.
                    DialogJst.sendConfrimMessage((Activity) context,context.getString(R.string.shanchushangpin)+"？", new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (onDelSkuListener!=null){
                                SkuInfoModel model = (SkuInfoModel) tvDelete.getTag();
                                // Passing the full checked_qty reports every unit of the row as
                                // removed.
                                onDelSkuListener.onDelSku(model,model.checked_qty);
                            }
                                try{
                                    // Adapter position counts header views, so they are subtracted
                                    // to get the data index. A holder no longer bound reports -1,
                                    // which gives a negative index and skips the removal.
                                    int index = getAdapterPosition()-getHeaderLayoutCount();
                                    if(index>=0){
                                        remove(index);
                                        notifyActivityPageDataChange();
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                        }
                    });
                }else if(v == skuSubtractBtn){
                    SkuInfoModel item = (SkuInfoModel) v.getTag();
                    // Return items may always go one lower. Sales items stop at 1, so 2 becomes 1
                    // but 1 stays 1.
                    if(item.isreturn || item.checked_qty > 1){
                        item.checked_qty--;
                        notifyItemChanged(getAdapterPosition());
                        notifyActivityPageDataChange();
                        if (onDelSkuListener!=null){
                            // Exactly one unit was taken away.
                            onDelSkuListener.onDelSku(item,1);
                        }
                    }
                }else if(v == skuAddBtn){
                    SkuInfoModel item = (SkuInfoModel) v.getTag();
                    // With stock checking on, a count already at stock_qty can't grow. With stock
                    // 5 and a count of 5, only the error is shown.
                    if(checkQty && item.checked_qty >= item.stock_qty ) {//如果勾选库存检查
                        DialogJst.showError((Activity) context,context.getString(R.string.shangpinkucunbuzu),1);

                    } else if(!item.isreturn || item.checked_qty < -1){
                        item.checked_qty++;
                        notifyItemChanged(getAdapterPosition());
                        notifyActivityPageDataChange();
                    }
                }else if(v == tvSkuQty || v == tvSkuPrice){
                    showDialog((TextView) v);
                }
            }
        };

        private AlertDialog.Builder adb;
        /**
         * Besides filling the texts, this sets the tags the click listener depends on and sets the
         * button alphas to match the rules in the listener.
         */
        public void bindViewData(SkuInfoModel item) {
            if(!StringUtil.isEmpty(item.name)){
                tvSkuName.setText(StringUtil.isEmpty(item.name) ?"":item.name);
            }
            if(!StringUtil.isEmpty(item.text)){
                tvSkuName.setText(item.name);
            }
            tvSkuProperties.setText(StringUtil.isEmpty(item.properties_value)?"": item.properties_value + "");
            tvIId.setText(StringUtil.isEmpty(item.i_id)?"":item.i_id + "");
            tvSkuPrice.setText(String.valueOf(item.sale_price));
            tvSkuPrice.setTag(item);//sale_price 售价
            tvSkuQty.setText(item.checked_qty + "");
            tvSkuQty.setTag(item);
            ImageLoaderManager.loadImage(context, item.pic, imageSkuImage);
            skuSubtractBtn.setTag(item);
            skuAddBtn.setTag(item);
            tvDelete.setTag(item);
            // The row's add button is disabled outright while packactivated is set.
            skuAddBtn.setClickable(!packactivated);
            // Price and quantity fields are not typed into here. A click on either opens
            // showDialog instead.
            tvSkuPrice.setFocusable(false);
            tvSkuQty.setFocusable(false);
            if(packactivated){
                skuAddBtn.setAlpha(0.3f);
            } else{
                // The faded add button matches the listener's rule that a return item at -1 or
                // above can't rise further.
                if(item.isreturn && item.checked_qty >= -1){
                    skuAddBtn.setAlpha(0.3f);
                } else{
                    skuAddBtn.setAlpha(1f);
                }
            }
            // Same condition as the subtract branch of the listener, so the button is bright
            // exactly when a decrement would happen.
            if(item.isreturn || item.checked_qty > 1){
                skuSubtractBtn.setAlpha(1f);
            }else{
                skuSubtractBtn.setAlpha(0.3f);
            }

        }

        /**
         * Builds a dialog for the item tagged on the clicked field. Nothing is written to the
         * model until the confirm button passes every check, and cancelling leaves it untouched.
         */
        private void showDialog(final TextView tv) {
            final SkuInfoModel info = (SkuInfoModel) tv.getTag();
            adb = new AlertDialog.Builder(context);
            adb.setTitle("修改价格和数量");
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_update_sku_pq_stall, null);
            final ImageView addBtn = (ImageView) layout.findViewById(R.id.sku_add_btn);
            final ImageView substrBtn = (ImageView) layout.findViewById(R.id.sku_substr_btn);
            final EditText priceEdit = (EditText) layout.findViewById(R.id.item_sku_price);
            final EditText qtyEdit = (EditText) layout.findViewById(R.id.item_sku_qty_edit);
            // Under packactivated the quantity can't be typed or raised, though the subtract
            // button still works.
            if(packactivated){
                qtyEdit.setFocusable(false);
                addBtn.setClickable(false);
                addBtn.setFocusable(false);
            }
            qtyEdit.addTextChangedListener(new FloatTextWatcher(8,2){
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // For return items the text is kept negative. A missing leading "-" is
                    // inserted, a bare "-" becomes "-0", and a zero right after the sign is
                    // dropped once another digit follows, so "-05" becomes "-5".
                    if(info.checked_qty < 0){
                        if (s.toString().indexOf("-")!= 0) {
                            s = s.insert(0, "-");
                        } else {
                            if(s.toString().equals("") || s.toString().equals("-")){
                                s.append("0");
                            }
                            if(s.toString().indexOf("0")==1&&s.toString().length()>2){
                                s.delete(1,2);
                            }
                        }
                    }
                }
            });
            // An empty price is stored back as "0", so the text, cursor position and float parse
            // below all see a value.
            if(StringUtil.isEmpty(info.sale_price)){
                info.sale_price = "0";
            }
            priceEdit.setText(info.sale_price);
            qtyEdit.setText(info.checked_qty + "");
            priceEdit.setSelection(info.sale_price.length());
            adb.setView(layout);
            // The original price and quantity are captured here, before any edits, for comparison
            // on confirm.
            final float p = StringUtil.toFloat(info.sale_price);
            final int tempCheckQty = info.checked_qty;
            String lastQty = qtyEdit.getText().toString();
            if(lastQty.contains("-")){
            }
            adb.setPositiveButton(context.getString(R.string.queren),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            adb = null;
                            String price = priceEdit.getText().toString();
                            String q = qtyEdit.getText().toString();

                            // Checks run in order and each one returns early with an error,
                            // leaving the model unchanged. Here info.checked_qty still holds the
                            // original value, so it decides whether the item is treated as a sale
                            // or a return.
                            if (StringUtil.isEmpty(price)) {
                                DialogJst.showError((Activity) context, "请输入价格", 1);
                                return;
                            }

                            if (StringUtil.isEmpty(q)) {
                                DialogJst.showError((Activity) context, "请输入数量", 1);
                                return;
                            }
                            int qtyNum;
                            try {
                                // A value that isn't an integer, such as "-" or "2.5", is rejected
                                // like an empty one.
                                qtyNum = Integer.parseInt(q);
                            } catch (NumberFormatException e) {
                                DialogJst.showError((Activity) context, "请输入数量", 1);
                                return;
                            }
                            // The stock limit applies only to sales items. With stock 5, entering
                            // 6 is refused.
                            if(checkQty && info.stock_qty< qtyNum && info.checked_qty > 0){//如果选中库存检查
                                DialogJst.showError((Activity) context,context.getString(R.string.shangpinkucunbuzu),1);
                                return;
                            }
                            // A return item must stay negative, so 0 or any positive number is
                            // refused.
                            if(info.checked_qty < 0 && qtyNum >= 0){
                                DialogJst.showError((Activity) context,"退货数量最少为-1",1);
                                return;
                            }
                            // A sales item must stay at 1 or more.
                            if(info.checked_qty > 0 && qtyNum < 1){
                                DialogJst.showError((Activity) context,"开单商品数量最少为1",1);
                                return;
                            }
                            info.checked_qty = Integer.parseInt(q);
                            info.sale_price = price;
                            // onPriceFixed is raised only when the parsed price differs from the
                            // one captured when the dialog opened, and only for items with a
                            // positive quantity.
                            if(p != StringUtil.toFloat(info.sale_price) && info.checked_qty > 0){
                                if(onAdapterDataChanged != null){
                                    onAdapterDataChanged.onPriceFixed();
                                }
                            }
                            int position = getAdapterPosition();
                            notifyItemChanged(position);
                            ((BaseActivity)context).playEnd();
                            notifyActivityPageDataChange();
                            if (onDelSkuListener!=null){
                                // Reports the units taken away. A change from 5 to 3 passes 2, and
                                // a change from 3 to 5 passes -2.
                                onDelSkuListener.onDelSku(info,tempCheckQty-info.checked_qty);
                            }
                            ((BaseActivity)context).hideKeyboard(priceEdit);
                        }
                    });
            adb.setNegativeButton(context.getString(R.string.quxiao),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ((BaseActivity)context).hideKeyboard(priceEdit);
                            arg0.cancel();
                        }
                    });
            // The dialog closes only through its two buttons.
            adb.setCancelable(false);
            adb.show();
            // Click listeners are attached after show(). They act on the inflated layout, which is
            // already in use by then.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!packactivated){
                        String qty = qtyEdit.getText().toString();
                        int qt;
                        // A count of exactly -1 can't be raised further, so only the toast is
                        // shown.
                        if(StringUtil.toInt(qty) == -1){
                            ((BaseActivity)context).showToast("退货商品数量最少为1！");
                        }else{
                            // An empty field counts as 0, so adding gives 1.
                            if(StringUtil.isEmpty(qty)){
                                qt = 1;
                            } else {
                                qt = Integer.parseInt(qty) + 1;
                            }
                            // The stock limit is checked only while the new count is positive, so
                            // raising a return count toward zero is never blocked by stock.
                            if(checkQty && info.stock_qty< qt&& qt > 0){//如果选中库存检查
                                ((BaseActivity)context).showToast(context.getString(R.string.shangpinkucunbuzu));
                                return;
                            }
                            qtyEdit.setText(String.valueOf(qt));
                        }
                    }

                }
            });
            substrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String qty = qtyEdit.getText().toString();
                    int qt;
                    // Subtracting from an empty field sets the count to 1.
                    if(StringUtil.isEmpty(qty)){
                        qt = 1;
                    }else{
                        qt = Integer.parseInt(qty) - 1;
                        // Going from 1 to 0 is clamped back to 1 with a warning. Going from 0
                        // gives -1, and negative counts keep decreasing.
                        if(qt == 0 && Integer.parseInt(qty) > 0){
                            qt = 1;
                            ((BaseActivity)context).showToast("开单商品数量最少为1");

                        }



                    }
                    qtyEdit.setText(String.valueOf(qt));
                }
            });
        }
    }

    /**
     * Implemented by the owner. onAdapterDataChanged fires after every quantity, price or removal
     * change, and onPriceFixed fires only when a confirmed edit changes a sales item's price.
     */
    public interface OnAdapterDataChanged{
        void onPriceFixed();
        void onAdapterDataChanged();
    }
}
