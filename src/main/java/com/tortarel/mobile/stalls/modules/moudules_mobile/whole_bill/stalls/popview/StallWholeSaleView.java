/*
 * Builds a full-width menu docked to the bottom of the screen, with five actions: hold order,
 * restore held order, clear, supplier and print, and shows it as soon as it is constructed. When
 * the context is ErpStoreFrontBillWholeSaleActivity2, the built-in listener sends each button to
 * that activity and then dismisses the menu. With any other context no listener is attached, so
 * the caller must supply one through setClickListener. In that case showAsDropDown also dims the
 * activity window until the menu closes.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.popview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillWholeSaleActivity2;

public class StallWholeSaleView {
    private ErpStoreFrontBillWholeSaleActivity2 mActivity;
    private LinearLayout menuPop;
    private PopupWindow pop;
    private View view;

    private TextView hangBtn;// 挂单按钮
    private TextView loadhangBtn;// 取消挂单，读取挂单数据按钮
    private TextView cleanBtn;// 清除按钮
    private TextView supplierBtn;//指定供应商
    private TextView printBtn;//打印白小票
    private Context context;


    /**
     * Hides the layout_bottom group of the inflated menu.
     */
    public void setBottomGone() {
        view.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
    }

    /**
     * This replaces any built-in handler on all five buttons. The supplied listener has to dismiss
     * the menu itself, because nothing here does it for it.
     */
    public void setClickListener(View.OnClickListener listener) {
        hangBtn.setOnClickListener(listener);
        cleanBtn.setOnClickListener(listener);
        loadhangBtn.setOnClickListener(listener);
        supplierBtn.setOnClickListener(listener);
        printBtn.setOnClickListener(listener);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity != null) {
                if (v == hangBtn) {
                    mActivity.saveData();
                } else if (v == loadhangBtn) {
                    mActivity.unSaveData();
                } else if (v == cleanBtn) {
                    mActivity.cleanData();
                } else if (v == supplierBtn) {
                    // 指定供应商：仅关闭弹窗
                } else if (v == printBtn) {
                    mActivity.printOrder();
                }
                dismiss();
            }
        }
    };

    public StallWholeSaleView(Context context, View parent) {
        this.context = context;
        // Any other context leaves mActivity null, which later switches the menu to
        // caller-supplied listeners and dimming.
        if (context instanceof ErpStoreFrontBillWholeSaleActivity2) {
            mActivity = (ErpStoreFrontBillWholeSaleActivity2) context;
        }

        view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_wholesale,
                null);
        menuPop = (LinearLayout) view.findViewById(R.id.wholesale_homeMenuPop);

        // The width matches the parent so the menu spans the whole screen.
        this.pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable and outside-touchable, together with a background, let a touch outside the
        // menu dismiss it.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // Gravity.BOTTOM with zero offsets docks the menu at the screen bottom. The parent view
        // only supplies the window.
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        hangBtn = (TextView) view.findViewById(R.id.wholesale_save_data);
        loadhangBtn = (TextView) view.findViewById(R.id.wholesale_cancel_save);
        cleanBtn = (TextView) view.findViewById(R.id.wholesale_clean_data);
        supplierBtn = (TextView) view.findViewById(R.id.wholesale_supplier);
        printBtn = (TextView) view.findViewById(R.id.wholesale_print_argin);

        // Without the activity the buttons stay without handlers until setClickListener is called.
        if (mActivity != null) {
            hangBtn.setOnClickListener(btnClick);
            cleanBtn.setOnClickListener(btnClick);
            loadhangBtn.setOnClickListener(btnClick);
            supplierBtn.setOnClickListener(btnClick);
            printBtn.setOnClickListener(btnClick);
        }
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View anchor, PopupWindow.OnDismissListener dismissListener) {
        ((Activity) context).getWindow().getDecorView();

        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(dismissListener);

        // Android 7.0 上不调用 update
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            pop.update();
        }

        // The window dims to 0.6 opacity only in the no-activity case. The listener set here
        // restores full opacity on dismiss and replaces the dismissListener set above.
        if (mActivity == null) {
            //透明度
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = 0.6f;
            ((Activity) context).getWindow().setAttributes(lp);

            //弹出的popwindow消失时恢复透明度
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                    lp.alpha = 1f;
                    ((Activity) context).getWindow().setAttributes(lp);
                }
            });
        }
    }
}
