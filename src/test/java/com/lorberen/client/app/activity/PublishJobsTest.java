/*
 * Drives the publishing screens end to end under Robolectric against a local WeplantServer: each
 * test signs in, opens an editor from the home timeline's "+" menu or a question page, fills the
 * title and detail, adds media through faked picker results, taps publish, then checks both the
 * next started screen and what the server stored. Every helper follows one pattern: a click starts
 * an activity, Flow.follow or Flow.nextStarted picks it up, and returnResult hands a finished
 * screen's result back by hand. setUp must run first, since it starts the server and signs in.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;

import me.iwf.photopicker.PhotoPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing jobs from the Timeline "+" menu and a question's answer button, against the server's stand-in:
 * the menu's routes, asking with photos (resized, uploaded through the Qiniu SDK to the stand-in's upload host), the
 * crop or topic step after asking, answering, articles and farm posts, "@" mentions.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server with no posts
     * or users left from another test.
     */
    private final WeplantServer server = new WeplantServer();
    /**
     * Id of the signed-in user; compared with a stored answer's author and passed to setAdmin.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The nickname given here reappears in feed lines that tests wait for, such as "种植户
        // 提出了问题".
        uid = SignedInHome.signIn(server, "13800000001", "种植户");
        // 已授权定位，首页不再弹出授权请求
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Returns the texts in layout order, duplicates included, so callers can check membership with
     * contains.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first walk that drops a hidden view together with its whole subtree, and keeps only
     * non-empty TextView texts; EditText extends TextView, so typed field contents are collected
     * too.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** 最近一次 Toast 的文字（Tst 的 Toast 是自定义的视图） */
    private static String toast() {
        // Descends through the last child at each level until a non-group view is reached; that
        // leaf is cast to TextView, so a toast laid out differently throws instead of returning
        // text.
        View view = ShadowToast.getLatestToast().getView();
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return ((TextView) view).getText().toString();
    }

    /** 设备上的一张照片（JPEG） */
    private static String photo(String name, int w, int h) throws Exception {
        // Written under the app's external files dir so the app can open it by absolute path, as a
        // real picker result would give.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 160, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** 设备上的一段视频：size 字节，解码器报告的时长和尺寸，及它的一帧（缩略图用） */
    private static String video(String name, long size, int durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // setLength makes a file of exactly size bytes with no real video data; only its length
        // and the metadata below matter, so a 5 MB file should arrive on the server as 5,242,880
        // bytes.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        String path = file.getAbsolutePath();
        // Robolectric's retriever returns these values for this exact path, so the app sees the
        // given duration and a 480×360 unrotated video.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // The frame is registered at the midpoint in microseconds: for 8000 ms that is 8000 × 1000
        // / 2 = 4,000,000; the long literal keeps the product in long arithmetic.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000L / 2, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
        return path;
    }

    private HomeActivity home() throws Exception {
        HomeActivity home = SignedInHome.start();
        // Lets the home screen finish its startup work before a test clicks on it.
        Flow.settle();
        return home;
    }

    /** 时间流标题栏的 "+" -> 菜单里的一项；菜单关闭时的结果交回首页，返回首页随后打开的页面 */
    private static Activity plusMenu(HomeActivity home, int item) throws Exception {
        // Flow.follow returns the menu started by the click; receiveResult then hands the menu's
        // result to home by hand, and home starts the chosen page, which the second follow
        // returns.
        home.findViewById(R.id.ivRight).performClick();
        Activity menu = Flow.follow(home);
        menu.findViewById(item).performClick();
        shadowOf(home).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        return Flow.follow(home);
    }

    /** 结束的页面把结果交给打开它的页面 */
    private static void returnResult(Activity from, Activity to) {
        // Uses from's own start intent as the request, along with the result code and data it
        // recorded.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static RecyclerView.ViewHolder mediaTile(AskActivity ask, int position) throws Exception {
        RecyclerView grid = ask.findViewById(R.id.image_container);
        // Polls until the grid has bound a holder at that position, since binding happens after
        // the adapter changes.
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** 点"添加图片"，在图片选择器里选中这些照片 */
    private static void addPhotos(AskActivity ask, String... paths) throws Exception {
        // The last two tiles are the add-photo and add-video buttons, so with one photo already
        // added (count 3) the photo button sits at 1 and the video button at 2.
        int count = ((RecyclerView) ask.findViewById(R.id.image_container)).getAdapter().getItemCount();
        mediaTile(ask, count - 2).itemView.findViewById(R.id.iv_add).performClick();
        Intent picker = Flow.nextStarted(ask);
        ArrayList<String> picked = new ArrayList<>();
        for (String path : paths) picked.add(path);
        // The picker never runs: its start intent is answered with RESULT_OK and the chosen paths
        // under PhotoPicker's key, the shape the editor reads.
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
    }

    /** 点"添加视频"，在视频选择器里选中这个视频（或 BaseMedia.ID_CAMERA 即拍摄） */
    private static void addVideo(AskActivity ask, String id, String path) throws Exception {
        int count = ((RecyclerView) ask.findViewById(R.id.image_container)).getAdapter().getItemCount();
        mediaTile(ask, count - 1).itemView.findViewById(R.id.iv_add).performClick();
        Intent picker = Flow.nextStarted(ask);
        ArrayList<BaseMedia> picked = new ArrayList<>();
        // The id distinguishes a picked file from the camera entry BaseMedia.ID_CAMERA, which the
        // recording test passes with an empty path.
        picked.add(new BaseMedia(id, path));
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
    }

    /** 媒体格子上的状态文字（完成时隐藏） */
    private static String tileStatus(AskActivity ask, int position) throws Exception {
        TextView status = mediaTile(ask, position).itemView.findViewById(R.id.tv_status);
        // A hidden status view counts as done and yields "", which tests await as the signal that
        // the upload has finished.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    private static void type(AskActivity ask, String title, String detail) {
        ((EditText) ask.findViewById(R.id.et_title)).setText(title);
        EditText etDetail = ask.findViewById(R.id.et_detail);
        etDetail.setText(detail);
        // Cursor at the end, so placeholders and mentions inserted at the cursor land after the
        // typed text.
        etDetail.setSelection(detail.length());
    }

    private static void publish(Activity ask) {
        // tvRight is the title bar's right-hand action, used as the publish button on both the
        // editor and the crop screen.
        ask.findViewById(R.id.tvRight).performClick();
    }

    @Test
    public void plusMenuRoutesEachChoice() throws Exception {
        HomeActivity home = home();
        // The question and farm items both open AskActivity; they differ only in how it is set up,
        // as the draft and farm tests show.
        assertEquals(AskActivity.class, plusMenu(home, R.id.tvQuestion).getClass());
        assertEquals(AskActivity.class, plusMenu(home, R.id.tvFarm).getClass());
        assertEquals(PublishRedEnvelopActivity.class, plusMenu(home, R.id.tvRedEnvelop).getClass());

        // 方案有第二层菜单，它的选择经 "+" 菜单交回首页（文章的第二层菜单见 articleAndFarmPostOpenTheirPages）
        home.findViewById(R.id.ivRight).performClick();
        Activity menu = Flow.follow(home);
        menu.findViewById(R.id.tvBoard).performClick();
        // Second-level menu; its choice travels back two hops: option to menu, which finishes,
        // then menu to home, which starts the board screen.
        Activity boardOption = Flow.follow(menu);
        boardOption.findViewById(R.id.tvNewBoard).performClick();
        returnResult(boardOption, menu);
        assertTrue(menu.isFinishing());
        returnResult(menu, home);
        assertEquals("com.lorberen.client.app.pfactivity.CreateBoardActivity",
                Flow.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void askWithPhotoAndVideoPicksACropAndTopsTheFeed() throws Exception {
        HomeActivity home = home();
        AskActivity ask = (AskActivity) plusMenu(home, R.id.tvQuestion);
        type(ask, "葡萄叶子发黄怎么办", "新栽的苗，");
        addPhotos(ask, photo("leaf.jpg", 1600, 1200));
        // 5 MB 的视频不压缩，分片上传
        addVideo(ask, "17", video("vine.mp4", 5 * 1024 * 1024, 8000));
        // Each added item puts a numbered placeholder at the cursor, so the photo becomes 1 and
        // the video 2.
        assertTrue(((EditText) ask.findViewById(R.id.et_detail)).getText().toString().endsWith("新栽的苗，【视图1】【视图2】"));
        // Publishing waits until both tiles hide their status, meaning both uploads are done.
        await(() -> tileStatus(ask, 0).isEmpty() && tileStatus(ask, 1).isEmpty());

        publish(ask);
        Activity crop = Flow.follow(ask);
        assertEquals(SelectCropActivity.class, crop.getClass());
        // Clicks only tags whose text is exactly the crop name; every other tag stays unselected.
        for (View tag : crop.findViewById(R.id.container_hots).getTouchables()) {
            if ("葡萄".equals(((TextView) tag).getText().toString())) tag.performClick();
        }
        publish(crop);
        // The crop screen finishes once publishing completes; only then is its result handed to
        // ask, which opens the new question.
        await(crop::isFinishing);
        returnResult(crop, ask);
        assertEquals(QuestionDetailActivity.class.getName(), Flow.nextStarted(ask).getComponent().getClassName());
        returnResult(ask, home);

        // Index 0 holds the newest post; the farm check in a later test relies on this too.
        PostState.Post post = server.posts().posts().get(0);
        assertEquals("葡萄叶子发黄怎么办", post.title);
        assertTrue(post.topics.containsValue("葡萄"));
        String url = post.imgUrls;
        // The photo appears in content as an img tag with the same URL stored in imgUrls; its last
        // path segment is the key the server stored the upload under.
        assertTrue(post.content, post.content.contains("<img src=\"" + url + "\""));
        assertTrue(server.uploadedFile(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        Matcher video = Pattern.compile("<video src=\"[^\"]*/([^\"/]*)\"").matcher(post.content);
        assertTrue(post.content, video.find());
        // The video kept all 5,242,880 bytes, which shows it was uploaded uncompressed.
        assertEquals(5 * 1024 * 1024, server.uploadedFile(video.group(1)).length);
        // Home's feed refreshes after the result comes back, so wait for the feed line before
        // looking for the title.
        await(() -> texts(home.getWindow().getDecorView()).contains("种植户 提出了问题"));
        assertTrue(texts(home.getWindow().getDecorView()).contains("葡萄叶子发黄怎么办"));
    }

    @Test
    public void answerAppearsInTheQuestionAndOnlyOnce() throws Exception {
        long asker = server.createUser("13800000002", "secret1", "果农");
        long qid = server.createQuestion(asker, "苹果树开花少", "<div>去年结果很多</div>");
        // Opened directly with an intent for the question, without going through the home screen.
        QuestionDetailActivity question = Robolectric.buildActivity(QuestionDetailActivity.class,
                QuestionDetailActivity.newIntent(RuntimeEnvironment.getApplication(), qid)).setup().get();
        await(() -> texts(question.getWindow().getDecorView()).contains("苹果树开花少"));
        question.findViewById(R.id.btn_me_reply).performClick();
        AskActivity answer = (AskActivity) Flow.follow(question);
        assertEquals("回答问题", ((TextView) answer.findViewById(R.id.tvCenter)).getText().toString());
        // Empty title: an answer is published from its detail alone, with no 5-character title
        // rule.
        type(answer, "", "大年小年，冬季修剪要轻");
        publish(answer);
        assertEquals(AnswerDetailActivity.class.getName(), Flow.nextStarted(answer).getComponent().getClassName());
        returnResult(answer, question);

        PostState.Answer stored = server.posts().post(qid).answers.get(0);
        assertEquals(uid, stored.authorId);
        // The server stores the detail text wrapped in a div element.
        assertEquals("<div>大年小年，冬季修剪要轻</div>", stored.content);
        await(() -> texts(question.getWindow().getDecorView()).contains("大年小年，冬季修剪要轻"));
        // A second tap after answering gives a toast instead of opening another editor.
        question.findViewById(R.id.btn_me_reply).performClick();
        assertEquals("您已回答过该问题", toast());
    }

    @Test
    public void articleAndFarmPostOpenTheirPages() throws Exception {
        // Created before publishing, so the title's crop name matches an existing topic and the
        // post is linked to exactly that one.
        server.createCropTopic("番茄");
        HomeActivity home = home();
        home.findViewById(R.id.ivRight).performClick();
        Activity menu = Flow.follow(home);
        menu.findViewById(R.id.tvArticle).performClick();
        Activity option = Flow.follow(menu);
        // The article editor is three screens deep (menu, article option, editor) and is told
        // apart from the question editor by its title.
        option.findViewById(R.id.tvWriteArticle).performClick();
        AskActivity article = (AskActivity) Flow.follow(option);
        assertEquals("发帖子", ((TextView) article.findViewById(R.id.tvCenter)).getText().toString());
        type(article, "番茄的整枝经验", "单干整枝，");
        addPhotos(article, photo("tomato.jpg", 800, 600));
        await(() -> tileStatus(article, 0).isEmpty());
        publish(article);
        Intent page = Flow.nextStarted(article);
        assertEquals(ArticleDetailActivity.class.getName(), page.getComponent().getClassName());
        PostState.Post post = server.posts().posts().get(0);
        assertEquals(PostState.TYPE_ARTICLE, post.type);
        assertEquals(Collections.singletonList("番茄"), new ArrayList<>(post.topics.values()));

        // 农场至少要 3 张图片或视频
        AskActivity farm = (AskActivity) plusMenu(home, R.id.tvFarm);
        type(farm, "阳光番茄农场", "有机种植，");
        addPhotos(farm, photo("farm1.jpg", 800, 600), photo("farm2.jpg", 800, 600));
        await(() -> tileStatus(farm, 0).isEmpty() && tileStatus(farm, 1).isEmpty());
        publish(farm);
        // Two finished photos are refused; adding a third lets the same screen publish.
        assertEquals("请上传至少3张图片或视频", toast());
        addPhotos(farm, photo("farm3.jpg", 800, 600));
        await(() -> tileStatus(farm, 2).isEmpty());
        publish(farm);
        assertEquals(ArticleDetailActivity.class.getName(), Flow.nextStarted(farm).getComponent().getClassName());
        returnResult(farm, home);
        // imgUrls is comma-separated, one entry per uploaded photo, so three photos give three
        // entries.
        assertEquals(3, server.posts().posts().get(0).imgUrls.split(",").length);
        await(() -> texts(home.getWindow().getDecorView()).contains("种植户 发表了农场"));
    }

    @Test
    public void mentionPicksAUserIntoTheText() throws Exception {
        // The nickname contains the search keyword, so this user is the first result row.
        long grower = server.createUser("13800000003", "secret1", "老王种葡萄");
        server.createCropTopic("葡萄");
        AskActivity ask = (AskActivity) plusMenu(home(), R.id.tvQuestion);
        type(ask, "葡萄什么时候剪枝", "请教");
        ask.findViewById(R.id.btn_at_user).performClick();
        Activity at = Flow.follow(ask);
        assertEquals(AtSearchActivity.class, at.getClass());
        ((EditText) at.findViewById(R.id.et_keyword)).setText("老王");
        RecyclerView list = at.findViewById(R.id.rvf);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Clicking the row leaves the pick as the search screen's result, which returnResult then
        // delivers to the editor.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.atv).performClick();
        returnResult(at, ask);
        // The pick is inserted at the cursor as "@" plus the nickname.
        assertEquals("请教@老王种葡萄", ((EditText) ask.findViewById(R.id.et_detail)).getText().toString());

        publish(ask);
        // The started intent is discarded; the call only consumes the page opened after
        // publishing.
        Flow.nextStarted(ask);
        PostState.Post post = server.posts().posts().get(0);
        assertTrue(post.content, post.content.contains("老王种葡萄"));
        // mentionedIn shows the server recorded the mention by user id, not only the nickname in
        // the text.
        assertTrue(server.mentionedIn(post.qid).contains(grower));
    }

    @Test
    public void mediaTilesShowTheirStatesAndRecordingOpensTheRecorder() throws Exception {
        // Granted up front so no permission request interrupts the path to the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        AskActivity ask = (AskActivity) plusMenu(home(), R.id.tvQuestion);
        type(ask, "葡萄园的视频", "");
        // 31 MB、码率高于 1 Mbps 的视频要先压缩；这台设备上 ffmpeg 不能运行，压缩失败
        addVideo(ask, "21", video("big.mp4", 31 * 1024 * 1024, 20000));
        await(() -> tileStatus(ask, 0).equals("出错了！"));
        // 之后加入的照片排队等自己的一秒；它的格子是视频出错时换下的那个，也要显示照片自己的状态
        addPhotos(ask, photo("vine.jpg", 800, 600));
        // Right after picking, the photo's tile at position 1 is still queued.
        assertEquals("排队中", tileStatus(ask, 1));
        await(() -> tileStatus(ask, 0).equals("出错了！") && tileStatus(ask, 1).isEmpty());
        publish(ask);
        // Publishing is still refused after the video's failure, with the same toast shown while
        // uploads run.
        assertEquals("图片上传中，请稍候", toast());

        // 视频选择器里的拍摄 -> 录像页 -> 录像机；这里没有相机，录像机什么也没录就关闭，录像页也随之关闭
        addVideo(ask, BaseMedia.ID_CAMERA, "");
        // With ID_CAMERA the editor opens SvcActivity instead of adding a tile, and that screen in
        // turn starts the recorder.
        Activity svc = Flow.follow(ask);
        assertEquals(SvcActivity.class, svc.getClass());
        Activity recorder = Flow.follow(svc);
        assertEquals(MediaRecorderActivity.class, recorder.getClass());
        // The recorder returns no recording, and the recording screen finishes in response.
        returnResult(recorder, svc);
        assertTrue(svc.isFinishing());
    }

    @Test
    public void shortTitleIsRefusedAndTheDraftIsKeptPerType() throws Exception {
        HomeActivity home = home();
        AskActivity ask = (AskActivity) plusMenu(home, R.id.tvQuestion);
        // An empty title and a 4-character title are both refused, and nothing reaches the server.
        publish(ask);
        assertEquals("标题不能少于5个字", toast());
        type(ask, "一二三四", "叶子上有黄斑");
        publish(ask);
        assertEquals("标题不能少于5个字", toast());
        assertTrue(server.posts().posts().isEmpty());

        // Finishing keeps the typed text as a draft: the next question editor restores it, while
        // the farm editor keeps its own, empty draft.
        ask.finish();
        AskActivity again = (AskActivity) plusMenu(home, R.id.tvQuestion);
        assertEquals("一二三四", ((EditText) again.findViewById(R.id.et_title)).getText().toString());
        assertEquals("叶子上有黄斑", ((EditText) again.findViewById(R.id.et_detail)).getText().toString());
        AskActivity farm = (AskActivity) plusMenu(home, R.id.tvFarm);
        assertEquals("", ((EditText) farm.findViewById(R.id.et_title)).getText().toString());
    }

    @Test
    public void deletingATileRenumbersTheLaterPlaceholders() throws Exception {
        AskActivity ask = (AskActivity) plusMenu(home(), R.id.tvQuestion);
        EditText detail = ask.findViewById(R.id.et_detail);
        type(ask, "", "甲");
        addPhotos(ask, photo("a.jpg", 400, 300));
        // Text appended after the first placeholder, so the next two photos number 2 and 3 after
        // 乙.
        detail.getText().append("乙");
        detail.setSelection(detail.length());
        addPhotos(ask, photo("b.jpg", 400, 300), photo("c.jpg", 400, 300));
        assertEquals("甲【视图1】乙【视图2】【视图3】", detail.getText().toString());
        // Deleting the tile at position 1 removes its placeholder and renumbers the later one from
        // 3 to 2; the grid keeps 2 photos plus the 2 add buttons, 4 items.
        mediaTile(ask, 1).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("甲【视图1】乙【视图2】", detail.getText().toString());
        assertEquals(4, ((RecyclerView) ask.findViewById(R.id.image_container)).getAdapter().getItemCount());
    }

    @Test
    public void adminEditsTopicsWhileACropTopicSkipsTheCropStep() throws Exception {
        server.createCropTopic("柑橘");
        server.createTopic("病虫害");
        // 普通用户：提到了作物话题，发布后直接打开问题
        AskActivity ask = (AskActivity) plusMenu(home(), R.id.tvQuestion);
        // The title names the crop topic, so publish skips the crop step and opens the question at
        // once.
        type(ask, "柑橘的病虫害怎么防", "");
        publish(ask);
        assertEquals(QuestionDetailActivity.class.getName(), Flow.nextStarted(ask).getComponent().getClassName());

        // 管理员（loadMe 告知）：先编辑服务器给出的话题
        server.setAdmin(uid);
        AskActivity adminAsk = (AskActivity) plusMenu(home(), R.id.tvQuestion);
        type(adminAsk, "病虫害的绿色防控", "");
        publish(adminAsk);
        Activity topics = Flow.follow(adminAsk);
        assertEquals(EditQuestionTopicsActivity.class, topics.getClass());
        // The non-crop topic named in the title is offered among the editable tags.
        assertTrue(texts(topics.findViewById(R.id.container_tags)).contains("病虫害"));
    }
}
