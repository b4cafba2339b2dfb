/*
 * Shows a prompt that cannot be cancelled, with one message and either one button or a
 * cancel/confirm pair, set up through an arguments Bundle. The static factories fill the Bundle:
 * createOneBtn sets DIALOG_SINGLE, which selects single-button mode, and createTwoBtn sets the
 * cancel and submit labels instead. onCreate copies the labels out of the Bundle, and initView
 * applies them and picks the mode. Every button click reports a ClickType to the optional listener
 * and then dismisses the dialog.
 */
package com.tortarel.mobile.stalls.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.dialog.BaseDialogFragment;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

/**
 * 通用提示对话框，支持单按钮与双按钮
 */
public class DialogCreator extends BaseDialogFragment {

    /**
     * Bundle keys shared by the factories and onCreate. Callers who build their own Bundle for
     * newInstance(Bundle) must use these same keys.
     */
    public static String DIALOG_TITLE = "dialog://title";
    public static String DIALOG_INFO = "dialog://info";
    public static String DIALOG_SUBMIT = "dialog://submit";
    public static String DIALOG_CANCEL = "dialog://cancel";
    public static String DIALOG_SINGLE = "dialog://single";
    /**
     * Kept only in this field, not in the Bundle, so it comes from newInstance or setListener and
     * not from the arguments.
     */
    private OnClickButtonListener listener = null;
    private String infoStr;
    private String submitStr;
    private String cancelStr;
    private String singleStr;
    TextView tvTitle;
    TextView tvInfor;
    TextView tvCancel;
    TextView tvSubmit;
    TextView singleTv;
    LinearLayout bottomContainer;
    LinearLayout contentView;

    public DialogCreator() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments. Every factory sets a Bundle, but a fragment made with the
        // bare constructor and no setArguments fails here.
        Bundle arguments = getArguments();
        // Text set through setTitle beforehand takes precedence over DIALOG_INFO. Missing button
        // labels default to "".
        if (StringUtil.isEmpty(infoStr)) {
            infoStr = arguments.getString(DIALOG_INFO, "");
        }

        submitStr = arguments.getString(DIALOG_SUBMIT, "");
        cancelStr = arguments.getString(DIALOG_CANCEL, "");
        singleStr = arguments.getString(DIALOG_SINGLE, "");
        // The back key and outside taps do not close the dialog; only the buttons do, and every
        // button click dismisses it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_comm_layout, null);
        initView(inflate);
        initEvent();
        return inflate;
    }
    /**
     * Sets the message shown in tv_infor, not tv_title. It only takes effect if called before
     * onCreateView runs initView.
     */
    public void setTitle(String title){
        this.infoStr = title;
    }

    protected void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvInfor = (TextView) view.findViewById(R.id.tv_infor);
        singleTv = (TextView) view.findViewById(R.id.single_tv);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        bottomContainer = (LinearLayout) view.findViewById(R.id.bottom_container);
        contentView = (LinearLayout) view.findViewById(R.id.content_view);
        if (infoStr != null) {
            tvInfor.setText(infoStr);
        }
        // A non-empty DIALOG_SINGLE selects single-button mode and hides the two-button bar.
        // createTwoBtn never sets this key, so dialogs built by it always show the pair.
        if (!TextUtils.isEmpty(singleStr)) {
            singleTv.setText(singleStr);
            singleTv.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            if (tvSubmit != null) {
                tvSubmit.setText(submitStr);
            }
            if (tvCancel != null) {
                tvCancel.setText(cancelStr);
            }
            singleTv.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        tvSubmit.setOnClickListener(onClickListener);
        singleTv.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The single button and any unexpected id both report CANCEL. dismiss runs whether or not a
     * listener is set, so every click closes the dialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        listener.onClick(v, ClickType.CANCEL);
                        break;
                    case R.id.tv_submit:
                        listener.onClick(v, ClickType.CONFIRM);
                        break;
                    case R.id.single_tv:
                        listener.onClick(v, ClickType.CANCEL);
                        break;
                    default:
                        listener.onClick(v, ClickType.CANCEL);
                        break;
                }

            }
            DialogCreator.this.dismiss();
        }
    };

    public interface OnClickButtonListener {
        void onClick(View view, ClickType type);
    }

    /**
     * Each constant carries a numeric code returned by getType (0, 1 and 3); toString returns the
     * constant's name.
     */
    public enum ClickType {
        CONFIRM(0),
        CANCEL(1),
        UNKNOWN(3);

        private int type = 0;

        ClickType(int t) {
            this.type = t;
        }

        public int getType() {
            return this.type;
        }

        @Override
        public String toString() {
            return this.name();
        }

    }

    /**
     * The listener is attached only when it is non-null; otherwise the field stays null and clicks
     * only dismiss.
     */
    public static DialogCreator newInstance(Bundle args, OnClickButtonListener listener) {
        DialogCreator fragment = new DialogCreator();
        if (listener != null)
            fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    public static DialogCreator newInstance(Bundle args) {
        return newInstance(args, null);
    }

    public static DialogCreator newInstance(String info, String cancel, String submit, OnClickButtonListener listener) {
        return newInstance(createTwoBtn(info, cancel, submit), listener);
    }

    public static DialogCreator newInstance(String info, String single, OnClickButtonListener listener) {
        return newInstance(createOneBtn(info, single), listener);
    }


    public void setListener(OnClickButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * An empty or null label falls back to "确定". DIALOG_SINGLE is therefore always non-empty, and
     * these dialogs always open in single-button mode.
     */
    private static Bundle createOneBtn(String info, String single) {
        Bundle bundle = new Bundle();
        String singleText = TextUtils.isEmpty(single) ? "确定" : single;
        bundle.putString(DIALOG_INFO, info);
        bundle.putString(DIALOG_SINGLE, singleText);
        return bundle;
    }

    /**
     * Empty or null labels fall back to "取消" and "确定". DIALOG_SINGLE is left unset, which keeps
     * the two-button layout.
     */
    protected static Bundle createTwoBtn(String info, String cancel, String
            submit) {
        Bundle bundle = new Bundle();
        String cancelText = TextUtils.isEmpty(cancel) ? "取消" : cancel;
        String submitText = TextUtils.isEmpty(submit) ? "确定" : submit;
        bundle.putString(DIALOG_INFO, info);
        bundle.putString(DIALOG_CANCEL, cancelText);
        bundle.putString(DIALOG_SUBMIT, submitText);
        return bundle;
    }
}
