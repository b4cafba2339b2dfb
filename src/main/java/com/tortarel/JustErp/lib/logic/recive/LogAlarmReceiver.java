/*
 * Handles the alarm broadcast that keeps LogService going. When logging is enabled and the action
 * matches LogService's simple class name, it does one of two things. If the service is already
 * running, it re-arms the alarm for LogConfig.triggerTime later. Otherwise it starts LogService
 * with a device uuid and serialised device info as extras. Exceptions are caught and logged rather
 * than propagated.
 */
package com.tortarel.JustErp.lib.logic.recive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.PollingUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;


public class LogAlarmReceiver extends BroadcastReceiver {
    public LogAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // The action is compared ignoring case, so the alarm intent must carry LogService's
            // simple class name, which the rescheduling branch below sets.
            if (LogConfig.enable && !StringUtil.isEmpty(action) && action.equalsIgnoreCase(LogService.class.getSimpleName())) {
                if (PollingUtils.isServiceRunning(context, LogService.class.getName())) {
                    Log.d("LogAlarmReceiver", "onReceive: 服务已经在运行，不重复启动，设置下一个唤醒周期");
                    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Uses the elapsed-realtime clock to match ELAPSED_REALTIME_WAKEUP below, so
                    // the next fire is triggerTime milliseconds from now and ignores wall-clock
                    // changes.
                    long triggerAtTime = SystemClock.elapsedRealtime() + LogConfig.triggerTime;
                    Intent i = new Intent(context, LogAlarmReceiver.class);
                    i.setAction(LogService.class.getSimpleName());
                    // Request code 0 and the same action yield the same PendingIntent each time,
                    // so set() replaces a pending alarm instead of adding a second one.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
                    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
                } else {
                    Intent i = new Intent(context, LogService.class);
                    String uuid = Tools.getUUID(context, new JustSP(context).getUserID());
                    // An empty uuid is only logged, and it is still put into the extra.
                    if (StringUtil.isEmpty(uuid)) {
                        Log.e("PollingUtils", "PollingUtils: uuid异常");
                    }
                    i.putExtra("loguuid", uuid);
                    BaseModel b = AsyncLogUtil.getDeviceInfo(context);
                    // Without device info the service is not started on this broadcast at all.
                    if (b != null) {
                        i.putExtra("deviceInfo", JSON.toJSONString(b));
                        context.startService(i);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("LogAlarmReceiver", "onReceive: ", ex);
        }
    }
}
