/*
 * Hosts the Bluetooth settings screen. onCreate puts a new BluetoothSettingFragment into
 * R.id.container under the tag "123". Because savedInstanceState is not checked, every onCreate,
 * including a recreation, swaps in a fresh fragment. open starts this activity from any Context.
 */
package com.tortarel.mobile.stalls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.modules.setting.BluetoothSettingFragment;

public class FragmentContainerActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_layout);

        FragmentManager fm = getSupportFragmentManager();

        BluetoothSettingFragment bluetoothSettingFragment = new BluetoothSettingFragment();
        fm.beginTransaction().replace(R.id.container, bluetoothSettingFragment, "123").commit();

    }

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FragmentContainerActivity.class);
        context.startActivity(intent);
    }
}
