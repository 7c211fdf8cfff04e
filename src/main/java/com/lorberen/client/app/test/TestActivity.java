/*
 * A developer test screen. Each button opens another screen, sends a request, shows a toast or
 * flips a debug switch, so single features can be tried by hand. onCreate binds the layout views
 * and initView measures two buttons, reads one button's screen position after a short delay, fills
 * demo texts and starts loading the tone-test image. Handlers that need an answer start a child
 * activity with one of the REQUEST_* codes, and onActivityResult routes the returned Intent by
 * that code; a picked photo goes to product upload, resizing, local display or watermarking. A few
 * fields carry state between a handler and a later callback, such as editQid and
 * imageRequestTestTone.
 */
package com.lorberen.client.app.test;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.TextsBottomSheetDialog;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.AddressEditActivity;
import com.lorberen.client.app.activity.AnswerDetailActivity;
import com.lorberen.client.app.activity.ArticleDetailActivity;
import com.lorberen.client.app.activity.EditQuestionTopicsActivity;
import com.lorberen.client.app.activity.NewContentActivity;
import com.lorberen.client.app.activity.PmDialogActivity;
import com.lorberen.client.app.activity.PmMessageListFragment;
import com.lorberen.client.app.activity.PoiSearchActivity;
import com.lorberen.client.app.activity.PublishRedEnvelopActivity;
import com.lorberen.client.app.activity.QuickCommentActivity;
import com.lorberen.client.app.activity.RedEnvelopDetailActivity;
import com.lorberen.client.app.activity.RedEnvelopShareTipActivity;
import com.lorberen.client.app.activity.RewardActivity;
import com.lorberen.client.app.activity.SearchUserActivity;
import com.lorberen.client.app.activity.SelectCropActivity;
import com.lorberen.client.app.activity.ShareBoardActivity;
import com.lorberen.client.app.activity.SimpleIntroActivity;
import com.lorberen.client.app.activity.TopicPlazaActivity;
import com.lorberen.client.app.activity.TopicPlazaNewRegisterActivity;
import com.lorberen.client.app.activity.VideoPlayerActivity;
import com.lorberen.client.app.activity.ViolateReportActivity;
import com.lorberen.client.app.activity.WebActivity;
import com.lorberen.client.app.activity.WebCrawlerActivity;
import com.lorberen.client.app.bean.AdCompany;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.RedEnvelopType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.ViolateType;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.Size;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.bean.WebSaveImageInfo;
import com.lorberen.client.app.common.StringSimpleSelectActivity;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.fragment.PostFeedsFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.pfactivity.AddressSelectActivity;
import com.lorberen.client.app.pfactivity.FillProductInfoActivity;
import com.lorberen.client.app.pfactivity.PfImageUploadActivity;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.LocateSp;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.Rectangle;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.EmbedView;
import com.lorberen.client.app.widget.OverlayImageView;
import com.lorberen.client.app.widget.PhotoWallView;
import com.lorberen.client.app.widget.TextsPanelWin;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.PhotoResize;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The suppression covers the many public onClick...(View) handlers and bound fields that no code
 * in this class calls or reads directly.
 */
@SuppressWarnings("unused")
public class TestActivity extends NetActivity {

