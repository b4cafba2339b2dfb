/*
 * Lets the user pick one paired Bluetooth device as the printer. On open and on pull-to-refresh,
 * showBlue asks the system to turn Bluetooth on if it is off; otherwise it waits 500 ms and lists
 * the bonded devices. A receiver registered for adapter state changes also reloads the list
 * whenever Bluetooth is on. Choosing a row saves its address through mSp, or an empty address when
 * the row is deselected, and closes the print service. The data map and simpleAdapterModelList
 * live as long as the activity, so each reload only appends devices not seen before.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.base.adapter.SimpleChoiceAdapter;
import com.tortarel.mobile.stalls.base.model.SimpleAdapterModel;
import com.tortarel.mobile.stalls.modules.setting.PrintModelSetActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothSettingActivity extends HalfActivity {

    /**
     * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
     */
    DynamicReceiver dynamicReceiver;
    private String printerMacAddress;
    /**
     * Keyed by device address; it is used only to skip devices that are already listed.
     */
    private Map<String, String> data = new HashMap<>();
    private BluetoothAdapter mBluetoothAdapter;
    private RecyclerView recyclerView;
    private SimpleChoiceAdapter simpleChoiceAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows only accumulate; nothing here removes an entry, so a device that is listed stays
     * listed.
     */
    private List<SimpleAdapterModel> simpleAdapterModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place while the base class's onCreate runs.
        fullScreen = true;
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_bluetooth);
        initView();
        showBlue();
    }

    private void initView() {
        setTitleText(getString(R.string.lanyashezhi));
        initRecyclerView();

        TextView rightTitleTextView = (TextView) findViewById(R.id.right_title_text_view);
        rightTitleTextView.setVisibility(View.VISIBLE);
        rightTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BluetoothSettingActivity.this, PrintModelSetActivity.class);
                intent.putExtra("isHalfTran", false);
                startMActivity(intent);
            }
        });
        rightTitleTextView.setText(getString(R.string.mobanpeizhi));

        dynamicReceiver = new DynamicReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(dynamicReceiver, intentFilter);
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        simpleChoiceAdapter = new SimpleChoiceAdapter(this);

        recyclerView.setAdapter(simpleChoiceAdapter);
        simpleChoiceAdapter.setOnItemClickListener(new SimpleChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SimpleAdapterModel simpleAdapterModel) {
                Log.e("Bluetooth", simpleAdapterModel.name + "   " + simpleAdapterModel.selected);
                if (simpleAdapterModel.selected) {
                    // The row id holds the device address, which is stored as the chosen printer.
                    // Deselecting stores an empty address instead.
                    mSp.saveBlueAddress(simpleAdapterModel.id);
                } else {
                    mSp.saveBlueAddress("");
                }
                // The print service is closed on every click, whether the row ended up selected or
                // not.
                ServicesBlueThPrint.close();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-runs the whole check; the spinner is stopped either in the disabled
                // branch or at the end of initBlue.
                showBlue();
            }
        });
    }

    /**
     * 判断蓝牙有没有打开
     */
    private void showBlue() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 判断蓝牙是否打开
        if (!mBluetoothAdapter.isEnabled()) {
            // The enable request is fire-and-forget. Once Bluetooth comes on, the state-change
            // broadcast reaches DynamicReceiver, and that fills the list.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
            // No list load follows in this branch, so the spinner has to be stopped here.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            showToast("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // 延迟查询已配对设备
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBlue();
                }
            }, 500);
        }
    }

    private void initBlue() {
        // The saved address is re-read on each load, but it only sets the selected flag of rows
        // added in this pass; existing rows keep their earlier flags.
        printerMacAddress = mSp.getBlueAddress();
        // 获取已经配对过的设备列表
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice bluetoothDevice : devices) {
                String address = bluetoothDevice.getAddress();
                if (!data.containsKey(address)) {
                    SimpleAdapterModel simpleAdapterModel = new SimpleAdapterModel();
                    // The label is the device name, a colon, then the address. The bare address
                    // becomes the id that gets saved.
                    simpleAdapterModel.name = bluetoothDevice.getName() + ":" + address;
                    simpleAdapterModel.id = address;
                    if (address.equals(printerMacAddress)) {
                        simpleAdapterModel.selected = true;
                    } else {
                        simpleAdapterModel.selected = false;
                    }
                    data.put(address, bluetoothDevice.getName());
                    simpleAdapterModelList.add(simpleAdapterModel);
                    // The same growing list is handed to the adapter after each new device rather
                    // than once after the loop.
                    simpleChoiceAdapter.setDataList(simpleAdapterModelList);
                }
            }
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dynamicReceiver);
    }

    public class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver fires on every adapter state change, including switching off. It
            // reloads only when the adapter is enabled and leaves the list untouched otherwise.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                initBlue();
            }
        }
    }


}
