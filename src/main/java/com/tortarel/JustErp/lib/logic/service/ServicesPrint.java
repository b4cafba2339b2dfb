/*
 * Sends network print jobs from a background service. startPrint puts a task on a static queue
 * shared by all callers and then starts the service. onHandleIntent, which IntentService runs on
 * its worker thread, drains the whole queue, so one intent may print tasks queued for later
 * intents, and those later intents find the queue empty. Each task gets its own socket with a
 * ten-second connect and read timeout; success sends nothing, and a failure broadcasts its message
 * with status 0.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.DebugLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 网络打印：把打印任务的数据按 GBK 编码通过 TCP 发给 PC 端打印中转（ip:port），每个任务一个连接。
 * 失败时发送 "PRINT_RESULT" 广播（result 为原因，status 为 0）。
 */
public class ServicesPrint extends IntentService {
    public static final String ACTION_PRINT = "print";
    private static final int TIMEOUT = 10000;
    /**
     * Static so tasks outlive any single service instance; concurrent because startPrint runs on
     * the caller's thread while the worker polls.
     */
    private static final ConcurrentLinkedQueue<TaskPrint> taskList = new ConcurrentLinkedQueue<TaskPrint>();

    public ServicesPrint() {
        super("ServicesPrint");
    }

    public static void startPrint(Context context, TaskPrint task) {
        // The task is queued before the intent is sent, so when the handler runs for this intent,
        // the task is either still queued or already printed by an earlier drain.
        taskList.add(task);
        Intent intent = new Intent(context, ServicesPrint.class);
        intent.setAction(ACTION_PRINT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_PRINT.equals(intent.getAction())) return;
        TaskPrint task;
        // poll returns null once the queue is empty, which ends the loop.
        while ((task = taskList.poll()) != null) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(task.ip, task.port), TIMEOUT);
                socket.setSoTimeout(TIMEOUT);
                OutputStream out = socket.getOutputStream();
                for (String data : task.dataList) {
                    // Entries are written back to back, with no separator added.
                    out.write(data.getBytes("GBK"));
                }
                out.flush();
            } catch (Exception e) {
                DebugLog.e(e.toString());
                PrintResult pr = new PrintResult();
                pr.setStatus(0);
                // The broadcast text names the host and port and includes the exception message.
                pr.setMessage("无法连接到打印服务" + task.ip + ":" + task.port + "：" + e.getMessage());
                sendMsg(pr);
            } finally {
                try {
                    // Closing in finally frees the socket after success or failure; a close error
                    // is ignored, so the next task still runs.
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void sendMsg(PrintResult pr) {
        Intent it = new Intent("PRINT_RESULT");
        it.putExtra("result", pr.getMessage());
        it.putExtra("status", pr.getStatus());
        sendBroadcast(it);
    }
}
