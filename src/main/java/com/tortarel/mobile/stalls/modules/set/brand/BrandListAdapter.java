/*
 * Binds each brand to an item_brand row: logo, name, ownership label, audit status with its color,
 * and authorization period. Each Holder looks up its views once when created, and convert hands
 * every item to that Holder's bindView.
 */
package com.tortarel.mobile.stalls.modules.set.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

public class BrandListAdapter extends BaseQuickAdapter<BrandItemBean, BrandListAdapter.Holder> {
    /**
     * Kept for the image loader in bindView.
     */
    private Context context;

    public BrandListAdapter(Context context) {
        super(R.layout.item_brand);
        this.context = context;
    }

    @Override
    protected void convert(BrandListAdapter.Holder helper, BrandItemBean item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {
        TextView tvStatu;
        ImageView ivLogo;
        RelativeLayout center;
        TextView tvBrandName;
        TextView tvAuthType;
        TextView tvAuthDate;

        public Holder(View view) {
            super(view);
            tvStatu = (TextView) view.findViewById(R.id.tv_statu);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            center = (RelativeLayout) view.findViewById(R.id.center);
            tvBrandName = (TextView) view.findViewById(R.id.tv_brand_name);
            tvAuthType = (TextView) view.findViewById(R.id.tv_auth_type);
            tvAuthDate = (TextView) view.findViewById(R.id.tv_auth_date);
        }

        @SuppressLint("Range")
        public void bindView(BrandItemBean model) {
            // Loads the logo with rounded corners of radius 20.
            ImageLoaderManager.loadRounderCornerImage(context, model.ImageUrl,
                    ivLogo, 20);
            tvBrandName.setText(model.BrandName);
            // A null AuthType shows empty text. Any value other than MyBrand, in any
            // letter case, shows as an authorized brand.
            if (model.AuthType != null)
                tvAuthType.setText(model.AuthType.equalsIgnoreCase("mybrand") ? "自有品牌" : "授权品牌");
            else
                tvAuthType.setText("");
            String statu = "";
            String color = "";
            // Status matches UnAudit, Audit or Fail in any letter case; an empty or other value
            // leaves both the text and the color empty.
            if (!StringUtil.isEmpty(model.Status)) {
                if (model.Status.equalsIgnoreCase("UnAudit")) {
                    statu = "审核中";
                    color = "#0C9AF8";
                } else if (model.Status.equalsIgnoreCase("Audit")) {
                    statu = "审核通过";
                    color = "#38954E";
                } else if (model.Status.equalsIgnoreCase("Fail")) {
                    statu = "审核失败";
                    color = "#FE892B";
                }
            }
            tvStatu.setText(statu);
            // unknown or missing status has no color to parse
            if (!StringUtil.isEmpty(color)) {
                tvStatu.setTextColor(Color.parseColor(color));
            }
            // A permanent authorization shows its label and ignores StartTime and EndTime.
            if (model.IsNoEnd) {
                tvAuthDate.setText("永久有效");
            } else {
                // Only the text before the first space is kept, so a value holding a date and a
                // time shows just the date. The field is overwritten in the model, so a later
                // rebind finds no space and leaves it unchanged.
                if (!StringUtil.isEmpty(model.StartTime) && model.StartTime.contains(" ")) {
                    model.StartTime = model.StartTime.split(" ")[0];
                }
                if (!StringUtil.isEmpty(model.EndTime) && model.EndTime.contains(" ")) {
                    model.EndTime = model.EndTime.split(" ")[0];
                }
                tvAuthDate.setText(model.StartTime + " ~ " + model.EndTime);
            }
        }
    }
}
