package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the distributor and report tests: started intents, results, dialogs, rows, the date selector. */
public abstract class ScreenFlowTestBase extends AppTestBase {

    /** Taps the home grid's tile with this name (tiles carry their name as tag). */
    protected void tile(MainActivity main, String name) {
        View[] t = new View[1];
        waitUntil(() -> {
            ViewGroup grid = main.findViewById(R.id.gridlayout);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) if (name.equals(grid.getChildAt(i).getTag())) t[0] = grid.getChildAt(i);
            return t[0] != null;
        }, 8000);
        if (t[0] == null) throw new AssertionError("no tile " + name);
        t[0].performClick();
    }

    /** Starts the activity on a copy of the intent, as the system hands it over (extras are not shared). */
    protected <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, copy(intent)).setup();
    }

    protected static Intent copy(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** Hands (a copy of) the finished child's result to the parent that started it with request. */
    protected void deliver(Activity parent, Intent request, Activity child) {
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), result == null ? null : copy(result));
        idle();
    }

    protected boolean waitText(Activity a, String text) {
        return waitUntil(() -> texts(a).toString().contains(text), 8000);
    }

    protected boolean waitToast(String text) {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    /** Waits for a showing dialog with this text. */
    protected Dialog waitDialog(String text) {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && all(d.getWindow().getDecorView()).toString().contains(text);
        }, 8000);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !all(d.getWindow().getDecorView()).toString().contains(text)) throw new AssertionError("no dialog with " + text);
        return d;
    }

    protected void confirm(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts under a view (visible or not). */
    protected static List<String> all(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The child of the list whose texts contain text. */
    protected View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (all(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + all(list));
    }

    /** Picks a date (yyyy-MM-dd) in the showing date selector and presses 确定. */
    protected void pickDate(String date) {
        Dialog d = ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(d.getWindow().getDecorView(), pickers);
        String[] ymd = date.split("-");
        for (int i = 0; i < 3; i++) pickers.get(i).setValue(Integer.parseInt(ymd[i]));
        TextView ok = null;
        for (TextView t : textViews(d.getWindow().getDecorView())) if ("确定".contentEquals(t.getText())) ok = t;
        ok.performClick();
        idle();
    }

    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<TextView> textViews(View v) {
        List<TextView> out = new ArrayList<>();
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textViews(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
