/*
 * Builds log records for crashes, app starts and API calls, serializes each to JSON with fastjson
 * and stores it as an AppLog with a type code through LogDb.INSTANCE. Crash records are written on
 * the calling thread by saveLogObj. Start and API records go through insertAynclog, which runs the
 * same save on an AsyncTask. Every failure is caught and written to the Android log, so no method
 * here throws to its caller. The static date formatters are shared and are locked while in use.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述:记录日志到本地
 */

public class AsyncLogUtil {
    private static String TAG = "AsyncLogUtil";
    /**
     * SimpleDateFormat is not thread-safe, so getNow and getFullNow synchronize on the formatter
     * they use.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat shortSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat logSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * 记录到本地消息类型
     */
    public static class LogType {
        /**
         * These codes are stored as the AppLog type, so a reader of LogDb can tell which model the
         * JSON data holds.
         */
        public final static int CRASH = 0;
        public final static int START = 1;
        public final static int API = 2;
    }


    /**
     * 描述:{crash收集}
     */
    public static void crash(Throwable ex) {
        // The record is saved directly through saveLogObj on the caller's thread, not through an
        // AsyncTask.
        try {
            StringWriter sw = null;
            PrintWriter pw = null;
            final String exString;
            try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                // After the top-level trace, each cause's own trace is appended in turn, walking
                // getCause until it returns null.
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }

                exString = sw.toString();
            } finally {
                // Both writers are closed even if printing failed; errors from closing are only
                // logged.
                if (sw != null) {
                    try {
                        sw.close();
                    } catch (IOException e) {
                        Log.e(TAG, "crash: ", e);
                    }
                }
                if (pw != null) {
                    try {
                        pw.close();
                    } catch (Exception e) {
                        Log.e(TAG, "crash: ", e);

                    }
                }
            }

            CrashModel crashModel = new CrashModel();
            crashModel.setCrash_time(getNow());
            crashModel.setCrash_message(ex.getMessage());
            crashModel.setCrash_detail(exString);
            saveLogObj(crashModel, LogType.CRASH);


        } catch (Exception ex1) {
            Log.e(TAG, "crash: ", ex1);

        }
    }

    /**
     * Stores a caller-described failure, with message as the crash message and returnVal as the
     * detail, on the calling thread.
     */
    public static void crash(String message,String returnVal) {
        try {
            CrashModel crashModel = new CrashModel();
            crashModel.setCrash_time(getNow());
            crashModel.setCrash_message(message);
            crashModel.setCrash_detail(returnVal);
            saveLogObj(crashModel, LogType.CRASH);


        } catch (Exception ex1) {
            Log.e(TAG, "crash: ", ex1);

        }
    }

    /**
     * Collects user settings, app version and device data into a StartModel and queues it for
     * background insertion. If any lookup throws, the error is logged and nothing is stored.
     */
    public static void start(Context context) {
        try {
            String uuid = Tools.getDeviceUUID(context);
            JustSP mSp = new JustSP(context);

            StartModel startModel = new StartModel();
            startModel.setId(0);
            startModel.setCo_name(mSp.getUserCoName());
            startModel.setCo_id(mSp.getJustSetting("ucoid"));//企业id
            startModel.setDevice_id(Tools.getUUID(context, mSp.getUserID()));
            startModel.setLogin_time(getNow());
            startModel.setU_id(mSp.getUserID());
            startModel.setU_name(mSp.getUserName());
            startModel.setVersion_code(SystemUtil.getAPPVersionCode(context) + "");
            startModel.setVersion_name(SystemUtil.getAPPVersion(context));
            startModel.setOs_type("0");
            startModel.setOs_version(SystemUtil.getSystemVersion());
            startModel.setDevice_name(SystemUtil.getDeviceBrand());
            // Boolean.valueOf gives true only for "true" in any letter case; a missing setting
            // gives false.
            startModel.setPda(Boolean.valueOf(mSp.getJustSetting("isPdaDevice")));
            startModel.setDevice_uuid(uuid);

            insertAynclog(LogType.START, startModel);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "start: ", ex);

        }
    }

    /**
     * Wraps the call details in an ApiRequestModel and queues it the same way as
     * api(ApiRequestModel).
     */
    public static void api(String appName, String apiname, String method, String data, String ret, Boolean is_locl, String start, String end) {
        try {

            ApiRequestModel api = new ApiRequestModel(appName, apiname, method, data, ret, is_locl, start, end);
            insertAynclog(LogType.API, api);
        } catch (Exception ex) {
            Log.e(TAG, "api: ", ex);
        }
    }

    public static void api(ApiRequestModel api) {
        try {
            insertAynclog(LogType.API, api);
        } catch (Exception ex) {
            Log.e(TAG, "api: ", ex);

        }
    }

    //返回当前时间
    public static String getNow() {
        // Formats the current time with the "yyyy-MM-dd HH:mm:ss" pattern.
        Date date = new Date();
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }


    /**
     * Formats epoch milliseconds including milliseconds. If formatting throws, the current time is
     * formatted instead.
     */
    public static String getFullNow(long mill) {
        String formate = "";
        synchronized (logSimpleDateFormat) {
            try {
                formate = logSimpleDateFormat.format(mill);
            } catch (Exception ex) {
                formate = logSimpleDateFormat.format(new Date());
            }
        }


        return formate;
    }

    /**
     * obj is copied into a final local so the anonymous AsyncTask can capture it. doInBackground
     * runs saveLogObj off the caller's thread. Errors while creating or starting the task are only
     * logged.
     */
    private static void insertAynclog(final int _type, Object object) {
        try {
            final Object obj = object;
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                private void doOneThing() {
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    saveLogObj(obj, _type);
                    return null;
                }
            };
            task.execute();
        } catch (Exception ex) {
            Log.e(TAG, "crash: ", ex);
        }
    }


    /**
     * Serializes obj to JSON and inserts it with its type code. Any failure is logged and not
     * rethrown to the caller.
     */
    private static void saveLogObj(Object obj, int _type) {
        try {
            AppLog alog = new AppLog();
            alog.setType(_type);
            alog.setData(JSON.toJSONString(obj));
            LogDb.INSTANCE.insertLog(alog);
        } catch (Exception ex) {
            Log.e(TAG, "crash: ", ex);
        }


    }

    /**
     * Fills a StartModel with the same user and version fields as start, but without id, login
     * time or device UUID. The device name is built from Build.PRODUCT and Build.MANUFACTURER
     * instead of SystemUtil. Returns null if any lookup throws.
     */
    public static BaseModel getDeviceInfo(Context context) {
        BaseModel baseModel = null;
        try {
            JustSP mSp = new JustSP(context);

            baseModel = new StartModel();
            baseModel.setCo_name(mSp.getUserCoName());
            baseModel.setCo_id(mSp.getJustSetting("ucoid"));//企业id
            baseModel.setDevice_id(Tools.getUUID(context, mSp.getUserID()));
            baseModel.setU_id(mSp.getUserID());
            baseModel.setU_name(mSp.getUserName());
            baseModel.setVersion_code(SystemUtil.getAPPVersionCode(context) + "");
            baseModel.setVersion_name(SystemUtil.getAPPVersion(context));
            baseModel.setOs_type("0");
            baseModel.setOs_version(SystemUtil.getSystemVersion());
            baseModel.setDevice_name(Build.PRODUCT + " " + Build.MANUFACTURER);
            baseModel.setPda(Boolean.valueOf(mSp.getJustSetting("isPdaDevice")));
        } catch (Exception ex) {
            Log.e(TAG, "getDeviceInfo: ", ex);
            baseModel = null;
        }
        return baseModel;
    }


}
