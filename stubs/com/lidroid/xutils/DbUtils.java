// Stand-in written for this project: replaces xUtils 2's DbUtils (an SQLite object store).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores entities in the database file "xUtils.db" of the application. Each entity class has a
 * table named after its full class name with '.' replaced by '_', with one column per
 * non-static, non-transient field of the class and its superclasses (String as TEXT,
 * Integer/int/Long/long as INTEGER; other field types are rejected). The @Id field is the
 * PRIMARY KEY. Tables are created by the first save.
 */
public class DbUtils {
    public static final String DB_NAME = "xUtils.db";

    private static final Map<String, DbUtils> OPEN = new HashMap<>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Calls for the same database file share one open connection. */
    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        DbUtils utils = OPEN.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            OPEN.put(path, utils);
        }
        return utils;
    }

    /** The first matching row, or null when there is none or the table was never created. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, true);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /** All matching rows; null when the entity's table was never created. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    /** Inserts each entity, replacing the row with the same @Id value; all or nothing. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Map<Class<?>, Table> tables = new HashMap<>();
        Map<Class<?>, SQLiteStatement> inserts = new HashMap<>();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                if (entity == null) {
                    throw new DbException("null entity");
                }
                Class<?> type = entity.getClass();
                Table table = tables.get(type);
                if (table == null) {
                    table = table(type);
                    // An entity class with no @Id field is rejected here, while xUtils 2 instead
                    // takes a field named id or _id as the primary key.
                    if (table.id == null) {
                        throw new DbException("no @Id field in " + type.getName());
                    }
                    createTable(table);
                    tables.put(type, table);
                    inserts.put(type, db.compileStatement(insertSql(table)));
                }
                if (table.id.get(entity) == null) {
                    throw new DbException("null @Id value in " + type.getName());
                }
                SQLiteStatement insert = inserts.get(type);
                insert.clearBindings();
                for (int i = 0; i < table.fields.size(); i++) {
                    bind(insert, i + 1, table.fields.get(i).get(entity));
                }
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
            for (SQLiteStatement insert : inserts.values()) {
                insert.close();
            }
        }
    }

    private <T> List<T> query(Selector selector, boolean first) throws DbException {
        Table table = table(selector.getEntityType());
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        List<String> args = new ArrayList<>();
        WhereBuilder where = selector.getWhere();
        if (where != null) {
            sql.append(" WHERE ").append(quote(column(table, where.getColumn())));
            if (where.getValue() == null) {
                sql.append(where.getOp().equals("=") ? " IS NULL" : " IS NOT NULL");
            } else {
                sql.append(' ').append(where.getOp()).append(" ?");
                args.add(String.valueOf(where.getValue()));
            }
        }
        List<String> orderColumns = selector.getOrderColumns();
        for (int i = 0; i < orderColumns.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(quote(column(table, orderColumns.get(i))));
            sql.append(selector.getOrderDesc().get(i) ? " DESC" : " ASC");
        }
        if (first) {
            sql.append(" LIMIT 1");
        }
        try {
            if (!tableExists(table.name)) {
                return null;
            }
            Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            try {
                List<T> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T entity = (T) read(table, selector.getEntityType(), cursor);
                    list.add(entity);
                }
                return list;
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Table table, Class<?> type, Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : table.fields) {
                int i = cursor.getColumnIndex(field.getName());
                if (i < 0) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (cursor.isNull(i)) {
                    if (!fieldType.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (fieldType == String.class) {
                    field.set(entity, cursor.getString(i));
                } else if (fieldType == Integer.class || fieldType == int.class) {
                    field.set(entity, cursor.getInt(i));
                } else {
                    field.set(entity, cursor.getLong(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException("cannot create " + type.getName(), e);
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    private boolean tableExists(String name) {
        Cursor cursor = db.rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void createTable(Table table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.fields.size(); i++) {
            Field field = table.fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            if (field == table.id) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String insertSql(Table table) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < table.fields.size(); i++) {
            columns.append(i == 0 ? "" : ", ").append(quote(table.fields.get(i).getName()));
            marks.append(i == 0 ? "?" : ", ?");
        }
        return "INSERT OR REPLACE INTO " + quote(table.name) + " (" + columns + ") VALUES (" + marks + ")";
    }

    private static String column(Table table, String name) throws DbException {
        for (Field field : table.fields) {
            if (field.getName().equals(name)) {
                return name;
            }
        }
        throw new DbException("no column " + name + " in " + table.name);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class) {
            return "INTEGER";
        }
        return null;
    }

    private static Table table(Class<?> type) throws DbException {
        List<Field> fields = new ArrayList<>();
        Field id = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // Only String, Integer, int, Long and long fields map to columns in this stub, and
                // any other field type throws here, whereas xUtils 2 also stores types such as
                // boolean, double and Date through its column converters.
                if (sqlType(field.getType()) == null) {
                    throw new DbException("unsupported field type: " + field);
                }
                if (field.isAnnotationPresent(Id.class)) {
                    if (id != null) {
                        throw new DbException("more than one @Id field in " + type.getName());
                    }
                    id = field;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return new Table(type.getName().replace('.', '_'), fields, id);
    }

    private static final class Table {
        final String name;
        final List<Field> fields;
        final Field id;

        Table(String name, List<Field> fields, Field id) {
            this.name = name;
            this.fields = fields;
            this.id = id;
        }
    }
}
