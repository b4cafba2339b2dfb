/*
 * An on-screen numeric keypad that edits a bound EditText instead of the soft keyboard. Each key's
 * view tag is the text it inserts at the cursor. "x" deletes the character before the cursor, and
 * "." can also enter a leading minus when the point key's label allows it. Every edit is built on
 * a copy of the text and applied only if the integer part stays within maxNum digits and the
 * fraction within maxFloat digits.
 */
package com.tortarel.mobile.stalls.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

/**
 * 数字键盘
 */
public class KeyBordView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private EditText inputEdit;  //需要绑定输入的editview
    private View delView;
    private TextView pointView;
    /**
     * Digit limits checked after every key press; setMaxNum changes both at once.
     */
    private int maxNum = 8;  //整数最大长度
    private int maxFloat = 4; //小数点后最大长度
    int counter = 0;

    public KeyBordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_keybord_2, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(contentView, params);

        contentView.findViewById(R.id.view_0).setOnClickListener(this);
        contentView.findViewById(R.id.view_1).setOnClickListener(this);
        contentView.findViewById(R.id.view_2).setOnClickListener(this);
        contentView.findViewById(R.id.view_3).setOnClickListener(this);
        contentView.findViewById(R.id.view_4).setOnClickListener(this);
        contentView.findViewById(R.id.view_5).setOnClickListener(this);
        contentView.findViewById(R.id.view_6).setOnClickListener(this);
        contentView.findViewById(R.id.view_7).setOnClickListener(this);
        contentView.findViewById(R.id.view_8).setOnClickListener(this);
        contentView.findViewById(R.id.view_9).setOnClickListener(this);
        pointView = (TextView) contentView.findViewById(R.id.view_10);
        pointView.setOnClickListener(this);
        contentView.findViewById(R.id.view_11).setOnClickListener(this);
        delView = contentView.findViewById(R.id.view_12);
        delView.setOnClickListener(this);
        // Long-pressing view_11 clears the whole bound field.
        contentView.findViewById(R.id.view_11).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputEdit.setText("");
                return true;
            }
        });
    }

    /**
     * The view's context must be an Activity, because it is cast here to pass to
     * ViewUtil.forbidSoft.
     */
    public void bindEdit(EditText edit) {
        inputEdit = edit;
        ViewUtil.forbidSoft(edit, (Activity) mContext);
    }

    /**
     * The label "·/-" lets the point key type a minus at the start of the text; the label "·"
     * makes it decimal-only.
     */
    public void setDelKeyVisible(boolean flag) {
        pointView.setText(flag ? "·/-" : "·");
    }

    public void setPointText(String str) {
        pointView.setText(str);
    }

    public void setMaxNum(int maxNumber, int maxF) {
        maxNum = maxNumber;
        maxFloat = maxF;
    }

    @Override
    public void onClick(View v) {
        if (inputEdit == null) {
            return;
        }
        // The tag is the text the key types, for example "7", and the cursor position decides
        // where it is inserted.
        String num = (String) v.getTag();
        String str = inputEdit.getText().toString();
        StringBuffer sb = new StringBuffer(str);
        int index = inputEdit.getSelectionStart();
        if (num.equals("-")) {
            if (index != 0 || str.contains("-")) {
                return;
            }
        }
        // A point key with an empty label is disabled entirely.
        if (num.equals(".") && pointView.getText().toString().equals("")) {
            return;
        }
        // At the start of the text, the point key becomes a minus, but only under the "·/-" label
        // and only if there is no minus yet. Elsewhere it is refused right after a leading "-" or
        // when a point already exists.
        if (num.equals(".")) {
            if (index == 0) {
                if (pointView.getText().equals("·")) {
                    return;
                }
                num = "-";
                if (str.contains("-")) {
                    return;
                }
            } else if ((index == 1 && str.startsWith("-")) || str.contains(".")) {
                return;
            }
        }
        // index is lowered by 2 so that setSelection(index + 1) leaves the cursor where the
        // deleted character was. For example, deleting at the end of "123" (cursor 3) gives "12"
        // with the cursor at 2.
        if (num.equals("x")) {
            if (index == 0) {
                return;
            }
            sb.delete(index - 1, index);
            index -= 2;
        } else {
            sb.insert(index, num);
        }
        // With maxNum 8, a ninth integer digit (counted without "-") makes the key do nothing and
        // the field stays unchanged. The same happens when the fraction would grow past maxFloat.
        String[] tmp = StringUtil.split(sb.toString(), '.');
        if (("" + StringUtil.toInt(tmp[0])).replace("-", "").length() > maxNum) {
            return;
        }
        if (tmp.length == 2 && tmp[1].length() > maxFloat) {
            return;
        }
        // After an insertion, the cursor ends one place to the right of where it was.
        inputEdit.setText(sb.toString());
        inputEdit.setSelection(index + 1);
    }
}
