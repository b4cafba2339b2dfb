/* Stand-in for the xUtils 2 DbUtils (the library is not served by any registry): an ORM over android.database.sqlite.
 * A model class maps to the table named by @Table (default: the class's simple name); every non-static, non-transient field
 * of a storable type is a column (named by @Column/@Id, default: the field name); the id is the @Id field or a field named
 * "id"/"_id", auto-increment when it is an int/long. All values are bound as SQL parameters. Only the members the app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one DbUtils per open database file and maps each model class to a table by reflection,
 * caching that class's TableInfo. Saves, deletes and queries build SQL with quoted names and bound
 * values. Rows come back as new instances made through the no-argument constructor and filled
 * column by column.
 */
public class DbUtils {

    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    private static final HashMap<Class<?>, TableInfo> tableMap = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        /** 空名称保持默认库名 */
        public void setDbName(String dbName) {
            if (!TextUtils.isEmpty(dbName)) this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, 0, null);
        // In this stub a different version is only written over the stored one. xUtils 2 DbUtils
        // would run its upgrade listener, or drop all tables when none is set.
        if (database.getVersion() != config.dbVersion) database.setVersion(config.dbVersion);
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    /** 同一数据库文件共用一个实例 */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils dao = daoMap.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(config);
            daoMap.put(path, dao);
        }
        return dao;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ---------------- 建表 ----------------

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo t = table(entityType);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
        if (t.idColumn != null) {
            sb.append(quote(t.idColumn)).append(t.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(t.idField.getType()) + " PRIMARY KEY");
        }
        for (Map.Entry<String, Field> e : t.columns.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '(') sb.append(", ");
            sb.append(quote(e.getKey())).append(' ').append(sqlType(e.getValue().getType()));
        }
        execNonQuery(sb.append(")").toString());
    }

    private boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor c = execQuery(new SqlInfo("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", table(entityType).name));
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    // ---------------- 保存 ----------------

    /** 插入一行，自增 id 回写到实体 */
    public boolean saveBindingId(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        long rowId = insert(entity);
        if (rowId == -1) return false;
        TableInfo t = table(entity.getClass());
        if (t.autoId) setField(t.idField, entity, rowId);
        return true;
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        createTableIfNotExist(entities.get(0).getClass());
        if (allowTransaction) database.beginTransaction();
        try {
            for (Object entity : entities) insert(entity);
            if (allowTransaction) database.setTransactionSuccessful();
        } finally {
            if (allowTransaction) database.endTransaction();
        }
    }

    private long insert(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (t.idColumn != null && !t.autoId) {
            names.add(t.idColumn);
            values.add(getField(t.idField, entity));
        }
        for (Map.Entry<String, Field> e : t.columns.entrySet()) {
            names.add(e.getKey());
            values.add(getField(e.getValue(), entity));
        }
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(quote(t.name));
        if (names.isEmpty()) {
            sb.append(" DEFAULT VALUES");
        } else {
            StringBuilder qs = new StringBuilder();
            sb.append(" (");
            for (int i = 0; i < names.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(quote(names.get(i)));
                qs.append(i > 0 ? ", ?" : "?");
            }
            sb.append(") VALUES (").append(qs).append(")");
        }
        try {
            SQLiteStatement st = database.compileStatement(sb.toString());
            try {
                for (int i = 0; i < values.size(); i++) bind(st, i + 1, values.get(i));
                return st.executeInsert();
            } finally {
                st.close();
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    // ---------------- 删除 ----------------

    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) return;
        execNonQuery("DELETE FROM " + quote(table(entityType).name));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) return;
        TableInfo t = table(entityType);
        if (t.idColumn == null) throw new DbException("no id column in " + t.name);
        execNonQuery(new SqlInfo("DELETE FROM " + quote(t.name) + " WHERE " + quote(t.idColumn) + "=?", idValue));
    }

    // ---------------- 查询 ----------------

    /** 表不存在时返回 null */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return null;
        List<T> result = new ArrayList<T>();
        Cursor c = execQuery(selector.toSqlInfo("*"));
        try {
            while (c.moveToNext()) result.add((T) fromCursor(selector.getEntityType(), c));
        } finally {
            c.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return 0;
        Cursor c = execQuery(selector.toSqlInfo("count(*)"));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    // ---------------- 原始 SQL ----------------

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** 返回的 Cursor 由调用方关闭 */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    // ---------------- 表结构 / 反射 ----------------

    private static final class TableInfo {
        String name;
        String idColumn;
        Field idField;
        boolean autoId;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
    }

    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && !TextUtils.isEmpty(table.name()) ? table.name() : entityType.getSimpleName();
    }

    private static synchronized TableInfo table(Class<?> entityType) {
        TableInfo t = tableMap.get(entityType);
        if (t != null) return t;
        t = new TableInfo();
        t.name = getTableName(entityType);
        Field fallbackId = null;
        String fallbackName = null;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                Id id = f.getAnnotation(Id.class);
                Column col = f.getAnnotation(Column.class);
                if (id != null && t.idField == null) {
                    t.idField = f;
                    t.idColumn = TextUtils.isEmpty(id.column()) ? f.getName() : id.column();
                    continue;
                }
                String name = col != null && !TextUtils.isEmpty(col.column()) ? col.column() : f.getName();
                if (fallbackId == null && id == null && ("id".equals(name) || "_id".equals(name))) {
                    fallbackId = f;
                    fallbackName = name;
                    continue;
                }
                if (!t.columns.containsKey(name)) t.columns.put(name, f);
            }
        }
        if (t.idField == null && fallbackId != null) {
            t.idField = fallbackId;
            t.idColumn = fallbackName;
        } else if (fallbackId != null) {
            t.columns.put(fallbackName, fallbackId);
        }
        if (t.idField != null) {
            Class<?> ty = t.idField.getType();
            t.autoId = ty == int.class || ty == Integer.class || ty == long.class || ty == Long.class;
            t.columns.remove(t.idColumn);
        }
        tableMap.put(entityType, t);
        return t;
    }

    private static String sqlType(Class<?> ty) {
        if (ty == int.class || ty == Integer.class || ty == long.class || ty == Long.class || ty == short.class || ty == Short.class
                || ty == byte.class || ty == Byte.class || ty == boolean.class || ty == Boolean.class || Date.class.isAssignableFrom(ty)) {
            return "INTEGER";
        }
        if (ty == float.class || ty == Float.class || ty == double.class || ty == Double.class) return "REAL";
        if (ty == String.class || ty == char.class || ty == Character.class) return "TEXT";
        if (ty == byte[].class) return "BLOB";
        return null;
    }

    private static Object getField(Field f, Object entity) throws DbException {
        try {
            Object v = f.get(entity);
            if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
            if (v instanceof Date) return ((Date) v).getTime();
            if (v instanceof Character) return v.toString();
            return v;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement st, int index, Object v) {
        if (v == null) st.bindNull(index);
        else if (v instanceof Float || v instanceof Double) st.bindDouble(index, ((Number) v).doubleValue());
        else if (v instanceof Number) st.bindLong(index, ((Number) v).longValue());
        else if (v instanceof byte[]) st.bindBlob(index, (byte[]) v);
        else st.bindString(index, v.toString());
    }

    private static void setField(Field f, Object entity, long value) throws DbException {
        try {
            Class<?> ty = f.getType();
            if (ty == int.class || ty == Integer.class) f.set(entity, (int) value);
            else f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object fromCursor(Class<?> entityType, Cursor c) throws DbException {
        TableInfo t = table(entityType);
        try {
            Constructor<?> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (int i = 0; i < c.getColumnCount(); i++) {
                String name = c.getColumnName(i);
                Field f = name.equals(t.idColumn) ? t.idField : t.columns.get(name);
                if (f == null) continue;
                Class<?> ty = f.getType();
                if (c.isNull(i)) {
                    if (!ty.isPrimitive()) f.set(entity, null);
                    continue;
                }
                Object v;
                if (ty == int.class || ty == Integer.class) v = c.getInt(i);
                else if (ty == long.class || ty == Long.class) v = c.getLong(i);
                else if (ty == short.class || ty == Short.class) v = c.getShort(i);
                else if (ty == byte.class || ty == Byte.class) v = (byte) c.getInt(i);
                else if (ty == boolean.class || ty == Boolean.class) v = c.getInt(i) == 1;
                else if (ty == float.class || ty == Float.class) v = c.getFloat(i);
                else if (ty == double.class || ty == Double.class) v = c.getDouble(i);
                else if (ty == char.class || ty == Character.class) {
                    String s = c.getString(i);
                    if (s.isEmpty()) continue;
                    v = s.charAt(0);
                } else if (ty == byte[].class) v = c.getBlob(i);
                else if (ty == java.sql.Date.class) v = new java.sql.Date(c.getLong(i));
                else if (Date.class.isAssignableFrom(ty)) v = new Date(c.getLong(i));
                else v = c.getString(i);
                f.set(entity, v);
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
