/*
 * Fills a radio group with one button per payment name. Each button gets an icon chosen by
 * matching its name and, for cash and balance entries, by the stored language setting. showPayList
 * rebuilds the group from scratch on every call, pre-checks entries containing the caller's
 * selection, and attaches the listener set earlier through setOnCheckedChangeListener.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

import java.util.ArrayList;

public class PayStyleChooseWindow extends MPopWindow {
    private RadioGroup radioGroup;
    /**
     * Must be set before showPayList; buttons that already exist keep whatever listener was
     * present when they were built.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public PayStyleChooseWindow(View contentView, Activity ctt) {
        super(contentView, ctt);
        radioGroup = (RadioGroup) findViewById(R.id.group);
    }

    public void showPayList(ArrayList<String> payList, String selectedString) {
        // A null list leaves the previous buttons in place rather than clearing them.
        if (payList == null) {
            return;
        }
        if (radioGroup.getChildCount() > 0) {
            radioGroup.removeAllViews();
        }
        // Read once per call; only the exact value "zh" selects the plain cash and wallet icons,
        // and any other value picks the _tai variants.
        String cha = new JustSP(ctt).getJustSetting("lan");
        for (String pay : payList) {
            RadioButton btn = (RadioButton) LayoutInflater.from(ctt).inflate(R.layout.layout_paychoose, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(layoutParams);

            // Zero means no name matched, and such buttons keep only the drawables from the
            // inflated layout.
            int id = 0;
            // Most names are matched exactly, but bank transfer and balance use contains, so any
            // name containing those words also gets those icons.
            if (pay.equals("当面付")) {
                id = R.drawable.icon_dmf;
            } else if (pay.equals("支付宝")) {
                id = R.drawable.icon_zfb;
            } else if (pay.equals("微信支付")) {
                id = R.drawable.icon_wx;
            } else if (pay.equals("现金支付") || pay.equals(ctt.getString(R.string.xianjinzhifu))) {
                if (StringUtil.isEmpty("zh") || cha.equals("zh")) {
                    id = R.drawable.icon_xianjin;
                } else {
                    id = R.drawable.icon_xianjin_tai;
                }
            } else if (pay.contains("银行转") || pay.equals(ctt.getString(R.string.yinhangzhuanzhang))) {
                id = R.drawable.icon_yinlian;
            } else if (pay.equals("财付通")) {
                id = R.drawable.icon_cft;
            } else if (pay.equals("快钱")) {
                id = R.drawable.icon_quick_money;
            } else if (pay.equals("快速致富")) {
                id = R.drawable.icon_quick_pay;
            } else if (pay.equals("预支付")) {
                id = R.drawable.icon_pre_pay;
            } else if (pay.equals("招行")) {
                id = R.drawable.icon_mbank;
            } else if (pay.contains("余额支付") || pay.contains(ctt.getString(R.string.yuezhifu))) {
                if (StringUtil.isEmpty("zh") || cha.equals("zh")) {
                    id = R.drawable.icon_wallet;
                } else {
                    id = R.drawable.icon_wallet_tai;
                }
            }

            btn.setText(pay);
            btn.setTag(pay);
            if (id != 0) {
                Drawable drawable = ctt.getResources().getDrawable(id);
                // 25 dp converted to pixels and truncated: at density 2.0 the left icon is 50×50
                // px and the right drawable from the layout is scaled to 40×40.
                int widthPixels = (int) (25 * btn.getResources().getDisplayMetrics().density);
                int heightPixels = (int) (25 * btn.getResources().getDisplayMetrics().density);
                // Slots follow left, top, right, bottom order; the layout's top, right and bottom
                // drawables are kept and only the left one is replaced.
                Drawable[] oldCompoundDrawables = btn.getCompoundDrawables();
                oldCompoundDrawables[0] = drawable;
                oldCompoundDrawables[0].setBounds(0, 0, widthPixels, heightPixels);
                oldCompoundDrawables[2].setBounds(0, 0, (int) (widthPixels * 0.8), (int) (heightPixels * 0.8));
                btn.setCompoundDrawables(oldCompoundDrawables[0], oldCompoundDrawables[1], oldCompoundDrawables[2], oldCompoundDrawables[3]);
            }
            // Added before checking so the RadioGroup tracks the check and unchecks the others; if
            // several names contain selectedString, the last one stays checked.
            radioGroup.addView(btn);
            if (!StringUtil.isEmpty(selectedString) && pay.contains(selectedString)) {
                btn.setChecked(true);
            }
            // Attached after setChecked, so the pre-selection does not reach the caller's
            // listener.
            if (onCheckedChangeListener != null) {
                btn.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
}
