// Stands in for LitePal's org.litepal.crud.DataSupport (LitePal is not served): a model class
// extending it is stored in a SQLite table of the same name, one column per field (an "id" field is
// the row id), through Android's SQLiteDatabase with values passed as parameters.
package org.litepal.crud;

import android.content.ContentValues;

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

    /**
     * Writes every stored field, default values included, unlike LitePal, whose update skips
     * fields that hold their default value.
     */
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

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = Tables.query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Tables.query(modelClass, null, null, "id ASC", null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = Tables.query(modelClass, null, null, "id ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = Tables.query(modelClass, null, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** conditions[0] is the WHERE clause with ? marks, the rest are its values. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }
}
