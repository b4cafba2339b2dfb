/*
 * Talks to a TSC label printer over Bluetooth. openport connects an RFCOMM socket using the
 * standard Serial Port Profile UUID and keeps the socket and its output stream. sendcommand and
 * clearbuffer write through that stream only while isConnected holds, and closeport clears both,
 * so later sends return false.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * TSC 标签打印机的蓝牙驱动（名字沿用旧称，并不是 Activity）：
 * 通过 SPP 串口连接打印机，发送 TSPL 指令。
 */
public class TSCJActivity {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream out;

    public interface OnConnectedListener {
        void onConnect();

        void connectFail();
    }

    /**
     * 连接指定 MAC 地址的打印机，在调用线程上完成后回调 onConnect 或 connectFail
     */
    public void openport(String address, OnConnectedListener listener) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled first because an ongoing scan slows down a Bluetooth
            // connection.
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until the link is up or fails, so the listener is called afterwards
            // on this same thread.
            socket.connect();
            out = socket.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
            // Closing on failure clears a half-opened socket, so isConnected reports false.
            closeport();
            if (listener != null) listener.connectFail();
            return;
        }
        if (listener != null) listener.onConnect();
    }

    public boolean isConnected() {
        return socket != null && out != null && socket.isConnected();
    }

    /** 发送原始指令，失败返回 false */
    public boolean sendcommand(byte[] command) {
        if (!isConnected()) return false;
        try {
            out.write(command);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 清空打印机图像缓冲区（CLS） */
    public boolean clearbuffer() {
        // The TSPL command ends with CR LF.
        return sendcommand("CLS\r\n".getBytes());
    }

    public void closeport() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        out = null;
    }
}
