package com.lorberen.client.app.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the post-reading jobs' tests: waiting for a screen, finding a shown text, opening what a click
 * starts, choosing from a comment's menu, submitting a report.
 */
final class PostScreens {
    private PostScreens() {
    }

    static void await(Callable<Boolean> done) throws Exception {
        shadowOf(getMainLooper()).idle(); // 先跑完已排队的（如 ButterKnife 点击防抖的恢复）
        for (int i = 0; i < 1000 && !Flow.holds(done); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("screen did not reach the expected state", done.call());
    }

    /** The first shown view with this id (0: any) whose text contains the given text, or null */
    static TextView find(View view, int id, String text) {
        if (!view.isShown()) return null;
        if ((id == 0 || view.getId() == id) && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView find(Activity aty, int id, String text) {
        return find(aty.getWindow().getDecorView(), id, text);
    }

    static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** The home screen once its timeline shows a row with this text */
    static HomeActivity home(String rowText) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> find(home, R.id.tv_refer_title, rowText) != null || find(home, R.id.tvContent, rowText) != null
                || find(home, R.id.tvTitle, rowText) != null);
        return home;
    }

    /** Clicks the view, or its ancestor with the given id, and starts the activity it opens */
    static Activity open(Activity from, View view, int clickableId) throws Exception {
        while (view.getId() != clickableId) view = (View) view.getParent();
        return click(from, view);
    }

    /** Clicks the row (inside the list with the given id) that holds the view, and starts the activity it opens */
    static Activity openRow(Activity from, View view, int listId) throws Exception {
        while (((View) view.getParent()).getId() != listId) view = (View) view.getParent();
        return click(from, view);
    }

    static Activity click(Activity from, View view) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // 丢掉之前发出的
        }
        // 先让主线程跑完：ButterKnife 的点击防抖在主线程上才恢复
        shadowOf(getMainLooper()).idle();
        view.performClick();
        return Flow.follow(from);
    }


    /** Picks a reason on the report screen and submits it */
    static void report(Activity report, String reason) throws Exception {
        RecyclerView reasons = report.findViewById(R.id.recycler_view);
        View row = find(reasons, R.id.textView, reason);
        while (row.getParent() != reasons) row = (View) row.getParent();
        row.performClick();
        report.findViewById(R.id.btnSubmit).performClick();
        await(report::isFinishing);
    }

    /** Taps the comment row holding this text in the list, and the item of the menu that pops up */
    static void commentMenu(Activity aty, String comment, String item) throws Exception {
        View row = find(aty, R.id.tv_content, comment);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        ViewGroup panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.texts_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(item)) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Chooses an action on the detail screen's option board and hands the choice back to the screen */
    static void optionAction(Activity detail, String action) throws Exception {
        Activity board = click(detail, detail.findViewById(R.id.titlebar).findViewById(R.id.ivRight));
        find(board.findViewById(R.id.container_actions), 0, action).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
    }

    /** The text of the latest toast (the app's toasts carry an icon and a text view) */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) toast.getView();
            return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
