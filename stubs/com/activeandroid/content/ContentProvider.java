// Stand-in for the ActiveAndroid ORM library (not served by any registry): only the members this app calls.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Opens the database when the app starts (providers are created before the Application's
 * onCreate) and serves the model tables as content://authority/table_name.
 */
public class ContentProvider extends android.content.ContentProvider {
    private Configuration mConfiguration;

    @Override
    public boolean onCreate() {
        mConfiguration = getConfiguration();
        ActiveAndroid.initialize(mConfiguration);
        return true;
    }

    /**
     * The configuration to open; subclasses add their model classes.
     */
    protected Configuration getConfiguration() {
        return new Configuration.Builder(getContext()).create();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + tableOf(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = ActiveAndroid.getDatabase().query(TableInfo.quote(tableOf(uri)), projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ActiveAndroid.getDatabase().insertOrThrow(TableInfo.quote(tableOf(uri)), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = ActiveAndroid.getDatabase().update(TableInfo.quote(tableOf(uri)), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = ActiveAndroid.getDatabase().delete(TableInfo.quote(tableOf(uri)), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The first path segment, which must name the table of a configured model.
     */
    private String tableOf(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (Class<? extends Model> type : mConfiguration.getModelClasses()) {
            String table = TableInfo.get(type).getTableName();
            if (table.equals(name)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
