/*
 * Feeds a grid of menu entries, each showing the MenuModel name and an icon read from assets at
 * "menu/<pic>.png". The context must be a BaseActivity, because the constructor casts it and takes
 * that activity's layout inflater. getView reuses the HoldView stored in the row tag, but it reads
 * and decodes the icon from assets on every bind.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GridMenuAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<MenuModel> mMenuList;
    private LayoutInflater inflater;

    public GridMenuAdapter(Context context, List<MenuModel> menuList) {
        // Throws ClassCastException if the context is not a BaseActivity.
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // There is no null check here, so a null menu list fails as soon as the grid asks for its
        // count.
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..size-1 gives null instead of throwing.
        return (position > -1 && position < mMenuList.size() ? mMenuList
                .get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void changeListData(List<MenuModel> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuModel info = mMenuList.get(position);
        // A new holder is created on every call, and for a recycled row it is then replaced by the
        // one in the tag.
        HoldView holdView =  new HoldView();
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_layout_gridview, null);

            holdView.layout = convertView;
            holdView.navImg = (ImageView) convertView
                    .findViewById(R.id.imageView_ItemImage);
            holdView.navText = (TextView) convertView
                    .findViewById(R.id.textView_ItemText);
            convertView.setTag(holdView);
        }

        String title = info.getName();
        holdView.navText.setText(title);
        Bitmap iconImg;
        String imgName = null;
        // For example, pic "sale" gives the asset path "menu/sale.png".
        imgName = "menu/" + info.getPic() + ".png";
        iconImg = getImageFromAssetsFile(imgName);

        // When the asset cannot be loaded, the image view is left as it was, so a recycled cell
        // keeps the icon of its previous entry.
        if (iconImg != null) {
            holdView.navImg.setImageBitmap(iconImg);
        }

        return convertView;
    }

    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            // A missing asset makes open throw IOException, which is turned into a null result.
            InputStream is = am.open(fileName);
            if (is != null) {
                image = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
        return image;

    }

    class HoldView {
        public View layout;
        public ImageView navImg;
        public TextView navText;
    }
}
