/*
 * Binds colour and size rows of a wholesale bill item to a list adapter, and lets the user change
 * each row's price and quantity with +/- buttons or by typing into a shared input window. Rows
 * with an empty sku_id stand for a whole colour: edits on them reach every SKU row of that colour,
 * and their own quantity is kept as the sum of those rows. A header applies the same edits across
 * all SKU rows. Every change goes through the update methods, which clamp quantities, rebuild the
 * colour sum, then redraw and recompute the totals shown in the header and the two summary views.
 * The isReturn flag switches all of this between the sale fields and the return fields, and two
 * public methods merge rows into the selected-SKU list held by PfkdDataCacheManager.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdDataCacheManager;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview.InputWindow;

import java.util.ArrayList;
import java.util.List;

public class PfkdSkuItemAdapter extends BaseQuickAdapter<PfkdSkuModel,PfkdSkuItemAdapter.Holder> implements View.OnClickListener {

    private TextView allPriceStockHeaderText;
    private TextView headerQtyText;
    private View headerAddbtn;
    private View headerDelBtn;
    private TextView totalCheckdQtyText;
    private TextView totalCheckedAmountText;

    /**
     * Handles the header row. The price field opens the input window only when prices are shown,
     * and the quantity field always opens it. The +/- buttons step every SKU row by one through
     * updateAllSkuCheckQty while showToast stays false, so clamping from here is silent.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.tv_price_all:
                    // contentText must be set before showPayInputWindow, because the window's
                    // title, preset text and commit target are all read from it; a null tag on it
                    // marks a batch edit.
                    contentText = (TextView) v;
                    if (BaseActivity.showPrice){
                        showPayInputWindow();
                    }
                    break;
                case R.id.btn_header_del:
                    updateAllSkuCheckQty(0,-1);
                    break;
                case R.id.tv_select_qty_all:
                    contentText = (TextView) v;
                    showPayInputWindow();
                    break;
                case R.id.btn_header_add:
                    updateAllSkuCheckQty(0,1);
                    break;

            }
        }
    };


    /**
     * Chooses returnQty/returnPrice instead of saleQty/salePrice in every read and write below;
     * return quantities are kept at zero or below, sale quantities at zero or above.
     */
    private boolean isReturn;//退货



    /**
     * Set only by the per-row +/- buttons and cleared after the first clamp toast or when the
     * click is handled, so one click shows at most one toast. Header +/- and typed values never
     * toast.
     */
    private boolean showToast = false;

    public PfkdSkuItemAdapter(Context context) {
        super(R.layout.item_pfkd_sku);
        // context is later cast to Activity to anchor the input window, so it must be one.
        this.context = context;
        dataCacheManager = PfkdDataCacheManager.getInstance(context);
    }

    @Override
    public void setNewData(@Nullable List<PfkdSkuModel> data) {
        super.setNewData(data);

        // Totals are recomputed from the new list, which writes to the header and summary views,
        // so initHeaderView and setTotalCheckdQtyAndAmoutText must already have run.
        caculateQtyAndAmount();
    }


    @Override
    protected void convert(Holder helper, PfkdSkuModel item) {
        helper.bindView(item);
    }

    /**
     * Must run after a LinearLayout header has been added and before any data is set, because
     * caculateQtyAndAmount writes to headerQtyText without a null check.
     */
    public void initHeaderView(){

        LinearLayout headerLayout = null;
        if (getHeaderLayout()!=null){
            headerLayout = (LinearLayout) getHeaderLayout();
        }
        if (headerLayout != null){
            allPriceStockHeaderText = (TextView) headerLayout.findViewById(R.id.tv_price_all);
            headerQtyText = (TextView) headerLayout.findViewById(R.id.tv_select_qty_all);
            headerAddbtn = headerLayout.findViewById(R.id.btn_header_add);
            headerDelBtn = headerLayout.findViewById(R.id.btn_header_del);

            allPriceStockHeaderText.setOnClickListener(headerClickListener);
            allPriceStockHeaderText.setHint("批量设置价格");

            headerQtyText.setOnClickListener(headerClickListener);

            headerAddbtn.setOnClickListener(headerClickListener);
            headerDelBtn.setOnClickListener(headerClickListener);
        }


    }

    /**
     * Only stores the flag; rows and totals keep the old mode until the next setNewData or
     * notifyData.
     */
    public void setReturn(boolean aReturn) {
        isReturn = aReturn;

    }

    /**
     * These two views receive the checked total quantity and amount on every recompute, so they
     * must be set before data arrives.
     */
    public void setTotalCheckdQtyAndAmoutText(TextView totalCheckdQtyText, TextView totalCheckedAmountText) {
        this.totalCheckdQtyText = totalCheckdQtyText;
        this.totalCheckedAmountText = totalCheckedAmountText;
    }

    public void showToast(String msg){
        Toast t = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0,0);
        t.show();
    }

    @Override
    public void onClick(View v) {
        // The clicked row's model is recovered from the tag set in bindView.
        if (v.getId() == R.id.btn_del){
            showToast = true;
            addOrDelCheckQty((PfkdSkuModel) v.getTag(),false);
            showToast = false;
        }else if (v.getId() == R.id.btn_add){
            showToast = true;
            addOrDelCheckQty((PfkdSkuModel) v.getTag(),true);
            showToast = false;
        }else {
            // Any other registered view is a row's price or quantity text, which opens the input
            // window for that row.
            contentText = (TextView) v;
            showPayInputWindow();
        }
    }

    /**
     * Caches a row's views once; their click listeners go to the adapter, which tells rows apart
     * by view id and the tagged model.
     */
    public class Holder extends BaseViewHolder {

        public TextView sizeText;
        public TextView stockText;
        public TextView salePriceText;
        public TextView selectQtyText;

        private View itemLayout;
        private View delBtn;
        private View addBtn;
        private View shuLine;

        public Holder(View v){
            super(v);

            sizeText = (TextView) v.findViewById(R.id.tv_size);
            stockText = (TextView) v.findViewById(R.id.tv_stock);
            salePriceText = (TextView) v.findViewById(R.id.tv_price);
            selectQtyText = (TextView) v.findViewById(R.id.tv_select_qty);
            itemLayout = v.findViewById(R.id.layout_item);
            delBtn = v.findViewById(R.id.btn_del);
            addBtn = v.findViewById(R.id.btn_add);
            shuLine = v.findViewById(R.id.line_shu);

            // Listeners are wired only when the layout has a price view, and the price view is
            // clickable only while prices are shown.
            if (salePriceText != null){
                if (BaseActivity.showPrice){
                    salePriceText.setOnClickListener(PfkdSkuItemAdapter.this);
                }
                selectQtyText.setOnClickListener(PfkdSkuItemAdapter.this);
                delBtn.setOnClickListener(PfkdSkuItemAdapter.this);
                addBtn.setOnClickListener(PfkdSkuItemAdapter.this);
            }
        }

        public void bindView(PfkdSkuModel sku){

            // An empty sku_id marks a colour summary row, which gets the divider, its own
            // background, darker text and the batch price hint.
            shuLine.setVisibility(StringUtil.isEmpty(sku.sku_id)?View.VISIBLE:View.GONE);
            sizeText.setText(sku.size);
            stockText.setText(sku.stock_qty);

            if (BaseActivity.showPrice){
                salePriceText.setText(isReturn?sku.returnPrice:sku.salePrice);
            }else {
                salePriceText.setText("***");
            }

            // Quantities are shown as signed numbers, so return rows read as zero or negative.
            selectQtyText.setText(isReturn?""+sku.returnQty:""+sku.saleQty);
            // Each clickable view carries the model so onClick and the input window can tell which
            // row was touched.
            salePriceText.setTag(sku);
            selectQtyText.setTag(sku);
            delBtn.setTag(sku);
            addBtn.setTag(sku);

            salePriceText.setHint(StringUtil.isEmpty(sku.sku_id)?"批量设置价格":"0");

            itemLayout.setBackgroundColor(StringUtil.isEmpty(sku.sku_id)?Color.parseColor("#f8f8f8"):Color.parseColor("#ffffff"));

            sizeText.setTextColor(StringUtil.isEmpty(sku.sku_id)?Color.parseColor("#333333"):Color.parseColor("#666666"));
            stockText.setTextColor(StringUtil.isEmpty(sku.sku_id)?Color.parseColor("#333333"):Color.parseColor("#666666"));
            salePriceText.setTextColor(StringUtil.isEmpty(sku.sku_id)?Color.parseColor("#333333"):Color.parseColor("#666666"));
            selectQtyText.setTextColor(StringUtil.isEmpty(sku.sku_id)?Color.parseColor("#333333"):Color.parseColor("#666666"));

            // Alpha is reset first because holders are recycled. Then the button that would push
            // the quantity past zero is dimmed: add in return mode, delete in sale mode. It stays
            // clickable, and updateSkuCheckQty clamps the result.
            addBtn.setAlpha(1f);
            delBtn.setAlpha(1f);

            if (isReturn){
                if (sku.returnQty == 0){
                    addBtn.setAlpha(0.4f);
                }
            }else {
                if (sku.saleQty == 0){
                    delBtn.setAlpha(0.4f);
                }
            }



        }
    }

    /**
     * 输入弹窗
     */
    private TextView contentText;
    /**
     * Created once and reused for every field; its commit listener always acts on the current
     * contentText.
     */
    private InputWindow inputWindow;

    private void showPayInputWindow(){
        if (inputWindow == null){
            // Built lazily on the RecyclerView's grandparent, which must be a ViewGroup, and
            // apply() runs only on this first creation.
            inputWindow = new InputWindow(context, (ViewGroup) getRecyclerView().getParent().getParent());
            inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
                @Override
                public void onCommit(String value) {
                    doCommitInputValue(value);
                }
            });
            inputWindow.apply();
        }

        String content = contentText.getText().toString();
        PfkdSkuModel curSkuModel = (PfkdSkuModel) contentText.getTag();
        // Price fields get "." as point text and quantity fields get an empty one. For a batch
        // quantity edit, and for a colour row's quantity, the preset text becomes a note that the
        // final amount is the entered number times the SKU count, because each SKU receives the
        // entered value.
        if (curSkuModel == null){
            //批量设置
            if (contentText.getId() == R.id.tv_price_all){
                inputWindow.setPointText(".");
            }else {
                inputWindow.setPointText("");
                content = "最终数量=输入数量 x SKU数量";
            }

        }else {
            //单个条目设置
            if (contentText.getId() == R.id.tv_select_qty){
                inputWindow.setPointText("");
                if (StringUtil.isEmpty(curSkuModel.sku_id)){
                    content = "最终数量=输入数量 x SKU数量";
                }
            }else {
                inputWindow.setPointText(".");
            }
        }

        inputWindow.init(getInputWindowTitle(),content);
        // Anchored at the bottom of the activity's decor view.
        inputWindow.showAtLocation(((Activity)context).getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
    }



    /**
     * Builds the title from the same two facts the commit uses: a null tag means the header, and
     * an empty sku_id means a colour row whose edit reaches every size of that colour.
     */
    private String getInputWindowTitle(){
        PfkdSkuModel curSkuModel = (PfkdSkuModel) contentText.getTag();
        String title = "";
        if (curSkuModel == null){
            //批量设置
            boolean isPriceUpdate = contentText.getId() == R.id.tv_price_all;

            if (isPriceUpdate){
                title = "批量修改所有sku的售价";
            }else {
                title = "批量添加所有sku的数量";
            }

        }else {
            //单个条目设置
            boolean isPriceUpdate = contentText.getId() == R.id.tv_price;
            //sku_id为空的是颜色行，作用于同色
            if (isPriceUpdate){
                if (StringUtil.isEmpty(curSkuModel.sku_id)){
                    title = "批量修改 "+curSkuModel.color+" 售价";
                }else {
                    title = "修改 "+curSkuModel.color+";"+curSkuModel.size+" 售价";
                }
            }else {
                if (StringUtil.isEmpty(curSkuModel.sku_id)){
                    title = "批量添加 "+curSkuModel.color+" 数量";
                }else {
                    title = "添加 "+curSkuModel.color+";"+curSkuModel.size+" 数量";
                }
            }
        }
        return title;
    }

    /**
     * A colour row steps each SKU of its colour by one, redrawing and recomputing totals as the
     * loop runs; a SKU row steps only itself and redraws. Example in sale mode: red S=2, M=0,
     * delete on the red row gives S=1, M=-1 clamped to 0 with one toast, and the red row becomes
     * 1.
     */
    private void addOrDelCheckQty(PfkdSkuModel model,boolean add){

        if (StringUtil.isEmpty(model.sku_id)){
            List<PfkdSkuModel> data = getData();
            for (PfkdSkuModel item : data) {
                if (item.color.equals(model.color) && !StringUtil.isEmpty(item.sku_id)){
                    updateSkuCheckQty(item,
                            0,
                            add?1:-1,
                            false);
                }
                notifyData();
            }
        }else {
            updateSkuCheckQty(model,
                    0,
                    add?1:-1,
                    true);
        }

    }



    PfkdDataCacheManager dataCacheManager;
    private Context context;
    /**
     * 输入弹窗提交
     * @param value
     */
    private void doCommitInputValue(String value) {

        // Routes the committed string by the field that opened the window. Quantities are parsed
        // with StringUtil.toInt and negated in return mode, so typing 3 gives returnQty -3. The
        // header price writes the value back to its text; the header quantity does not, since
        // caculateQtyAndAmount overwrites that text with the total.
        PfkdSkuModel curSkuModel = (PfkdSkuModel) contentText.getTag();
        if (curSkuModel == null){
            //批量设置
            boolean isPriceUpdate = contentText.getId() == R.id.tv_price_all;

            if (isPriceUpdate){
                //更新所有数据的价格
                updateAllSkuPrice(value);

                contentText.setText(value);
            }else {
                //批量设置所有SKU数量
                int qty;
                if (isReturn){
                    qty = -StringUtil.toInt(value);
                }else {
                    qty = StringUtil.toInt(value);
                }
                updateAllSkuCheckQty(qty,0);
            }

        }else {
            //单个条目设置
            boolean isPriceUpdate = contentText.getId() == R.id.tv_price;
            //更改设置文本
            contentText.setText(value);

            //是否需要同色
            boolean needSameColorUpdate = StringUtil.isEmpty(curSkuModel.sku_id);

            if (isPriceUpdate){
                if (needSameColorUpdate){
                    //更新同色sku价格
                    muchUpdateSkuPrice(curSkuModel.color,value);
                }else {
                    updateSkuPrice(curSkuModel,value);
                }

            }else {
                //设置数量
                int qty;
                if (isReturn){
                    qty = -StringUtil.toInt(value);
                }else {
                    qty = StringUtil.toInt(value);
                }

                // A colour row gives every SKU of its colour this same quantity, and the colour
                // row then shows their sum.
                if (needSameColorUpdate){
                    //同色下所有尺码所有商品输入同一个值
                    muchUpdateSkuCheckQty(curSkuModel.color,qty);
                }else {
                    updateSkuCheckQty(curSkuModel,qty,0,true);
                }

            }
        }
    }

    //更新所有数据的价格
    private void updateAllSkuPrice(String value) {
        // Only SKU rows go through updateSkuPrice, which redraws each time, but the price is then
        // written to every row, colour rows included, so they show the new price too.
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel item : data) {
            if (!StringUtil.isEmpty(item.sku_id))
                updateSkuPrice(item,value);
            if (isReturn){
                item.returnPrice = value;
            }else {
                item.salePrice = value;
            }
        }
    }
    //更新同色sku价格
    private void muchUpdateSkuPrice(String color,String value) {
        // Every row of the colour gets the price, its colour row included, and each updateSkuPrice
        // call redraws.
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel item : data) {
            if (item.color.equals(color)){
                updateSkuPrice(item,value);
                if (isReturn){
                    item.returnPrice = value;
                }else {
                    item.salePrice = value;
                }
            }
        }
    }
    //设置和更新单品的价格
    private void updateSkuPrice(PfkdSkuModel model,String price) {
        if (isReturn) {
            model.returnPrice = price;
        } else {
            model.salePrice = price;
        }
        // The redraw also recomputes the amount, which depends on price.
        notifyData();
    }

    //批量更新当前所有sku数量
    private void updateAllSkuCheckQty(int qty,int subQty) {
        // Steps or sets every SKU row without a per-item redraw, then redraws once. With qty 0 and
        // subQty 1 each row grows by one; with subQty 0 each row is set to qty.
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel item : data) {
            if (!StringUtil.isEmpty(item.sku_id))
                updateSkuCheckQty(item,qty,subQty,false);
        }
        notifyData();
    }
    //同色下所有尺码所有商品输入同一个值
    private void muchUpdateSkuCheckQty(String color,int qty) {
        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel item : data) {
            if (!StringUtil.isEmpty(item.sku_id) && item.color.equals(color)){
                updateSkuCheckQty(item,qty,0,false);
            }
        }
        notifyData();
    }

    //设置和更新单品的数量
    private void updateSkuCheckQty(PfkdSkuModel model, int qty, int subQty, boolean needNotify) {

        // A non-zero subQty is a step added to the current quantity; otherwise qty replaces it, so
        // a typed 0 clears the row. Callers that step therefore pass 0 as qty.
        if (isReturn){
            if (subQty != 0){
                model.returnQty += subQty;
            }else {
                model.returnQty = qty;
            }

            // Return quantities are capped at 0: returnQty 0 with a +1 step becomes 1, then 0. It
            // toasts only for a SKU row during a row-button click.
            if (model.returnQty > 0){
                model.returnQty = 0;
                if (!StringUtil.isEmpty(model.sku_id) && showToast){
                    showToast("退货数量不能大于0");
                    showToast = false;
                }
            }
        }else {
            if (subQty != 0 ){
                model.saleQty += subQty;
            }else {
                model.saleQty = qty;
            }


            // Sale quantities are floored at 0 the same way: saleQty 0 with a -1 step becomes 0
            // again.
            if (model.saleQty < 0){
                model.saleQty = 0;

                if (!StringUtil.isEmpty(model.sku_id) && showToast){
                    showToast("售货数量不能小于0");
                    showToast = false;
                }
            }

        }

        // The colour row's sum must be rebuilt after every SKU change, before the redraw reads it.
        updateColorCheckQty(model.color);

        if (needNotify)
            notifyData();
    }

    /**
     * Sums the active quantity of every SKU row sharing the colour into that colour's summary row;
     * without a summary row nothing is stored. Example: red S=2, M=3 gives the red row 5, and in
     * return mode S=-1, M=-2 gives -3.
     */
    private void updateColorCheckQty(String color) {

        PfkdSkuModel colorSku = null;
        int qty = 0;


        List<PfkdSkuModel> data = getData();
        for (PfkdSkuModel item : data) {
            if (item.color.equals(color)){
                if (StringUtil.isEmpty(item.sku_id)){
                    colorSku = item;
                }else {

                    if (isReturn){
                        qty += item.returnQty;
                    }else {
                        qty += item.saleQty;
                    }
                }
            }
        }

        if (colorSku != null){
            if (isReturn){
                colorSku.returnQty = qty;
            }else {
                colorSku.saleQty = qty;
            }
        }

    }

    //更新adapter状态
    public void notifyData() {
        // Redraws first, then recomputes the header and summary totals.
        notifyDataSetChanged();
        caculateQtyAndAmount();
    }

    //填充进已选列表，返回是否有变化
    public boolean addSkuToAllSkuList(PfkdSkuModel model) {

        // Keeps one entry per matching SKU in the cached selection. A model with both quantities 0
        // removes its match; otherwise the match takes the model's quantities and prices, or the
        // model itself is appended. Only quantity changes, or price changes where both prices are
        // non-empty, count as a change, though prices are copied either way. The list is written
        // back to the cache on every call.
        boolean isChange = false;

        //获取所有选中的数据
        ArrayList<PfkdSkuModel> allSelectedSkuModels = dataCacheManager.getAllSelectedSkuModels();

        //找到相同的sku
        PfkdSkuModel sameSku = getSameSku(allSelectedSkuModels, model);

        if (model.returnQty == 0 && model.saleQty == 0){
            //0,如果有原始的同样数据的引用，移除
            if (sameSku != null){
                allSelectedSkuModels.remove(sameSku);
                isChange = true;
            }

        }else {
            //1，如果有原始的同样数据的引用，更新
            if (sameSku != null){
                if (sameSku.saleQty != model.saleQty)
                    isChange = true;
                if (sameSku.returnQty != model.returnQty)
                    isChange = true;
                if (!StringUtil.isEmpty(sameSku.salePrice) && !StringUtil.isEmpty(model.salePrice)){
                    if (!sameSku.salePrice.equals(model.salePrice))
                        isChange = true;
                }
                if (!StringUtil.isEmpty(sameSku.returnPrice) && !StringUtil.isEmpty(model.returnPrice)){
                    if (!sameSku.returnPrice.equals(model.returnPrice))
                        isChange = true;
                }


                sameSku.saleQty = model.saleQty;
                sameSku.returnQty = model.returnQty;
                sameSku.salePrice = model.salePrice;
                sameSku.returnPrice = model.returnPrice;
            }else {
                allSelectedSkuModels.add(model);
                isChange = true;
            }
        }

        dataCacheManager.cacheData(null,null,allSelectedSkuModels);

        return isChange;

    }

    /**
     * Unlike addSkuToAllSkuList, a matching entry gains the quantities instead of taking them,
     * while prices are still overwritten; a model with nothing to match is appended even at zero.
     * Example: cached saleQty 2 plus selected 3 gives 5.
     */
    public void addSkuToShopCart(List<PfkdSkuModel> selectedModels){

        //获取所有选中的数据
        ArrayList<PfkdSkuModel> allSelectedSkuModels = dataCacheManager.getAllSelectedSkuModels();

        for (PfkdSkuModel model : selectedModels){
            //找到相同的sku
            PfkdSkuModel sameSku = getSameSku(allSelectedSkuModels, model);

            if (sameSku != null){
                sameSku.saleQty += model.saleQty;
                sameSku.returnQty += model.returnQty;
                sameSku.salePrice = model.salePrice;
                sameSku.returnPrice = model.returnPrice;
            }else {
                allSelectedSkuModels.add(model);
            }
        }

        dataCacheManager.cacheData(null,null,allSelectedSkuModels);

    }

    /**
     * Matches on sku_id only when both models are on the same side: both with a positive saleQty
     * or both with a negative returnQty. A sale line and a return line for one SKU therefore stay
     * separate entries, and entries with an empty sku_id never match.
     */
    private PfkdSkuModel getSameSku(ArrayList<PfkdSkuModel> models,PfkdSkuModel newModel){
        for (PfkdSkuModel model : models) {
            if (!StringUtil.isEmpty(model.sku_id)){
                if (model.sku_id.equals(newModel.sku_id)
                        &&((model.saleQty > 0&&newModel.saleQty > 0)|| ((model.returnQty < 0&&newModel.returnQty < 0)))
                        ){
                    return model;
                }
            }
        }

        return null;
    }


    /**
     * Totals only SKU rows, since colour rows already hold sums, and only the active side's
     * non-zero quantities. Amounts are multiplied and summed as decimal strings through
     * CurrencyUtil, starting from an empty string. Example: sale rows 2 at 10 and 3 at 5 give 5
     * pieces and 35.
     */
    private void caculateQtyAndAmount(){
        int totalQty = 0;
        String totalAmount = "";

        String amount;
        List<PfkdSkuModel> models = getData();
        for (PfkdSkuModel model : models) {
            if (!StringUtil.isEmpty(model.sku_id)){
                if (isReturn){
                    if (model.returnQty != 0){
                        totalQty += model.returnQty;
                        amount = CurrencyUtil.multiplyBigDecimal(model.returnQty+"",model.returnPrice);
                        totalAmount = CurrencyUtil.addBigDecimal(totalAmount,amount);
                    }
                }

                if (!isReturn){
                    if (model.saleQty != 0){
                        totalQty += model.saleQty;
                        amount = CurrencyUtil.multiplyBigDecimal(model.saleQty+"",model.salePrice);
                        totalAmount = CurrencyUtil.addBigDecimal(totalAmount,amount);
                    }
                }
            }
        }

        // The header quantity field always shows the running total, which is why batch quantity
        // commits leave it alone.
        headerQtyText.setText(totalQty+"");


        totalCheckdQtyText.setText("x "+totalQty);

        if (BaseActivity.showPrice){
            totalCheckedAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));

            // When the formatted amount is longer than one character, its first character is
            // restyled through StringUtil.setSignedTxtSpan.
            String string = totalCheckedAmountText.getText().toString();
            if (string.length()>1){
                StringUtil.setSignedTxtSpan(totalCheckedAmountText,10,0,0,string.substring(0,1));
            }

        }else {
            // The amount is masked like row prices when prices are hidden.
            totalCheckedAmountText.setText("***");
        }
    }

}
