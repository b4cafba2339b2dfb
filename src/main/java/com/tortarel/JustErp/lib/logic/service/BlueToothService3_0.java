/*
 * Background service that scans for Bluetooth devices and opens an RFCOMM socket to one, driven
 * entirely through EventBus. It takes BlueToothServiceInstructModel messages: instruct 1 scans and
 * 2 connects. It reports progress by reposting one shared BlueToothCallBackModel whose state goes
 * 1 scanning, 2 scan done with deviceList, 3 connecting, 4 connected with socket, 6 connect
 * failed. A scan gathers ACTION_FOUND broadcasts for ten seconds, and a connect runs on a
 * ClientThread because connecting blocks. Because the same callback object is mutated and
 * reposted, subscribers read its current fields, not a snapshot.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class BlueToothService3_0 extends Service {
    private ClientThread clientThread;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice mDevice;
    /**
     * Accumulates devices found across every scan. Nothing here clears it, and this same list
     * object is handed to subscribers when a scan ends.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Written by ClientThread, handed out through the callback model on success, and closed and
     * nulled on failure.
     */
    private BluetoothSocket socket = null;
    private BlueToothCallBackModel blueToothCallBackModel;
    private BluetoothReceiver bluetoothReceiver1;

    public BlueToothService3_0() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (blueToothCallBackModel == null)
            blueToothCallBackModel = new BlueToothCallBackModel();
        if (clientThread == null)
            clientThread = new ClientThread();
        // This registration connects onMessageEvent to posted instructions; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // ignored because every command arrives over EventBus.
        return START_STICKY;
    }

    /**
     * Re-fetched on every scan, so bluetoothAdapter becomes null when BLE, the manager or an
     * adapter is missing, and startDiscover then does nothing.
     */
    private void initBluetoothAdapter() {
        bluetoothAdapter = getBluetoothAdapter();
    }

    /**
     * 获取蓝牙适配器
     *
     * @return 蓝牙适配器
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter getBluetoothAdapter() {
        // Each failing check shows a toast and yields null. Only the path through
        // BluetoothManager.getAdapter can return an adapter.
        BluetoothAdapter adapter;
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.getInstance().showToast("当前设备不支持BLE协议");
            adapter = null;
        } else {
            // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
            // BluetoothAdapter through BluetoothManager.
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                ToastUtil.getInstance().showToast("蓝牙服务无法开启！");
                adapter = null;
            } else {
                adapter = bluetoothManager.getAdapter();
                if (adapter == null) {
                    ToastUtil.getInstance().showToast("手机不支持蓝牙！");
                    adapter = null;
                }
            }
        }
        return adapter;
    }

    /**
     * Starts a scan, then after 10000 ms cancels it and posts state 2 with the accumulated list.
     * Each call schedules its own timeout, so two calls within ten seconds post state 2 twice.
     */
    public void startDiscover() {
        initBluetoothAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
            // Each ACTION_FOUND broadcast goes to BluetoothReceiver, which adds the device to
            // deviceList.
            // One receiver serves every scan; onDestroy unregisters it.
            IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if (bluetoothReceiver1 == null) {
                bluetoothReceiver1 = new BluetoothReceiver();
                registerReceiver(bluetoothReceiver1, discoveryFilter);
            }
            // State 1 is posted as soon as discovery starts. Found devices are not reported one by
            // one, only in the final state 2 post.
            blueToothCallBackModel.state = 1;
            postBlueToothCallBackModel();
            // The Handler binds to the calling thread's looper. Scans are started from
            // onMessageEvent on MAIN, so the timeout runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.cancelDiscovery();
                    blueToothCallBackModel.state = 2;
                    blueToothCallBackModel.deviceList = deviceList;
                    postBlueToothCallBackModel();
                }
            }, 10000);
        }
    }

    /**
     * Posts state 3 at once, then connects on a worker thread, which posts state 3 again after
     * creating the socket.
     */
    public void connectDevice(BluetoothDevice device) {
        mDevice = device;
        blueToothCallBackModel.state = 3;
        postBlueToothCallBackModel();
        // 线程只能启动一次，再次连接时需新建
        if (clientThread.getState() != Thread.State.NEW)
            clientThread = new ClientThread();
        clientThread.setDevice(mDevice);
        clientThread.start();
    }


    /**
     * Runs on the main thread. Instruct values other than 1 and 2 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothServiceInstructModel instructModel) {
        switch (instructModel.instruct) {
            case 1:
                startDiscover();
                break;
            case 2:
                connectDevice(instructModel.bluetoothDevice);
                break;
        }
    }

    /**
     * Posts the same mutable instance every time, so a handler on another thread may read fields
     * already changed by a later step.
     */
    public void postBlueToothCallBackModel() {
        EventBus.getDefault().post(blueToothCallBackModel);
    }

    /**
     * One-shot connect attempt; setDevice must be called before start.
     */
    class ClientThread extends Thread {
        BluetoothDevice device;

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void run() {
            super.run();
            try {
                //创建一个Socket连接：只需要服务器在注册时的UUID号
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                blueToothCallBackModel.state = 3;
                postBlueToothCallBackModel();
                //连接
                socket.connect();
                if (socket.isConnected()) {
                    blueToothCallBackModel.state = 4;
                    blueToothCallBackModel.socket = socket;
                    postBlueToothCallBackModel();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from socket creation or from connect posts state 6. The partial
                // socket is then closed and cleared so it is not reused.
                blueToothCallBackModel.state = 6;
                postBlueToothCallBackModel();
                try {
                    if (socket != null)
                        socket.close();
                    socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (bluetoothReceiver1 != null)
            unregisterReceiver(bluetoothReceiver1);
    }

    /**
     * Deduplicates by hardware address with a linear scan, so a device reported many times, in one
     * scan or across scans, is listed once.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                deviceList.add(device);
            }
        }
    }
}
