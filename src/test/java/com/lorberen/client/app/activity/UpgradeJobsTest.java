/*
 * Checks the upgrade flow against a test server that publishes version code 290 with a 100 KiB
 * package. With Wi-Fi active, Home downloads the package before opening UpgradeActivity and passes
 * its path as an extra, and the dialog's button installs it directly. On a mobile network no path
 * is passed, so the dialog downloads the package with a progress readout, saves the file and
 * finishes. In both cases the stored bytes are compared with the published ones, and an install
 * intent through the app's file provider is expected.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static com.lorberen.client.SignedInHome.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upgrading the app: Home's version check finds a newer version; on Wi-Fi the package is downloaded first
 * (and checked against its MD5), otherwise the upgrade dialog downloads it; either way it is then installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {
    private final WeplantServer server = new WeplantServer();
    private final byte[] apk = new byte[100 * 1024];

    @Before
    public void setUp() throws Exception {
        server.start();
        SignedInHome.signIn(server, "13800000001", "种植户");
        // A fixed seed gives the same package bytes on every run, so a byte-for-byte compare
        // catches a truncated or altered download.
        new Random(7).nextBytes(apk);
        server.publishApp(290, "2.9.0", "修复了一些问题", apk);
        // Allowing package installs keeps the install step from being turned into a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Makes the connectivity manager report a connected network of the given type, which decides
     * whether Home downloads the package in advance.
     */
    private static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** 安装：用安装器打开下载的安装包 */
    private static void assertInstalls(Intent install) {
        // A VIEW intent with the package-archive MIME type and a content URI from the app's
        // provider authority is what opens the system installer.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lorberen.client.provider", install.getData().getAuthority());
    }

    @Test
    public void onWifiHomeDownloadsTheNewVersionFirstThenOffersToInstallIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = SignedInHome.start();
        Intent upgrade = SignedInHome.nextScreen(home);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        File downloaded = new File(upgrade.getStringExtra(UpgradeActivity.EXTRA_APK_PATH_DOWNLOADED));
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

        UpgradeActivity dialog = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        assertEquals("发现新版本 2.9.0", text(dialog, R.id.tv_title));
        assertEquals("修复了一些问题", text(dialog, R.id.tv_release_note));
        assertEquals("已有安装包，直接安装", text(dialog, R.id.btn_start));
        dialog.findViewById(R.id.btn_start).performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife 的点击防抖在下一轮消息中复位
        assertInstalls(shadowOf(dialog).getNextStartedActivity());
    }

    @Test
    public void offWifiTheUpgradeDialogDownloadsWithProgressThenInstalls() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        HomeActivity home = SignedInHome.start();
        Intent upgrade = SignedInHome.nextScreen(home);
        // A mobile network gives no pre-downloaded path, so the dialog has to fetch the package
        // itself.
        assertNull(upgrade.getStringExtra(UpgradeActivity.EXTRA_APK_PATH_DOWNLOADED));

        UpgradeActivity dialog = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        assertEquals("更新", text(dialog, R.id.btn_start));
        dialog.findViewById(R.id.btn_start).performClick();
        await(() -> "下载中 100%".equals(text(dialog, R.id.tv_percent)));
        await(dialog::isFinishing);
        // The dialog stores the package under its external files directory as app-<version
        // code>.apk, which here is app-290.apk.
        File saved = new File(dialog.getExternalFilesDir("DownloadApk"), "app-290.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertInstalls(shadowOf(dialog).getNextStartedActivity());
    }
}
