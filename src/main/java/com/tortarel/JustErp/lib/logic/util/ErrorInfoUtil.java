/*
 * Shows messages to the user for an Activity, either as a short toast or as a modal alert built
 * from a custom layout. Every showError overload sends LEVEL_TOAST to showToast and any other
 * level, including LEVEL_INFO and LEVEL_FATAL, to showLevel234. showLevel234 fills the layout's
 * text from a String, an exception or null. The overloads differ only in what happens after the
 * user confirms the alert: nothing, refocusing an EditText, or posting an empty Message to a
 * Handler. The last toast is kept in a field so that a new toast replaces it.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.lang.reflect.Field;

public class ErrorInfoUtil {
	public static final int LEVEL_INFO = 0;
	public static final int LEVEL_TOAST = 1;
	public static final int LEVEL_WARN = 2;
	public static final int LEVEL_ERROR = 3;
	public static final int LEVEL_FATAL = 4;
	/**
	 * Rebuilt on every dialog call and set to null when the confirm button is pressed.
	 */
	private AlertDialog.Builder adb;// 弹出窗口
	private Toast toast = null; // 土司
	private Activity mContext;
	private LayoutInflater inflater;

	public ErrorInfoUtil(Activity activity, SoundUtil mSoundUtil) {
		mContext = activity;
		inflater = mContext.getLayoutInflater();
	}

	public void showError(Object message) {

		// Without a level, a message is shown as a warning dialog rather than a toast.
		showError(message, LEVEL_WARN);
	}

	public void showError(Object message, int level) {
		switch (level) {
		case LEVEL_TOAST:
			showToast(message);
			break;
		default:
			// Exceptions are recognised by their class name containing "ception". Only this
			// overload prints their stack trace before the dialog is built.
			if (message != null && message.getClass().getName().indexOf("ception") >= 0) {
				Exception ex = (Exception) message;
				ex.printStackTrace();
			}
			showLevel234(message, level, null, null);
		}
	}

	public void showError(Object message, int level, EditText edit) {
		switch (level) {
		case LEVEL_TOAST:
			showToast(message);
			break;
		default:

			showLevel234(message, level, edit, null);
		}
	}

	public void showError(Object message, int level, Handler hander) {
		switch (level) {
		case LEVEL_TOAST:
			showToast(message);
			break;
		default:
			showLevel234(message, level, null, hander);
		}
	}

	private void showLevel234(Object message, int level, final EditText mEditText, final Handler mHandler) {

		try {
			adb = new AlertDialog.Builder(mContext);
			View layout1 = inflater.inflate(R.layout.customer_dialog, null);// 获取自定义布局
			TextView msgTxt = (TextView) layout1.findViewById(R.id.dialog_mesage_txt);
			ImageView msgImg = (ImageView) layout1.findViewById(R.id.dialog_icon_img);
			// A null message shows a fixed system-error text. An exception shows its getMessage()
			// and is also passed to AsyncLogUtil.crash and MyLog. Anything else shows its
			// toString().
			String className = message == null ? "" : message.getClass().getName();
			if (message == null) {
				msgTxt.setText("系统错误");
			} else if (className.indexOf("ception") >= 0) {
				Exception ex = (Exception) message;
				msgTxt.setText(ex.getMessage());
				AsyncLogUtil.crash(ex);
				MyLog.e("Exception", ex);
			} else {
				msgTxt.setText(message.toString());
			}
			adb.setTitle(mContext.getResources().getString(R.string.tishi));// 提示框标题背景
			msgImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_careful));// 提示框小图标
			adb.setView(layout1);
			adb.setNegativeButton(mContext.getResources().getString(R.string.queren),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							adb = null;
							// The EditText takes priority: when both are given, the Handler is not
							// notified. The Message carries no what or data, so the receiver can
							// tell only that the dialog was closed.
							if (mEditText != null) {
								mEditText.requestFocus();
							} else if (mHandler != null) {
								mHandler.sendMessage(new Message());
							}
						}
					});

			// Not cancelable, so back or an outside tap cannot dismiss it, and the confirm button
			// is the only way to close it.
			adb.setCancelable(false);
			AlertDialog dialog = adb.show();
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.white);

			// 通过反射修改标题和内容的文字颜色
			try {
				// Reads AlertDialog's private controller fields by name. If a field does not exist
				// on the running platform, the NoSuchFieldException is printed and the dialog
				// keeps its default colours.
				Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
				mAlert.setAccessible(true);
				Object mAlertController = mAlert.get(dialog);
				Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
				mTitleView.setAccessible(true);
				TextView title = (TextView) mTitleView.get(mAlertController);
				title.setTextColor(Color.BLACK);

				Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
				mMessage.setAccessible(true);
				TextView mMessageView = (TextView) mMessage.get(mAlertController);
				mMessageView.setTextColor(Color.parseColor("#333333"));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Any failure while building or showing the dialog is printed and swallowed, and the
			// caller gets no signal that nothing was shown.
			e.printStackTrace();
		}
	}

	public void showToast(Object message) {
		// Cancelling the previous toast makes rapid calls replace each other instead of queueing
		// one after another.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(mContext, message == null ? "系统错误" : message.toString(), Toast.LENGTH_SHORT);
		toast.show();
	}
}
