package com.lorberen.client.app.UiBase;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentPagerAdapter that remembers the fragment instance attached for each position: getItem
 * only creates new ones, and a restored pager reuses old instances without calling it.
 */
public abstract class FragmentPagerAdapterBase extends FragmentPagerAdapter {

    protected final Context context;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentPagerAdapterBase(FragmentManager fm, Context ctx) {
        super(fm);
        this.context = ctx;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @return the fragment attached for position, or null if that page has not been created
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
