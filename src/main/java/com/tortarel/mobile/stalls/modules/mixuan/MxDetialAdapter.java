/*
 * Renders one message per row of an item's thread and lets the supplier delete messages. Each row
 * shows its 1-based position with the sender name, either text or a picture, and a delete icon
 * only when userType is "supplier". Deleting asks for confirmation, then posts the removal with
 * the id from setSuupplierId, and on success drops the item from the list.
 */
package com.tortarel.mobile.stalls.modules.mixuan;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.model.MxDetialItemModel;

/**
 * 选款消息详情适配器
 */
public class MxDetialAdapter extends BaseQuickAdapter<MxDetialItemModel, MxDetialAdapter.ViewHolder> {

    private BaseActivity context;

    public MxDetialAdapter(Context context) {
        super(R.layout.item_mx_detial);
        // The context must be a BaseActivity because rows load images through its
        // gotoShowImgActUrl; any other Context throws ClassCastException here.
        this.context = (BaseActivity) context;
    }

    /**
     * Must be set before any delete, since it is sent as supplierId in the removal request.
     */
    private String suupplierId;

    public void setSuupplierId(String suupplierId) {
        this.suupplierId = suupplierId;
    }

    @Override
    protected void convert(ViewHolder helper, MxDetialItemModel item) {
        helper.bindView(item);
    }

    public class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        public View view;
        public TextView tv_name;
        public TextView tv_date;
        public TextView tv_content;
        public ImageView iv_del;
        public ImageView iv_img;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            // One listener per holder; the clicked message is read back from the icon's tag, which
            // bindView resets on each bind.
            iv_del.setOnClickListener(this);
        }

        public void bindView(MxDetialItemModel item) {
            // Text and picture are exclusive: an empty msgPic shows the text, otherwise the image.
            tv_content.setVisibility(StringUtil.isEmpty(item.msgPic) ? View.VISIBLE : View.GONE);
            iv_img.setVisibility(StringUtil.isEmpty(item.msgPic) ? View.GONE : View.VISIBLE);
            context.gotoShowImgActUrl(item.msgPic, iv_img);
            tv_content.setText(item.msgContent);
            tv_date.setText(item.updated);
            // The prefix is the row number, e.g. position 2 gives "3# name", and the span call
            // colours that "3#" part.
            tv_name.setText(getAdapterPosition() + 1 + "# " + item.userName);
            StringUtil.setSignedTxtSpan(tv_name, 0, Color.parseColor("#0c9af8"), 0, getAdapterPosition() + 1 + "#");
            iv_del.setTag(item);
            // userType must be non-null, since equals is called on it.
            iv_del.setVisibility(item.userType.equals("supplier") ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(final View v) {
            DialogJst.sendConfrimMessage(context, "确认删除该条消息？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    final MxDetialItemModel item = (MxDetialItemModel) v.getTag();
                    JustRequestUtil.postMX(context, "/open/purchase/msgApi/removeItemSpuMsg?msgId=" + item.id + "&supplierId=" + suupplierId, "", null,
                            new RequestCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    // Looks the item up again instead of using the bound position,
                                    // because rows may have shifted while the request ran; if the
                                    // item is no longer in the list, nothing is removed.
                                    int position = getData().indexOf(item);
                                    if (position > -1) {
                                        remove(position);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    DialogJst.sendShowMessage(context, msg, null);
                                }
                            });
                }
            });
        }
    }
}
