// Stand-in for the bilibili boxing library, a fork (not served by any registry): only the members this app calls.
package com.bilibili.boxing_impl.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the device's videos (newest first, no longer than the configured limit), behind the
 * camera tile when one is configured. One tap returns that video, or the camera media.
 */
public class BoxingActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int REQUEST_PERMISSION_READ = 1;
    private static final int COLUMNS = 3;

    private BoxingConfig mConfig;
    private final List<Video> mVideos = new ArrayList<>();
    private final LruCache<Long, Bitmap> mThumbnails = new LruCache<Long, Bitmap>(8 * 1024) {
        @Override
        protected int sizeOf(Long key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };
    private VideoAdapter mAdapter;
    private int mCellSize;

    private static class Video {
        final long id;
        final String path;
        final long durationMs;

        Video(long id, String path, long durationMs) {
            this.id = id;
            this.path = path;
            this.durationMs = durationMs;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        if (mConfig == null) {
            // Whatever mode the config names, this stub lists only videos, unlike boxing's
            // BoxingActivity, which shows a picture grid for its image modes.
            mConfig = new BoxingConfig(BoxingConfig.Mode.VIDEO);
        }
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mAdapter = new VideoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int offset = hasCamera() ? 1 : 0;
                if (position < offset) {
                    finishWith(new BaseMedia(BaseMedia.ID_CAMERA, ""));
                } else {
                    Video video = mVideos.get(position - offset);
                    finishWith(new BaseMedia(String.valueOf(video.id), video.path));
                }
            }
        });
        setContentView(grid);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_READ && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    private boolean hasCamera() {
        return mConfig.getCameraRes() != 0;
    }

    private void loadVideos() {
        final ContentResolver resolver = getContentResolver();
        final int maxSeconds = mConfig.getVideoMaxSeconds();
        new AsyncTask<Void, Void, List<Video>>() {
            @Override
            protected List<Video> doInBackground(Void... voids) {
                List<Video> videos = new ArrayList<>();
                String selection = maxSeconds > 0 ? MediaStore.Video.Media.DURATION + " <= ?" : null;
                String[] selectionArgs = maxSeconds > 0 ? new String[]{String.valueOf(maxSeconds * 1000L)} : null;
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                        selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            if (cursor.getString(1) != null) {
                                videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return videos;
            }

            @Override
            protected void onPostExecute(List<Video> videos) {
                mVideos.clear();
                mVideos.addAll(videos);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void finishWith(BaseMedia media) {
        ArrayList<BaseMedia> result = new ArrayList<>();
        result.add(media);
        Intent data = new Intent();
        data.putExtra(Boxing.EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadThumbnail(final ImageView view, final long videoId) {
        view.setTag(videoId);
        Bitmap cached = mThumbnails.get(videoId);
        view.setImageBitmap(cached);
        if (cached != null) {
            return;
        }
        final ContentResolver resolver = getContentResolver();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                mThumbnails.put(videoId, bitmap);
                if (Long.valueOf(videoId).equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVideos.size() + (hasCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return hasCamera() && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    ImageView camera = new ImageView(BoxingActivity.this);
                    camera.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                    camera.setScaleType(ImageView.ScaleType.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setImageResource(mConfig.getCameraRes());
                    convertView = camera;
                }
                return convertView;
            }
            Cell cell = convertView != null ? (Cell) convertView
                    : new Cell(BoxingActivity.this, mCellSize, mConfig.getVideoDurationRes());
            Video video = mVideos.get(position - (hasCamera() ? 1 : 0));
            loadThumbnail(cell.image, video.id);
            long seconds = video.durationMs / 1000;
            cell.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            return cell;
        }
    }

    private static class Cell extends FrameLayout {
        final ImageView image;
        final TextView duration;

        Cell(Context context, int size, int durationIconRes) {
            super(context);
            setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            setPadding(1, 1, 1, 1);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.BLACK);
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout info = new LinearLayout(context);
            info.setGravity(Gravity.CENTER_VERTICAL);
            info.setBackgroundColor(0x66000000);
            int padding = size / 30;
            info.setPadding(padding, padding, padding, padding);
            if (durationIconRes != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(durationIconRes);
                info.addView(icon, new LinearLayout.LayoutParams(size / 8, size / 8));
            }
            duration = new TextView(context);
            duration.setTextColor(Color.WHITE);
            duration.setPadding(padding, 0, 0, 0);
            info.addView(duration);
            addView(info, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
    }
}
