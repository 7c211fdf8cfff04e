/*
 * Shows a list of image URLs, remote or local, as full-screen zoomable pages, starting at a chosen
 * index, with a shared-element transition to and from the caller. Unless the original is already
 * cached, each page loads a screen-fit variant first, with the list URL as its low-res image. A
 * per-position CacheStatus records which variant finished loading, and the options sheet and the
 * save action read it. Long-press or the option icon opens a sheet to load the original, save the
 * cached file after a permission request, share through UMeng, send the image by private message,
 * or collect it into a plan through an API lookup. Launch Intents must come from newIntent so that
 * both extras are present.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.TextsBottomSheetDialog;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.ShareInfo;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.pfactivity.PfImageCollectActivity;
import com.lorberen.client.app.pfactivity.PfImageUploadActivity;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.UMengUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.HackyViewPager;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.iwf.photopicker.utils.PhotoResize;
import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

import retrofit2.Call;
import retrofit2.Response;

import rx.functions.Action1;

public class PhotoGalleryActivity extends BaseActivity {
    public static final String TAG = "PhotoGalleryActivity";

    /**
     * Intent extra keys: EXTRA_URLS holds a String[] and EXTRA_POSITION the starting page index,
     * read back in onCreate, initView and the shared-element callback.
     */
    private static final String EXTRA_URLS = "extra_urls";
    private static final String EXTRA_POSITION = "extra_position";

    /**
     * Bottom-sheet labels; onItemSelected matches the chosen text with equals, so every label must
     * stay distinct.
     */
    private static final String ITEM_VIEW_ORIGINAL = "查看原图";
    private static final String ITEM_SAVE_FILE = "保存到本地";
    private static final String ITEM_PF_COLLECT = "采用到方案";
    private static final String ITEM_PM_SHARE = "私信给种友";
    private static final String ITEM_WX_CIRCLE = "发送朋友圈";
    private static final String ITEM_WX_SEND = "转发到微信";

    private static final int REQUEST_GRANTED_SAVE_FILE = 1;
    /**
     * Request code for SearchUserActivity; onActivityResult matches it to open the private-message
     * screen with the chosen user.
     */
    private static final int REQUEST_SELECT_USER_PM_SEND = 2;


    /**
     * urls and cacheStatuses are parallel lists indexed by pager position, both sized once in
     * onCreate.
     */
    private List<String> urls;
    private List<CacheStatus> cacheStatuses;
    private ViewPager viewPager;

    @BindView(R.id.tv_cursor)
    TextView tvCursor;
    @BindView(R.id.iv_option)
    ImageView ivOption;

    private String urlSave;

    /**
     * Single-image gallery opening at index 0.
     */
    public static Intent newIntent(Context context, String url) {
        return newIntent(context, new String[]{url}, 0);
    }

    public static Intent newIntent(Context context, ArrayList<String> urls, int position) {
        // Copies the list into an array because the extra is stored and read back as String[].
        return newIntent(context, urls.toArray(new String[urls.size()]), position);
    }

    public static Intent newIntent(Context context, String[] urls, int position) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    /**
     * Per-page load flags, both false at first, set by the controller listener in loadImage:
     * bigCached when the final URL is resizeable, originalCached otherwise.
     */
    private class CacheStatus {
        boolean bigCached;  // 中等尺寸图片加载完成
        boolean originalCached;  // 原图加载完成
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photogallery);
        ButterKnife.bind(this);

        // The Intent must carry EXTRA_URLS; Arrays.asList gives a fixed-size list backed by the
        // extra's array.
        urls = Arrays.asList(getIntent().getStringArrayExtra(EXTRA_URLS));
        // One CacheStatus per URL keeps indexes aligned with urls; the loop variable itself is
        // unused.
        cacheStatuses = new ArrayList<>(urls.size());
        for (String url : urls) {
            cacheStatuses.add(new CacheStatus());
        }

        // initTransition runs before initView so the enter transition is already postponed when
        // the pager creates pages; setPrimaryItem later starts it.
        initTransition();
        initView();
    }

    private void initTransition() {
        // Shared-element window transitions exist only from Lollipop, so older devices neither
        // postpone nor set transitions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The enter transition waits until the first primary page has its transition name set in
        // setPrimaryItem.
        supportPostponeEnterTransition();

        // Entering morphs the caller's CENTER_CROP thumbnail into the FIT_CENTER full image; the
        // return set runs the reverse.
        TransitionSet transitionSet = DraweeTransition.createTransitionSet(
                ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER);
        TransitionSet transitionSetReturn = DraweeTransition.createTransitionSet(
                ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP);

        getWindow().setSharedElementEnterTransition(transitionSet);
        getWindow().setSharedElementReturnTransition(transitionSetReturn);

        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                L.d(TAG, "onMapSharedElements");
                // If the user paged away from the starting image, clearing both collections drops
                // the shared element. For example, opened at 2 and now on 4, the map is emptied
                // and no other image is animated into the caller's thumbnail.
                int currPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
                if (currPosition != viewPager.getCurrentItem()) {
                    names.clear();
                    sharedElements.clear();
                }
            }
        });
    }

    private void initView() {
        viewPager = (HackyViewPager) this.findViewById(R.id.view_pager);
        viewPager.setAdapter(new SamplePagerAdapter());
        // Set after the adapter so the index refers to existing pages.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));

        // A page counter is pointless for a single image.
        if (urls.size() == 1) {
            findViewById(R.id.tv_cursor).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载原图
     */
    private void onClickOriginal() {
        // Pages are tagged with their URL in instantiateItem, which is how the current page view
        // is found here.
        PhotoDraweeView draweeView = (PhotoDraweeView) viewPager
                .findViewWithTag(getUrl())
                .findViewById(R.id.photo_drawee_view);

        // Reloads the current page with the original as final image; the screen-fit URL is used as
        // low-res only if the original is not yet cached.
        loadImage(getUrlFitScreen(), getUrlOriginal(), draweeView, viewPager.getCurrentItem());
    }

    /**
     * 保存图片
     */
    private void onClickSave() {
        String url;
        // Prefers the original over the screen-fit variant. The flags only say a load finished;
        // the isImageCached check follows because the file is copied out of Fresco's cache.
        if (getCacheStatus().originalCached) {
            url = getUrlOriginal();
        } else if (getCacheStatus().bigCached) {
            url = getUrlFitScreen();
        } else {
            L.e(TAG, "no cache done!");
            return;
        }

        if (!FrescoUtil.isImageCached(url)) {
            L.e(TAG, String.format("image not downloaded yet! url = %s", url));
            return;
        }

        saveFile(this, url);
    }

    /**
     * Runs only after the storage permission is granted in saveFile. Copies Fresco's cached file
     * into the app's external directory, replacing a file of the same name, then asks the media
     * scanner to index it.
     */
    private static void saveFile0(Context context, String url) {
        File file = FrescoUtil.getImageCachedFile(url);
        if (file == null || !file.exists()) {
            Tst.warn(context, "保存图片失败");
            return;
        }
        String path = getPathSaveToExternal(url);
        // An existing file is deleted first; if deletion fails, saving stops with a toast.
        if (FileUtil.isExist(path))
            if (!new File(path).delete()) {
                Tst.normal(context, "图片删除失败");
                return;
            }

        L.d(TAG, "save savePath = " + path);

        // Makes sure the target directory exists before copying.
        FileUtil.touchAppExternalDir();

        if (!FileUtil.copy(file, path)) {
            Tst.normal(context, "图片复制失败");
            return;
        }

        galleryAddPicByPath(context, path);
        Toast.makeText(context, String.format("图片已保存 (手机相册 > %s)", "示例应用"), Toast.LENGTH_SHORT).show();
    }

    /**
     * The file name is the URL's last path segment, with .jpg appended when it has no extension,
     * and the extension replaced by .webp for webp-processed URLs. Example: a path ending in photo
     * becomes photo.jpg, or photo.webp when processed.
     */
    public static String getPathSaveToExternal(String url) {
        String path = FileUtil.getAppExternalDir() + File.separator + Uri.parse(url).getLastPathSegment();
        if (FileUtil.getExtensionName(path).length() == 0) path += ".jpg";
        if (QiniuResizer.isProcessedOfWebp(url)) {  // 处理完变成的webp图，要保存成.webp才能看
            return path.substring(0, path.lastIndexOf(".")) + ".webp";
        }
        return path;
    }

    /**
     * urlSmall is an optional low-res URL; position selects the cacheStatuses entry the listener
     * updates.
     */
    private void loadImage(String urlSmall, String url, PhotoDraweeView draweeView, int position) {
        L.d(TAG, "loadImage() url = " + url);

        boolean isLocal = UrlUtil.isLocal(url);
        // Local files count as cached, so they never get a low-res request.
        boolean existInCache = isLocal || FrescoUtil.isImageCached(url);
        Uri uri = isLocal ? FrescoUtil.newUriLocal(url) : Uri.parse(url);
        final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        // 本地大图按不超过屏幕宽度的尺寸解码，避免 OOM
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri))
                .setRotationOptions(RotationOptions.autoRotate());
        // Decode width is min(image width, screen width), and height keeps the aspect ratio.
        // Example: 4000x3000 on a 1080-wide screen gives ratio 1.333, width 1080, height 810.
        if (isLocal) {
            PhotoResize.ImageSize size = PhotoResize.getImageSize(url);
            float ratio = (float) size.w / size.h;
            float width = ScreenTool.getScreenWidth(draweeView.getContext());
            width = size.w < width ? size.w : width;
            int new_width = (int) width;
            int new_height = (int) (width / ratio);
            ResizeOptions resizeOptions = new ResizeOptions(new_width, new_height);
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }

        controllerBuilder.setImageRequest(imageRequestBuilder.build());

        // Passing the old controller lets Fresco reuse it for the same view.
        controllerBuilder.setOldController(draweeView.getController());
        // A low-res request is added only when one is given and the final image is not cached; a
        // cached image shows immediately anyway.
        if (urlSmall != null && !existInCache) {
            L.d(TAG, "loadImage() lowResUrl = " + urlSmall);
            ImageRequest lowResImageRequest = ImageRequest.fromUri(Uri.parse(urlSmall));
            controllerBuilder.setLowResImageRequest(lowResImageRequest);
        }
        controllerBuilder.setAutoPlayAnimations(true);
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo == null) {
                    return;
                }
                // Gives the zoom view the real image size; initPageView reset it to 0x0 before
                // loading.
                draweeView.update(imageInfo.getWidth(), imageInfo.getHeight());

                // position is captured when the load starts, so the flag goes to the page that
                // requested it even after the user has paged on.
                if (QiniuResizer.isResizeable(url))
                    cacheStatuses.get(position).bigCached = true;
                else
                    cacheStatuses.get(position).originalCached = true;
            }
        });
        draweeView.setController(controllerBuilder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the RESULT_OK check so the share SDK sees every result, including
        // cancels.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);  // 分享回调

        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_SELECT_USER_PM_SEND:
                // getUrlOriginal reads the page that is current when the result arrives.
                startActivity(PmDialogActivity.newIntentSendUrl(this,
                        (UserLite) data.getSerializableExtra("selected_user"),
                        getUrlOriginal())
                );
                break;
        }
    }

    /***************************************************************************
     * helper
     ***************************************************************************/
    public static void galleryAddPicByPath(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through RxPermissions and calls saveFile0 only when it is
     * granted; a denial does nothing.
     */
    public static void saveFile(Activity aty, String url) {
        new RxPermissions(aty)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            saveFile0(aty, url);
                        }
                    }
                });
    }

    private class SamplePagerAdapter extends PagerAdapter {
        public static final String TAG = "SamplePagerAdapter";
        /**
         * Ensures the shared element is prepared only once, on the first primary page.
         */
        private boolean transitionPrepared = false;

        @Override
        public int getCount() {
            return urls.size();
        }

        /**
         * If the original is cached it loads directly without low-res. Otherwise a non-resizeable
         * URL loads as is, and a resizeable one loads its screen-fit variant with the list URL as
         * low-res.
         */
        private void loadImage0(String url, PhotoDraweeView draweeView, int position) {
            String originalUrl = QiniuResizer.getUrlOriginal(url);
            String smallUrl = null;
            if (!FrescoUtil.isImageCached(originalUrl)) {  // 原图没缓存，加载适配屏幕的图片
                if (!QiniuResizer.isResizeable(url)) {
                    originalUrl = url;
                } else {
                    originalUrl = QiniuResizer.getUrlFitScreen(url);
                    smallUrl = url;  // 小图
                }
            }

            loadImage(smallUrl, originalUrl, draweeView, position);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = initPageView(container, urls.get(position), position);
            // The URL tag lets onClickOriginal find this page through findViewWithTag.
            view.setTag(urls.get(position));
            container.addView(view);
            return view;
        }

        private void setBlackBkg(View view, float scale) {
            int transparentAlpha = 100;
            int alpha = (int) (255 - (1.0F - scale) * transparentAlpha);
            ((View) view.getParent()).setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }

        @NonNull
        private View initPageView(ViewGroup container, String url, int position) {
            L.d("SamplePagerAdapter", "initPageImage() url = " + url);

            View view = getLayoutInflater().inflate(R.layout.gallery_page_image, container, false);
            PhotoDraweeView draweeView = ((PhotoDraweeView) view.findViewById(R.id.photo_drawee_view));

            // Resets dimensions before the load; onFinalImageSet supplies the real size.
            draweeView.update(0, 0);
            loadImage0(url, draweeView, position);

            draweeView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap closes the gallery, running the return transition where supported.
                    ActivityCompat.finishAfterTransition(PhotoGalleryActivity.this);
                }
            });
            draweeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickOption();
                    // Returning true consumes the long click.
                    return true;
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not recycled; ViewPager recreates them through instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the page view itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this on every settle, so the counter and icon refresh on each page
            // change.
            super.setPrimaryItem(container, position, object);

            // 页码
            tvCursor.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, urls.size()));

            // 图标，本地图不可保存。
            ivOption.setVisibility(UrlUtil.isLocal(getUrl()) ? View.INVISIBLE : View.VISIBLE);

            // 在首次设置主页面时，设置转场动画的共享元素
            if (!transitionPrepared) {
                View page = (View) object;
                PhotoDraweeView draweeView = (PhotoDraweeView) page.findViewById(R.id.photo_drawee_view);
                if (draweeView != null) {
                    // The shared element is matched by transition name, and the image URL serves
                    // as that name.
                    ViewCompat.setTransitionName(draweeView, urls.get(position));
                    // Starts the postponed enter transition through WidgetUtil once the drawee
                    // view is ready.
                    WidgetUtil.scheduleStartPostponedTransition(PhotoGalleryActivity.this, draweeView);
                    transitionPrepared = true;
                    L.d(TAG, "shared element set!");
                } else {
                    // Without a drawee view there is no shared element, so the postponed
                    // transition starts at once instead of leaving the screen waiting.
                    ActivityCompat.startPostponedEnterTransition(PhotoGalleryActivity.this);
                }
            }
        }
    }

    private String getUrlFitScreen() {
        return QiniuResizer.getUrlFitScreen(getUrl());
    }

    private String getUrlOriginal() {
        return QiniuResizer.getUrlOriginal(getUrl());
    }

    /**
     * Every helper below works on the page the pager currently shows.
     */
    private String getUrl() {
        return urls.get(viewPager.getCurrentItem());
    }

    public CacheStatus getCacheStatus() {
        return cacheStatuses.get(viewPager.getCurrentItem());
    }

    /***************************************************************************
     * options
     ***************************************************************************/

    /**
     * 右上角选项
     */
    @OnClick(R.id.iv_option)
    public void onClickOption() {
        // Long-press still reaches here for local images even though the icon is hidden, so this
        // check blocks the options for them.
        if (UrlUtil.isLocal(getUrl()))
            return;

        List<String> options = new ArrayList<>();
        // ITEM_VIEW_ORIGINAL is offered only until the original has finished loading.
        if (!getCacheStatus().originalCached)  // 原图没加载完成，则显示查看原图
            options.add(ITEM_VIEW_ORIGINAL);

        String[] items = new String[]{ITEM_SAVE_FILE, ITEM_PF_COLLECT, ITEM_PM_SHARE, ITEM_WX_SEND, ITEM_WX_CIRCLE};
        options.addAll(Arrays.asList(items));

        TextsBottomSheetDialog.show(this, options, new TextsBottomSheetDialog.OnSelectListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equals(ITEM_VIEW_ORIGINAL)) {
                    onClickOriginal();
                } else if (item.equals(ITEM_SAVE_FILE)) {
                    onClickSave();
                } else if (item.equals(ITEM_PM_SHARE)) {
                    // The chosen user comes back in onActivityResult under
                    // REQUEST_SELECT_USER_PM_SEND.
                    startActivityForResult(SearchUserActivity.newIntentForPmShare(getAty()), REQUEST_SELECT_USER_PM_SEND);
                } else if (item.equals(ITEM_WX_SEND)) {
                    onOptionWxSend();
                } else if (item.equals(ITEM_WX_CIRCLE)) {
                    onOptionWxCircle();
                } else if (item.equals(ITEM_PF_COLLECT)) {
                    onOptionPfCollect();
                }
            }
        });

    }

    /**
     * 发送到朋友圈
     */
    private void onOptionWxCircle() {
        UMengUtil.getInstance().shareByType(
                this,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                new ShareInfo(getUrlOriginal())
        );
    }

    /**
     * 发送到微信
     */
    private void onOptionWxSend() {
        UMengUtil.getInstance().shareByType(
                this,
                SHARE_MEDIA.WEIXIN,
                new ShareInfo(getUrlOriginal())
        );
    }

    /**
     * 采用到方案
     */
    private void onOptionPfCollect() {
        final String url = getUrlOriginal();
        // pfGetPid looks up the product id for the original URL; onSuccess picks the next screen
        // from the reply.
        http.goWait(Api.get().pfGetPid(url), new HttpSuccessCallback<PfApiData.GetPid>() {
            @Override
            public void onSuccess(Call<PfApiData.GetPid> call, Response<PfApiData.GetPid> response) {
                // No product, or pid 0, means the image has not been uploaded yet, so the upload
                // screen opens; otherwise the collect screen gets the pid.
                if (response.body().product == null || response.body().product.pid == 0) {  // 还未上传到方案卡，则上传
                    startActivity(PfImageUploadActivity.newIntent(getAty(), url));
                    return;
                }

                long pid = response.body().product.pid;
                startActivity(PfImageCollectActivity.newIntent(getAty(), pid, url));
            }
        });
    }
}
