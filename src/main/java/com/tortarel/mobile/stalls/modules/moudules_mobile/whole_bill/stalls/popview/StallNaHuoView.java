/*
 * Builds a small popup menu with print and clear actions for the sale activity and shows it at
 * once, 70dp from the top with its right edge against the screen's right edge. Every click runs
 * the matching activity method and then dismisses the menu. showAsDropDown shows the same window
 * again at the same fixed spot.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillSaleActivity;

public class StallNaHuoView {
    private ErpStoreFrontBillSaleActivity mActivity;
    private int[] location;//a[0]=x,a[1]=y
    private PopupWindow pop;
    private LinearLayout menuPop;

    private int moveLeft;
    private int moveTop;
    private int width; // 屏幕宽度
    private int popWidth;

    private TextView hangBtn;// 打印按钮
    private TextView loadhangBtn;
    private TextView cleanBtn;// 清除按钮


    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any other view still falls through to dismiss.
            if (v == hangBtn) {
                mActivity.printOrder();
            } else if (v == cleanBtn) {
                mActivity.cleanData();
            }
            dismiss();
        }
    };

    public StallNaHuoView(Context context, View parent, String className) {
        // The context has to be this sale activity, or the cast throws ClassCastException.
        mActivity = (ErpStoreFrontBillSaleActivity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_stall_nahuo,
                null);
        menuPop = (LinearLayout) view.findViewById(R.id.homeMenuPop);
        this.pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        location = new int[2];
        parent.getLocationOnScreen(location);
        moveLeft = 0;
        moveTop = 0;

        moveLeft = DisplayUtil.dip2px(context, 4.0F);
        moveTop = DisplayUtil.dip2px(context, 4.0F);
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels, used to right-align the menu.
        width = manager.getDefaultDisplay().getWidth();
        popWidth = DisplayUtil.dip2px(context, 112.0F);
        pop.setWidth(popWidth);
        // The height is 110/150 of the width, with integer division. At 3× density a width of
        // 336px gives 36960 / 150 = 246px.
        pop.setHeight(popWidth * 110 / 150);
        // x = screen width − menu width puts the menu flush with the right edge.
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, width - popWidth, DisplayUtil.dip2px(mActivity, 70.0F));
        hangBtn = (TextView) view.findViewById(R.id.stall_save_data);
        cleanBtn = (TextView) view.findViewById(R.id.stall_clean_data);
        hangBtn.setOnClickListener(btnClick);
        cleanBtn.setOnClickListener(btnClick);
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View anchor, PopupWindow.OnDismissListener dismissListener) {
        // This ignores the anchor's position and shows the menu at the same fixed place as the
        // constructor does. Focus and outside-touch are set afterwards, and update() applies them
        // to the window that is already showing.
        pop.showAtLocation(anchor, Gravity.NO_GRAVITY, width - popWidth, DisplayUtil.dip2px(mActivity, 70.0F));

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(dismissListener);
        pop.update();
    }
}
