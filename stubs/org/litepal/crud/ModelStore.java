// Part of the stand-in for LitePal (not served by any registry): the SQLite storage behind
// LitePalSupport and org.litepal.LitePal. One table per model class, named after the class, with
// an "id" primary key and one column per declared non-static field (String, int, long, short,
// boolean, float, double and their boxed forms). Tables are created on first use, so no
// assets/litepal.xml is read.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps each model class to a table through reflection. db() creates a class's table the first time
 * it is used in the process. save() inserts a row or updates one, depending on baseObjId. find()
 * builds each object with its no-argument constructor and fills its fields from the cursor.
 * delete() removes a row by id, and deleteAll() removes rows matching a where clause. init() must
 * run before any other call, because db() uses the helper it sets. The set of created tables is
 * static state guarded by the class lock.
 */
public final class ModelStore {
    private static final String DB_NAME = "litepal.db";

    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreatedTables = new HashSet<>();

    public static synchronized void init(Context context) {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sCreatedTables.contains(modelClass)) {
            // Once a table exists it is never altered: CREATE TABLE IF NOT EXISTS keeps the old
            // table, and onUpgrade is empty, so a field added to a model later gets no column.
            // find() then skips that field, because getColumnIndex returns -1. LitePal instead
            // adds the column when the version in litepal.xml is raised.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(tableName(modelClass)))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    sql.append(" DEFAULT ").append(android.database.DatabaseUtils.sqlEscapeString(column.defaultValue()));
                }
            }
            sql.append(')');
            db.execSQL(sql.toString());
            sCreatedTables.add(modelClass);
        }
        return db;
    }

    static boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = db(modelClass);
        List<Field> fields = columns(modelClass);
        try {
            if (model.baseObjId > 0) {
                StringBuilder sql = new StringBuilder("UPDATE ").append(quote(tableName(modelClass))).append(" SET ");
                for (int i = 0; i < fields.size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName())).append(" = ?");
                }
                sql.append(" WHERE id = ?");
                SQLiteStatement statement = db.compileStatement(sql.toString());
                for (int i = 0; i < fields.size(); i++) {
                    bind(statement, i + 1, fields.get(i).get(model));
                }
                statement.bindLong(fields.size() + 1, model.baseObjId);
                int rows = statement.executeUpdateDelete();
                statement.close();
                return rows > 0;
            }
            // Null fields are left out of the insert, so their column DEFAULT applies.
            List<Field> present = new ArrayList<>();
            for (Field field : fields) {
                if (field.get(model) != null) {
                    present.add(field);
                }
            }
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(tableName(modelClass)));
            if (present.isEmpty()) {
                sql.append(" DEFAULT VALUES");
            } else {
                StringBuilder marks = new StringBuilder();
                sql.append(" (");
                for (int i = 0; i < present.size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(quote(present.get(i).getName()));
                    marks.append(i > 0 ? ", ?" : "?");
                }
                sql.append(") VALUES (").append(marks).append(')');
            }
            SQLiteStatement statement = db.compileStatement(sql.toString());
            for (int i = 0; i < present.size(); i++) {
                bind(statement, i + 1, present.get(i).get(model));
            }
            long id = statement.executeInsert();
            statement.close();
            if (id <= 0) {
                return false;
            }
            model.baseObjId = id;
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static int delete(LitePalSupport model) {
        if (model.baseObjId <= 0) {
            return 0;
        }
        int rows = db(model.getClass()).delete(quote(tableName(model.getClass())), "id = ?",
                new String[]{String.valueOf(model.baseObjId)});
        model.baseObjId = 0;
        return rows;
    }

    /**
     * @param conditions null or empty for all rows; otherwise a where clause followed by its
     *                   arguments
     * @param orderBy    null or an ORDER BY expression
     */
    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy) {
        SQLiteDatabase db = db(modelClass);
        List<Field> fields = columns(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(quote(tableName(modelClass)), null, whereClause(conditions),
                whereArgs(conditions), null, null, orderBy);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static int deleteAll(Class<?> modelClass, String[] conditions) {
        return db(modelClass).delete(quote(tableName(modelClass)), whereClause(conditions), whereArgs(conditions));
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String quote(String name) {
        // Quoted, so field names such as "index" are not read as SQL keywords.
        return '"' + name + '"';
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : defaultNumber(type)) : null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static Object defaultNumber(Class<?> type) {
        if (type == long.class) {
            return 0L;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        return 0;
    }
}
