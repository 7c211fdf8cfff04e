// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of a configuration and runs transactions on it.
 */
public final class ActiveAndroid {
    private static Configuration sConfiguration;
    private static DatabaseHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database and creates the tables of the configured models. A second call for the
     * same application keeps the database already open.
     */
    public static synchronized void initialize(Configuration configuration) {
        Context appContext = configuration.getContext().getApplicationContext();
        if (sHelper != null) {
            if (sConfiguration.getContext().getApplicationContext() == appContext) {
                return;
            }
            sHelper.close();
        }
        sConfiguration = configuration;
        sHelper = new DatabaseHelper(configuration);
        sHelper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Configuration mConfiguration;

        DatabaseHelper(Configuration configuration) {
            super(configuration.getContext(), configuration.getDatabaseName(), null,
                    configuration.getDatabaseVersion());
            mConfiguration = configuration;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables of models added since the last version.
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (Class<? extends Model> type : mConfiguration.getModelClasses()) {
                db.execSQL(TableInfo.get(type).getCreateSql());
            }
        }
    }
}
