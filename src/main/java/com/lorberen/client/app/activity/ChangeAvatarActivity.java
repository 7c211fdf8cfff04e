/*
 * Shows one user's high-resolution avatar. Once it has loaded, the screen offers to save it to the
 * device gallery and, for the signed-in user only, to replace it. Replacing goes through a
 * two-item dialog. The camera path asks for camera and storage permissions and starts a capture
 * into a file held by the capture manager. The album path asks for read permission and opens an
 * image chooser. Either result goes to CropAvatarActivity, and an OK result from cropping posts an
 * avatar update event and closes this screen. Any touch that reaches the activity also closes it.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.ImagePicker;
import com.lorberen.client.app.widget.TextsListDialog;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import me.iwf.photopicker.utils.ImageCaptureManager;
import me.iwf.photopicker.utils.PhotoResize;

import rx.functions.Action1;

public class ChangeAvatarActivity extends BaseActivity implements TextsListDialog.OnSelect {

    @BindView(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @BindView(R.id.btn_change_avatar)
    TextView btnChangeAvatar;
    @BindView(R.id.btn_save_avatar)
    TextView btnSaveAvatar;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.container_buttons)
    LinearLayout containerButtons;

    public static final String TAG = "ChangeAvatarActivity";

    /**
     * Request codes shared by the dialog callback and onActivityResult. Each must stay distinct so
     * the switch routes every result to the right branch.
     */
    public static final int REQUEST_CODE_SELECT_AVATAR_WAY = 2;
    public static final int REQUEST_CODE_TAKE_PHOTO = 3;
    public static final int REQUEST_CODE_PICK_PHOTO = 4;
    public static final int REQUEST_CODE_CROP_AVATAR = 5;

    /**
     * Holds the path of the photo being captured between dispatchTakePictureIntent and the camera
     * result, so the same instance must last through the whole capture.
     */
    private ImageCaptureManager mCaptureManager;

    private static final String EXTRA_UID = "extra_uid";

    /**
     * Defaults to 0 when the launching intent has no uid extra. newIntent always sets one.
     */
    private long mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar);
        ButterKnife.bind(this);

        mCaptureManager = new ImageCaptureManager(this);

        mUid = getIntent().getLongExtra(EXTRA_UID, 0);

        initView();
    }

    /**
     * While hidden, the tip shows in place of the buttons. When shown, the change button appears
     * only if mUid equals the signed-in user's uid, and the save button always appears.
     */
    private void showButtons(boolean show) {
        if (show) {
            containerButtons.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.GONE);

            btnChangeAvatar.setVisibility(mUid == ApiTools.getInstance().getMe().uid
                    ? View.VISIBLE : View.GONE);
            btnSaveAvatar.setVisibility(View.VISIBLE);
        } else {
            containerButtons.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // The buttons stay hidden until the controller listener below reports the final image, so
        // save and change are offered only after the HD avatar has loaded.
        showButtons(false);

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(ImageRequest.fromUri(Uri.parse(ApiTools.getImgUrlAvatarHD(mUid))));
        // Passing the old controller lets Fresco reuse it instead of building a new one for the
        // view.
        builder.setOldController(ivAvatar.getController());

        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                showButtons(true);
            }
        });

        ivAvatar.setController(builder.build());
    }

    @OnClick(R.id.btn_change_avatar)
    public void onClickChangeAvatar() {
        // Splitting on the comma gives two items, so position 0 means camera and position 1 means
        // album in onTextsListSelect. Reordering the string changes that mapping.
        TextsListDialog dialog1 = TextsListDialog.getInstance("拍照,从相册选取".split(","), REQUEST_CODE_SELECT_AVATAR_WAY);
        dialog1.show(getSupportFragmentManager(), "avatar-from-dialog");
    }

    private String getAvatarSavePath() {
        // One file per uid in the app's external dir. For example, uid 42 gives avatar_42.jpg.
        return FileUtil.getAppExternalDir() + File.separator + "avatar_" + mUid + ".jpg";
    }

    /**
     * Sends a media scanner broadcast for the file so gallery apps can list it.
     */
    private static void galleryAddPicByPath(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    @OnClick(R.id.btn_save_avatar)
    public void onClickSaveAvatar() {

        //1.make sure dir exists
        FileUtil.touchAppExternalDir();

        //2.get the cached file
        File cacheFile = FrescoUtil.getImageCachedFile(ApiTools.getImgUrlAvatarHD(mUid));

        // If Fresco has no cached copy of the HD image, nothing is saved. The error is only logged
        // and the user sees no message.
        if (cacheFile == null) {
            L.e(TAG, "cacheFile is null!");
            return;
        }
        // The copy result is logged. The scan and the toast below run only if the saved file is
        // complete.
        L.d(TAG, "copyFile() ret = " + FileUtil.copy(cacheFile, getAvatarSavePath()));
        File savedFile = new File(getAvatarSavePath());
        if (!savedFile.isFile() || savedFile.length() != cacheFile.length()) {
            Tst.showShort(this, "头像保存失败");
            return;
        }

        galleryAddPicByPath(this, getAvatarSavePath());

        Tst.showShort(this, String.format("头像已保存 (手机相册 > %s)", "我会种"));
    }

    public static Intent newIntent(Context from, long uid) {
        Intent intent = new Intent(from, ChangeAvatarActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        return intent;
    }

    @Override
    public void onTextsListSelect(int position, String itemText, int requestCode, long dataId) {
        // Any other request code is ignored.
        if (requestCode == REQUEST_CODE_SELECT_AVATAR_WAY) {
            if (position == 0) {
                // 打开照相机
                new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // If a permission is denied, nothing happens and no message is shown.
                        if (granted) {
                            Intent intent;
                            // If creating the photo file throws, the error is printed and shown,
                            // and no camera is started.
                            try {
                                intent = mCaptureManager.dispatchTakePictureIntent("我会种");
                                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Tst.showShort(ChangeAvatarActivity.this, "无法打开相机");
                            }
                        }
                    }
                });
            } else if (position == 1) {
                // 打开相册
                new RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The chooser wraps the content request so the user picks the app. The
                            // chosen Uri comes back in onActivityResult under
                            // REQUEST_CODE_PICK_PHOTO.
                            startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_PICK_PHOTO);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        L.d(TAG, "onActivityResult, requestCode = " + requestCode + "result = " + result);

        // A cancelled result stops here, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_PHOTO:
                // The picked content Uri is turned into a file path before cropping, because the
                // crop screen is given a path.
                String absPath = ImagePicker.getAbsolutePathFromUri(this, result.getData());
                startActivityForResult(CropAvatarActivity.newIntent(this, absPath), REQUEST_CODE_CROP_AVATAR);
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                String avatarFilePath = mCaptureManager.getCurrentPhotoPath();
                // The captured file is resized first, and only then is its path passed to the crop
                // screen.
                PhotoResize.resizeToPath(this, avatarFilePath, null, true);
                L.d(TAG, "captured image path = " + avatarFilePath);
                startActivityForResult(CropAvatarActivity.newIntent(this, avatarFilePath), REQUEST_CODE_CROP_AVATAR);
                break;
            case REQUEST_CODE_CROP_AVATAR: {
                //result from crop activity
                EventBus.getDefault().post(new UiEvent.UpdateAvatar());

                // Runs after the event is posted, so this screen closes only once the update has
                // been announced.
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes end up here, so tapping outside the buttons closes
        // the screen.
        finish();
        return true;
    }
}
