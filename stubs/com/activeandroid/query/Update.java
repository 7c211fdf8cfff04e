// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Update(Type.class).set("col = ...").where("...", args).execute() changes rows of a model
 * table.
 */
public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Set set(String set) {
        return new Set(mType, set);
    }
}
