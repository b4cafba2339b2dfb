/*
 * Reads and writes three device settings through mSp, which comes from HalfActivity. Each change
 * is stored the moment it is made, and the screen has no save step. The two switches go through
 * bindSwitch, which maps the checked state to a pair of stored strings. The currency row opens a
 * list built from CURRENCYS and stores the symbol that is chosen.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;

/**
 * App settings kept on this device: skip loading goods pictures ("IMAGE_LOAD_ISUSE_FLAG", read by
 * BaseActivity.gotoShowImgActUrl), print bills straight to the Bluetooth printer ("printType" =
 * "1", read by BaseActivity.printItems) and the currency symbol ("currency", read by
 * CurrencyUtil; empty follows the language).
 */
public class SettingActivity extends HalfActivity {
    /**
     * The first entry is empty. It is shown as "跟随语言", and storing it clears any fixed symbol.
     */
    private static final String[] CURRENCYS = {"", "¥", "$", "€", "฿", "₽"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHalfTran = false;
        super.onCreate(savedInstanceState);
        setTitleText("设置");
        addContent(R.layout.activity_setting);

        bindSwitch(R.id.switch_no_picture, "IMAGE_LOAD_ISUSE_FLAG", "true", "false");
        bindSwitch(R.id.switch_bluetooth_print, "printType", "1", "0");

        final TextView currencyText = (TextView) findViewById(R.id.tv_currency);
        // A setting that was never stored is shown the same way as an empty one.
        currencyText.setText(currencyName(mSp.getJustSetting("currency")));
        findViewById(R.id.layout_currency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are rebuilt on every click, in the same order as CURRENCYS, so the
                // tapped index which maps straight back to the symbol to store.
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
        // Both null and empty show the follow-language label.
        return StringUtil.isEmpty(currency) ? "跟随语言" : currency;
    }

    /** 开关按设置值显示，切换时写回 */
    private void bindSwitch(int id, final String key, final String onValue, final String offValue) {
        Switch sw = (Switch) findViewById(id);
        // Only an exact match with onValue turns the switch on. A key that was never stored starts
        // off; for example, an unset printType means no direct Bluetooth printing.
        sw.setChecked(onValue.equals(mSp.getJustSetting(key)));
        // The listener is attached after setChecked, so showing the stored state does not write it
        // back again.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.addJustSetting(key, isChecked ? onValue : offValue);
            }
        });
    }
}
