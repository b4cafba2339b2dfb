/*
 * Runs itself as a JUnit test from main and walks the app from LauncherActivity through at most
 * four screens, printing each screen's visible view tree. Each next screen is the next activity
 * the app started, found through Robolectric's started-intent queue. System properties choose an
 * external server port and an optional login beforehand.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity under Robolectric against the stand-in server and
 * prints what each screen shows. -Dstandin.port=N uses a server already running on that port and
 * starts none (otherwise one is started in-process); -Dlogin=id:password logs in first, so the launcher
 * leads to the main screen.
 */
public class AppMain extends AppTestBase {

    public static void main(String[] args) {
        // Runs in-process and exits with 0 on success or 1 on failure, so scripts can check the
        // result.
        Result r = JUnitCore.runClasses(AppMain.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Override
    protected int startStandIn() throws Exception {
        String external = System.getProperty("standin.port");
        // With the property set no server is started, and server stays null, so stopServer does
        // nothing.
        return external != null ? Integer.parseInt(external) : super.startStandIn();
    }

    @Test
    public void run() {
        String login = System.getProperty("login");
        // Splits at the first colon, so "a:b:c" gives user a and password b:c.
        if (login != null && login.contains(":")) {
            login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            // Drops the intents queued by login so that next() follows only those started from the
            // launcher.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        Activity a = launch(LauncherActivity.class);
        for (int i = 0; i < 4 && a != null; i++) {
            idle();
            print(a);
            a = next();
        }
    }

    private Activity next() {
        final Intent[] found = new Intent[1];
        // Polls for up to 5 s; the assignment inside the lambda keeps the intent it found.
        waitUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        // No intent, or one with no component, ends the walk.
        if (found[0] == null || found[0].getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(found[0].getComponent().getClassName());
            return launch(cls, found[0]);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void print(Activity a) {
        System.out.println("=== " + a.getClass().getName() + " ===");
        tree(a.getWindow().getDecorView(), "");
    }

    private static void tree(View v, String indent) {
        // Invisible or gone views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry name throw here and are left out of the line.
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        // A view with text shows that text; only a view without text gets the clickable mark.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        else if (v.isClickable()) s.append(" (clickable)");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ");
        }
    }
}
