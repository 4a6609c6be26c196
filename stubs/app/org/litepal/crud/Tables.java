// Part of the LitePal stand-in (LitePal is not served): maps a DataSupport model class to its
// SQLite table (named after the class, one column per stored field, "id" the row id), creates the
// table and adds new columns on first use, and reads rows back into model objects.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Unlike LitePal, which reads the database name, version and mapped classes from litepal.xml, this
 * stub always opens litepal.db at version 1 and builds each model's table the first time that
 * class is used.
 */
final class Tables {

    static final String DB_NAME = "litepal.db";

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;
    private static final Set<Class<?>> sReady = new HashSet<>();
    private static final Map<Class<?>, List<Field>> sFields = new HashMap<>();

    private Tables() {
    }

    static String name(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    static synchronized SQLiteDatabase db(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("LitePalApplication.initialize(context) was not called");
        }
        if (sHelper == null || sHelperContext != context) {
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sHelperContext = context;
            sReady.clear();
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sReady.contains(modelClass)) {
            createOrExtend(db, modelClass);
            sReady.add(modelClass);
        }
        return db;
    }

    private static void createOrExtend(SQLiteDatabase db, Class<?> modelClass) {
        String table = name(modelClass);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> present = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                present.add(c.getString(1).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        // Columns are only ever added here, never changed or dropped, whereas LitePal also drops
        // the columns of removed fields when the litepal.xml version is raised.
        for (Field f : fields(modelClass)) {
            String column = f.getName().toLowerCase(Locale.US);
            if (!present.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlType(f.getType()));
            }
        }
    }

    private static boolean isId(Field f) {
        String n = f.getName();
        return n.equalsIgnoreCase("id") || n.equalsIgnoreCase("_id");
    }

    /** The stored fields: declared in the model and its superclasses below DataSupport, of a plain type. */
    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = sFields.get(modelClass);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // A field whose type is another model class or a collection gets no column and is
                // skipped silently here, while LitePal maps such fields as associations between
                // tables.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || isId(f) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        sFields.put(modelClass, list);
        return list;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (isId(f) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    static ContentValues values(DataSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                String column = f.getName().toLowerCase(Locale.US);
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof Boolean) {
                    values.put(column, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(column, ((Date) v).getTime());
                } else if (v instanceof Character) {
                    values.put(column, v.toString());
                } else if (v instanceof byte[]) {
                    values.put(column, (byte[]) v);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(column, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(column, ((Number) v).longValue());
                } else {
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static long insert(DataSupport model) {
        SQLiteDatabase db = db(model.getClass());
        ContentValues values = values(model);
        if (model.baseObjId > 0) {
            db.update(name(model.getClass()), values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
            return model.baseObjId;
        }
        long id = db.insertOrThrow(name(model.getClass()), null, values);
        setId(model, id);
        return id;
    }

    static void setId(Object model, long id) {
        Field f = idField(model.getClass());
        if (f == null) {
            return;
        }
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(model, (int) id);
            } else if (t == long.class || t == Long.class) {
                f.set(model, id);
            } else if (t == String.class) {
                f.set(model, String.valueOf(id));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy, String limit) {
        SQLiteDatabase db = db(modelClass);
        List<T> result = new ArrayList<>();
        Cursor c = db.query(name(modelClass), null, where, args, null, null, orderBy, limit);
        try {
            List<Field> fields = fields(modelClass);
            int idIndex = c.getColumnIndexOrThrow("id");
            while (c.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName().toLowerCase(Locale.US));
                    if (i >= 0) {
                        read(c, i, f, model);
                    }
                }
                long id = c.getLong(idIndex);
                ((DataSupport) model).baseObjId = id;
                setId(model, id);
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return result;
    }

    private static void read(Cursor c, int i, Field f, Object model) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(model, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            f.set(model, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(model, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(model, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(model, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(model, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(model, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(model, c.getDouble(i));
        } else if (t == Date.class) {
            f.set(model, new Date(c.getLong(i)));
        } else if (t == String.class) {
            f.set(model, c.getString(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (!s.isEmpty()) {
                f.set(model, s.charAt(0));
            }
        } else if (t == byte[].class) {
            f.set(model, c.getBlob(i));
        }
    }
}
