/*
 * Binds a list of distributor records to item rows that switch between a read-only layout and an
 * edit layout, and shows one of two empty-state views depending on which load method supplied the
 * data. Each row's edit icon routes to the adapter's own onClick, which flags that record for
 * editing and redraws the list. The other row buttons and the status switch forward to listeners
 * supplied through setListener, reading row values from view tags set in bindView. setListener and
 * both empty views must be set before rows are created or data is loaded.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.DistributorModel;

import java.util.List;

public class DistributionListAdapter extends BaseQuickAdapter<DistributorModel,DistributionListAdapter.ViewHolder> implements View.OnClickListener{
    private Context context;

    public DistributionListAdapter(Context context) {
        super(R.layout.item_distribution_content);
        this.context = context;
    }

    /**
     * Shown when a filtered result is empty; set through setV2.
     */
    private View emtypFilterView;
    /**
     * Shown when a full load is empty; set through setV1.
     */
    private View emtypView;

    public void setV1(View v){
        emtypView = v;
    }

    public void setV2(View v){
        emtypFilterView = v;
    }

    /**
     * Unlike setNewData, an empty list here shows the filter-empty view instead of the plain empty
     * view. A null list counts as not empty and hides both views. Both empty views must already be
     * set, or the visibility calls throw.
     */
    public void setFilterData(List<DistributorModel> data) {
        super.setNewData(data);
        if(data != null && data.isEmpty()){
            emtypFilterView.setVisibility(View.VISIBLE);
            emtypView.setVisibility(View.GONE);
        }else{
            emtypView.setVisibility(View.GONE);
            emtypFilterView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list shows the plain empty view and hides the filter one; a null or non-empty list
     * hides both.
     */
    @Override
    public void setNewData(List<DistributorModel> data) {
        super.setNewData(data);
        if(data != null && data.isEmpty()){
            emtypView.setVisibility(View.VISIBLE);
            emtypFilterView.setVisibility(View.GONE);
        }else{
            emtypView.setVisibility(View.GONE);
            emtypFilterView.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener;
    SlideSwitch.SlideSwitchListener switchListener;
    /**
     * Must be called before any row is created, because each ViewHolder reads these fields only
     * once, in its constructor; rows built earlier keep no listeners.
     */
    public void setListener(View.OnClickListener listener, SlideSwitch.SlideSwitchListener swichListener) {
        this.clickListener = listener;
        this.switchListener = swichListener;
    }

    @Override
    protected void convert(ViewHolder helper, DistributorModel item) {
        helper.bindView(item);
    }


    @Override
    public void onClick(View v) {
        // The edit icon's tag is the row's model, set in bindView, so this flags that record and
        // redraws every row so bindView shows its edit layout.
        DistributorModel model = (DistributorModel) v.getTag();
        model.isEditStatu = true;
        notifyDataSetChanged();
    }

    /**
     * Inner class, so it can read the adapter's listeners and context.
     */
    public class ViewHolder extends BaseViewHolder {
        public RadioButton[] levelBtnArray = new RadioButton[5];
        public View contentView,editLayout,ivEdit,showLayout,view;
        public Button updateBtn;
        public TextView tvName,tvEditName,tvMoeny,tvLevel,tvEditNum,tvNum,tvStatu,tvRemark,btnMoneyManage,btnAddress,tvFlowLook,btnMoneyLook;
        public EditText edRemark;
        public SlideSwitch swichBind;
        public ImageView qianImg;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            updateBtn = itemView.findViewById(R.id.btn_commit);
            showLayout = itemView.findViewById(R.id.layout_show);
            editLayout = itemView.findViewById(R.id.layout_edit);
            ivEdit = itemView.findViewById(R.id.iv_edit);
            tvName =  itemView.findViewById(R.id.tv_name);
            tvEditName =  itemView.findViewById(R.id.tv_name_edit);
            tvMoeny = itemView.findViewById(R.id.tv_moeny);
            tvLevel =  itemView.findViewById(R.id.tv_level);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvEditNum =  itemView.findViewById(R.id.tv_num_edit);
            btnMoneyManage =  itemView.findViewById(R.id.btn_money_manage);
            btnAddress =  itemView.findViewById(R.id.btn_address);
            tvFlowLook =  itemView.findViewById(R.id.tv_flow_look);
            btnMoneyLook =  itemView.findViewById(R.id.btn_money_look);
            swichBind =  itemView.findViewById(R.id.swich_bind);
            tvRemark =  itemView.findViewById(R.id.tv_remark);
            tvStatu =  itemView.findViewById(R.id.tv_statu);
            edRemark =  itemView.findViewById(R.id.ed_remark);
            contentView = itemView.findViewById(R.id.layout_content);
            qianImg = itemView.findViewById(R.id.icon_qian);

            ViewUtil.setRightBtnImg(tvLevel,0,1,10,7);
            ViewUtil.setRightBtnImg(tvRemark,0,0,12,12);


            // Listeners are attached once per holder rather than per bind; the shared click
            // listener tells rows apart by the tags set in bindView.
            if(clickListener !=null){
                tvLevel.setOnClickListener(clickListener);
                btnMoneyManage.setOnClickListener(clickListener);
                btnAddress.setOnClickListener(clickListener);
                tvFlowLook.setOnClickListener(clickListener);
                btnMoneyLook.setOnClickListener(clickListener);
                tvRemark.setOnClickListener(clickListener);
                updateBtn.setOnClickListener(clickListener);
            }

            if(switchListener !=null){
                swichBind.setSlideSwitchListener(switchListener);
            }

            ivEdit.setOnClickListener(DistributionListAdapter.this);

            levelBtnArray[0] = itemView.findViewById(R.id.btn_level_1);
            levelBtnArray[1] = itemView.findViewById(R.id.btn_level_2);
            levelBtnArray[2] = itemView.findViewById(R.id.btn_level_3);
            levelBtnArray[3] = itemView.findViewById(R.id.btn_level_4);
            levelBtnArray[4] = itemView.findViewById(R.id.btn_level_5);

            ViewUtil.setLeftBtnImg(levelBtnArray[0],18);
            ViewUtil.setLeftBtnImg(levelBtnArray[1],18);
            ViewUtil.setLeftBtnImg(levelBtnArray[2],18);
            ViewUtil.setLeftBtnImg(levelBtnArray[3],18);
            ViewUtil.setLeftBtnImg(levelBtnArray[4],18);
        }

        public void bindView(DistributorModel model) {
            if(model.isEditStatu){
                editLayout.setVisibility(View.VISIBLE);
                showLayout.setVisibility(View.GONE);
            }else{
                editLayout.setVisibility(View.GONE);
                showLayout.setVisibility(View.VISIBLE);
            }
            ivEdit.setTag(model);
            tvName.setText(model.name);
            tvEditName.setText(model.name);

            // An empty unpaid amount is written back to the model as "0", so the parse below and
            // the currency formatting both get a number.
            if(StringUtil.isEmpty(model.unpay)) {
                model.unpay = "0";
            }
            //改铜钱颜色
            if(Float.valueOf(model.unpay)==0F){
                qianImg.setImageResource(R.drawable.icon_qian_gray);
                tvMoeny.setTextColor(0xFFC6C4C2);
            }else{
                qianImg.setImageResource(R.drawable.icon_qian);
                tvMoeny.setTextColor(0xFFFB7C15);
            }


            String unpay = CurrencyUtil.getCurrencyFormat(model.unpay);
            tvMoeny.setText(unpay);
            tvLevel.setText(model.levelStr+" ");

            try {
                // Level is 1-based: "3" checks the button at index 2. A null or non-numeric level,
                // or one outside 1 to 5 such as "0" or "6", throws and is caught below, so the
                // first button is checked instead.
                int level = Integer.valueOf(model.level);
                levelBtnArray[level - 1].setChecked(true);
            }catch (Exception e){
                //如果level就是没值
                levelBtnArray[0].setChecked(true);
            }

            tvNum.setText("(" + model.no + ")");
            tvEditNum.setText("(" + model.no + ")");
            if(model.remark == null)
                model.remark = "";
            tvRemark.setText(model.remark + "  ");

            //只设置不变的Tag
            btnMoneyManage.setTag(model.no);
            btnAddress.setTag(model.no);
            tvFlowLook.setTag(model.no);
            btnMoneyLook.setTag(model.no);

            //编辑状态的数据先恢复原样
            edRemark.setText(model.remark);

            //状态显示
            if("Confirmed".equals(model.status)){

                swichBind.setState(true);
                tvStatu.setText(context.getString(R.string.qiyong));
                tvStatu.setTextColor(tvStatu.getResources().getColor(R.color.blue_text));
            }else{
                if(!"Cancelled".equals(model.status)){
                    model.status="Cancelled";
                }
                swichBind.setState(false);
                tvStatu.setText(context.getString(R.string.weiqiyong));
                tvStatu.setTextColor(tvStatu.getResources().getColor(R.color.gray_text));
            }

            // Reuses the parameter object tagged on the level view if there is one; otherwise a
            // new one is created and tagged onto the switch and update button so their listeners
            // can read this row's values.
            DrpUpdateParamsModel paramsModel = (DrpUpdateParamsModel) tvLevel.getTag();
            if(paramsModel == null){
                paramsModel = new DrpUpdateParamsModel();
                swichBind.setTag(paramsModel);
                updateBtn.setTag(paramsModel);
            }
            // Refreshed on every bind because recycled holders move between positions and records.
            paramsModel.position = getAdapterPosition();
            paramsModel.drp_co_id = model.no;
            paramsModel.level = model.level;
            paramsModel.remark = model.remark;
            paramsModel.status = model.status;
            // Status and lastStatus both start as the model's current status at bind time.
            paramsModel.lastStatus = model.status;
            // Passes the row's live edit widgets so a listener can read the edited remark, the
            // checked level button and the switch state.
            paramsModel.edRemark = edRemark;
            paramsModel.levelBtnArray = levelBtnArray;
            paramsModel.slideSwitch = swichBind;
            // Cleared on each bind so a recycled row does not carry an in-progress flag over from
            // its previous record.
            paramsModel.isUpdatingStatus = false;
        }
    }
}
