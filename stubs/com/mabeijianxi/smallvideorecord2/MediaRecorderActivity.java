// Stand-in for the mabeijianxi small-video-record library (not served by any registry; the camera recorder is not rebuilt): only the members this app calls.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

/**
 * The recorder screen. There is no camera in this build, so it closes at once with
 * RESULT_CANCELED and no data; a recorded video would come back as the "video_uri" extra.
 */
public class MediaRecorderActivity extends Activity {
    public static final String TAG = "MediaRecorderActivity";
    public static final String MEDIA_RECORDER_CONFIG_KEY = "media_recorder_config_key";

    public static void goSmallVideoRecorder(Activity activity, MediaRecorderConfig config, int requestCode) {
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        intent.putExtra(MEDIA_RECORDER_CONFIG_KEY, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "no camera, not recording: " + getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG_KEY));
        setResult(RESULT_CANCELED);
        finish();
    }
}
