package com.tortarel.mobile.stalls.modules.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.base.HalfActivity;

/**
 * App settings kept on this device: skip loading goods pictures ("IMAGE_LOAD_ISUSE_FLAG", read by
 * BaseActivity.gotoShowImgActUrl), print bills straight to the Bluetooth printer ("printType" =
 * "1", read by BaseActivity.printItems) and the currency symbol ("currency", read by
 * CurrencyUtil; empty follows the language).
 */
public class SettingActivity extends HalfActivity {
    private static final String[] CURRENCYS = {"", "¥", "$", "€", "฿", "₽"};
    private int pad;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHalfTran = false;
        super.onCreate(savedInstanceState);
        setTitleText("设置");
        pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        addContent(scrollView);

        addSwitch("不加载商品图片", "IMAGE_LOAD_ISUSE_FLAG", "true", "false");
        addSwitch("单据直接用蓝牙打印机打印", "printType", "1", "0");

        final TextView currencyText = addRow("货币符号");
        currencyText.setText(currencyName(mSp.getJustSetting("currency")));
        ((View) currencyText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] names = new String[CURRENCYS.length];
                for (int i = 0; i < CURRENCYS.length; i++) {
                    names[i] = currencyName(CURRENCYS[i]);
                }
                new AlertDialog.Builder(SettingActivity.this).setTitle("货币符号")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSp.addJustSetting("currency", CURRENCYS[which]);
                                currencyText.setText(names[which]);
                            }
                        }).show();
            }
        });
    }

    private String currencyName(String currency) {
        return StringUtil.isEmpty(currency) ? "跟随语言" : currency;
    }

    private void addSwitch(String title, final String key, final String onValue, final String offValue) {
        TextView valueText = addRow(title);
        LinearLayout row = (LinearLayout) valueText.getParent();
        // 开关代替右边的值文本
        row.removeView(valueText);
        Switch sw = new Switch(this);
        sw.setChecked(onValue.equals(mSp.getJustSetting(key)));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.addJustSetting(key, isChecked ? onValue : offValue);
            }
        });
        row.addView(sw);
    }

    /** 一行设置：左边标题，右边返回的值文本 */
    private TextView addRow(String title) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(Color.WHITE);
        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextColor(Color.parseColor("#333333"));
        row.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView valueText = new TextView(this);
        valueText.setTextColor(Color.GRAY);
        row.addView(valueText);
        layout.addView(row);
        View line = new View(this);
        line.setBackgroundColor(Color.parseColor("#eeeeee"));
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return valueText;
    }
}
