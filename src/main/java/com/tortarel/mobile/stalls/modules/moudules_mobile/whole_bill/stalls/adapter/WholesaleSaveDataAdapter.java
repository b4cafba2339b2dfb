/*
 * Shows saved (held) wholesale bill records in a list and lets the user delete one. getView
 * recycles row views through a HoldView kept in the row's tag, fills in the record's text fields
 * and wires the delete icon to deleteSaveData. deleteSaveData posts the record key to the server's
 * "DeleteHang" action. When the Handler receives a successful reply, it removes the record from
 * dataList and redraws the list through changeListData. The context given to the constructor must
 * be an ErpWholeSaleSaveDataActivity, because it is cast to that type.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.WholesaleSaveDataModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpWholeSaleSaveDataActivity;

import java.util.ArrayList;
import java.util.List;

public class WholesaleSaveDataAdapter extends BaseAdapter {
    List<WholesaleSaveDataModel> dataList = new ArrayList<>();
    private ErpWholeSaleSaveDataActivity mContext;

    public WholesaleSaveDataAdapter(Context context, List<WholesaleSaveDataModel> menuList) {
        // The cast throws ClassCastException if any other kind of Context is passed in.
        this.mContext = (ErpWholeSaleSaveDataActivity) context;
        // Only the reference is stored, so the adapter and the caller share one list object; edits
        // either side makes show up on the next notify.
        dataList = menuList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change when an earlier record is deleted.
        return position;
    }

    /**
     * deleteSaveData also calls this with the same list object just to trigger
     * notifyDataSetChanged.
     */
    public void changeListData(List<WholesaleSaveDataModel> menuList) {
        dataList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WholesaleSaveDataModel info = dataList.get(position);
        HoldView holdView = new HoldView();
        // For a recycled row, the holder in its tag replaces the fresh HoldView created above.
        // Only a new inflation looks up the child views, once per row view.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_wholesale_savedata_item, null);
            holdView.mDate = (TextView) convertView.findViewById(R.id.wholesale_savedata_date);
            holdView.mInfo = (TextView) convertView.findViewById(R.id.wholesale_savedata_shopinfo);
            holdView.mRemark = (TextView) convertView.findViewById(R.id.wholesale_savedata_remark);
            holdView.mDrp = (TextView) convertView.findViewById(R.id.wholesale_savedata_drp);
            holdView.mDelete = (ImageView) convertView.findViewById(R.id.wholesale_savedata_delete);
            convertView.setTag(holdView);
        }
        // The listener is set on every bind because a recycled row would otherwise keep the
        // previous record's key and position.
        holdView.mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSaveData(info.mKey, position);
            }
        });
        // The model itself is changed so the row shows a blank remark; "" + null would show the
        // text "null", which still happens for the other fields.
        if (info.mRemark == null) {
            info.mRemark = "";
        }
        holdView.mDate.setText("" + info.mDate);
        holdView.mDrp.setText("" + info.mDrp_name);
        holdView.mRemark.setText("" + info.mRemark);
        holdView.mInfo.setText("" + info.mSkuSmg);
        return convertView;
    }

    class HoldView {
        public TextView mDate;
        public TextView mInfo;
        public TextView mRemark;
        public TextView mDrp;
        ImageView mDelete;
    }

    //删除暂存记录
    private void deleteSaveData(String mKey, final int position) {
        List<Object> ls = new ArrayList<Object>();
        ls.add(mKey);
        // The record object is captured before the request, so the callback removes this object
        // even if positions have shifted by the time the reply arrives.
        final WholesaleSaveDataModel item = dataList.get(position);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "DeleteHang", ls, mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    // A reply object that is not an AjaxInfo, or is null, throws here; the catch
                    // below turns that into an error dialog instead of a crash.
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        // Removes the record that was tapped, if still present, then redraws.
                        dataList.remove(item);
                        changeListData(dataList);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mContext, ex, 4);
                }
            }
        });
    }

}
