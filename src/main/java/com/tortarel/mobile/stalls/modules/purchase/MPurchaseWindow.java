/*
 * Popup menu for a purchase order whose actions depend on the order's status. The constructor
 * labels up to three buttons and stores an action name in each button's tag. The shared click
 * listener reads that tag and hands it to the owning PurchaseInfoActivity, which changes the
 * status, removes selected goods or opens print settings. Every click, including cancel, then
 * dismisses the popup.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.mobile.stalls.R;

public class MPurchaseWindow extends MPopWindow {

    private TextView btn1, btn2, btn3, printSetBtn;
    private PurchaseInfoActivity mActivity;
    private String poStatus;
    public MPurchaseWindow(View view, Activity ctt, String status) {
        super(view, ctt);
        // The activity passed in must be a PurchaseInfoActivity, or this cast throws.
        mActivity = (PurchaseInfoActivity) ctt;
        poStatus = status;

        btn1 = (TextView) view.findViewById(R.id.purchase_pop_btn1);
        btn2 = (TextView) view.findViewById(R.id.purchase_pop_btn2);
        btn3 = (TextView) view.findViewById(R.id.purchase_pop_btn3);
        printSetBtn = (TextView) view.findViewById(R.id.purchase_pop_printset);
        btn1.setOnClickListener(btnClick);
        btn2.setOnClickListener(btnClick);
        btn3.setOnClickListener(btnClick);
        printSetBtn.setOnClickListener(btnClick);
        // Creating and WaitConfirm share one menu; a status matching none of the three branches
        // leaves the buttons' text, tags and visibility untouched.
        if(poStatus.equals("Creating")||poStatus.equals("WaitConfirm")){//草拟
            btn1.setText("审核生效");
            btn1.setTag("Confirm");
            btn2.setText("作废");
            btn2.setTag("DelPru");
            btn3.setText("删除已选商品");
            btn3.setTag("DelSku");
            btn3.setVisibility(View.VISIBLE);
        } else if(poStatus.equals("Confirmed")) {//确认
            btn1.setText("取消审核");
            btn1.setTag("UnConfirm");
            btn2.setText("完成");
            btn2.setTag("Finish");
            btn3.setText("作废");
            btn3.setTag("DelPru");
            btn3.setVisibility(View.VISIBLE);
        }else if(poStatus.equals("Finished")){//完成
            btn1.setText("取消完成");
            btn1.setTag("UnFinish");
            btn2.setText("作废");
            btn2.setTag("DelPru");
            btn3.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(btnClick);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it on the buttons.
     */
    View.OnClickListener btnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if (view == btn1) {
                String method = (String) btn1.getTag();
                mActivity.changeStatusData(method);
            } else if (view == btn2) {
                String method = (String) btn2.getTag();
                mActivity.changeStatusData(method);
            }else if (view == btn3) {
                String method = (String) btn3.getTag();
                // DelSku is set only on btn3 and goes to delSelectSku instead of changeStatusData.
                if(method.equals("DelSku")){
                    mActivity.delSelectSku();
                }else{
                    mActivity.changeStatusData(method);
                }
            }else if(view == printSetBtn) {
                mActivity.gototPrintSet();
            }
            dismiss();
        }
    };
}
