/*
 * Checks a version endpoint for a newer build, gets storage permission and hands the download to
 * UpdateAppUtils, then follows progress broadcasts and opens the installer when the download
 * finishes. checkVersion calls getVersion, whose success callback compares the server version with
 * the installed versionCode and calls befordUpdate. That method either runs realUpdate at once or
 * asks for permission, and then requestPermissionsResult resumes with the stored model. realUpdate
 * registers the receivers before starting, so MReceiver sees each progress broadcast, drives the
 * shared dialog, and unregisters itself at 100. Every later step reads the latest VersionModel
 * from a static field.
 */
package com.tortarel.mobile.stalls.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.VersionModel;

import java.io.File;

import util.UpdateAppReceiver;
import util.UpdateAppUtils;

public class UpdateUtil {

    /**
     * Static so that the permission callback, the dialog and the receiver can reach the model from
     * the last successful check; it stays null until a check succeeds.
     */
    static VersionModel versionModel;
    /**
     * Non-null while registered; it is cleared at 100% so the next update registers a fresh one.
     */
    MReceiver mBroadcastReceiver;
    ProgressDialog dialog;
    private Activity activity = null;
    public JustSP mSp;

    public UpdateUtil(Activity activity, JustSP sp) {
        this.activity = activity;
        mSp = sp;
    }

    /**
     * Type 0 fetches at once. Any other type fetches only if an earlier fetch stored
     * getVersionDate and the difference from now exceeds 180000 (3*60*1000). With no stored date
     * this branch never fetches, so a type 0 call has to seed the timestamp first.
     */
    public void checkVersion(int type) {
        if (type == 0) {
            getVersion();
        } else {
            //检查更新
            String lastDate = mSp.getJustSetting("getVersionDate");
            if (!StringUtil.isEmpty(lastDate)) {
                long joinTime = DateUtil.subDateLong("yyyy-MM-dd HH:mm:ss", lastDate, DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
                Log.d("long", joinTime + "-----------------------");
                if (joinTime > 3 * 60 * 1000) {//3分钟检查一次
                    getVersion();
                }
            }
        }
    }

    private void getVersion() {
        String type = "";


        // The package name picks the from parameter: the exact name gives AndroidPhone, and any
        // other package gives AndroidPhoneForIntl.
        if (activity.getPackageName().equals("com.tortarel.mobile.stall")) {
            type = "AndroidPhone";
        } else {
            type = "AndroidPhoneForIntl";
        }

        JustRequestUtil.post(activity, "/mobile/version.aspx" + "?from=" + type, "", new RequestCallBack<VersionModel>() {

            @Override
            public void onSuccess(VersionModel version) {
                // When the test setting is "true", the server version is raised by 2 and the flag
                // is reset, so a server version equal to the installed one still prompts, once.
                if (mSp.getJustSetting("test").equals("true")) {
                    version.version += 2;
                    mSp.addJustSetting("test", "false");
                }
                // Stamped on every success; checkVersion measures its interval from this time.
                mSp.addJustSetting("getVersionDate", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
                versionModel = version;
                int versionCode = 0;
                try {
                    versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // Only a strictly higher server version starts the update: server 12 against
                    // installed 11 proceeds, while 11 against 11 does not.
                    if (version != null && version.version > versionCode) {
                        befordUpdate(version);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }
        }.setforbidLoadingProgress(true));
    }

    /**
     * Masks the size bits of screenLayout and reports true for large or extra-large screens.
     */
    private boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void befordUpdate(VersionModel version) {
        // Below API 23 storage permission is granted at install, so the update starts directly.
        // Otherwise it starts only if permission is already granted, and the request uses code 1,
        // the code that requestPermissionsResult matches.
        if (Build.VERSION.SDK_INT < 23) {
            realUpdate(version);
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                realUpdate(version);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores other request codes and empty result arrays.
        if (requestCode != 1 || grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Resumes with the model saved by the last check, because the original call chain
            // ended when the permission request was sent.
            if (versionModel != null) {
                realUpdate(versionModel);
            }
        } else {
            // On denial the user is offered the app's settings page, and declining closes the
            // activity.
            DialogJst.sendConfrimOpenMessage(activity, "暂无读写SD卡权限\n是否前往设置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    activity.finish();

                }
            });
        }
    }

    private void realUpdate(VersionModel versionModel) {
        // Receivers are registered before the download starts so that no progress broadcast is
        // missed.
        registerReceiver();
        // A forced update hides the notification and sets isForce, while an optional one shows a
        // notification. Version, name, URL and message come straight from the server model.
        UpdateAppUtils
                .from(activity)
                .needFitAndroidN(true)
                .checkBy(1002)
                .serverVersionCode(versionModel.version)
                .serverVersionName(versionModel.versionname)
                .apkPath(versionModel.downloadUrl)
                .showNotification(!versionModel.mustUpdate)
                .updateInfo(versionModel.updateMessage)
                .isForce(versionModel.mustUpdate)
                .downloadBy(1003)
                .update();
    }

    /**
     * Built once and reused across broadcasts. It can be dismissed only when the update is
     * optional, and its maximum of 100 matches the progress extra.
     */
    private void showProgressDiolag() {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setIcon(R.mipmap.ic_launcher_stall);
            dialog.setTitle("正在处理数据。。。");
            dialog.setMessage("请稍后。。。");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (versionModel.mustUpdate) {
                dialog.setCancelable(false);
            } else {
                dialog.setCancelable(true);
            }
            dialog.setMax(100);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void registerReceiver() {
        // The field guard stops a second registration while a download is running. Both the local
        // receiver and the library's UpdateAppReceiver listen for the same action.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new MReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("teprinciple.update");
            activity.registerReceiver(mBroadcastReceiver, intentFilter);
            UpdateAppReceiver updateReceiver = new UpdateAppReceiver();
            activity.registerReceiver(updateReceiver, intentFilter);
        }
    }

    class MReceiver extends BroadcastReceiver {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries a progress value, 0 when absent, which is shown on the
            // dialog; the first broadcast opens the dialog.
            int progress = intent.getIntExtra("progress", 0);
            showProgressDiolag();
            dialog.setProgress(progress);
            // At 100 the receiver unregisters and clears the field, then opens the installer on
            // the APK at the external storage root named package, underscore, version name and
            // .apk. For example, version name 2.1 gives <package>_2.1.apk.
            if (progress == 100) {
                activity.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
                dialog.setMessage("已完成下载。。。");
                Intent intentMKA = new Intent(Intent.ACTION_VIEW);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + context.getPackageName() + "_" + versionModel.versionname + ".apk");
                // From Android N on, a file URI cannot be handed to another app, so a FileProvider
                // content URI with authority package plus .fileprovider is used and read access is
                // granted. Earlier versions use the plain file URI.
                if (UpdateAppUtils.needFitAndroidN && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intentMKA.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    intentMKA.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intentMKA.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                // Needed because the activity is started from a receiver context rather than from
                // an activity.
                intentMKA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentMKA);
            }
        }
    }
}
