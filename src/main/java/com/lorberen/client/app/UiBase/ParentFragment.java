package com.lorberen.client.app.UiBase;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A fragment that hosts child fragments.
 */
public abstract class ParentFragment extends BaseFragment {

    /**
     * @return the child fragment currently shown, or null before it is added
     */
    public abstract Fragment getSubFragment();

    /**
     * Results that reach this fragment (e.g. passed on by the host activity) go on to the
     * children, which may have started the request through the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
