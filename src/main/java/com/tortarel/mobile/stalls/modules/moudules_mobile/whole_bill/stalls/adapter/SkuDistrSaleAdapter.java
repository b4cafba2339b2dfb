/*
 * Shows a list of BillSkuInfo rows (name, colour/spec, style number, price, quantity and picture)
 * and lets the user edit a row's quantity in a dialog. Tapping a row's quantity field opens the
 * dialog, and + and - only change the text there. On confirm the code rounds the price and checks
 * the quantity, then writes both back into the shared BillSkuInfo, redraws the list and sends an
 * empty Message to the Handler given at construction. The Context must be an
 * ErpStoreFrontBillDistributionActivity, because the code uses its check_qty flag, toasts,
 * keyboard hiding, image loading and playEnd. Row positions travel in view tags so listeners can
 * find their item.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillDistributionActivity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 铺货开单Adapter
 */
public class SkuDistrSaleAdapter extends BaseAdapter {

    private ErpStoreFrontBillDistributionActivity mContext;

    private List<BillSkuInfo> mMenuList;

    private LayoutInflater inflater;
    private AlertDialog.Builder adb;
    private Handler mHandle;

    public SkuDistrSaleAdapter(final Context context, final List<BillSkuInfo> menuList, Handler handle) {
        // The cast throws ClassCastException if any other Context is passed, so the adapter can
        // only be built from that activity.
        this.mContext = (ErpStoreFrontBillDistributionActivity) context;
        this.mMenuList = menuList;
        this.inflater = this.mContext.getLayoutInflater();
        this.mHandle = handle;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because getCount, getView and showDialog all index into it
        // directly.
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the backing list reference and redraws; the dialog passes the same list back in just
     * to force a redraw after editing an item in place.
     */
    public void changeListData(final List<BillSkuInfo> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BillSkuInfo info = mMenuList.get(position);
        // A fresh holder is built on every call but is replaced by the tagged one when a recycled
        // row is reused, so only inflated rows keep the new holder.
        HoldView holdView = new HoldView();

        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_sku_sale_item, null);
            holdView.nameText = convertView.findViewById(R.id.item_sku_name);
            holdView.infoText = convertView.findViewById(R.id.item_sku_properties);
            holdView.skuText = convertView.findViewById(R.id.item_sku_id);
            holdView.closeBtn = convertView.findViewById(R.id.close_btn);
            holdView.skuImg = convertView.findViewById(R.id.item_sku_img);
            holdView.addBtn = convertView.findViewById(R.id.sku_add_btn);
            holdView.subBtn = convertView.findViewById(R.id.sku_substr_btn);
            holdView.priceEdit = convertView.findViewById(R.id.item_sku_price);
            holdView.qtyEdit = convertView.findViewById(R.id.item_sku_qty_edit);
            convertView.setTag(holdView);
        }

        // Tags are reset on every bind because a recycled row may now show a different position.
        holdView.closeBtn.setTag(position);
        holdView.addBtn.setTag(position);
        holdView.subBtn.setTag(position);
        holdView.nameText.setText(info.Name);
        holdView.infoText.setText("颜色规格：" + info.PropertiesValue);
        holdView.skuText.setText("商品款号：" + info.SkuId);
        holdView.priceEdit.setText(String.valueOf(info.sale_price));
        holdView.qtyEdit.setText(String.valueOf(info.checked_qty));
        // showDialog reads this Integer tag to find which item the tapped field belongs to.
        holdView.qtyEdit.setTag(position);

        // Any exception from loading the picture is swallowed, so a bad image still lets the row
        // bind.
        try {
            mContext.gotoShowImgActUrl(info.pic, holdView.skuImg);
        } catch (Exception e) {
        }

