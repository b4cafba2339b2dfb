/*
 * Builds a popup menu from a delimited string and shows it at once, to the left of and below an
 * anchor view. The string is split with StringUtil.splice, and each non-empty entry becomes a
 * white text row. Tapping a row posts message 88815 to the caller's Handler with the row's index
 * and text, then closes the popup. Because the constructor both builds and shows the popup,
 * dismiss and showAsDropDown act later on the same PopupWindow.
 */
package com.tortarel.mobile.stalls.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

public class WebMenuView {
    
    private PopupWindow pop;
    private LinearLayout menuPop;
    private int txtColor = Color.parseColor("#ffffff");
    private Handler handler;

    @SuppressWarnings({ "deprecation", "static-access" })
    public WebMenuView(Context context, Handler _handler, String menuStr, View v) {

        handler = _handler;

        LayoutInflater lInflater = LayoutInflater.from(context);
        View contentView = lInflater.inflate(R.layout.view_webmenu, null);
        pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_translucent));
        menuPop = (LinearLayout)contentView.findViewById(R.id.webMenuPop);
        String[] menuList = StringUtil.splice(menuStr);
        for (int i = 0; i < menuList.length; i++) {
            // Empty entries get no row, but the tag still keeps the loop index i, so indexes can
            // have gaps. For example, entries "A", "", "B" give rows tagged 0 and 2.
            if (menuList[i].length() > 0){
                TextView txt = new TextView(context);
                txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 1));
                txt.setPadding(0,DisplayUtil.dip2px(context, 5),0,DisplayUtil.dip2px(context, 5));
                txt.setGravity(Gravity.LEFT);
                txt.setTextColor(txtColor);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 16sp.
                txt.setTextSize(2, 16);
                txt.setText(menuList[i]);
                txt.setTag(i);
                menuPop.addView(txt);
                txt.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        int position = (Integer)v.getTag();
                        String text = ((TextView)v).getText().toString();
                        SendMsg(88815, String.valueOf(position), text);
                        dismiss();
                    }
                });
            }
        }

        // The popup is measured with UNSPECIFIED specs so that getMeasuredWidth has a value before
        // the popup is shown, because the x offset below needs that width.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        v.getLocationOnScreen(location);// 获取锚点视图在屏幕上的位置
        // The right edge of the popup ends 31dp left of the anchor, and its top sits 6dp below the
        // anchor. Example with density 2, an anchor at (500,100) of height 40 and a popup 200px
        // wide: x = 500-200-62 = 238 and y = 100+40+12 = 152.
        pop.showAtLocation(
            v,
            Gravity.NO_GRAVITY,
            location[0] - contentView.getMeasuredWidth() - DisplayUtil.dip2px(context, 31f),
            location[1] + v.getHeight() + DisplayUtil.dip2px(context, 6f));
    }

    public void dismiss() {
        pop.dismiss();
    }
    
    /**
     * Shows the same popup again under the anchor. Focus, outside touch and the dismiss listener
     * are set after showing, and update() then applies them to the visible window.
     */
    public void showAsDropDown(View anchor, OnDismissListener listener) {
        DebugLog.e(String.valueOf(menuPop.getWidth()));
        pop.showAsDropDown(anchor, 0, 0);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(listener);
        pop.update();
    }

    /**
     * Packs both strings into the message Bundle under "content" and "content2". A row tap passes
     * the index as a string and the row text. The handler given to the constructor must not be
     * null.
     */
    protected void SendMsg(int what, String content, String content2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("content2", content2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
