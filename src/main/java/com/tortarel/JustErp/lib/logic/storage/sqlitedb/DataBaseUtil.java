package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

/**
 * Access to a database named after the stored user id, so each logged-in user gets a separate
 * file.
 */
public class DataBaseUtil {

    private   DbUtils db;

    public DataBaseUtil(Context context){
        JustSP sp = new JustSP(context);

        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName(sp.getUserID());
        config.setDbVersion(1);
        db = DbUtils.create(config);
        db.configAllowTransaction(true);
    }

    /**
     * Builds a new DbUtils handle on every call, with the same config as the constructor.
     */
    public static DbUtils getDb(Context context){
        JustSP sp = new JustSP(context);

        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName(sp.getUserID());
        config.setDbVersion(1);
        DbUtils db = DbUtils.create(config);
        db.configAllowTransaction(true);
        return db;
    }

    /**
     * Number of unread Msg rows; 0 when the table does not exist or the query fails.
     */
    public int getMsgCount(){
        int result = 0;
        try {
            if(hasTable()){
                Cursor cursor = db.execQuery("select count(*) from Msg where read=0");
                if(cursor.moveToNext()){
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                    cursor.close();
                }
            }
        }catch (DbException dbe){
            dbe.printStackTrace();
        }catch (Throwable t){
        }
        return result;
    }


    /**
     * Marks messages with this gid as read, which lowers getMsgCount.
     */
    public  void updateMsgCount(String gid){
        try {
            db.execNonQuery(new SqlInfo("UPDATE Msg SET read = 1  WHERE gid=?;", gid));
        }catch ( DbException dbe){
            dbe.printStackTrace();
        }
    }

    /**
     * Checks sqlite_master so Msg is only queried after it has been created.
     */
    public boolean hasTable(){
        boolean hasTable = false;
        try {
            Cursor cursor = db.execQuery("select name from sqlite_master where type='table' and name='Msg';");
            if(cursor.moveToNext()){
                cursor.getString(0);
                hasTable = true;
            }
        }catch ( Exception ex){
            ex.printStackTrace();
        }
        return hasTable;
    }

}
