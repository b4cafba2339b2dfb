/*
 * Wraps Android runtime permission checks and requests for external storage and the camera. The
 * answers to requests arrive later through the Activity's permission-result callback, under the
 * request codes defined here.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * <p>
 * 类描述：权限检查工具类
 * 
 */
public class PermissionsUtil {
	public static final int REQUEST_EXTERNAL_STORAGE = 111;
	public static final int REQUEST_EXTERNAL_CAMERA = 112;
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };

	/**
	 * <p>
	 * 功能描述：检查写文件权限
	 * </p>
	 * @return
	 */
	public static boolean checkWritePermission(Activity activity) {
		try {
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Any exception during the check is reported as not granted.
			return permission == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * <p>
	 * 功能描述：申请写文件权限
	 * </p>
	 * @param activity
	 */
	public static void requestWritePremission(Activity activity){
		// Requests read and write storage together, and the outcome arrives later under
		// REQUEST_EXTERNAL_STORAGE.
		ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
				REQUEST_EXTERNAL_STORAGE);
	}
	/**
	 * <p>
	 * 功能描述：申请相机权限
	 * </p>
	 * @param activity
	 */
	public static boolean requestCameraPermission(Activity activity){
		boolean check=false;
		// Returns true only when the camera permission is already granted. false means a request
		// was just made, and its answer arrives later under REQUEST_EXTERNAL_CAMERA.
		if(ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_EXTERNAL_CAMERA);
		}else{
			check=true;
		}
		
		return check;
	}
}
