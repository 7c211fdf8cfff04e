/*
 * Home timeline shown in one of two forms: AsSub puts a single PostFeedsFragment in a child
 * container, and AsTab shows a two-page ViewPager under a tab strip. Both set up the same title
 * bar. The left button opens search and the right button opens the new-content screen for a
 * result. The right button's badge flag is cached in a static field and saved through MiscSP.
 * Results for that screen and double clicks on the tab go to whatever getSubFragment returns,
 * which each subclass decides.
 */
package com.lorberen.client.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.zaldetra.library.seed.ui.base.UiFeatures;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.FragmentPagerAdapterBase;
import com.lorberen.client.app.UiBase.ParentFragment;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.NewContentActivity;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.pfactivity.ImageFeedsFragment;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.RadioGroupTab;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;

/**
 * app首页，包含tab和action menu，需自行实现动态获取后要做的事情（显示小黄点）
 */
public abstract class TimelineFragment extends ParentFragment implements RadioGroupTab
        .OnDoubleClick {
    /**
     * Request code for the new-content screen; onActivityResult compares against it.
     */
    public static final int REQUEST_NEW_CONTENT_SELECT = 1;

    /**
     * 子类通用的titlebar初始化
     */
    private static void initTitlebar(final HomeActivity activity, final TitleBarView titlebar) {
        // 小黄点只需要在获取动态后设置1次显示即可
        titlebar.showRightIconBadge(isPlusShowBadge());

        // The first listener handles the left button (search with an empty keyword) and the second
        // handles the right button (new content).
        titlebar.setLeftRightClickListener(new View.OnClickListener() { // titlebar
            @Override
            public void onClick(View v) {
                // 搜索
                UiCommon.startSearchActivity(activity, null, "");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入发布页面
                Stat.getInstance().record(StatEvent.post_new);

                // 隐藏(无论点击还是后台cancel)+持久化
                titlebar.showRightIconBadge(false);
                // Clears the cached flag and saves the click, so later title bars in either
                // subclass also start without the badge.
                onPlusClicked();

                Intent intent = new Intent(activity, NewContentActivity.class);
                // Started from the activity with this request code; onActivityResult below handles
                // the same code.
                activity.startActivityForResult(intent, REQUEST_NEW_CONTENT_SELECT);
            }
        });
    }

    /**
     * null means the saved value has not been read yet.
     */
    private static Boolean mIsPlusShowBadge; // static只在内存中，App被killed后就会丢失

    /**
     * 是否要显示小黄点
     */
    private static boolean isPlusShowBadge() {
        // Reads storage only the first time; after that the cached value is returned until
        // onPlusClicked changes it.
        if (mIsPlusShowBadge == null) {
            mIsPlusShowBadge = MiscSP.isPlusShowBadge();
            L.d(TAG, "isPlusShowBadge() first init = " + mIsPlusShowBadge);
        }
        return mIsPlusShowBadge;
    }

    /**
     * 发布被点击+点击被忽略
     */
    private static void onPlusClicked() {
        // Memory and storage are updated together so the cache and the saved value stay the same.
        mIsPlusShowBadge = false; // 更新内存
        MiscSP.savePlusClicked(); // 持久化
    }

    /**
     * 其他tab创建后，依然保持双击该效果
     */
    @Override
    public void onDoubleClick() {
        Stat.getInstance().record(StatEvent.feeds_doubleclick);
        // Does nothing beyond the stat unless the current sub-fragment can scroll back to the top.
        if (getSubFragment() instanceof UiFeatures.BackTopListener) {
            ((UiFeatures.BackTopListener) getSubFragment()).onBackTop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_NEW_CONTENT_SELECT:
                // Only the current sub-fragment and the result code are passed on; the Intent data
                // is not used for this request.
                NewContentActivity.onSelect(getSubFragment(), resultCode);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * fragment动态加载
     */
    public static class AsSub extends TimelineFragment {

        @BindView(R.id.titlebar)
        TitleBarView titlebar;
        private Unbinder unbinder;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_timeline, container, false);
            // Kept so onDestroyView can clear the bound views.
            unbinder = ButterKnife.bind(this, view);
            initView(savedInstanceState);
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        private void initView(Bundle savedInstanceState) {
            initTitlebar((HomeActivity) getActivity(), titlebar);

            // Tapping the title bar scrolls to the top. The cast expects the tagged child to be an
            // AbsPostFeedsFragment, which the PostFeedsFragment added below satisfies.
            titlebar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AbsPostFeedsFragment) getSubFragment()).scrollToTop();
                }
            });

            // 初始时 AbsPostFeedsFragment
            if (savedInstanceState == null) {
                Fragment fragment = new PostFeedsFragment();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.frame_fragment, fragment, "SUB_FRAGMENT")
                        .commit();
            }
        }

        @Override
        public Fragment getSubFragment() {
            // The tag has to match the one used when the child was added; it returns null if
            // nothing was added.
            return getChildFragmentManager().findFragmentByTag("SUB_FRAGMENT");
        }
    }

    /**
     * tab静态加载
     */
    public static class AsTab extends TimelineFragment {
        /**
         * Sets both the page count and the titles; index 1 is the image feed page.
         */
        private static String[] PAGES_TITLE = new String[]{"动态", "方案", };

        @BindView(R.id.titlebar)
        TitleBarView titlebar;
        @BindView(R.id.tab_title)
        SlidingTabLayout tabTitle;
        @BindView(R.id.view_pager)
        ViewPager viewPager;
        private Unbinder unbinder;

        private MyPagerAdapter pagerAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_tab_timeline, container, false);
            unbinder = ButterKnife.bind(this, view);
            initView();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        private void initView() {
            // Uses the child fragment manager so the pages are nested inside this fragment.
            pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), getActivity());
            viewPager.setAdapter(pagerAdapter);

            tabTitle.setCustomTabView(R.layout.widget_tab_title, R.id.tv_tab);
            tabTitle.setSelectedIndicatorColors(CompatUtil.getColor(getContext(), R.color.topic_tag)); // 滑动条的颜色
            tabTitle.setDistributeEvenly(true); // setViewPager前，均分
            tabTitle.setViewPager(viewPager);

            // Title bar setup comes after the pager and tabs are wired.
            initTitlebar((HomeActivity) getActivity(), titlebar);
        }

        @Override
        public Fragment getSubFragment() {
            // The page the pager is showing right now.
            return pagerAdapter.getFragment(viewPager.getCurrentItem());
        }

        public Fragment getSubFragment(int position) {
            return pagerAdapter.getFragment(position);
        }

        private class MyPagerAdapter extends FragmentPagerAdapterBase {

            public MyPagerAdapter(FragmentManager fm, Context context) {
                super(fm, context);
            }

            @Override
            public int getCount() {
                return PAGES_TITLE.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Position 1 gives the image feed; every other position gives a post feed.
                switch (position) {
                    case 1:
                        return new ImageFeedsFragment();
                    default:
                        return new PostFeedsFragment();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGES_TITLE[position];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // Records the stat each time the pager reports page 1 as the primary item.
                if (position == 1) {
                    Stat.getInstance().record(StatEvent.project_page);
                }
            }
        }
    }

}
