// Stand-in for LiteOrm's com.litesuits.orm.db.assit.WhereBuilder: a WHERE clause with "?" placeholders
// and its values, for LiteOrm.delete(WhereBuilder). Values are always bound as SQL parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class mTableClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mWhereArgs = new ArrayList<>();

    public WhereBuilder(Class tableClass) {
        this.mTableClass = tableClass;
    }

    public static WhereBuilder create(Class tableClass) {
        return new WhereBuilder(tableClass);
    }

    public static WhereBuilder create(Class tableClass, String where, Object[] whereArgs) {
        WhereBuilder builder = new WhereBuilder(tableClass);
        builder.append(where, whereArgs);
        return builder;
    }

    /**
     * 功能:追加条件 column = ?
     */
    public WhereBuilder equals(String column, Object value) {
        return append(column + " = ?", value);
    }

    /**
     * 功能:追加条件 column > ?
     */
    public WhereBuilder greaterThan(String column, Object value) {
        return append(column + " > ?", value);
    }

    public WhereBuilder and() {
        return append(" AND ");
    }

    WhereBuilder append(String sql, Object... args) {
        mWhere.append(sql);
        if (args != null) {
            mWhereArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public Class getTableClass() {
        return mTableClass;
    }

    /** The clause without "WHERE"; empty when no condition was given. */
    public String getWhere() {
        return mWhere.toString();
    }

    /** The values of the placeholders as SQLite binds them. */
    public String[] getWhereArgs() {
        String[] args = new String[mWhereArgs.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mWhereArgs.get(i);
            if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            args[i] = String.valueOf(arg);
        }
        return args;
    }
}
