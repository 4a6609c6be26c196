// Stands in for LitePal's org.litepal.crud.ClusterQuery (LitePal is not served): the
// where(...).order(...).find(...) / findLast(...) chain of DataSupport, run as one parameterised query.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * Only order, find and findLast are offered here; LitePal's ClusterQuery also has select, limit
 * and offset.
 */
public class ClusterQuery {

    private final String where;
    private final String[] whereArgs;
    private String orderBy;

    ClusterQuery(String[] conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        whereArgs = args(conditions);
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Tables.query(modelClass, where, whereArgs, orderBy, null);
    }

    public <T> T findLast(Class<T> modelClass) {
        if (orderBy == null) {
            List<T> list = Tables.query(modelClass, where, whereArgs, "id DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
