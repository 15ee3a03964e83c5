/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: one result row of a column selection, by column name (any case). */
package com.lidroid.xutils.db.table;

import java.util.Map;
import java.util.TreeMap;

public class DbModel {
    private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public void add(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        return values.get(column);
    }

    public int getInt(String column) {
        return (int) getLong(column);
    }

    public long getLong(String column) {
        String v = values.get(column);
        return v == null ? 0 : Long.parseLong(v);
    }
}
