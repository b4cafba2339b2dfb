/*
 * Enum singleton that owns a separate "applog" database of AppLog rows. Init must succeed before
 * any other method runs, since they all use the db field it sets. Init also enforces retention,
 * wiping all logs when the stored start time is over three days old or the table holds more than
 * 3000 rows. The query methods page through logs by id.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

public enum LogDb {
    INSTANCE;

    private DbUtils db;
    private Context mContext;

    public boolean Init(Context context) {
        try {

            // Once a Context is stored, later calls return at once, so setup and the retention
            // check run only once per process.
            if (mContext != null) {
                return true;
            }
            mContext = context;
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
            config.setDbName("applog");
            config.setDbVersion(1);
            db = DbUtils.create(config);
            db.configAllowTransaction(false);
            db.createTableIfNotExist(AppLog.class);
        } catch (Exception ex) {
            // Resetting on failure lets a later Init retry from scratch.
            mContext = null;
            return false;
        }

        try {
            JustSP sp = new JustSP(context);
            String start = sp.getJustSetting("applog");
            if (StringUtil.isEmpty(start)) {
                // On first run the current time in milliseconds is stored as a decimal string and
                // becomes the start of the retention window.
                sp.addJustSetting("applog", System.currentTimeMillis() + "");
            } else {
                Long startlong = Long.parseLong(start);
                // The limit is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. With start
                // 1,000,000 and now 260,200,001 the gap is 259,200,001, so all logs are deleted
                // and the window restarts.
                if (System.currentTimeMillis() - startlong > 3 * 24 * 60 * 60 * 1000 || db.count(AppLog.class) > 3000) {
                    //超时3天或超过3000条，删除之前日志
                    sp.addJustSetting("applog", System.currentTimeMillis() + "");
                    db.deleteAll(AppLog.class);
                }
            }
        } catch (Exception ex) {

        }

        // Errors in the retention step are ignored, so Init still reports success.
        return true;
    }

    public DbUtils getDb() {
        return db;
    }

    public boolean insertLog(AppLog alog) {
        boolean success = false;

        try {
            db.saveBindingId(alog);
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    public boolean deleteLog(int id) {
        boolean success = false;
        try {
            db.deleteById(AppLog.class, id);
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    public List<AppLog> findLog(int startId, int pageSize) {
        List<AppLog> list;
        try {
            // Returns up to pageSize rows with id above startId, in ascending id order; passing
            // the last id seen fetches the next page.
            list = INSTANCE.getDb().findAll(Selector.from(AppLog.class).where("id", ">", startId)
                    .orderBy("id", false).limit(pageSize));
        } catch (Exception ex) {
            ex.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    public long getCount(int startId) {
        long count = 0;
        try {
            count = INSTANCE.getDb().count(Selector.from(AppLog.class).where("id", ">", startId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    public long getDelCount(int endId) {
        long count = 0;
        try {
            // Counts rows with id up to and including endId.
            count = INSTANCE.getDb().count(Selector.from(AppLog.class).where("id", "<=", endId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }
}
