/*
 * Binds ShopModel rows to the shop list item layout through the inner Holder. Every action view in
 * a row shares the one click listener passed in by the owner. Each bound view carries the row's
 * ShopModel as its tag, which is how the listener knows which shop was clicked. The bind button's
 * label comes from the u_shop setting, which is read once when the adapter is built.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;

import java.util.regex.Pattern;

public class ShopListAdapter extends BaseQuickAdapter<ShopModel, ShopListAdapter.Holder> {

    private View.OnClickListener listener;
    private Context context;
    /**
     * Read once in the constructor; later changes to the setting show only in a new adapter.
     */
    private String u_shop;

    public ShopListAdapter(Context context, View.OnClickListener listener) {
        super(R.layout.item_shop_list);
        this.listener = listener;
        this.context = context;
        u_shop = new JustSP(context).getJustSetting("u_shop");
    }

    @Override
    protected void convert(Holder helper, ShopModel item) {
        // All binding is done by the holder itself.
        helper.bindVeiw(item);
    }

    public class Holder extends BaseViewHolder {
        public TextView tvSiteBelonged;
        public TextView tvShopName;
        public TextView dcStatuText;//平台店铺审核状态
        public ImageView ivEdit;
        public TextView tvShopAccount;
        public TextView tvShopShortname;
        public TextView tvPhone;
        public TextView btnZeroBuy;
        public TextView btnDownloadGoods;

        public TextView btnTixian; //1688提现
        public TextView btnDcSqdp; //申请店铺
        public TextView btnDcsq; //垫仓申请
        public TextView btnShouquan;//货源授权
        public TextView btnBind;//绑定

        public View editView;
        public View btnsLayout;

        public ShopModel mShopModel;

        public Holder(View itemView) {
            super(itemView);
            tvSiteBelonged = (TextView) itemView.findViewById(R.id.tv_site_belonged);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            dcStatuText = (TextView) itemView.findViewById(R.id.tv_dc_statu);
            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            tvShopAccount = (TextView) itemView.findViewById(R.id.tv_shop_account);
            tvShopShortname = (TextView) itemView.findViewById(R.id.tv_shop_shortname);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            btnZeroBuy = (TextView) itemView.findViewById(R.id.btn_zero_buy);
            // Listeners are attached once per holder, while tags are reset on every bind, because
            // holders are reused for other rows.
            btnZeroBuy.setOnClickListener(listener);
            btnDownloadGoods = (TextView) itemView.findViewById(R.id.btn_download_goods);
            btnTixian = (TextView) itemView.findViewById(R.id.btn_tixian);
            btnTixian.setOnClickListener(listener);
            btnDcSqdp = (TextView) itemView.findViewById(R.id.btn_spdp);
            btnDcSqdp.setOnClickListener(listener);
            btnDcsq = (TextView) itemView.findViewById(R.id.btn_dcsq);
            btnDcsq.setOnClickListener(listener);
            btnDownloadGoods.setOnClickListener(listener);
            btnShouquan = (TextView) itemView.findViewById(R.id.btn_shouquan);
            btnShouquan.setOnClickListener(listener);
            btnBind = (TextView) itemView.findViewById(R.id.btn_bind);
            btnBind.setOnClickListener(listener);

            editView = itemView.findViewById(R.id.iv_edit);
            editView.setOnClickListener(listener);
            btnsLayout = itemView.findViewById(R.id.layout_btns);
        }

        public void bindVeiw(ShopModel shopModel) {
            // Changes the model itself: a null site becomes empty, so the equals call on the
            // buttons-layout visibility cannot throw.
            if (shopModel.shop_site == null) {
                shopModel.shop_site = "";
            }
            String statu = "";
            // Example: shop_name "A" with a non-empty session_status "S" is shown as "A  {S}". An
            // empty status adds no suffix.
            if (!StringUtil.isEmpty(shopModel.session_status)) {
                statu = "  {" + shopModel.session_status + "}";
            }
            tvShopName.setText(shopModel.shop_name + statu);
            // The expired status passes red to the span helper and any other status passes grey,
            // with the same suffix text.
            if ("已过期".equals(shopModel.session_status)) {
                StringUtil.setSignedTxtSpan(tvShopName, 0, Color.parseColor("#ff0000"), 0, statu);
            } else {
                StringUtil.setSignedTxtSpan(tvShopName, 0, Color.parseColor("#BEBEBE"), 0, statu);
            }
            tvShopAccount.setText(shopModel.nick);
            tvShopShortname.setText(shopModel.short_name);
            tvPhone.setText(shopModel.phone);
            tvSiteBelonged.setText(shopModel.shop_site);

            btnShouquan.setTag(shopModel);
            btnBind.setTag(shopModel);
            btnZeroBuy.setTag(shopModel);
            btnDownloadGoods.setTag(shopModel);
            editView.setTag(shopModel);
            // This is a whole-id test on the stored u_shop string. ShopSetActivity decides bind
            // or unbind with the same test, so the label and the action agree.
            if (!StringUtil.isEmpty(u_shop) && Pattern.compile("(?<!\\w)" + Pattern.quote(shopModel.shop_id) + "(?!\\w)").matcher(u_shop).find()) {
                btnBind.setText("解除绑定");
            } else {
                btnBind.setText(context.getString(R.string.bangdingdianpu));
            }
            // The action button row is shown only for one exact site value; every other site,
            // including the empty one, hides it.
            btnsLayout.setVisibility(shopModel.shop_site.equals("阿里巴巴")?View.VISIBLE:View.GONE);

            dcStatuText.setText(shopModel.platform_status);
            // These three buttons are hidden on every bind, yet two of them are still tagged
            // below.
            btnDcsq.setVisibility(View.GONE);
            btnDcSqdp.setVisibility(View.GONE);
            btnTixian.setVisibility(View.GONE);
            btnDcsq.setTag(shopModel);
            btnDcSqdp.setTag(shopModel);
        }
    }
}
