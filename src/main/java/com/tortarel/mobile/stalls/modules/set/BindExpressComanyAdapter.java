/*
 * Lists express companies in a row-per-item list, where each row toggles whether that company is
 * bound. Tapping an unbound row calls BindLogisticsCompany and tapping a bound one calls
 * DelLogisticsCompany, each sending the company's lc_id. The adapter is the click listener for
 * every row's toggle and finds the item through the view's tag. After a successful request it
 * flips binded on that item and redraws the whole list. Rows whose lc_id is empty show only a
 * title text instead of the toggle.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.order.model.ExpressCompanyModel;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class BindExpressComanyAdapter extends BaseQuickAdapter<ExpressCompanyModel, BindExpressComanyAdapter.Holder> implements View.OnClickListener {

    /**
     * Must be an Activity, since the requests and dialogs cast it to one.
     */
    private Context context;
    /**
     * Item changed by the most recent successful bind or unbind request.
     */
    private ExpressCompanyModel curSelectedModel;

    public BindExpressComanyAdapter(Context context) {
        super(R.layout.textview_select_right);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, ExpressCompanyModel item) {
        helper.bindView(item);
    }

    @Override
    public void onClick(View view) {
        ExpressCompanyModel expressCompanyModel = (ExpressCompanyModel) view.getTag();
        if (!expressCompanyModel.binded) {
            bindLogisticsCompany(expressCompanyModel);
        } else {
            deleteBind(expressCompanyModel);
        }

    }

    private void bindLogisticsCompany(ExpressCompanyModel expressCompanyModel) {
        List<Object> paramas = new ArrayList<>();
        paramas.add(expressCompanyModel.lc_id);
        JustRequestUtil.post((Activity) context, BaseActivity.URL_DATA, "BindLogisticsCompany", paramas,  new RequestCallBack() {
            @Override
            public void onSuccess(Object big) {
                // The item is changed in place, so notifyDataSetChanged redraws its toggle with
                // the new selected state.
                curSelectedModel=expressCompanyModel;
                curSelectedModel.binded = true;
                ToastUtil.getInstance().showToast("绑定成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.sendShowMessage((Activity) context,message, null);
            }
        });
    }

    private void deleteBind(ExpressCompanyModel expressCompanyModel) {
        List<Object> paramas = new ArrayList<>();
        paramas.add(expressCompanyModel.lc_id);
        JustRequestUtil.post((Activity) context, BaseActivity.URL_DATA, "DelLogisticsCompany", paramas,  new RequestCallBack() {
            @Override
            public void onSuccess(Object big) {
                curSelectedModel=expressCompanyModel;
                curSelectedModel.binded = false;
                ToastUtil.getInstance().showToast("解绑成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.sendShowMessage((Activity) context, message, null);
            }
        });
    }

    public class Holder extends BaseViewHolder {
        public TextView textView;
        public TextView titleText;

        @SuppressWarnings("deprecation")
        public Holder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.box);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            // The toggle gets its right-side image and the adapter's click listener once per view
            // holder rather than on every bind.
            if (textView != null) {
                ViewUtil.setRightBtnImg(textView, 0, 0, 18, 18);
                textView.setOnClickListener(BindExpressComanyAdapter.this);
            }
        }

        /**
         * An empty lc_id marks a title-only row: the title shows and the toggle hides, and
         * otherwise the reverse. The tag carries the item for onClick, and the selected state
         * mirrors binded.
         */
        public void bindView(ExpressCompanyModel dataModel) {
            textView.setVisibility(StringUtil.isEmpty(dataModel.lc_id) ? View.GONE : View.VISIBLE);
            titleText.setVisibility(StringUtil.isEmpty(dataModel.lc_id) ? View.VISIBLE : View.GONE);
            titleText.setText(dataModel.lc_name);
            textView.setText(dataModel.lc_name);
            textView.setTag(dataModel);
            textView.setSelected(dataModel.binded);
        }
    }
}
