/*
 * Hosts the screen for publishing a new question, article or farm post, or an answer to an
 * existing question; a positive reply id in the launching intent selects answer mode. Media picked
 * or recorded here are handed to a media-upload presenter, which compresses and uploads them and
 * reports additions and removals back through onMediaEditEvent. The detail text carries numbered
 * placeholders for those media, and they are replaced by HTML tags only when the request body is
 * built. Unsent drafts are saved in finish() and restored on the next launch. After a successful
 * post, admins go to topic editing and others may go to crop selection before the published item
 * is shown.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.ShareInfo;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.Consts;
import com.lorberen.client.app.util.ContentStay;
import com.lorberen.client.app.util.MediaUploadInfo;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UMengUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.lorberen.client.mvp.mediaupload.MediaEditEventListener;
import com.lorberen.client.mvp.mediaupload.MediaEditEventType;
import com.lorberen.client.mvp.mediaupload.UploadConfigSaveListener;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerContract;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerModel;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerPresenter;
import com.lorberen.client.mvp.mediaupload.manager.MediaUploadManagerView;
import com.lorberen.client.mvp.mediaupload.process.IMediaProcess;
import com.lorberen.client.mvp.mediaupload.process.ProcessOfCompressImage;
import com.lorberen.client.mvp.mediaupload.process.ProcessOfCompressVideo;
import com.lorberen.client.mvp.mediaupload.process.ProcessOfUpload;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 发布问题和文章在本Activity
 */
public class AskActivity extends NetActivity implements MediaEditEventListener {
    public static final String TAG = "AskActivity";

    /**
     * Upper bound on media per post; it caps the photo picker and the add-image check in
     * onClickAddImage.
     */
    public static final int MEDIA_UPLOAD_MAX_COUNT = 30;
    /**
     * 从文件夹选择了图片
     */
    private static final int REQUEST_FINISH_PICK_IMAGE = 1;
    /**
     * 拍摄了视频或者选择了视频
     */
    private static final int REQUEST_FINISH_PICK_VIDEO = 2;
    /**
     * 编辑完话题
     */
    private static final int REQUEST_FINISH_EDIT_TOPICS = 3;
    /**
     * 选中要@的用户
     */
    private static final int REQUEST_FINISH_SELECT_AT_USER = 4;
    /**
     * 录制完视频
     */
    private static final int REQUEST_FINISH_RECORD_VIDEO = 6;
    private static final int REQUEST_SVC_PLUGIN_INSTALLED = 7;

    /**
     * 回复问题的问题id
     */
    public static final String EXTRA_REPLY_QID = "reply_qid";
    public static final String EXTRA_REPLY_QUESTION_TITLE = "reply_q_title";
    /**
     * 新发表内容的{@link QuestionType}
     */
    public static final String EXTRA_QUESTION_TYPE = "question_type";

    /**
     * 回复成功之后的数据
     */
    public static final String EXTRA_REPLY_DATA = "reply_data";
    public static final String EXTRA_ASK_DATA = "ask_data";

