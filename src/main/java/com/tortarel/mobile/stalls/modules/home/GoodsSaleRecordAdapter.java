/*
 * Binds one ranked sales row per ReportGoodsReceptionBean: a rank number, the goods name, the
 * kuanhao label with i_id, a loaded picture, and two figures for quantity and amount.
 * BaseQuickAdapter calls convert for each row, and convert hands the work to Holder.bindView. The
 * public orderByCount flag is the only state shared across rows, and it decides which of the two
 * figures is shown first.
 */
package com.tortarel.mobile.stalls.modules.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

public class GoodsSaleRecordAdapter extends BaseQuickAdapter<ReportGoodsReceptionBean, GoodsSaleRecordAdapter.Holder> {
    /**
     * When true, tvText1 holds the quantity and tvText2 the amount; when false they swap. The next
     * bind reads the flag, so rows already bound keep their old layout until they are rebound.
     */
    public boolean orderByCount = true;
    private Context context;

    public GoodsSaleRecordAdapter(Context context) {
        super(R.layout.item_goods_sale_record);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, ReportGoodsReceptionBean item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {
        public View numBgView;
        public TextView tvNum;
        public TextView tvGoodsName;
        public ImageView ivGoods;
        public TextView tvIId;
        public LinearLayout layoutLeft;
        public TextView tvText1;
        public TextView tvText2;
        public LinearLayout layoutRight;
        public View view;

        public Holder(View view) {
            super(view);
            numBgView = view.findViewById(R.id.view_num_bg);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            ivGoods = (ImageView) view.findViewById(R.id.iv_goods);
            tvIId = (TextView) view.findViewById(R.id.tv_i_id);
            layoutLeft = (LinearLayout) view.findViewById(R.id.layout_left);
            tvText1 = (TextView) view.findViewById(R.id.tv_text_1);
            tvText2 = (TextView) view.findViewById(R.id.tv_text_2);
            layoutRight = (LinearLayout) view.findViewById(R.id.layout_right);
        }

        public void bindView(ReportGoodsReceptionBean item) {
            // The rank is 1-based and skips header rows. For example, with one header, adapter
            // position 3 gives 3 + 1 - 1 = "3".
            tvNum.setText((getAdapterPosition() + 1 - getHeaderLayoutCount()) + "");
            // Only rows 0 to 2 after the headers keep the background badge and white text. From
            // the fourth row on the badge is hidden and the number turns gray.
            numBgView.setVisibility((getAdapterPosition() - getHeaderLayoutCount()) > 2 ? View.GONE : View.VISIBLE);
            tvNum.setTextColor((getAdapterPosition() - getHeaderLayoutCount()) > 2 ? Color.parseColor("#999999") : Color.parseColor("#ffffff"));

            tvGoodsName.setText(item.name);
            tvIId.setText(context.getString(R.string.kuanhao) + ":" + item.i_id);
            ImageLoaderManager.loadImage(context, item.pic, ivGoods);

            // Cuts the quantity at the first dot, so "12.50" becomes "12". The bean itself is
            // changed, so later binds see the cut value.
            if (item.qty.contains(".")) {
                item.qty = item.qty.substring(0, item.qty.indexOf("."));
            }
            if (orderByCount) {
                tvText1.setText(item.qty + " " + context.getString(R.string.jian));
                tvText2.setText(CurrencyUtil.getCurrencyFormat(item.amount));
                // The unit text that follows the figure in tvText1, either the jian string or the
                // currency string, is passed to the span helper together with the same numeric
                // arguments in both branches.
                StringUtil.setSignedTxtSpan(tvText1, 10, 0, 0, context.getString(R.string.jian));
            } else {
                tvText1.setText(CurrencyUtil.getCurrencyFormat(item.amount));
                tvText2.setText(item.qty + " " + context.getString(R.string.jian));
                StringUtil.setSignedTxtSpan(tvText1, 10, 0, 0, context.getString(R.string.currency));
            }
        }
    }
}
