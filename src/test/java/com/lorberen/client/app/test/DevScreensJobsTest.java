/*
 * Robolectric tests that drive the developer menu (TestActivity) by the text on its buttons. The
 * private press helper clicks the matching button, and open hands the menu to Flow.follow, whose
 * result each test reads as the screen that was opened. The first test opens the HTML splitter,
 * HTML viewer and toolbar screens from one menu instance and builds the progress screen on its
 * own. The second test presses a menu entry without following it, so the assertion stays on the
 * menu itself.
 */
package com.lorberen.client.app.test;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.TestProgressBarAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The developer screens: the developer menu opens the HTML splitter, the HTML viewer and the toolbar
 * screen, each showing its sample; the progress screen the manifest declares shows its spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class DevScreensJobsTest {
    /**
     * Clicks every Button among the window's touchable views whose text equals entry; several
     * matches are all clicked, and no match clicks nothing and fails silently.
     */
    private static void press(Activity menu, String entry) {
        for (View view : menu.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && entry.contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
    }

    /**
     * The press must come first: Flow.follow runs after the click, and its result is returned as
     * the screen the entry started.
     */
    private static Activity open(Activity menu, String entry) throws InterruptedException {
        press(menu, entry);
        return Flow.follow(menu);
    }

    @Test
    public void developerMenuOpensItsSampleScreens() throws Exception {
        Activity menu = Robolectric.buildActivity(TestActivity.class).setup().get();

        // HTML 拆成文字行和图片行
        ListView rows = open(menu, "TestHtmlSplitter").findViewById(R.id.list_view);
        // Row 0 of the splitter list must be a text row holding the first text line, and row 1
        // must be an image row with a drawee view.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_html)).getText().toString().contains("第0行"));
        assertTrue(rows.getChildAt(1).findViewById(R.id.drawee_view) != null);

        TextView html = open(menu, "TestHtmlViewer").findViewById(R.id.tv_html);
        assertTrue(html.getText().toString().contains("大家都是怎么来到小苗的"));

        Activity toolbarScreen = open(menu, "TestToolbar");
        Toolbar toolbar = toolbarScreen.findViewById(R.id.toolbar);
        assertEquals("Toolbar 测试", toolbar.getTitle().toString());
        assertEquals("分享", toolbar.getMenu().getItem(0).getTitle().toString());
        // The toolbar's ImageButton children are clicked; the test expects one of them to be the
        // navigation arrow, which finishes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // 返回箭头
            }
        }
        assertTrue(toolbarScreen.isFinishing());

        // The progress screen is not reached through the menu; it is built directly, and its
        // content view must hold exactly one child.
        Activity progress = Robolectric.buildActivity(TestProgressBarAct.class).setup().get();
        assertEquals(1, ((ViewGroup) progress.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void imageToneButtonBeforeTheSampleImageIsShownOnlyWarns() throws Exception {
        Activity menu = Robolectric.buildActivity(TestActivity.class).setup().get();
        // 样图还没显示过（缓存里没有它）：取色只提示，不出错，色块不变
        press(menu, "TestImageTone");
        // Because press does not follow to a new screen, this checks the menu's own colour swatch,
        // which must still have no drawable.
        assertNull(((ImageView) menu.findViewById(R.id.ivImageTone)).getDrawable());
    }
}
