// Stand-in for LitePal, written for this project: a query over one entity's table, built by
// LitePal.where(clause, args...) and order(...). Without an order, rows come in the order they were saved.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String[] mConditions;
    private String mOrder;

    FluentQuery(String[] conditions) {
        mConditions = conditions;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** An SQL ordering, e.g. "createTime desc". */
    public FluentQuery order(String column) {
        mOrder = column;
        return this;
    }

    private Cursor query(Table table, String order, String limit) {
        return LitePal.getDatabase().query(table.quotedName(), null, clause(mConditions), args(mConditions),
                null, null, order, limit);
    }

    public <T> List<T> find(Class<T> modelClass) {
        Table table = Table.of(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = query(table, mOrder == null ? "id" : mOrder, null)) {
            while (cursor.moveToNext()) {
                result.add(table.entity(cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    public <T> T findFirst(Class<T> modelClass) {
        return findOne(modelClass, mOrder == null ? "id" : mOrder, false);
    }

    public <T> T findLast(Class<T> modelClass) {
        return mOrder == null ? findOne(modelClass, "id DESC", false) : findOne(modelClass, mOrder, true);
    }

    private <T> T findOne(Class<T> modelClass, String order, boolean last) {
        Table table = Table.of(modelClass);
        try (Cursor cursor = query(table, order, last ? null : "1")) {
            return (last ? cursor.moveToLast() : cursor.moveToFirst()) ? table.entity(cursor) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        }
    }

    public int count(Class<?> modelClass) {
        return aggregate(modelClass, "COUNT(*)", Integer.class);
    }

    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate(modelClass, "SUM(" + Table.quote(columnName) + ")", columnType);
    }

    public <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate(modelClass, "MIN(" + Table.quote(columnName) + ")", columnType);
    }

    /** The largest value of the column, typed as the entity's field (0 when there are no rows). */
    @SuppressWarnings("unchecked")
    public <T> T max(Class<?> modelClass, String columnName) {
        // LitePal's own max takes the result type as a third argument, as sum and min do here;
        // this stub has no such parameter and takes the type from the entity's field instead.
        return (T) aggregate(modelClass, "MAX(" + Table.quote(columnName) + ")",
                Table.of(modelClass).columnType(columnName));
    }

    /** The aggregate as the given type; no rows give 0. */
    @SuppressWarnings("unchecked")
    private <T> T aggregate(Class<?> modelClass, String function, Class<T> type) {
        String clause = clause(mConditions);
        String sql = "SELECT " + function + " FROM " + Table.of(modelClass).quotedName()
                + (clause == null ? "" : " WHERE " + clause);
        try (Cursor cursor = LitePal.getDatabase().rawQuery(sql, args(mConditions))) {
            Object value = cursor.moveToFirst() ? Table.read(cursor, 0, type) : null;
            return (T) (value != null ? value : Table.zero(type));
        }
    }
}
