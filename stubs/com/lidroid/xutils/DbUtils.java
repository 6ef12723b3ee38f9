// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 在平台 SQLite（数据库 xUtils.db）上存取实体对象。
 * 表名是类的全名把 "." 换成 "_"（如 com_ixlaza_downloader_download_DownloadInfo），
 * 主键是名为 id 的 long/int 字段（自增），其余非 static、非 transient 的
 * 基本类型、包装类型、String 和枚举（存名字）字段各占一列，其它类型的字段不存。
 * 表在第一次存取这个类时建立。
 */
public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";

    private static DbUtils instance;

    private final SQLiteDatabase database;
    private final Context app;

    private DbUtils(SQLiteDatabase database, Context app) {
        this.database = database;
        this.app = app;
    }

    /** One database per application: a new application (a new process) opens its own. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || !instance.database.isOpen() || instance.app != app) {
            SQLiteDatabase db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            instance = new DbUtils(db, app);
        }
        return instance;
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> list = query(entityType, "\"" + ID + "\" = ?", new String[]{String.valueOf(idValue)});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    /** 插入一条新记录，并把生成的 id 写回 entity */
    public synchronized void saveBindingId(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        try {
            ContentValues values = toValues(entity);
            Field idField = idField(type);
            Object idValue = idField.get(entity);
            if (idValue == null || ((Number) idValue).longValue() == 0) {
                values.remove(ID);
            }
            long rowId = database.insertOrThrow(tableName(type), null, values);
            setNumber(idField, entity, rowId);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** id 已在表里就更新那一行，否则插入 */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        try {
            Object idValue = idField(type).get(entity);
            if (idValue != null && ((Number) idValue).longValue() != 0 && findById(type, idValue) != null) {
                database.update(tableName(type), toValues(entity), "\"" + ID + "\" = ?",
                        new String[]{String.valueOf(idValue)});
            } else {
                saveBindingId(entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            deleteById(entity.getClass(), idField(entity.getClass()).get(entity));
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        // This method and deleteAll create a missing table before deleting; xUtils 2 returns
        // without touching the database when the table does not exist.
        createTableIfNotExist(entityType);
        try {
            database.delete(tableName(entityType), "\"" + ID + "\" = ?", new String[]{String.valueOf(idValue)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        createTableIfNotExist(entityType);
        try {
            database.delete(tableName(entityType), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---- mapping

    private static String tableName(Class<?> type) {
        // The name always comes from the class here; xUtils 2 first takes a name given by a @Table
        // annotation, which this stub does not read.
        return type.getName().replace('.', '_');
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(type)).append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            if (f.getName().equals(ID)) {
                continue;
            }
            sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
        }
        sql.append(")");
        execNonQuery(sql.toString());
    }

    private <T> List<T> query(Class<T> type, String selection, String[] args) throws DbException {
        // Reading a class whose table is missing creates the table here, so findAll gives an empty
        // list and findById gives null; xUtils 2 returns null from both without creating anything.
        createTableIfNotExist(type);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName(type), null, selection, args, null, null, null);
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                T entity = newInstance(type);
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0) {
                        readColumn(cursor, index, f, entity);
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if (f.getName().equals(ID) && sqlType(f.getType()).equals("INTEGER")
                    && f.getType() != boolean.class && f.getType() != Boolean.class) {
                return f;
            }
        }
        throw new DbException("no id field in " + type.getName());
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t.isEnum()) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues toValues(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = f.get(entity);
            String name = f.getName();
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(name, ((Number) v).longValue());
            } else if (v instanceof Enum) {
                values.put(name, ((Enum<?>) v).name());
            } else {
                values.put(name, v.toString());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readColumn(Cursor cursor, int index, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(entity, cursor.getString(index));
        } else if (t.isEnum()) {
            f.set(entity, Enum.valueOf((Class) t, cursor.getString(index)));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, cursor.getLong(index) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, (float) cursor.getDouble(index));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, cursor.getDouble(index));
        } else {
            setNumber(f, entity, cursor.getLong(index));
        }
    }

    private static void setNumber(Field f, Object entity, long v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(entity, (int) v);
        } else if (t == short.class || t == Short.class) {
            f.set(entity, (short) v);
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) v);
        } else {
            f.set(entity, v);
        }
    }
}
