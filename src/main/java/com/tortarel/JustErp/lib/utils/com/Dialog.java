/*
 * Builds a modal message box inside a caller-supplied RelativeLayout: the constructor stacks a
 * translucent full-size overlay, a rounded white box, a content TextView, a thin divider and one
 * or two button TextViews. Pressing a button reports 1 or 2 to the Back listener given to setBack,
 * then clear detaches the overlay and drops the view references, after which visibility returns
 * false. While the box is shown, a global-layout listener calls reView after each layout pass to
 * move or shrink the box.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.R;

public class Dialog {
    /* 回调监听 */
    public interface Back {
        public abstract void onClick(int i);
    }

    private Context _Context;
    RelativeLayout _mainLayout;
    RelativeLayout dialogView;

    RelativeLayout dialogBox;
    LinearLayout dialogBox2;
    TextView txtContent;
    LinearLayout btnBox;

    // 回调
    Back back = null;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Gap in pixels (10 dp) used for the box's side margins and, once reView repositions it, its
     * bottom margin.
     */
    int marginDefault = 0;
    int paddingDefault = 0;

    /**
     * A btnCount of 2 gives two buttons and any other value gives only the first. The overlay is
     * added to view right away, so the dialog shows as soon as construction returns.
     */
    public Dialog(Context context, RelativeLayout view, String content, int btnCount) {
        this._Context = context;
        this._mainLayout = view;
        if (this.dialogView != null) {
            this.clear();
        }
        this.marginDefault = DisplayUtil.dip2px(_Context, 10);
        this.paddingDefault = DisplayUtil.dip2px(_Context, 20);

        this.dialogView = new RelativeLayout(context);
        this.dialogView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.dialogView.setBackgroundColor(Color.parseColor("#64000000"));
        // A clickable overlay consumes touches, so views behind it in the host layout can't be
        // tapped while the dialog is up.
        this.dialogView.setClickable(true);
        view.addView(this.dialogView);

        this.dialogBox = new RelativeLayout(context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-1, -2);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Bottom alignment plus a bottom margin of half the root height puts the box's lower edge
        // at the screen's vertical middle, which is the position reView checks for.
        rl.setMargins(marginDefault, marginDefault, marginDefault, view.getRootView().getHeight() / 2);
        this.dialogBox.setLayoutParams(rl);
        this.dialogBox.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        this.dialogBox.setBackgroundResource(R.drawable.layout_radius3);
        this.dialogView.addView(this.dialogBox);

        this.dialogBox2 = new LinearLayout(context);
        this.dialogBox2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.dialogBox2.setOrientation(LinearLayout.VERTICAL);
        this.dialogBox.addView(this.dialogBox2);

        this.txtContent = new TextView(context);
        this.txtContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.txtContent.setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
        this.txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.txtContent.setTextColor(Color.parseColor("#ff333333"));
        this.txtContent.setText(content);
        this.dialogBox2.addView(txtContent);

        ImageView lineImg = new ImageView(context);
        lineImg.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(_Context, 0.5f)));
        lineImg.setBackgroundColor(Color.parseColor("#ffcccccc"));
        this.dialogBox2.addView(lineImg);

        this.btnBox = new LinearLayout(context);
        this.btnBox.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1));
        this.btnBox.setOrientation(LinearLayout.HORIZONTAL);
        this.btnBox.setGravity(Gravity.CENTER_VERTICAL);
        this.dialogBox2.addView(this.btnBox);

        TextView btnLeft = new TextView(context);
        btnLeft.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1));
        btnLeft.setPadding(0, DisplayUtil.dip2px(context, 14), 0, DisplayUtil.dip2px(context, 14));
        btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnLeft.setTextColor(Color.parseColor("#ff333333"));
        btnLeft.setGravity(Gravity.CENTER);
        btnLeft.setBackgroundResource(R.drawable.btn_white_bottom_radius3);
        btnLeft.setClickable(true);
        btnLeft.setText("确定");
        this.btnBox.addView(btnLeft);

        // Focus moves to the first button when the dialog opens, in touch mode too.
        btnLeft.setFocusable(true);
        btnLeft.setFocusableInTouchMode(true);
        btnLeft.requestFocus();
        btnLeft.requestFocusFromTouch();

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back is read without a null check, so setBack has to be called before the user
                // can press a button.
                back.onClick(1);
                clear();
            }
        });

        if (btnCount == 2) {
            // With two buttons, the first uses a left-corner background and the second a
            // right-corner one, so together they follow the box's rounded bottom.
            btnLeft.setBackgroundResource(R.drawable.btn_white_bottom_left_radius3);
            ImageView lineImg2 = new ImageView(context);
            lineImg2.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(_Context, 0.5f), -1));
            lineImg2.setBackgroundColor(Color.parseColor("#ffcccccc"));
            this.btnBox.addView(lineImg2);

            TextView btnRight = new TextView(context);
            btnRight.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1));
            btnRight.setPadding(0, DisplayUtil.dip2px(context, 14), 0, DisplayUtil.dip2px(context, 14));
            btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnRight.setTextColor(Color.parseColor("#ff333333"));
            btnRight.setGravity(Gravity.CENTER);
            btnRight.setBackgroundResource(R.drawable.btn_white_bottom_right_radius3);
            btnRight.setClickable(true);
            btnRight.setText("取消");
            this.btnBox.addView(btnRight);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back.onClick(2);
                    clear();
                }
            });
        }

        // 加载布局完成回调
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reView();
            }
        };
        // clear unregisters this listener, and reView also checks dialogBox for null in case a
        // pass arrives after clear.
        this.dialogBox2.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public void setBack(Back iBack) {
        this.back = iBack;
    }

    public boolean visibility() {
        return dialogView == null ? false : true;
    }

    public void clear() {
        // The listener removal is skipped once dialogBox2 is null, so a repeated clear does not
        // touch the observer again.
        if (this.dialogBox2 != null && this.layoutListener != null) {
            this.dialogBox2.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        }
        this._mainLayout.removeView(dialogView);
        this.dialogView = null;
        this.dialogBox = null;
        this.dialogBox2 = null;
        this.txtContent = null;
        this.btnBox = null;
    }

    public void reView() {
        // 根据对话框底部位置调整布局：位于屏幕中部时置顶，接近屏幕底部时压缩内容高度
        if (dialogBox != null) {
            this.marginDefault = DisplayUtil.dip2px(_Context, 10);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialogBox.getLayoutParams();

            // Estimates the box's lower edge on screen, e.g. top margin 30, height 870 and status
            // bar 60 give 960.
            int boxBottom = lp.topMargin + dialogBox.getHeight() + DisplayUtil.getStatusBarHeight(_Context);
            int hbottom = this._mainLayout.getRootView().getHeight() / 2;
            int rhbottom = this._mainLayout.getRootView().getHeight() - marginDefault;

            // With a root height of 1920, hbottom is 960, so a boxBottom of 960 falls in the ±5 px
            // window and the box switches to top alignment. The ALIGN_PARENT_TOP test keeps this
            // from running again on later passes.
            if (lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP] == 0 && hbottom + 5 > boxBottom && boxBottom > hbottom - 5) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                lp.bottomMargin = marginDefault;
                dialogBox.setLayoutParams(lp);
            } else if (boxBottom > rhbottom - 5 && boxBottom < rhbottom + 5) {
                lp.bottomMargin = marginDefault;
                dialogBox.setLayoutParams(lp);
                txtContent.setHeight((txtContent.getHeight() - DisplayUtil.dip2px(_Context, 30)));
            }
        }
    }
}
