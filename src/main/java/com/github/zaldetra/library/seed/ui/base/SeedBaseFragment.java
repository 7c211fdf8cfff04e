/*
 * Gives each fragment one HttpUtil, created when it is first attached, and cancels that helper's
 * unfinished calls when the fragment is destroyed. It also carries small helpers for finding views
 * and toggling their visibility.
 */
package com.github.zaldetra.library.seed.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.github.zaldetra.library.seed.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Fragment 基类：提供网络请求执行器 http（页面销毁时取消未完成的请求）
 *
 * @param <S> Retrofit 接口类型
 */
public class SeedBaseFragment<S> extends Fragment {
    public static final String TAG = "SeedBaseFragment";

    public HttpUtil http;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helper is created only once, so a fragment that is attached again keeps it, and a
        // value assigned to http before attach is kept.
        if (http == null) {
            http = new HttpUtil(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (http != null) {
            // A copy is cancelled, because finished calls remove themselves from the live list.
            List<Call<?>> calls = new ArrayList<>(http.getRequests());
            for (Call<?> call : calls) {
                call.cancel();
            }
        }
    }

    public FragmentActivity getAty() {
        return getActivity();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(View parent, int id) {
        // The cast is unchecked; a wrong V fails with ClassCastException where the result is
        // assigned.
        return (V) parent.findViewById(id);
    }

    /**
     * 显示（VISIBLE）或隐藏（GONE）
     */
    protected void showView(View v, boolean show) {
        v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 在本 Fragment 的 View 中查找并显示/隐藏
     */
    protected void showView(int viewId, boolean show) {
        // getView() is null before the view exists and after it is destroyed, so this works only
        // while the view is alive.
        showView(getView().findViewById(viewId), show);
    }
}
