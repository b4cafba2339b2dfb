/*
 * Provides a lasting per-install identifier, identifiers derived from it, MD5 hex digests and a
 * connectivity check. getDeviceUUID stores a random UUID in JustSP settings on first use. getUUID
 * hashes that stored value together with a caller key, so both results stay the same until the
 * stored setting is cleared.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备标识、MD5、网络状态
 */
public class Tools {

    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * 本机标识：首次调用时生成随机 UUID 并保存在配置中，之后一直相同
     */
    public static synchronized String getDeviceUUID(Context context) {
        JustSP sp = new JustSP(context);
        String uuid = sp.getJustSetting(KEY_DEVICE_UUID);
        // The class-level lock stops two concurrent first calls from each generating and storing a
        // different UUID.
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.addJustSetting(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * 本机 + key（如用户 id）的标识：同一设备、同一 key 得到同一个 UUID
     */
    public static String getUUID(Context context, String key) {
        String seed = getDeviceUUID(context) + "|" + (key == null ? "" : key);
        // nameUUIDFromBytes produces a name-based version 3 UUID from the seed. The "|" separator
        // keeps device id and key apart, and a null key is hashed as "".
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /** 32 位小写十六进制 MD5 */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 formats each byte as exactly two hex digits, for example -1
                // becomes "ff". Sixteen bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null str, returns "".
            return "";
        }
    }

    /** 当前有可用网络 */
    public static boolean isAccessNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return info != null && info.isConnected();
    }
}
