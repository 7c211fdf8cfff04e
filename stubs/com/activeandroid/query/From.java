// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The FROM part of a select or delete, with its where / order by / limit clauses. Values are bound
 * to the "?" of the where clause.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mIsDelete;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type, boolean isDelete) {
        mType = type;
        mIsDelete = isDelete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mWhereArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    /**
     * Runs the query. A select returns its rows (empty when none match); a delete removes the
     * matching rows and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = TableInfo.quote(TableInfo.get(mType).getTableName());
        List<T> rows = new ArrayList<>();
        if (mIsDelete) {
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
            if (mWhere != null) {
                sql.append(" WHERE ").append(mWhere);
            }
            db.execSQL(sql.toString(), bindArgs(mWhereArgs));
            return rows;
        }

        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        Cursor cursor = db.rawQuery(sql.toString(), stringArgs(mWhereArgs));
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                rows.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + mType.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * The first matching row, or null.
     */
    public <T extends Model> T executeSingle() {
        mLimit = "1";
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Object[] bindArgs(Object[] args) {
        Object[] bound = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            bound[i] = arg instanceof Boolean ? ((Boolean) arg ? 1 : 0) : arg;
        }
        return bound;
    }

    private static String[] stringArgs(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }
}
