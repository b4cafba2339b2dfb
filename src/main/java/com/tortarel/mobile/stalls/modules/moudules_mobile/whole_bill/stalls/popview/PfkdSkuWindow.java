/*
 * A bottom popup that lists one product's SKUs grouped by color and lets the user set sale or
 * return quantities for each SKU. The selected SKUs can then be added through the adapter or sent
 * to the payment screen. The constructor inflates the layout and then wires the views and the
 * adapter. bindData prepares the list in several steps: it normalizes the SKUs, can copy in
 * quantities from the cart cache, builds the color checkboxes, regroups the rows by color and
 * hands them to the adapter. The fields allSkuModels, lastCheckBox and tempCheckBox are shared by
 * these steps, and setSelectedColor and setAddSkuToCart must be called before bindData to have any
 * effect.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.PfkdSkuItemAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ProductModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.StallPayParamsRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdDataCacheManager;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimmed popup whose content view is popu_skus_pfkd. The color filter's checkboxes are recycled
 * between bindData calls, and the list it shows is either the grouped list or a single color's
 * slice of it.
 */
public class PfkdSkuWindow extends EasyPopup {
    private Context context;
    //筛选部分
    private RecyclerView mRecyclerView;//sku列表
    private TextView goodsNameText;//商品名称
    private TextView specText;
    private ImageView goodsImg;//商品图片
    private PfkdSkuItemAdapter mAdapter;
    /**
     * After bindData this holds the grouped list: for each color, a synthetic header row with no
     * sku_id, followed by that color's real SKUs. getSelectedModels and cacheData skip the header
     * rows by checking for an empty sku_id.
     */
    private ArrayList<PfkdSkuModel> allSkuModels;//所有sku数据
    private TextView allStockHeaderText;//库存总数
    private TextView allPriceText;//金额总数
    private RadioGroup orderTypeRadioGroup;//开单类型选择
    private FlowLayout mFlowLayout;
    /**
     * Distinct non-empty colors in first-seen order. This order sets both the checkbox order and
     * the order of the groups in allSkuModels.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    /**
     * Checkbox views removed from the FlowLayout are kept here so getCheckBoxLayout can reuse them
     * instead of inflating new ones.
     */
    private ArrayList<View> boxCacheArray = new ArrayList<>();
    /**
     * Initial color filter. When a checkbox is created for a matching color, that box is clicked
     * at the end of bindData.
     */
    private String selectedColor = "全部";
    /**
     * When true, bindData first copies cached cart quantities into the SKUs, and addSkuToCart
     * calls addSkuToAllSkuList. When false, addSkuToCart calls addSkuToShopCart instead.
     */
    private boolean addSkuToCart = true; //选中之后是添加到购物袋中，还是添加到列表中，默认添加到列表中

    private PfkdDataCacheManager dataCacheManager; //缓存数据管理

