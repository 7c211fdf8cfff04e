/*
 * Tests the image-board screens end to end under Robolectric against a WeplantServer. Each test
 * seeds boards, uploads, likes and follows for the signed-in user me and the second user wang,
 * opens a screen, clicks through it and checks both the views and the server's records.
 * Robolectric does not open started activities, so each next screen is built with Flow.follow or
 * from a nextScreen intent, and returnResult hands a finished screen's result back. The helpers
 * read the custom toast text, collect the visible texts of a view tree, pick a long-press popup
 * entry and force a RecyclerView layout so that a row exists.
 */
package com.lorberen.client.app.pfactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.github.zaldetra.library.seedView.FieldEditView;
import com.lorberen.client.app.UiBase.FragmentPagerAdapterBase;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.PoiSearchActivity;
import com.lorberen.client.app.activity.ProfileBoardsActivity;
import com.lorberen.client.app.activity.ShareBoardActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.fragment.TimelineFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.test.TestActivity;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.server.PfState;
import com.lorberen.client.server.WeplantServer;

import me.iwf.photopicker.PhotoPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.start;
import static com.lorberen.client.SignedInHome.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Image boards ("方案"): the image feed on the Timeline's second page, an image's detail, boards,
 * collecting, editing and uploading images, my boards and images (Me tab), topic and nearby images, shop addresses;
 * then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PfJobsTest {
    private final WeplantServer server = new WeplantServer();
    /**
     * me is the signed-in user, wang the second user, and greenhouse a board owned by wang that
     * most tests upload into.
     */
    private long me, wang, greenhouse;

    @Before
    public void setUp() throws Exception {
        // Started before Api and signIn, since both need the server running.
        server.start();
        // 列表页用的是 Api 注册的接口，服务器起来后重新取一次
        Api.get();
        // 单例里还留着前一个测试的用户喜欢的图片
        FocusDataPatch.getInstance().unload();
        me = signIn(server, "13800000001", "种植户");
        wang = server.createUser("13800000002", "secret2", "老王");
        // The same board of wang's is used by every test, so uploads into it show "番茄大棚" as their
        // board.
        greenhouse = server.pfNewBoard(wang, "番茄大棚", false);
    }

    @After
    public void tearDown() throws Exception {
        // Runs the main-thread work that is still queued while the server is up, before shutting
        // the server down.
        shadowOf(getMainLooper()).idle();
        server.shutdown();
    }

    /** 最近一次 Toast 的文字（Tst 的 Toast 是自定义的视图）；还没有时为 null */
    private static String toast() {
        // Null when no toast has been shown yet.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        // Descends into the last child at each level until it reaches a view that is not a group.
        // A group with no children gives getChildAt(-1), which returns null, so the method returns
        // null.
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Depth first, in child order. Only shown TextViews with non-empty text count, including
     * buttons and edit fields, since those are TextViews as well.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** 长按弹出的菜单里点一项 */
    private static void bubble(String label) {
        // The latest popup window is taken as the long-press action bar, and every child is cast
        // to TextView. An AssertionError is thrown if no label matches.
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            TextView action = (TextView) ((ViewGroup) bar).getChildAt(i);
            if (label.contentEquals(action.getText())) {
                action.performClick();
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    /** 列表中第 position 项的行 */
    private static View row(RecyclerView list, int position) throws Exception {
        await(() -> {
            // The list is measured and laid out at 1080 by 4000 pixels on every round, so even a
            // list that is not on screen binds holders once its data arrives. Nothing scrolls
            // here, so only positions that fit in that height can be found.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void imageFeedShowsFollowedCollectionsLikesAndOpensAnImage() throws Exception {
        server.pfUpload(wang, greenhouse, "番茄苗", "蔬菜", "刚出苗", "", 0, 0);
        // Uploaded second, flower is the newest and comes first in the feed.
        long flower = server.pfUpload(wang, greenhouse, "番茄花", "蔬菜", "开花了", "", 0, 0);
        // Following wang puts his uploads into me's image feed.
        server.follow(me, wang);
        HomeActivity home = start();
        TimelineFragment.AsTab timeline = (TimelineFragment.AsTab) tab(home, "timeline");
        ((ViewPager) timeline.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Selecting the second pager page creates the image feed fragment, which then loads.
        ImageFeedsFragment feed = (ImageFeedsFragment) timeline.getSubFragment(1);
        await(() -> feed.getItems() != null && feed.getItems().size() == 2);
        assertEquals(flower, feed.getItems().get(0).clid);
        View row = row(feed.getRecyclerView(), 0);
        assertTrue(texts(row).containsAll(Arrays.asList("番茄花", "开花了", "老王", "番茄大棚")));

        row.performLongClick();
        // A like is stored on the product behind the collection, so the server is checked by pid
        // and not by clid.
        bubble("喜欢");
        long pid = feed.getItems().get(0).pid;
        await(() -> server.pf().product(pid).likes.containsKey(me));
        await(() -> "喜欢 +1".equals(toast()));

        row.performClick();
        // Clicking a row passes the whole ImageDetail as the serializable extra "extra_detail".
        assertEquals(flower, ((PfApiData.ImageDetail) nextScreen(home).getSerializableExtra("extra_detail")).clid);
    }

    /** 图片详情，如同从搜索结果或链接打开（只带 clid） */
    private static ImageDetailActivity detail(long clid) throws Exception {
        // Only the clid goes in the intent, so the detail is fetched from the server; waiting for
        // header text shows that it has arrived.
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
                ImageDetailActivity.newIntent(RuntimeEnvironment.getApplication(), clid, "")).setup().get();
        await(() -> detail.getFragment().getItems() != null && texts(header(detail)).size() > 0);
        return detail;
    }

    private static View header(ImageDetailActivity detail) throws Exception {
        // The detail's header is row 0 of the list, while getItems holds only the related images
        // that follow it.
        return row(detail.getFragment().getRecyclerView(), 0);
    }

    /** 结束的页面把结果交给打开它的页面 */
    private static void returnResult(Activity from, Activity to) {
        // from's own launching intent identifies the request, so to must be the screen that
        // started from.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void imageDetailShowsRelatedImagesTakesLikesAndCommentsAndListsMoments() throws Exception {
        long leaf = server.pfUpload(wang, greenhouse, "番茄叶", "蔬菜", "叶子发黄", "", 0, 0);
        long flower = server.pfUpload(wang, greenhouse, "番茄花", "蔬菜", "开花了", "", 0, 0);
        // Only leaf is expected among flower's related images; the grain image is not.
        server.pfUpload(wang, greenhouse, "玉米", "粮食", "", "", 0, 0);
        ImageDetailActivity detail = detail(flower);
        await(() -> detail.getFragment().getItems().size() == 1);
        assertEquals(leaf, detail.getFragment().getItems().get(0).clid);
        View header = header(detail);
        // "1" is the starting like-and-collect count, the upload itself counting as one
        // collection; the like below raises it to "2".
        assertTrue(texts(header).containsAll(Arrays.asList("番茄花", "开花了", "1", "添加评论")));

        // 服务器的时间以秒计：隔开一秒，喜欢才排在采用之后
        Thread.sleep(1100);
        detail.findViewById(R.id.cbLike).performClick();
        await(() -> ((Checkable) detail.findViewById(R.id.cbLike)).isChecked());
        // The like is recorded on the product that the flower collection points to.
        long pid = server.pf().collection(flower).pid;
        assertTrue(server.pf().product(pid).likes.containsKey(me));
        assertEquals("2", ((TextView) header.findViewById(R.id.tvCountOfLikeAndCollect)).getText().toString());

        header.findViewById(R.id.container_likes_counts).performClick();
        // The moments screen lists events newest first: the like at row 0, then the collection at
        // row 1.
        Activity moments = Flow.follow(detail);
        RecyclerView momentList = moments.findViewById(R.id.recycler_view);
        assertTrue(texts(row(momentList, 0)).contains("喜欢了这张图片"));
        assertTrue(texts(row(momentList, 1)).contains("采用到 番茄大棚"));

        header.findViewById(R.id.containerComments).performClick();
        Activity comments = Flow.follow(detail);
        EditText etContent = comments.findViewById(R.id.etContent);
        etContent.setText("什么品种？");
        comments.findViewById(R.id.btnSend).performClick();
        // The input clears once the comment is sent, so an empty field marks the reply.
        await(() -> etContent.length() == 0);
        assertEquals("什么品种？", server.pf().product(pid).comments.get(0).content);
        comments.finish();
        // The header's comment count updates only after the comments screen hands back its result.
        returnResult(comments, detail);
        assertEquals("1", ((TextView) header.findViewById(R.id.tvCommentsCount)).getText().toString());
        assertEquals("个评论", ((TextView) header.findViewById(R.id.tvCommentsCountSuffix)).getText().toString());
    }

    /**
     * The board's list fragment; its row 0 is the board header with title, description and image
     * count.
     */
    private static RecyclerView boardList(BoardDetailActivity board) {
        return ((BoardDetailActivity.ImageFeedsFragment) board.getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment)).getRecyclerView();
    }

    @Test
    public void boardsAreCreatedEditedDeletedAndFollowed() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileBoardsActivity.class,
                ProfileBoardsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        profile.findViewById(R.id.ivRight).performClick();
        // The "+" button opens an option screen. Choosing a new board finishes it with a result,
        // and on that result the profile opens the create screen.
        Activity option = Flow.follow(profile);
        option.findViewById(R.id.tvNewBoard).performClick();
        returnResult(option, profile);
        Activity create = Flow.follow(profile);
        ((EditText) create.findViewById(R.id.et_title)).setText("阳台种菜");
        ((EditText) create.findViewById(R.id.et_description)).setText("小空间");
        create.findViewById(R.id.tvRight).performClick();
        BoardDetailActivity board = (BoardDetailActivity) Flow.follow(create);
        // me's only board, the one just created.
        long bid = server.pf().boardsOf(me, me).get(0).bid;
        // "0" is the new board's image count, since it has no images yet.
        await(() -> texts(row(boardList(board), 0)).containsAll(Arrays.asList("阳台种菜", "小空间", "0")));
        // On my own board the edit button shows and the follow box does not; another user's board,
        // below, is the reverse.
        assertTrue(board.findViewById(R.id.btnEdit).isShown());
        assertFalse(board.findViewById(R.id.cbFocus).isShown());
        // 还没有图片的方案也能分享
        board.findViewById(R.id.btnShare).performClick();
        assertTrue(Flow.follow(board) instanceof ShareBoardActivity);

        board.findViewById(R.id.btnEdit).performClick();
        Activity edit = Flow.follow(board);
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("阳台种菜", title.getText().toString());
        title.setText("阳台番茄");
        edit.findViewById(R.id.tvRight).performClick();
        await(edit::isFinishing);
        returnResult(edit, board);
        // The server holds the new title, and the header shows it once the result is back.
        assertEquals("阳台番茄", server.pf().board(bid).title);
        assertTrue(texts(row(boardList(board), 0)).contains("阳台番茄"));

        board.findViewById(R.id.btnEdit).performClick();
        Activity delete = Flow.follow(board);
        delete.findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation; the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(delete::isFinishing);
        returnResult(delete, board);
        // Receiving the delete result finishes the board screen as well, and the board is gone
        // from the server.
        assertTrue(board.isFinishing());
        assertNull(server.pf().board(bid));

        // 别人的方案：可以关注，不能编辑
        BoardDetailActivity others = Robolectric.buildActivity(BoardDetailActivity.class,
                BoardDetailActivity.newIntent(RuntimeEnvironment.getApplication(), greenhouse)).setup().get();
        // 首次加载之后还有一次刷新：它回来之后再点关注，免得晚到的刷新盖掉关注的结果
        BoardDetailActivity.ImageFeedsFragment feed = (BoardDetailActivity.ImageFeedsFragment) others
                .getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        await(() -> others.findViewById(R.id.cbFocus).isShown() && !feed.isLoading());
        assertFalse(others.findViewById(R.id.btnEdit).isShown());
        others.findViewById(R.id.cbFocus).performClick();
        await(() -> ((Checkable) others.findViewById(R.id.cbFocus)).isChecked());
        assertTrue(server.pf().board(greenhouse).followers.contains(me));
    }

    private static void confirm() {
        // Clicks the positive button of the most recent AlertDialog; it fails with a
        // NullPointerException if no dialog was shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void imagesAreCollectedWithAPlaceIntoMyBoardEditedAndRemoved() throws Exception {
        long garden = server.pfNewBoard(me, "我的菜园", false);
        long flower = server.pfUpload(wang, greenhouse, "番茄花", "蔬菜", "开花了", "", 0, 0);
        ImageDetailActivity detail = detail(flower);
        detail.findViewById(R.id.btnCollect).performClick();
        Activity collect = Flow.follow(detail);
        ((EditText) collect.findViewById(R.id.etIntro)).setText("学习一下");
        CheckedTextView address = collect.findViewById(R.id.tvAddress);
        // The placeholder text shown before any place is chosen.
        assertEquals("我在哪里？", address.getText().toString());
        address.performClick();
        // 地点搜索页由高德的 POI 搜索填充，它要设备和地图服务（这里没有）；这里代它返回选中的地点
        Activity poi = Flow.follow(collect);
        LocateInfo place = new LocateInfo();
        place.address = "寿光蔬菜基地";
        place.latitude = 36.88;
        place.longitude = 118.73;
        // The result is keyed by the search screen's intent, as the collect screen expects. The
        // cast selects the Parcelable overload of putExtra.
        shadowOf(collect).receiveResult(poi.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra(PoiSearchActivity.EXTRA_OUT_LOCATE_INFO, (Parcelable) place));
        assertEquals("寿光蔬菜基地", address.getText().toString());
        // Row 0 is me's board "我的菜园"; choosing it asks for confirmation before collecting.
        row(collect.findViewById(R.id.rvBoard), 0).performClick();
        confirm();
        await(collect::isFinishing);
        await(() -> "已采用到 我的菜园".equals(toast()));
        returnResult(collect, detail);
        // The flower's count goes from 1 to 2 once me has collected it.
        assertEquals("2", ((TextView) header(detail).findViewById(R.id.tvCountOfLikeAndCollect)).getText().toString());
        PfState.Collection mine = server.pf().collectionsIn(garden).get(0);
        // Compared as strings, so the collection holds latitude and longitude as text.
        assertEquals(Arrays.asList("学习一下", "寿光蔬菜基地", "36.88", "118.73"),
                Arrays.asList(mine.description, mine.address, mine.latitude, mine.longitude));

        ImageDetailActivity myDetail = detail(mine.clid);
        // On me's own collection the edit button leads to the edit screen.
        myDetail.findViewById(R.id.btnEdit).performClick();
        Activity edit = Flow.follow(myDetail);
        // Waits for the board list to load before editing.
        row(edit.findViewById(R.id.rvBoard), 0);
        EditText intro = edit.findViewById(R.id.etIntro);
        assertEquals("学习一下", intro.getText().toString());
        // When editing an existing collection the title field is hidden, and only the description
        // can change.
        assertFalse(edit.findViewById(R.id.etTitle).isShown());
        intro.setText("明年也种");
        edit.findViewById(R.id.tvRight).performClick();
        await(edit::isFinishing);
        returnResult(edit, myDetail);
        // mine is the object read from the server before the edit, and it already shows the new
        // text, so the server updates it in place.
        assertEquals("明年也种", mine.description);
        assertTrue(((TextView) header(myDetail).findViewById(R.id.tvActionAndDescr)).getText().toString()
                .endsWith("明年也种"));

        myDetail.findViewById(R.id.btnEdit).performClick();
        Activity remove = Flow.follow(myDetail);
        remove.findViewById(R.id.tvDelete).performClick();
        confirm();
        await(remove::isFinishing);
        await(() -> "移除完毕".equals(toast()));
        returnResult(remove, myDetail);
        // Removing the collection finishes the detail screen too, and the server no longer has it.
        assertTrue(myDetail.isFinishing());
        assertNull(server.pf().collection(mine.clid));
    }

    /** 设备上的一张照片（JPEG） */
    private static String photo(String name) throws Exception {
        // Writes a 64 by 48 solid-colour JPEG into the app's external files folder; calling again
        // with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 160, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** 我的方案页 "+" -> 从相册上传 -> 在图片选择器里选中照片，返回上传页 */
    private static Activity uploadFromProfile(Activity profile, String photo) throws Exception {
        profile.findViewById(R.id.ivRight).performClick();
        Activity option = Flow.follow(profile);
        option.findViewById(R.id.tvUploadImage).performClick();
        returnResult(option, profile);
        // The photo picker is only started here, never built; its result is supplied directly as
        // the list holding the chosen path.
        Intent picker = Flow.nextStarted(profile);
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(photo))));
        // On the picker's result the profile opens the upload screen, which is returned.
        return Flow.follow(profile);
    }

    /** 上传页：选分类和方案（第 board 个），点"继续" */
    private static void submitUpload(Activity upload, String category, int board) throws Exception {
        RadioGroup categories = upload.findViewById(R.id.containerCategory);
        // The categories come from the server, so the radio buttons appear only after it answers.
        await(() -> categories.getChildCount() > 0);
        for (int i = 0; i < categories.getChildCount(); i++) {
            RadioButton button = (RadioButton) categories.getChildAt(i);
            // Checks the button whose label matches and unchecks all the others; if no label
            // matches, none stays checked.
            button.setChecked(category.contentEquals(button.getText()));
        }
        // Board rows are in the order the screen lists them; the tests pass 0 for the board they
        // just created.
        row(upload.findViewById(R.id.rvBoard), board).performClick();
        upload.findViewById(R.id.tvRight).performClick();
    }

    @Test
    public void myPhotoIsUploadedFilledInAndKnownByItsHashTheNextTime() throws Exception {
        server.pfCategories("蔬菜", "农药");
        server.pfCategoryFields("农药", new String[][]{{"1 登记证号", "1 生产厂家"}});
        long garden = server.pfNewBoard(me, "我的菜园", false);
        String photo = photo("spray.jpg");
        Activity profile = Robolectric.buildActivity(ProfileBoardsActivity.class,
                ProfileBoardsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        Activity upload = uploadFromProfile(profile, photo);
        ((EditText) upload.findViewById(R.id.etTitle)).setText("杀菌剂");
        submitUpload(upload, "农药", 0);
        Activity fill = Flow.follow(upload);
        // The upload created a collection in garden that points to the new product.
        PfState.Product product = server.pf().product(server.pf().collectionsIn(garden).get(0).pid);
        assertEquals("杀菌剂", product.title);
        assertEquals("农药", product.category);
        // The stored file is looked up by the last path segment of the product's url; a non-empty
        // file shows the bytes were uploaded.
        assertTrue(server.uploadedFile(product.url.substring(product.url.lastIndexOf('/') + 1)).length > 0);

        ViewGroup fields = fill.findViewById(R.id.fieldContainer);
        ((EditText) fields.getChildAt(0).findViewById(R.id.etValue)).setText("PD20080001");
        fill.findViewById(R.id.tvRight).performClick();
        await(fill::isFinishing);
        await(() -> "已完成".equals(toast()));
        // The value is saved in the product's info under the field name without the leading "1 ".
        assertEquals("PD20080001", product.info.get("登记证号"));

        // 同一张照片再传：服务器凭文件的 hash 认出它，不再上传到存储服务（它的上传地址这时已不通）
        long shelf = server.pfNewBoard(me, "备用", false);
        System.setProperty(WeplantServer.PROPERTY_QINIU_UP_HOST, "127.0.0.1:1/qiniu");
        Activity again = uploadFromProfile(profile, photo);
        submitUpload(again, "农药", 0);
        await(again::isFinishing);
        await(() -> "已上传到 备用".equals(toast()));
        // The second upload reuses the first product's pid, so no new product was made.
        assertEquals(product.pid, server.pf().collectionsIn(shelf).get(0).pid);
    }

    /** 我的方案页第 page 页（已建好的）的列表 */
    private static SeedPtrRecyclerViewFragment<?, ?> page(Activity profile, int page) throws Exception {
        ViewPager pager = profile.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        // Setting the page makes the pager adapter create its fragment, which may happen only
        // after the looper runs.
        await(() -> ((FragmentPagerAdapterBase) pager.getAdapter()).getFragment(page) != null);
        SeedPtrRecyclerViewFragment<?, ?> list =
                (SeedPtrRecyclerViewFragment<?, ?>) ((FragmentPagerAdapterBase) pager.getAdapter()).getFragment(page);
        // Waits for at least one loaded item, so a page with no items would time out here.
        await(() -> list.getItems() != null && list.getItems().size() > 0);
        return list;
    }

    @Test
    public void meTabOpensMyBoardsImagesLikesAndFollowedBoards() throws Exception {
        // One board, one upload, one liked image and one followed board, so each of the four tab
        // headers shows a count of 1.
        long garden = server.pfNewBoard(me, "我的菜园", false);
        server.pfUpload(me, garden, "辣椒", "蔬菜", "", "", 0, 0);
        long flower = server.pfUpload(wang, greenhouse, "番茄花", "蔬菜", "", "", 0, 0);
        server.pfToggleLike(me, server.pf().collection(flower).pid);
        server.pf().toggleFollowBoard(me, greenhouse);
        HomeActivity home = start();
        home.findViewById(R.id.rb_user).performClick();
        await(() -> tab(home, "user") != null && tab(home, "user").getView() != null);
        tab(home, "user").getView().findViewById(R.id.board).performClick();
        // The profile screen is built from the intent that the Me tab's board entry started.
        Activity profile = Robolectric.buildActivity(ProfileBoardsActivity.class, nextScreen(home)).setup().get();

        SeedPtrRecyclerViewFragment<?, ?> boards = page(profile, 0);
        // Each tab label shows its count and its name separated by a newline.
        assertEquals(Arrays.asList("1\n创建的方案", "1\n全部图片", "1\n喜欢的图片", "1\n关注的方案"),
                texts(profile.findViewById(R.id.tab_header)));
        row(boards.getRecyclerView(), 0).performClick();
        // Clicking a board row passes the board's id as EXTRA_BOARD_ID.
        assertEquals(garden, nextScreen(profile).getLongExtra(BoardDetailActivity.EXTRA_BOARD_ID, 0));

        assertTrue(texts(row(page(profile, 1).getRecyclerView(), 0)).containsAll(Arrays.asList("辣椒", "我的菜园")));
        View liked = row(page(profile, 2).getRecyclerView(), 0);
        assertTrue(texts(liked).containsAll(Arrays.asList("番茄花", "番茄大棚")));
        liked.performClick();
        assertEquals(flower, ((PfApiData.ImageDetail) nextScreen(profile).getSerializableExtra("extra_detail")).clid);
        assertTrue(texts(row(page(profile, 3).getRecyclerView(), 0)).containsAll(Arrays.asList("番茄大棚", "老王")));
    }

    @Test
    public void topicChipOfAnImageListsTheTopicsImages() throws Exception {
        // With this topic, the two tomato images are listed under "#番茄" and the corn image is not.
        server.createTopic("番茄");
        long leaf = server.pfUpload(wang, greenhouse, "番茄叶", "蔬菜", "", "", 0, 0);
        server.pfUpload(wang, greenhouse, "玉米", "粮食", "", "", 0, 0);
        long flower = server.pfUpload(wang, greenhouse, "番茄花", "蔬菜", "", "", 0, 0);
        ImageDetailActivity detail = detail(flower);
        ViewGroup topics = header(detail).findViewById(R.id.container_topics);
        assertEquals("#番茄", ((TextView) topics.getChildAt(0)).getText().toString());
        topics.getChildAt(0).performClick();
        PfTopicActivity topic = (PfTopicActivity) Flow.follow(detail);
        assertEquals("番茄", ((TextView) topic.findViewById(R.id.tvCenter)).getText().toString());
        SeedPtrRecyclerViewFragment<?, ?> list = (SeedPtrRecyclerViewFragment<?, ?>)
                topic.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        await(() -> list.getItems() != null && list.getItems().size() == 2);
        // The topic's images are listed newest first: flower, then leaf.
        assertEquals(flower, ((PfApiData.ImageDetail) list.getItems().get(0)).clid);
        assertEquals(leaf, ((PfApiData.ImageDetail) list.getItems().get(1)).clid);
    }

    @Test
    public void mapOfAnImageListsTheImagesNearby() throws Exception {
        // Two images near each other and one far away; only the two near ones are listed, nearest
        // first.
        long flower = server.pfUpload(wang, greenhouse, "番茄花", "蔬菜", "", "寿光蔬菜基地", 36.88, 118.73);
        long cucumber = server.pfUpload(wang, greenhouse, "黄瓜", "蔬菜", "", "寿光市区", 36.86, 118.79);
        server.pfUpload(wang, greenhouse, "玉米", "粮食", "", "北京", 39.90, 116.40);
        ImageDetailActivity detail = detail(flower);
        View map = header(detail).findViewById(R.id.drawee_map);
        assertTrue(map.isShown());
        map.performClick();
        PfNearbyActivity nearby = (PfNearbyActivity) Flow.follow(detail);
        // The title names the place of the image whose map was clicked.
        assertEquals("寿光蔬菜基地 附近的图片", ((TextView) nearby.findViewById(R.id.tvCenter)).getText().toString());
        SeedPtrRecyclerViewFragment<?, ?> list = (SeedPtrRecyclerViewFragment<?, ?>)
                nearby.getSupportFragmentManager().findFragmentByTag("nearby");
        await(() -> list.getItems() != null && list.getItems().size() == 2);
        assertEquals(flower, ((PfApiData.ImageDetail) list.getItems().get(0)).clid);
        assertEquals(cucumber, ((PfApiData.ImageDetail) list.getItems().get(1)).clid);
    }

    /** 店铺地址的编辑页：填写各项后保存 */
    private static void saveAddress(Activity edit, String title, String district, String street, String phone) {
        ((FieldEditView) edit.findViewById(R.id.fev_title)).setValue(title);
        ((FieldEditView) edit.findViewById(R.id.fev_district)).setValue(district);
        ((FieldEditView) edit.findViewById(R.id.fev_street)).setValue(street);
        ((FieldEditView) edit.findViewById(R.id.fev_phone)).setValue(phone);
        edit.findViewById(R.id.tvRight).performClick();
    }

    @Test
    public void shopAddressesAreCreatedEditedKeptAndPicked() throws Exception {
        // 只有开发用的测试页打开地址选择
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Clicks every Button labelled "ShopAddressSelect" among the window's touchable views.
        for (View button : test.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && "ShopAddressSelect".contentEquals(((Button) button).getText())) {
                button.performClick();
            }
        }
        Activity select = Flow.follow(test);
        select.findViewById(R.id.tv_create_address).performClick();
        Activity create = Flow.follow(select);
        saveAddress(create, "老王农资", "山东 潍坊 寿光市", "蔬菜大道 1 号", "13800000002");
        returnResult(create, select);
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // The district and the street are shown joined by a space.
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("老王农资", "山东 潍坊 寿光市 蔬菜大道 1 号", "13800000002")));

        row(list, 0).findViewById(R.id.iv_edit).performClick();
        Activity edit = Flow.follow(select);
        // The edit screen starts with the saved values.
        assertEquals("蔬菜大道 1 号", ((FieldEditView) edit.findViewById(R.id.fev_street)).getValue());
        saveAddress(edit, "老王农资", "山东 潍坊 寿光市", "蔬菜大道 8 号", "13800000002");
        returnResult(edit, select);
        assertTrue(texts(row(list, 0)).contains("山东 潍坊 寿光市 蔬菜大道 8 号"));

        // 地址存在本机，下次打开还在；点一行即选中它
        Activity again = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        row(again.findViewById(R.id.recycler_view), 0).performClick();
        PfApiData.ShopAddress picked = (PfApiData.ShopAddress) shadowOf(again).getResultIntent()
                .getSerializableExtra(AddressSelectActivity.EXTRA_OUT_ADDRESS);
        // The picked address keeps the district and the street joined by "|".
        assertEquals("山东 潍坊 寿光市|蔬菜大道 8 号", picked.location);
        // Picking a row sets the result and finishes the screen.
        assertTrue(again.isFinishing());

        // 街道可以不填
        Activity more = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        more.findViewById(R.id.tv_create_address).performClick();
        Activity noStreet = Flow.follow(more);
        saveAddress(noStreet, "老李农资", "山东 潍坊 青州市", "", "13800000003");
        returnResult(noStreet, more);
        // The new address is listed first, and an empty street still leaves the joining space
        // after the district.
        assertTrue(texts(row(more.findViewById(R.id.recycler_view), 0)).contains("山东 潍坊 青州市 "));
    }

    /** 补充信息页中名为 name 的输入框 */
    private static EditText field(Activity fill, String name) {
        // Finds an input by the label beside it; throws AssertionError if no field has that name.
        ViewGroup fields = fill.findViewById(R.id.fieldContainer);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView label = fields.getChildAt(i).findViewById(R.id.tvName);
            if (label != null && name.contentEquals(label.getText())) {
                return fields.getChildAt(i).findViewById(R.id.etValue);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private ActivityController<FillProductInfoActivity> fillInfo(long clid, String[][] fields) {
        // Builds the product-info screen for the product behind clid with the given field groups,
        // returning the controller so the test can end its lifecycle.
        PfApiData.NewProduct product = new PfApiData.NewProduct();
        product.pid = server.pf().collection(clid).pid;
        product.fields = fields;
        return Robolectric.buildActivity(FillProductInfoActivity.class,
                FillProductInfoActivity.newIntent(RuntimeEnvironment.getApplication(), product)).setup();
    }

    @Test
    public void productInfoComesFromAStockedProductAndTheDealerIsRemembered() throws Exception {
        // Two groups: the registration number and the maker in the first, the dealer in the
        // second.
        String[][] fields = {{"1 登记证号", "1 生产厂家"}, {"1 经销商"}};
        long garden = server.pfNewBoard(me, "我的菜园", false);
        long stocked = server.pfUpload(wang, greenhouse, "多菌灵", "农药", "", "", 0, 0);
        java.util.Map<String, String> info = new java.util.HashMap<>();
        info.put("登记证号", "PD20080001");
        info.put("生产厂家", "寿光化工");
        // The stocked product already has a registration number and a maker, but no dealer.
        server.pf().fillInfo(wang, server.pf().collection(stocked).pid, info);

        // 第一组的字段填完离开时，按它查已有的产品，只填空着的字段
        ActivityController<FillProductInfoActivity> first = fillInfo(server.pfUpload(me, garden, "杀菌剂", "农药", "", "", 0, 0), fields);
        EditText number = field(first.get(), "登记证号");
        // Focusing the number field and then the dealer field makes focus leave the first group,
        // which starts the lookup.
        number.requestFocus();
        number.setText("PD20080001");
        field(first.get(), "经销商").requestFocus();
        await(() -> "寿光化工".contentEquals(field(first.get(), "生产厂家").getText()));
        field(first.get(), "经销商").setText("老王农资");
        first.get().findViewById(R.id.tvRight).performClick();
        await(first.get()::isFinishing);
        // The first screen is fully destroyed, so the next one can only see what was stored on the
        // device.
        first.pause().stop().destroy();

        // 经销商记在本机，下一张图片自动填上
        ActivityController<FillProductInfoActivity> next = fillInfo(server.pfUpload(me, garden, "杀虫剂", "农药", "", "", 0, 0), fields);
        assertEquals("老王农资", field(next.get(), "经销商").getText().toString());
        // The maker is not carried over; only the dealer is remembered.
        assertEquals("", field(next.get(), "生产厂家").getText().toString());
    }
}
