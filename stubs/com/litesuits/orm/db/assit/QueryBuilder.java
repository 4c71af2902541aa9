// Stand-in for LiteOrm's com.litesuits.orm.db.assit.QueryBuilder<T>: which entity class to read and the
// WHERE clause (with "?" placeholders bound as SQL parameters) for LiteOrm.query/queryCount.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> mQueryClass;
    private final WhereBuilder mWhereBuilder;

    public QueryBuilder(Class<T> queryClass) {
        this.mQueryClass = queryClass;
        this.mWhereBuilder = new WhereBuilder(queryClass);
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<>(queryClass);
    }

    /**
     * 功能:追加一段条件，例如 where("_path = ?", path)
     */
    public QueryBuilder<T> where(String where, Object... whereArgs) {
        mWhereBuilder.append(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        mWhereBuilder.and();
        return this;
    }

    public QueryBuilder<T> whereGreaterThan(String column, Object value) {
        mWhereBuilder.greaterThan(column, value);
        return this;
    }

    public Class<T> getQueryClass() {
        return mQueryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return mWhereBuilder;
    }
}
