/*
 * Builds the whole dialog in code when it is constructed: a white rounded card inside a
 * full-screen dimmed frame, held by a focusable PopupWindow. The setters choose which of title,
 * message and input are visible and return this, so calls can be chained. showPop is called last
 * to display it. Visibility follows the last of setTitle or setContent that was called.
 */
package com.tortarel.mobile.stalls.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Centered confirm dialog drawn as a popup over a dimmed screen. With setTitle/setHint it asks for
 * one line of input (getInput); with setContent it shows a message. Cancel always closes it and
 * then calls its listener; confirm only calls its listener, which decides whether to dismiss.
 */
public class DialogWindow {
    /**
     * One popup is built per instance and reused on every showPop and dismiss.
     */
    private final PopupWindow pop;
    private final TextView tvTitle, tvContent;
    private final EditText edInput;
    private final Button btnCancel, btnSure;
    /**
     * Kept in a field because the cancel button's own click handler is fixed in the constructor
     * and forwards to whatever listener is set later.
     */
    private View.OnClickListener cancelListener;

    public DialogWindow(Activity activity) {
        // Pixels per dp, truncated to an int. At a density of 2.75 this is 2, so the 20 dp padding
        // becomes 40 px rather than 55.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(20 * dp, 20 * dp, 20 * dp, 10 * dp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        card.setBackgroundDrawable(bg);

        tvTitle = new TextView(activity);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        // Title, message and input all start hidden until setTitle or setContent picks a mode.
        tvTitle.setVisibility(View.GONE);
        card.addView(tvTitle);
        tvContent = new TextView(activity);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(0, 10 * dp, 0, 10 * dp);
        tvContent.setVisibility(View.GONE);
        card.addView(tvContent);
        edInput = new EditText(activity);
        edInput.setSingleLine(true);
        edInput.setVisibility(View.GONE);
        card.addView(edInput);

        LinearLayout buttons = new LinearLayout(activity);
        btnCancel = new Button(activity);
        btnCancel.setText("取消");
        // Zero width with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnSure = new Button(activity);
        btnSure.setText("确定");
        buttons.addView(btnSure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(buttons);

        FrameLayout root = new FrameLayout(activity);
        // Half-transparent black behind the card, filling the whole popup.
        root.setBackgroundColor(0x80000000);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = 40 * dp;
        root.addView(card, lp);

        // The last argument makes the popup focusable, which the EditText needs in order to take
        // keyboard input.
        pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, so the cancel listener runs with the dialog already
                // gone.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    /** 标题，显示输入框 */
    public DialogWindow setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        // Hides any message set earlier. A later setContent hides the input again.
        tvContent.setVisibility(View.GONE);
        edInput.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogWindow setHint(String hint) {
        edInput.setHint(hint);
        return this;
    }

    /** 提示内容，不显示输入框 */
    public DialogWindow setContent(String content) {
        tvContent.setText(content);
        tvContent.setVisibility(View.VISIBLE);
        // Only the input is hidden here. A title set earlier stays visible above the message.
        edInput.setVisibility(View.GONE);
        return this;
    }

    /** 确定按钮文字 */
    public DialogWindow setSureContent(String text) {
        btnSure.setText(text);
        return this;
    }

    public DialogWindow setCommitClickListener(View.OnClickListener listener) {
        // Set directly on the button with no dismiss added, so the listener must call dismiss
        // itself once the input is accepted.
        btnSure.setOnClickListener(listener);
        return this;
    }

    public DialogWindow setCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public String getInput() {
        // Leading and trailing spaces are removed, so input of only spaces gives "".
        return edInput.getText().toString().trim();
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    /** 清空输入 */
    public void clear() {
        // Only empties the field. Visibility and texts stay as they were.
        edInput.setText("");
    }

    public void showPop(View parent, int gravity, int x, int y) {
        // parent must already be attached to a window, since the popup takes its window token from
        // it.
        pop.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        // Calling dismiss when the popup is not showing does nothing, so the cancel path and a
        // listener may both call it.
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }
}
