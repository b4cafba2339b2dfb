/*
 * Downloads a queue of URLs one after another on the calling thread and reports progress to a
 * Handler. add queues URLs; start pops them in order and calls down_file for each, which writes
 * the body under savePath with a name built from an MD5 of the URL's last path segment plus
 * version. Every message carries the constructor's key under "Key", so one Handler can serve
 * several instances. Message codes 89005 (remaining count), 89003 (size), 89004 (progress), 89001
 * (file path), 89006 (error) and 89002 (queue finished) mark the stages.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtile {
    //下载任务队列
    public List<String> taskDown = new ArrayList<String>();
    //保存路径
    private String savePath = Environment.getExternalStorageDirectory()
            .toString() + "/DownLoad";
    //保存是否添加日期
    private boolean fileNameWidthTime = false;
    //下载任务Handler
    private Handler handler;
    //区分多个Handler
    private String key = "";
    //文件名添加版本号
    public  String version = "";
    int fileSize=0;
    /**
     * Per-file byte counters, reset by each down_file call and reported divided by 1000.
     */
    int downLoadFileSize=0;
    /**
     * 构造函数
     *
     * @param handler
     * @param key
     */
    public DownloadUtile(Handler handler, String key) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
    }

    /**
     * 构造函数
     */
    public DownloadUtile(Handler handler, String key, String savePath) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
        this.savePath = savePath;
    }

    /**
     * 构造函数
     */
    public DownloadUtile(Handler handler, String key, String savePath, boolean fileNameWidthTime) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
        this.savePath = savePath;
        this.fileNameWidthTime = fileNameWidthTime;
    }

    public void add(String url) {
        taskDown.add(url);
    }

    public void clear() {
        taskDown.clear();
    }

    public void start() {
        while (taskDown.size() > 0) {
            try {
                sendMsg(89005, "count", String.valueOf(taskDown.size()));
                // 下载文件
                down_file(taskDown.get(0), savePath);
            } catch (Exception e) {
                // A failed download is reported with its message, and the URL is still removed
                // below, so one bad URL cannot stall the queue.
                sendMsg(89006, "content", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            // 从任务队列中删除
            taskDown.remove(0);
        }
        sendMsg(89002);
    }

    /**
     * 下载文件
     *
     * @param url  URL
     * @param path 保存路径
     * @throws IOException
     */
    public void down_file(String url, String path) throws IOException {
        Log.e("下载文件", "\n" + url + "\n" + path);
        int i = url.lastIndexOf("/");
        String filename = url.substring(i + 1);

        // 创建目录
        File file1 = new File(path);
        if (!StringUtil.isEmpty(version)) {
            filename += version;
        }
        String date = Tools.md5(filename);
        filename = path + "/just" + date + ".apk";

        if (!file1.exists()) {
            file1.mkdirs();
        }
        File file2 = new File(filename);

        if (!file2.exists()) {
            file2.createNewFile();
        } else {//文件存在 先 删除在重新建立
            // An existing file of the same name is replaced, so repeat downloads of one URL and
            // version reuse one path.
            file2.delete();
            file2.createNewFile();
        }

        // 下载函数
        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        FileOutputStream fos = null;
        try {
            fileSize=conn.getContentLength();
            // A reply without a usable Content-Length (the value is -1 when unknown) fails this
            // download, which start reports as 89006.
            if (fileSize <= 0) {
                throw new RuntimeException("无法获知文件大小 ");
            }

            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            fos = new FileOutputStream(filename);
            byte buf[] = new byte[1024];
            downLoadFileSize = 0;
            // write到本地
            sendMsg(89003, "count", String.valueOf(fileSize / 1000));
            do {
                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }

                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                sendMsg(89004, "count", String.valueOf(downLoadFileSize / 1000));
            } while (true);
            // The path is sent only after the stream reaches end of input.
            sendMsg(89001, "filePath", filename);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                // Errors while closing the streams are only logged, never sent to the Handler.
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
        }
    }

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendMsg(int flag, String Key, String val) {
        Message msg = new Message();
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        bundle.putString(Key, val);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendMsg(int flag, String Key, String val, String Key2, String val2) {
        Message msg = new Message();
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        bundle.putString(Key, val);
        bundle.putString(Key2, val2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void installApk(File file, Activity mContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivityForResult(intent, 99);

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
