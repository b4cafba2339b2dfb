/*
 * Static helpers that show Android alert dialogs and a single shared loading spinner, and that
 * pass error reports on to ErrorInfoUtil. Each alert method builds an AlertDialog on the given
 * activity and does nothing when that activity is finishing. A button press is reported by sending
 * an empty Message to the caller's Handler, so the caller's reaction runs on that handler's
 * thread. Every alert then passes through changeStyle after show(), which sets a white background,
 * a width 50dp short of the screen and, through reflection, the title and message colours.
 * startLoading and stopLoading share the static prosDialog, so stopLoading dismisses whatever the
 * latest startLoading showed.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class DialogJst {
    /**
     * The one loading dialog the class tracks. startLoading replaces it, and stopLoading dismisses
     * it without clearing the field, so the field keeps the last dialog and its activity context
     * until the next startLoading.
     */
    private static Dialog prosDialog;

    /**
     * Creates a fresh ErrorInfoUtil on every call, after initialising the shared SoundUtil
     * instance with the current activity, so each report is tied to the activity passed in.
     */
    private static ErrorInfoUtil getError(Activity mActivity) {
        // 声音工具
        SoundUtil mSoundUtil = SoundUtil.getInstance();
        mSoundUtil.init(mActivity);

        // 错误信息提示工具
        ErrorInfoUtil errorUtil = new ErrorInfoUtil(mActivity, mSoundUtil);
        return errorUtil;
    }

    /**
     * The showError overloads differ only in what they forward: the message alone, the message
     * with a sound type, or those plus a Handler.
     */
    public static void showError(Activity mActivity, Object errorOrMessage) {
        ErrorInfoUtil errorUtil = getError(mActivity);
        errorUtil.showError(errorOrMessage);
    }

    public static void showError(Activity mActivity, Object errorOrMessage, int soundType) {
        ErrorInfoUtil errorUtil = getError(mActivity);
        errorUtil.showError(errorOrMessage, soundType);
    }

    public static void showError(Activity mActivity, Object errorOrMessage, int soundType, EditText edit) {
        ErrorInfoUtil errorUtil = getError(mActivity);
        errorUtil.showError(errorOrMessage, soundType);
    }

    public static void showError(Activity mActivity, Object errorOrMessage, int soundType, Handler hander) {
        ErrorInfoUtil errorUtil = getError(mActivity);
        errorUtil.showError(errorOrMessage, soundType, hander);
    }


    /**
     * 发送 alert显示信息
     *
     * @param message 提示内容
     */
    public static void sendShowMessage(Activity mActivity, String message, final Handler exHandle) {
        // Dialogs are skipped for a finishing activity because its window can no longer host one;
        // in that case nothing is sent to the handler.
        if (!mActivity.isFinishing()) {
            try {
                Dialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getResources().getString(R.string.tishi))
                        .setMessage(message)
                        .setPositiveButton(mActivity.getResources().getString(R.string.queren),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        // The message is empty, so the handler only learns that
                                        // the user confirmed; AlertDialog closes itself after the
                                        // click.
                                        if (exHandle != null) {
                                            exHandle.sendMessage(new Message());
                                        }
                                    }

                                }).create();
                // Touching outside does not close this dialog, but the back key still cancels it,
                // and then no message is sent.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // changeStyle runs after show() because the title and message views it reaches by
                // reflection are only created when the dialog is first shown.
                changeStyle(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送 alert文本消息 两个选择
     *
     * @param message 提示内容
     */
    public static void sendConfrimMessage(Activity mActivity, String message, final Handler exHandle) {
        if (!mActivity.isFinishing()) {
            try {
                Dialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getResources().getString(R.string.tishi))
                        .setMessage(message)
                        .setNegativeButton(mActivity.getResources().getString(R.string.quxiao),
                                new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog and notifies nobody; unlike
                                    // sendShowMessage, this method leaves touch-outside cancelling
                                    // at the dialog's default.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .setPositiveButton(mActivity.getResources().getString(R.string.queren),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (exHandle != null) {
                                            exHandle.sendMessage(new Message());
                                        }
                                    }
                                }).create();
                dialog.show();
                changeStyle(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送 alert文本消息 两个选择
     *
     * @param message 提示内容
     */
    public static void sendConfrimMessage(Activity mActivity, String message, final Handler commitHandle, final Handler cancelHandle) {
        if (!mActivity.isFinishing()) {
            try {
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getResources().getString(R.string.tishi))
                        .setMessage(message)
                        .setNegativeButton(mActivity.getResources().getString(R.string.quxiao),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel both closes the dialog and notifies cancelHandle,
                                        // so the caller can tell the two answers apart; a back-key
                                        // cancel still reaches neither handler.
                                        dialogInterface.dismiss();
                                        if (cancelHandle != null) {
                                            cancelHandle.sendMessage(new Message());
                                        }
                                    }
                                })
                        .setPositiveButton(mActivity.getResources().getString(R.string.queren),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (commitHandle != null) {
                                            commitHandle.sendMessage(new Message());
                                        }
                                    }
                                }).create();

                dialog.show();
                changeStyle(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送 alert文本消息
     *
     * @param message 提示内容
     */
    public static void sendConfrimMessage(Activity mActivity, String message, String commitText, final Handler commitHandle,
                                          String cancelText, final Handler cancelHandle) {
        if (!mActivity.isFinishing()) {
            try {
                // Behaves like the previous overload, with caller-supplied button labels in place
                // of the string resources.
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getResources().getString(R.string.tishi))
                        .setMessage(message)
                        .setNegativeButton(cancelText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        if (cancelHandle != null) {
                                            cancelHandle.sendMessage(new Message());
                                        }
                                    }
                                })
                        .setPositiveButton(commitText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (commitHandle != null) {
                                            commitHandle.sendMessage(new Message());
                                        }
                                    }
                                }).create();
                dialog.show();
                changeStyle(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendConfrimOpenMessage(Activity mActivity, String message, final Handler yesHandle, final Handler noHandle) {
        if (!mActivity.isFinishing()) {
            try {
                // The title and button labels are fixed text. The positive button reports to
                // yesHandle and the negative one to noHandle; neither handler hears about a cancel
                // made any other way.
                Dialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle("选择确认")
                        .setMessage(message)
                        .setPositiveButton("开启",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        if (yesHandle != null) {
                                            yesHandle.sendMessage(new Message());
                                        }
                                    }

                                })
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (noHandle != null) {
                                    noHandle.sendMessage(new Message());
                                }
                            }
                        }).create();
                dialog.show();
                changeStyle(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendConfrimOpenMessage(Activity mActivity, String message, final Handler yesHandle, final Handler noHandle, String yesMessage, String noMessage) {
        if (!mActivity.isFinishing()) {
            try {
                // Behaves like the four-argument form, but yesMessage and noMessage become the
                // button labels.
                Dialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle("选择确认")
                        .setMessage(message)
                        .setPositiveButton(yesMessage,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        if (yesHandle != null) {
                                            yesHandle.sendMessage(new Message());
                                        }
                                    }

                                })
                        .setNegativeButton(noMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (noHandle != null) {
                                    noHandle.sendMessage(new Message());
                                }
                            }
                        }).create();
                dialog.show();
                changeStyle(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 创建加载中对话框
    private static Dialog createLoadingDialog(Context context) {
        // Inflates the loading layout and sets its dialog_view container as the content, filling
        // the window, then swaps the ProgressBar's indeterminate drawable for the
        // loading_animation_2 resource.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        Drawable drawable = context.getResources().getDrawable(R.drawable.loading_animation_2);
        progressBar.setIndeterminateDrawable(drawable);
        return loadingDialog;

    }

    /**
     * loading
     *
     * @param context
     * @return 加载中对话框
     */
    public Dialog createLoadingDialogNew(Context context) {
        // Builds the same dialog as createLoadingDialog, but neither shows it nor stores it in
        // prosDialog, so the caller must show and dismiss it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        Drawable drawable = context.getResources().getDrawable(R.drawable.loading_animation_2);
        progressBar.setIndeterminateDrawable(drawable);
        return loadingDialog;
    }

    /*
     * loading dialog
     */
    public static void startLoading(Activity mActivity) {
        try {
            // Any spinner still tracked is dismissed first, so repeated calls leave only the
            // newest one tracked.
            if (prosDialog != null) {
                prosDialog.dismiss();
                prosDialog = null;
            }
            WeakReference<Activity> mWeakReference = new WeakReference<Activity>(mActivity);
            prosDialog = createLoadingDialog(mWeakReference.get());
            prosDialog.setCanceledOnTouchOutside(false);
            // Overrides the setCancelable(false) applied in createLoadingDialog, so the back key
            // closes the spinner while touching outside still does not.
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop loading
     */
    public static void stopLoading() {
        try {
            // The isShowing check makes repeated calls, or a call after the user closed the
            // spinner, do nothing.
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改对话框的背景、宽度以及标题和内容的颜色
     *
     * @param dialog
     */
    public static void changeStyle(Dialog dialog) {
        // Background and width are applied before the reflective part, so they stay in place even
        // when the field lookups below fail.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.white);
        try {
            //修改宽度
            float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, Resources.getSystem().getDisplayMetrics());
            int dialogwidth = dialog.getContext().getResources().getDisplayMetrics().widthPixels - (int) value;
            dialogWindow.setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // mAlert is AlertDialog's private controller field. Reading it from a Dialog that is
            // not an AlertDialog throws IllegalArgumentException, which is not caught here and
            // reaches the caller.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            //修改标题颜色
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView tv = (TextView) mTitle.get(mAlertController);
            tv.setTextColor(Color.BLACK);
            //修改message颜色
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.parseColor("#333333"));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
