/*
 * Image-feed fragment for use in a pager that tracks whether its page is in the foreground. It
 * forwards its lifecycle and visibility callbacks to a PagerForegroundDelegate, which it also
 * passes itself as the listener.
 */
package com.lorberen.client.app.UiBase;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.app.pfactivity.AbsImageFeedsFragment;
import com.lorberen.client.app.util.PagerOnForegroundListener;

public abstract class PagerAbsImageFeedsFragment extends AbsImageFeedsFragment implements PagerOnForegroundListener {

    /**
     * The delegate receives this fragment as its PagerOnForegroundListener.
     */
    protected PagerForegroundDelegate delegate = new PagerForegroundDelegate(this);

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        // Each forwarded callback runs after the superclass's version, so the delegate sees the
        // fragment's updated state.
        delegate.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        delegate.onDestroyView();
	}

    /**
     * Answered by the delegate from the callbacks forwarded to it.
     */
    protected boolean isPagerForeground() {
        return delegate.isPagerForeground();
    }

}
