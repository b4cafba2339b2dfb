package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;

/**
 * BlueToothService3_0 经 EventBus 发回的进度。
 * state：1 搜索中，2 搜索结束，3 连接中，4 已连接，6 失败
 */
public class BlueToothCallBackModel {

    public int state;
    /** 搜索到的设备，state 为 2 时有效 */
    public List<BluetoothDevice> deviceList;
    /** 已连接的串口，state 为 4 时有效 */
    public BluetoothSocket socket;
}
