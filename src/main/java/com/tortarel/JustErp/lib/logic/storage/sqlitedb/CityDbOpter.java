/*
 * Looks up areas in the tbl_area table of citydb.sqlite, opened through AssetsDatabaseManager.
 * getList returns the children of one parent, and getParentId walks one step up. The connection is
 * held in static fields, so all instances share it until close clears it.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDbOpter
{
    private static SQLiteDatabase db = null;
    private static AssetsDatabaseManager manager = null;
    
    public CityDbOpter(Context context)
    {
        // Opens the database only when no shared connection exists; later instances reuse it
        // without touching the manager.
        if (db == null)
        {
            if (manager == null)
            {
                AssetsDatabaseManager.initManager(context);
                manager = AssetsDatabaseManager.getManager();
            }
            db = manager.getDatabase("citydb.sqlite");
        }
    }
    
    public void close()
    {
        db.close();
        // Clearing the static field lets the next constructor reopen the database.
        db = null;
    }
    
    public List<Map<String, String>> getList(String parentId)
    {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        
        // 执行查询语句
        Cursor c = null;
        try
        {
            // Any error stops the loop and is only printed, so the caller may get an empty or
            // partial list.
            c = db.rawQuery("SELECT * FROM tbl_area WHERE parent_id = ? ", new String[] {parentId});
            while (c.moveToNext())
            {
                Map<String, String> map = new HashMap<String, String>();
                
                String id = c.getString(c.getColumnIndex("id"));
                map.put("id", id);
                
                String name = c.getString(c.getColumnIndex("name"));
                map.put("name", name);
                
                // Every map carries id, name and the queried parentId.
                map.put("parentId", parentId);
                
                list.add(map);
                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        
        return list;
    }
    
    public String getParentId(String tId)
    {
        String id = "";
        
        // 执行查询语句
        Cursor c = db.rawQuery("SELECT * FROM tbl_area WHERE id = ? ", new String[] {tId});
        // Only the first match is read; with no match the result stays "".
        if (c.moveToNext())
        {
            id = c.getString(c.getColumnIndex("parent_id"));
            
        }
        c.close();
        
        return id;
    }
}
