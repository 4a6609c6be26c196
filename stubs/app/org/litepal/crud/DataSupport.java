// Stands in for LitePal's org.litepal.crud.DataSupport (LitePal is not served): a model class
// extending it is stored in a SQLite table of the same name, one column per field (an "id" field is
// the row id), through Android's SQLiteDatabase with values passed as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public class DataSupport {

    long baseObjId;

    public boolean save() {
        try {
            baseObjId = Tables.insert(this);
            return baseObjId > 0;
        } catch (RuntimeException e) {
            android.util.Log.e("DataSupport", "save failed", e);
            return false;
        }
    }

    public int update(long id) {
        ContentValues values = Tables.values(this);
        return Tables.db(getClass()).update(Tables.name(getClass()), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = Tables.db(getClass()).delete(Tables.name(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        Tables.setId(this, 0);
        return rows;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = Tables.query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) {
            return Tables.query(modelClass, null, null, "id ASC", null);
        }
        StringBuilder in = new StringBuilder("id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        return Tables.query(modelClass, in.append(')').toString(), args, "id ASC", null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = Tables.query(modelClass, null, null, "id ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = Tables.query(modelClass, null, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> modelClass) {
        Cursor c = Tables.db(modelClass).rawQuery("SELECT COUNT(*) FROM " + Tables.name(modelClass), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return Tables.db(modelClass).delete(Tables.name(modelClass), where, ClusterQuery.args(conditions));
    }

    /** conditions[0] is the WHERE clause with ? marks, the rest are its values. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(new String[0]).order(column);
    }
}
