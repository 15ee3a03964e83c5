/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a SELECT of chosen columns, read as DbModel rows. */
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {
    private final Selector selector;
    private final String[] columns;

    DbModelSelector(Selector selector, String[] columns) {
        this.selector = selector;
        this.columns = columns;
    }

    public DbModelSelector where(String column, String op, Object value) {
        selector.where(column, op, value);
        return this;
    }

    public DbModelSelector and(String column, String op, Object value) {
        selector.and(column, op, value);
        return this;
    }

    public DbModelSelector or(String column, String op, Object value) {
        selector.or(column, op, value);
        return this;
    }

    public Selector getSelector() {
        return selector;
    }

    public String getColumns() {
        StringBuilder sb = new StringBuilder();
        for (String c : columns) sb.append(sb.length() > 0 ? ", " : "").append('"').append(c).append('"');
        return sb.length() == 0 ? "*" : sb.toString();
    }
}
