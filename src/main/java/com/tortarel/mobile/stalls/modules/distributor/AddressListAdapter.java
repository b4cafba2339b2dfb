/*
 * Shows a list of delivery addresses for one distributor id and lets each row be edited or
 * deleted. setAddressItemModelList replaces the whole list and redraws it. getView reuses row
 * views through a ViewHolder stored as the view tag. A delete click opens a confirmation dialog,
 * then deleteAddress asks the server through BillingManager and drops the row only after success.
 * An edit click opens AddressEditActivity with the same distributor id. The context is cast to
 * Activity for the dialog and the request, so the adapter must be built with an Activity.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class AddressListAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own copy of the rows, not the caller's list, so later changes to that
     * list do not show until setAddressItemModelList is called again.
     */
    private List<AddressItemModel> mAddressItemModelList = new ArrayList<>();
    private Context context;
    private String drpId;

    public AddressListAdapter(Context context, String drpId) {
        this.context = context;
        this.drpId = drpId;
    }

    /**
     * Copies the given rows instead of keeping the reference; a null argument throws from addAll.
     */
    public void setAddressItemModelList(List<AddressItemModel> addressItemModelList) {
        this.mAddressItemModelList.clear();
        this.mAddressItemModelList.addAll(addressItemModelList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAddressItemModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAddressItemModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after a list replacement or a delete.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_receiver_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bindView(i);
        return view;
    }

    /**
     * The row leaves the local list only in onSuccess, matched by equals on the model; on failure
     * the server message is toasted and the list stays unchanged.
     */
    private void deleteAddress(final AddressItemModel mModel) {
        BillingManager.deleteAddress((Activity) context, drpId, mModel.key, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                mAddressItemModelList.remove(mModel);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }

    class ViewHolder {
        View view;
        TextView mTvName;
        TextView tv_address;
        ImageView deleteImg;
        ImageView editImg;
        /**
         * Rebound on every bindView call; the click listeners set once in initEvent read this
         * field at click time, so a recycled row acts on the model it currently shows.
         */
        AddressItemModel mModel;


        ViewHolder(View view) {
            this.view = view;
            mTvName = view.findViewById(R.id.tv_name);
            tv_address = view.findViewById(R.id.tv_address);
            deleteImg = view.findViewById(R.id.iv_delete);
            editImg = view.findViewById(R.id.iv_edit);
            initEvent();
        }

        public void bindView(int position) {
            mModel = (AddressItemModel) getItem(position);
            deleteImg.setTag(position);
            editImg.setTag(position);
            // For receiver "Ann" and mobile "555" this gives "Ann  (555)" with two spaces, then
            // the bracketed mobile part and the grey 0xFF999999 are passed to
            // StringUtil.setSignedTxtSpan.
            mTvName.setText(mModel.receiver_name + "  (" + mModel.receiver_mobile + ")");
            StringUtil.setSignedTxtSpan(mTvName, 0, 0xFF999999, 0, "(" + mModel.receiver_mobile + ")");

            tv_address.setText(mModel.receiver_state + " " + mModel.receiver_city + " " + mModel.receiver_district + " " + mModel.receiver_address);
        }

        private void initEvent() {

            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any message delivered to this Handler starts the delete; DialogJst decides
                    // when it sends one.
                    DialogJst.sendConfrimMessage((Activity) context, context.getString(R.string.shifoushanchugaidizhi) + "？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            deleteAddress(mModel);
                        }
                    });
                }
            });

            editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressEditActivity.open(context, drpId, mModel);
                }
            });
        }
    }
}
