/*
 * Builds an ActiveAndroid configuration from the model classes in DBModelClasses. The content
 * provider and the static initializeDB path both use it, so both register the same set of tables.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.bean.FileUpload;
import com.lorberen.client.app.bean.HistorySearch;
import com.lorberen.client.app.bean.ImageUploadedInfo;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.PmMessage;

public class AADatabaseContentProvider extends ContentProvider {

    /**
     * Adding a table model means adding it here, because both configuration builders read this one
     * array.
     */
    static final Class[] DBModelClasses = new Class[]{
            HistorySearch.class, InvitedUser.class, PmMessage.class,
            FileUpload.class, AvatarUpdate.class, ContentStay.class, ImageUploadedInfo.class,
    };

    @Override
    protected Configuration getConfiguration() {
        Configuration.Builder builder = new Configuration.Builder(getContext());
        for (Class modelClass : DBModelClasses) {
            builder.addModelClasses(modelClass);
        }
        return builder.create();
    }

    public static void initializeDB(Context context) {
        try {
            Configuration.Builder builder = new Configuration.Builder(context);
            for (Class modelClass : DBModelClasses) {
                builder.addModelClasses(modelClass);
            }
            ActiveAndroid.initialize(builder.create());
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
        }
    }
}
