/* Stand-in for the xUtils 2 Selector (the library is not served by any registry): builds "SELECT * FROM table WHERE ... ORDER BY ... LIMIT ..." with every value as a bind parameter. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** op: =, !=, <>, >, >=, <, <=, like */
    public Selector where(String columnName, String op, Object value) {
        if (where.length() > 0) where.append(" AND ");
        where.append(DbUtils.quote(columnName));
        if (value == null && "=".equals(op)) {
            where.append(" IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            where.append(" IS NOT NULL");
        } else {
            where.append(' ').append(op).append(" ?");
            // One bind value is kept even for an IN or BETWEEN op, unlike xUtils, whose
            // WhereBuilder expands a collection or array value into one value per item.
            args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        }
        return this;
    }

    /** desc 为 true 时降序，否则升序 */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(DbUtils.quote(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** 生成 SQL；select 为列表达式，如 "*" 或 "count(*)" */
    public SqlInfo toSqlInfo(String select) {
        StringBuilder sb = new StringBuilder("SELECT ").append(select).append(" FROM ")
                .append(DbUtils.quote(DbUtils.getTableName(entityType)));
        if (where.length() > 0) sb.append(" WHERE ").append(where);
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) sb.append(i > 0 ? ", " : "").append(orderBy.get(i));
        }
        if (limit > 0) sb.append(" LIMIT ").append(limit);
        return new SqlInfo(sb.toString(), args.toArray());
    }

    @Override
    public String toString() {
        return toSqlInfo("*").getSql() + " " + Arrays.toString(args.toArray());
    }
}
