// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Delete().from(Type.class)...execute() removes rows of a model table.
 */
public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
