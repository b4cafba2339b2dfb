/*
 * Reads locally stored app logs from LogDb in pages, packs each page into JSON for submitLogs,
 * then polls until the store reports nothing left before stopping itself. onStartCommand first
 * checks that LogDb is open, then loads the device uuid and device info and schedules postRun one
 * second later. postRun does all its work on a new thread. Each AppLog row after a moving id
 * cursor becomes a crash, start or API model stamped with the shared device and user fields, and
 * each page is sent as one LogArg. Pages are ten seconds apart. However the thread ends, its
 * finally block queues another run ten minutes later.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LogService extends Service{
    private static String TAG = "LogService";

    /**
     * Filled in onStartCommand and stamped as device_id on every log model built in postRun.
     */
    private String uuid = "";
    /**
     * Device and user info copied into every log model. It stays null until onStartCommand has
     * run, so postRun depends on that call happening first.
     */
    private BaseModel base = null;
    /**
     * Maximum number of AppLog rows requested from LogDb per page.
     */
    private int pageSize = 50;
    private Context mContext = null;
    private String reciverName = "com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver";
    /**
     * handler，用于每隔多少分钟构建客户端应用的错误日志上传
     */
    Handler mHandle = new Handler();
    /**
     * 构建错误消息数据并上传
     */
    Runnable postRun = new Runnable() {
        @Override
        public void run() {
            // Delegates to the outer postRun method. The field and the method share a name, and
            // removeCallbacks matches this field's instance.
            postRun();
        }
    };
    public LogService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Without an open log database there is nothing to read, so the service stops at once.
            if (LogDb.INSTANCE.getDb() == null) {
                Log.d(TAG, "onStartCommand: 日志数据库未初始化");
                stopSelf();
            } else {
                JustSP mSp = new JustSP(getApplication());
                uuid = Tools.getUUID(getApplication(), mSp.getUserID());
                base = AsyncLogUtil.getDeviceInfo(getApplication());
                // Removing first keeps at most one run pending when several start commands arrive;
                // each start pushes the run to one second from now.
                mHandle.removeCallbacks(postRun);
                mHandle.postDelayed(postRun, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Called from the worker thread; posting to the main-looper Handler schedules the next run
     * 600000 ms (ten minutes) ahead and replaces any pending one.
     */
    private void rePostData() {
        mHandle.removeCallbacks(postRun);
        mHandle.postDelayed(postRun, 600000);
    }

    /**
     * Serialised by fastjson through its getters. A list left unset stays null, and fastjson omits
     * null fields by default, so empty categories are absent from the JSON.
     */
    private class LogArg {
        private List<StartModel> loginLogs;
        private List<ApiRequestModel> requestLogs;
        private List<CrashModel> crashLogs;

        public List<StartModel> getLoginLogs() {
            return loginLogs;
        }

        public void setLoginLogs(List<StartModel> loginLogs) {
            this.loginLogs = loginLogs;
        }

        public List<ApiRequestModel> getRequestLogs() {
            return requestLogs;
        }

        public void setRequestLogs(List<ApiRequestModel> requestLogs) {
            this.requestLogs = requestLogs;
        }

        public List<CrashModel> getCrashLogs() {
            return crashLogs;
        }

        public void setCrashLogs(List<CrashModel> crashLogs) {
            this.crashLogs = crashLogs;
        }
    }

    private void postRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Paging cursor holding the id of the last row read. It starts at 0 and is
                    // passed to findLog and getCount as the point to continue from.
                    int _id = 0;
                    List<StartModel> startLogs = new ArrayList<>();
                    List<CrashModel> crashLogs = new ArrayList<>();
                    List<ApiRequestModel> apiLogs = new ArrayList<>();

                    while (true) {
                        List<AppLog> list = LogDb.INSTANCE.findLog(_id, pageSize);
                        // logcount uses the cursor as it stood before this page, and the check
                        // below compares it with this page's size.
                        long logcount = LogDb.INSTANCE.getCount(_id);
                        for (AppLog log : list) {
                            // The cursor advances for each row before parsing, so a row that fails
                            // to parse is skipped for good, not retried on the next page.
                            _id = log.getId();
                            Log.d(TAG, "run: 插入日志，当前ID" + _id);
                            int type = log.getType();
                            try {
                                String data = log.getData();
                                // Type 0 is crash, 1 start and 2 API request. Any other type is
                                // passed over silently but still moves the cursor.
                                switch (type) {
                                    case 0:
                                        CrashModel crashlog = JSON.parseObject(data, CrashModel.class);
                                        crashlog.setId(log.getId());
                                        crashlog.setDevice_id(uuid);
                                        crashlog.setCo_name(base.getCo_name());
                                        crashlog.setCo_id(base.getCo_id());
                                        crashlog.setU_id(base.getU_id());
                                        crashlog.setU_name(base.getU_name());
                                        crashlog.setVersion_code("" + base.getVersion_code());
                                        crashlog.setVersion_name(base.getVersion_name());
                                        // OS type is fixed to the string "0" for every model built
                                        // here.
                                        crashlog.setOs_type("0");
                                        crashlog.setOs_version(base.getOs_version());
                                        crashlog.setDevice_name(base.getDevice_name());
                                        crashlog.setPda(base.isPda());

                                        // contains uses the model's equals and only checks the
                                        // current page, since the lists are cleared after each
                                        // page.
                                        if (!crashLogs.contains(crashlog)) {
                                            crashLogs.add(crashlog);
                                        } else {
                                            Log.e(TAG, "run: 尝试添加重复的日志记录id" + crashlog.getId());
                                        }
                                        break;
                                    case 1:
                                        StartModel startlog = JSON.parseObject(data, StartModel.class);
                                        startlog.setId(log.getId());
                                        startlog.setDevice_id(uuid);
                                        startlog.setCo_name(base.getCo_name());
                                        startlog.setCo_id(base.getCo_id());
                                        startlog.setU_id(base.getU_id());
                                        startlog.setU_name(base.getU_name());
                                        startlog.setVersion_code("" + base.getVersion_code());
                                        startlog.setVersion_name(base.getVersion_name());
                                        startlog.setOs_type("0");
                                        startlog.setOs_version(base.getOs_version());
                                        startlog.setDevice_name(base.getDevice_name());
                                        startlog.setPda(base.isPda());

                                        if (!startLogs.contains(startlog)) {
                                            startLogs.add(startlog);
                                        } else {
                                            Log.e(TAG, "run: 尝试添加重复的日志记录id" + startlog.getId());
                                        }
                                        break;
                                    case 2:
                                        ApiRequestModel apiLog = JSON.parseObject(data, ApiRequestModel.class);
                                        apiLog.setId(log.getId());
                                        apiLog.setDevice_id(uuid);
                                        apiLog.setCo_name(base.getCo_name());
                                        apiLog.setCo_id(base.getCo_id());
                                        apiLog.setU_id(base.getU_id());
                                        apiLog.setU_name(base.getU_name());
                                        apiLog.setVersion_code("" + base.getVersion_code());
                                        apiLog.setVersion_name(base.getVersion_name());
                                        apiLog.setOs_type("0");
                                        apiLog.setOs_version(base.getOs_version());
                                        apiLog.setDevice_name(base.getDevice_name());
                                        apiLog.setPda(base.isPda());

                                        if (!apiLogs.contains(apiLog)) {
                                            apiLogs.add(apiLog);
                                        } else {
                                            Log.e(TAG, "run: 尝试添加重复的日志记录id" + apiLog.getId());
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A new LogArg is built for each page, and categories with no entries stay
                        // unset.
                        LogArg arg = new LogArg();
                        if (startLogs.size() > 0) {
                            arg.setLoginLogs(startLogs);
                        }
                        if (crashLogs.size() > 0) {
                            arg.setCrashLogs(crashLogs);
                        }
                        if (apiLogs.size() > 0) {
                            arg.setRequestLogs(apiLogs);
                        }
                        String json = JSON.toJSONString(arg);
                        submitLogs(json);
                        // The lists are reused across pages, so they are cleared only after the
                        // JSON string has captured their content.
                        startLogs.clear();
                        crashLogs.clear();
                        apiLogs.clear();

                        // Paging stops once a page holds at least as many rows as remained at the
                        // old cursor. For example, 50 rows read against a count of 120 sleeps and
                        // reads another page, while 30 read against 30 ends the loop.
                        if (list.size() >= logcount) {
                            break;
                        } else {
                            try {
                                Log.d(TAG, "run: 当前查询到" + list.size() + "条，休眠10秒继续上传，当前ID" + _id);
                                // This ten-second pause blocks only the worker thread, not the
                                // main thread.
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Polls getDelCount from the final cursor up to five times, five seconds
                    // apart, and stops the service as soon as it reports 0.
                    int count = 0;
                    while (count < 5) {
                        count++;
                        Log.d(TAG, "run: 本地日志空，轮训确认全部删除即可退出,当前ID" + _id);
                        Long cc = LogDb.INSTANCE.getDelCount(_id);
                        // cc is a boxed Long, so comparing it with 0 unboxes it; a null result
                        // would throw, and the outer catch would stop the service.
                        if (cc == 0) {
                            Log.d(TAG, "run: 日志已经清空");
                            stopSelf();
                            return;
                        }
                        Log.d(TAG, "run: 本地日志未全部上传，休眠5秒");
                        Thread.sleep(5000);
                    }
                    // After five non-zero counts, about 25 seconds of sleeping, the service stops
                    // anyway.
                    stopSelf();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    stopSelf();
                } finally {
                    // finally runs after stopSelf and after the early return too, so every run,
                    // whether it succeeds, fails or returns early, queues the next one.
                    rePostData();
                }

            }

            // Puts the JSON into a one-element parameter list, then checks network access with
            // Tools.isAccessNetwork and returns when there is none.
            private void submitLogs(String json) {
                List<Object> paramList = new ArrayList<>();
                paramList.add(json);
                if (!Tools.isAccessNetwork(mContext)) {
                    return;
                }
            }
        }).start();
    }
}
