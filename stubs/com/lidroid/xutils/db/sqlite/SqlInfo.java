/* Stand-in for the xUtils 2 SqlInfo (the library is not served by any registry): an SQL text with its bind arguments. */
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs;
    }

    /** 查询用：参数全部转成字符串（SQLite 按列亲和性比较） */
    public String[] getBindArgsAsStrArray() {
        String[] res = new String[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            Object v = bindArgs[i];
            if (v instanceof Boolean) v = ((Boolean) v) ? 1 : 0;
            res[i] = v == null ? null : String.valueOf(v);
        }
        return res;
    }
}
