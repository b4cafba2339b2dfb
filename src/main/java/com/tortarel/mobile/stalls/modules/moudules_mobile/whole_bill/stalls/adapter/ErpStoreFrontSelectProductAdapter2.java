/*
 * Lists products from a JSON array and lets the user expand each one to load its SKU rows, pick
 * SKUs and set their quantities for a bill. getView builds a product row whose arrow button calls
 * loadData, which posts to the server and passes the returned SKUs to handleSkuList; that method
 * inflates one line per SKU and wires up the add, subtract, select and quantity-dialog handlers.
 * All handlers share one state: mHashMap holds chosen SKUs by sku_id, skuStyleIsSelected their
 * selected flags, itemSum per-product counts by i_id, and total[0] the grand total pushed to the
 * activity through setSelectedAmount. Fetched SKU arrays are cached by i_id, so a redrawn product
 * that is still open is rebuilt without a new request. getSelectedData hands the chosen SKUs to
 * the caller, and clearCacheData resets all of this state.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillSelectProductActivity2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择要加入到订单中的SKU列表
 */
public class ErpStoreFrontSelectProductAdapter2 extends BaseAdapter {
    /**
     * Cast from the constructor's Context; it supplies check_qty, isShowCase, image loading,
     * toasts and the display of the running total.
     */
    private ErpStoreFrontBillSelectProductActivity2 mContext;
    /**
     * Mwms_id is sent as owner_co_id; in Distribution mode Mdrp_id is sent as wms_co_id instead.
     * Mdrp_id is also the second argument of every SKU request.
     */
    private String Mwms_id;
    private String Mdrp_id;
    /**
     * "wholesale" or "Distribution" picks the endpoint in loadData and the stock label in
     * handleSkuList; any other value uses the default endpoint and sets no SKU label text.
     */
    private String mSource;
    private LayoutInflater inflater;

    /**
     * Product rows; each element is read for i_id, name, pic and sale_price.
     */
    private JSONArray mArry;
    /**
     * Filled only by getSelectedData and emptied by clearCacheData.
     */
    private List<BillSkuInfo> skuList = new ArrayList<BillSkuInfo>();
    /**
     * Chosen SKUs keyed by sku_id, with the quantity in checked_qty. While the quantity dialog is
     * open, an entry can also exist for an unselected SKU; cancelling the dialog removes it again.
     */
    public HashMap<String, BillSkuInfo> mHashMap = new HashMap<String, BillSkuInfo>();
    // 保存每个商品订单中的数量
    private HashMap<String, Integer> itemSum = new HashMap<String, Integer>();
    // 保存每个商品的下拉或收起状态
    private HashMap<String, Boolean> itemIsOpen = new HashMap<String, Boolean>();
    /**
     * Holds the latest arrow button per i_id. getView inflates a fresh row on each call, so later
     * calls overwrite the entry, and the click listener and loadData's callback change the icon
     * through this map.
     */
    private HashMap<String, ImageView> ImageViewMap = new HashMap<String, ImageView>();
    // 保存商品款式的选择情况
    private HashMap<String, Boolean> skuStyleIsSelected = new HashMap<String, Boolean>();
    /**
     * Raw SKU arrays from the server, keyed by the i_id of their first element.
     */
    private HashMap<String, JSONArray> cacheData = new HashMap<String, JSONArray>();
    /**
     * Rebuilt by every showDialog call and set to null on confirm.
     */
    private AlertDialog.Builder adb;
    /**
     * Reassigned on every getView call; the listeners reach the buttons through ImageViewMap
     * instead.
     */
    private ImageView mItemClosedBtn;
    /**
     * A one-element array, so the anonymous listeners can change the grand total. It sums the
     * selected quantities of every product.
     */
    private final int total[] = { 0 };
    /**
     * Mode index. Value 2 allows quantities below 1, skips the stock limits, and its messages
     * speak of return quantities.
     */
    private int pfkdIndex = 0;

    /**
     * The handlers read the field at click time, so a new value applies to later clicks without
     * rebuilding rows.
     */
    public void setPfkdIndex(int pfkdIndex) {
        this.pfkdIndex = pfkdIndex;
    }

    /**
     * mArry must be non-null here; changeData keeps it non-null by clearing instead of assigning
     * null.
     */
    @Override
    public int getCount() {
        return mArry.size();
    }

