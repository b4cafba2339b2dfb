/*
 * A popup with an in-app keypad for entering a payment value, wired entirely in the constructor on
 * the content view that MPopWindow receives. init prepares the title, hint and keypad arguments
 * before each use. Pressing commit sends the trimmed text to the listener, and either button
 * closes the window.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.view.KeyBordView;

public class PayInputWindow extends MPopWindow implements View.OnClickListener {
    private KeyBordView keyboardView;
    private EditText inputEdit;
    private TextView titleText;
    /**
     * May be null, in which case commit only closes the window.
     */
    OnCommitListener onCommitListener;
    public PayInputWindow(View contentView, Activity ctt) {
        super(contentView, ctt);
        // Keeps the system keyboard hidden when the popup gains focus, so input comes only from
        // the bound KeyBordView.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        inputEdit = (EditText) findViewById(R.id.ed_input);
        keyboardView = (KeyBordView) findViewById(R.id.keybord);
        keyboardView.bindEdit(inputEdit);
        findViewById(R.id.btn_close).setOnClickListener(PayInputWindow.this);
        findViewById(R.id.btn_commit).setOnClickListener(PayInputWindow.this);
        titleText = (TextView) findViewById(R.id.tv_title);
    }


    /**
     * Only forwards the flag to the keypad's setDelKeyVisible.
     */
    public void setContainsReturn(boolean isVisible) {
        keyboardView.setDelKeyVisible(isVisible);
    }

    public void setPointText(String title) {
        keyboardView.setPointText(title);
    }

    /**
     * The title shown gets "设置" appended, while the hint fallback and the "支付流水" check use the
     * bare title, so callers pass it without that suffix.
     */
    public void init(String title, String hint) {
        titleText.setText(title + "设置");
        inputEdit.setText("");
        if (!StringUtil.isEmpty(hint)) {
            inputEdit.setHint(hint);
        } else {
            inputEdit.setHint("请输入" + title);
        }
        // Only this exact title gets Integer.MAX_VALUE for both keypad arguments; every other
        // title gets 12 and 4.
        if (title.equals("支付流水")) {
            keyboardView.setMaxNum(Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            keyboardView.setMaxNum(12, 4);
        }
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                break;
            case R.id.btn_commit:
                if (onCommitListener != null) {
                    // For example, "8.5." is sent as "8.5"; an empty field or a lone "." sends
                    // nothing, and the window closes either way.
                    String amountStr = inputEdit.getText().toString();
                    if (amountStr.endsWith(".")) {
                        amountStr = amountStr.substring(0, amountStr.length() - 1);
                    }
                    if (amountStr.length() != 0) {
                        onCommitListener.onCommit(amountStr);
                    }
                }
                break;
        }
        dismiss();
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(String v);
    }
}
