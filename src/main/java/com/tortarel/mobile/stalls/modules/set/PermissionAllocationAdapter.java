/*
 * Binds MenuModel rows to a layout with a name, an icon and a slide switch. convert hands each
 * item to its Holder. The Holder stores the item as the switch tag, so the one listener set in the
 * constructor updates whichever model is currently bound when the user toggles the switch. The
 * icon depends on substrings of the menu name.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.R;

public class PermissionAllocationAdapter extends BaseQuickAdapter<MenuModel,PermissionAllocationAdapter.Holder> {
	public PermissionAllocationAdapter(Context context) {
		super(R.layout.item_permission_allocation);
	}

	@Override
	protected void convert(Holder helper, MenuModel item) {
		helper.bindView(item);
	}

	public class Holder extends BaseViewHolder {

		public android.view.View view;
		public TextView nameText;
		public ImageView iconImg;
		public SlideSwitch swich;

		public Holder(android.view.View v) {
			super(v);
			view = v;
			nameText = (TextView) view.findViewById(R.id.name_text);
			iconImg = (ImageView) view.findViewById(R.id.icon_img);
			swich = (SlideSwitch) view.findViewById(R.id.swich);
			// The listener is created once per holder and reads the model from the tag, so a
			// recycled row never writes to the item it showed before.
			swich.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
				@Override
				public void open(SlideSwitch slideView) {
					MenuModel model = (MenuModel) slideView.getTag();
					if (model != null) {
						model.has = true;
					}
				}

				@Override
				public void close(SlideSwitch slideView) {
					MenuModel model = (MenuModel) slideView.getTag();
					if (model != null) {
						model.has = false;
					}
				}
			});
		}

		public void bindView(MenuModel model) {
			// Any "@" in the name is shown as a space, and the icon check below runs on this
			// replaced text.
			String name = model.name.replace("@", " ");
			nameText.setText(name);
			// The tag is set before the state, so the listener resolves to this row's model
			// whenever the switch reports a change.
			swich.setTag(model);
			swich.setState(model.has);
			boolean isPadAndPhoneOwn = false;
			// A name containing any of these substrings, e.g. "订单列表", gets the phone-and-computer
			// icon; every other name gets the phone-only icon.
			if (name.contains("商品")|| name.contains("批发开单") || name.contains("订单列表") || name.contains("调拨") || name.contains("盘点")|| name.contains("商品入库")|| name.contains("商品销售记录")) {
				isPadAndPhoneOwn = true;
			}
			iconImg.setImageResource(isPadAndPhoneOwn ? R.drawable.icon_phone_computer : R.drawable.icon_phone);
		}
	}
}
