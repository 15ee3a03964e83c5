/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a SELECT over one entity's table. */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) return where(column, op, value);
        where.and(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        if (where == null) return where(column, op, value);
        where.or(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() > 0 ? ", " : "").append('"').append(column).append(desc ? "\" DESC" : "\"");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public DbModelSelector select(String... columns) {
        return new DbModelSelector(this, columns);
    }

    /** The SELECT statement for the given table and column list; first limits it to one row. */
    public String toSql(String table, String columns, boolean first) {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns).append(" FROM \"").append(table).append('"');
        if (where != null && where.toSql().length() > 0) sb.append(" WHERE ").append(where.toSql());
        if (orderBy.length() > 0) sb.append(" ORDER BY ").append(orderBy);
        int n = first ? 1 : limit;
        if (n >= 0 || offset > 0) sb.append(" LIMIT ").append(n).append(" OFFSET ").append(offset);
        return sb.toString();
    }
}
