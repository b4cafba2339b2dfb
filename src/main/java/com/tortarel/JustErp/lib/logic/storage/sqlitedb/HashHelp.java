/*
 * Keeps string key/value pairs in a Hash table reached through DataBaseUtil.getDb. set counts rows
 * first and then inserts or updates, so one key maps to one row, and get reads the first matching
 * row. remove, removeAll and getAll work on the table, and the constructor creates it and seeds
 * it. Failures are logged through DebugLog and never thrown to callers.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.model.Hash;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

import java.util.ArrayList;
import java.util.List;

public class HashHelp {
private Context context;
    public HashHelp(Context ctx){
        context=ctx;
        // Stays 0 if the count query throws, so the seed insert below is still attempted.
        int ccount = 0;
        DbUtils db = DataBaseUtil.getDb(context);
        try {
            db.createTableIfNotExist(Hash.class);
            Cursor cursor = db.execQuery(new SqlInfo("select count(*) from Hash"));
            cursor.moveToFirst();
            ccount = cursor.getInt(0);
            cursor.close();
        } catch (Exception ex) {
            DebugLog.e(ex.toString());
        }

        //初始化
        if (ccount==0){
            try {

                Hash item=new Hash();
                item.setKey("DefaultKey");
                item.setVal("DefaultVal");
                db.saveBindingId(item);

            } catch (Exception ex) {
                DebugLog.e(ex.toString());
            }
        }
    }

    //region 获取一个,不存在返回空字符串
    public  String get(String key)
    {
        String res="";
        Hash f=new Hash();
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // findFirst gives null when no row matches, and that null is returned as "".
            f=   db.findFirst(Selector.from(Hash.class).where("key", "=", key));

            if (f ==null)
            {
                return "";
            }
            else
            {
                return f.getVal();
            }
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
        // Reached only when the lookup throws, giving "" just as for a missing key.
        return res;
    }

    //endregion

    //region 设置
    public  void set(String key,String val)
    {
        int ccount = 0;
        //key已经存在，更新val; 否则插入
        DbUtils db = DataBaseUtil.getDb(context);
        try {
            Cursor cursor = db.execQuery(new SqlInfo("select count(*) from Hash where key=?",key));
            cursor.moveToFirst();
            ccount = cursor.getInt(0);
            cursor.close();
        } catch (Exception ex) {

            DebugLog.e(ex.toString());
        }
        // With ccount 0 (no row, or the count failed) a new row is inserted; otherwise the
        // existing row's val is updated in place. For example, set("a","1") then set("a","2")
        // leaves one row a=2.
        if (ccount==0) {

            Hash item=new Hash();
            item.setKey(key);
            item.setVal(val);
            try {
                db.saveBindingId(item);
            } catch (Exception ex) {
                DebugLog.e(ex.toString());
            }
        }
        else
        {
            try {
                db.execNonQuery(new SqlInfo("UPDATE Hash SET val = ?  WHERE key=?;",val,key));
            } catch (Exception ex) {
                DebugLog.e(ex.toString());
            }
        }
    }

    //endregion

    //region 删除
    public  void remove(String key)
    {
        try {
            DbUtils db = DataBaseUtil.getDb(context);

            db.execNonQuery(new SqlInfo("DELETE FROM Hash WHERE key=?;",key));

        } catch (Exception ex) {
            DebugLog.e(ex.toString());
        }
    }

    //endregion

    //region 删除所有
    public  void removeAll()
    {
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // Also deletes the seed row, which is re-added only when a new HashHelp is constructed
            // on the emptied table.
            db.execNonQuery("DELETE FROM Hash;");
        } catch (Exception ex) {
            DebugLog.e(ex.toString());
        }
    }

    //endregion
    //region 获取所有
    public   List<Hash> getAll(){

        List<Hash>res=new ArrayList<Hash>();
        DbUtils db = DataBaseUtil.getDb(context);
        try {

            res = db.findAll(Hash.class);
        } catch (Exception ex) {
            DebugLog.i(ex.toString());
        }
        return res;
    }

    //endregion
}
