/*
 * Robolectric tests of editing my own profile: picking, cropping and uploading an avatar, changing
 * name, sex, birth year and address through list dialogs and wheel pickers, and choosing a cover
 * from a grid. Native graphics mode gives the tests real bitmaps, so the uploaded avatar can be
 * decoded and measured. Robolectric does not start an activity from an intent, so open builds the
 * named activity itself, and the tests pass each result back with receiveResult. Each test reaches
 * the screens from my profile page through openMyProfile.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.server.ServerState;
import com.lorberen.client.server.WeplantServer;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of editing my profile from my profile page: avatar, details and cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditJobsTest {
    /**
     * JUnit builds a new test instance per test method, so each test has a fresh server.
     */
    private final WeplantServer server = new WeplantServer();
    private long me;

    @Before
    public void setUp() throws Exception {
        server.start();
        // me is the uid that SignedInHome.signIn returns for this phone and name.
        me = SignedInHome.signIn(server, "13800000001", "种植户");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The cast fails with ClassCastException if the view is not a TextView.
     */
    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component; its class name is loaded and must be an Activity
        // subclass, or asSubclass throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through its start lifecycle, so its views exist when this
        // returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 首页"我" -> 我的主页 */
    private static UserCenterActivity openMyProfile() throws Exception {
        HomeActivity home = SignedInHome.start();
        home.findViewById(R.id.rb_user).performClick();
        // Settles pending work after the tab switch so the user-info row is in place before it is
        // clicked.
        Flow.settle();
        home.findViewById(R.id.ll_user_info).performClick();
        UserCenterActivity profile = (UserCenterActivity) open(SignedInHome.nextScreen(home));
        // My own page shows "编辑资料" where another user's page shows "详细资料", so this waits until the
        // page knows it belongs to me.
        await(() -> "编辑资料".equals(text(profile, R.id.tv_info)));
        return profile;
    }

    /** 在 TextsListDialog 中点一项 */
    private static void pickFromList(Activity aty, String tag, int position) {
        // Idling lets the dialog fragment's commit run; without it, findFragmentByTag can return
        // null.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) aty)
                .getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        // The adapter builds a fresh view for the row, and the position also serves as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** 选择器对话框（pickerview）：上面一行是"取消"和"确定"，下面一行是转轮 */
    private static ViewGroup pickerRow(Dialog picker, int row) {
        // The content view's first child holds two rows: the buttons on top and the wheels below.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(row);
    }

    private static void submitPicker(Dialog picker) {
        // Child 2 of the top row is expected to be the confirm button; the assert catches a
        // different layout.
        Button submit = (Button) pickerRow(picker, 0).getChildAt(2);
        assertEquals("确定", submit.getText().toString());
        submit.performClick();
    }

    /** 像用户滚动一样把第 column 个转轮转到 value */
    private static void turn(Dialog picker, int column, int value) {
        NumberPicker wheel = (NumberPicker) pickerRow(picker, 1).getChildAt(column);
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not call the value-change listener, so the test calls it with
        // the old and new values, as a user's scroll would.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /** 相册中的一张照片 */
    private static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // Every call writes the same file name in the cache dir, so a later photo overwrites the
        // earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void avatarFromMyProfileIsPickedCroppedToAtMost900AndUploaded() throws Exception {
        // Without this permission the gallery choice below would not open the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserCenterActivity profile = openMyProfile();
        profile.findViewById(R.id.iv_avatar).performClick();
        ChangeAvatarActivity change = (ChangeAvatarActivity) Flow.follow(profile);
        View changeButton = change.findViewById(R.id.btn_change_avatar);
        await(changeButton::isShown);
        changeButton.performClick();
        pickFromList(change, "avatar-from-dialog", 1); // 从相册选取

        ShadowActivity.IntentForResult chooser = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A 2000x1200 photo is handed back as the chooser's result.
        shadowOf(change).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo(2000, 1200))));
        ShadowActivity.IntentForResult cropStart = shadowOf(change).getNextStartedActivityForResult();
        CropAvatarActivity crop = (CropAvatarActivity) open(cropStart.intent);
        CropImageView cropView = crop.findViewById(R.id.crop_image_view);
        // A non-null cropped bitmap shows the photo has loaded into the crop view.
        await(() -> cropView.getCroppedBitmap() != null);
        crop.findViewById(R.id.tvRight).performClick();
        await(crop::isFinishing);

        // 上传的是照片中间的正方形，缩到 900x900；App 记下了服务器给的头像版本
        ServerState.User saved = server.user(me);
        // The last path segment of the saved avatar URL names the file the server stored.
        byte[] uploaded = server.uploadedFile(Uri.parse(saved.avatarUrl).getLastPathSegment());
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The shorter side, 1200, bounds the middle square; 1200x1200 is then scaled to 900x900.
        assertEquals(900, avatar.getWidth());
        assertEquals(900, avatar.getHeight());
        assertEquals(saved.avatarTime, AvatarUpdate.getTimestamp(me));

        // Handing the crop result back to the change screen is what makes it finish.
        shadowOf(change).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), null);
        assertTrue(change.isFinishing());
    }

    @Test
    public void detailsEditedWithPickersAreSavedAndShownOnMyProfile() throws Exception {
        UserCenterActivity profile = openMyProfile();
        profile.findViewById(R.id.tv_info).performClick();
        ChangeUserInfoActivity edit = (ChangeUserInfoActivity) Flow.follow(profile);

        ((EditText) edit.findViewById(R.id.et_change_name)).setText("老种植户");
        edit.findViewById(R.id.change_sex).performClick();
        // Position 1 is "男", which the server stores as sex 1.
        pickFromList(edit, "tests-list-dialog", 1); // 男
        edit.findViewById(R.id.change_birthyear).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        turn(years, 0, 1960); // 可选到去年；Robolectric 中框架的时钟在 1970 年
        submitPicker(years);
        edit.findViewById(R.id.change_address).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        turn(places, 0, 1); // 北京
        turn(places, 1, 2); // 朝阳区
        // The chosen province and district are joined with no separator, giving "北京朝阳区".
        submitPicker(places);
        // The title bar's right button sends the edits to the server.
        edit.findViewById(R.id.tvRight).performClick();
        ServerState.User saved = server.user(me);
        await(() -> "老种植户".equals(saved.name));
        assertEquals(1, saved.sex);
        assertEquals(1960, saved.birthyear);
        assertEquals("北京朝阳区", saved.address);
        await(() -> text(profile, R.id.tv_name).contains("老种植户"));
    }

    @Test
    public void coverPickedFromTheGridIsSetForMyProfile() throws Exception {
        // Two covers are added; the test taps position 1 and expects a URL ending in "2.jpg".
        server.addCover(0xff0000);
        server.addCover(0x00ff00);
        UserCenterActivity profile = openMyProfile();
        profile.findViewById(R.id.iv_pager_header).performClick();
        ShadowActivity.IntentForResult start = shadowOf(profile).getNextStartedActivityForResult();
        ChangeBkgActivity covers = (ChangeBkgActivity) open(start.intent);
        RecyclerViewFinal grid = covers.findViewById(R.id.recycler_view);
        // Waits until the grid has laid out a second cell.
        await(() -> grid.getChildAtPosition(1) != null);
        grid.getChildAtPosition(1).findViewById(R.id.draweeView).performClick();
        await(covers::isFinishing);

        String cover = server.user(me).cover;
        assertTrue(cover, cover.endsWith("/app/cover/2.jpg"));
        // The cover URL kept in MiscSP must match the one the server saved.
        assertEquals(cover, MiscSP.getTimelineCoverUrl());
        shadowOf(profile).receiveResult(start.intent, shadowOf(covers).getResultCode(), null);
    }
}