    public PfkdSkuWindow(Context context) {
        super(context);
        dataCacheManager = PfkdDataCacheManager.getInstance(context);
        this.context = context;
        // init must run before initView, because initView's findViewById calls search the content
        // view that init sets.
        init(context);
        initView();
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popu_skus_pfkd, null);
        contentView.setLayoutParams((new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
        // The background is dimmed to black at 0.6 alpha, and touching outside the popup is
        // allowed.
        setDimColor(Color.parseColor("#000000"))
                .setDimValue(0.6f)
                .setBackgroundDimEnable(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(R.style.anim_bottom_enter_exit)
                .setContentView(contentView)
                .apply();
    }

    protected void initView() {
        // 选择菜单
        orderTypeRadioGroup = (RadioGroup) findViewById(R.id.group_order_type);
        // Sale is checked before the listener is registered further down, so this initial check
        // does not trigger setReturn.
        orderTypeRadioGroup.check(R.id.btn_sale);
        //sku列表
        mRecyclerView = (RecyclerView) findViewById(R.id.rview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        //商品名称 图片
        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        specText = (TextView) findViewById(R.id.tv_spec);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);
        mAdapter = new PfkdSkuItemAdapter(context);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter keeps the checked quantity and amount totals shown in these two text views
        // up to date.
        mAdapter.setTotalCheckdQtyAndAmoutText((TextView) findViewById(R.id.tv_select_count_all_0), (TextView) findViewById(R.id.tv_select_amount));
        View mHeaderView = LayoutInflater.from(context).inflate(R.layout.item_pfkd_sku_top, null);
        // The header must be added and initialized before the flow layout and the stock and price
        // totals are looked up inside getHeaderLayout().
        mAdapter.addHeaderView(mHeaderView);
        mAdapter.initHeaderView();
        mFlowLayout = (FlowLayout) mAdapter.getHeaderLayout().findViewById(R.id.flow_color);
        allStockHeaderText = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_stock_all);
        allPriceText = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_price_all);
        //切换开单类型
        orderTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches the adapter between return mode and sale mode and redraws it. The
                // header price total is cleared on every switch.
                mAdapter.setReturn(checkedId == R.id.btn_return ? true : false);
                mAdapter.notifyData();
                allPriceText.setText("");
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.layout_goods_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only real SKUs with a nonzero sale or return quantity count as selected. An
                // empty selection shows a toast and leaves the popup open.
                List<PfkdSkuModel> selectedModels = getSelectedModels();
                if (selectedModels.isEmpty()) {
                    Toast.makeText(context, "请至少选择一件商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                // The popup is dismissed before the SKUs are added, and the listener is then told
                // that data now exists.
                addSkuToCart(selectedModels);
                if (onHasDataChangedListener != null) {
                    onHasDataChangedListener.onHasDataChanged(true);
                }
            }
        });

