/*
 * Drives the app's start path in Robolectric through helpers inherited from AppTestBase (launch,
 * follow, login, click, type, idle, waitUntil, the stored settings in sp). One test starts logged
 * out at the launcher, lands on the login screen, then shows and hides the server address fields;
 * one logs in with good credentials and checks the saved login state and the three tab labels; one
 * uses a wrong password and checks that an error dialog appears while nothing moves on. A private
 * breadth-first walk gathers the texts of a dialog's window.
 */
package com.tortarel.mobile.stalls;

import com.tortarel.mobile.stalls.base.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: launcher, login, main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherLeadsToLoginWhenLoggedOut() {
        launch(LauncherActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btn_login));
        for (int i = 0; i < 6; i++) click(login, R.id.iv_logo);   // 点六下标志：显出服务器地址
        assertTrue(login.findViewById(R.id.ed_ip).isShown());
        View logo = login.findViewById(R.id.iv_logo);   // 再点标志右边的空处：收起
        int[] at = new int[2];
        logo.getLocationInWindow(at);
        // The tap point is 5 px in from the right edge of the root view, at the vertical middle of
        // the logo in window coordinates, so it lands on the logo's row but to its right.
        int x = login.getWindow().getDecorView().getWidth() - 5, y = at[1] + logo.getHeight() / 2;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down and an up at the same point, with down time 0 and event time 10, form a tap
            // dispatched from the root, so whichever view lies under that point receives it.
            login.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, action, x, y, 0));
        }
        idle();
        // Fails if either address field is still shown after the tap.
        assertFalse(login.findViewById(R.id.ed_ip).isShown() || login.findViewById(R.id.ed_ip_mx).isShown());
    }

    @Test
    public void goodLoginOpensMainWithThreeTabs() {
        MainActivity main = login("13800000000", "123456");
        idle();
        assertTrue(sp.isLogin());
        assertEquals("13800000000", sp.getJustSetting("lastUerName"));
        // The first argument prints every collected text when the check fails; the three labels
        // come from string resources, so the check holds in any locale.
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList(main.getString(R.string.zixun), main.getString(R.string.zhuye), main.getString(R.string.wode))));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.ed_user, "13800000000");
        type(login, R.id.ed_pwd, "wrong");
        click(login, R.id.btn_login);
        // Polls for up to 8000 ms for the latest dialog to be showing the error text the server
        // returns for this password.
        assertTrue(waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d).contains("账号或密码错误");
        }, 8000));
        // A failed login must leave the login screen open, store no login and start no further
        // activity.
        assertFalse(login.isFinishing());
        assertFalse(sp.isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Collects the text of each TextView in the dialog's window in breadth-first order, using a
     * queue seeded with the decor view; buttons count, since they are TextViews too.
     */
    private static java.util.List<String> texts(Dialog d) {
        java.util.List<String> out = new java.util.ArrayList<>();
        android.view.View root = d.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> q = new java.util.ArrayDeque<>();
        q.add(root);
        while (!q.isEmpty()) {
            android.view.View v = q.poll();
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return out;
    }
}
