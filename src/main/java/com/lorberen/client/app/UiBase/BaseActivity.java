/*
 * Gives each page its own HttpUtil, wait dialog, full-page loading view and main-thread Handler,
 * all built in onCreate, so subclasses can use them once super.onCreate has returned. In
 * onDestroy, runnables from post and postDelay are dropped and the page's requests are cancelled.
 * The remaining methods are small helpers: showing and hiding views, typed findViewById, and
 * starting an activity with a shared-element transition when the platform allows it.
 */
package com.lorberen.client.app.UiBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.github.zaldetra.library.seed.http.HttpUtil;
import com.github.zaldetra.library.seed.util.ILoadingView;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.MyToast;
import com.lorberen.client.app.util.MyWaitDialog;
import com.lorberen.client.app.widget.LoadingView;

/**
 * Root of every activity: the page's HttpUtil, its wait dialog and loading view, and a few view
 * helpers.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Default text for the no-argument openWaitDialog.
     */
    private static final String WAIT_TEXT = "请稍候...";

    /**
     * Created in onCreate, before the subclass's own onCreate code runs; its requests are cancelled
     * in onDestroy.
     */
    public HttpUtil http;

    /**
     * 整页的加载/重试提示，setContentView 之后用 attach 挂到页面上
     */
    protected ILoadingView mLoadingView;

    private MyWaitDialog waitDialog;
    /**
     * Bound to the main looper, so runnables from post and postDelay run on the UI thread even
     * when posted from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HttpUtil is given this dialog and a MyToast, so the dialog must exist first.
        waitDialog = new MyWaitDialog(this);
        http = new HttpUtil(this, waitDialog, new MyToast(this));
        mLoadingView = new LoadingView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending post/postDelay work would otherwise run on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        // Relies on http having been set in onCreate and cancels the requests this page's HttpUtil
        // reports.
        Api.cancelRequests(http.getRequests());
    }

    /**
     * Returns this typed as BaseActivity, which is handy inside listeners and other inner classes
     * where this means the inner object.
     */
    public BaseActivity getAty() {
        return this;
    }

    public void openWaitDialog() {
        openWaitDialog(WAIT_TEXT);
    }

    public void openWaitDialog(String msg) {
        waitDialog.show(msg);
    }

    public void closeWaitDialog() {
        waitDialog.dismiss();
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelay(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    public void showView(View v, boolean show) {
        // Uses GONE, not INVISIBLE, so a hidden view takes no space in the layout.
        v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showView(int viewId, boolean show) {
        // findViewById returns null for an id missing from the layout, and showView then throws
        // NullPointerException.
        showView(findViewById(viewId), show);
    }

    /**
     * 共享元素转场启动；API 21 以下或没有共享的 View（如从链接打开）时没有转场，直接启动
     */
    public void startActivityWithAnim(Intent intent, View sharedView, String transitionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedView != null) {
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView, transitionName);
            // The options bundle carries the transition; the target screen's view needs the same
            // transitionName to animate.
            ContextCompat.startActivity(this, intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findById(View parent, int id) {
        return (V) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findById(Activity a, int id) {
        // Searches the activity's whole window; the cast is unchecked, like the View overload.
        return (V) a.findViewById(id);
    }
}
