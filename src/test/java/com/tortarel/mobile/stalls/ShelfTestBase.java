package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the purchase and stock tests: home tiles, results between screens, list rows, dialogs. */
abstract class ShelfTestBase extends AppTestBase {

    /** Logs in and taps the home tile of that menu name. */
    protected <T extends Activity> T tile(String name, Class<T> cls) {
        MainActivity main = login("13800000000", "123456");
        idle();
        main.getWindow().getDecorView().findViewWithTag(name).performClick();
        return follow(cls);
    }

    /** Hands the finished child's result to the screen that started it. */
    protected void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The row view at that adapter position, laid out. */
    protected View row(RecyclerView rv, int position) {
        waitUntil(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        }, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void clickRow(RecyclerView rv, int position) {
        row(rv, position).performClick();
        idle();
    }

    protected void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** The alert dialog showing now (waits for it). */
    protected AlertDialog dialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected void confirm() {
        AlertDialog d = dialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.dismiss();
        idle();
    }

    /** The content of the popup window shown last. */
    protected View popup() {
        idle();
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected boolean shows(Activity a, String text) {
        return waitUntil(() -> texts(a).stream().anyMatch(t -> t.contains(text)), 8000);
    }
}
