/*
 * Lets the user switch the app language between Chinese, Thai and English with a radio group.
 * onCreate first checks the button that matches the saved "lan" setting and only then attaches the
 * change listener. The listener passes a language and country pair to setLan. setLan applies the
 * locale to the app resources, stores both values in mSp, and restarts MainActivity in a fresh
 * task.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RadioGroup;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.MainActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.util.Locale;

/**
 * 设置语言
 */
public class LanguageSettingActivity extends BaseActivity {

    RadioGroup group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_setting);
		initTitleLayout("选择语言");
		group = (RadioGroup) findViewById(R.id.group);
		// A missing or unrecognised saved value leaves every button unchecked.
		String lan  = mSp.getJustSetting("lan");
		if(!StringUtil.isEmpty(lan)){
			switch (lan){
				case "zh":
					group.check(R.id.btn_chinese);
					break;
				case "th":
					group.check(R.id.btn_tai);
					break;
				case "en":
					group.check(R.id.btn_english);
					break;
			}
		}
		// The listener is attached after the initial check, so restoring the saved choice does not
		// call setLan and restart the app.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i){
					case R.id.btn_chinese:
						setLan("zh", "CN");
						break;
					case R.id.btn_tai:
						setLan("th", "TH");
						break;
					case R.id.btn_english:
						setLan("en", "GB");
						break;
				}
			}
		});
	}

	private void setLan(String lan,String country){
		Resources resources = getResources();//获得res资源对象
		Configuration config = resources.getConfiguration();//获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
		// The pair becomes a locale such as zh_CN, th_TH or en_GB, and it replaces the locale of
		// the shared resources configuration.
		Locale locale = new Locale(lan, country);
		config.locale = locale;
		resources.updateConfiguration(config, dm);
		// Both parts are saved so the choice is still known the next time this screen opens.
		mSp.addJustSetting("lan", lan);
		mSp.addJustSetting("country", country);
		finish();
		Intent intent = new Intent(this,MainActivity.class);
		// NEW_TASK together with CLEAR_TASK drops the existing back stack, so every screen is
		// rebuilt under the new locale.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
