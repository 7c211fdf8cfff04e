// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * The SET and WHERE parts of an update. Values are bound to the "?" of the where clause.
 */
public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    Set(Class<? extends Model> type, String set) {
        mType = type;
        mSet = set;
    }

    public Set where(String clause, Object... args) {
        mWhere = clause;
        mWhereArgs = args;
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("UPDATE ")
                .append(TableInfo.quote(TableInfo.get(mType).getTableName()))
                .append(" SET ").append(mSet);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        ActiveAndroid.getDatabase().execSQL(sql.toString(), From.bindArgs(mWhereArgs));
    }
}
