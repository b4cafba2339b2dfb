/*
 * Shows short, screen-centred toasts through one lazily created shared instance, cancelling the
 * previously stored toast before each new one.
 */
package stall.tortarel.com.lib_core.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import stall.tortarel.com.lib_core.BaseApplication;

/**
 * toast处理
 */
public class ToastUtil {
    /**
     * Holds only the toast from the main path; the fallback toast is never stored, so it is not
     * cancelled later.
     */
    private static Toast toast = null;
    private static ToastUtil toastUtil = null;

    //单例
    public static synchronized ToastUtil getInstance() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void showToast(final String message) {
        // Cancelling first stops rapid calls from queueing toasts to show one after another.
        if (toast != null)
            toast.cancel();
        try {
            toast = Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
            // Zero offsets with centre gravity place the toast mid-screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            // Fallback for a thread without a Looper: the toast is shown from the main thread, and
            // this thread goes on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
