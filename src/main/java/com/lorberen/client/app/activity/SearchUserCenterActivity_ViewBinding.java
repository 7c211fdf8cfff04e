/*
 * Binds and releases the five view fields of SearchUserCenterActivity. The constructors look up
 * each field by id under a root view, by default the window's decor view, and assign it directly
 * into the activity's package-visible fields. unbind nulls them again and may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class SearchUserCenterActivity_ViewBinding implements Unbinder {
    private SearchUserCenterActivity target;

    @UiThread
    public SearchUserCenterActivity_ViewBinding(SearchUserCenterActivity target) {
        // Uses the decor view as root, so the whole activity layout is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchUserCenterActivity_ViewBinding(SearchUserCenterActivity target, View source) {
        this.target = target;

        // A required lookup throws, naming the field, when the id is absent. A layout missing any
        // of these views therefore fails at bind time rather than later.
        target.includeLayout = Utils.findRequiredView(source, R.id.search_bar, "field 'includeLayout'");
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
        target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", ClearEditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvf, "field 'recyclerView'", RecyclerViewFinal.class);
        target.emptyView = Utils.findRequiredView(source, R.id.lv_empty_view, "field 'emptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchUserCenterActivity target = this.target;
        // A second unbind throws, because target was cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.includeLayout = null;
        target.titleBar = null;
        target.etKeyword = null;
        target.recyclerView = null;
        target.emptyView = null;
    }
}
