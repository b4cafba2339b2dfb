/*
 * Adapts a list of shop models to list rows, filling in the shop details and choosing which action
 * buttons each row shows. The hosting screen passes one click listener that all buttons and the
 * edit icon share. Each clickable view carries its row's model as its tag, so that listener can
 * tell which shop was tapped. Data arrive through notifyData, and the bound shop id is read once
 * from stored settings when the adapter is built, to label the bind button.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.ShopModel;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ShopModel> modelList;
    /**
     * Id of the shop the account is bound to, read only in the constructor; a later change shows
     * only once a new adapter is made.
     */
    private String u_shop;
    private View.OnClickListener listener;

    public ShopListAdapter(Context context, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
        u_shop = new JustSP(context).getJustSetting("u_shop");
    }

    /**
     * Keeps the given list reference and redraws; a null list yields zero rows through getCount.
     */
    public void notifyData(List<ShopModel> list) {
        this.modelList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList != null ? modelList.size():0;
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ShopModel shopModel = modelList.get(index);
        Holder holder;
        // A newly inflated row gets a fresh Holder stored in its tag, and a recycled row gets its
        // Holder back; bindVeiw then overwrites the row's content either way.
        if (view == null) {
            view = inflater.inflate(R.layout.item_shop_list, null);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        holder.bindVeiw(shopModel);
        return view;
    }


    class Holder {
        public TextView tvSiteBelonged, tvShopName, tvShopAccount, tvShopShortname, tvPhone,dcStatuText;
        public Button btnBind,btnZeroBuy, btnDownloadGoods, btnShouquan,btnDcSqdp,btnDcsq,btnTixian;
        public View btnsLayout,editView;
        public ShopModel mShopModel;
        public ImageView ivEdit;

        public Holder(View rootView) {
            tvSiteBelonged = (TextView) rootView.findViewById(R.id.tv_site_belonged);
            tvShopName = (TextView) rootView.findViewById(R.id.tv_shop_name);
            dcStatuText =(TextView) rootView.findViewById(R.id.tv_dc_statu) ;
            ivEdit = (ImageView) rootView.findViewById(R.id.iv_edit);
            tvShopAccount = (TextView) rootView.findViewById(R.id.tv_shop_account);
            tvShopShortname = (TextView) rootView.findViewById(R.id.tv_shop_shortname);
            tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
            btnZeroBuy = (Button) rootView.findViewById(R.id.btn_zero_buy);
            btnZeroBuy.setOnClickListener(listener);
            btnDownloadGoods = (Button) rootView.findViewById(R.id.btn_download_goods);
            btnTixian = (Button)rootView.findViewById(R.id.btn_tixian);
            btnTixian.setOnClickListener(listener);
            btnDcSqdp = (Button)rootView.findViewById(R.id.btn_spdp);
            btnDcSqdp.setOnClickListener(listener);
            btnDcsq = (Button)rootView.findViewById(R.id.btn_dcsq);
            btnDcsq.setOnClickListener(listener);
            btnDownloadGoods.setOnClickListener(listener);
            btnShouquan = (Button)rootView.findViewById(R.id.btn_shouquan);
            btnShouquan.setOnClickListener(listener);
            btnBind = (Button)rootView.findViewById(R.id.btn_bind);
            btnBind.setOnClickListener(listener);
            editView = rootView.findViewById(R.id.iv_edit);
            editView.setOnClickListener(listener);
            btnsLayout = rootView.findViewById(R.id.layout_btns);
        }

        public void bindVeiw(ShopModel model) {
            // A null site becomes empty, so the equals check on the site further down cannot
            // throw.
            if(model.shop_site == null){
                model.shop_site = "";
            }
            // A non-empty session status is appended in braces after the name, e.g. name "Shop A"
            // with status "已过期" shows "Shop A  {已过期}"; an empty status appends nothing.
            String tag = StringUtil.isEmpty(model.session_status) ? "" : ("  {" + model.session_status + "}");
            tvShopName.setText(model.shop_name + tag);
            // The span helper gets the tag text with red for the expired status and grey for every
            // other status.
            if ("已过期".equals(model.session_status)) {
                StringUtil.setSignedTxtSpan(tvShopName, 0, Color.parseColor("#ff0000"), 0, tag);
            } else {
                StringUtil.setSignedTxtSpan(tvShopName, 0, Color.parseColor("#BEBEBE"),0, tag);
            }
            tvShopAccount.setText(model.nick);
            tvShopShortname.setText(model.short_name);
            tvPhone.setText(model.phone);
            tvSiteBelonged.setText(model.shop_site);
            // These tags let the shared click listener recover the model of the row the view
            // belongs to.
            btnShouquan.setTag(model);
            btnBind.setTag(model);
            btnZeroBuy.setTag(model);
            btnDownloadGoods.setTag(model);
            editView.setTag(model);

            // The stored bound shop shows the already-bound label; every other row, and all rows
            // when no id is stored, show the bind label.
            if (!StringUtil.isEmpty(u_shop) && u_shop.equals(model.shop_id))
                btnBind.setText(context.getString(R.string.yibangding));
            else
                btnBind.setText(context.getString(R.string.bangdingdianpu));

            btnsLayout.setVisibility(model.shop_site.equals("阿里巴巴") ?
                    View.VISIBLE : View.GONE);
            dcStatuText.setText(model.platform_status);
            // The three Doucang buttons are hidden first because a recycled row may still show
            // them from a previous shop; only the checks below turn them back on.
            btnDcsq.setVisibility(View.GONE);
            btnDcSqdp.setVisibility(View.GONE);
            btnTixian.setVisibility(View.GONE);
            // For Doucang shops, a session status without 已授权 shows the register button. An
            // authorized shop with an empty or 审核失败 platform status shows the apply button, and
            // 审核通过 shows the withdraw button. Example: 已授权 with an empty platform status shows
            // only the apply button.
            if(model.shop_type.equals("Doucang")){
                boolean atuh = model.session_status != null && model.session_status.contains("已授权");
                if(!atuh){
                    btnDcsq.setVisibility(View.VISIBLE);
                }
                if(atuh&&(StringUtil.isEmpty(model.platform_status)||model.platform_status.equals("审核失败"))){
                    btnDcSqdp.setVisibility(View.VISIBLE);
                }
                if(!StringUtil.isEmpty(model.platform_status)&&model.platform_status.equals("审核通过")){
                    btnTixian.setVisibility(View.VISIBLE);
                }
            }
            btnDcsq.setTag(model);
            btnDcSqdp.setTag(model);


        }
    }
}
