/*
 * Shows one collected image in detail, with its likes, collections, comments, topics and location,
 * above a staggered list of related images. The activity reads an ImageDetail from its intent and
 * postpones its enter transition. It then hosts ImageFeedsFragment, which attaches HeaderRow to
 * the list and loads in two steps: first the full detail, then related images. The loaded detail
 * goes through setDetail into the header. Like toggles, collect and edit results and comment
 * results change the shared `detail` object in place and patch the header views directly. The
 * like/collect counter is parsed back from its own TextView and shifted by one.
 */
package com.lorberen.client.app.pfactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.HeaderRowOfRv;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.activity.ShareBoardActivity;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.Size;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CheckableImageView;
import com.lorberen.client.app.widget.FlowLayout;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import retrofit2.Response;

/**
 * Extends NetActivity, which supplies the `http` helper used for the like toggle below.
 */
public class ImageDetailActivity extends NetActivity{
    public static final String TAG = ImageDetailActivity.class.getSimpleName();

    @BindView(R.id.containerTitlebar)
    LinearLayout titlebar;

    @BindView(R.id.cbLike)
    CheckableImageView cbLike;

    /**
     * Assigned only in HeaderRow.onSetData, so onLikeImage and onCollectImage need the loaded
     * detail to have been shown in the header first; they find the liker row and counter through
     * it.
     */
    private LinearLayout containerLikesAndCount;
    /**
     * Starts as the intent's copy, which may hold only pid and url. It is replaced by setDetail
     * once the server detail arrives, then mutated in place by like, collect, edit and comment
     * results.
     */
    private PfApiData.ImageDetail detail;
    /**
     * Casts whatever fragment the layout holds under stagger_fragment; that fragment is expected
     * to be the nested ImageFeedsFragment.
     */
    protected ImageFeedsFragment getFragment(){
        return (ImageFeedsFragment)getSupportFragmentManager().findFragmentById(R.id.stagger_fragment);
    }
    /**
     * Created with the activity; ImageFeedsFragment attaches it to its recycler view in
     * onActivityCreated.
     */
    private HeaderRow headerRow = new HeaderRow();

    private static final String EXTRA_IMAGE_DETAIL = "extra_detail";

    public static Intent newIntent(Context context, PfApiData.ImageDetail detail){
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra(EXTRA_IMAGE_DETAIL, detail);
        return intent;
    }

