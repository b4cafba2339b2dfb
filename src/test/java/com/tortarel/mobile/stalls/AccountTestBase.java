package com.tortarel.mobile.stalls;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Helpers of the account / home tests: dialogs by their text, the SMS code the stand-in sent. */
public abstract class AccountTestBase extends AppTestBase {

    /** Waits for a showing dialog with a text containing this and returns it. */
    protected Dialog waitDialog(String text) {
        final Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && dialogTexts(d).stream().anyMatch(t -> t.contains(text))) found[0] = d;
            }
            return found[0] != null;
        }, 8000);
        if (found[0] == null) {
            List<String> shown = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.addAll(dialogTexts(d));
            throw new AssertionError("no dialog \"" + text + "\"; showing: " + shown);
        }
        return found[0];
    }

    protected static List<String> dialogTexts(Dialog d) {
        List<String> out = new ArrayList<>();
        ArrayDeque<View> q = new ArrayDeque<>();
        q.add(d.getWindow().getDecorView());
        while (!q.isEmpty()) {
            View v = q.poll();
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** The code the stand-in "sent" by SMS to the phone (it keeps them in table sms_codes). */
    protected String smsCode(String phone) {
        assertTrue(waitUntil(() -> !server.store().findAll("sms_codes", "phone", phone).isEmpty(), 8000));
        List<JSONObject> codes = server.store().findAll("sms_codes", "phone", phone);
        return codes.get(codes.size() - 1).getString("code");
    }
}
