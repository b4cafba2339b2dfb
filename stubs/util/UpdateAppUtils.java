/* Stand-in for the update library's UpdateAppUtils (the library is not served by any registry): the builder the app
 * chains; update() (with checkBy 1002, only when serverVersionCode is above the installed versionCode) asks in a
 * ConfirmDialog that can't be cancelled (a forced update's 取消 closes the activity), and on 确定 downloads apkPath (a URL) over HTTP on a background thread to
 * <external storage>/<package>_<serverVersionName>.apk and sends the broadcast "teprinciple.update" with the int
 * extra "progress" (0..100, 100 once the file is complete). Only the members the app calls. */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import customview.ConfirmDialog;
import feature.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppUtils {
    public static final String ACTION_UPDATE = "teprinciple.update";

    public static boolean needFitAndroidN = true;
    /** UpdateAppReceiver 据此决定是否显示下载通知 */
    static boolean showNotification = true;

    private final Activity activity;
    private final Context context;
    private int checkBy, downloadBy, serverVersionCode;
    private String serverVersionName = "", apkPath, updateInfo;
    private boolean isForce, notify = true;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    public UpdateAppUtils needFitAndroidN(boolean need) {
        needFitAndroidN = need;
        return this;
    }

    public UpdateAppUtils checkBy(int checkBy) {
        this.checkBy = checkBy;
        return this;
    }

    public UpdateAppUtils serverVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
        return this;
    }

    public UpdateAppUtils serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName;
        return this;
    }

    /** 下载地址 */
    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public UpdateAppUtils showNotification(boolean showNotification) {
        this.notify = showNotification;
        return this;
    }

    public UpdateAppUtils updateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
        return this;
    }

    public UpdateAppUtils isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    /**
     * This stub stores downloadBy but never reads it, so every confirmed update downloads the file
     * itself on a background thread, unlike the library, where downloadBy can hand the download to
     * the browser instead.
     */
    public UpdateAppUtils downloadBy(int downloadBy) {
        this.downloadBy = downloadBy;
        return this;
    }

    public void update() {
        int local = 0;
        try {
            local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        if (checkBy == 1002 && serverVersionCode <= local) return;
        String content = "发现新版本:" + serverVersionName + "\n是否下载更新?";
        if (updateInfo != null && !updateInfo.isEmpty()) content += "\n\n" + updateInfo;
        ConfirmDialog dialog = new ConfirmDialog(activity, new Callback() {
            @Override
            public void callback(int position) {
                if (position == 1) {
                    download();
                } else if (isForce) {
                    activity.finish();
                }
            }
        });
        dialog.setContent(content);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void download() {
        showNotification = notify;
        final File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getPackageName() + "_" + serverVersionName + ".apk");
        final String url = apkPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, target);
                } catch (Exception e) {
                    Log.e("UpdateAppUtils", "download failed: " + url, e);
                }
            }
        }, "UpdateAppUtils").start();
    }

    private void download(String url, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() >= 300) throw new java.io.IOException("HTTP " + conn.getResponseCode());
        long total = conn.getContentLength();
        File tmp = new File(target.getPath() + ".tmp");
        if (tmp.getParentFile() != null) tmp.getParentFile().mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int last = -1;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                if (progress != last) {
                    last = progress;
                    sendProgress(progress);
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (target.exists()) target.delete();
        if (!tmp.renameTo(target)) throw new java.io.IOException("cannot write " + target);
        sendProgress(100);
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }
}
