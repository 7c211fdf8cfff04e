/*
 * Crops a local image and uploads the result as the signed-in user's new avatar. onCreate turns
 * the path extra into a Uri and loads it into the crop view via initCrop; the title bar's right
 * button starts doCrop. On a successful crop the bitmap is written to savedPath, prepareUpload
 * fetches an upload token, uploadCropped sends the file and then posts the resulting URL to the
 * change-avatar API. A wait dialog is opened after cropping and closed on every later failure
 * branch and on final success. The cached JPEG is removed in finish only once it has been written.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 裁剪头像
 *
 */
public class CropAvatarActivity extends NetActivity {
    public static final String TAG = CropAvatarActivity.class.getSimpleName();

    public static final String EXTRA_INPUT_IMAGE_FILE_PATH = "image_file_path";


    @BindView(R.id.crop_image_view)
    CropImageView cropView;
    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    /**
     * Built from the path extra in onCreate; both loading and cropping read from this same Uri.
     */
    private Uri imageUri;
    /**
     * Fixed file name in the cache "temp" folder, so each crop overwrites the previous one.
     */
    private String savedPath;

    // 完成后是否删除缓存文件
    private boolean needDelete;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_avatar);
        ButterKnife.bind(this);

        String imageFilePath = getIntent().getStringExtra(EXTRA_INPUT_IMAGE_FILE_PATH);
        // The extra must be present, which newIntent ensures; new File throws NullPointerException
        // for a null path.
        imageUri = Uri.fromFile(new File(imageFilePath));
        savedPath = FileUtil.getCacheDirPath(CropAvatarActivity.this, "temp") + File.separator
                + "avatar_crop.jpg";

        // Loading starts here and runs asynchronously, so the image may not be shown yet when the
        // user can tap the crop button.
        initCrop();

        // No left handler is passed; only the right button triggers cropping.
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCrop();
            }
        });
    }

    /**
     * Writes the bitmap at JPEG quality 100 to savedPath, replacing any existing file. On an
     * IOException the file is removed and the error printed; the method returns normally either way.
     */
    private static void bmpCompressAndSave(Bitmap bitmap, String savedPath) {
        try {
            FileOutputStream out = new FileOutputStream(savedPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            new File(savedPath).delete();
        }
    }

    /**
     * Crops the loaded image and, on success, hands off to the save-then-upload chain; the crop
     * view's failure callback does nothing.
     */
    private void doCrop() {
        cropView.crop(imageUri).execute(new CropCallback() {
            @Override
            public void onSuccess(Bitmap cropped) {
                L.d(TAG, "initCrop: crop success");

                // The dialog opened here must be closed on each exit path: a failed save, a config
                // error, an upload error, a change-avatar error or success.
                openWaitDialog();
                bmpCompressAndSave(cropped, savedPath);
                // bmpCompressAndSave signals a failed write only by deleting the file, so a
                // missing file is the failure check.
                if (!new File(savedPath).exists()) {
                    closeWaitDialog();
                    Tst.warn(CropAvatarActivity.this, "头像上传失败");
                    return;
                }

                // Set only after the file exists, so finish never tries to delete a file that was
                // never written.
                needDelete = true;

                prepareUpload();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Requests an upload token config from the server before any upload; a successful reply passes
     * that config straight to uploadCropped.
     */
    private void prepareUpload() {
        http.go(Api.get().getQiniuUploadConfig(""), new HttpCallback<QiniuUploadConfig>() {
            @Override
            public void onSuccess(Call<QiniuUploadConfig> call, final Response<QiniuUploadConfig> response) {
                uploadCropped(savedPath, response.body());
            }

            @Override
            public void onError(int code, String errMsg) {
                closeWaitDialog();
                Tst.warn(CropAvatarActivity.this, "头像上传失败");
            }
        });
    }

    private void initCrop() {
        // Caps the cropped output at 900 by 900 pixels and makes it JPEG, matching the file saved
        // for upload.
        cropView.setOutputMaxSize(900, 900);
        cropView.setCompressFormat(Bitmap.CompressFormat.JPEG);

        cropView.load(imageUri).execute(new LoadCallback() {
            @Override
            public void onSuccess() {
                L.d(TAG, "initCrop: load success");
            }

            @Override
            public void onError(Throwable e) {
                L.e(TAG, "initCrop: load error, e = " + e.toString());
            }
        });
    }

    /**
     * Uploads cropPath with the token from the config, then registers the uploaded image URL as
     * the avatar through the change-avatar API.
     */
    private void uploadCropped(String cropPath, final QiniuUploadConfig qiniuUploadConfig) {
        UploadManager uploadManager = Qiniu.getUploadManager();
        // Marks the upload as image/jpg; the true flag turns on the SDK's CRC check, and the null
        // arguments mean no extra params, progress handler or cancel signal.
        UploadOptions uploadOptions = new UploadOptions(null, "image/jpg", true, null, null);

        // The upload key is built from the jpg extension and the cropped bitmap's width and height
        // as held by the crop view.
        uploadManager.put(cropPath, Qiniu.getImageUploadKey("jpg",
                        cropView.getCroppedBitmap().getWidth(), cropView.getCroppedBitmap().getHeight()),
                qiniuUploadConfig.uptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        L.d(TAG, "QiniuUpload - rInfo = " + info.toString());
                        // A non-OK upload skips the API call entirely and shows the generic
                        // failure toast.
                        if (info.isOK()) {
                            // The public URL is derived from the upload response together with the
                            // same config that supplied the token.
                            String uploadedUrl = Qiniu.getImageUploadedUrl(res, qiniuUploadConfig);
                            L.d(TAG, "new avatar url=" + uploadedUrl);

                            http.go(Api.get().changeAvatar(new PostBody.ChangeAvatar(uploadedUrl)),
                                    new HttpCallback<ApiData.ChangeAvatar>() {
                                        @Override
                                        public void onSuccess(Call<ApiData.ChangeAvatar> call,
                                                              Response<ApiData.ChangeAvatar> response) {
                                            closeWaitDialog();

                                            // Stores the user's id with the server timestamp from
                                            // the reply, so other screens can see that this user's
                                            // avatar changed at that time.
                                            AvatarUpdate avatarUpdate = new AvatarUpdate();
                                            avatarUpdate.uid = ApiTools.getInstance().getMe().uid;
                                            avatarUpdate.ts = response.body().ts;
                                            avatarUpdate.save();

                                            // RESULT_OK tells the caller that the avatar was
                                            // changed; every failure path leaves the activity open
                                            // without a result.
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onError(int code, String errMsg) {
                                            closeWaitDialog();
                                            Tst.warn(CropAvatarActivity.this, "头像上传失败");
                                        }
                                    });

                        } else {
                            closeWaitDialog();
                            Tst.warn(CropAvatarActivity.this, "上传失败");
                        }
                    }
                }, uploadOptions);
    }

    /**
     * Every close that goes through finish removes the cached crop once it has been written,
     * including the success path above.
     */
    @Override
    public void finish() {
        // 删除缓存文件
        if (needDelete) FileUtil.remove(savedPath);
        super.finish();
    }

    /**
     * Builds the launch intent carrying the source image path that onCreate requires.
     */
    public static Intent newIntent(Context context, String path) {
        Intent intent = new Intent(context, CropAvatarActivity.class);
        intent.putExtra(EXTRA_INPUT_IMAGE_FILE_PATH, path);
        return intent;
    }
}
