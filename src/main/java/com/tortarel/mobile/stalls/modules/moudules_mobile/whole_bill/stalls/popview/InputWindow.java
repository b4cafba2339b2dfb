/*
 * A bottom popup for typing a value on an in-app keypad instead of the system keyboard, then
 * handing the text to a commit listener. initAttributes sets the dim overlay, animation and
 * content layout, and initViews looks up the views and binds the keypad to the edit field. The
 * view fields stay null until initViews has run, so init, setPointVisible, setPointText and
 * getInputEdit all depend on it having run first. Either button closes the popup, and only commit
 * delivers text.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.easypopu.BasePopup;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.view.KeyBordView;

public class InputWindow extends BasePopup<InputWindow> implements View.OnClickListener{
    private KeyBordView keyboardView;
    private EditText inputEdit;
    private TextView titleText;
    /**
     * Optional; when it is null, pressing commit just closes the popup without delivering
     * anything.
     */
    OnCommitListener onCommitListener;
    /**
     * The view that gets the dim overlay while the popup shows; it is kept from the constructor so
     * initAttributes can pass it to setDimView.
     */
    private ViewGroup bgView;

    public static InputWindow create(Context ctx, ViewGroup bgView) {
        return new InputWindow(ctx, bgView);
    }

    public InputWindow(Context ctx, ViewGroup bgView) {
        setContext(ctx);
        this.bgView = bgView;
    }

    @Override
    protected void initAttributes() {
        InputWindow popupWindow = setDimColor(Color.BLACK).setDimValue(0.2f)
                .setBackgroundDimEnable(true).setDimView(bgView)
                .setFocusAndOutsideEnable(false);
        popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit).setContentView(R.layout.pupo_payinput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void initViews(View view, InputWindow inputWindow) {
        // Hiding the soft keyboard whenever the window takes focus leaves the bound KeyBordView as
        // the only way to fill the edit field.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        inputEdit = (EditText) getContentView().findViewById(R.id.ed_input);
        keyboardView = (KeyBordView) getContentView().findViewById(R.id.keybord);
        keyboardView.bindEdit(inputEdit);
        findViewById(R.id.btn_close).setOnClickListener(InputWindow.this);
        findViewById(R.id.btn_commit).setOnClickListener(InputWindow.this);
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Only forwards the flag to the keypad's setDelKeyVisible.
     */
    public void setPointVisible(boolean isVisible) {
        keyboardView.setDelKeyVisible(isVisible);
    }

    public void setPointText(String title) {
        keyboardView.setPointText(title);
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * Resets the field for reuse: clears old text, picks the hint and chooses the keypad arguments
     * by title. Only the exact title "支付流水" gets Integer.MAX_VALUE for both arguments, and every
     * other title gets 12 and 4. An empty hint falls back to "请输入" plus the title.
     */
    public void init(String title, String hint) {
        titleText.setText(title);
        inputEdit.setText("");
        if (!StringUtil.isEmpty(hint)) {
            inputEdit.setHint(hint);
        } else {
            inputEdit.setHint("请输入" + title);
        }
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
                    // A trailing dot is dropped, so "12." commits "12"; a lone "." becomes empty
                    // and nothing is sent, but the popup still closes.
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
        // Runs for every click, so the close case needs no body of its own.
        dismiss();
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(String v);
    }

}