        holdView.qtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(v);
            }
        });

        return convertView;
    }

    /**
     * Builds the edit dialog for the tapped row, copying the item's current price and quantity
     * into its fields; the item itself changes only inside the confirm handler.
     */
    private void showDialog(View view) {

        final int position = (int) view.getTag();
        final BillSkuInfo info = mMenuList.get(position);

        adb = new AlertDialog.Builder(mContext);
        adb.setTitle("修改数量");
        View layout = inflater.inflate(R.layout.dialog_update_sku_pq_distr, null);
        final ImageView addBtn = layout.findViewById(R.id.sku_add_btn);
        final ImageView substrBtn = layout.findViewById(R.id.sku_substr_btn);
        final TextView priceEdit = layout.findViewById(R.id.item_sku_price);
        final EditText qtyEdit = layout.findViewById(R.id.item_sku_qty_edit);

        String price = String.valueOf(info.sale_price);
        priceEdit.setText(price);
        // The price field cannot be focused in the dialog, so the price saved on confirm is the
        // one copied in above.
        priceEdit.setFocusable(false);
        qtyEdit.setText(String.valueOf(info.checked_qty));

        adb.setView(layout);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.hideInputSoft(qtyEdit);
                dialog.cancel();
                adb = null;
                try {
                    // Price "12.345" becomes 12.35 through HALF_UP to two places and is stored as
                    // a float; an empty field stores 0.
                    String price = priceEdit.getText().toString();
                    if (StringUtil.isEmpty(price)) {
                        info.sale_price = 0;
                    } else {
                        BigDecimal b = new BigDecimal(price);
                        float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); //保留2位小数
                        info.sale_price = f1;
                    }


                    String s = qtyEdit.getText().toString();
                    if (StringUtil.isEmpty(s)) {
                        // An empty quantity field saves 1.
                        info.checked_qty = 1;
                    } else {
                        int qty = Integer.parseInt(s);
                        try {
                            // The stock check runs only when check_qty equals "true", and it runs
                            // on the typed number before clamping. If it fails, the method
                            // returns: the price written above stays, but the quantity, list
                            // refresh, Message and playEnd are skipped.
                            if (mContext.check_qty.equals("true") && info.stock_qty < qty) {
                                mContext.showToast("抱歉，该商品库存不足！");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (qty < 1) {
                            qty = 1;
                            qtyEdit.setText("1");
                            mContext.showToast("开单商品数量最少为1");
                        }
                        // Typed 10000 returns without saving the quantity or sending the Message.
                        if (qty > 9999) {
                            mContext.showToast("开单商品数量最大9999");
                            return;
                        }

                        // Reading the field again picks up the clamp above; otherwise it equals s.
                        s = qtyEdit.getText().toString();
                        info.checked_qty = Integer.parseInt(s);
                    }
                    changeListData(mMenuList);
                    // An empty Message only tells the handler's owner that an item changed.
                    Message message = new Message();
                    mHandle.sendMessage(message);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                mContext.playEnd();
            }
        });

        adb.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.hideInputSoft(qtyEdit);
                        dialog.cancel();
                    }
                });
        // The dialog can't be dismissed by back or an outside tap, so only confirm or cancel
        // closes it.
        adb.setCancelable(false);
        adb.show();


        // Steps the dialog text only. "5" becomes "6" unless check_qty is "true" and stock is
        // under 6, or the result passes 9999; then the text stays and a toast shows. Empty text
        // becomes "1".
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty = 1;
                String s = qtyEdit.getText().toString();
                if (StringUtil.isEmpty(s)) {
                    qty = 1;
                } else {
                    qty = Integer.parseInt(s);
                    qty = qty + 1;
                }
                if (mContext.check_qty.equals("true") && info.stock_qty < qty) {
                    mContext.showToast("抱歉，该商品库存不足！");
                    return;
                } else if (qty > 9999) {
                    mContext.showToast("开单商品数量最大9999");
                    return;
                }
                qtyEdit.setText(String.valueOf(qty));
            }
        });

        // "1" steps to 0, which resets to 1 with a toast; empty text becomes "1".
        substrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty;
                String s = qtyEdit.getText().toString();
                if (StringUtil.isEmpty(s)) {
                    qty = 1;
                } else {
                    qty = Integer.parseInt(s);
                    qty = qty - 1;
                    if (qty == 0) {
                        qty = 1;
                        mContext.showToast("开单商品数量最少为1");
                    }
                }

                qtyEdit.setText(String.valueOf(qty));
            }
        });
    }

    /**
     * Caches the views found once when a row is inflated, so rebinding a recycled row skips
     * findViewById.
     */
    class HoldView {
        public Button closeBtn;
        public ImageView skuImg;
        public TextView nameText;
        public TextView infoText;
        public TextView skuText;
        public ImageView addBtn;
        public ImageView subBtn;
        public TextView priceEdit;
        public TextView qtyEdit;
    }
}
