/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause whose values are bound as parameters. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    private WhereBuilder append(String joiner, String column, String op, Object value) {
        if (sql.length() > 0 && joiner != null) sql.append(' ').append(joiner).append(' ');
        sql.append('"').append(column).append("\" ");
        if (value == null) {
            sql.append("=".equals(op) || "==".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause without the WHERE keyword, empty when no condition was added. */
    public String toSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
