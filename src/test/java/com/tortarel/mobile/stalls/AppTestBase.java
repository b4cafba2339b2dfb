package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on a free port and points the app at it through its own test-mode
 * settings (isTest, ip, ip_mx), as the login screen's hidden fields would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected int port;
    protected JustSP sp;

    @Before
    public void startServer() throws Exception {
        // the device's user agent, which Android always sets
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        port = startStandIn();
        Application app = RuntimeEnvironment.getApplication();
        sp = new JustSP(app);
        sp.updateIsTest(true);
        sp.addJustSetting("ip", "127.0.0.1:" + port);
        sp.addJustSetting("ip_mx", "127.0.0.1:" + port + StandInServer.MX_ROOT);
    }

    /** Starts the stand-in server on a free port and returns the port. */
    protected int startStandIn() throws Exception {
        server = new StandInServer();
        return server.start(0);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected boolean waitUntil(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    protected void idle() {
        waitUntil(() -> false, 300);
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    protected <T extends Activity> T follow(Class<T> cls) {
        return launch(cls, started(cls));
    }

    /** The next intent the app started for this class (waits for it). */
    protected Intent started(Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        if (found[0] == null) throw new AssertionError("not started: " + cls.getName());
        return found[0];
    }

    /** Every text shown in the activity's window. */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logs in through the login screen and returns the main screen. */
    protected MainActivity login(String user, String pwd) {
        com.tortarel.mobile.stalls.base.login.LoginActivity login = launch(com.tortarel.mobile.stalls.base.login.LoginActivity.class);
        type(login, R.id.ed_user, user);
        type(login, R.id.ed_pwd, pwd);
        click(login, R.id.btn_login);
        return follow(MainActivity.class);
    }
}
