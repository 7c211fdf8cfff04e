/*
 * Pull-to-refresh grid fragment that forwards visibility and view lifecycle callbacks to a
 * PagerForegroundDelegate. Subclasses then receive pagerOnForeground once their page is both
 * visible and has its view created, and can ask isPagerForeground at any time.
 */
package com.lorberen.client.app.UiBase;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.app.util.PagerOnForegroundListener;

public abstract class PagerPtrGridFragment<T> extends PtrGridFragment<T>
        implements PagerOnForegroundListener {

    protected PagerForegroundDelegate delegate = new PagerForegroundDelegate(this);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs first so the delegate reads the updated hint.
        super.setUserVisibleHint(isVisibleToUser);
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

    protected boolean isPagerForeground() {
        return delegate.isPagerForeground();
    }
}
