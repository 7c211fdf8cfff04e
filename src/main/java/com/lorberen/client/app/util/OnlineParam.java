/*
 * Singleton holding two online settings, whether binding a phone is required and the home tab
 * shown at startup, in a public Key. update pulls them from the AVAnalytics online config, load
 * reads the copies kept in a JsonSp store on a background task, and save writes the current Key
 * values back and flushes. Callers read the key fields directly, so the values change whenever an
 * update callback or the load task finishes.
 */
package com.lorberen.client.app.util;

import android.os.AsyncTask;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOnlineConfigureListener;
import com.lorberen.client.app.WeplantApplication;
import com.zhy.utils.L;

import java.util.Locale;

import org.json.JSONObject;

public class OnlineParam {
    public static final String TAG = "OnlineParam";
    /**
     * Created eagerly when the class is loaded.
     */
    private static OnlineParam instance = new OnlineParam();

    public Key key = new Key();
    private JsonSp jsonSp = new JsonSp("online_param_jso");

    private OnlineParam() {
    }

    public static OnlineParam getInstance() {
        return instance;
    }

    public void update() {
        getString("bindPhoneIsMust", new ValueGetListener() {
            @Override
            public void onGetValue(String value) {
                // Boolean.valueOf gives true only for "true" in any case; null or any other text
                // gives false.
                key.bindPhoneIsMust = Boolean.valueOf(value);
            }
        });

        getString("homeStartupTabIndex", new ValueGetListener() {
            @Override
            public void onGetValue(String value) {
                // Only one configure listener is kept, so the flag is read here as well.
                key.bindPhoneIsMust = Boolean.valueOf(AVAnalytics.getConfigParams(
                        WeplantApplication.getInstance(), "bindPhoneIsMust"));
                // Integer.valueOf throws NumberFormatException on null or non-numeric text; the
                // tab index then keeps its previous value.
                try {
                    key.homeStartupTabIndex = Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Registers a listener that reads the named parameter once config data arrives, then asks
     * AVAnalytics for a refresh; the value passed on is null when the config lacks that key.
     */
    private void getString(final String key, final ValueGetListener getListen) {
        AVAnalytics.setOnlineConfigureListener(new AVOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
                String s = AVAnalytics.getConfigParams(WeplantApplication.getInstance(), key);
                L.v("AVOS", String.format(Locale.getDefault(),
                        "OnlineParam: onDataReceived, key=%s, value=%s", key, s));
                getListen.onGetValue(s);
            }
        });
        AVAnalytics.updateOnlineConfig(WeplantApplication.getInstance());
    }

    public void load() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The flag is assigned before the tab index, so a tab index that fails to
                    // parse leaves the loaded flag in place and only the index unchanged.
                    key.bindPhoneIsMust = Boolean.valueOf(jsonSp.getValue("bindPhoneIsMust"));
                    key.homeStartupTabIndex = Integer.valueOf(jsonSp.getValue("homeStartupTabIndex"));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The task runs off the main thread, so readers may see old values until it
                // completes.
                L.v(TAG, String.format(Locale.getDefault(),
                        "load() bindPhoneIsMust = %b, homeStartupTabIndex = %d", key.bindPhoneIsMust, key.homeStartupTabIndex));

                return null;
            }
        }.execute();
    }


    /**
     * Writes the in-memory values, which are still false and 0 if neither update nor load has set
     * them.
     */
    public void save() {
        jsonSp.setValue("bindPhoneIsMust", key.bindPhoneIsMust);
        jsonSp.setValue("homeStartupTabIndex", key.homeStartupTabIndex);
        jsonSp.flush();
    }

    public static class Key {
        public boolean bindPhoneIsMust;
        public int homeStartupTabIndex;
    }

    interface ValueGetListener {
        void onGetValue(String value);
    }
}
