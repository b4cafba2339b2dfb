/*
 * Edits two stored settings for the pick-up billing screen through mSp, each written the moment
 * its switch is toggled. "SCAN_EACH_nanghuo_kaidan_each" is also mirrored in isByEach and returned
 * to the caller with result code 101 when the top back button is pressed. "NHKD_PICK_BACK" is only
 * stored, and its row is hidden when the intent carries "closepickback" as true. initComponse must
 * run before initValue, which sets the state of a switch that initComponse looks up.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.mobile.stalls.R;

public class ErpStoreFrontBillSkuSettingActivity extends ErpBaseActivity {
	/**
	 * Mirror of the stored per-piece setting, kept in step by the switch listener and sent back in
	 * the result.
	 */
	private boolean isByEach;
	private SlideSwitch eachSlideSwitch;
	private SlideSwitch pickBackSwitch;
	public View backBtn;
	private TextView titleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storefront_bill_setting);
		initComponse();
		initValue();

	}

	private void initComponse() {
		titleTxt = (TextView)this.findViewById(R.id.top_title);
		eachSlideSwitch = (SlideSwitch) findViewById(R.id.setting_each_status);
		eachSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			// Both callbacks save immediately, so the setting persists even if the screen is left
			// without the top back button.
			@Override
			public void open() {
				isByEach = true;
				mSp.addJustSetting("SCAN_EACH_nanghuo_kaidan_each",
						String.valueOf(isByEach));
			}

			@Override
			public void close() {
				isByEach = false;
				mSp.addJustSetting("SCAN_EACH_nanghuo_kaidan_each",
						String.valueOf(isByEach));
			}
		});
		
		/** 拿货开单拿货部分 */
		pickBackSwitch = (SlideSwitch) findViewById(R.id.swich_pick_back);
		// The switch is on only when the stored text equals "true" ignoring case; any other stored
		// value shows it off.
		pickBackSwitch.setState(mSp.getJustSetting("NHKD_PICK_BACK").equalsIgnoreCase("true"));
		pickBackSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				mSp.addJustSetting("NHKD_PICK_BACK","true");
			}

			@Override
			public void close() {
				mSp.addJustSetting("NHKD_PICK_BACK","false");
			}
		});
		
		
		backBtn = this.findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(backBtnClick);
		
		// Only the row is hidden; the switch and its listener stay wired.
		boolean closePickBack = getIntent().getBooleanExtra("closepickback", false);
		if(closePickBack){
			findViewById(R.id.layou_pick_back).setVisibility(View.GONE);
		}
	}

	private void initValue() {
		titleTxt.setText("拿货开单设置");
		Bundle bd = this.getIntent().getExtras();
		// The same case-insensitive "true" rule as the pick-back switch decides the starting
		// value.
		if(mSp.getJustSetting("SCAN_EACH_nanghuo_kaidan_each").equalsIgnoreCase("true")) 
			isByEach = true;
		else
			isByEach = false;
	
		eachSlideSwitch.setState(isByEach);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	View.OnClickListener backBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {

				Intent intent = new Intent();
				// Result 101 carries the current isByEach under "isByEach".
				intent.putExtra("isByEach", isByEach);
				setResult(101, intent);
				finish();
				overridePendingTransition(R.anim.anim_from_left,
						R.anim.anim_to_right);
			}

		}
	};

	@Override
	protected void onDestroy() {
		// The switch reference is dropped and the layout replaced with a blank view before the
		// base class is destroyed.
		eachSlideSwitch = null;
		setContentView(new View(this.getBaseContext()));
		super.onDestroy();
	}
}
