/*
 * Edits five price-rate levels and a rounding mode. They are loaded through
 * SettingManager.getDiscountModel and saved through postDiscount. Each rate field is normalised
 * when it loses focus: non-numeric input or a value above 1 resets the field to "0", and any other
 * value is rewritten as its double form. The radio group maps to the revise_type strings none,
 * round, ceiling and floor, and initViewData applies the same mapping in reverse. Saving copies
 * the field texts as they stand into a DisCountModel and closes the screen on success.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DisCountModel;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

public class DiscountSetActivity extends BaseActivity {
    /**
     * Holds the rounding mode that is sent on save. It stays null until a load supplies one or the
     * user picks a radio button.
     */
    private String revise_type;
    private EditText edLevelOne, edLevelTwo, edLevelThree, edLevelFour, edLevelFive;
    private RadioGroup mRadioGroup;
    private RadioButton rbtnKeepTwoDecimals, rbtnRound, rbtnUpInt, rbtnDownInt;
    private TextView tvRight;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_set);
        initView();
        initEvent();
        loadData();
    }

    private void initView() {
        initTitleLayout(getString(R.string.zhekoushezhi));
        tvRight = (TextView) findViewById(R.id.right_title_text_view);
        tvRight.setText(getString(R.string.baocun));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        edLevelOne = (EditText) findViewById(R.id.ed_level_one);
        edLevelTwo = (EditText) findViewById(R.id.ed_level_two);
        edLevelThree = (EditText) findViewById(R.id.ed_level_three);
        edLevelFour = (EditText) findViewById(R.id.ed_level_four);
        edLevelFive = (EditText) findViewById(R.id.ed_level_five);

        rbtnKeepTwoDecimals = (RadioButton) findViewById(R.id.rbtn_keep_two_decimals);
        rbtnRound = (RadioButton) findViewById(R.id.rbtn_round);
        rbtnUpInt = (RadioButton) findViewById(R.id.rbtn_up_int);
        rbtnDownInt = (RadioButton) findViewById(R.id.rbtn_down_int);
        setLeftDrawable();

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void initEvent() {
        // All five fields share one listener, so every level gets the same validation.
        edLevelOne.setOnFocusChangeListener(onFocusChangeListener);
        edLevelTwo.setOnFocusChangeListener(onFocusChangeListener);
        edLevelThree.setOnFocusChangeListener(onFocusChangeListener);
        edLevelFour.setOnFocusChangeListener(onFocusChangeListener);
        edLevelFive.setOnFocusChangeListener(onFocusChangeListener);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to the string the server uses. A checkedId outside these four
                // leaves revise_type unchanged.
                switch (checkedId) {
                    case R.id.rbtn_keep_two_decimals:
                        revise_type = "none";
                        break;
                    case R.id.rbtn_round:
                        revise_type = "round";
                        break;
                    case R.id.rbtn_up_int:
                        revise_type = "ceiling";
                        break;
                    case R.id.rbtn_down_int:
                        revise_type = "floor";
                        break;
                }
            }
        });
    }

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Checks run only when a field loses focus, not while the user is typing.
            if (!hasFocus) {
                disposeEditText((EditText) v);
            }
        }
    };

    private void disposeEditText(EditText editText) {
        String s = editText.getText().toString();
        double value;
        try {
            // Empty or non-numeric text makes parseDouble throw, and the field is reset to "0".
            value = Double.parseDouble(s);
        } catch (Exception e) {
            showToast("输入有误");
            editText.setText("0");
            return;
        }
        // Only the upper bound is checked. "1.5" becomes "0", "1" is rewritten as "1.0", and ".5"
        // becomes "0.5".
        if (value > 1.0) {
            showToast("折扣率不能大于1");
            editText.setText("0");
        } else {
            editText.setText(String.valueOf(value));
        }
    }

    private void loadData() {
        SettingManager.getDiscountModel(this, new RequestCallBack<DisCountModel>() {
            @Override
            public void onSuccess(DisCountModel disCountModel) {
                initViewData(disCountModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!msg.contains("数据解析异常")) {
                    showToast(msg);
                }
            }
        });
    }

    private void initViewData(DisCountModel disCountModel) {
        // The rates are shown exactly as the server sent them; the focus check only applies once a
        // field is edited.
        edLevelOne.setText(disCountModel.price_rate_1);
        edLevelTwo.setText(disCountModel.price_rate_2);
        edLevelThree.setText(disCountModel.price_rate_3);
        edLevelFour.setText(disCountModel.price_rate_4);
        edLevelFive.setText(disCountModel.price_rate_5);
        // Copied before the switch so that a save keeps the loaded mode even if no button matches
        // it.
        revise_type = disCountModel.revise_type;

        // Switching on a null String throws NullPointerException, hence the fallback to "". An
        // unknown or missing mode checks no button.
        switch (disCountModel.revise_type == null ? "" : disCountModel.revise_type) {
            case "none":
                rbtnKeepTwoDecimals.setChecked(true);
                break;
            case "round":
                rbtnRound.setChecked(true);
                break;
            case "ceiling":
                rbtnUpInt.setChecked(true);
                break;
            case "floor":
                rbtnDownInt.setChecked(true);
                break;
        }
    }

    /**
     * The field text is read raw, so a field still focused at save time goes out exactly as typed.
     */
    private DisCountModel fillModel() {
        DisCountModel disCountModel = new DisCountModel();
        disCountModel.price_rate_1 = edLevelOne.getText().toString();
        disCountModel.price_rate_2 = edLevelTwo.getText().toString();
        disCountModel.price_rate_3 = edLevelThree.getText().toString();
        disCountModel.price_rate_4 = edLevelFour.getText().toString();
        disCountModel.price_rate_5 = edLevelFive.getText().toString();
        disCountModel.revise_type = revise_type;
        return disCountModel;
    }

    private void saveData() {
        // The screen is closed only after the server accepts the save; on failure the message is
        // shown and the edits stay on screen.
        SettingManager.postDiscount(this, fillModel(), new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                showToast(getString(R.string.caozuochenggong));
                DiscountSetActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void setLeftDrawable() {
        ViewUtil.setLeftBtnImg(rbtnKeepTwoDecimals, 20);
        ViewUtil.setLeftBtnImg(rbtnRound, 20);
        ViewUtil.setLeftBtnImg(rbtnUpInt, 20);
        ViewUtil.setLeftBtnImg(rbtnDownInt, 20);
    }
}
