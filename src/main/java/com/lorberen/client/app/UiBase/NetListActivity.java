/*
 * Activity for a single list fragment, in which tapping the title bar scrolls the list to the top
 * and activity results are passed down to that fragment.
 */
package com.lorberen.client.app.UiBase;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class NetListActivity extends NetActivity {

    private TitleBarView titleBar;
    /**
     * Null until initView has run.
     */
    protected final TitleBarView getTitleBar() {
        return titleBar;
    }

    /**
     * Subclasses must call this after the layout with titlebar is set, or findById returns null.
     */
    protected void initView() {
        titleBar = (TitleBarView) ButterKnife.findById(this, R.id.titlebar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the title bar sends the list back to its top.
                getFragment().scrollToTop();
            }
        });
    }

    protected SeedPtrRecyclerViewFragment getFragment() {
        // Looked up on every call, so the layout must hold a list_fragment.
        return (SeedPtrRecyclerViewFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    // 如果在 Fragment 中，使用 startActivityForResult，则会被强制变成返回给父类的 Activity 里处理
    // 处理方式就是，这里手动往子Fragment转发一下
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, after the activity's own handling.
        getFragment().onActivityResult(requestCode, resultCode, data);
    }

}
