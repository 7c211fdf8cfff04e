/*
 * Tracks whether a fragment's view exists and whether it is visible to the user, and tells the
 * fragment through PagerOnForegroundListener when both become true. The host fragment forwards its
 * setUserVisibleHint, onActivityCreated and onDestroyView callbacks here. The argument to
 * pagerOnForeground is true when onActivityCreated completed the pair and false when the
 * visibility hint did.
 */
package com.lorberen.client.app.UiBase;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorberen.client.app.util.PagerOnForegroundListener;
import com.zhy.utils.L;

/**
 * 根据fragment的可见状态和创建状态, 通知PagerOnForegroundListener页面进入前台
 */

public class PagerForegroundDelegate {
    private Fragment fragment;
    private PagerOnForegroundListener listener;
    private boolean isCreated, isVisible;
    private String logTag = PagerForegroundDelegate.class.getSimpleName();

    public PagerForegroundDelegate(Fragment fragment) {
        this.fragment = fragment;
        // Casts the fragment itself, so any fragment passed in must implement
        // PagerOnForegroundListener or construction throws.
        listener = (PagerOnForegroundListener) fragment;
    }

    public void setLogTag(String logTag) {
        this.logTag = "PagerForegroundDelegate - "+ logTag;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        L.v(logTag, "setUserVisibleHint, isVisible = "+ isVisibleToUser);

        // Reads the hint back from the fragment rather than the argument, so the fragment's own
        // hint must be updated before this call.
        if (fragment.getUserVisibleHint()) { // 对用户可见
            isVisible = true;
            if (isCreated) {
                L.v(logTag, "pagerOnForeground(onCreate= false)");
                listener.pagerOnForeground(false);
            }
        } else {
            isVisible = false;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        isCreated = true;
        if (isVisible) {
            L.v(logTag, "pagerOnForeground(onCreate= true)");
            listener.pagerOnForeground(true);
        }
    }

    public void onDestroyView() {
        L.v(logTag, "onDestroyView");
        // Visibility is kept, so when a visible page rebuilds its view, onActivityCreated fires
        // pagerOnForeground(true) again.
        isCreated = false;
    }

    public boolean isPagerForeground() {
        return isCreated && isVisible;
    }
}
