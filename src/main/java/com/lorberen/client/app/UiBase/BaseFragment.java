/*
 * Fragment base bound to WeplantService that hands itself to the application's ref watcher once
 * destroyed and returns its host as BaseActivity.
 */
package com.lorberen.client.app.UiBase;

import com.github.zaldetra.library.seed.ui.base.SeedBaseFragment;
import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.http.WeplantService;

/**
 * Only have the weplantService
 */
public class BaseFragment extends SeedBaseFragment<WeplantService> {

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the fragment is watched only once its own teardown has
        // finished.
        WeplantApplication.getRefWatcher(getActivity()).watch(this);
    }

    @Override
    public BaseActivity getAty() {
        // Throws ClassCastException if the hosting activity is not a BaseActivity.
        return (BaseActivity) super.getAty();
    }

}
