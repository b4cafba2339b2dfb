/*
 * Adapts a list of cart rows for a wholesale order screen. Rows with an empty sku_id act as
 * per-item color summary rows, and the other rows are individual sku rows of that color. Clicks on
 * a row's buttons, quantity view and price view all go through one onClick, which reads the row
 * model from the view tag and records whether the row is a return. The shared isReturn and
 * contentText fields carry that state into the input window's commit callback. Each quantity or
 * price change clamps the value, mirrors the row into the selected-sku list held by
 * PfkdDataCacheManager, recomputes the color summary row and writes the overall totals into the
 * two TextViews passed through setTotalQtyAndAmountText.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdDataCacheManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.InputWindow;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseQuickAdapter<PfkdSkuModel, ShoppingCartAdapter.Holder>
        implements View.OnClickListener {

    /**批发开单数据缓存*/
    private PfkdDataCacheManager dataCacheManager;

    /**
     * Created on the first quantity or price click and reused afterwards, so its commit listener
     * is attached only once.
     */
    private InputWindow inputWindow;
    private View.OnClickListener onColorClickListener;
    /**
     * The quantity or price view clicked last. showPayInputWindow, getInputWindowTitle and
     * doCommitInputValue all read the target row from its tag and tell price from quantity by its
     * id.
     */
    private TextView contentText;
    /**
     * Overwritten on every click from the clicked model's own flag. All later update methods read
     * it to sign and clamp quantities and to pick the sale or return price.
     */
    private boolean isReturn;//当前操作是 退货 还是 售货

    /**
     * 总计
     */
    private TextView totalAmountText, totalQtyText;

    private Context context;

    /**
     * The context is later cast to Activity to reach the window's decor view, so it must be an
     * Activity.
     */
    public ShoppingCartAdapter(Context context) {
        super(R.layout.item_shoppingcart);
        this.context = context;
        dataCacheManager = PfkdDataCacheManager.getInstance(context);
    }

    @Override
    protected void convert(Holder helper, PfkdSkuModel item) {
        // Row rendering is delegated to the holder so its looked-up views are reused.
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {
        public TextView tvIId, tvTotalColorCount, tvGoodsName, tvColor, tvTotalColorAmount;
        public View layoutMsg, roomView, addBtn, delBtn;
        public AppCompatTextView tvSize, tvPrice;
        public MTextView tvCheckQty;
        public ImageView imgGoods;
        public LinearLayout layoutData, layoutIId;

        public View deleteLayout;

        public Holder(View view) {
            super(view);
            tvIId = (TextView) view.findViewById(R.id.tv_i_id);
            layoutIId = (LinearLayout) view.findViewById(R.id.layout_i_id);
            imgGoods = (ImageView) view.findViewById(R.id.img_goods);
            tvTotalColorCount = (TextView) view.findViewById(R.id.tv_total_color_count);
            tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            tvColor = (TextView) view.findViewById(R.id.tv_color);
            tvTotalColorAmount = (TextView) view.findViewById(R.id.tv_total_color_amount);
            layoutMsg = view.findViewById(R.id.layout_msg);
            tvSize = (AppCompatTextView) view.findViewById(R.id.tv_size);
            tvPrice = (AppCompatTextView) view.findViewById(R.id.tv_price);
            tvCheckQty = (MTextView) view.findViewById(R.id.tv_check_qty);
            layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            roomView = view.findViewById(R.id.view_room);
            addBtn = view.findViewById(R.id.btn_add);
            delBtn = view.findViewById(R.id.btn_del);
            deleteLayout = view.findViewById(R.id.layout_delete);

            // The price listener is attached only when prices are shown at the time the holder is
            // built, so with hidden prices the price input cannot be opened.
            if (BaseActivity.showPrice) {
                tvPrice.setOnClickListener(ShoppingCartAdapter.this);
            }
            tvCheckQty.setOnClickListener(ShoppingCartAdapter.this);
            addBtn.setOnClickListener(ShoppingCartAdapter.this);
            delBtn.setOnClickListener(ShoppingCartAdapter.this);
            deleteLayout.setOnClickListener(ShoppingCartAdapter.this);
            ViewUtil.setRightBtnImg(tvColor, 0, 1, 10, 6);
            // Read only at construction, so holders created before setOnColorClickListener is
            // called get no color listener.
            if (onColorClickListener != null) {
                tvColor.setOnClickListener(onColorClickListener);
            }
        }

        /**
         * 绑定布局
         *
         * @param model
         */
        public void bindView(PfkdSkuModel model) {
            // Every clickable view carries the row model, so onClick finds the row without a
            // position lookup.
            tvPrice.setTag(model);
            tvCheckQty.setTag(model);
            addBtn.setTag(model);
            delBtn.setTag(model);
            deleteLayout.setTag(model);
            // An empty sku_id marks a color summary row. It shows the item id only on the first
            // row of a group, and it shows the qty and price fields that
            // updateColorCheckQtyAndAmount fills with the color's summed quantity and amount.
            if (StringUtil.isEmpty(model.sku_id)) {
                layoutIId.setVisibility(model.isFirst ? View.VISIBLE : View.GONE);
                tvTotalColorCount.setText("x " + model.qty);
                if (BaseActivity.showPrice)
                    tvTotalColorAmount.setText(context.getString(R.string.currency) + " " + model.price);
                else {
                    tvTotalColorAmount.setText("***");
                }
                StringUtil.setSignedTxtSpan(tvTotalColorAmount, 12, 0, 0, context.getString(R.string.currency));
            } else {
                layoutIId.setVisibility(View.GONE);
            }
            // Summary rows show the message block and hide the per-size data block, and sku rows
            // do the opposite.
            layoutMsg.setVisibility(StringUtil.isEmpty(model.sku_id) ? View.VISIBLE : View.GONE);
            layoutData.setVisibility(StringUtil.isEmpty(model.sku_id) ? View.GONE : View.VISIBLE);
            roomView.setVisibility(model.isEnd ? View.VISIBLE : View.GONE);

            tvIId.setText(model.i_id);
            ImageLoaderManager.loadRounderCornerImage(context, model.pic, imgGoods, 20);
            tvGoodsName.setText(model.name);
            tvColor.setText(model.color);
            tvSize.setText(model.size);
            //售货数量大于0 显示售货数量和价格，否则显示退货数量和价格
            if (model.saleQty > 0) {
                tvPrice.setText(BaseActivity.showPrice ? model.salePrice : "***");
                tvCheckQty.setText(model.saleQty + "");
                tvCheckQty.setTextColor(Color.parseColor("#333333"));
            } else {
                tvPrice.setText(BaseActivity.showPrice ? model.returnPrice : "***");
                tvCheckQty.setText(model.returnQty + "");
                tvCheckQty.setTextColor(Color.parseColor("#FE892B"));
            }
            tvColor.setTag(model);
        }
    }

    public void setOnColorClickListener(View.OnClickListener onColorClickListener) {
        this.onColorClickListener = onColorClickListener;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every view wired to this listener gets a PfkdSkuModel tag in bindView before it can be
        // clicked.
        PfkdSkuModel model = (PfkdSkuModel) v.getTag();
        isReturn = model.isReturn;
        switch (v.getId()) {
            case R.id.btn_del://减数
                // A step of -1 with qty 0. On the sale side it lowers saleQty, and on the return
                // side it makes returnQty one more negative.
                updateSkuCheckQty(model, 0, -1, true);
                break;
            case R.id.btn_add://加数
                // A step of +1. On the return side this moves returnQty toward 0, where it is
                // clamped.
                updateSkuCheckQty(model, 0, 1, true);
                break;
            case R.id.tv_check_qty://在购物车 进行更改数量
                contentText = (TextView) v;
                showPayInputWindow();
                break;
            case R.id.tv_price://更新价格
                contentText = (TextView) v;
                showPayInputWindow();
                break;
            case R.id.layout_delete://删除商品数据
                // Removes the summary row and every sku row that share the clicked row's i_id and
                // color. For each matching row, one matching entry, if any, is dropped from the
                // cached selection and the cache is rewritten. Removal from the adapter list waits
                // for removeAll, so the loop does not change the list it iterates.
                List<PfkdSkuModel> data = getData();
                List<PfkdSkuModel> removeData = new ArrayList<>();
                ArrayList<PfkdSkuModel> selectedData = dataCacheManager.getAllSelectedSkuModels();
                for (PfkdSkuModel item : data) {
                    if (model.i_id.equals(item.i_id) && item.color.equals(model.color)) {
                        removeData.add(item);
                        //从已选商品中 移除商品
                        PfkdSkuModel temp = getSameSkuNoCheckQty(selectedData, model.i_id, model.color);
                        if (temp != null) {
                            selectedData.remove(temp);
                            dataCacheManager.cacheData(null, null, selectedData);
                        }
                    }
                }
                data.removeAll(removeData);

                notifyData();


                /**
                 * 更新 总计
                 */
                int qty = 0;
                // Totals are rebuilt from the remaining sku rows only. Returns are stored as
                // negative returnQty, so -returnQty + saleQty counts them positively: returnQty -2
                // and saleQty 5 give 7. With prices 10 and 20, the amount is -2*10 + 5*20 = 80.
                float amount = 0;
                for (PfkdSkuModel item : data) {
                    if (!StringUtil.isEmpty(item.sku_id)) {
                        qty += (-item.returnQty + item.saleQty);
                        amount += (item.returnQty * StringUtil.toFloat(item.returnPrice) + item.saleQty * StringUtil.toFloat(item.salePrice));
                    }
                }
                totalQtyText.setText("结算(" + qty + ")");
                totalAmountText.setText(BaseActivity.showPrice ? CurrencyUtil.getCurrencyFormat(amount + "") : "***");
                break;
        }
    }

    /**
     * 显示输入框（输入价格 输入数量）
     */
    private void showPayInputWindow() {
        // The window is built once against the activity's decor view. Its commit callback forwards
        // to doCommitInputValue, which finds the target through contentText.
        if (inputWindow == null) {
            inputWindow = new InputWindow(context, (ViewGroup) ((Activity) context).getWindow().peekDecorView());
            inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
                @Override
                public void onCommit(String msg) {
                    doCommitInputValue(msg);
                }
            });
            inputWindow.apply();
        }
        // The clicked view's current text becomes the input's initial content.
        String content = contentText.getText().toString();


        PfkdSkuModel curSkuModel = (PfkdSkuModel) contentText.getTag();

        if (contentText.getId() == R.id.tv_check_qty) {
            // Quantity input passes an empty point text and price input passes "."; on a summary
            // row the content is replaced by a hint that the final quantity is the entered
            // quantity times the SKU quantity.
            inputWindow.setPointText("");
            if (StringUtil.isEmpty(curSkuModel.sku_id)) {
                content = "最终数量=输入数量 x SKU数量";
            }
        } else {
            inputWindow.setPointText(".");
        }

        inputWindow.init(getInputWindowTitle(), content);

        inputWindow.showAtLocation(((Activity) context).getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * The title depends on two choices: price or quantity, taken from the clicked view's id, and
     * batch or single, taken from whether the row is a color summary row. Single titles add the
     * size after the color.
     */
    private String getInputWindowTitle() {
        PfkdSkuModel curSkuModel = (PfkdSkuModel) contentText.getTag();
        boolean isPriceUpdate = contentText.getId() == R.id.tv_price;
        String title;
        if (isPriceUpdate) {//更新价格
            if (StringUtil.isEmpty(curSkuModel.sku_id)) {
                title = "批量修改 " + curSkuModel.color + " 售价";//批量调价
            } else {
                title = "修改 " + curSkuModel.color + ";" + curSkuModel.size + " 售价";//单个调价
            }
        } else {
            if (StringUtil.isEmpty(curSkuModel.sku_id)) {//更新数量
                title = "批量添加 " + curSkuModel.color + " 数量";

            } else {
                title = "添加 " + curSkuModel.color + ";" + curSkuModel.size + " 数量";
            }
        }
        return title;
    }

    private void doCommitInputValue(String msg) {
        PfkdSkuModel curSkuModel = (PfkdSkuModel) contentText.getTag();

        boolean isPriceUpdate = contentText.getId() == R.id.tv_price;
        // The view shows the raw input before the models change.
        contentText.setText(msg);
        boolean needSameColorUpdate = StringUtil.isEmpty(curSkuModel.sku_id);
        if (isPriceUpdate) {//更新价格
            if (needSameColorUpdate)
                muchUpdateSkuPrice(curSkuModel.i_id, curSkuModel.color, msg);
            else
                updateSkuPrice(curSkuModel, msg);
        } else {//更新数量
            // Quantities entered while isReturn is set are negated, so typing 3 stores returnQty
            // -3.
            int qty = isReturn ? -StringUtil.toInt(msg) : StringUtil.toInt(msg);

            // A summary row applies the quantity to every sku of its color; a single row is set
            // directly and notifies.
            if (needSameColorUpdate) {
                muchUpdateSkuCheckQty(curSkuModel.i_id, curSkuModel.color, qty);
            } else {
                updateSkuCheckQty(curSkuModel, qty, 0, true);
            }
        }
    }

    /**
     * 修改商品型号价格
     *
     * @param i_id
     * @param price
     */
    private void muchUpdateSkuPrice(String i_id, String color, String price) {
        // Every row of this i_id and color, including the summary row, gets the price through
        // updateSkuPrice. That call also syncs the cache and notifies once per row, and the price
        // field on the same side is then set again.
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel temp : data) {
            if (StringUtil.isEmpty(temp.i_id) || !temp.i_id.equals(i_id)) {
                continue;
            }
            if (temp.color.equals(color)) {
                updateSkuPrice(temp, price);
                if (isReturn) {
                    temp.returnPrice = price;
                } else {
                    temp.salePrice = price;
                }
            }
        }
    }

    /**
     * 更新单个商品的价格
     *
     * @param price
     */
    private void updateSkuPrice(PfkdSkuModel model, String price) {
        // The side is chosen by isReturn from the last click, not by the row's own flag.
        if (isReturn) {
            model.returnPrice = price;
        } else {
            model.salePrice = price;
        }

        /**
         * 更新总结算
         */
        addSkuToAllSkuList(model);
        /**
         * 更新相同颜色的数量和总计
         */
        updateColorCheckQtyAndAmount(model.i_id, model.color);

        notifyData();
    }


    /**
     * 修改商品型号数量
     *
     * @param i_id
     * @param qty
     */
    private void muchUpdateSkuCheckQty(String i_id, String color, int qty) {
        // Only sku rows of this i_id and color are set, all to the same absolute quantity, with
        // notification held back per row and done once at the end. Entering 2 for a color with
        // three sizes sets each size to 2, so the summary row shows 6.
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel temp : data) {
            if (StringUtil.isEmpty(temp.i_id) || !temp.i_id.equals(i_id)) {
                continue;
            }
            if (!StringUtil.isEmpty(temp.sku_id) && temp.color.equals(color)) {
                updateSkuCheckQty(temp, qty, 0, false);
            }
        }
        notifyData();
    }

    /**
     * 更新单个商品的数量
     *
     * @param model
     * @param qty
     */
    private void updateSkuCheckQty(PfkdSkuModel model, int qty, int subQty, boolean needNotify) {
        // A non-zero subQty means a relative step; otherwise qty replaces the value, so qty 0 with
        // subQty 0 clears it.
        if (isReturn) {//退货
            if (subQty != 0) {
                model.returnQty += subQty;
            } else {
                model.returnQty = qty;
            }
            // Return quantities are kept at or below 0 and sale quantities at or above 0, with
            // out-of-range values snapping to 0. Summary rows are clamped silently, and sku rows
            // also show a toast.
            if (model.returnQty > 0) {
                model.returnQty = 0;
                if (!StringUtil.isEmpty(model.sku_id)) {
                    showToast("退货数量不能大于0");
                }
            }
        } else {
            if (subQty != 0) {
                model.saleQty += subQty;
            } else {
                model.saleQty = qty;
            }
            // Example: saleQty 0 and a -1 step give -1, which is reset to 0, with a toast on a sku
            // row.
            if (model.saleQty < 0) {
                model.saleQty = 0;

                if (!StringUtil.isEmpty(model.sku_id)) {
                    showToast("售货数量不能小于0");
                }
            }
        }

        /**
         * 更新总结算
         */
        addSkuToAllSkuList(model);

        /**
         * 更新相同颜色的数量和总计
         */
        updateColorCheckQtyAndAmount(model.i_id, model.color);
        // Batch callers pass false and notify once after their loop.
        if (needNotify)
            notifyData();
    }


    /**
     * 更新颜色分类的数量、金额以及总计
     *
     * @param color
     */
    public void updateColorCheckQtyAndAmount(String color) {
        // A null i_id makes the private overload match the color across all items.
        updateColorCheckQtyAndAmount(null, color);
    }

    /**
     * The first pass finds the color summary row, and if several match, the last one wins. The
     * second pass sums quantity and amount of that color's sku rows for the summary row, and
     * separately sums all sku rows into the overall totals.
     */
    private void updateColorCheckQtyAndAmount(String i_id, String color) {
        int qty = 0;
        float amount = 0;
        PfkdSkuModel colorSkuModel = null;


        int saleAllQty = 0;
        float saleAllAmount = 0;
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel temp : data) {
            if (temp.color.equals(color) && StringUtil.isEmpty(temp.sku_id) && (i_id == null || i_id.equals(temp.i_id))) {//获取颜色汇总行
                colorSkuModel = temp;
            }
        }


        for (PfkdSkuModel temp : data) {
            if (temp.color.equals(color) && !StringUtil.isEmpty(temp.sku_id) && (i_id == null || i_id.equals(temp.i_id))) {//计算同颜色商品总数
                // The color quantity adds returnQty directly, so returnQty -2 and saleQty 5 show 3
                // here, while the overall count below gives 7.
                qty += (temp.returnQty + temp.saleQty);
                amount += (temp.returnQty * StringUtil.toFloat(temp.returnPrice) + temp.saleQty * StringUtil.toFloat(temp.salePrice));
            }

            if (!StringUtil.isEmpty(temp.sku_id)) {
                saleAllQty += (-temp.returnQty + temp.saleQty);
                saleAllAmount += (temp.returnQty * StringUtil.toFloat(temp.returnPrice) + temp.saleQty * StringUtil.toFloat(temp.salePrice));
                // The total views are rewritten after each sku row, so the final text covers all
                // sku rows. With no sku rows, they keep their previous text.
                totalQtyText.setText("结算(" + saleAllQty + ")");
                totalAmountText.setText(BaseActivity.showPrice ? CurrencyUtil.getCurrencyFormat(saleAllAmount + "") : "***");
            }
        }

        // Summary rows keep their amount in price and their quantity in qty, both as strings,
        // which bindView displays.
        if (colorSkuModel != null) {
            colorSkuModel.price = amount + "";
            colorSkuModel.qty = qty + "";
        }
    }

    /**
     * 设置 总数、总计栏
     *
     * @param totalAmountText
     * @param totalQtyText
     */
    public void setTotalQtyAndAmountText(TextView totalAmountText, TextView totalQtyText) {
        // Must be called before any quantity, price or delete change, because those paths write to
        // these views.
        this.totalQtyText = totalQtyText;
        this.totalAmountText = totalAmountText;
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Centered on screen instead of the toast's default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 更新数据
     */
    public void notifyData() {
        // A full refresh, since one change can alter the edited row, its summary row and the
        // totals.
        notifyDataSetChanged();
    }

    /**
     * 添加、删除、修改 更新总量
     *
     * @param skuModel
     */
    private void addSkuToAllSkuList(PfkdSkuModel skuModel) {
        // Keeps the cached selection in step with a row. A row with any non-zero quantity updates
        // the matching cached entry's quantities and prices, or is added itself when none matches.
        // A row with both quantities at 0 removes the match. The whole list is then written back
        // to the cache.
        ArrayList<PfkdSkuModel> models = dataCacheManager.getAllSelectedSkuModels();
        PfkdSkuModel temp = getSameSku(models, skuModel);
        if (skuModel.returnQty != 0 || skuModel.saleQty != 0) {
            if (temp != null) {//修改
                temp.saleQty = skuModel.saleQty;
                temp.returnQty = skuModel.returnQty;
                temp.salePrice = skuModel.salePrice;
                temp.returnPrice = skuModel.returnPrice;
            } else {//添加
                models.add(skuModel);
            }
        } else {//去除
            if (temp != null) {
                models.remove(temp);
            }
        }
        dataCacheManager.cacheData(null, null, models);
    }

    /**
     * 根据sku_id 获取
     *
     * @param skuModels
     * @param target
     * @return
     */
    private PfkdSkuModel getSameSku(ArrayList<PfkdSkuModel> skuModels, PfkdSkuModel target) {
        // Entries match on sku_id and on side, so a sale entry and a return entry for the same sku
        // stay separate. A row whose quantities are both zero matches itself or an entry on its side.
        for (PfkdSkuModel temp : skuModels) {
            //1.sku_id不为空
            if (!StringUtil.isEmpty(temp.sku_id) && temp.sku_id.equals(target.sku_id)) {
                //2、售货数量都为正数 或 退货数量都为负数
                if (temp == target || ((temp.saleQty > 0 && target.saleQty > 0) || (temp.returnQty < 0 && target.returnQty < 0))
                        || (target.saleQty == 0 && target.returnQty == 0 && (target.isReturn ? temp.returnQty < 0 : temp.saleQty > 0))) {
                    return temp;
                }
            }
        }
        // No entry with the same sku_id on the same side means the row is not yet in the
        // selection.
        return null;
    }

    /**
     * 获取颜色商品
     *
     * @param skuModels
     * @param i_id
     * @param color
     * @return
     */
    private PfkdSkuModel getSameSkuNoCheckQty(ArrayList<PfkdSkuModel> skuModels, String i_id, String color) {
        // Matches on i_id and color only, ignoring sku and quantities, and returns the first hit
        // or null. The delete branch calls it once per removed row.
        for (PfkdSkuModel temp : skuModels) {
            if (!StringUtil.isEmpty(temp.i_id) && temp.i_id.equals(i_id) && !StringUtil.isEmpty(temp.color) && temp.color.equals(color)) {
                return temp;
            }
        }
        return null;
    }
}
