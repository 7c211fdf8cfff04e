/*
 * Shows the user's favorites in three swipeable tabs. While the data loads, a loading view sits
 * over the tab strip's parent, and tapping it after a failure sets it to loading and asks again.
 * On success the response is kept in the public posts field. Then a pager adapter with one
 * BookmarksFragment per tab is set on the ViewPager and linked to the SlidingTabLayout. Failures
 * show a toast and leave the loading view in its retry state.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.fragment.BookmarksFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class BookmarksActivity extends NetActivity {
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Holds the last successful response body; it is assigned before the pager adapter is set, so
     * it is in place when the pager asks for pages.
     */
    public ApiData.FavorPosts posts;

    @BindView(R.id.sliding_tab)
    SlidingTabLayout tab;
    @BindView(R.id.view_page)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sliding_tab);
        ButterKnife.bind(this);

        // The retry click resets the view to loading before calling loadData again, so repeated
        // failures can be retried any number of times.
        mLoadingView.attach((View) tab.getParent(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setStatusAsLoading();
                loadData();
            }
        });
        loadData();
    }

    @OnClick(R.id.iv_back)
    public void onClickBack() {
        finish();
    }

    private void loadData() {
        http.go(Api.get().getMyFavor(), new HttpCallback<ApiData.FavorPosts>() {
            @Override public void onSuccess(Call<ApiData.FavorPosts> call,
                    Response<ApiData.FavorPosts> response) {
                mLoadingView.detach();
                resetLoadingUi(null);
                posts = response.body();
                // The adapter and tab setup run on each success, so a retried load rebuilds them
                // from scratch.
                FragmentManager fm = getSupportFragmentManager();
                mPagerAdapter = new MyPagerAdapter(fm);

                viewPager.setAdapter(mPagerAdapter);

                tab.setCustomTabView(R.layout.widget_tab_title, R.id.tv_tab);
                tab.setSelectedIndicatorColors(getResources().getColor(R.color.topic_tag));
                tab.setDistributeEvenly(true);
                tab.setViewPager(viewPager);
            }

            @Override public void onError(int errCode, String errMsg) {
                resetLoadingUi(errMsg);
            }

            // Does nothing once the loading view is detached. A null or empty message detaches it;
            // any other message is toasted and switches the view to retry.
            private void resetLoadingUi(String errMsg) {
                if (!mLoadingView.isAttached()) {
                    return;
                }
                if (StringUtil.isEmpty(errMsg)) {
                    mLoadingView.detach();
                } else {
                    Tst.warn(BookmarksActivity.this, errMsg);
                    mLoadingView.setStatusAsRetry();
                }
            }
        });
    }

    /**
     * Builds the Intent that opens this screen from the given context.
     */
    public static Intent newIntent(Context aty) {
        return new Intent(aty, BookmarksActivity.class);
    }

    /**
     * The page count comes from the title array. Each position is passed to
     * BookmarksFragment.newInstance, and the same index picks the title, so reordering the array
     * changes the labels but not the fragment each tab gets.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private static String[] PAGES_TITLE = {"答案", "帖子", "农场",};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGES_TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            return BookmarksFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGES_TITLE[position];
        }
    }
}
