// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the model's table. Each row has an Id column that save() fills in.
 */
public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or replaces the row with the same Id (and rows that clash on a unique
     * column declared with REPLACE).
     *
     * @return the row id
     */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        ContentValues values = info.toValues(this);
        if (mId != null) {
            values.put(TableInfo.ID, mId);
        }
        mId = ActiveAndroid.getDatabase().insertOrThrow(TableInfo.quote(info.getTableName()), null, values);
        return mId;
    }

    public final void delete() {
        TableInfo info = TableInfo.get(getClass());
        ActiveAndroid.getDatabase().delete(TableInfo.quote(info.getTableName()), TableInfo.ID + " = ?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * Fills the Id and the column fields from the current row of the cursor.
     */
    public final void loadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(TableInfo.ID);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        TableInfo.get(getClass()).fill(this, cursor);
    }

    /**
     * Two saved models are equal when they are rows of the same table with the same Id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (mId == null || !(obj instanceof Model)) {
            return false;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.get(getClass()).getTableName().equals(TableInfo.get(other.getClass()).getTableName());
    }

    @Override
    public int hashCode() {
        if (mId == null) {
            return super.hashCode();
        }
        return 31 * TableInfo.get(getClass()).getTableName().hashCode() + mId.hashCode();
    }
}
