/*
 * Shows a summary after a payment: item counts and amounts split into sale and return lines, plus
 * the paid total, discount and remark from a PayRequestModel. bindView first splits the SKU list
 * by the sign of checked_qty, then sums quantity, and quantity times price, for each side. The
 * total and discount are taken from payInfoModel as given rather than computed. Every amount shows
 * "***" while BaseActivity.showPrice is false.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PayRequestModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PaySkuParamsModel;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessWindow extends MPopWindow {
    private View closeBtn;
    private TextView remarkText, saleCountText, returnCountText, discountAmountText, returnAmountText, totalAmountText, saleAmountText;
    /**
     * Rebuilt by each splitList call; after splitting, return entries hold positive quantities.
     */
    private List<PaySkuParamsModel> saleList;
    private List<PaySkuParamsModel> returnList;

    public PaySuccessWindow(View contentView, Activity ctt) {
        super(contentView, ctt);
        setOutsideTouchable(false);
        initView(contentView);
    }

    private void initView(View v) {
        closeBtn = findViewById(R.id.btn_close);
        saleCountText = (TextView) findViewById(R.id.tv_count_sale);
        returnCountText = (TextView) findViewById(R.id.tv_count_return);
        saleAmountText = (TextView) findViewById(R.id.tv_amount_sale);
        returnAmountText = (TextView) findViewById(R.id.tv_amount_return);
        totalAmountText = (TextView) findViewById(R.id.tv_amount_total);
        discountAmountText = (TextView) findViewById(R.id.tv_amount_discount);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    public void bindView(PayRequestModel model) {
        // A null model leaves the previous figures on screen.
        if (model == null) return;
        List<PaySkuParamsModel> skuList = model.skuModelList;
        splitList(skuList);


        int saleCount = 0;
        String saleAmount = "";

        for (PaySkuParamsModel item : saleList) {
            saleCount += item.checked_qty;
            // For example, lines with qty 3 at price 10 and qty 1 at price 5 give a count of 4 and
            // an amount of 35; the running sum starts from an empty string handed to CurrencyUtil.
            saleAmount = CurrencyUtil.addBigDecimal(saleAmount, CurrencyUtil.multiplyBigDecimal(item.checked_qty+"", item.sale_price));
        }
        saleAmountText.setText(BaseActivity.showPrice ? CurrencyUtil.getCurrencyFormat(saleAmount):"***");
        saleCountText.setText(saleCount + "");

        int returnCount = 0;
        String returnAmount = "";
        for (PaySkuParamsModel item : returnList) {
            returnCount += item.checked_qty;
            // The quantities here were already made positive by splitList, so the return amount is
            // shown as a positive figure.
            returnAmount = CurrencyUtil.addBigDecimal(returnAmount, CurrencyUtil.multiplyBigDecimal(item.checked_qty+"", item.sale_price));
        }
        returnAmountText.setText(BaseActivity.showPrice ? CurrencyUtil.getCurrencyFormat(returnAmount):"***");
        returnCountText.setText(returnCount + "");

        // Taken directly from pay_amount rather than derived from the sale and return sums above.
        totalAmountText.setText(BaseActivity.showPrice ? CurrencyUtil.getCurrencyFormat(model.payInfoModel.pay_amount) : "***");
        discountAmountText.setText(BaseActivity.showPrice ? (CurrencyUtil.getCurrencyFormat(model.payInfoModel.pamount)) : "***");

        if (!StringUtil.isEmpty(model.remark)) {
            remarkText.setText("备注：" + model.remark);
        } else {
            remarkText.setText("");
        }
    }

    /**
     * A negative checked_qty marks a return. The sign is flipped to positive on the shared model
     * object itself, so after bindView the caller's SKUs no longer carry negative quantities, and
     * a later split of the same list counts them as sales. Zero counts as a sale.
     */
    private void splitList(List<PaySkuParamsModel> skuList) {
        saleList = new ArrayList<>();
        returnList = new ArrayList<>();
        for (PaySkuParamsModel skuModel : skuList) {
            if (skuModel.checked_qty<0) {
                skuModel.checked_qty=Math.abs(skuModel.checked_qty);
                returnList.add(skuModel);
            }else {
                saleList.add(skuModel);
            }
        }
    }


}
