/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: an entity store over android.database.sqlite.
 * A table holds an entity class's instance fields (superclasses included) as columns; the @Id field, or else a
 * field named id or _id, is the primary key (autoincrement when it is an int or long). All values are bound. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final DaoConfig daoConfig;
    private SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(DaoConfig daoConfig) {
        this.daoConfig = daoConfig;
        this.database = open();
    }

    /** One instance per database name; a new one runs the upgrade listener when the stored version differs. */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        DbUtils db = INSTANCES.get(daoConfig.getDbName());
        if (db == null) {
            db = new DbUtils(daoConfig);
            INSTANCES.put(daoConfig.getDbName(), db);
            int oldVersion = db.database.getVersion();
            // When the stored version differs, this stub calls the listener even for a new file
            // whose stored version is 0. With no listener set it keeps every table. xUtils skips a
            // new file, and when no listener is set it drops all tables instead.
            if (oldVersion != daoConfig.getDbVersion()) {
                if (daoConfig.getDbUpgradeListener() != null) {
                    daoConfig.getDbUpgradeListener().onUpgrade(db, oldVersion, daoConfig.getDbVersion());
                }
                db.getDatabase().setVersion(daoConfig.getDbVersion());
            }
        }
        return db;
    }

    private SQLiteDatabase open() {
        return daoConfig.getContext().openOrCreateDatabase(daoConfig.getDbName(), Context.MODE_PRIVATE, null);
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    /** The open database; a closed handle is opened again. */
    public synchronized SQLiteDatabase getDatabase() {
        if (!database.isOpen()) {
            database = open();
            createdTables.clear();
        }
        return database;
    }

    public void close() {
        synchronized (DbUtils.class) {
            if (INSTANCES.get(daoConfig.getDbName()) == this) INSTANCES.remove(daoConfig.getDbName());
        }
        synchronized (this) {
            database.close();
        }
    }

    /* ---------------- queries ---------------- */

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, false);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return find(Selector.from(entityType), false);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> List<T> find(Selector selector, boolean first) throws DbException {
        TableInfo t = ensureTable(selector.getEntityType());
        List<T> list = new ArrayList<T>();
        Cursor c = query(selector.toSql(t.name, "*", first), args(selector.getWhere()));
        try {
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                Object entity = constructor.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = t.byName.get(c.getColumnName(i));
                    if (f != null) read(c, i, f, entity);
                }
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        List<DbModel> list = findDbModels(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        return findDbModels(selector, false);
    }

    private synchronized List<DbModel> findDbModels(DbModelSelector selector, boolean first) throws DbException {
        Selector s = selector.getSelector();
        TableInfo t = ensureTable(s.getEntityType());
        List<DbModel> list = new ArrayList<DbModel>();
        Cursor c = query(s.toSql(t.name, selector.getColumns(), first), args(s.getWhere()));
        try {
            while (c.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < c.getColumnCount(); i++) model.add(c.getColumnName(i), c.getString(i));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor c = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                Collections.<Object>singletonList(table(entityType).name));
        try {
            return c.moveToFirst() && c.getLong(0) > 0;
        } finally {
            c.close();
        }
    }

    /* ---------------- writes ---------------- */

    /** Inserts the entity; an autoincrement id is left to the database and set back into the entity. */
    public synchronized void save(Object entity) throws DbException {
        TableInfo t = ensureTable(entity.getClass());
        List<Field> fields = new ArrayList<Field>(t.columns);
        if (t.id != null && !t.autoId) fields.add(0, t.id);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : fields) {
            cols.append(cols.length() > 0 ? ", " : "").append('"').append(f.getName()).append('"');
            marks.append(marks.length() > 0 ? ", ?" : "?");
            args.add(get(f, entity));
        }
        String sql = "INSERT INTO \"" + t.name + "\""
                + (fields.isEmpty() ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")");
        long rowId = exec(sql, args, true);
        // Unlike this stub, xUtils' save leaves the entity's id untouched, and only saveBindingId
        // writes the generated row id back. Here every save of an autoincrement table sets the id
        // field.
        if (t.autoId) {
            try {
                Class<?> type = t.id.getType();
                t.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        boolean tx = allowTransaction;
        SQLiteDatabase db = getDatabase();
        if (tx) db.beginTransaction();
        try {
            for (Object entity : entities) save(entity);
            if (tx) db.setTransactionSuccessful();
        } finally {
            if (tx) db.endTransaction();
        }
    }

    /** Updates the row when the entity's id is set and its row exists, else inserts it. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        TableInfo t = ensureTable(entity.getClass());
        Object id = t.id == null ? null : get(t.id, entity);
        if (id != null && !(id instanceof Number && ((Number) id).longValue() == 0)) {
            Cursor c = query("SELECT COUNT(*) FROM \"" + t.name + "\" WHERE \"" + t.id.getName() + "\" = ?",
                    Collections.singletonList(id));
            boolean exists;
            try {
                exists = c.moveToFirst() && c.getLong(0) > 0;
            } finally {
                c.close();
            }
            if (exists) {
                update(entity);
                return;
            }
        }
        save(entity);
    }

    /** Updates the given columns (all when none are named) of the entity's row, found by its id. */
    public synchronized void update(Object entity, String... columns) throws DbException {
        update(entity, idWhere(entity), columns);
    }

    /** Updates the given columns (all when none are named) of the rows the WhereBuilder selects. */
    public synchronized void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        TableInfo t = ensureTable(entity.getClass());
        List<Field> fields = new ArrayList<Field>();
        if (columns == null || columns.length == 0) fields.addAll(t.columns);
        for (int i = 0; columns != null && i < columns.length; i++) {
            Field f = t.byName.get(columns[i]);
            if (f == null) throw new DbException("no column " + columns[i] + " in " + t.name);
            fields.add(f);
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(t.name).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", \"" : "\"").append(fields.get(i).getName()).append("\" = ?");
            args.add(get(fields.get(i), entity));
        }
        exec(sql + where(where, args), args, false);
    }

    public synchronized void delete(Object entity) throws DbException {
        delete(entity.getClass(), idWhere(entity));
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo t = ensureTable(entityType);
        List<Object> args = new ArrayList<Object>();
        exec("DELETE FROM \"" + t.name + "\"" + where(where, args), args, false);
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        TableInfo t = table(entityType);
        exec("DROP TABLE IF EXISTS \"" + t.name + "\"", Collections.emptyList(), false);
        createdTables.remove(t.name);
    }

    /* ---------------- helpers ---------------- */

    private WhereBuilder idWhere(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        if (t.id == null) throw new DbException("no id field in " + entity.getClass().getName());
        return WhereBuilder.b(t.id.getName(), "=", get(t.id, entity));
    }

    private static String where(WhereBuilder where, List<Object> args) {
        if (where == null || where.toSql().length() == 0) return "";
        args.addAll(where.getArgs());
        return " WHERE " + where.toSql();
    }

    private static List<Object> args(WhereBuilder where) {
        return where == null ? Collections.emptyList() : where.getArgs();
    }

    private long exec(String sql, List<?> args, boolean insert) throws DbException {
        if (debug) Log.d("DbUtils", sql);
        SQLiteStatement st = null;
        try {
            st = getDatabase().compileStatement(sql);
            for (int i = 0; i < args.size(); i++) {
                Object v = toDb(args.get(i));
                if (v == null) st.bindNull(i + 1);
                else if (v instanceof Float || v instanceof Double) st.bindDouble(i + 1, ((Number) v).doubleValue());
                else if (v instanceof Number) st.bindLong(i + 1, ((Number) v).longValue());
                else if (v instanceof byte[]) st.bindBlob(i + 1, (byte[]) v);
                else st.bindString(i + 1, v.toString());
            }
            if (insert) return st.executeInsert();
            st.execute();
            return 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (st != null) st.close();
        }
    }

    private Cursor query(String sql, List<?> args) throws DbException {
        if (debug) Log.d("DbUtils", sql);
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) strings[i] = String.valueOf(toDb(args.get(i)));
        try {
            return getDatabase().rawQuery(sql, strings);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static Object toDb(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Character) return v.toString();
        return v;
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return toDb(f.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) f.set(entity, null);
        } else if (t == int.class || t == Integer.class) f.set(entity, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(entity, c.getLong(i));
        else if (t == short.class || t == Short.class) f.set(entity, c.getShort(i));
        else if (t == byte.class || t == Byte.class) f.set(entity, (byte) c.getInt(i));
        else if (t == boolean.class || t == Boolean.class) f.set(entity, c.getInt(i) != 0);
        else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(i));
        else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(i));
        else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s.length() > 0) f.set(entity, s.charAt(0));
        } else if (t == Date.class) f.set(entity, new Date(c.getLong(i)));
        else if (t == byte[].class) f.set(entity, c.getBlob(i));
        else f.set(entity, c.getString(i));
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private synchronized TableInfo ensureTable(Class<?> entityType) throws DbException {
        TableInfo t = table(entityType);
        if (createdTables.contains(t.name)) return t;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
        if (t.id != null) {
            sql.append('"').append(t.id.getName()).append("\" ")
                    .append(t.autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(t.id.getType()) + " PRIMARY KEY");
        }
        for (Field f : t.columns) {
            sql.append(sql.charAt(sql.length() - 1) == '(' ? "\"" : ", \"").append(f.getName()).append("\" ")
                    .append(sqlType(f.getType()));
        }
        exec(sql.append(')').toString(), Collections.emptyList(), false);
        createdTables.add(t.name);
        return t;
    }

    private static synchronized TableInfo table(Class<?> entityType) {
        TableInfo t = TABLES.get(entityType);
        if (t != null) return t;
        t = new TableInfo();
        Table table = entityType.getAnnotation(Table.class);
        t.name = table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only the static and transient modifiers, synthetic fields and unsupported types
                // keep a field out. The stub reads no annotation but Id and Table, so each column
                // is named after its field. xUtils also skips fields annotated as transient and
                // honours column names given by annotation.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null
                        || t.byName.containsKey(f.getName())) continue;
                f.setAccessible(true);
                t.byName.put(f.getName(), f);
                fields.add(f);
                if (t.id == null && f.isAnnotationPresent(Id.class)) t.id = f;
            }
        }
        for (int i = 0; t.id == null && i < fields.size(); i++) if (fields.get(i).getName().equals("id")) t.id = fields.get(i);
        for (int i = 0; t.id == null && i < fields.size(); i++) if (fields.get(i).getName().equals("_id")) t.id = fields.get(i);
        fields.remove(t.id);
        t.columns = fields;
        Class<?> idType = t.id == null ? null : t.id.getType();
        t.autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        TABLES.put(entityType, t);
        return t;
    }

    private static final class TableInfo {
        String name;
        Field id;
        boolean autoId;
        List<Field> columns;
        final Map<String, Field> byName = new TreeMap<String, Field>(String.CASE_INSENSITIVE_ORDER);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
