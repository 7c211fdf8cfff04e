/*
 * Shows one fragment at a time in R.id.fragment_placeholder, chosen by the checked button of a
 * RadioGroup; each Item pairs a button with a fragment and tag. A checked change hides the other
 * added fragments, adds or shows the chosen one, and reports its index to the optional
 * TabShownListener. A tap on the already checked button instead reaches the fragment's
 * OnDoubleClick. The current index goes into the saved-state Bundle, and with fragments found
 * again by tag, the same tab is rebuilt after recreation.
 */
package com.lorberen.client.app.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorberen.client.R;
import com.zhy.utils.L;

/**
 * 输入参数：
 * 1. 一批 RadioButton
 * 2. RadioGroup
 * 3. Fragment数组
 * 4. FragmentActivity（因为Fragment有可能是 Support 包里的）
 * <p/>
 * 需要实现的功能：
 * 1. 点击 RadioButton 后自动切换到对应的 Fragment（在初始化时就实现点击后的处理）
 * 2. 同一时间只显示一个 Fragment
 */
public class RadioGroupTab {

    public static final String TAG = "RadioGroupTab";

    private static final String SAVE_ENTRY_TAB_INDEX = "tabIndex";

    /**
     * Holds the id set by the checked-change callback and cleared by the click that follows it. A
     * value of 0 means the next click on the checked button is a repeat tap.
     */
    private int mCheckedRadioId;

    private final Item[] mTabItems;
    private FragmentActivity mActivity;
    private TabShownListener tabShownListener;
    private int mTabIndex;

    /**
     * @param tabShownListener         可为 null
     */
    public RadioGroupTab(Item[] tabItems, RadioGroup radioGroup, FragmentActivity activity, Bundle savedInstanceState, TabShownListener tabShownListener, int tabIndex) {
        mTabItems = tabItems;
        mActivity = activity;
        this.tabShownListener = tabShownListener;
        // Restoring before the first check lets switchTab show the fragments the FragmentManager
        // kept, found by tag, instead of adding second copies.
        restoreStateSavedFragments(savedInstanceState);
        // The listener must be in place before setChecked below, so that the initial check runs
        // switchTab and shows the first fragment.
        initRadioGroup(radioGroup);

        mTabIndex = tabIndex;
        if (savedInstanceState != null) {
            // A saved Bundle overrides the passed index, and getInt gives 0 if the key is missing.
            // The index must lie within mTabItems.
            mTabIndex = savedInstanceState.getInt(SAVE_ENTRY_TAB_INDEX);
        }
        mTabItems[mTabIndex].radioButton.setChecked(true);
        // This check came from code, not a tap, so the next tap on this tab is a repeat tap.
        mCheckedRadioId = 0;
    }

    private void onRadioClicked(int radioId) {
        for (int i = 0; i < mTabItems.length; ++i) {
            if (radioId == mTabItems[i].radioButton.getId()) {
                switchTab(i);
            }
        }
    }

    private Item getItemByRadioId(int radioId) {
        for (Item item : mTabItems) {
            if (radioId == item.radioButton.getId()) {
                return item;
            }
        }
        return null;
    }

    private void initRadioGroup(RadioGroup radioGroup) {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // During a tap on a new button this runs before the click listener, so the id stored
            // here lets onClick tell a first tap from a repeat.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                L.d(TAG, "onCheckedChanged");
                onRadioClicked(checkedId);
                mCheckedRadioId = checkedId;
            }
        });

        for (RadioGroupTab.Item item : mTabItems) {
            item.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刚被选中时只清除标记；再次点击已选中的 Tab 时通知其 Fragment
                    if (mCheckedRadioId == v.getId()) {
                        mCheckedRadioId = 0;
                    } else {
                        Item item = getItemByRadioId(v.getId());
                        if (item.fragment instanceof OnDoubleClick) {
                            ((OnDoubleClick) item.fragment).onDoubleClick();
                        }
                    }
                }
            });
        }
    }

    private void restoreStateSavedFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        for (Item item : mTabItems) {
            Fragment fragment = fragmentManager.findFragmentByTag(item.fragmentTag);
            if (fragment != null) {
                item.fragment = fragment;
            }
        }
    }


    private void hideAddedTabs(int showTabIndex) {
        for (int i = 0; i < mTabItems.length; ++i) {
            // Every Item needs a fragment set, since each one's state is read here. Fragments not
            // yet added need no hiding.
            if (i != showTabIndex && mTabItems[i].fragment.isAdded() && !mTabItems[i].fragment.isHidden()) {
                L.d(TAG, "hide tab " + i);
                FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(mTabItems[i].fragment);
                fragmentTransaction.commit();
            }
        }
    }

    public int getCurrentTabIndex() {
        return mTabIndex;
    }

    private void switchTab(int index) {
        L.d(TAG, "switchTab(" + index + ")");
        Fragment showFragment = mTabItems[index].fragment;
        String showTag = mTabItems[index].fragmentTag;
        hideAddedTabs(index);

        L.d(TAG, "show tab " + index);
        // On first display a fragment is added with its tag, which is the tag
        // restoreStateSavedFragments later looks up. After that it is only shown.
        if (!showFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_placeholder, showFragment, showTag);
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.show(showFragment);
            fragmentTransaction.commit();
        }

        // The index is stored before the listener runs, so getCurrentTabIndex already returns the
        // new index inside onTabShown.
        mTabIndex = index;
        if (tabShownListener != null) {
            tabShownListener.onTabShown(index);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the index that the constructor reads back when given this Bundle.
        savedInstanceState.putInt(SAVE_ENTRY_TAB_INDEX, mTabIndex);
    }

    public void onActivityRestart() {
        for (Item item : mTabItems) {
            // Only fragments that are added, visible and implement OnActivityRestart receive the
            // callback.
            if (item.fragment.isAdded() && !item.fragment.isHidden() && item.fragment instanceof OnActivityRestart) {
                ((OnActivityRestart) item.fragment).onActivityRestart();
            }
        }
    }

    /**
     * Tab pairing filled in by the caller. fragmentTag must differ between tabs because fragments
     * are found again by it.
     */
    public static class Item {
        public RadioButton radioButton;
        public Fragment fragment;
        public String fragmentTag;
    }

    public interface OnActivityRestart {
        void onActivityRestart();
    }

    public interface TabShownListener {
        void onTabShown(int index);
    }

    public interface OnDoubleClick {
        void onDoubleClick();
    }

}
