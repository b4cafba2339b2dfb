/*
 * Binds a list of string maps, one map per purchase line, to list rows, and picks one of two row
 * layouts: a read-only layout when not editing and the status is "Cancelled", and an editable
 * layout with select and edit buttons otherwise. setIsEdit, setStatus and changeListData change
 * the state that getView reads on every call. Only changeListData calls notifyDataSetChanged. Row
 * images are loaded through the hosting BaseActivity, by picture address or else by sku_id.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.util.List;
import java.util.Map;

public class PurchaseItemReadAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private LayoutInflater inflater;
    private List<Map<String, String>> mMenuList;
    private boolean isEdit = false;
    private String statusStr = "";

    public PurchaseItemReadAdapter(Activity context,
                                    List<Map<String, String>> mMenuList) {
        // The cast requires the caller to pass a BaseActivity, or it throws ClassCastException;
        // that activity supplies the inflater, the strings and the image loading used in getView.
        this.mContext = (BaseActivity) context;
        this.mMenuList = mMenuList;
        notifyDataSetChanged();
        inflater = this.mContext.getLayoutInflater();
    }

    public int getCount() {
        // A null list is treated like an empty one, so the list view gets zero rows instead of a
        // NullPointerException.
        if (mMenuList == null || mMenuList.size() <= 0) {
            return 0;
        } else {
            return mMenuList.size();
        }
    }

    public Object getItem(int position) {
        // Null or empty lists give null; for a non-empty list an out-of-range position still
        // throws from List.get.
        if (mMenuList == null || mMenuList.size() <= 0) {
            return null;
        } else {
            return mMenuList.get(position);
        }
    }

    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is replaced.
        return position;
    }


    /**
     * Only affects rows inflated after this call, because the layout is chosen only when
     * a row is inflated. Recycled rows built with the other layout are inflated again.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setStatus(String status) {
        statusStr = status;
    }

    public void changeListData(List<Map<String, String>> mList) {
        mMenuList = mList;
        notifyDataSetChanged();
    }

    /**
     * Caches the looked-up views of one row in the row's tag. Only the fields of the layout that
     * was inflated get set: amoutTxt only in the read layout, and selectImg, editImg and itemView
     * only in the edit layout. getView tests which of them is null to tell which layout a recycled
     * row has.
     */
    class HoldView{
        private TextView nameTxt;
        private TextView skunoTxt;
        private TextView specsTxt;
        private TextView styleTxt;
        private TextView priceTxt;
        private TextView amoutTxt;
        private TextView countTxt;
        private ImageView selectImg;
        private ImageView skuImg;
        private ImageView editImg;
        private View itemView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView = new HoldView();
        // Unlike getCount, this reads mMenuList without a null check, so it relies on the list
        // view asking only for positions below getCount.
        Map<String, String> bean = mMenuList.get(position);
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
            // Compares the layout this row needs with the one the recycled view has. If the read
            // layout is needed, a null amoutTxt means it is an edit row. If the edit layout is
            // needed, a null selectImg means it is a read row. For example, after the status
            // changes from "Cancelled" to "NEW", an old read row has no selectImg, so it is
            // dropped and inflated again.
            if ((!isEdit && statusStr.equals("Cancelled"))
                    ? holdView.amoutTxt == null : holdView.selectImg == null) {
                holdView = new HoldView();
                convertView = null;
            }
        }
        if (convertView == null) {
            if (!isEdit && statusStr.equals("Cancelled")) {
                convertView = inflater.inflate(R.layout.item_purchase_sku_read, null);
                holdView.amoutTxt = (TextView) convertView
                        .findViewById(R.id.item_purchase_sku_amout);
            } else {
                convertView = inflater.inflate(R.layout.item_purchase_sku_edit, null);
                holdView.editImg = (ImageView) convertView
                        .findViewById(R.id.item_purchase_sku_edit_btn);
                holdView.selectImg = (ImageView) convertView
                        .findViewById(R.id.item_sku_select_btn);
                holdView.itemView = convertView.findViewById(R.id.item_purchase_sku_select);
                // Edit-button visibility is set only here, when the row is inflated, not on each
                // bind.
                if (statusStr.equals("WaitConfirm")
                        || statusStr.equals("Creating")
                        || statusStr.equals("NEW")) {
                    holdView.editImg.setVisibility(View.VISIBLE);
                } else {
                    holdView.editImg.setVisibility(View.GONE);
                }

            }
            holdView.nameTxt = (TextView) convertView
                    .findViewById(R.id.item_purchase_sku_name);
            holdView.skunoTxt = (TextView) convertView.findViewById(R.id.item_sku_no);
            holdView.specsTxt = (TextView) convertView.findViewById(R.id.item_sku_spec);
            holdView.styleTxt = (TextView) convertView
                    .findViewById(R.id.item_sku_style_id);
            holdView.priceTxt = (TextView) convertView
                    .findViewById(R.id.item_purchase_sku_price);
            holdView.countTxt = (TextView) convertView.findViewById(R.id.tv_count);//入库数量
            holdView.skuImg = (ImageView) convertView.findViewById(R.id.item_sku_imgview);
            convertView.setTag(holdView);
        }

        holdView.nameTxt.setText(bean.get("name"));
        holdView.skunoTxt.setText(mContext.getString(R.string.kuanshibianma)+"："+bean.get("i_id"));
        holdView.specsTxt.setText(mContext.getString(R.string.yanseguige)+"："+bean.get("properties_value"));
        holdView.priceTxt.setText("¥ " + bean.get("price") + " x "
                + bean.get("qty"));
        // findViewById returns null when the inflated layout lacks that id, so these optional
        // views are checked before use.
        if (holdView.styleTxt != null) {
            holdView.styleTxt.setText(mContext.getString(R.string.shangpinbianma)+"："+bean.get("sku_id"));
        }
        if(holdView.countTxt!=null) {
            // Shows 0 by default, then replaces it when ioQty is present and is not the literal
            // text "null". For example, ioQty "5" shows 5, and a missing key leaves 0.
            holdView.countTxt.setText(mContext.getString(R.string.rukushuliang)+"："+"0" );
        }
        if (bean.get("ioQty")!=null&&!bean.get("ioQty").equals("null")&&holdView.countTxt!=null) {
            holdView.countTxt.setText(mContext.getString(R.string.rukushuliang)+"："+bean.get("ioQty" ));
        }
        if (!isEdit && statusStr.equals("Cancelled")) {
            holdView.amoutTxt.setText(bean.get("amount"));
        } else {
            // Each clickable view carries the row's map as its tag, so click handlers can tell
            // which line was tapped.
            holdView.selectImg.setTag(bean);
            holdView.editImg.setTag(bean);
            holdView.itemView.setTag(bean);
            try {
                // Starts from the unselected icon, then switches to the selected icon only when
                // is_select is exactly "true".
                holdView.selectImg.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.ico_status_cancel));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bean.containsKey("is_select")
                    && bean.get("is_select").equals("true")) {
                try {
                    holdView.selectImg.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ico_statusok));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A "NEW" status always picks the edit layout, so selectImg is set here, and the delete
        // icon overrides either selection icon.
        if (statusStr.equals("NEW")) {
            try {
                holdView.selectImg.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.ico_status_del));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Prefers the picture address and falls back to sku_id; when both are empty, no image call
        // is made for this row.
        String ioid = bean.get("pic");
        if (StringUtil.isEmpty(ioid)) {
            if(!StringUtil.isEmpty(bean.get("sku_id"))){//无图片地址时按sku_id加载
                mContext.gotoShowImgAct(bean.get("sku_id"), holdView.skuImg);
            }
        } else {
            mContext.gotoShowImgActUrl(ioid, holdView.skuImg);
        }
        return convertView;
    }
}
