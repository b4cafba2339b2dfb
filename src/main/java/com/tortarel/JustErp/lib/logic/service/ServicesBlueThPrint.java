/*
 * Queues print jobs for a Bluetooth printer and sends them from an IntentService worker thread.
 * startPrint queues text, but only after checkBlueToothUsable passes. startPrintByte fills the
 * single printBytes slot. Both then start the service with ACTION_PRINT, and the intent itself
 * carries no payload. onHandleIntent either opens the port through connectAndPrint, whose
 * onConnect callback drains the queue, or, when already connected, drains it directly and calls
 * reConnect when a send fails. Both drain paths hold PRINT_LOCK, and failures are reported by
 * broadcasting a PRINT_RESULT intent with status 0.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.TSCJActivity;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stall.tortarel.com.lib_core.BaseApplication;
import stall.tortarel.com.lib_core.utils.ToastUtil;

/**
 * 蓝牙打印
 */
public class ServicesBlueThPrint extends IntentService {
    public static final String ACTION_PRINT = "print";
    /**
     * Holds one pending raw byte job. A second startPrintByte call before the worker sends it
     * overwrites the first, and the field is cleared only after a successful send.
     */
    public static byte[] printBytes;
    /**
     * Pending text jobs in FIFO order. An entry is removed only after sendcommand succeeds, so a
     * failed job stays at the head for the next attempt.
     */
    public static List<String> printThList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Serializes the worker-thread drain in onHandleIntent and the onConnect callback drain, which
     * both read and remove from printBytes and printThList.
     */
    private static final Object PRINT_LOCK = new Object();
    /**
     * One shared printer connection, used by every static method and by the service instance.
     */
    public static TSCJActivity printUtils = new TSCJActivity();
    /**
     * 构造函数
     */
    public ServicesBlueThPrint() {
        super("ServicesPrint");
    }

    //开始打印，监测蓝牙设备连接等问题
    public static void startPrint(Context context,String printStr) {
        if(checkBlueToothUsable()){
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            // Text is queued only when the check passes. Otherwise it is dropped and the user sees
            // only the toast.
            printThList.add(printStr);
            context.startService(intent);
        }
    }

    /**
     * 检查蓝牙是否开启或者配置
     * @return
     */
    public static boolean checkBlueToothUsable(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取本地蓝牙适配器，即蓝牙设备
        // Returns true only when the adapter is enabled and a printer address is stored. Each
        // failing case shows its own toast and falls through to false.
        if (!mBluetoothAdapter.isEnabled()){//没开
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
        }else{//开了
            JustSP mSp = new JustSP(BaseApplication.getContext());
            if(StringUtil.isEmpty(mSp.getBlueAddress())){
                ToastUtil.getInstance().showToast("没有绑定蓝牙打印机，不能打印");
            }else {
                return true;
            }
        }
        return false;
    }


    public static void startPrintByte(Context context, byte[] tspl) {
        Intent intent = new Intent(context, ServicesBlueThPrint.class);
        intent.setAction(ACTION_PRINT);
        // Unlike startPrint, no usability check is made here, and the bytes reach the worker
        // through the static field rather than the intent.
        printBytes = tspl;
        context.startService(intent);
    }


    public static boolean connectionPrint(String macAddress) {
        // The macAddress argument is not used. The result is only the current connection state.
        return printUtils.isConnected();
    }

