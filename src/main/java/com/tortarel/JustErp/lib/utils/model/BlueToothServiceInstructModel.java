package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;

/**
 * 经 EventBus 发给 BlueToothService3_0 的指令：instruct 1 搜索设备，2 连接 bluetoothDevice
 */
public class BlueToothServiceInstructModel {

    public int instruct;
    public BluetoothDevice bluetoothDevice;
}