    @Override
    public Object getItem(int position) {
        return mArry.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * context must be an ErpStoreFrontBillSelectProductActivity2, otherwise the cast throws
     * ClassCastException.
     */
    public ErpStoreFrontSelectProductAdapter2(String wms_id, String drp_id, JSONArray arry, String source, Context context) {
        this.mArry = arry;
        this.mContext = (ErpStoreFrontBillSelectProductActivity2) context;
        this.Mdrp_id = drp_id;
        this.Mwms_id = wms_id;
        this.mSource = source;
        inflater = mContext.getLayoutInflater();
    }

    /**
     * Ignores convertView and inflates a new row on every call, so state that must survive
     * scrolling lives in the maps keyed by i_id, not in the views.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 取出商品I_ID
        final JSONObject itemObj = mArry.getJSONObject(position);
        final String i_id = itemObj.getString("i_id");
        View view = inflater.inflate(R.layout.layout_sku_sale_item_select1, null);
        final ImageView mItemSkuImg = (ImageView) view.findViewById(R.id.item_sku_img);
        final TextView mItemSkuName = (TextView) view.findViewById(R.id.item_sku_name);
        mItemClosedBtn = (ImageView) view.findViewById(R.id.close_btn);
        ImageViewMap.put(i_id, mItemClosedBtn);
        LinearLayout lin = (LinearLayout) view.findViewById(R.id.sku_properties_list_layout);
        TextView mItemSkuMainProperties = (TextView) view.findViewById(R.id.item_sku_main_properties);
        TextView mItemSkuSelectTotalNumTv = (TextView) view.findViewById(R.id.item_sku_select_total_num);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);

        // The price is formatted straight from the product's sale_price string.
        tvPrice.setText(CurrencyUtil.getCurrencyFormat(itemObj.getString("sale_price")));

        final LinearLayout linearlayout = lin;
        final TextView tv = mItemSkuSelectTotalNumTv;
        final int position1 = position;
        tv.setTag(position);
        final String skuName = itemObj.getString("name");
        mItemSkuName.setText(skuName);
        mItemSkuMainProperties.setText(i_id);
        final String pic = itemObj.getString("pic");

        // 加载商品图片
        if (!StringUtil.isEmpty(pic)) {
            // Image loading is delegated to the activity, which fills mItemSkuImg.
            mContext.gotoShowImgActUrl(pic, mItemSkuImg);
        }

        int mItemSkuSelectTotalNum = 0;

        // 取出该商品已选数量
        try {
            // For a product with no entry, unboxing the null Integer throws NullPointerException,
            // which is swallowed, so the count stays 0.
            mItemSkuSelectTotalNum = itemSum.get(i_id);
        } catch (Exception e1) {
        }
        tv.setText("已选择" + mItemSkuSelectTotalNum + "件");
        // Restores the expanded state after a redraw: a product marked open whose SKUs are cached
        // gets its lines rebuilt from cacheData without a request.
        if (itemIsOpen.containsKey(i_id)) {
            if (itemIsOpen.get(i_id)) {
                final List<Object> ls = new ArrayList<Object>();
                ls.add(i_id);
                ls.add(Mdrp_id);

                if (cacheData.containsKey(i_id)) {
                    JSONArray mJSONArray = cacheData.get(ls.get(0));
                    handleSkuList(mJSONArray, lin, position1, tv);
                }
            }
        } else {
            // A first-seen product is recorded as closed, so the click listener's unboxing of
            // itemIsOpen.get(i_id) always finds a value.
            itemIsOpen.put(i_id, false);
        }
        mItemClosedBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the state: opening switches the icon to up and fetches SKUs; closing
                // switches it to down and hides the lines.
                if (!itemIsOpen.get(i_id)) {
                    itemIsOpen.put(i_id, true);
                    ImageViewMap.get(i_id).setImageResource(R.drawable.sku_select_up);

                    final List<Object> ls = new ArrayList<Object>();
                    ls.add(i_id);
                    ls.add(Mdrp_id);

                    // ls carries the request arguments in order: [i_id, Mdrp_id].
                    loadData(ls, linearlayout, position1, tv);

                } else {
                    itemIsOpen.put(i_id, false);
                    ImageViewMap.get(i_id).setImageResource(R.drawable.sku_select_down);
                    // Closing only hides the lines; selections in mHashMap, itemSum and total[0]
                    // are kept.
                    linearlayout.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Chooses endpoint and method from mSource. For example, "Distribution" posts LoadSkus to
     * /app/storefront/drpbill/sale_new.aspx?isscan=0&wms_co_id=<Mdrp_id>, while "wholesale" or any
     * other source posts LoadSkuFavorite to
     * /app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=<Mwms_id>.
     */
    private void loadData(final List<Object> ls, final LinearLayout linearlayout, final int position1, final TextView tv) {
        String mBaseUrl = "/app/storefront/bill/sale_new.aspx";
        String urlParam = "?isscan=1&owner_co_id=" + Mwms_id;
        String method = "";

        if(mContext.isShowCase){
            method = "LoadSkuFavorite";
        } else {
            method = "LoadSkuFavorite";
        }

        if ("wholesale".equals(mSource)) {
            urlParam = "?isscan=1&owner_co_id=" + Mwms_id;
            method = "LoadSkuFavorite";
        } else if(  "Distribution".equals(mSource) ){
            urlParam = "?isscan=0&wms_co_id=" + Mdrp_id;
            method = "LoadSkus";
            mBaseUrl = "/app/storefront/drpbill/sale_new.aspx";
        }

        // The reply arrives as an AjaxInfo in msg.obj, handled by a Handler created on the calling
        // thread.
        WMSHttpUtil.postObject(mBaseUrl+urlParam, method, ls, mContext,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo)msg.obj;
                    if (jsonObj.IsSuccess) {

                        JSONArray mJSONArray = (JSONArray) jsonObj.Obj;
                        // On a non-empty result the array is cached before rendering, so a later
                        // redraw of this open product can rebuild from cacheData.
                        if (mJSONArray != null && mJSONArray.size() > 0) {
                            addToCache(mJSONArray);
                            handleSkuList(mJSONArray, linearlayout, position1, tv);
                        } else {
                            Toast.makeText(mContext, "沒有找到相关SKU", Toast.LENGTH_SHORT).show();
                            // With no SKUs, or after a server error, the arrow icon is set back to
                            // down.
                            ImageViewMap.get(ls.get(0)).setImageResource(R.drawable.sku_select_down);
                        }
                    } else {
                        Toast.makeText(mContext, jsonObj.ErrorMsg, Toast.LENGTH_SHORT).show();
                        ImageViewMap.get(ls.get(0)).setImageResource(R.drawable.sku_select_down);
                    }
                } catch (Exception ex) {
                    // Any exception while handling the reply, such as a failed cast, is shown
                    // through DialogJst.
                    DialogJst.showError(mContext, ex, 4);
                }
            }
        });
    }

    /**
     * Keys the cache by the first element's i_id; the only caller passes a non-empty array, and a
     * null i_id leaves the cache unchanged.
     */
    private void addToCache(JSONArray mJSONArray) {
        JSONObject skuObj = (JSONObject) mJSONArray.get(0);
        String i_id = skuObj.getString("i_id");
        if (i_id != null) {
            cacheData.put(i_id, mJSONArray);
        }
    }

    /**
     * Applies a signed change to one product's count and to the grand total, then refreshes both
     * displays. Example: itemSum 5, total 12, delta -2 gives 3 and 10. A missing itemSum entry
     * counts as 0.
     */
    private void adjustSelected(String i_id, int delta, TextView num_tv) {
        Integer sum = itemSum.get(i_id);
        itemSum.put(i_id, (sum == null ? 0 : sum) + delta);
        total[0] += delta;
        mContext.setSelectedAmount(total[0]);
        num_tv.setText("已选择" + String.valueOf(itemSum.get(i_id)) + "件");
    }

    // 加载SKU属性列表
    public void handleSkuList(final JSONArray jsonArray, LinearLayout linearlayout, final int pos, final TextView num_tv) {

        // Rows from an earlier expansion are removed first, so refilling from cache or from the
        // server never duplicates lines.
        if (linearlayout != null) {
            int count = linearlayout.getChildCount();
            if (count > 0) {
                linearlayout.removeAllViews();
            }
        }
        linearlayout.setVisibility(View.VISIBLE);
        // Builds one line per SKU. The reconciliation below keeps the stored quantities consistent
        // with current stock before the handlers are attached.
        for (int i = 0; i < jsonArray.size(); i++) {
            View mView = inflater.inflate(R.layout.layout_sku_sale_item_select_line1, null);
            BillSkuInfo billSkuInfo = new BillSkuInfo();
            JSONObject obj = (JSONObject) jsonArray.get(i);
            String skuName = obj.getString("properties_value");
            final String sku_id = obj.getString("sku_id");
            final String i_id = obj.getString("i_id");
            final String sku_stock_qty = ((JSONObject) jsonArray.get(i)).getString("stock_qty");
            final ImageView skuItemIsSelectedIv = (ImageView) mView.findViewById(R.id.item_sku_is_selected);
            final TextView skuNameTv = (TextView) mView.findViewById(R.id.item_sku_properties);
            final ImageView skuAddIv = (ImageView) mView.findViewById(R.id.sku_add_btn);
            final TextView skuNumTv = (TextView) mView.findViewById(R.id.item_sku_qty_edit);
            final ImageView skuSubIv = (ImageView) mView.findViewById(R.id.sku_substr_btn);

            // A SKU already in mHashMap keeps its quantity only if skuStyleIsSelected says it is
            // selected; otherwise its entry is dropped and the line shows 0.
            if (mHashMap.containsKey(sku_id)) {
                int checkedQty = mHashMap.get(sku_id).checked_qty;
                billSkuInfo.checked_qty = checkedQty;
                //判断库存
                int sku_stock = StringUtil.str2int(sku_stock_qty);
                if (skuStyleIsSelected.containsKey(sku_id)) {
                    if (skuStyleIsSelected.get(sku_id)) {
                        if ("true".equals(mContext.check_qty)) {
                            // Stock fell below the stored quantity. Example: stored 5, stock 3
                            // gives quantity 3 and a count change of 3 - 5 = -2 through
                            // adjustSelected.
                            if (checkedQty > sku_stock) {
                                if (sku_stock > 0 || pfkdIndex == 2) {
                                    billSkuInfo.checked_qty = sku_stock;
                                    mHashMap.get(sku_id).checked_qty = sku_stock;
                                    adjustSelected(i_id, sku_stock - checkedQty, num_tv);
                                    skuNumTv.setText(sku_stock + "");
                                    skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
                                } else {
                                    skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                                    mHashMap.remove(sku_id);
                                    skuStyleIsSelected.put(sku_id, false);
                                    adjustSelected(i_id, -checkedQty, num_tv);
                                    skuNumTv.setText("0");
                                }
                            } else {
                                billSkuInfo.checked_qty = checkedQty;
                                skuNumTv.setText(checkedQty + "");
                                skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
                            }
                        } else {
                            billSkuInfo.checked_qty = checkedQty;
                            skuNumTv.setText(checkedQty + "");
                            skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
                        }
                    } else {
                        // These entries were never counted, so no count adjustment is made when
                        // they are removed.
                        skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                        mHashMap.remove(sku_id);
                        skuNumTv.setText("0");
                    }
                } else {
                    skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                    mHashMap.remove(sku_id);
                    skuNumTv.setText("0");
                }
            } else {
                // A SKU never chosen gets an explicit false flag, so the handlers' unboxing of
                // skuStyleIsSelected.get(sku_id) finds a value.
                skuNumTv.setText("0");
                skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                skuStyleIsSelected.put(sku_id, false);
            }
            //判断线上批发还是分销
            if ("wholesale".equals(mSource)) {
                //显示库存
                skuNameTv.setText(skuName + ";库存:" + sku_stock_qty);
            } else if ("Distribution".equals(mSource)) {
                // Distribution rows show only sellable or not sellable. Stock is judged only when
                // check_qty is "true"; otherwise the row is always labelled sellable.
                if ("true".equals(mContext.check_qty)) {
                    int temp = StringUtil.str2int(sku_stock_qty);
                    if (temp > 0) {
                        skuNameTv.setText(skuName + ";库存:可售");
                    } else {
                        skuNameTv.setText(skuName + ";库存:不可售");
                    }
                } else {
                    skuNameTv.setText(skuName + ";库存:可售");
                }
            }

            // 用于在点击事件中查找对应控件
            skuNumTv.setTag(skuName + "num" + i_id + sku_id);
            // The tags join name, role, i_id and sku_id, so each handler can find its own quantity
            // view with findViewWithTag inside mView.
            skuAddIv.setTag(skuName + "Add" + i_id + sku_id);
            skuSubIv.setTag(skuName + "Sub" + i_id + sku_id);
            try {
                String check_qty = mContext.check_qty;
                // Out-of-stock rows are covered by an overlay when stock checking is on and the
                // mode is not 2. Its touch listener returns true to consume every touch, so the
                // buttons underneath never react.
                if (StringUtil.str2int(sku_stock_qty) < 1 && "true".equals(check_qty) && pfkdIndex != 2) {
                    final View disView = mView.findViewById(R.id.item_disabled_view);

                    disView.setVisibility(View.VISIBLE);
                    disView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The line index is kept as text and used to re-read this SKU's JSON when a handler
            // fills a BillSkuInfo.
            final String inPos = String.valueOf(i);
            skuAddIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取出原来数量
                    View vv = mView.findViewWithTag(skuName + "num" + i_id + sku_id);
                    TextView tv = (TextView) vv.findViewById(R.id.item_sku_qty_edit);
                    String beforeEditStr = tv.getText().toString();
                    if (beforeEditStr != null && beforeEditStr.trim() != null) {
                        int beforeEditNum = StringUtil.str2int(beforeEditStr);
                        // In mode 2, adding is refused while the shown quantity is 0 or 1.
                        if (beforeEditNum == 0 || beforeEditNum == 1) {
                            if (pfkdIndex == 2) {
                                mContext.showToast("退货数量最少为-1");
                                return;
                            }
                        }
                        int skuStockNum = StringUtil.str2int(sku_stock_qty);
                        // With stock checking on, the step is refused once it would exceed stock.
                        // Example: shown 3, stock 3 gives 4 > 3, which is refused.
                        if ("true".equals(mContext.check_qty) && beforeEditNum + 1 > skuStockNum) {
                            Toast.makeText(mContext, "超出了库存数量", Toast.LENGTH_SHORT).show();
                        } else {
                            int itemSkuNum = 0;
                            try {
                                // A missing entry throws on unboxing; the catch stores 0, and
                                // itemSkuNum stays 0.
                                itemSkuNum = itemSum.get(i_id);
                            } catch (Exception e) {
                                itemSum.put(i_id, 0);
                            }

                            // 改变款号状态，已选中状态，记录数量
                            boolean isSelect = skuStyleIsSelected.get(sku_id);
                            // An unselected SKU's shown quantity was never counted, so it is added
                            // before the common step.
                            if (!isSelect) {
                                // 默认选中，记录数量
                                skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
                                skuStyleIsSelected.put(sku_id, true);
                                itemSkuNum += beforeEditNum;
                                total[0] += beforeEditNum;
                            }

                            // The common step removes the old quantity and adds the new one.
                            // Selected with 2 gives -2 + 3 = +1 in total; unselected with 2 gives
                            // +2 - 2 + 3 = +3, since the whole new quantity becomes counted.
                            itemSkuNum -= beforeEditNum;
                            total[0] -= beforeEditNum;
                            // 勾选了，添加
                            itemSkuNum += ++beforeEditNum;
                            total[0] += beforeEditNum;
                            itemSum.put(i_id, itemSkuNum);// 每个商品中的SKU增加数量+1
                            num_tv.setText("已选择" + String.valueOf(itemSum.get(i_id)) + "件");

                            tv.setText(beforeEditNum + "");
                            mContext.setSelectedAmount(total[0]);
                            BillSkuInfo mskuInfo;
                            // An existing entry is reused, then refreshed from the row's JSON, and
                            // its checked_qty is set to the new quantity.
                            if (mHashMap.containsKey(sku_id)) {
                                mskuInfo = mHashMap.get(sku_id);
                            } else {
                                mskuInfo = new BillSkuInfo();
                            }
                            JSONObject skuBean = jsonArray.getJSONObject(Integer.valueOf(inPos));
                            mskuInfo.FillWithData(skuBean);
                            mskuInfo.checked_qty = beforeEditNum;
                            mHashMap.put(sku_id, mskuInfo);
                            skuStyleIsSelected.put(sku_id, true);

                        }
                    }
                }
            });
            skuSubIv.setOnClickListener(new View.OnClickListener() {//减少

                @Override
                public void onClick(View vsub) {
                    View vv = mView.findViewWithTag(skuName + "num" + i_id + sku_id);
                    TextView tv = (TextView) vv.findViewById(R.id.item_sku_qty_edit);
                    String beforeEditStr = tv.getText().toString();
                    if (beforeEditStr != null && beforeEditStr.trim() != null) {
                        int beforeEditNum = StringUtil.str2int(beforeEditStr);

                        // Outside mode 2, subtracting below 0 is ignored; in mode 2 the quantity
                        // may go negative.
                        if (beforeEditNum < 1 && pfkdIndex != 2) {
                            return;
                        }

                        // 改变该商品订单中的数量
                        int itemSkuNum = 0;
                        try {
                            itemSkuNum = itemSum.get(i_id);
                        } catch (Exception e) {
                            itemSum.put(i_id, 0);
                        }

                        // 改变款号状态，已选中状态，记录数量
                        boolean isSelect = (boolean) skuStyleIsSelected.get(sku_id);
                        // As in the add handler, an unselected SKU's shown quantity is counted
                        // first. Example: unselected with 3 gives +3 - 1 = +2.
                        if (!isSelect) {
                            // 默认选中，记录数量
                            skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
                            skuStyleIsSelected.put(sku_id, true);
                            itemSkuNum += beforeEditNum;
                            total[0] += beforeEditNum;
                        }

                        JSONObject skuBean = jsonArray.getJSONObject(Integer.valueOf(inPos));
                        // At 0 (mode 2 only) the entry is dropped, then rebuilt below with the
                        // negative quantity.
                        if (beforeEditNum == 0) {
                            mHashMap.remove(sku_id);
                        }
                        itemSkuNum--;
                        total[0] -= 1;

                        beforeEditNum--;

                        itemSum.put(i_id, itemSkuNum);

                        BillSkuInfo mskuInfo;
                        if (mHashMap.containsKey(sku_id)) {
                            mskuInfo = mHashMap.get(sku_id);
                        } else {
                            mskuInfo = new BillSkuInfo();
                        }
                        // Outside mode 2, reaching 0 deselects the SKU. Its count was already
                        // reduced by exactly what it contributed, so the counts stay consistent.
                        if (beforeEditNum < 1 && pfkdIndex != 2) {

                            mHashMap.remove(sku_id);
                            skuStyleIsSelected.put(sku_id, false);
                            skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                        } else {
                            mskuInfo.FillWithData(skuBean);
                            mskuInfo.checked_qty = beforeEditNum;
                            mHashMap.put(sku_id, mskuInfo);
                        }
                        num_tv.setText("已选择" + String.valueOf(itemSum.get(i_id)) + "件");
                        tv.setText(beforeEditNum + "");
                        mContext.setSelectedAmount(total[0]);
                    }
                }
            });
            // Creates an entry from the shown quantity if none exists, so the dialog always edits
            // a BillSkuInfo that sits in mHashMap.
            skuNumTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BillSkuInfo skuInfo = mHashMap.get(sku_id);
                    if (skuInfo == null) {
                        skuInfo = new BillSkuInfo();
                        JSONObject skuBean = jsonArray.getJSONObject(Integer.valueOf(inPos));
                        String beforeEditStr = skuNumTv.getText().toString();
                        int beforeEditNum = StringUtil.str2int(beforeEditStr);
                        skuInfo.checked_qty = beforeEditNum;
                        skuInfo.FillWithData(skuBean);
                        mHashMap.put(sku_id, skuInfo);
                    }
                    showDialog(pos, sku_id, obj, (TextView) v, skuItemIsSelectedIv, num_tv, skuInfo);
                }
            });
            // 设置点击事件（单击选中/未选中）
            skuItemIsSelectedIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取出原来数量
                    View vv = mView.findViewWithTag(skuName + "num" + i_id + sku_id);
                    // The quantity shown on the line is what the toggle adds to or subtracts from
                    // the counts.
                    TextView tv = (TextView) vv.findViewById(R.id.item_sku_qty_edit);
                    // 检查商品是否已有'已选中数量'的项
                    // 如果没有则加入到map中
                    if (!itemSum.containsKey(i_id)) {
                        itemSum.put(i_id, 0);
                    }
                    // 取出该商品选中数量
                    int skuNum = itemSum.get(i_id);
                    // 取出一件商品货号数量
                    String qtyStr = String.valueOf(tv.getText());
                    int selectedNum = StringUtil.str2int(qtyStr);
                    // 改变款号状态
                    boolean isSelect = skuStyleIsSelected.get(sku_id);
                    // Flips the flag. Selecting adds the shown quantity to itemSum and total[0]
                    // and stores an entry only when it is non-zero; deselecting subtracts it and
                    // removes the entry.
                    skuStyleIsSelected.put(sku_id, !isSelect);
                    // 判断款号状态是否为选中
                    if (skuStyleIsSelected.get(sku_id)) {
                        skuNum += selectedNum;
                        total[0] += selectedNum;
                        itemSum.put(i_id, skuNum);
                        if (selectedNum != 0) {
                            BillSkuInfo mskuInfo = new BillSkuInfo();
                            mskuInfo.FillWithData(jsonArray.getJSONObject(Integer.valueOf(inPos)));
                            mskuInfo.checked_qty = selectedNum;
                            mHashMap.put(sku_id, mskuInfo);
                        }
                        skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
                    } else {
                        skuNum -= selectedNum;
                        total[0] -= selectedNum;
                        mHashMap.remove(sku_id);
                        itemSum.put(i_id, skuNum);
                        skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                    }
                    mContext.setSelectedAmount(total[0]);
                    num_tv.setText("已选择" + String.valueOf(itemSum.get(i_id)) + "件");
                }
            });
            // Lines are appended in the order of the JSON array, so the index i matches inPos in
            // the handlers.
            linearlayout.addView(mView);
        }
    }

    // 刷新数据
    public void changeData(JSONArray menuList) {
        // A null list clears the array the adapter holds rather than storing null, so getCount
        // stays valid.
        if (menuList == null) {
            mArry.clear();
        } else {
            mArry = menuList;
        }
        this.notifyDataSetChanged();
    }

    // 修改数量的dialog
    private void showDialog(final int pos, final String sku_id, final JSONObject obj, final TextView view, final ImageView iv, final TextView tv2, final BillSkuInfo skuInfo) {
        // Opens a quantity dialog. beforeNum is captured from skuInfo when the dialog opens, so
        // the confirm button can replace the old contribution with the new one.
        final String i_id = obj.getString("i_id");

        adb = new AlertDialog.Builder(mContext);
        adb.setTitle("修改商品数量");

        View layout = inflater.inflate(R.layout.dialog_update_wholesale_sku_pq, null);
        ImageView addBtn = (ImageView) layout.findViewById(R.id.sku_wholesale_add_btn);
        final ImageView substrBtn = (ImageView) layout.findViewById(R.id.sku_wholesale_substr_btn);
        final TextView priceEdit = (TextView) layout.findViewById(R.id.item_wholesale_sku_price);
        final EditText qtyEdit = (EditText) layout.findViewById(R.id.item_wholesale_sku_qty_edit);

        // The price is shown rounded half-up to two places with a "¥" prefix. Example: "12.345" is
        // shown as ¥12.35.
        String price = String.valueOf(obj.getString("sale_price"));
        double priced = Double.parseDouble(price);
        BigDecimal bd = new BigDecimal(priced);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        priceEdit.setText("¥" + bd.toString());
        String beforeTv = view.getText().toString();
        int qtyedit = StringUtil.str2int(beforeTv);
        qtyEdit.setText(qtyedit + "");
        final int beforeNum = skuInfo.checked_qty;

        adb.setView(layout);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    mContext.hideInputSoft(qtyEdit);
                    dialog.cancel();
                    adb = null;
                    String price = priceEdit.getText().toString();
                    if (StringUtil.isEmpty(price)) {
                        skuInfo.sale_price = (float) 0.0;
                    } else {
                        // Strips the one-character currency prefix and stores the rounded price as
                        // a float, so ¥12.35 becomes 12.35.
                        price = price.substring(1);
                        float f1 = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        skuInfo.sale_price = f1;
                    }
                    String qty = qtyEdit.getText().toString();
                    if (StringUtil.isEmpty(qty)) {
                        qty = "0";
                    }
                    if (StringUtil.isEmpty(qty)) {
                        skuInfo.checked_qty = 0;
                    } else {
                        int qtyNum = Integer.parseInt(qty);
                        // In mode 2 only negative quantities are accepted.
                        if (pfkdIndex == 2 && qtyNum >= 0) {
                            mContext.showToast("退货数量最少为-1");
                            return;
                        }
                        // Over-stock entries are refused, and an unselected SKU is also removed
                        // from the selected map. Mode 2 skips the stock check.
                        if ("true".equals(mContext.check_qty) && StringUtil.str2int(obj.getString("stock_qty")) < qtyNum && pfkdIndex != 2) {
                            mContext.showToast("抱歉，该商品库存不足！");
                            // Boolean.TRUE.equals treats a missing flag as unselected.
                            if (mHashMap.containsKey(sku_id) && !Boolean.TRUE.equals(skuStyleIsSelected.get(sku_id))) {
                                mHashMap.remove(sku_id);
                            }
                            return;
                        } else {
                            // Quantities above 9999 are refused and the dialog's value is
                            // discarded.
                            if (qtyNum > 9999) {
                                mContext.showToast("开单商品数量最大9999");
                                return;
                            } else {
                                skuInfo.checked_qty = qtyNum;
                                if (itemSum.get(i_id) == null) {
                                    itemSum.put(i_id, 0);
                                }
                                int afterNum = 0;
                                // A selected SKU swaps beforeNum for the new quantity; an
                                // unselected one adds the whole new quantity. Example: itemSum 10,
                                // beforeNum 3, new 5, selected gives 12; unselected gives 15.
                                if (skuStyleIsSelected.containsKey(sku_id) && skuStyleIsSelected.get(sku_id)) {
                                    afterNum = itemSum.get(i_id) - beforeNum + qtyNum;
                                    total[0] = total[0] - beforeNum + qtyNum;
                                } else {
                                    afterNum = itemSum.get(i_id) + qtyNum;
                                    total[0] += qtyNum;
                                }
                                itemSum.put(i_id, afterNum);

                                mContext.setSelectedAmount(total[0]);
                                tv2.setText("已选择" + String.valueOf(itemSum.get(i_id)) + "件");

                                view.setText(qtyNum + "");
                                // Below 1 outside mode 2, the SKU is deselected and its entry
                                // removed; otherwise the entry is stored and marked selected.
                                if (skuInfo.checked_qty < 1 && pfkdIndex != 2) {
                                    mHashMap.remove(sku_id);
                                    skuStyleIsSelected.put(sku_id, false);
                                    iv.setImageResource(R.drawable.ico_status_cancel);
                                } else {
                                    mHashMap.put(sku_id, skuInfo);
                                    skuStyleIsSelected.put(sku_id, true);
                                    iv.setImageResource(R.drawable.ico_status_ok);
                                }
                            }
                        }
                    }
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                    mContext.showToast("请输入正确格式");
                }
                // Runs after a successful confirm and after a format error, but the early returns
                // above skip it.
                mContext.playEnd();
            }
        });

        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.hideInputSoft(qtyEdit);
                // Drops the provisional entry that the quantity tap created for an unselected SKU,
                // so mHashMap only keeps chosen SKUs.
                if (!Boolean.TRUE.equals(skuStyleIsSelected.get(sku_id))) {
                    mHashMap.remove(sku_id);
                }
                dialog.cancel();
            }
        });

        adb.setCancelable(false);
        adb.show();

        // Steps the dialog's quantity up by one, treating empty text as 0. In mode 2, -1 and 0
        // cannot be stepped up. The stock limit (outside mode 2) and the 9999 cap are checked
        // against the new value.
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String qtyText = qtyEdit.getText().toString();
                if (StringUtil.isEmpty(qtyText)) {
                    qtyText = "0";
                }
                try {
                    Integer.parseInt(qtyText);
                } catch (NumberFormatException e) {
                    mContext.showToast("请输入正确格式");
                    return;
                }
                if (Integer.parseInt(qtyText) == -1 || Integer.parseInt(qtyText) == 0) {
                    if (pfkdIndex == 2) {
                        mContext.showToast("退货最少数量为-1");
                        return;
                    }
                }
                int qty;
                if (StringUtil.isEmpty(qtyText)) {
                    qty = 1;
                } else {
                    qty = Integer.parseInt(qtyText) + 1;
                }
                if ("true".equals(mContext.check_qty) && StringUtil.str2int(obj.getString("stock_qty")) < qty && pfkdIndex != 2) {
                    mContext.showToast("抱歉，该商品库存不足！");
                } else {
                    if (qty > 9999) {
                        mContext.showToast("开单商品数量最大9999");
                    } else {
                        qtyEdit.setText(String.valueOf(qty));
                    }
                }
            }
        });

        // Steps the quantity down by one; empty text becomes 0. Outside mode 2, nothing happens
        // when the BillSkuInfo's stock_qty is 0 or less.
        substrBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String qtyText = qtyEdit.getText().toString();
                int qty = 0;
                if (StringUtil.isEmpty(qtyText)) {
                    qty = 0;
                } else {
                    if (skuInfo.stock_qty <= 0 && pfkdIndex != 2) {
                        return;
                    } else {
                        try {
                            qty = Integer.parseInt(qtyText) - 1;
                        } catch (NumberFormatException e) {
                            mContext.showToast("请输入正确格式");
                            return;
                        }
                        // Outside mode 2, a result of 0 or less is pinned to 0 and a toast warns
                        // that the quantity cannot go below 0.
                        if ((qty == 0 || qty < 0) && pfkdIndex != 2) {
                            qty = 0;
                            mContext.showToast("开单商品数量不能小于0");
                        }
                    }
                }
                qtyEdit.setText(String.valueOf(qty));
            }
        });
    }

    /**
     * Adds every value of mHashMap to skuList and returns that same list; clearCacheData empties
     * it.
     */
    public List<BillSkuInfo> getSelectedData() {
        // 订单SKU List加入内存
        for (String key : mHashMap.keySet()) {
            skuList.add(mHashMap.get(key));
        }
        return skuList;
    }

    //改变条目状态
    public void clearItemState() {
        // Only forgets the open or closed states; the next getView records each product as closed.
        itemIsOpen.clear();
    }

    //清空该界面占用缓存
    public void clearCacheData() {
        // Resets every map, so selections, counts, cached SKU arrays, stored buttons and the
        // returned list all start empty; total[0] is not reset here.
        mHashMap.clear();
        itemSum.clear();
        skuStyleIsSelected.clear();
        cacheData.clear();
        itemIsOpen.clear();
        ImageViewMap.clear();
        skuList.clear();
    }

}
