/*
 * Keeps string settings as key/value rows in the Sys table, using the database handle from
 * DataBaseUtil. The constructor creates the table and seeds a msgUpTime row. getVal reads one key,
 * setVal inserts or updates one key, and the named accessors wrap both for the msgUpTime and
 * testIP keys. Database errors are logged and swallowed, so callers see "" or no change instead of
 * an exception.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.model.Sys;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

public class SysConfigDb {
	private Context context;

	/**
	 * Seed value, written only when the table is found empty at construction.
	 */
	private String msgUpTime = "1999-09-09 09:09:09.999";

	public SysConfigDb(Context context) {
		this.context = context;
		// 创建表
		DbUtils db = DataBaseUtil.getDb(context);
		int count = 0;
		try {
			db.createTableIfNotExist(Sys.class);
			Cursor cursor = db.execQuery("select count(*) from Sys");
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		// The count covers the whole table rather than the msgUpTime key, so any existing row
		// skips seeding. If the count query failed, count is still 0 and seeding is tried.
		if (count == 0) {
			// 如果不存在此条记录 新增
			try {
				Sys sys = new Sys();
				sys.setKey("msgUpTime");
				sys.setVal(msgUpTime);
				db.saveBindingId(sys);
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}

		}
	}

	/**
	 * Returns the value of the first row matching key, or "" when no row exists or the query
	 * throws.
	 */
	public String getVal(String key) {
		String ret = "";
		Sys sys = new Sys();
		try {
			DbUtils db = DataBaseUtil.getDb(context);
			sys = db.findFirst(Selector.from(Sys.class).where("key", "=", key));
			if (sys != null) {
				ret = sys.getVal();
			}
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}

		return ret;
	}

	/**
	 * Counts rows for key first. Zero rows inserts a new row; otherwise every row with that key
	 * gets val. A failed count leaves 0 and so leads to an insert.
	 */
	public void setVal(String key, String val) {
		DbUtils db = DataBaseUtil.getDb(context);
		int count = 0;
		try {
			Cursor cursor = db
					.execQuery(new SqlInfo("select count(*) from Sys where key=?", key));
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();

		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		if (count == 0) {
			// 如果不存在此条记录 新增
			Sys sys = new Sys();
			sys.setKey(key);
			sys.setVal(val);
			try {
				db.saveBindingId(sys);
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		} else {
			// 如果存在此条记录 更新
			try {
				db.execNonQuery(new SqlInfo("UPDATE Sys SET val = ?  WHERE key=?;", val, key));
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}
	}

	public String getMsgUpTime() {
		return getVal("msgUpTime");
	}

	public void setMsgUpTime(String time) {
		setVal("msgUpTime", time);
	}

	public String getTestIP() {
		// The stored value is returned lower-cased; a missing key gives "".
		String result = getVal("testIP").toLowerCase();
		return result;
	}

	public void setTestIP(String IP) {
		setVal("testIP", IP);
	}
}
