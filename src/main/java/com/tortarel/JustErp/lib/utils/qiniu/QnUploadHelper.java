/*
 * Keeps one shared Qiniu UploadManager and uploads files through it with callbacks. init builds
 * the manager from the current settings: in test mode with a stored "ip" host, uploads go to that
 * host as a fixed zone, otherwise the SDK default zone is used. uploadManager() compares the
 * current test host with uploadHost, the host the manager was built with, and rebuilds the manager
 * when they differ. uploadPic gets the manager through it.
 */
package com.tortarel.JustErp.lib.utils.qiniu;

import android.content.Context;
import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import org.json.JSONObject;

import stall.tortarel.com.lib_core.BaseApplication;

/**
 * 七牛表单上传。测试环境（配置 isTest 为 true 且设置了服务器地址 "ip"）上传到该地址，
 * 否则使用 SDK 默认的上传区域。
 */
public class QnUploadHelper {

    /**
     * Shared by all callers. init and uploadManager both lock on the class.
     */
    private static UploadManager uploadManager;
    /** 创建 uploadManager 时的测试服务器地址 */
    private static String uploadHost;

    public interface UploadCallBack {
        /** url 为上传后的文件 key */
        void success(String url);

        void fail(String key, ResponseInfo info);
    }

    /**
     * 按当前配置创建上传管理器；每次调用都重新读取配置
     */
    public static synchronized void init() {
        Configuration.Builder builder = new Configuration.Builder();
        // Records the host used for this build so uploadManager can detect a change. It is null
        // when not in test mode.
        String host = uploadHost = getTestUploadHost();
        if (!StringUtil.isEmpty(host)) {
            Uri uri = Uri.parse(host.startsWith("http") ? host : "http://" + host);
            // getPort returns -1 when no port is given, so ":port" is added only when one is
            // present.
            String domain = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
            // HTTPS is used only when the stored value starts with "https". A host without a
            // scheme uploads over plain HTTP.
            builder.zone(new FixedZone(new String[]{domain})).useHttps("https".equals(uri.getScheme()));
        }
        uploadManager = new UploadManager(builder.build());
    }

    public static void uploadPic(String filePath, String key, String token, UploadCallBack callBack) {
        uploadPic(filePath, key, token, callBack, null);
    }

    /**
     * 上传本地文件，完成后在主线程回调：成功回调 success(key)，否则 fail(key, info)
     */
    public static void uploadPic(String filePath, final String key, String token, final UploadCallBack callBack, UploadOptions options) {
        uploadManager().put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                // With a null callback the upload still runs, but its result is dropped.
                if (callBack == null) return;
                // A null info counts as a failure.
                if (info != null && info.isOK()) {
                    callBack.success(k);
                } else {
                    callBack.fail(k, info);
                }
            }
        }, options);
    }

    /** 按当前配置的上传管理器（图片、视频共用）；服务器地址改了（登录页的测试设置）就按新地址重建 */
    public static synchronized UploadManager uploadManager() {
        String host = getTestUploadHost();
        // Comparison that handles null: two nulls count as equal. The first call builds the
        // manager, and setting, clearing or changing the test host triggers a rebuild.
        if (uploadManager == null || !(host == null ? uploadHost == null : host.equals(uploadHost))) init();
        return uploadManager;
    }

    /** 测试环境下配置的服务器地址（与 BaseActivity.setSerUrl 读取的 "ip" 相同），否则为 null */
    private static String getTestUploadHost() {
        Context context = BaseApplication.getContext();
        // With no application context, the app is treated as not in test mode.
        if (context == null) return null;
        JustSP sp = new JustSP(context);
        return sp.getIsTest() ? sp.getJustSetting("ip") : null;
    }
}