    public static void closeport() {
        if (printUtils.isConnected()) {
            printUtils.closeport();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DebugLog.e("onHandleIntent");
        JustSP mSp = new JustSP(this.getApplicationContext());
        // The intent is handled only when something is queued, so an intent arriving after an
        // earlier one already drained everything does nothing.
        if (intent != null&&(printThList.size()>0||printBytes!=null)) {
            final String action = intent.getAction();
            if (ACTION_PRINT.equals(action)) {
                String macAddress = mSp.getBlueAddress();
                if(!StringUtil.isEmpty(macAddress)) {

                    if (printUtils.isConnected()||!StringUtil.isEmpty(macAddress)) {
                        int reCount = 0;
                        // Up to three passes. When not connected, the first pass hands off to
                        // connectAndPrint and returns, so sending then happens in the onConnect
                        // callback rather than on this thread.
                        while (reCount < 3) {
                            try {
                                if (!printUtils.isConnected()) {
                                    connectAndPrint(macAddress);
                                    return;
                                }

                                if (printUtils.isConnected()) {
                                    synchronized (PRINT_LOCK) {
                                    if (printBytes != null) {
                                        // A failed byte send hands recovery to reConnect and
                                        // leaves printBytes set, so the retry sends the same bytes
                                        // again.
                                        if (!printUtils.sendcommand(printBytes)) {
                                            reConnect(macAddress);
                                            break;
                                        }
                                        printBytes = null;
                                        printUtils.clearbuffer();
                                    }
                                    while (printThList.size() > 0) {
                                        String printThCode = printThList.get(0);
                                        boolean success = printUtils.sendcommand(printThCode.getBytes("GBK"));
                                        if (!success) {
                                            reConnect(macAddress);
                                            break;
                                        }
                                        printThList.remove(0);
                                        printUtils.clearbuffer();
                                        // Resetting after each successful send means only
                                        // consecutive passes without progress count toward the
                                        // limit of three.
                                        reCount = 0;
                                    }
                                    }
                                    // Once connected, the loop ends after one drain whether or not
                                    // every send succeeded. Remaining jobs are left for
                                    // reConnect's delayed connectAndPrint.
                                    break;
                                }
                                reCount++;
                                Thread.sleep(500);
                            } catch (Exception e) {
                                // Any exception, including an unsupported GBK charset or an
                                // interrupted sleep, ends handling and broadcasts the stack trace
                                // text as the failure message.
                                e.printStackTrace();
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw, true));
                                PrintResult pr = new PrintResult();
                                pr.setStatus(0);
                                pr.setMessage("蓝牙打印机连接错误：" + sw.toString());
                                SendMsg(pr);
                                return;

                            }
                        }
                        // Reached only when three passes ended without a connected state at the
                        // check before sending.
                        if (reCount == 3) {
                            DebugLog.e("无法连接到打印机");
                            PrintResult pr = new PrintResult();
                            pr.setStatus(0);
                            pr.setMessage("无法连接到蓝牙打印机");
                            SendMsg(pr);
                        }
                    } else {

                        PrintResult pr = new PrintResult();
                        pr.setStatus(0);
                        pr.setMessage("蓝牙打印机尚未设置，请到设置中去选择蓝牙打印机，或者先去配对。");
                        SendMsg(pr);
                    }
                }
            }
        }
    }

    public static void reConnect(String macAddress){//重连事件
        int count=0;
        // Each pass closes the port and schedules a one-shot connectAndPrint 200 ms later on a new
        // Timer thread, cancelling that timer after it fires. If closeport makes isConnected
        // false, only one attempt is scheduled; count caps it at three.
        while(printUtils.isConnected()&&count<3)
        {
            System.out.println("---------------"+count+"-------------");
            Log.d("count","---------------"+count+"-------------");
            count++;
            printUtils.closeport();
            Timer timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    connectAndPrint(macAddress);
                    timer.cancel();
                }
            },200);

        }

    }

    public static void connectAndPrint(String macAddress){
        // openport reports back through the listener. onConnect sends printBytes and then each
        // queued string encoded as GBK, stopping at the first failed send so the rest stay queued.
        printUtils.openport(macAddress, new TSCJActivity.OnConnectedListener() {

            @Override
            public void onConnect() {
                synchronized (PRINT_LOCK) {
                // If the byte send fails, printBytes stays set and the text queue is still tried.
                if (printBytes != null && printUtils.sendcommand(printBytes)) {
                    printBytes = null;
                    printUtils.clearbuffer();
                }
                while (printThList.size() > 0) {
                    String printThCode = printThList.get(0);
                    try {
                        if (!printUtils.sendcommand(printThCode.getBytes("GBK"))) {
                            break;
                        }
                        printThList.remove(0);
                        printUtils.clearbuffer();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                }
            }

            @Override
            public void connectFail() {
                // Only a toast is shown here. No result is broadcast, and queued jobs remain until
                // the next start.
                ToastUtil.getInstance().showToast("蓝牙连接失败，请检查蓝牙设置是否正确");

            }
        });
    }

    public static void close(){
        if (printUtils != null&& printUtils.isConnected()) {
            printUtils.closeport();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    public void SendMsg(PrintResult pr) {
        // Receivers registered for action PRINT_RESULT read the message under "result" and the
        // status under "status".
        Intent it = new Intent("PRINT_RESULT");
        it.putExtra("result", pr.getMessage());
        it.putExtra("status",pr.getStatus());
        sendBroadcast(it);
    }
}