        //防止点击商品详情传递到下一层
        findViewById(R.id.layout_skus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //到付款界面
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the add button, paying does not dismiss the popup here.
                List<PfkdSkuModel> selectedModels = getSelectedModels();
                if (selectedModels.size() > 0) {
                    pay(selectedModels);
                } else {
                    Toast.makeText(context, "请至少选一件商品", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hides the pay button, leaving only the add action.
     */
    public void setNoPayBtn() {
        findViewById(R.id.btn_pay).setVisibility(View.GONE);
    }

    //监听视图数据是否有变化
    OnHasDataChangedListener onHasDataChangedListener;

    /**
     * The listener receives true after the add button has passed its selection check and handed
     * the SKUs to addSkuToCart.
     */
    public void setOnHasDataChangedListener(OnHasDataChangedListener l) {
        this.onHasDataChangedListener = l;
    }

    public interface OnHasDataChangedListener {
        void onHasDataChanged(boolean hasData);
    }


    //默认选中哪种款式
    public void setSelectedColor(String selectedColor) {
        // Must be set before bindData, because addCheckBox compares each color against this value
        // while the checkboxes are built.
        this.selectedColor = selectedColor;
    }

    //设置是否是自动添加所有sku，默认添加到列表
    public void setAddSkuToCart(boolean addSkuToCart) {
        // Must be set before bindData for the cart quantities to be copied in.
        this.addSkuToCart = addSkuToCart;
    }

    //绑定数据
    public void bindData(ProductModel selectedProductModel, ArrayList<PfkdSkuModel> skus) {

        if (skus != null) {
            for (PfkdSkuModel model : skus) {
                // An SKU with no color and no size but with properties_value is placed in the
                // color group "均色", and properties_value becomes its size. For example,
                // properties_value "XL" gives color "均色" and size "XL", so the SKU appears in the
                // grouped list.
                if (StringUtil.isEmpty(model.color) && StringUtil.isEmpty(model.size) && !StringUtil.isEmpty(model.properties_value)) {
                    model.color = "均色";
                    model.size = model.properties_value;
                }
            }
        }
        // The product header comes from selectedProductModel when it is given; otherwise it comes
        // from the first SKU.
        if (selectedProductModel != null) {
            ImageLoaderManager.loadRounderCornerImage(context, selectedProductModel.pic, goodsImg, 16);
            goodsNameText.setText(selectedProductModel.name);
            specText.setText(selectedProductModel.i_id);
        } else if (!skus.isEmpty()) {
            ImageLoaderManager.loadRounderCornerImage(context, skus.get(0).pic, goodsImg, 16);
            goodsNameText.setText(skus.get(0).name);
            specText.setText(skus.get(0).i_id);
        }
        if (addSkuToCart) {
            filterSkus(skus);
        }
        // setColorList replaces allSkuModels with the grouped list, so the adapter receives the
        // list with its header rows.
        setColorList(skus);
        mAdapter.setNewData(allSkuModels);
        ((View) allStockHeaderText.getParent()).setVisibility(View.VISIBLE);

        // callOnClick runs the filter listener without toggling the box, so setChecked(true) is
        // needed to show it as checked. The field is then cleared so a later bindData cannot click
        // a recycled box.
        if (tempCheckBox != null) {
            tempCheckBox.callOnClick();
            tempCheckBox.setChecked(true);
            tempCheckBox = null;
        }
    }

    //把购物袋中已存在的数量和价格带入当前sku
    private void filterSkus(ArrayList<PfkdSkuModel> skus) {
        // Matches cached SKUs to the current ones by sku_id and skips cached entries that have no
        // sku_id. Only nonzero quantities are copied, each together with its price. For example, a
        // cached saleQty of 3 at "50" sets the SKU to 3 at "50", and a cached returnQty of 0
        // leaves the SKU's return fields unchanged.
        List<PfkdSkuModel> selectedSkus = dataCacheManager.getAllSelectedSkuModels();
        for (PfkdSkuModel selecedSku : selectedSkus) {
            for (PfkdSkuModel sku : skus) {
                if (StringUtil.isEmpty(selecedSku.sku_id)) {
                    continue;
                }
                if (!StringUtil.isEmpty(sku.sku_id)) {
                    if (selecedSku.sku_id.equals(sku.sku_id)) {
                        if (selecedSku.saleQty != 0) {
                            sku.saleQty = selecedSku.saleQty;
                            sku.salePrice = selecedSku.salePrice;
                        }
                        if (selecedSku.returnQty != 0) {
                            sku.returnQty = selecedSku.returnQty;
                            sku.returnPrice = selecedSku.returnPrice;
                        }

                    }
                }
            }
        }

    }


    //设置颜色列表
    private void setColorList(ArrayList<PfkdSkuModel> skus) {
        // The raw list is stored first because sortSku reads allSkuModels and then replaces it.
        allSkuModels = skus;
        colorList.clear();
        // Recycles the previous checkboxes before rebuilding them. "全部" is always added first, so
        // it comes before every color.
        removeAllBoxView();
        //添加"全部"色彩到顶部
        addCheckBox("全部");
        //总库存
        int length = 0;
        for (PfkdSkuModel model : skus) {
            if (!(StringUtil.isEmpty(model.color))) {
                if (!colorList.contains(model.color)) {
                    colorList.add(model.color);
                    addCheckBox(model.color);
                }
            }
            // Rows without a sku_id are left out of the total. For example, stock_qty values "5"
            // and "7" give 12.
            if (!StringUtil.isEmpty(model.sku_id)) {//只累加正常数据
                length += StringUtil.toInt(model.stock_qty);
            }
        }
        allStockHeaderText.setText(length + "");
        sortSku();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the box that is already checked toggles it off, so it is checked again and
            // nothing is refiltered.
            if (lastCheckBox == v) {
                lastCheckBox.setChecked(true);
                return;
            }
            String str = (String) v.getTag();
            if (lastCheckBox != null) {
                lastCheckBox.setChecked(false);
            }
            lastCheckBox = (CheckBox) v;
            // A color's slice also contains its header row, because sortSku gives each header row
            // that color.
            mAdapter.setNewData((str.equals("全部") ? allSkuModels : getSelectedColorSkus(str)));
            View parent = (View) allStockHeaderText.getParent();
            // The overall stock total is shown only in the "全部" view.
            parent.setVisibility(str.equals("全部") ? View.VISIBLE : View.GONE);
        }
    };
    private CheckBox lastCheckBox;
    private CheckBox tempCheckBox = null;

    //添加选择按钮
    private void addCheckBox(String color) {
        View view0 = getCheckBoxLayout();
        mFlowLayout.addView(view0);
        CheckBox box = (CheckBox) view0.findViewById(R.id.box);
        box.setText(color);
        box.setTag(color);
        box.setChecked(false);
        box.setOnClickListener(clickListener);
        //设置默认字段
        if (color.equals("全部")) {
            lastCheckBox = box;
            box.setChecked(true);
        }
        if (!StringUtil.isEmpty(selectedColor) && color.equals(selectedColor)) {
            tempCheckBox = box;
        }
    }


    /**
     * 规格排序
     */
    private void sortSku() {
        // Builds the grouped list one color at a time: a header row whose size and color are both
        // the color, followed by every SKU of that color. SKUs with an empty or null color match
        // no entry in colorList and are left out of the result. For example, red SKUs with stock
        // "2" and "3" and saleQty 1 and 4 give a header row with stock_qty "5" and saleQty 5.
        ArrayList<PfkdSkuModel> sortModels = new ArrayList<>();
        for (String color : colorList) {
            PfkdSkuModel colorModel = new PfkdSkuModel();
            colorModel.size = color;
            colorModel.color = color;
            int qty = 0;   //总库存
            sortModels.add(colorModel);
            for (PfkdSkuModel model : allSkuModels) {
                if (model.color != null && model.color.equals(color)) {
                    sortModels.add(model);
                    qty += StringUtil.toInt(model.stock_qty);//累计所有库存量到分类item
                    // Empty sale and return prices both default to the list price sale_price.
                    if (StringUtil.isEmpty(model.salePrice)) {
                        model.salePrice = model.sale_price;
                    }
                    if (StringUtil.isEmpty(model.returnPrice)) {
                        model.returnPrice = model.sale_price;
                    }
                    colorModel.returnQty += model.returnQty;
                    colorModel.saleQty += model.saleQty;
                }
            }
            colorModel.stock_qty = qty + "";
        }
        allSkuModels = sortModels;
    }

    //获取按颜色筛选的数据源
    private ArrayList<PfkdSkuModel> getSelectedColorSkus(String color) {
        ArrayList<PfkdSkuModel> sortModels = new ArrayList<>();
        for (PfkdSkuModel model : allSkuModels) {
            if (model.color != null && model.color.equals(color)) {
                sortModels.add(model);
            }
        }
        return sortModels;
    }

    //获取颜色选择相关布局文件，重复使用
    private View getCheckBoxLayout() {
        View view0 = null;
        if (!boxCacheArray.isEmpty()) {
            // Reuses the oldest cached view first; a new view is inflated only when the cache is
            // empty.
            view0 = (View) boxCacheArray.remove(0);
        } else {
            view0 = LayoutInflater.from(context).inflate(R.layout.layout_report_checkbox, null);
        }
        return view0;
    }

    //清除原有view
    private void removeAllBoxView() {
        // Always removes the first child until none are left, so each removed view is moved into
        // the cache.
        while (mFlowLayout.getChildCount() > 0) {
            View v = mFlowLayout.getChildAt(0);
            mFlowLayout.removeView(v);
            boxCacheArray.add(v);
        }
    }

    //缓存颜色尺码选中的数据，在下次添加时使用
    public boolean cacheData() {
        // Passes every real SKU with a nonzero sale or return quantity to the adapter. Returns
        // true if at least one addSkuToAllSkuList call returned true.
        boolean hasChanged = false;
        List<PfkdSkuModel> data = allSkuModels;
        for (PfkdSkuModel model : data) {
            if (!StringUtil.isEmpty(model.sku_id)) { //跳过颜色分类项
                if (model.saleQty != 0 || model.returnQty != 0) {
                    boolean b = mAdapter.addSkuToAllSkuList(model);
                    if (b) {
                        hasChanged = true;
                    }
                }
            }
        }
        return hasChanged;
    }

    //添加sku到购物袋中 这里存在两个场景，一种是添加到购物袋，一种是添加到列表 addSkuToCart 来区分
    public void addSkuToCart(List<PfkdSkuModel> selectedModels) {
        // When addSkuToCart is false the whole selection goes to the shop cart at once; otherwise
        // each SKU is added to the list one at a time.
        if (!addSkuToCart) {
            mAdapter.addSkuToShopCart(selectedModels);
        } else {
            for (PfkdSkuModel model : selectedModels) {
                mAdapter.addSkuToAllSkuList(model);
            }
        }
    }

    //所有已选数据
    private List<PfkdSkuModel> getSelectedModels() {
        // Returns real SKUs with a nonzero sale or return quantity, in grouped-list order, and
        // skips the color header rows.
        List<PfkdSkuModel> selectedModels = new ArrayList<>();
        for (PfkdSkuModel model : allSkuModels) {
            if (StringUtil.isEmpty(model.sku_id)) {
                continue;
            }
            if (model.saleQty != 0 || model.returnQty != 0) {
                selectedModels.add(model);
            }
        }
        return selectedModels;
    }


    /**
     * 去开单支付
     */
    private void pay(List<PfkdSkuModel> selectedModels) {
        // Distributor and warehouse values come from the shared cache. The request always has type
        // 1.
        WmsModel wmsModel = dataCacheManager.getWmsModel();
        DrpModel drpModel = dataCacheManager.getDrpModel();
        Intent intent = new Intent(context, PayActivity.class);
        StallPayParamsRequestModel paramsRequestModel = new StallPayParamsRequestModel();
        paramsRequestModel.drp_id = drpModel.value;
        paramsRequestModel.drp_name = drpModel.text;
        paramsRequestModel.wms_co_id = wmsModel.value;
        paramsRequestModel.skuModels = new ArrayList<>();
        paramsRequestModel.type = 1;
        for (PfkdSkuModel skuModel : selectedModels) {
            PaySkuParamsModel skuParamsModel = new PaySkuParamsModel();
            skuParamsModel.sku_id = skuModel.sku_id;
            // old_price is always the SKU's list price sale_price, whatever the line's quantity or
            // price.
            skuParamsModel.old_price = skuModel.sale_price;
            // Each line sends one quantity. If both the sale and the return quantity are nonzero,
            // the sale goes as a line of its own and this line carries the return.
            if (skuModel.saleQty != 0) {
                skuParamsModel.checked_qty = skuModel.saleQty;
                skuParamsModel.sale_price = skuModel.salePrice;
            }
            if (skuModel.returnQty != 0) {
                if (skuModel.saleQty != 0) {
                    PaySkuParamsModel saleParamsModel = new PaySkuParamsModel();
                    saleParamsModel.sku_id = skuModel.sku_id;
                    saleParamsModel.old_price = skuModel.sale_price;
                    saleParamsModel.checked_qty = skuModel.saleQty;
                    saleParamsModel.sale_price = skuModel.salePrice;
                    saleParamsModel.i_id = skuModel.i_id;
                    saleParamsModel.text = skuModel.name;
                    saleParamsModel.sku_type = skuModel.sku_type;
                    paramsRequestModel.skuModels.add(saleParamsModel);
                }
                skuParamsModel.checked_qty = skuModel.returnQty;
                skuParamsModel.sale_price = skuModel.returnPrice;
            }
            //名称需要显示
            skuParamsModel.i_id = skuModel.i_id;
            skuParamsModel.text = skuModel.name;
            skuParamsModel.sku_type = skuModel.sku_type;
            paramsRequestModel.skuModels.add(skuParamsModel);
        }
        // The request is passed under the key "paramsModel". Starting for a result with request
        // code 13 requires the popup's context to be a BaseActivity, since the cast would
        // otherwise fail.
        intent.putExtra("paramsModel", paramsRequestModel);
        intent.putExtra("isFromShopCart", false);
        ((BaseActivity) context).startActivityForResult(intent, 13);
    }
}
