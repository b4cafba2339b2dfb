/*
 * Supplies a grid of menu entries. Each cell shows a MenuModel's name and an icon read from the
 * assets folder. Cells are reused through a HoldView stored as the view's tag, so the layout is
 * inflated only when no view is passed in for reuse.
 */
package com.tortarel.mobile.stalls.modules.home;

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
	
	public GridMenuAdapter(Context context,List<MenuModel> list) {
		// The context must be a BaseActivity, or this cast throws. Its layout inflater is kept for
		// every later getView.
		this.mContext=(BaseActivity) context;
		this.mMenuList=list;
		inflater = mContext.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the list, including negative positions.
		if (position > -1 && position < mMenuList.size())
			return mMenuList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuModel info=mMenuList.get(position);
		
		// A reused cell keeps the holder that was stored as its tag when it was first inflated.
		HoldView holdView=new HoldView();
		if (convertView != null) {
			holdView = (HoldView) convertView.getTag();// 取得ViewHolder对象
		} else {
			convertView = inflater.inflate(R.layout.item_layout_gridview, null);
			holdView.layout = convertView;
			holdView.navImg = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
			holdView.navText = (TextView) convertView.findViewById(R.id.textView_ItemText);			
			convertView.setTag(holdView);// 缓存ViewHolder对象
		}
		
		String title = info.getName();
		holdView.navText.setText(title);
		// Icons come from assets under menu/ and end in .png. For example, a pic value of "sale"
		// loads "menu/sale.png".
		String imgName="menu/" + info.getPic() + ".png";
		Bitmap iconImg=getImageFromAssetsFile(imgName);
		// When no image is found, the ImageView is left as it is.
		if(iconImg!=null){
			holdView.navImg.setImageBitmap(iconImg);
		}
		return convertView;
	}
	
	/**
	 * Opens and decodes the asset named by fileName. An IOException, such as a missing file, is
	 * caught and the method returns null.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = mContext.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			if (is != null) {
				image = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
		}
		return image;
	}
	class HoldView {
		public View layout;
		public ImageView navImg;
		public TextView navText;
	}

}
