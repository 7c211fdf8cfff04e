// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Select().from(Type.class)... reads rows of a model table.
 */
public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
