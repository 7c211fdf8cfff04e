package com.lorberen.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorberen.client.app.activity.splash.EntryActivity;
import com.lorberen.client.server.WeplantServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;


/**
 * The start command (README): runs the app as Robolectric hosts it, from the manifest's launcher, with the server's
 * stand-in running, following each activity the app starts. Each screen's class and visible texts are printed and a
 * PNG of it is saved under target/start/. A user is made on the stand-in so that the tour can sign in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {
    private static final String PHONE = "13800000000";
    private static final String PASSWORD = "secret123";

    private final File out = new File("target/start");
    private int shots;

    @Test
    public void tour() throws Exception {
        WeplantServer server = new WeplantServer();
        server.start();
        server.createUser(PHONE, PASSWORD, "种植户");
        out.mkdirs();
        try {
            Activity current = show(Robolectric.buildActivity(EntryActivity.class).setup().get());
            current = show(Flow.follow(current)); // the splash
            current = show(Flow.follow(current)); // the guide, then its other pages
            ViewPager pages = current.findViewById(R.id.vp_guides);
            for (int i = 1; i < pages.getAdapter().getCount(); i++) {
                pages.setCurrentItem(i, false);
                show(current);
            }
            current.findViewById(R.id.btn_login).performClick();
            current = show(Flow.follow(current)); // the login screen
            ((EditText) current.findViewById(R.id.et_phone)).setText(PHONE);
            ((EditText) current.findViewById(R.id.et_password)).setText(PASSWORD);
            current.findViewById(R.id.btn_done).performClick();
            show(Flow.follow(current)); // home
        } finally {
            server.shutdown();
        }
    }

    private Activity show(Activity activity) throws Exception {
        Flow.settle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + activity.getClass().getName());
        System.out.println("   " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The first frame starts the fade-in of images that arrived meanwhile; the shot is a frame after it ends.
            root.draw(new Canvas(bitmap));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, String.format("%02d-%s.png", ++shots, name)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
