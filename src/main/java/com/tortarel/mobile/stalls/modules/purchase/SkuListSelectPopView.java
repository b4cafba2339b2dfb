/*
 * Shows a filter pop-up under the top bar of the product list, taking a product id, a product name
 * and a third id, and dims the activity while it is open. The constructor inflates the layout,
 * shows the pop-up at once and wires its buttons. Confirm passes the three inputs to the
 * activity's initSearchCondition, which restarts the search at page 1. The activity keeps one
 * instance, reopens it through notifyView, and fills the id field from scan results through
 * setScanEdit.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

import java.util.ArrayList;
import java.util.List;

public class SkuListSelectPopView {

    private ListView mOrderinfo_popview_lv;
    private TextView mSure;
    private TextView mCancle;
    private List<String> mList = new ArrayList<String>();
    private final PopupWindow popWindow;
    final private View view;
    private SkuListActivity mActivity;
    private View mView;
    private EditText mSkuId;
    private EditText mSkuName;
    private EditText mKuangId;
    private ImageView mScan;
    private ImageView mClose;
    private final int height;
    private String mStr;

    /**
     * The context must be a SkuListActivity, because it is cast to one for the callbacks.
     */
    public SkuListSelectPopView(Context context, String str, View v) {
        mActivity = (SkuListActivity) context;
        mView = v;
        // Assigned before initComponse, which uses it to prefill the product id field.
        mStr = str;
        view = LayoutInflater.from(context).inflate(
                R.layout.view_popupwindow_skulist, null);
        initComponse(view);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp;
        lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;

        // Dimming sets window alpha to 0.7 with FLAG_DIM_BEHIND; the dismiss listener below sets
        // alpha back to 1 and clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable is set so that outside touches can dismiss the pop-up, which
        // PopupWindow needs on older platform versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // The vertical offset is 50 dp, converted by DisplayUtil.dip2px, plus the status bar
        // height. For example, 150 px and 72 px give an offset of 222 px from the top.
        height = DisplayUtil.dip2px(context, 50.0f) + getActionBarHeight(context);
        popWindow.showAtLocation(mView, Gravity.TOP, 0, height);
        popWindow.update();
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String skuid = "";
                String skuname = "";
                String kuangid = "";
                // Empty or missing inputs are sent as empty strings.
                if (mSkuId.getText() != null) {
                    skuid = mSkuId.getText().toString();
                }
                if (mSkuName.getText() != null) {
                    skuname = mSkuName.getText().toString();
                }
                if (mKuangId.getText() != null) {
                    kuangid = mKuangId.getText().toString();
                }
                // The activity reloads immediately, so the pop-up closes after the new request has
                // started.
                mActivity.initSearchCondition(skuid, skuname, kuangid);
                popWindow.dismiss();
            }
        });
        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.scan();
            }
        });
    }

    private void initComponse(View view) {
        mScan = (ImageView) view.findViewById(R.id.skulist_scan);
        mClose = (ImageView) view.findViewById(R.id.sku_list_close);
        mSkuId = (EditText) view.findViewById(R.id.skulist_input_skuid);
        mSkuName = (EditText) view.findViewById(R.id.skulist_input_skuname);
        mKuangId = (EditText) view.findViewById(R.id.skulist_input_kuangid);
        mSure = (TextView) view.findViewById(R.id.skulist_sure);
        mCancle = (TextView) view.findViewById(R.id.skulist_cancle);
        if (!StringUtil.isEmpty(mStr)) {
            mSkuId.setText(mStr);
        }
    }

    public void setScanEdit(String str) {

        mSkuId.setText(str);
    }

    /**
     * Repeats the constructor's dim and show steps, then clears all three inputs so that each
     * opening starts with no filters.
     */
    public void notifyView() {
        WindowManager.LayoutParams lp;
        lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;

        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        popWindow.showAtLocation(mView, Gravity.TOP, 0, height);
        popWindow.update();
        reset();
    }

    /**
     * 初始化
     */
    private void reset() {
        if (mSkuId != null) {
            mSkuId.setText("");
        }
        if (mSkuName != null) {
            mSkuName.setText("");
        }
        if (mKuangId != null) {
            mKuangId.setText("");
        }
    }

    // Height of the system status bar, 0 if unavailable
    private int getActionBarHeight(Context context) {
        int result = 0;
        try {
            int resourceId = context.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is not found, so result stays 0.
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

        }


        return result;
    }

}
