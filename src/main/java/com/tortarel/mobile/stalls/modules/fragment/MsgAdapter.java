/*
 * Adapts a list of messages for a list view. Each row shows an icon chosen by message type and the
 * stored MODEID setting, the title, and a friendly time followed by the body, and read messages
 * are dimmed. In delete or mark-read mode every row shows a checkbox, enabled only for read or
 * only for unread messages respectively. updateAdapter replaces the data, the mode flags and the
 * selected gids, then refreshes the list. getView drops any selected gid whose row turns out to be
 * ineligible.
 */
package com.tortarel.mobile.stalls.modules.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

    /**
     * View holder stored as the row view's tag, so recycled rows skip findViewById. gid and isRead
     * mirror the message last bound to the row.
     */
    public static class MsgView
    {
        public CheckBox cb;
        public ImageView img;
        public TextView title;
        public TextView info;
        public String gid;
        public String isRead;
    }

    private Context context;
    private List<Msg> mMsgData = new ArrayList<Msg>();

    /**
     * Selection modes: ckDel makes read messages selectable and ckRead makes unread ones
     * selectable; with neither set, the checkboxes are hidden.
     */
    private boolean ckDel = false;
    private boolean ckRead = false;
    public JustSP mSp;

    /**
     * Gids of the checked messages, taken from updateAdapter and pruned in getView.
     */
    private List<String> mSelectGid = new ArrayList<String>();

    public MsgAdapter(Context context) {
        super();
        this.context = context;
        mSp = new JustSP(context);
    }

    public int getCount() {
        return this.mMsgData.size();
    }

    public Object getItem(int position) {
        return this.mMsgData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MsgView mView;
        if (convertView == null) {
            mView = new MsgView();

            // With a null parent, the root layout params of the item layout are not applied when
            // it is inflated.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_msg_item2, null);
            mView.img = (ImageView)convertView.findViewById(R.id.img);
            mView.title = (TextView)convertView.findViewById(R.id.tv);
            mView.info = (TextView)convertView.findViewById(R.id.info);
            // Saves the layout's original text colour lists before any change, so that rows for
            // unread messages can restore them later.
            mView.title.setTag(mView.title.getTextColors());
            mView.info.setTag(mView.info.getTextColors());

            mView.cb = (CheckBox)convertView.findViewById(R.id.cb);

            convertView.setTag(mView);
        }
        else {
            mView = (MsgView)convertView.getTag();
        }

        mView.title.setText(this.mMsgData.get(position).getTitle());
        mView.info.setText(StringUtil.timeFriendly(this.mMsgData.get(position).getTime()) + " "+this.mMsgData.get(position).getBody());
        mView.gid = this.mMsgData.get(position).getGid();
        // Kept as a string and compared below with "1" in delete mode and "0" in read mode.
        mView.isRead = StringUtil.bool2Number(this.mMsgData.get(position).getRead());

        // The MODEID setting picks the asset folder, and an empty value falls back to "1". For
        // example, MODEID "2" with a message of type "purchase" gives
        // "menuicon/type2/msg/erp_msg_cgdd.png".
        String type = mSp.getJustSetting("MODEID");
        if(StringUtil.isEmpty(type)){
            type = "1";
        }

        String imgName = "menuicon/type"+type+"/msg/";
        String msgType = this.mMsgData.get(position).getType();
        // Types other than system, purchase or user get the same icon as system.
        if(msgType.equals("system")){
            imgName += "erp_msg_xttz.png";
        }else if(msgType.equals("purchase")){
            imgName += "erp_msg_cgdd.png";
        }else if(msgType.equals("user"))
        {
            imgName += "erp_msg_yhxx.png";
        }else{
            imgName += "erp_msg_xttz.png";
        }

        // Decodes the icon from assets on each bind, and a failed open leaves the image view
        // without a bitmap.
        Bitmap iconImg = getImageFromAssetsFile(imgName);
        mView.img.setImageBitmap(iconImg);
        if (this.mMsgData.get(position).getRead()) {
            mView.img.setAlpha(0.5f);
            mView.title.setTextColor(Color.parseColor("#888888"));
            mView.info.setTextColor(Color.parseColor("#999999"));
        }
        else {
            // Alpha and colours are reset because a recycled view may have been dimmed for a read message.
            mView.img.setAlpha(1f);
            mView.title.setTextColor((ColorStateList) mView.title.getTag());
            mView.info.setTextColor((ColorStateList) mView.info.getTag());
        }

        // The checkbox starts disabled and at half opacity, and is enabled only when the message
        // fits the current mode.
        if ((this.ckDel) || (this.ckRead)) {
            mView.cb.setVisibility(View.VISIBLE);
            mView.cb.setAlpha(0.5f);
            mView.cb.setEnabled(false);

            if ((ckDel) && (mView.isRead .equals("1"))) {
                mView.cb.setEnabled(true);
                mView.cb.setAlpha(1f);
            }
            if ((ckRead) && (mView.isRead.equals("0"))) {
                mView.cb.setEnabled(true);
                mView.cb.setAlpha(1f);
            }

            // Cleared first because a recycled row may still be checked from a different message.
            mView.cb.setChecked(false);
            int i = 0;
            // A gid in the selection checks its row only if the checkbox is enabled. Otherwise the
            // gid is removed, so a read message's gid carried into read mode is dropped from the
            // selection.
            for (i = 0; i < mSelectGid.size(); i++) {
                if (((String)this.mSelectGid.get(i)).equals(mView.gid)) {
                    if (mView.cb.isEnabled())
                        mView.cb.setChecked(true);
                    else
                        this.mSelectGid.remove(mView.gid);
                }
            }
        }
        else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so row text does not shift
            // when a mode is switched.
            mView.cb.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = this.context.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            if(is != null)
            {
                image = BitmapFactory.decodeStream(is);
                is.close();
            }
        }
        catch (IOException e) {
        }

        return image;
    }

    /**
     * Copies the given lists into the adapter's own lists, so later changes to the caller's lists
     * have no effect until the next call. notifyDataSetChanged then rebinds the visible rows.
     */
    public void updateAdapter(List<Msg> msgData, boolean ckDel, boolean ckRead, List<String> selectGid)
    {
        this.mMsgData.clear();
        this.mMsgData.addAll(msgData);
        this.ckDel = ckDel;
        this.ckRead = ckRead;

        this.mSelectGid.clear();
        this.mSelectGid.addAll(selectGid);

        notifyDataSetChanged();
    }
}