    /**
     * Filled in two separate steps: width and height come from the measure callback in initView,
     * and left and top come from the delayed position read. Until both have run, the fields keep
     * their zeros, and onClickTestIntro copies whatever is there at tap time.
     */
    private Rectangle mBtnTestIntroRect = new Rectangle(0, 0, 0, 0);
    @BindView(R.id.btn_test_intro)
    Button btnTestIntro;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_spanned)
    TextView tvSpanned;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.drawee_overlay_test)
    SimpleDraweeView draweeOverlayTest;
    @BindView(R.id.btnSendStart)
    Button btnSendStart;
    @BindView(R.id.ivImageTone)
    ImageView ivImageTone;
    @BindView(R.id.draweeTestTone)
    SimpleDraweeView draweeTestTone;
    /**
     * Assigned once in initView. The same object is later handed to the cache lookup, so it must
     * not be rebuilt between display and colour sampling.
     */
    private ImageRequest imageRequestTestTone;

    /**
     * Every startActivityForResult call in this class passes one of these codes, and
     * onActivityResult switches on them, so the values must stay distinct.
     */
    public static final int REQUEST_PICK_VIDEO = 1;
    public static final int REQUEST_PICK_PHOTO_THEN_UPLOAD_PRODUCT = 2;
    public static final int REQUEST_PICK_PHOTO_THEN_RESIZE = 3;
    public static final int REQUEST_EDIT_TOPIC = 4;
    public static final int REQUEST_PICK_PHOTO_THEN_LOAD = 5;
    public static final int REQUEST_SELECT_USER_FOR_MSG = 6;
    public static final int REQUEST_EDIT_ADDRESS = 7;
    public static final int REQUEST_SEARCH_POI = 8;
    public static final int REQUEST_SIMPLE_STRINGS_SELECT = 9;
    public static final int REQUEST_PICK_PHOTO_THEN_ADD_WATERMARK = 10;

    @BindView(R.id.containerRow)
    LinearLayout containerRow;
    @BindView(R.id.photoWall)
    PhotoWallView photoWall;

    /**
     * Receives btnSendStart's measured width and height from the callback in initView; it keeps
     * the default Size values until that callback fires.
     */
    private Size sizeButton = new Size();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind, because binding looks the ids up in the
        // inflated layout, and initView must run after binding because it uses the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The size arrives through a listener, not as a return value, so the rectangle's width and
        // height are only set at some point after initView has returned.
        WidgetUtil.getViewSize(btnTestIntro, new WidgetUtil.OnMeasureListener() {
            @Override
            public void OnMeasured(int width, int height) {
                L.d("BaseActivity", "OnMeasured width=" + width + " height=" + height);
                mBtnTestIntroRect.width = width;
                mBtnTestIntroRect.height = height;
            }
        });

        WidgetUtil.getViewSize(btnSendStart, new WidgetUtil.OnMeasureListener() {
            @Override
            public void OnMeasured(int width, int height) {
                sizeButton.width = width;
                sizeButton.height = height;
            }
        });

        // The on-screen position is read 100 ms later instead of right away. This runnable and the
        // two measure listeners are not ordered relative to each other.
        postDelay(new Runnable() {
            @Override
            public void run() {
                int[] position2D = ScreenTool.getScreenPos(btnTestIntro);
                mBtnTestIntroRect.left = position2D[0];
                // The status bar height is subtracted so that top is measured from below the
                // status bar, e.g. a button at screen y 300 with a 72 px status bar gives top 228.
                mBtnTestIntroRect.top = position2D[1] - ScreenTool.getStatusBarHeight(TestActivity.this);
            }
        }, 100);

        demoSpannedString();

        // tv_content is looked up inside containerRow rather than the whole activity. The same
        // view later anchors the popup in onClickContainerRow.
        TextView tvContent = (TextView) containerRow.findViewById(R.id.tv_content);
        tvContent.setText("bbb\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba");

        // Shows the address text currently held by LocateSp, which is whatever value was last
        // saved there.
        tvAddress.setText(LocateSp.get().address);

        // 色调测试的图片；取色时用同一个请求从缓存中取出
        imageRequestTestTone = ImageRequest.fromUri(UriUtil.getUriForResourceId(R.drawable.logo_wartermark));
        // Loading through this controller decodes the image into Fresco's cache.
        // onClickTestImageTone can only read a bitmap once this load has finished.
        draweeTestTone.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequestTestTone).build());
    }

    /**
     * Fits a width/height pair into the content width (screen width minus a horizontal margin on
     * each side) while keeping the aspect ratio, then shrinks it again if it is taller than 300
     * dp.
     */
    private Size calcExtendSize(float width, float height) {
        int maxWidth = ScreenTool.getScreenWidth(this) - DimensUtil.get(this, R.dimen.margin_h) * 2;
        int maxHeight = DensityUtils.dp2px(this, 300);

        // Worked example with maxWidth 1020 and maxHeight 900: an 800x600 input has aspect 1.333,
        // gives height 765 and stays 1020x765. A 600x800 input has aspect 0.75 and would need
        // height 1360, so the branch below clamps it to 900 high and 675 wide.
        float aspectRatio = width / height;
        width = maxWidth;
        height = maxWidth / aspectRatio;
        // A zero input height gives an infinite float aspect, so the computed height is 0, this
        // branch is skipped and the result is maxWidth by 0.
        if (height > maxHeight) {
            height = maxHeight;
            width = maxHeight * aspectRatio;
        }
        return new Size((int) width, (int) height);
    }

    /**
     * Builds the currency sign plus "0.99" at size value 60, then appends a plain suffix character
     * with no spans.
     */
    private void demoSpannedString() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString spannedString1 = SpannedStringUtil.newSized(60, "￥0.99");
        // The span range 0..1 covers only the currency sign and 1..length covers the digits. The
        // second colouring must start where the first ends so that each character gets exactly one
        // colour.
        SpannedStringUtil.colored(this, spannedString1, R.color.cube_holo_red_dark, 0, 1);
        SpannedStringUtil.colored(this, spannedString1, R.color.cube_holo_blue_dark, 1,
                spannedString1.length());
        ssb.append(spannedString1);
        // Text appended as a plain String carries no spans, so it uses the TextView's own size and
        // colour.
        ssb.append("元");
        tvSpanned.setText(ssb);
    }


    public void onClickMsgbox1(View view) {
        Msgbox.showOk(this, "Hi, We love plant!");
    }

    public void onClickMsgbox2(View view) {
        // Only the OK path does anything: it builds a sample AdCompany and opens the reward screen
        // with amount 0.99f. Cancel falls through to the dialog's own handling.
        Msgbox.showOkCancel(this, "抢红包？", new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                AdCompany company = new AdCompany();
                company.icon = "http://res.example/ad/ycs@2x.png";
                company.name = "网易云音乐";
                company.link = "http://music.163.com/";
                startActivity(RewardActivity.newIntent(TestActivity.this, company, 0.99f));
            }
        });
    }

    public void onClickMsgbox3(View view) {
    }

    public void onClickMsgboxCustomized(View view) {
        // The dialog inflates alert_input_password and passes that view to the listener, which
        // reads the password field from it; the last argument (null) is forwarded as is.
        Msgbox.showCustomizedView(this, "用户名：测试用户", "确定", "取消", R.layout.alert_input_password, new Msgbox.OnOkListenerCustomized() {
            @Override
            public boolean onOkCustomized(View view) {
                EditText editText = (EditText) view.findViewById(R.id.et_password);
                Tst.showShort(TestActivity.this, "password = " + editText.getText().toString());
                // The toast shows the typed text on every OK press, but the returned flag is true
                // only for six or more characters, e.g. "abc12" yields false and "abc123" true.
                return editText.getText().toString().length() >= 6;
            }
        }, null);
    }

    /**
     * The four detail handlers differ only in the first id passed (8, 9, 6 and 23); the second
     * argument is 0 in each.
     */
    public void onClickRedEnvelopDetail1(View view) {
        Intent intent = RedEnvelopDetailActivity.newIntent(TestActivity.this, 8, 0);
        startActivity(intent);
    }

    public void onClickRedEnvelopDetail2(View view) {
        Intent intent = RedEnvelopDetailActivity.newIntent(TestActivity.this, 9, 0);
        startActivity(intent);
    }

    public void onClickRedEnvelopDetail3(View view) {
        Intent intent = RedEnvelopDetailActivity.newIntent(TestActivity.this, 6, 0);
        startActivity(intent);
    }

    public void onClickRedEnvelopDetail4(View view) {
        Intent intent = RedEnvelopDetailActivity.newIntent(TestActivity.this, 23, 0);
        startActivity(intent);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickMisc1(View view) {
        // The toast uses warning style whatever the result, and its text says whether NetUtils
        // reports a connection.
        Tst.showShort(this, "connect = " + NetUtils.isConnected(this), ToastType.WARNING);
    }

    public void onClickRedEnvelopPublish(View view) {
        startActivity(new Intent(TestActivity.this, PublishRedEnvelopActivity.class));
    }

    public void onClickMisc2(View view) {
        startActivity(new Intent(TestActivity.this, RedEnvelopShareTipActivity.class));
    }

    public void onClickMisc3(View view) {
        AdCompany company = new AdCompany();
        company.icon = "http://res.example/ad/ycs@2x.png";
        company.name = "示例品牌";
        company.link = "http://music.163.com/";
        // Opens the same reward screen as the OK path of onClickMsgbox2, but directly, without a
        // dialog, and with amount 2f.
        startActivity(RewardActivity.newIntent(TestActivity.this, company, 2f));
    }

    /**
     * Builds a new object on every call, so a caller can change fields such as locked without
     * affecting the one another handler receives.
     */
    private ApiData.RedEnvelopInfo newNormalRedEnvelop() {
        ApiData.RedEnvelopInfo redEnvelopInfo = new ApiData.RedEnvelopInfo();
        redEnvelopInfo.uid = 3850;
        redEnvelopInfo.name = "测试用户";
        redEnvelopInfo.lmid = 279;
        redEnvelopInfo.type = RedEnvelopType.random;
        redEnvelopInfo.message = "这是一个测试红包";
        redEnvelopInfo.countTotal = 3;
        return redEnvelopInfo;
    }

    public void onClickRedEnvelopGrabLocked(View view) {
        ApiData.RedEnvelopInfo redEnvelopInfo = newNormalRedEnvelop();
        // Only this fresh copy is locked. onClickRedEnvelopGrabNormal gets another new object
        // whose locked field keeps its default.
        redEnvelopInfo.locked = true;
        startActivity(UiCommon.newIntentGrabRedEnvelop(TestActivity.this, redEnvelopInfo));
    }

    public void onClickRedEnvelopGrabNormal(View view) {
        startActivity(UiCommon.newIntentGrabRedEnvelop(TestActivity.this, newNormalRedEnvelop()));
    }

    public void onClickShareRedEnvelop(View view) {
        // The two share handlers differ in the id (303 vs 302) and the final flag, which is false
        // here and true in the "opened" variant.
        startActivity(UiCommon.newIntentShareRedEnvelop(this, 303, "name", "Wish you lucky!", false));
    }

    public void onClickShareRedEnvelopOpened(View view) {
        startActivity(UiCommon.newIntentShareRedEnvelop(this, 302, "name", "Wish you lucky!", true));
    }

    public void onClickTestHtmlSplitter(View view) {
        startActivity(new Intent(TestActivity.this, TestHtmlSplitterActivity.class));
    }

    public void onClickTestHtmlViewer(View view) {
        startActivity(new Intent(TestActivity.this, TestHtmlViewerActivity.class));
    }

    /**
     * Holds the question id of the topic edit in progress. It is written before the request starts
     * and read by the REQUEST_EDIT_TOPIC branch of onActivityResult; starting a second edit
     * overwrites it.
     */
    private long editQid;

    public void onClickTestEditTopic(View view) {
        final long qid = 633876141;
        editQid = qid;
        // The editor opens only from onSuccess, with the topics from the fetched detail. This
        // class adds nothing on failure, so the screen simply does not open.
        http.goWait(Api.get().getQuestionDetail(qid), new HttpSuccessCallback<ApiData.QuestionDetail>() {
            @Override
            public void onSuccess(Call<ApiData.QuestionDetail> call, Response<ApiData.QuestionDetail> response) {
                startActivityForResult(EditQuestionTopicsActivity.newIntent(getAty(), QuestionType.ARTICLE, qid, response.body().topics), REQUEST_EDIT_TOPIC);
            }
        });
    }

    public void onClickTestSetPlantTopicOfPost(View view) {
        setPlantTopic(633876141, QuestionType.ARTICLE);
    }

    public void onClickTestSetPlantTopicOfQuestion(View view) {
        setPlantTopic(458620571, QuestionType.QUESTION);
    }

    /**
     * Same fetch-then-open flow as onClickTestEditTopic, but it opens the crop selection screen
     * with topic titles. It reuses REQUEST_EDIT_TOPIC, so its result also reopens the question
     * stored in editQid.
     */
    public void setPlantTopic(final long qid, final QuestionType qtype) {
        editQid = qid;
        http.goWait(Api.get().getQuestionDetail(qid), new HttpSuccessCallback<ApiData.QuestionDetail>() {
            @Override
            public void onSuccess(Call<ApiData.QuestionDetail> call, Response<ApiData.QuestionDetail> response) {
                ArrayList<String> topics = new ArrayList<>();
                // The topic objects are reduced to their titles because the selection intent takes
                // an ArrayList of String; an empty topic list gives an empty title list.
                for (TopicLite item : response.body().topics) {
                    topics.add(item.title);
                }
                startActivityForResult(SelectCropActivity.newIntent(getAty(), qtype, qid, topics), REQUEST_EDIT_TOPIC);
            }
        });
    }

    public void onClickTestIntro(View view) {
        // Copies the stored rectangle so the scroll correction below changes only this copy, not
        // the value measured in initView.
        Rectangle rect = new Rectangle(mBtnTestIntroRect);
        // The stored top was taken before any scrolling, so the current scroll offset is
        // subtracted, e.g. a top of 500 with scrollY 120 gives 380.
        rect.top -= scrollView.getScrollY();
        Rectangle padding = new Rectangle(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom());
        startActivity(SimpleIntroActivity.newIntent(this, rect, padding, ((Button) view).getText().toString(),
                "置顶这条动态能让关注者在24小时内看到,\n目前暂时只对部分用户开放。", -1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here, so every branch below handles only
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_VIDEO:
                // Shows the returned data Uri as a string in a toast.
                Tst.done(this, data.getDataString());
                break;
            case REQUEST_PICK_PHOTO_THEN_UPLOAD_PRODUCT: {
                // Only the first path is used. Every picker in this class is started with a photo
                // count of 1, so one selected path is expected.
                List<String> photoPathList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                String photo = photoPathList.get(0);
                L.d("BaseActivity", photo);
                startActivity(PfImageUploadActivity.newIntent(this, photo));
                break;
            }
            case REQUEST_PICK_PHOTO_THEN_RESIZE: {
                List<String> photoPathList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                String photo = photoPathList.get(0);
                L.d("BaseActivity", photo);
                testResizePhoto(photo);
                break;
            }
            case REQUEST_EDIT_TOPIC: {
                // This branch ignores the returned data and reopens the question whose id was
                // saved in editQid when the edit began.
                startActivity(UiCommon.newIntentViewQuestion(this, editQid));
                break;
            }
            case REQUEST_PICK_PHOTO_THEN_LOAD: {
                List<String> photoPathList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                String photo = photoPathList.get(0);
                L.d("BaseActivity", photo);
                loadLocalImage(photo);
                break;
            }
            case REQUEST_SELECT_USER_FOR_MSG: {
                // The selected user comes back as a Serializable extra and is cast to UserLite
                // before its name is shown.
                UserLite userLite = (UserLite) data.getSerializableExtra(SearchUserActivity.EXTRA_OUT_SELECTED_USER);
                Tst.done(getAty(), userLite.name);
                break;
            }
            case REQUEST_EDIT_ADDRESS: {
                // Because of the early return above, resultCode here is always RESULT_OK, so the
                // toast reads "resultCode = -1".
                Tst.done(this, "resultCode = " + resultCode);
                break;
            }
            case REQUEST_SEARCH_POI: {
                LocateInfo locateInfo = data.getParcelableExtra(PoiSearchActivity.EXTRA_OUT_LOCATE_INFO);
                Tst.done(this, locateInfo.toString());
                break;
            }
            case REQUEST_SIMPLE_STRINGS_SELECT: {
                String selectedString = data.getStringExtra(StringSimpleSelectActivity.EXTRA_OUT_SELECT_TEXT);
                Tst.done(this, selectedString);
                break;
            }
            case REQUEST_PICK_PHOTO_THEN_ADD_WATERMARK: {
                List<String> photoPathList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                String photo = photoPathList.get(0);
                // Passing false writes a separate watermarked file next to the original. A null
                // result means the write failed, and the branch stops after a warning.
                File file = imageAddWatermark(this, new File(photo), false);
                if (file == null) {
                    Tst.warn(this, "null");
                    break;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK lets the viewer start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, this.getApplicationInfo().packageName + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "image/*");
                startActivity(intent);
                break;
            }
        }
    }

    private void onRecordVideoResult(Intent data) {
    }

    private void testResizePhoto(String photo) {
        // The same config object fills both array slots, so resizeToPath receives two identical
        // entries.
        PhotoResize.QualityConfig config = new PhotoResize.QualityConfig(2048, 100);
        PhotoResize.QualityConfig[] qualityConfigs = new PhotoResize.QualityConfig[]{config, config};
        PhotoResize.resizeToPath(getAty(), photo, qualityConfigs, true);
    }

    public void onClickTestInvalidResult(View view) {
        // Requests test data for id 3327 and toasts its focusData on success; failures get no
        // handling in this class.
        http.goWait(Api.get().testInvalidResult(3327), new HttpSuccessCallback<ApiData.TestPersonalData>() {
            @Override
            public void onSuccess(Call<ApiData.TestPersonalData> call, Response<ApiData.TestPersonalData> response) {
                ApiData.TestPersonalData personalData = response.body();
                Tst.showShort(TestActivity.this, personalData.focusData, ToastType.DONE);
            }
        });
    }

    public void onClickTestInvalidResultCache(View view) {
        // Differs from onClickTestInvalidResult only in building the call with Api.getCacheOnly()
        // instead of Api.get().
        http.goWait(Api.getCacheOnly().testInvalidResult(3327), new HttpSuccessCallback<ApiData.TestPersonalData>() {
            @Override
            public void onSuccess(Call<ApiData.TestPersonalData> call, Response<ApiData.TestPersonalData> response) {
                ApiData.TestPersonalData personalData = response.body();
                Tst.showShort(TestActivity.this, personalData.focusData, ToastType.DONE);
            }
        });
    }

    public void onClickShowTstShotMsg(View view) {
        Tst.showShort(this, "成功", ToastType.DONE);
    }

    public void onClickShowTstLongMsg(View view) {
        Tst.showShort(this, "似乎已断开与网络的链接！", ToastType.DONE);
    }

    public void onClickShow2LineTstLongMsg(View view) {
        Tst.showShort(this, "请求失败 \n 请联系站点管理员！", ToastType.DONE);
    }

    public void onClickTestToolbar(View view) {
        startActivity(new Intent(this, TestToolbarActivity.class));
    }

    public void onClickTestShareQuestion(View view) {
        // The share board is set up for a post with id 123 of type QUESTION and its H5 link from
        // ApiTools; disableAction() is applied before build().
        startActivity(
                ShareBoardActivity.newIntent(this,
                        new ShareBoardActivity.ShareConfigBuilder().setPost(123, "title", "content",
                                ApiTools.getQuestionH5Url(123),
                                PostType.QUESTION).disableAction().build()));
    }

    public void onClickTestSendStart(View view) {
        // Start and stop form a pair on the same button: attachWaiting here and detach in
        // onClickTestSendStop.
        EmbedView.attachWaiting(btnSendStart);
    }

    public void onClickTestSendStop(View view) {
        EmbedView.detach(btnSendStart);
    }

    public void onClickTestBrowser(View view) {
        startActivity(WebActivity.newIntent(this, "测试标题",
                "http://v.youku.com/v_show/id_XMTYyNjU0MTc1Ng==.html?from=y1.3-idx-beta-1519-23042.223465.8-1"));
    }

    public void onClickTestCrawlArticle(View view) {
        // The link is put on the clipboard before the crawler screen starts, so it is already
        // there when that screen opens.
        ClipboardUtil.copy(this,
                "http://mp.weixin.qq.com/s?__biz=MjM5NjkyOTcwMw==&mid=2649658370&idx=1&sn=44fdb09881cbf911b63ddd65f140508d&scene=23&srcid=0708EcSifsd1zLgZGa1cSUoC#rd");
        startActivity(WebCrawlerActivity.newIntentCrawlArticle(this));
    }

    public void onClickTestWebSaveImage(View view) {
        startActivity(WebCrawlerActivity.newIntentCrawlImage(this, "cn.bing.com"));
    }

    /**
     * Holds strong references to every block allocated in onClickTestAddMemLeak, so none can be
     * garbage-collected while this activity instance lives.
     */
    private ArrayList<byte[]> memLeakContainer = new ArrayList<>();

    public void onClickTestAddMemLeak(@SuppressWarnings("UnusedParameters") View view) {
        try {
            // Each tap adds 10 * 1024 * 1024 = 10,485,760 bytes. An OutOfMemoryError is caught and
            // its stack trace printed, so the app keeps running and the blocks added earlier stay
            // in the list.
            byte[] mem = new byte[10 * 1024 * 1024];
            memLeakContainer.add(mem);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    public void onClickTestHttp404(View view) {
    }

    public void onClickTestListFiles(View view) {
    }

    public void onClickHttpCacheOneMinute(View view) {
    }

    public void onClickTestNewContent(View view) {
        startActivity(new Intent(this, NewContentActivity.class));
    }

    public void onClickTestPfProductFillInfo(View view) {
        PfApiData.NewProduct newProduct = new PfApiData.NewProduct();
        // Three groups holding 1, 5 and 3 label strings, each prefixed with a digit and a dash,
        // are passed unchanged to the fill-info screen.
        newProduct.fields = new String[][]{{"1-登记证号"}, {"1-品牌名称", "2-生产企业", "3-有效成分", "3-适用作物", "3-防治对象"}, {"1-经销商", "1-联系方式", "1-网站链接"}};
        newProduct.pid = 156;
        newProduct.bid = 1000055;
        startActivity(FillProductInfoActivity.newIntent(this, newProduct));
    }

    public void onClickTestUploadProductFromWeb(View view) {
        WebSaveImageInfo product = new WebSaveImageInfo();
        product.url = "http://s.cn.bing.net/az/hprichbg/rb/LasTeresitasBeach_ZH-CN13683812698_1920x1080.jpg";
        L.d("BaseActivity", "AAA");
        product.text = "测试图片说明";
        product.size = new Size(300, 202);
        startActivity(PfImageUploadActivity.newIntent(this, product));
    }

    public void onClickTestUploadProductFromPhotoAlbum(View view) {
        // The picker allows one photo, and its result comes back under
        // REQUEST_PICK_PHOTO_THEN_UPLOAD_PRODUCT, which opens the upload screen with that path.
        UiCommon.getPhotoPickerBuilder().setPhotoCount(1).start(this,
                REQUEST_PICK_PHOTO_THEN_UPLOAD_PRODUCT);
    }

    public void onClickTestImageTone(View view) {
        // Averages the bitmap that Fresco has cached for imageRequestTestTone; there is none until
        // the image has been shown. The hex string from getAverageColorHex has no '#', which
        // Color.parseColor needs for the swatch.
        Bitmap bitmap = FrescoUtil.getBitmapFromCache(this, imageRequestTestTone);
        // Returning early here means getAverageColorHex is never called with a null bitmap.
        if (bitmap == null) {
            Tst.warn(this, "图片尚未载入");
            return;
        }
        String imageTone = WidgetUtil.getAverageColorHex(bitmap);
        Tst.done(this, "image tone = " + imageTone);
        ivImageTone.setImageDrawable(new ColorDrawable(Color.parseColor("#" + imageTone)));
    }

    public void onClickTestPhotoWall(View view) {
        // Eight sample URLs; most carry a query suffix and one has an upper-case extension. The
        // whole list is handed to the photo wall at once.
        List<String> photoUrls = new ArrayList<>();
        photoUrls.add("http://cdn.example/upload/app-web-4-1473726384978.jpg");
        photoUrls.add("http://cdn.example/upload/app-web-4-1473726384975.jpg?imageView2/2/w/800");
        photoUrls.add("http://cdn.example/upload/app-web-4-1473726384977.jpg?imageView2/2/w/800");
        photoUrls.add("http://cdn.example/upload/app-web-4-1473726384976.jpg?imageView2/2/w/800");
        photoUrls.add("http://cdn.example/upload/app-web-4-1473726384974.jpg?imageView2/2/w/800");
        photoUrls.add("http://cdn.example/upload/app-web-4-1473695638678.JPG?imageView2/2/w/800");
        photoUrls.add("http://cdn.example/upload/resized/app-prepare-4-1473695135043.jpeg?imageView2/2/w/800");
        photoUrls.add("http://cdn.example/upload/app-iOS-14634-1-1460449808.310232.jpg?imageView2/2/w/800");
        photoWall.setImageUrls(photoUrls);
    }

    public void onClickShopAddressSelect(View view) {
        startActivity(new Intent(this, AddressSelectActivity.class));
    }

    public void onClickShopAddressEdit(View view) {

        // Three placeholder province strings and a null second argument are passed; the result
        // arrives under REQUEST_EDIT_ADDRESS.
        ArrayList<String> provinces = new ArrayList<>();
        provinces.add("ABC");
        provinces.add("123");
        provinces.add("XYZ");

        startActivityForResult(AddressEditActivity.newIntent(this, provinces, null), REQUEST_EDIT_ADDRESS);
    }

    @OnClick(R.id.containerRow)
    public void onClickContainerRow() {
        TextsPanelWin.popup(this, "item1,item2,item3", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each popup item is a TextView, so the clicked view is cast and its text echoed.
                // The items are given as one comma-separated string and the popup is anchored on
                // tv_content.
                TextView tvItem = (TextView) v;
                Tst.done(getAty(), tvItem.getText());
            }
        }, null, containerRow.findViewById(R.id.tv_content));
    }

    public void onClickTestViolateReport(View view) {
        startActivity(ViolateReportActivity.newIntent(this, ViolateType.PF_COMMENT, 4));
    }

    public void onClickRemoveHttpCache(View view) {
        Api.clearCache();
        Tst.done(this, "done");
    }

    public void onClickTestTopicPlazaNewRegister(View view) {
        startActivity(new Intent(this, TopicPlazaNewRegisterActivity.class));
    }

    public void onClickTestTopicPlaza(View view) {
        // The topic plaza opens only after the current user's personal data arrives, because it
        // needs the focused topic ids from that response.
        http.goWait(Api.get().getPersonalData(ApiTools.getInstance().getMe().uid), new HttpSuccessCallback<ApiData.PersonalData>() {
            @Override
            public void onSuccess(Call<ApiData.PersonalData> call, Response<ApiData.PersonalData> response) {
                ApiData.PersonalData personalData = response.body();
                startActivity(TopicPlazaActivity.newIntent(TestActivity.this, personalData.focusData.tids));
            }
        });
    }

    public void onClickClearAtUserHistory(View view) {
        // Removes the stored "recent_contacts_user" entry from SPUtils preferences.
        SPUtils.getInstance().remove("recent_contacts_user");
    }

    public void onClickCommentsListOfPost(View view) {
        startActivity(UiCommon.newIntentViewQuestionComment(this, 460330799, 0));
    }

    public void onClickCommentsListOfAnswer(View view) {
        startActivity(UiCommon.newIntentViewAnswerComment(this, 575866737, 0));
    }

    public void onClickCommentsOfAnswer(View view) {
        startActivity(AnswerDetailActivity.newIntent(this, 18485));
    }

    /**
     * Starts false, so the first tap applies the video_play overlay and the next one passes 0;
     * every tap flips it after the call.
     */
    private boolean draweeOverlayed;

    public void onClickModifyOverlay(View view) {
        FrescoUtil.setOverlay(this, draweeOverlayTest, draweeOverlayed
                ? 0
                : R.drawable.video_play, 15);
        draweeOverlayed = !draweeOverlayed;
    }

    public void onClickCommentsOfRedEnvelop(View view) {
        startActivity(RedEnvelopDetailActivity.newIntent(this, 1052, 0));
    }

    public void onClickCommentsOfFarm(View view) {
        startActivity(ArticleDetailActivity.newIntent(this, 12527, QuestionType.FARM));
    }

    public void onClickCommentsOfPost(View view) {
        startActivity(ArticleDetailActivity.newIntent(this, 590874832, QuestionType.ARTICLE));
    }

    public void onClickQuickComment(View view) {
        startActivity(new Intent(this, QuickCommentActivity.class));
    }

    public void onClickHttpCacheNone(View view) {
        // Fetches feeds page 0 as a raw String and only logs on success.
        http.goWait(Api.get().getFeeds(0), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                L.e("BaseActivity", "cacheNone onSuccess");
            }
        });
    }

    public void onClickTestResize(View view) {
        selectImage(REQUEST_PICK_PHOTO_THEN_RESIZE);
    }

    /**
     * Shared by the resize, watermark and local-load tests. Each passes its own request code, and
     * the picker is limited to one photo so onActivityResult can take element 0.
     */
    private void selectImage(final int requestCode) {
        UiCommon.getPhotoPickerBuilder().setPhotoCount(1).start(this,
                requestCode);
    }

    public void onClickTestMemInfo(View view) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The memory-class values are in megabytes and come from ActivityManager; this handler
        // only logs them.
        int memoryClass = manager.getLargeMemoryClass();
        L.d("mem", "largeMemoryClass = " + memoryClass + "MB");
        memoryClass = manager.getMemoryClass();
        L.d("mem", "memoryClass = " + memoryClass + "MB");

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        heapMemoryGetFreeMB();
    }

    /**
     * Converts native heap sizes from Debug into megabytes with two decimals, and Java heap sizes
     * from Runtime into whole megabytes, then logs both. It returns maxMemory minus totalMemory in
     * megabytes, e.g. 256 - 40 = 216.
     */
    public static int heapMemoryGetFreeMB() {
        final double converter = 1048576L;
        Double allocMB = new Double(Debug.getNativeHeapAllocatedSize()) / converter;
        Double maxMB = new Double(Debug.getNativeHeapSize()) / converter;
        Double freeMB = new Double(Debug.getNativeHeapFreeSize()) / converter;

        DecimalFormat df = new DecimalFormat();
        // US symbols force '.' as the decimal separator, which Float.valueOf needs; a locale using
        // a comma would turn 40.00 into "40,00" and the parse would throw NumberFormatException.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // Grouping is switched off because "1,024.00" would also fail to parse as a float.
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        // The Runtime byte counts are divided as longs, so they are already whole megabytes before
        // formatting, e.g. 42,443,040 bytes gives 40.
        float maxMemorySM = Float.valueOf(df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)));
        float totalMemorySM = Float.valueOf(df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)));
        float freeMemorySM = Float.valueOf(df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)));

        String tag = "mem";
        L.d(tag, "---------------- mem info ------------");
        L.d(tag, "debug.heap native: allocated " + df.format(allocMB) + "MB of " + df.format(maxMB)
                + "MB (" + df.format(freeMB) + "MB free)");
        L.d(tag, "debug.memory: allocated: " + totalMemorySM + "MB of " + maxMemorySM + "MB (" + freeMemorySM
                + "MB free)");

        // The float difference is truncated to an int, e.g. 216.0 becomes 216.
        return (int) (maxMemorySM - totalMemorySM);
    }

    /**
     * Builds five local sample messages (plain text, two image tags, a link with a thumb and a
     * luck tag) and passes them to the dialog screen's test intent without any request.
     */
    public void onClickTestMessage(View view) {
        ArrayList<PmMessage> messages = new ArrayList<>();

        PmMessage message1 = new PmMessage();
        message1.senderUid = 1;
        message1.chatterUid = 1;
        message1.chatterName = "tester";
        message1.timeSend = 1490315110;
        message1.timeReceive = 1490316696;
        message1.mid = 60994;
        message1.content = "刚试过，还是不行呢，用打赏功能时，提示手机号没绑定，去绑定时就要验证码，点了获取验证码就是一直没有验证码来";
        messages.add(message1);

        PmMessage message2 = new PmMessage();
        message2.senderUid = 1;
        message2.chatterUid = 1;
        message2.chatterName = "tester";
        message2.timeSend = 1490768380;
        message2.timeReceive = 1490773811;
        message2.mid = 62153;
        message2.content = "<img src=\"http://img.example/iOS-3723-1-1490768379-1536x2048-t-979186.jpg\" />";
        messages.add(message2);

        PmMessage message3 = new PmMessage();
        message3.senderUid = 1;
        message3.chatterUid = 1;
        message3.chatterName = "tester";
        message3.timeSend = 1490768580;
        message3.timeReceive = 1490774811;
        message3.mid = 62154;
        message3.content = "<img src=\"http://img.example/web-3850-1-1490944491615-950x400-t-c2c0ac.jpeg\" />";
        messages.add(message3);

        PmMessage message4 = new PmMessage();
        message4.senderUid = 1;
        message4.chatterUid = 1;
        message4.chatterName = "tester";
        message4.timeSend = 1490785865;
        message4.timeReceive = 1490785919;
        message4.mid = 62303;
        message4.content = "<a href=\"http://app.example/post/589658456\" thumb=\"http://img.example/upload/app-iOS-7004-1-1479002594.746564-1080x1080-t-928779.jpg?imageView2/5/w/120\">图片分享：无花果成长日记</a>";
        messages.add(message4);

        PmMessage message5 = new PmMessage();
        message5.senderUid = 1;
        message5.chatterUid = 1;
        message5.chatterName = "tester";
        message5.timeSend = 1490773789;
        message5.timeReceive = 1490773822;
        message5.mid = 62168;
        message5.content = "<luck href=\"http://app.example/luckyMoney/589658456\" thumb=\"http://img.example/upload/app-iOS-7004-1-1479002594.746564-1080x1080-t-928779.jpg?imageView2/5/w/120\">红包</lucky>";
        messages.add(message5);

        startActivity(PmDialogActivity.newIntentTestView(this, messages));
    }

    public void onClickAddWatermark(View view) {
        selectImage(REQUEST_PICK_PHOTO_THEN_ADD_WATERMARK);
    }

    public void onClickDraweeLocalImage(View view) {
        selectImage(REQUEST_PICK_PHOTO_THEN_LOAD);
    }

    private void loadLocalImage(String imagePath) {
        OverlayImageView imageView = ButterKnife.findById(this, R.id.content_image);
        PhotoResize.ImageSize imageSize = PhotoResize.getImageSize(imagePath);

        // The image is requested at a fifth of its stored dimensions, e.g. 4000x3000 becomes
        // 800x600, then tinted and labelled with a fixed "50%".
        FrescoUtil.setImagePath(imageView, imagePath, imageSize.w / 5, imageSize.h / 5);
        imageView.setTintColor(R.color.mask_darken_light);
        TextView tvUploadingPercent = ButterKnife.findById(this, R.id.tv_uploading_percent);
        tvUploadingPercent.setText("50%");
    }

    public void onClickTestSwitchPmDebug(View view) {
        // The flag is static, so the change is seen by every fragment instance; the toast reads it
        // after flipping and so reports the new state.
        PmMessageListFragment.ENABLE_ROW_DEBUG_INFO = !PmMessageListFragment.ENABLE_ROW_DEBUG_INFO;
        Tst.done(this, "私信调试已" + (PmMessageListFragment.ENABLE_ROW_DEBUG_INFO ? "打开" : "关闭"));
    }

    public void onClickTestBottomSheetDialog(View view) {
        List<String> strings = new ArrayList<>();
        // Produces five labels with suffixes 0 to 4; the chosen text is echoed in a toast.
        for (int i = 0; i < 5; i++) {
            strings.add("测试文字" + i);
        }
        TextsBottomSheetDialog.show(this, strings, new TextsBottomSheetDialog.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                Tst.done(TestActivity.this, text);
            }
        });
    }

    public void onClickSelectUserForMessage(View view) {
        startActivityForResult(SearchUserActivity.newIntentForPmShare(this), REQUEST_SELECT_USER_FOR_MSG);
    }

    private boolean tvIsBold = false;

    public void onClickTestChangeBold(View view) {
        final TextView tv = (TextView) view;
        // The flag is flipped before it is applied, so the first tap makes the text bold and
        // labelled "Bold". tvSetBold returns the TextView, which lets the label be set in the same
        // chain.
        tvIsBold = !tvIsBold;
        WidgetUtil.tvSetBold(tv, tvIsBold).setText(tvIsBold ? "Bold" : "Normal");
    }

    public void onClickTestSwitchWeatherAlwaysShow(View view) {
        // Flips a static flag. The toast says the change takes effect only after the app restarts.
        PostFeedsFragment.DEBUG_SWITCH_WEATHER_ALWAYS_SHOW = !PostFeedsFragment.DEBUG_SWITCH_WEATHER_ALWAYS_SHOW;
        Tst.done(this, "天气已" + (PostFeedsFragment.DEBUG_SWITCH_WEATHER_ALWAYS_SHOW ? "打开" : "关闭") + "，重启 APP 后生效");
    }

    public void onClickTestSwitchPtrFrameLog(View view) {
        // Toggles the library's static DEBUG flag, which applies to every PtrFrameLayout in the
        // process.
        PtrFrameLayout.DEBUG = !PtrFrameLayout.DEBUG;
        Tst.done(this, "PtrFrameLog 已" + (PtrFrameLayout.DEBUG ? "打开" : "关闭"));
    }

    public void onClickTestSwitchPf(View view) {
        // The stored setting is inverted and then read back for the toast, so the message shows
        // the value actually saved.
        MiscSP.setEnablePf(!MiscSP.isEnablePf());
        Tst.done(this, "图片流已" + (MiscSP.isEnablePf() ? "打开" : "关闭") + "，重启 APP 后生效");
    }

    public void onClickTestPickVideo(View view) {
    }

    public void onClickPlayVideo(View view) {
        // Plays the sample video, passing 0 as the second argument.
        startActivity(VideoPlayerActivity.newIntent(this, "http://video.example/v/6bdc3f4e-4ef8-43b9-8c96-9ea4881c1967.mp4",
                0));
    }

    public void onClickStaticMap(View view) {
        UiCommon.viewProduct(this, 2007959,
                "http://img.example/android-14436-1496562653905-2200x1660-t-857a67.jpg", null);
    }

    public void onClickPoiSearch(View view) {
        startActivityForResult(PoiSearchActivity.newIntent(this), REQUEST_SEARCH_POI);
    }

    public void onClickTestSelectString(View view) {
        // Five sample strings and the title "test" are passed; the chosen string returns under
        // REQUEST_SIMPLE_STRINGS_SELECT.
        ArrayList<String> list = new ArrayList<>();
        list.add("abc");
        list.add("def");
        list.add("123");
        list.add("456");
        list.add("xyz");
        startActivityForResult(StringSimpleSelectActivity.newIntent(this, list, "test"), REQUEST_SIMPLE_STRINGS_SELECT);
    }


    /**
     * @param photoFile                需要加水印的图片文件，如/sdcard/1.jpg
     * @param isWriteOnOriginImageFile true 表示 在原图上加水印，否则就生成新图片（原图名字基础上加-wartermark）
     */
    public static File imageAddWatermark(Context context, File photoFile, boolean isWriteOnOriginImageFile) {
        // 加载一个Bitmap图像
        Bitmap rawBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

        // 创建一个新的和SRC长度宽度一样的位图
        Bitmap newBitmap = Bitmap.createBitmap(rawBitmap.getWidth(), rawBitmap
                .getHeight(), Bitmap.Config.ARGB_8888);

        // The canvas draws on a new mutable ARGB_8888 copy of the same size, because BitmapFactory
        // decodes into an immutable bitmap by default.
        Canvas cv = new Canvas(newBitmap);
        // 在 0，0坐标开始画入src
        cv.drawBitmap(rawBitmap, 0, 0, null);


        // 加载要盖上去的图片
        Bitmap watermark;
        // The shorter side sets the watermark size, e.g. 4000x3000 gives 3000.
        int min_length = newBitmap.getWidth() > newBitmap.getHeight() ? newBitmap
                .getHeight() : newBitmap.getWidth();

        // 按原图短边缩放水印
        watermark = getWatermarkImg(context, min_length, R.drawable.logo_wartermark);
        // The logo's top is placed at height - logoHeight - 20, 20 px from the left edge. For a
        // 3000 px high image and a 200x100 logo scaled to about 428x214, the top lands at 2766.
        Paint xpaint = new Paint();

        // 将watermark当前背景和newBitmap合成
        cv.drawBitmap(watermark, 20, newBitmap.getHeight() - watermark.getHeight() - 20,
                xpaint);

        // 设置文字颜色
        Paint textpaint = new Paint();
        {
            textpaint.setColor(Color.rgb(0xff, 0xff, 0xff));
            // The text size is a quarter of the logo height, computed in integer arithmetic, so
            // 214 gives 53.
            textpaint.setTextSize(watermark.getHeight() / 4);
            String text = "要添加的水印文字";
            // The text starts 20 px to the right of the logo, at 40 + 428 = 468 in the example,
            // and its baseline sits at the logo's vertical middle: 3000 - 107 - 20 = 2873.
            cv.drawText(text, 20 * 2 + watermark.getWidth(),
                    (newBitmap.getHeight() - watermark.getHeight() / 2) - 20,
                    textpaint);
        }
        cv.save();

        // 存储新合成的图片
        FileOutputStream fos = null;
        File jpgFilePathNew;
        try {
            // When overwriting, the original is deleted and then recreated at the same path by the
            // stream below.
            if (isWriteOnOriginImageFile) {
                jpgFilePathNew = photoFile;
                photoFile.delete();
            } else {
                // The suffix is added after the full name, extension included, e.g. /sdcard/1.jpg
                // becomes /sdcard/1.jpg-wartermark.
                jpgFilePathNew = new File(photoFile.getAbsolutePath() + "-wartermark");
            }
            fos = new FileOutputStream(jpgFilePathNew);
            // JPEG at quality 100; the alpha channel of the ARGB_8888 bitmap is not stored in this
            // format.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the path is returned, so the file is
            // complete when a viewer opens it.
            fos.flush();
            fos.close();
            return jpgFilePathNew;
        } catch (Exception e) {
            // On any failure the stream is closed quietly and the method falls through to return
            // null, which the caller turns into a warning toast.
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * @param min_length 参考作图背景最小边长
     */
    private static Bitmap getWatermarkImg(Context context, int min_length, int icon_res) {
        try {
            // decodeResource can rescale the drawable for the screen density. The scale below
            // divides by this decoded width, so the final width does not depend on density.
            Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), icon_res);
            Matrix rm = new Matrix();
            // The target width is one seventh of the shorter side, e.g. 3000 / 7 / 200 ≈ 2.143 for
            // a 200 px wide logo, which makes it about 428 px wide.
            float scale = min_length * 1.0f / 7.0f / watermark.getWidth();
            // The scale is uniform, so the logo keeps its aspect ratio. The pivot does not move
            // the result, because createBitmap sizes the output from the bounds of the transformed
            // rectangle.
            rm.postScale(scale, scale, watermark.getWidth() * 1.0f / 2.0f,
                    watermark.getHeight() * 1.0f / 2.0f);
            // Filtering is on so the scaled logo is smoothed. Any exception during decoding or
            // scaling is printed and the method returns null.
            return Bitmap
                    .createBitmap(watermark, 0, 0, watermark.getWidth(),
                            watermark.getHeight(),
                            rm, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