    /**
     * Builds a minimal detail from pid and url, so the header can size and show the image before
     * the rest of the fields load.
     */
    public static Intent newIntent(final Context context, final long pid, final String url){
        return newIntent(context, new PfApiData.ImageDetail(pid, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_image_detail);
        ButterKnife.bind(this);

        // Must be read before initTitlebar, which dereferences detail.collectorUid and
        // detail.likes.
        detail = (PfApiData.ImageDetail) getIntent().getSerializableExtra(EXTRA_IMAGE_DETAIL);
        initTitlebar();

        // The enter transition stays postponed until HeaderRow.onInit starts it, either through
        // the image drawee or at once when there is no url.
        supportPostponeEnterTransition();
    }

    private boolean isLiked(){
        return isLiked(detail);
    }

    /**
     * Returns true as soon as any entry in detail.likes has the current user's uid; an empty list
     * gives false.
     */
    private static boolean isLiked(PfApiData.ImageDetail detail){
        for(PfApiData.ImageLike data : detail.likes){
            if(data.uid == ApiTools.getInstance().getMe().uid){
                return true;
            }
        }
        return false;
    }

    private void initTitlebar(){
        // The edit button is visible only when the current user is the collector.
        showView(titlebar.findViewById(R.id.btnEdit), ApiTools.getInstance().isMe(detail.collectorUid));

        cbLike.setChecked(isLiked());
    }

    /**
     * Filled with collector name, a verb and board title, in that order, by popupShareMenu.
     */
    private static final String PF_IMAGE_SHARE_TEXT = "%s %s了图片到 【%s】";

    @OnClick(R.id.btnBack)
    public void onClickBack(){
        supportFinishAfterTransition();
    }

    @OnClick(R.id.btnOption)
    public void onClickOption(){
        popupShareMenu(this, detail);
    }

    public static void popupShareMenu(Activity activity, PfApiData.ImageDetail detail){
        // The first verb is used when the uploader and the collector are the same user, the second
        // otherwise; the header's tvActionAndDescr uses the same rule.
        String collectVerb = detail.uploaderUid == detail.collectorUid ? "上传" : "采用";
        String msg = String.format(Locale.getDefault(), PF_IMAGE_SHARE_TEXT, detail.collectorName, collectVerb, detail.titleBoard);
        Intent intent = ShareBoardActivity.newIntent(activity, new ShareBoardActivity.ShareConfigBuilder()
                .setPfCollection(detail.clid, detail.titleProduct, msg, detail.url).build());
        activity.startActivity(intent);
    }

    @OnClick(R.id.cbLike)
    public void onClickCheckboxLike(){
        // Local state is flipped inside the ToggleCallback's doToggle rather than directly in this
        // click handler.
        http.goQuickToggle(Api.get().pfToggleLikeImage(detail.pid), new ToggleCallback() {
            @Override
            public void doToggle() {
                // The new state must be computed before onLikeImage changes detail.likes, because
                // isLiked reads that same list.
                boolean isLike = !isLiked();
                cbLike.setChecked(isLike);

                // Updates the list, the avatar row and the counter together so they stay in step.
                onLikeImage(isLike, detail.likes);

                // Passes the new like state for this pid to FocusDataPatch.
                FocusDataPatch.getInstance().onLikeProduct(detail.pid, isLike);
            }
        });
    }

    @OnClick(R.id.btnEdit)
    public void onClickEdit(){
        // The edit screen gets a copy made with copyForEdit, so the shown detail changes only when
        // an OK result comes back under REQUEST_EDIT_COLLECTION.
        PfApiData.ImageDetail data = new PfApiData.ImageDetail();
        PfApiData.ImageDetail.copyForEdit(data, detail);
        startActivityForResult(PfImageEditActivity.newIntent(this, data), REQUEST_EDIT_COLLECTION);
    }

    @OnClick(R.id.btnCollect)
    public void onClickCollect(){
        // Same copy-then-launch pattern as edit; the chosen board comes back as "board_collect" in
        // onActivityResult.
        PfApiData.ImageDetail data = new PfApiData.ImageDetail();
        PfApiData.ImageDetail.copyForEdit(data, detail);
        startActivityForResult(PfImageCollectActivity.newIntent(ImageDetailActivity.this, data), REQUEST_DO_COLLECTION);
    }

    /** Create a liker record for newly added like if liked, or remove the record for the unliked. */
    private static PfApiData.ImageLike likesOnToggle(boolean isLiked, ArrayList<PfApiData.ImageLike> likes){
        UserLite me = ApiTools.getInstance().getMe();
        if(isLiked){
            PfApiData.ImageLike data = new PfApiData.ImageLike();
            data.uid = me.uid;
            data.name = me.name;
            data.countLike = 1;
            data.time = System.currentTimeMillis() / 1000;
            likes.add(0, data);
            return data;
        }
        else{
            for(int i = 0; i < likes.size(); i++){
                PfApiData.ImageLike data = likes.get(i);
                if(data.countLike > 0 && data.uid == me.uid){
                    likes.remove(i);
                    L.d(TAG, "onLikeImage: remove data at " + i);
                    break;
                }
            }
            return null;
        }
    }

    private void onLikeImage(boolean isLiked, ArrayList<PfApiData.ImageLike> likes){
        // Relies on containerLikesAndCount having been set by HeaderRow.onSetData.
        ViewGroup container = ButterKnife.findById(containerLikesAndCount, R.id.containerLikes);

        PfApiData.ImageLike dataOfAddedOrRemoved = likesOnToggle(isLiked, likes);

        if(!isLiked){
            UserLite me = ApiTools.getInstance().getMe();

            //remove the views for unliked
            for(int i = 0; i < container.getChildCount(); i++){
                PfApiData.ImageLike like = (PfApiData.ImageLike)container.getChildAt(i).getTag();
                if(like.countLike > 0 && like.uid == me.uid){
                    container.removeViewAt(i);
                    L.d(TAG, "onLikeImage: remove view at " + i);
                    break;
                }
            }
        }
        else{
            // In this branch dataOfAddedOrRemoved is the non-null record just created by
            // likesOnToggle; the avatar gets a 3dp right margin like the rows built by
            // resetLikesView.
            DynLayout.addView(container, R.layout.item_pfdetail_liker, dataOfAddedOrRemoved,
                    new Rect(0, 0, DensityUtils.dp2px(this, 3), 0), new DynLayout.ItemDataSetter<PfApiData.ImageLike>() {
                        @Override
                        protected void onSetData(int position, View view, PfApiData.ImageLike data) {
                            view.setTag(data);
                            FrescoUtil.setAvatarImage((SimpleDraweeView)ButterKnife.findById(view, R.id.draweeAvatar),
                                    data.uid);
                        }
                    }, 0);
        }

        TextView tv = (TextView) ButterKnife.findById(containerLikesAndCount, R.id.tvCountOfLikeAndCollect);
        // The counter is parsed from its own text, which onSetData sets to the merged list size.
        // For example "5" becomes "6" on a like and "4" on an unlike.
        tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString()) + (isLiked ? 1 : -1)));
    }

    private boolean hasData(){
        // A positive pid marks a detail that has a real id; HeaderRow uses it to decide whether to
        // show the detail section.
        return detail.pid > 0;
    }

    /**
     * Request codes routed in onActivityResult: edit, collect, and the comments screen opened from
     * the header.
     */
    public static final int REQUEST_EDIT_COLLECTION = 1;
    public static final int REQUEST_DO_COLLECTION = 2;
    public static final int REQUEST_UPDATE_COMMENTS = 3;

    /**
     * Long-press menu on the image that reuses the collect, like, share and download handlers. The
     * like label and icon reflect the like state at the moment the menu opens.
     */
    private void onImageLongClick(View v){
        BubbleActions.on(v)
                .addAction("采用", R.drawable.popup_collect, new Callback() {
                    @Override
                    public void doAction() {
                        onClickCollect();
                    }
                })
                .addAction(isLiked(detail)?"不爱了":"喜欢", isLiked(detail)?R.drawable.popup_unlike:R.drawable.popup_like, new Callback() {
                    @Override
                    public void doAction() {
                        onClickCheckboxLike();
                    }
                })
                .addAction("分享", R.drawable.popup_share, new Callback() {
                    @Override
                    public void doAction() {
                        onClickOption();
                    }
                })
                .addAction("下载", R.drawable.popup_download, new Callback() {
                    @Override
                    public void doAction() {
                        // Saves the screen-fit variant of the image url, the same one the gallery
                        // click opens.
                        PhotoGalleryActivity.saveFile(getAty(), QiniuResizer.getUrlFitScreen(detail.url));
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK, including cancel, changes nothing on screen.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        switch (requestCode){
            case REQUEST_DO_COLLECTION:{
                // A null board means the image was uncollected; onCollectImage then takes its
                // removal branch.
                PfApiData.Board boardCollect = (PfApiData.Board) data.getSerializableExtra("board_collect");
                onCollectImage(boardCollect, detail.allCollections);
                break;
            }
            case REQUEST_EDIT_COLLECTION:{
                PfApiData.ImageDetail newDetail = (PfApiData.ImageDetail)data.getSerializableExtra("image_detail");
                boolean isDeleted = data.getBooleanExtra("is_delete", false);
                // Copying into the existing object, rather than replacing it, keeps the header's
                // click listeners, which captured this same object, pointing at current values. A
                // null detail with is_delete set closes the screen.
                if(newDetail != null){
                    PfApiData.ImageDetail.copyForEdit(this.detail, newDetail);

                    headerRow.update();
                }
                else{
                    if(isDeleted){
                        finish();
                    }
                }
                break;
            }
            case REQUEST_UPDATE_COMMENTS:{
                // Replaces the comment list wholesale with the one returned by the comments screen
                // and refreshes only the comment count views.
                detail.comments = data.getParcelableArrayListExtra("comments");
                headerRow.displayCommentsInfo(detail.comments);
                break;
            }
        }
    }

    /**
     * Mirrors onLikeImage for collections: it matches on countCollect instead of countLike, and
     * the list passed in is detail.allCollections.
     */
    private void onCollectImage(PfApiData.Board boardCollect, ArrayList<PfApiData.ImageLike> likes){
        ViewGroup container = ButterKnife.findById(containerLikesAndCount, R.id.containerLikes);
        boolean isCollected = boardCollect != null;
        UserLite me = ApiTools.getInstance().getMe();
        
        if(!isCollected){
            for (int i = 0; i < likes.size(); i++) {
                PfApiData.ImageLike like = likes.get(i);
                // Only the first collection record of the current user is removed from the data.
                if(like.countCollect > 0 && like.uid == me.uid){
                    likes.remove(i);
                    L.d(TAG, "onCollectImage: remove data at " + i);
                    break;
                }
            }

            //remove the views for uncollected
            for(int i = 0; i < container.getChildCount(); i++){
                PfApiData.ImageLike like = (PfApiData.ImageLike)container.getChildAt(i).getTag();
                if(like.countCollect > 0 && like.uid == me.uid){
                    container.removeViewAt(i);
                    L.d(TAG, "onCollectImage: remove view at " + i);
                    break;
                }
            }
        }
        else {
            // The new record is built from the chosen board plus the current user, then put at
            // index 0, newest first.
            PfApiData.ImageLike data = new PfApiData.ImageLike(boardCollect, me.uid, me.name);
            likes.add(0, data);

            DynLayout.addView(container, R.layout.item_pfdetail_collector, data,
                    new Rect(0, 0, DensityUtils.dp2px(this, 3), 0), new DynLayout.ItemDataSetter<PfApiData.ImageLike>() {
                        @Override
                        protected void onSetData(int position, View view, PfApiData.ImageLike data) {
                            view.setTag(data);
                            FrescoUtil.setAvatarImage((SimpleDraweeView)ButterKnife.findById(view, R.id.draweeAvatar),
                                    data.uid);
                            FrescoUtil.setImageUrlThumbnail((SimpleDraweeView)ButterKnife.findById(view, R.id.draweeBoard),
                                    data.url);
                        }
                    }, 0);
        }

        TextView tv = (TextView) ButterKnife.findById(containerLikesAndCount, R.id.tvCountOfLikeAndCollect);
        // Same parse-and-shift counter update as for likes: minus one when uncollected, plus one
        // when collected.
        tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString()) + (!isCollected ? -1 : 1)));
    }

    /**
     * Feed of images below the header. Its first load fetches the detail itself and adds no items;
     * later loads fetch related images.
     */
    public static class ImageFeedsFragment extends AbsImageFeedsFragment{

        @Override
        public ImageDetailActivity getAty(){
            return (ImageDetailActivity)getActivity();
        }

        private PfApiData.ImageDetail getDetail(){
            return getAty().detail;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Auto load is disabled; loading is started by hand through postLoadMore, both here
            // and after the detail arrives.
            FeedsBuilder builder = this.<ImageFeedsFragment, PfApiData.ImageDetail>getBuilder()
                    .disablePtrAnimation()
                    .disableAutoLoad()
                    .enableLoadMore()
                    .dataPageLength(99999)
                    ;

            initCommon(builder.build(), true);

            // The header is attached with the intent's detail before any request, so the image and
            // transition can start from the url alone.
            getAty().headerRow.add(recyclerView, getAty().detail);

            postLoadMore();
        }

        /**
         * Posted to the recycler view's queue so it runs after the current layout pass.
         * setHasMore(true) makes executeLoadMore run even after a page that returned no items.
         */
        private void postLoadMore(){
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setHasMore(true);
                    recyclerView.executeLoadMore();
                }
            });
        }

        /**
         * 0 while the detail itself has not been loaded; set to 1 once it has, after which every
         * load asks for related images.
         */
        private int loadStep = 0;

        @Override
        public void onLoadData(WeplantService api, boolean isRefresh) {
            if(loadStep == 0) {
                // First step: request the full detail by collection id.
                httpGo(api.pfGetImage(getDetail().clid), isRefresh, null);
            }
            else {
                // Related images are keyed by the detail's clid while the list is empty, and
                // afterwards by the bottom item's clid. For example, the first related page uses
                // the detail's clid, and the next one uses the last image already shown.
                long projectId = getItems().size() == 0 ? getDetail().clid : getItemOfBottom().clid;
                httpGo(api.pfGetRelatedImages(projectId, 0), isRefresh, null);
            }
        }

        @Override
        protected List<PfApiData.ImageDetail> onProvideItemsInResponse(Response response) {
            // The detail response goes to setDetail, and null is returned so it is not added as a
            // list item. loadStep then advances, and another load-more is posted to fetch related
            // images.
            if(loadStep == 0){
                getAty().setDetail((PfApiData.ImageDetail) response.body());

                loadStep++;

                postLoadMore();
            }
            else {
                return (List) response.body();
            }

            return null;
        }
    }

    /**
     * Clears descCollection when the collector is also the uploader, so the header adds no
     * description line in that case.
     */
    private void setDetail(PfApiData.ImageDetail detail){
        if(detail.collectorUid == detail.uploaderUid){
            detail.descCollection = "";
        }

        this.detail = detail;
        // Locate info must be ready before headerRow.setData, because showStaticMap reads
        // detail.locateInfo.
        this.detail.initLocateInfo();

        headerRow.setData(detail);

        // Run again because the edit button and the like state can only be decided correctly from
        // the loaded collector uid and likes.
        initTitlebar();
    }

    /**
     * Header row of the feed. onInit runs with the intent's detail; onSetData fills every section
     * once the loaded detail is set.
     */
    private class HeaderRow extends HeaderRowOfRv<PfApiData.ImageDetail>{

        public final String TAG = HeaderRow.class.getSimpleName();

        public HeaderRow() {
            super(R.layout.row_img_detail_header);
        }

        /**
         * Makes initImage run once. The sizing and transition done from onInit are not redone when
         * onSetData calls it again.
         */
        private boolean imageInitDone;

        @Override
        protected void onInit(PfApiData.ImageDetail detail) {
            ((StaggeredGridLayoutManager.LayoutParams)getView().getLayoutParams()).setFullSpan(true);

            // The detail section stays hidden until a detail with a positive pid is present.
            setVisible(R.id.container_detail, hasData());
            setOnClickListener(detail);

            if(!StringUtil.isEmpty(detail.url)){
                initImage(detail.url, true);
            }
            else{
                //will set url when onSetData
                ActivityCompat.startPostponedEnterTransition(getAty());
            }
        }

        @Override
        protected void onSetData(PfApiData.ImageDetail detail) {
            // Checks the activity's detail field, which setDetail assigns before calling setData.
            if(!hasData()){
                return;
            }

            initImage(detail.url, false);
            setOnClickListener(detail);

            setVisible(R.id.container_detail, true);

            WidgetUtil.tvSetTextOrGone(((TextView)getView(R.id.tvTitle)), detail.titleProduct);
            WidgetUtil.tvSetTextOrGone(((TextView)getView(R.id.tvDescr)), detail.descProduct);

            FrescoUtil.setAvatarImage((SimpleDraweeView)getView(R.id.avatar_collector), detail.collectorUid);
            FrescoUtil.setAvatarImage((SimpleDraweeView)getView(R.id.avatarAuthor), detail.uploaderUid);
            // With a website, the view button replaces the author avatar. The author block shows
            // when there is a website or when uploader and collector differ.
            setVisible(R.id.avatarAuthor, StringUtil.isEmpty(detail.website));
            setVisible(R.id.btnView, !StringUtil.isEmpty(detail.website));
            setVisible(R.id.containerAuthor,
                    !StringUtil.isEmpty(detail.website) || (detail.uploaderUid != detail.collectorUid));

            // The prefix string is three characters long, so index 3 is where the name or host
            // starts for the two-color split. The host comes from the website url, or the uploader
            // name is used when there is none.
            SpannableString spanComeFrom = SpannedStringUtil.twoColoredId(getAty(),
                    "来自\n" + (StringUtil.isEmpty(detail.website) ? detail.uploaderName : Uri.parse(detail.website).getHost()),
                    R.color.text_minor, R.color.text_main, 3);
            if(!StringUtil.isEmpty(detail.website)){
                // Only the host part, from index 3 to the end, is bolded.
                spanComeFrom = SpannedStringUtil.bolded(spanComeFrom, 3, spanComeFrom.length());
            }
            ((TextView)getView(R.id.tvComeFrom)).setText(spanComeFrom);

            String collectVerb = " 采用到 ";
            if(detail.uploaderUid == detail.collectorUid){
                collectVerb =  " 上传到 ";
            }
            // For example, with collector name "Ann" (length 3) and a five-character verb, the
            // range [3, 8) is colored minor, and name and board stay in the main color.
            String text = String.format(Locale.getDefault(), "%s%s%s", detail.collectorName, collectVerb,
                    detail.titleBoard);
            if(!StringUtil.isEmpty(detail.descCollection)){
                text += ("\n" + detail.descCollection);
            }
            SpannableString ss = SpannedStringUtil.newColoredId(getAty(), R.color.text_main, text);
            ss = SpannedStringUtil.colored(getAty(), ss, R.color.text_minor,
                    detail.collectorName.length(), (detail.collectorName + collectVerb).length());
            ((TextView)getView(R.id.tvActionAndDescr)).setText(ss);

            displayCommentsInfo(detail.comments);

            // The counter starts as the merged size of collections plus likes; onLikeImage and
            // onCollectImage later shift it by one.
            ArrayList<PfApiData.ImageLike> likes = composeLikes(detail);
            ((TextView)getView(R.id.tvCountOfLikeAndCollect)).setText(String.valueOf(likes.size()));
            resetLikesView(((ViewGroup)getView(R.id.containerLikes)), likes);
            // The only assignment of this field; the like and collect handlers depend on it.
            containerLikesAndCount = (LinearLayout) getView(R.id.container_likes_counts);

            // The topic section is hidden when the list is empty. Each topic opens its own topic
            // screen.
            setVisible(R.id.container_topics, detail.topics.size() > 0);
            if(detail.topics.size() > 0) {
                FlowLayout flowLayout = (FlowLayout)getView(R.id.container_topics);
                DynLayout.addViews(flowLayout, R.layout.tv_topic_post_feed, detail.topics, null,
                        new DynLayout.ItemDataSetter<TopicLite>() {
                            @Override
                            protected void onSetData(int position, View itemView, final TopicLite itemData) {
                                TextView tvTopic = (TextView)itemView;
                                tvTopic.setText("#" + itemData.title);
                                tvTopic.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getCtx().startActivity(PfTopicActivity.newIntent(getCtx(), itemData.tid, itemData.title));
                                    }
                                });
                            }
                        });
            }

            showStaticMap(detail.locateInfo);
        }

        private void showStaticMap(final LocateInfo locateInfo){
            // A zero latitude or longitude is treated as no location, and the map block is hidden.
            if(locateInfo.latitude == 0 || locateInfo.longitude == 0){
                setVisible(R.id.container_map, false);
                return;
            }

            setVisible(R.id.container_map, true);

            final SimpleDraweeView drawee = (SimpleDraweeView)getView(R.id.drawee_map);

            // The map url is built only after the drawee has a measured size, converted from
            // pixels to dp.
            WidgetUtil.getViewSize(drawee, new WidgetUtil.OnMeasureListener() {
                @Override
                public void OnMeasured(int width, int height) {
                    int widthDp = (int) DensityUtils.px2dp(getCtx(), width);
                    int heightDp = (int) DensityUtils.px2dp(getCtx(), height);
                    String mapUrl = PfNearbyActivity.getStaticMapUrl(locateInfo, widthDp, heightDp);
                    L.v(TAG, "static map url = " + mapUrl);

                    FrescoUtil.setImageUrlWithoutTone(drawee, mapUrl);
                }
            });

            drawee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(PfNearbyActivity.newIntent(getCtx(), locateInfo));
                }
            });
        }

        /**
         * Each record gets the liker layout when countLike is above 0, or the collector layout
         * with a board thumbnail otherwise. The tag set on each view is what the like and collect
         * handlers search later.
         */
        private void resetLikesView(ViewGroup container, List<PfApiData.ImageLike> likes) {
            Rect margin = new Rect(0, 0, DensityUtils.dp2px(container.getContext(), 3), 0);
            DynLayout.addViewsMultiLayout(container,
                    new Integer[]{R.layout.item_pfdetail_liker, R.layout.item_pfdetail_collector},
                    new Rect[]{margin, margin},
                    likes, new DynLayout.ItemDataSetter<PfApiData.ImageLike>() {
                        @Override
                        protected int getLayoutId(Integer[] layouts, PfApiData.ImageLike data) {
                            return data.countLike > 0 ? R.layout.item_pfdetail_liker : R.layout.item_pfdetail_collector;
                        }

                        @Override
                        protected void onSetData(int layoutId, View view, PfApiData.ImageLike data) {
                            view.setTag(data);
                            FrescoUtil.setAvatarImage((SimpleDraweeView) ButterKnife.findById(view, R.id.draweeAvatar),
                                    data.uid);

                            switch (layoutId) {
                                case R.layout.item_pfdetail_collector: {
                                    FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) ButterKnife.findById(view, R.id.draweeBoard),
                                            data.url);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
        }

        /**
         * Collections are added first, then likes, and the result is sorted newest first. The
         * comparator subtracts times cast to int; for example o1.time 100 and o2.time 200 give
         * 100, so o2 sorts first.
         */
        private ArrayList<PfApiData.ImageLike> composeLikes(PfApiData.ImageDetail detail){
            ArrayList<PfApiData.ImageLike> likers = new ArrayList<>();
            likers.clear();
            likers.addAll(detail.allCollections);
            likers.addAll(detail.likes);

            //desc by time
            Collections.sort(likers, new Comparator<PfApiData.ImageLike>() {
                @Override
                public int compare(PfApiData.ImageLike o1, PfApiData.ImageLike o2) {
                    return (int) o2.time - (int) o1.time;
                }
            });

            return likers;
        }

        /**
         * Sizes the drawee to the screen width before loading, so the layout does not jump when
         * the image arrives.
         */
        private void initImage(final String url, boolean needEnterTransition){
            if(imageInitDone){
                return;
            }

            SimpleDraweeView drawee = (SimpleDraweeView)getView(R.id.draweeView);
            WidgetUtil.resize(drawee, -1, (int)calcImageHeight(url));
            FrescoUtil.setImageUrlFitScreen(drawee, url, 400, null);

            if(needEnterTransition){
                // The url is used as the drawee's transition name. WidgetUtil then starts the
                // postponed transition for this drawee.
                ViewCompat.setTransitionName(drawee, url);
                WidgetUtil.scheduleStartPostponedTransition(getAty(), drawee);
            }

            imageInitDone = true;
        }

        /**
         * Scales the size read from the url to full screen width: height / width * screenWidth.
         * For example, 800x600 on a 1080-pixel screen gives 600 / 800 * 1080 = 810.
         */
        private float calcImageHeight(String imgUrl){
            int screenWidthPixels = ScreenTool.getScreenWidth(getAty());

            //set imageView size after requested bitmap size
            Size size = UrlUtil.getSize(imgUrl);
            float imageHeight = (float)size.height / size.width * screenWidthPixels;

            L.d(TAG, String.format(Locale.getDefault(), "image w/h=[%d/%d], w/h=[%d/%d]",
                    size.width, size.height, screenWidthPixels, (int) imageHeight));

            return imageHeight;
        }

        /**
         * The listeners capture this detail object. Because edits are copied into it in place, the
         * listeners see new values without being rebound.
         */
        private void setOnClickListener(final PfApiData.ImageDetail detail){
            setClick(R.id.draweeView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = QiniuResizer.getUrlFitScreen(detail.url);

                    startActivityWithAnim(PhotoGalleryActivity.newIntent(getAty(), url), view, url);
                }
            });

            setLongClick(R.id.draweeView, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onImageLongClick(v);
                    return true;
                }
            });

            setClick(R.id.btnView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeplantURLSpan.openUrlInApp(detail.website, getAty());
                }
            });

            setClick(R.id.container_likes_counts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The merged list is rebuilt at click time, so it includes likes and
                    // collections added since the header was shown.
                    startActivity(ImageMomentsActivity.newIntent(getAty(), composeLikes(detail), detail.pid));
                }
            });

            setClick(R.id.containerComments, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stat.getInstance().record(StatEvent.project_comment);
                    // The comments screen returns its updated list under REQUEST_UPDATE_COMMENTS,
                    // which is handled in onActivityResult.
                    startActivityForResult(PfCommentsActivity.newIntent(getAty(), detail.comments, detail.pid),
                            REQUEST_UPDATE_COMMENTS);
                }
            });

            setClick(R.id.containerAction, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(BoardDetailActivity.newIntent(getAty(), detail.bid));
                }
            });

            setClick(R.id.avatar_collector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiCommon.viewUser(getAty(), detail.collectorUid, v);
                }
            });
        }

        /**
         * With no comments the count is blank and the suffix shows the add-comment prompt;
         * otherwise the count and the count suffix are shown.
         */
        private void displayCommentsInfo(ArrayList<Comment> comments){
            View container = getView(R.id.containerComments);
            TextView tvCommentCount = ButterKnife.findById(container, R.id.tvCommentsCount);
            TextView tvSuffixCount = ButterKnife.findById(container, R.id.tvCommentsCountSuffix);
            tvCommentCount.setText(comments.size() > 0 ? String.valueOf(comments.size()) : "");
            tvSuffixCount.setText(comments.size() == 0 ? "添加评论" : "个评论");
        }
    }
}
