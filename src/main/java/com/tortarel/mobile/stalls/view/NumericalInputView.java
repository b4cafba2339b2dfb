/*
 * Builds a stepper control for whole numbers from an inflated layout holding a decrement button, a
 * text field and an increment button. Both buttons only rewrite the field's text, so every value
 * change, typed or clicked, runs through the single TextWatcher. That watcher normalises the text,
 * then refreshes button states and notifies the two optional listeners. The min/max range is never
 * enforced on the text itself; it only decides which buttons and whether the field stay enabled,
 * and a new range is only reflected after the next text change.
 */
package com.tortarel.mobile.stalls.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

public class NumericalInputView extends LinearLayout {

    /**
     * Lower bound; stepping down is disabled once the value is at or below it.
     */
    private int minNumericalValue = 0;
    /**
     * Upper bound; a value of zero or less also switches the watcher into its negative-number
     * formatting mode.
     */
    private int maxNumericalValue = Integer.MAX_VALUE;
    private Context mContext;
    private View contentView;
    EditText numInputEdit;
    View delBtn, addBtn;
    String mTip;
    private TextChangedListener textChangedListener;
    OnInputValueChangedListener onInputValueChangedListener;

    private void initView(Context mContext) {
        initView(mContext, true);
    }

    public NumericalInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditText getnumInputEdit() {
        return numInputEdit;
    }

    /**
     * The flag parameter is not read here; setup only inflates the layout and wires the three
     * listeners.
     */
    public void initView(Context context, boolean isShowKeyboard) {
        mContext = context;
        // Inflated without a parent so the root's own layout params are dropped and replaced by
        // the MATCH_PARENT params added below.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_plus_subtract, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(contentView, params);
        // This button decrements the value and delBtn increments it, as their click handlers below
        // show.
        addBtn = contentView.findViewById(R.id.sku_subtract_btn);
        numInputEdit = (EditText) contentView.findViewById(R.id.tv_sku_qty);
        delBtn = contentView.findViewById(R.id.sku_add_btn);
        numInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Negative mode, e.g. "5" becomes "-5", a lone "-" becomes "-0" and "-05" becomes
                // "-5".
                if (maxNumericalValue <= 0) {
                    // Non-positive range: keep a single leading minus sign
                    if (str.startsWith("-")) {
                        int dashIndex = str.indexOf("-", 1);
                        if (dashIndex > 0) {
                            s.delete(dashIndex, dashIndex + 1);
                        }
                    }
                    if (!str.startsWith("-")) {
                        int val = StringUtil.toInt(str);
                        if (val != 0) {
                            // setText triggers this watcher again with the prefixed text, which
                            // then takes the minus-sign branch.
                            numInputEdit.setText("-" + str);
                            numInputEdit.setSelection(str.length());
                        }
                    } else if (str.length() == 1) {
                        s.insert(1, "0");
                    } else if (str.length() > 2 && str.substring(1, 2).equals("0")) {
                        s.delete(1, 2);
                    }
                } else {
                    if (str.length() == 0) {
                        s.insert(0, "0");
                    } else if (str.length() > 1 && str.substring(0, 1).equals("0")) {
                        s.delete(0, 1);
                    }
                }
                // Keeps the cursor at the end after inserts or deletions shifted it.
                numInputEdit.setSelection(numInputEdit.getText().length());
                updateNumericalInputView();
                if (onInputValueChangedListener != null)
                    onInputValueChangedListener.onInputValueChanged(NumericalInputView.this);
            }

        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping reads the current text, so a non-numeric field steps from 0 to -1.
                int value = getInputNumericalValue();
                value--;

                numInputEdit.requestFocus();
                numInputEdit.setText(String.valueOf(value));
            }

        });

        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int value = getInputNumericalValue();
                value++;

                numInputEdit.requestFocus();
                numInputEdit.setText(String.valueOf(value));
            }
        });

    }

    public void setValue(String value) {
        numInputEdit.setText(value);
    }

    public int getInputNumericalValue() {
        return convertStrinToInt(numInputEdit.getText().toString());
    }

    public int getMinNumericalValue() {
        return minNumericalValue;
    }

    public void setMinNumericalValue(int minNumericalValue) {
        this.minNumericalValue = minNumericalValue;
    }

    public int getMaxNumericalValue() {
        return maxNumericalValue;
    }

    public void setMaxNumericalValue(int maxNumericalValue) {
        this.maxNumericalValue = maxNumericalValue;
    }

    public void setNumericalValueRange(int min, int max) {
        setMaxNumericalValue(max);
        setMinNumericalValue(min);
    }

    public TextChangedListener getTextChangedListener() {
        return textChangedListener;
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public void putMinNumValue() {
        numInputEdit.setText(String.valueOf(minNumericalValue));
    }

    public void setOutMaxTip(String tip) {
        mTip = tip;
    }

    /**
     * Both comparisons are strict: with min 0 and max 10, value 0 disables only the decrement
     * button, while min 0 and max 0 disables both buttons and then the field too.
     */
    private void updateNumericalInputView() {

        int value = getInputNumericalValue();
        if (textChangedListener != null)
            textChangedListener.onAfterTextChanged(value);
        boolean btnDecIsEnable = value > minNumericalValue ? true : false;
        boolean btnAscIsEnable = value < maxNumericalValue ? true : false;
        addBtn.setEnabled(btnDecIsEnable);
        delBtn.setEnabled(btnAscIsEnable);
        addBtn.setAlpha(btnDecIsEnable ? 1.0f : 0.3f);
        delBtn.setAlpha(btnAscIsEnable ? 1.0f : 0.3f);
        numInputEdit.setEnabled(addBtn.isEnabled() || delBtn.isEnabled() ? true : false);
    }

    /**
     * Keeps only the part before the first dot, so "12.7" gives 12 and "-3.9" gives -3; empty,
     * null, non-numeric, out-of-int-range or "." input all end in the caught exception and give 0.
     */
    public static int convertStrinToInt(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str.split("\\.")[0]);
        } catch (Exception e) {

        }
        return result;

    }

    public interface TextChangedListener {
        public void onAfterTextChanged(int enterValue);
    }

    public interface OnInputValueChangedListener {
        public void onInputValueChanged(NumericalInputView view);
    }

    public void setOnInputValueChangedListener(OnInputValueChangedListener onInputValueChangedListener) {
        this.onInputValueChangedListener = onInputValueChangedListener;
    }

}
