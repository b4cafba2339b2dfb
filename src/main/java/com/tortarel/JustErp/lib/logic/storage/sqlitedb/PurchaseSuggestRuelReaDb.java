/*
 * Keeps string key/value pairs in the SuggestReadRule table through DataBaseUtil.getDb. The
 * constructor creates and seeds the table, getVal reads the first row for a key, and setVal
 * updates an existing key or inserts a new one. Errors are logged through DebugLog and swallowed.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.model.SuggestReadRule;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

public class PurchaseSuggestRuelReaDb {
    private Context context;

    public PurchaseSuggestRuelReaDb(Context ctx) {
        context = ctx;
        // Stays 0 if the count fails, so the seed insert is still tried.
        int ccount = 0;
        DbUtils db = DataBaseUtil.getDb(ctx);
        try {
            db.createTableIfNotExist(SuggestReadRule.class);
            Cursor cursor = db.execQuery("select count(*) from SuggestReadRule");
            cursor.moveToFirst();
            ccount = cursor.getInt(0);
            cursor.close();
        } catch (Exception ex) {
            DebugLog.e(ex.toString());
        }

        // An empty table gets one msgUpTime row holding the string set below, so
        // getVal("msgUpTime") returns that value instead of "" until setVal changes it.
        if (ccount == 0) {
            try {
                SuggestReadRule item = new SuggestReadRule();
                item.setKey("msgUpTime");
                item.setVal("flase");
                db.saveBindingId(item);
            } catch (Exception ex) {
                DebugLog.e(ex.toString());
            }
        }
    }

    //获取一个,不存在返回空字符串
    public String getVal(String key) {
        String res = "";
        SuggestReadRule f = new SuggestReadRule();
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // No match gives null, which is returned as "".
            f = db.findFirst(Selector.from(SuggestReadRule.class).where("key", "=", key));

            if (f == null) {
                return "";
            } else {
                return f.getVal();
            }
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
        // Reached only when the lookup throws, giving "" as for a missing key.
        return res;
    }

    //设置
    public void setVal(String key, String val) {
        int ccount = 0;
        //key已经存在，更新val; 否则插入
        DbUtils db = DataBaseUtil.getDb(context);
        try {
            Cursor cursor = db.execQuery(new SqlInfo("select count(*) from SuggestReadRule where key=?", key));
            cursor.moveToFirst();
            ccount = cursor.getInt(0);
            cursor.close();
        } catch (Exception ex) {

            DebugLog.e(ex.toString());
        }
        // ccount 0 means no row for the key, or a failed count, and leads to an insert. Any other
        // count updates val on every row with that key.
        if (ccount == 0) {

            SuggestReadRule item = new SuggestReadRule();
            item.setKey(key);
            item.setVal(val);
            try {
                db.saveBindingId(item);
            } catch (Exception ex) {
                DebugLog.e(ex.toString());
            }
        } else {
            try {
                db.execNonQuery(new SqlInfo("UPDATE SuggestReadRule SET val = ?  WHERE key=?;", val, key));
            } catch (Exception ex) {
                DebugLog.e(ex.toString());
            }
        }
    }
}
