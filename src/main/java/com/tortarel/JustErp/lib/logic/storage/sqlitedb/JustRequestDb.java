/*
 * Records request entries in the just_request table. The constructor stores the Context in a
 * static field, creates the table and seeds an empty placeholder row. The static methods then
 * read, add or wipe entries through that Context, so a JustRequestDb must be constructed before
 * they can reach the database.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.model.JustRequest;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class JustRequestDb {

    public static Context context;

    public JustRequestDb(Context context) {
        // Assigns the static field, so every static method uses the Context of the most recently
        // constructed instance.
        this.context = context;
        int i = 0;
        DbUtils db = DataBaseUtil.getDb(context);
        try {
            db.createTableIfNotExist(JustRequest.class);
            Cursor cursor = db.execQuery("select count(*) from just_request");
            cursor.moveToFirst();
            i = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
        // The seed row has empty strings, zero times and isSuccess 1.
        if (i == 0) {
            try {
                JustRequest jst = new JustRequest();
                jst.setAndroidversion("");
                jst.setAppversion("");
                jst.setDevicename("");
                jst.setGettime(0l);
                jst.setIsSuccess(1);
                jst.setPostdata("");
                jst.setResponsestr("");
                jst.setPosttime(0l);
                jst.setRequestmethod("");
                jst.setRequesturl("");
                jst.setSerruntime(0l);
                jst.setUserid("");
                jst.setUsername("");
                db.saveBindingId(jst);

            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }
    }

    public static List<JustRequest> getAllJst() {
        List<JustRequest> list = new ArrayList<JustRequest>();
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            list = db.findAll(JustRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void addJst(JustRequest jst) {
        try {
            // Without a stored Context the entry is dropped without reaching the database.
            if (context != null) {
                DbUtils db = DataBaseUtil.getDb(context);
                db.saveBindingId(jst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delAllJst() {
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // Removes every row, including the seed row, which is re-added only by a later
            // constructor call.
            db.execNonQuery("DELETE FROM just_request");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
