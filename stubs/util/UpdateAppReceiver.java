/* Stand-in for the update library's UpdateAppReceiver (the library is not served by any registry): receives the
 * "teprinciple.update" progress broadcasts and, unless the update was started with showNotification(false), shows the
 * download progress as a notification (removed at 100). */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class UpdateAppReceiver extends BroadcastReceiver {
    private static final int NOTIFY_ID = 0x1002;
    private static final String CHANNEL = "update_app";

    @Override
    public void onReceive(Context context, Intent intent) {
        int progress = intent.getIntExtra("progress", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || !UpdateAppUtils.showNotification) return;
        if (progress >= 100) {
            nm.cancel(NOTIFY_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "更新", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true);
        nm.notify(NOTIFY_ID, builder.build());
    }
}
