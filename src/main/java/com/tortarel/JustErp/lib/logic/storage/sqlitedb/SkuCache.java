/*
 * Caches SKU records in tbl_sku through DataBaseUtil.getDb, looked up and removed by the un_sku_id
 * column with the id upper-cased first. set adds a record only when no cached row matches, so
 * existing entries are never overwritten. The constructor creates the table and seeds it with a
 * placeholder row whose fields are all "init".
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SkuCache {
    private Context context;

    public SkuCache(Context contex) {
        context = contex;
        DbUtils db = DataBaseUtil.getDb(context);
        try {
            db.createTableIfNotExist(TblSku.class);
            Cursor cursor = db.execQuery("select count(*) from tbl_sku");
            cursor.moveToFirst();
            int ccount = cursor.getInt(0);
            cursor.close();

            // Seeding happens only on an empty table. Any failure in creation, counting or seeding
            // is logged to both DebugLog and MyLog.
            if(ccount==0){
                TblSku tblSku = new TblSku();
                tblSku.setIId("init");
                tblSku.setNumSkuId("init");
                tblSku.setPropertiesValue("init");
                tblSku.setSkuCode("init");
                tblSku.setSkuId("init") ;
                tblSku.setPic("init");
                tblSku.setUnSkuId("init");
                tblSku.setJsonStr("init");
                db.saveBindingId(tblSku);
            }

        } catch (Exception ex) {
            DebugLog.e(ex.toString());
            MyLog.e("db",ex);
        }
    }


    public TblSku getSkuInfo(String skuId) {
        TblSku sku = null;
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // The id is upper-cased before matching, so "ab12" and "AB12" find the same row. skuId
            // must be non-null, because the catch handles only DbException.
            sku = db.findFirst(Selector.from(TblSku.class).where("un_sku_id", "=", skuId.toUpperCase()));
        } catch (DbException ex) {
            DebugLog.e(ex.toString());
        }
        return sku;
    }


    public void set(TblSku item) {
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // The item's skuId is matched against un_sku_id. When a row is found the call does
            // nothing, so changed fields of an already cached SKU are not saved.
            TblSku mSku = getSkuInfo(item.getSkuId());
            if (mSku == null) {
                db.saveBindingId(item);
            }
        } catch (Exception ex) {
            DebugLog.e(ex.toString());
        }
    }

    public void remove(String skuid) {
        try {
            DbUtils db = DataBaseUtil.getDb(context);

            // The id is upper-cased as in getSkuInfo, so removal matches the same rows a lookup
            // would.
            db.execNonQuery(new SqlInfo("DELETE FROM tbl_sku WHERE un_sku_id=?;", skuid.toUpperCase()));

        } catch (DbException ex) {
            DebugLog.e(ex.toString());
        }
    }


    public void removeAll() {
        try {
            DbUtils db = DataBaseUtil.getDb(context);
            // Also clears the placeholder row, which comes back only if a new SkuCache is
            // constructed on the empty table.
            db.execNonQuery("DELETE FROM tbl_sku;");
        } catch (DbException ex) {
            DebugLog.e(ex.toString());
        }
    }

    public List<TblSku> getAll() {

        List<TblSku> res = new ArrayList<TblSku>();
        DbUtils db = DataBaseUtil.getDb(context);
        try {

            res = db.findAll(TblSku.class);
        } catch (DbException ex) {
            DebugLog.i(ex.toString());
        }
        return res;

    }
}