    @BindView(R.id.et_detail)
    EditText etDetail;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.cb_share_timeline)
    CheckBox cbShareTimeline;

    /**
     * Question id being answered; 0 when the extra is absent, which isReplyMode reads as ask mode.
     */
    private long mReplyQid;
    /**
     * Kind of content being published, restored from its ordinal in the intent; it also keys the
     * saved draft.
     */
    private QuestionType type;
    /**
     * Upload presenter built in onCreate; its model is the source of media count, upload state,
     * upload infos and URLs.
     */
    private MediaUploadManagerContract.Presenter up;
    // @某用户
    private Map<String, UserLite> atUserMap = new HashMap<>();
    // @某个用户的uid
    private JSONArray atUids = new JSONArray();
    /**
     * True only while a saved draft's media are re-added, so ADD events do not insert placeholders
     * the restored text already contains.
     */
    private boolean isLoadingFromStay;
    // 提交成功之后的服务器返回数据
    private static ApiData.Ask mNewAskDetail;
    /**
     * Set once publishing has finished, so the draft is not saved again when finish() runs.
     */
    private boolean submitDone;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        ButterKnife.bind(this);

        // Must be read before initEdit and initTitlebar, which both branch on isReplyMode.
        mReplyQid = getIntent().getLongExtra(EXTRA_REPLY_QID, 0);
        // With no extra the index is 0, the first QuestionType; an index outside values() would
        // throw ArrayIndexOutOfBoundsException.
        type = QuestionType.values()[getIntent().getIntExtra(EXTRA_QUESTION_TYPE, 0)];
        initEdit();
        initTitlebar();
        // The value 4 equals REQUEST_FINISH_SELECT_AT_USER, the code whose result inserts a chosen
        // user into this field.
        etDetail.setFilters(new InputFilter[]{new UiCommon.AtCharInputFilter(AskActivity.this, 4)});

        //----------------------------------
        // 初始化我的媒体包
        //----------------------------------
        MediaUploadManagerModel mm = new MediaUploadManagerModel();

        MediaUploadManagerContract.View v = new MediaUploadManagerView(this, MEDIA_UPLOAD_MAX_COUNT,
                mm);
        // Anonymous presenter that supplies the processing steps: a compress step chosen by media
        // kind and an upload step.
        up = new MediaUploadManagerPresenter(mm, v) {
            // Upload configuration cached across uploads; null until the first upload step reports
            // one through its listener.
            private QiniuUploadConfig uploadConfig;

            @Override public IMediaProcess generateCompressProcess(boolean video) {
                if (video) {
                    return new ProcessOfCompressVideo();
                }
                return new ProcessOfCompressImage();
            }

            @Override public IMediaProcess generateUploadProcess() {
                // Each upload step gets the cached config and a listener that stores whatever
                // config it saves, so later steps reuse it.
                return new ProcessOfUpload(AskActivity.this.http, uploadConfig, new UploadConfigSaveListener() {
                    @Override public void onSaveUploadConfig(QiniuUploadConfig config) {
                        uploadConfig = config;
                    }
                }, this);
            }
        };
        // View and presenter are wired both ways before the listener is set and before any media
        // are added.
        v.setPresenter(up);
        up.setMediaEditEventListener(this);

        // 加载上次编辑内容
        if (!isReplyMode()) {
            // Runs last because restoring media calls up.addMediasFromStay, which needs the
            // presenter and listener set above.
            loadContentStay();
        }
    }

    /**
     * 取得媒体占位符
     */
    private String getMediaPlaceHolderString(int i) {
        // Placeholders are 1-based: index 0 gives 【视图1】 and index 2 gives 【视图3】.
        return String.format(Locale.getDefault(), "【视图%d】", i + 1);
    }

    @Override public void onMediaEditEvent(MediaEditEventType eventType, int i, int to) {
        String placeHolderString = getMediaPlaceHolderString(i);
        switch (eventType) {
            case ADD:
                // A new media item's placeholder goes in at the cursor; during draft restore it is
                // skipped because the text already has it.
                if (!isLoadingFromStay) {
                    etDetail.getText()
                            .insert(etDetail.getSelectionStart(), placeHolderString);
                }
                break;

            // Removes the deleted item's placeholder, then renumbers the ones after it so
            // placeholder numbers keep matching list positions.
            case DELETE:
                // 删除文本中的那个
                String oldText = etDetail.getText().toString();
                int index = oldText.indexOf(placeHolderString);
                if (index >= 0) {
                    etDetail.getText()
                            .delete(index, index + placeHolderString.length());
                }

                // If the count is 3 and i is 0, 【视图2】 becomes 【视图1】 and then 【视图3】 becomes 【视图2】;
                // going upward means each target name was just freed, so indexOf never hits a
                // duplicate.
                for (int j = i + 1; j < up.getModel().getMediaCount(); j++) {
                    // 把后面的都提前一个位置
                    String newPlaceHolderString = getMediaPlaceHolderString(j);
                    // Re-read on each pass because the previous replace changed the text.
                    index = etDetail.getText()
                            .toString()
                            .indexOf(newPlaceHolderString); // 取得新的文本
                    if (index < 0) {
                        continue;
                    }

                    // 注意顺序
                    String oldPlaceHolderString = getMediaPlaceHolderString(j - 1);
                    etDetail.getText()
                            .replace(index, index + newPlaceHolderString.length(),
                                    oldPlaceHolderString, 0, oldPlaceHolderString.length());
                }
                break;
        }
    }

    /**
     * 加载上次编辑内容
     */
    private void loadContentStay() {
        // No saved draft for this type leaves the fields as initEdit set them.
        ContentStay stay = ContentStay.load(type);
        if (stay == null) {
            return;
        }
        etTitle.setText(stay.title);
        WidgetUtil.setCursorPositionToEnd(etTitle);
        etDetail.setText(stay.detail);
        WidgetUtil.setCursorPositionToEnd(etDetail);
        // 加载图片
        isLoadingFromStay = true;
        // The flag brackets this call so the ADD events it triggers leave the restored detail text
        // unchanged.
        up.addMediasFromStay(stay.infos);
        isLoadingFromStay = false;
    }

    private void initTitlebar() {
        TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
        // In ask mode the title comes from Consts.NEW_CONTENT_TYPES indexed by the type's ordinal.
        String title = isReplyMode()? "回答问题" : Consts.NEW_CONTENT_TYPES[type.ordinal()];
        titlebar.setData(title, 0, "发表", -1);
        // Only the right button gets a listener; it submits the answer directly, or in ask mode
        // runs the checks in onAskNextStep.
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (isReplyMode()) {
                    if (StringUtil.isEmpty(getAskDetail())) {
                        Tst.warn(AskActivity.this, "请输入内容");
                        return;
                    }
                    // Submitting before every upload has finished is refused, since the HTML needs
                    // each media URL.
                    if (!up.getModel()
                            .isAllDone()) {
                        Tst.showShort(AskActivity.this, "图片上传中，请稍候", ToastType.WARNING);
                        return;
                    }
                    onReplySubmit();
                } else {
                    onAskNextStep();
                }
            }
        });
    }

    @Override public void finish() {
        // 如果不是发布成功，就进行存盘保存
        if (!submitDone) {
            // The draft is saved with its raw placeholders and upload infos, so loadContentStay
            // can rebuild the same state.
            if (!isReplyMode()) {
                // replay不保存
                ContentStay.doSave(type, getAskTitle(), getAskDetail(), up.getModel()
                        .getUploadInfos());
            }
        }
        // Runs on every exit path, published or not, before the activity finishes.
        up.stopBeforeExit();
        super.finish();
    }

    /**
     * true = 当前处于“回复”模式，false = 当前处在“提问”模式
     */
    private boolean isReplyMode() {
        return mReplyQid > 0;
    }

    private void initEdit() {
        String titleHint = null;
        String detailHint = null;

        // Answers have no title, so the title field is hidden; a type with no branch keeps the
        // layout's hints.
        if (isReplyMode()) {
            etTitle.setVisibility(View.GONE);
            detailHint = "输入回答内容";
            etDetail.setMinLines(7);
        } else if (type == QuestionType.QUESTION) {
            titleHint = "一句话描述你的疑问";
            detailHint = "问题的详细描述";
        } else if (type == QuestionType.ARTICLE) {
            titleHint = "帖子标题";
            detailHint = "分享种植知识、经验和新鲜事";
        } else if (type == QuestionType.FARM) {
            titleHint = "我的农场名称";
            detailHint = "介绍一下栽培作物的品种和特色";
        }

        if (titleHint != null) {
            etTitle.setHint(titleHint);
        }
        if (detailHint != null) {
            etDetail.setHint(detailHint);
        }
    }

    /**
     * 标题，最终会上传到服务器被使用
     */
    private String getAskTitle() {
        return etTitle.getText()
                .toString();
    }

    /**
     * 问题描述，可能有占位符，最终会上传到服务器被使用，请注意占位符
     */
    private String getAskDetail() {
        return etDetail.getText()
                .toString();
    }

    /**
     * 问题描述，去除掉占位符之后的文本
     */
    private String getDetailTextTrimMediaPlaceHolder() {
        // Example: with two upload infos, "hi【视图1】ok【视图2】" becomes "hiok".
        String oldText = getAskDetail();
        List<MediaUploadInfo> infos = up.getModel()
                .getUploadInfos();
        for (int i = 0; i < infos.size(); i++) {
            String holder = getMediaPlaceHolderString(i);
            oldText = oldText.replace(holder, "");
        }
        return oldText;
    }

    /**
     * 回复
     */
    private void onReplySubmit() {
        // Same id as mReplyQid; the request posts the detail HTML and the mentioned user ids.
        final long qid = getIntent().getLongExtra(EXTRA_REPLY_QID, 0);

        http.goWait(Api.get()
                .replyQuestion(qid, new PostBody.ReplyQuestion(getDetailHtml(), atUids)),
                new HttpSuccessCallback<ApiData.Reply>() {
            @Override
            public void onSuccess(Call<ApiData.Reply> call, Response<ApiData.Reply> response) {

                // 返回数据给前一个页面
                Intent intent = new Intent();
                // The server body is extended with the plain text, comma-joined media URLs and
                // question id, then returned as the result.
                ApiData.Reply replyData = response.body();
                // 附加数据
                replyData.content = getDetailTextTrimMediaPlaceHolder();
                replyData.imgUrls = StringUtil.join(up.getModel()
                        .getUrls(), ",");
                replyData.qid = getIntent().getLongExtra(EXTRA_REPLY_QID, 0);
                intent.putExtra(EXTRA_REPLY_DATA, replyData);
                setResult(RESULT_OK, intent);
                // 跳转到回答页面--------------------------
                startActivity(UiCommon.newIntentViewAnswer(AskActivity.this, replyData.aid));
                // 分享
                if (cbShareTimeline.isChecked()) {
                    shareAnswer(replyData.qid, replyData.aid);
                }
                // The reward is scheduled before finish(); in reply mode finish() saves no draft.
                UiCommon.showRewardByDelay(getAty(), replyData.adCompany, replyData.luckyAmount);
                finish();
            }
        });
    }

    private void onAskNextStep() {
        // Length counts UTF-16 chars, so a 5-character Chinese title passes.
        if (getAskTitle().length() < 5) {
            Tst.showShort(this, "标题不能少于5个字", ToastType.WARNING);
            return;
        }

        if (!up.getModel()
                .isAllDone()) {
            Tst.showShort(this, "图片上传中，请稍候", ToastType.WARNING);
            return;
        }

        // Farm posts need at least 3 uploaded images or videos in total.
        if (type == QuestionType.FARM) {
            if (up.getModel().getMediaCount() < 3) {
                Tst.warn(this, "请上传至少3张图片或视频");
                return;
            }
        }

        // The topic id list is empty here; topics are chosen after posting.
        ArrayList<String> tids = new ArrayList<>(1);
        onAskSubmit(tids);
    }

    /**
     * html已经包含了“顺序图片”和“视频”
     */
    private String getDetailHtml() {
        boolean hasContent = false;
        // @-mentions become HTML first, using atUserMap and atUids; the false flag is commented as
        // no jump link for Q&A.
        String newText = StringUtil.replaceAtUserNameToHtml(getAskDetail(), atUserMap, atUids,
                false);  // 问答不需要跳转
        // Emptiness is checked before placeholders are replaced, so media-only text counts as
        // content only if it held placeholders.
        if (!newText.isEmpty()) {
            hasContent = true;
        }
        List<MediaUploadInfo> infos = up.getModel()
                .getUploadInfos();
        // Each placeholder is swapped for its media's HTML tag; String.replace changes every
        // occurrence of that placeholder.
        for (int i = 0; i < infos.size(); i++) {
            String holder = getMediaPlaceHolderString(i);
            MediaUploadInfo info = infos.get(i);
            newText = newText.replace(holder, getMediaHtml(info));
        }
        // Example: "hello" with one image yields <div>hello<img ...></div>; an empty detail stays
        // "".
        if (hasContent) {
            // 有文字内容的话，在两边包一个div
            newText = String.format(Locale.getDefault(), "<div>%s</div>", newText);
        }
        return newText;
    }

    private void onAskSubmit(ArrayList<String> tids) {
        String[] arr = new String[tids.size()];
        // Sends the type ordinal, title, HTML body, topic ids and mentioned user ids; success
        // continues in the callback below.
        http.goWait(Api.get()
                .askQuestion(new PostBody.AskQuestion(type.ordinal(), getAskTitle(),
                        getDetailHtml(), tids.toArray(arr), atUids)),
                new HttpSuccessCallback<ApiData.Ask>() {
                    @Override
                    public void onSuccess(Call<ApiData.Ask> call, Response<ApiData.Ask> response) {
                        // 清除存盘数据
                        ContentStay.clear(type);
                        // The draft and temporary media files are cleared before any follow-up
                        // screen opens.
                        up.clearTempFiles();
                        // 返回数据给前一个页面
                        Intent intent = new Intent();
                        // Kept in the static field because onAskDone reads it later, after the
                        // topic or crop screen returns.
                        mNewAskDetail = response.body();
                        // 附加数据
                        mNewAskDetail.title = getAskTitle();
                        mNewAskDetail.detail = getDetailTextTrimMediaPlaceHolder();
                        mNewAskDetail.imgUrls = StringUtil.join(up.getModel()
                                .getUrls(), ",");
                        mNewAskDetail.qType = type.ordinal();
                        intent.putExtra(EXTRA_ASK_DATA, mNewAskDetail);
                        setResult(RESULT_OK, intent);
                        // 完成操作，看用户有没有管理权限，只有管理员才可以编辑topic标签
                        if (MiscSP.currentUserIsAdmin()) {
                            // The server's topics seed the topic editor's selection.
                            ArrayList<TopicLite> selectedTopics = new ArrayList<>();
                            for (ApiData.Ask.TopicTag tag : response.body()
                                    .topics) {
                                selectedTopics.add(new TopicLite(tag.id, tag.name));
                            }
                            // The topic editor and the crop selector share
                            // REQUEST_FINISH_EDIT_TOPICS, so either one, once closed, leads to
                            // onAskDone.
                            startActivityForResult(
                                    EditQuestionTopicsActivity.newIntent(getAty(), type,
                                            response.body()
                                                    .qid, selectedTopics),
                                    REQUEST_FINISH_EDIT_TOPICS);
                        } else {
                            // 服务器要求选择作物时进入 SelectCropActivity
                            if (response.body()
                                    .needCrop) {
                                ArrayList<String> names = new ArrayList<>();
                                for (ApiData.Ask.TopicTag tag : response.body()
                                        .topics) {
                                    names.add(tag.name);
                                }

                                startActivityForResult(
                                        SelectCropActivity.newIntent(getAty(), type,
                                                response.body()
                                                        .qid, names),
                                        REQUEST_FINISH_EDIT_TOPICS);
                            } else {
                                // No follow-up screen is needed, so publishing completes now.
                                onAskDone();
                            }
                        }
                    }
                });
    }

    private void pickImage() {
        // The picker is limited to the remaining room: with 27 media, up to 3 more photos.
        UiCommon.getPhotoPickerBuilder()
                .setPhotoCount(MEDIA_UPLOAD_MAX_COUNT - up.getModel()
                        .getMediaCount())
                .start(this, REQUEST_FINISH_PICK_IMAGE);
    }

    /**
     * 分享提问
     */
    private void shareAsk(long qid) {
        ShareInfo info = new ShareInfo();
        info.title = getAskTitle();
        info.content = getDetailHtml();
        // The share links to the question's H5 page and uses the HTML body as its content.
        info.targetUrl = ApiTools.getQuestionH5Url(qid);
        info.qid = qid;
        UMengUtil.getInstance()
                .shareByType(this, SHARE_MEDIA.WEIXIN_CIRCLE, info);
    }

    /**
     * 分享回答
     */
    private void shareAnswer(long qid, long aid) {
        ShareInfo info = new ShareInfo();
        // The title comes from the question title passed in newIntentForReply.
        info.title = "分享了答案 ：" + getIntent().getStringExtra(EXTRA_REPLY_QUESTION_TITLE);
        info.content = getDetailHtml();
        // 回答的alink
        info.targetUrl = ApiTools.getAnswerH5Url(qid, aid);
        info.qid = qid;
        UMengUtil.getInstance()
                .shareByType(this, SHARE_MEDIA.WEIXIN_CIRCLE, info);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code except the topic edit,
        // which finishes the ask either way, so data is only read when the result is RESULT_OK.
        if (resultCode != RESULT_OK && requestCode != REQUEST_FINISH_EDIT_TOPICS) {
            // Only the topic-edit case runs on cancellation, and it reads no data.
            return;
        }
        switch (requestCode) {
            case REQUEST_FINISH_PICK_IMAGE: {
                // 选择了图片
                ArrayList<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // The picker's paths go to the presenter, whose ADD events insert one placeholder
                // for each.
                up.addMedias(list);
                break;
            }

            case REQUEST_FINISH_PICK_VIDEO: {
                // 拾取了视频
                ArrayList<BaseMedia> result = Boxing.getResult(data);
                if (CollectionUtil.isEmpty(result)) {
                    break;
                }
                // A first item with id "camera" means the camera entry was chosen, so recording
                // starts instead of adding a file.
                if (result.get(0)
                        .getId()
                        .contentEquals("camera")) {
                    beginRecordVideo();
                    break;
                }
                // Only the first picked video is added.
                List<String> list = new ArrayList<>(1);
                list.add(result.get(0)
                        .getPath());
                up.addMedias(list);
                break;
            }

            case REQUEST_FINISH_RECORD_VIDEO: {
                //----------------------------------
                // 打开提示框，之后再打开拾取框
                //----------------------------------
                openWaitDialog();
                // After recording, a wait dialog shows for 1000 ms and the video picker then
                // reopens to choose the clip.
                postDelay(new Runnable() {
                    @Override public void run() {
                        closeWaitDialog();
                        beginSelectVideo();
                    }
                }, 1000);
                break;
            }

            // Reached on success or cancel, so leaving the topic or crop screen always completes
            // the post.
            case REQUEST_FINISH_EDIT_TOPICS: {
                // 编辑完话题，完成发布
                onAskDone();
                break;
            }

            case REQUEST_FINISH_SELECT_AT_USER: {
                // 选中@的用户，显示在输入框中
                UserLite user = (UserLite) data.getSerializableExtra("at_user");
                // The chosen user is written into the detail text and recorded in atUserMap for
                // the HTML conversion.
                UiCommon.showAtUserToEditText(etDetail, user, atUserMap);
                break;
            }

            // Reopens the video picker once this request returns OK.
            case REQUEST_SVC_PLUGIN_INSTALLED: {
                // 插件安装好之后，选择视频
                beginSelectVideo();
                break;
            }

            default:
                L.e(TAG, "unknown requestCode =" + requestCode);
                break;
        }
    }

    /**
     * 完成了提交
     */
    private void onAskDone() {
        // Must be set before finish(), whose override saves a draft unless this is true.
        submitDone = true;
        finish();
        // Uses the response stored by onAskSubmit; runs after finish() has been called.
        startActivity(UiCommon.newIntentViewQuestion(this, mNewAskDetail.qid, type));
        if (cbShareTimeline.isChecked()) {
            shareAsk(mNewAskDetail.qid);
        }
        UiCommon.showRewardByDelay(this, mNewAskDetail.adCompany, mNewAskDetail.luckyAmount);
    }

    // ======================================================================
    // # Other Method
    // =====================================================================

    /**
     * 回复问题
     */
    public static Intent newIntentForReply(Context context, long qid, String title) {
        // A positive qid puts the new screen into answer mode.
        Intent intent = new Intent(context, AskActivity.class);
        intent.putExtra(EXTRA_REPLY_QID, qid);
        intent.putExtra(EXTRA_REPLY_QUESTION_TITLE, title);
        return intent;
    }

    public static Intent newIntent(Context context, QuestionType type) {
        Intent intent = new Intent(context, AskActivity.class);
        // Stored as an ordinal, matching how onCreate reads it back.
        intent.putExtra(EXTRA_QUESTION_TYPE, type.ordinal());
        return intent;
    }

    /**
     * 图片、视频合并html
     */
    public static String getImageVideoHtml(List<MediaUploadInfo> infos) {
        // Null or empty input gives "", otherwise the media tags are concatenated in list order
        // with no separator.
        if (CollectionUtil.isEmpty(infos)) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (MediaUploadInfo info : infos) {
            b.append(getMediaHtml(info));
        }
        return b.toString();
    }

    /**
     * 媒体html
     */
    @NonNull
    private static String getMediaHtml(MediaUploadInfo info) {
        Element element;
        // The URL decides the tag: a video URL yields a video element, anything else an img
        // element.
        if (UrlUtil.isVideo(info.url)) {
            // 是视频
            element = new Element(Tag.valueOf("video"), "");
            element.attr("src", info.url);
            // The poster URL adds a query asking the storage service for a JPEG frame at offset 5.
            element.attr("poster", info.url + "?vframe/jpg/offset/5");
            element.attr("controls", "controls");
        } else { // 是网络图片，<img ow=12345 oh=56789/>
            // ow and oh carry the original pixel size: w 1080 and h 1920 give ow="1080" oh="1920".
            element = new Element(Tag.valueOf("img"), "");
            element.attr("src", info.url);
            element.attr("ow", String.valueOf(info.w));
            element.attr("oh", String.valueOf(info.h));
        }
        // jsoup serialises the element and its attributes into one HTML tag.
        return element.outerHtml();
    }

    public void onClickAddImage() {
        // Adding is refused once MEDIA_UPLOAD_MAX_COUNT (30) media are present.
        if (up.getModel()
                .getMediaCount() < MEDIA_UPLOAD_MAX_COUNT) {
            pickImage();
        } else {
            Tst.showShort(this,
                    String.format(Locale.getDefault(), "最多可以选择%d张图片或视频", MEDIA_UPLOAD_MAX_COUNT));
        }
    }

    @OnClick(R.id.btn_at_user)
    public void onClickAtUser() {
        // 写入@符号
        etDetail.getText()
                .insert(etDetail.getSelectionStart(), "@");
    }

    public void onClickAddVideo() {
        beginSelectVideo();
    }

    /**
     * 选择视频
     */
    private void beginSelectVideo() {
        // The picker offers videos of up to 600 seconds plus a camera entry, whose choice
        // onActivityResult detects by id.
        Boxing.of(
                new BoxingConfig(BoxingConfig.Mode.VIDEO)
                        .withVideoDurationRes(R.drawable.ic_boxing_play)
                        .needCamera(R.drawable.__picker_camera)
                        .videoMaxSeconds(10 * 60))
                .withIntent(this, BoxingActivity.class)
                .start(this, REQUEST_FINISH_PICK_VIDEO);
    }

    /**
     * 拍摄视频
     */
    private void beginRecordVideo() {
        // Recording reports under REQUEST_FINISH_RECORD_VIDEO, which then reopens the picker.
        startActivityForResult(new Intent(this, SvcActivity.class), REQUEST_FINISH_RECORD_VIDEO);
    }


}
