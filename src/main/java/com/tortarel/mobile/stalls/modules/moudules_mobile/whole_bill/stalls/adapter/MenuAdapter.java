/*
 * Backs a menu list where each NavInfo is either a separator line or a text entry. getView reuses
 * the HoldView stored in the row tag and switches the views on or off for each entry. A text entry
 * shows its name, a "more" image when isNav, and an info image plus a button when isInfo. The
 * name, the info image and the button carry the position as a String tag. The context must be a
 * BaseActivity, whose layout inflater the constructor takes.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private List<NavInfo> mMenuList;
	private LayoutInflater inflater;

	public MenuAdapter(Context context, List<NavInfo> menuList) {
		mContext = (BaseActivity) context;
		mMenuList = menuList;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// There is no null check, so a null list fails as soon as the count is asked for.
		return mMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so entries can only be reached by position through the list
		// itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeListData(List<NavInfo> menuList) {
		this.mMenuList = menuList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavInfo info = mMenuList.get(position);
		HoldView holdView =  new HoldView();
		if (convertView != null) {
			holdView = (HoldView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.layout_menu_item, null);
			holdView.lineView = convertView.findViewById(R.id.menu_item_line);
			holdView.navImg = convertView.findViewById(R.id.floor_right_more);
			holdView.navText = (TextView) convertView
					.findViewById(R.id.menu_item_name);
			holdView.navView = convertView.findViewById(R.id.menu_item_txt);
			holdView.infoImg = convertView.findViewById(R.id.floor_right_info);
			holdView.navBtn = (Button) convertView
					.findViewById(R.id.menu_item_name_btn);
			convertView.setTag(holdView);
		}

		// A separator row only shows the line and hides navView. Its text and tags are left as
		// they were from earlier binds.
		if (info.isSpt()) {
			holdView.lineView.setVisibility(View.VISIBLE);
			holdView.navView.setVisibility(View.GONE);
		} else {
			holdView.navText.setText(info.getText());
			holdView.navText.setTag(String.valueOf(position));
			if (info.isNav()) {
				holdView.navImg.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the image's space in the layout while hiding
				// it.
				holdView.navImg.setVisibility(View.INVISIBLE);
			}
			if (info.isInfo()) {
				holdView.infoImg.setVisibility(View.VISIBLE);
				holdView.navBtn.setVisibility(View.VISIBLE);
				holdView.infoImg.setTag(String.valueOf(position));
				holdView.navBtn.setText(info.getText());
				// Tags hold the position as a String, for example "3", not as an Integer.
				holdView.navBtn.setTag(String.valueOf(position));
			} else {
				holdView.infoImg.setVisibility(View.GONE);
				holdView.navBtn.setVisibility(View.GONE);
			}
			// Both views are set explicitly because a recycled row may have been a separator
			// before.
			holdView.lineView.setVisibility(View.GONE);
			holdView.navView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class HoldView {
		public View lineView;
		public View navImg;
		public TextView navText;
		public View navView;
		public View infoImg;
		public Button navBtn;
	}
}
