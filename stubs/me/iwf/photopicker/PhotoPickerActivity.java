// Stand-in for the me.iwf PhotoPicker library, a fork (not served by any registry): only the members this app calls.
package me.iwf.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.ImageCaptureManager;
import me.iwf.photopicker.utils.PhotoResize;

/**
 * Grid of the device's photos (newest first) behind a camera tile. Tapping photos selects them up
 * to the allowed count; "完成" returns them. With a count of 1 the first tap returns. A camera
 * shot is returned on its own.
 */
public class PhotoPickerActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PERMISSION_READ = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;
    private static final int COLUMNS = 3;

    private int mMaxCount;
    private boolean mShowGif;
    private String mCaptureSaveDir;
    private boolean mResizeAfterCapture;

    private final List<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ImageCaptureManager mCaptureManager;
    private final ImageLoader mLoader = new ImageLoader(8 * 1024);
    private PhotoAdapter mAdapter;
    private Button mBtnDone;
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, PhotoPicker.DEFAULT_MAX_COUNT);
        mShowGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        mCaptureSaveDir = intent.getStringExtra(PhotoPicker.EXTRA_CAPTURE_SAVE_DIR);
        mResizeAfterCapture = intent.getBooleanExtra(PhotoPicker.EXTRA_RESIZE_AFTER_CAPTURE, false);
        mCaptureManager = new ImageCaptureManager(this);
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        bar.setPadding(padding * 2, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mBtnDone = new Button(this);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPhotos(mSelected);
            }
        });
        bar.addView(mBtnDone);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    onClickCamera();
                } else {
                    onClickPhoto(mPhotos.get(position - 1));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDoneButton();

        if (isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            return;
        }
        if (requestCode == REQUEST_PERMISSION_READ) {
            loadPhotos();
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            takePhoto();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The photos go into one flat list with no folder grouping, unlike the me.iwf PhotoPicker
     * library, which groups them by directory and lets the user switch between folders.
     */
    private void loadPhotos() {
        final Context context = getApplicationContext();
        final boolean showGif = mShowGif;
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> photos = new ArrayList<>();
                String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
                String[] selectionArgs = showGif ? null : new String[]{"image/gif"};
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            if (path != null) {
                                photos.add(path);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return photos;
            }

            @Override
            protected void onPostExecute(List<String> photos) {
                mPhotos.clear();
                mPhotos.addAll(photos);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void onClickPhoto(String path) {
        if (mMaxCount <= 1) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWithPhotos(one);
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "最多只能选择 " + mMaxCount + " 张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDoneButton();
        mAdapter.notifyDataSetChanged();
    }

    private void onClickCamera() {
        if (isGranted(Manifest.permission.CAMERA) && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CAMERA);
        }
    }

    private void takePhoto() {
        try {
            startActivityForResult(mCaptureManager.dispatchTakePictureIntent(mCaptureSaveDir), REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法创建照片文件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        String path = mCaptureManager.getCurrentPhotoPath();
        if (resultCode != RESULT_OK) {
            // The camera left the prepared file empty.
            File file = new File(path);
            if (file.length() == 0) {
                file.delete();
            }
            return;
        }
        if (mResizeAfterCapture) {
            PhotoResize.resizeToPath(this, path, null, true);
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
        ArrayList<String> one = new ArrayList<>();
        one.add(path);
        finishWithPhotos(one);
    }

    private void updateDoneButton() {
        mBtnDone.setText(mMaxCount > 1 ? "完成(" + mSelected.size() + "/" + mMaxCount + ")" : "完成");
        mBtnDone.setEnabled(!mSelected.isEmpty());
    }

    private void finishWithPhotos(ArrayList<String> photos) {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mPhotos.get(position - 1);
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
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                if (convertView == null) {
                    ImageView camera = new ImageView(PhotoPickerActivity.this);
                    camera.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                    camera.setScaleType(ImageView.ScaleType.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setImageResource(android.R.drawable.ic_menu_camera);
                    convertView = camera;
                }
                return convertView;
            }
            Cell cell = convertView != null ? (Cell) convertView : new Cell(PhotoPickerActivity.this, mCellSize);
            String path = mPhotos.get(position - 1);
            mLoader.load(cell.image, path, mCellSize, mCellSize);
            boolean selected = mSelected.contains(path);
            cell.check.setVisibility(mMaxCount > 1 ? View.VISIBLE : View.GONE);
            cell.check.setText(selected ? String.valueOf(mSelected.indexOf(path) + 1) : "");
            cell.check.setBackgroundColor(selected ? 0xff1e88e5 : 0x66000000);
            cell.image.setAlpha(selected ? 0.7f : 1f);
            return cell;
        }
    }

    private static class Cell extends FrameLayout {
        final ImageView image;
        final TextView check;

        Cell(Context context, int size) {
            super(context);
            setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            setPadding(1, 1, 1, 1);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            check = new TextView(context);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            int checkSize = size / 5;
            LayoutParams lp = new LayoutParams(checkSize, checkSize, Gravity.TOP | Gravity.END);
            lp.setMargins(0, checkSize / 4, checkSize / 4, 0);
            addView(check, lp);
        }
    }
}
