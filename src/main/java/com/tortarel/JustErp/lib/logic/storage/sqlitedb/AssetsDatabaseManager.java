/*
 * Keeps one process-wide manager that opens databases shipped in assets. initManager must run
 * before getManager, which returns null until then. getDatabase serves a cached open handle for
 * each file name; it copies the asset into the databases directory only when the file is missing,
 * and it reopens the file read-only if the cached handle was closed.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开随 assets 发布的只读数据库：首次使用时复制到应用的 databases 目录，之后复用已打开的连接
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager instance;
    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        // Holding the application context lets the singleton outlive whatever activity was passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initManager(Context context) {
        if (instance == null) instance = new AssetsDatabaseManager(context);
    }

    /** 须先调用 initManager */
    public static AssetsDatabaseManager getManager() {
        return instance;
    }

    /**
     * 打开 assets 下名为 dbFile 的数据库，复制或打开失败时返回 null
     */
    public synchronized SQLiteDatabase getDatabase(String dbFile) {
        SQLiteDatabase db = databases.get(dbFile);
        if (db != null && db.isOpen()) return db;
        File file = context.getDatabasePath(dbFile);
        try {
            // An existing file is never replaced, so a changed asset is not picked up while the
            // copied file remains.
            if (!file.exists()) copyAsset(dbFile, file);
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open is not cached, so the next call tries again.
            return null;
        }
        databases.put(dbFile, db);
        return db;
    }

    private void copyAsset(String name, File target) throws Exception {
        target.getParentFile().mkdirs();
        // Copying to a .tmp file and then renaming means the target name appears only after the
        // copy is complete; an interrupted copy leaves only the .tmp file behind.
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(target)) throw new Exception("rename failed: " + target);
    }
}
