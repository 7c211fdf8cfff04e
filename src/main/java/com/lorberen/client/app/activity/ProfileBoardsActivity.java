/*
 * Shows a user's profile as four pager tabs, one per PageType, each titled with a count over a
 * label. onCreate resolves uid, defaulting to the current user, and initView wires the title bar,
 * the pager and the tab header. setSummary stores counts, marks them loaded and invalidates the
 * tab strip so titles are rebuilt. The title bar's right button starts a result chain: request 1
 * returns an option, and the album option opens a photo picker under request 2, whose first pick
 * goes to upload.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.FragmentPagerAdapterBase;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.pfactivity.CreateBoardActivity;
import com.lorberen.client.app.pfactivity.PfImageUploadActivity;
import com.lorberen.client.app.pfactivity.ProfileBoardsFragment;
import com.lorberen.client.app.pfactivity.ProfileImageFragment;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.widget.TitleBarView;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

public class ProfileBoardsActivity extends NetActivity {
    public static final String EXTRA_UID = "uid";
    @BindView(R.id.titlebar) TitleBarView titlebar;
    @BindView(R.id.tab_header) SlidingTabLayout tabHeader;
    @BindView(R.id.view_pager) ViewPager viewPager;
    /**
     * Starts as an empty summary so tab titles can be built before loading. They show "--" until
     * a summary is set.
     */
    private PfApiData.ProfileSummary summary = new PfApiData.ProfileSummary();
    /**
     * False until setSummary runs; while false, getPageTitle shows "--" instead of counts.
     */
    private boolean summaryLoaded;
    private long uid;

    public PfApiData.ProfileSummary getSummary() {
        return summary;
    }

    public void setSummary(PfApiData.ProfileSummary summary) {
        this.summary = summary;
        this.summaryLoaded = true;
        // Makes the tab header redraw, so titles are rebuilt from the new summary.
        tabHeader.invaliteTabStrip();
    }

    public long getUid() {
        return uid;
    }

    /**
     * Constant order sets tab order: getItem and getPageTitle index values() by position, so 0 is
     * BOARDS and 3 is FOLLOWED, and getCount returns 4. A new constant adds a tab and needs a case
     * in both switches.
     */
    private enum PageType {
        BOARDS("创建的方案"),
        COLLECTIONS("全部图片"),
        LIKES("喜欢的图片"),
        FOLLOWED("关注的方案");
        public final String title;

        PageType(String title) {
            this.title = title;
        }
    }

    private boolean isSummaryLoaded() {
        // Until a summary is set, every tab shows "--".
        return summaryLoaded;
    }

    public static Intent newIntent(Context context,long uid) {
        return newIntent(context).putExtra(EXTRA_UID,uid);
    }
    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileBoardsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_boards);
        ButterKnife.bind(this);

        // Without EXTRA_UID the current user's uid is used, so newIntent(context) opens one's own
        // profile.
        uid = getIntent().getLongExtra(EXTRA_UID, ApiTools.getInstance().getMe().uid);

        initView();
    }

    private void initView() {
        // Only the current user's profile gets the new-board icon; other users get 0 as the icon.
        titlebar.setRightIcon(ApiTools.getInstance().isMe(uid) ? R.drawable.ic_new_board : 0);
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 matches the first case in onActivityResult.
                startActivityForResult(new Intent(ProfileBoardsActivity.this, NewBoardOptionActivity.class), 1);
            }
        });

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);

        tabHeader.setCustomTabView(R.layout.tab_header_all_boards, R.id.tv_tab);
        tabHeader.setSelectedIndicatorColors(CompatUtil.getColor(this, R.color.topic_tag));
        tabHeader.setDistributeEvenly(true);
        tabHeader.setViewPager(viewPager);
        tabHeader.getTabStrip().setSelectedIndicatorThickness(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored before any request code is
        // handled.
        if (resultCode != RESULT_OK || data == null) return;

        switch (requestCode) {
            case 1:
                // "id" holds an Option ordinal and defaults to 0, the first constant; a value
                // outside the range throws ArrayIndexOutOfBoundsException.
                NewContentActivity.Option option =
                        NewContentActivity.Option.values()[data.getIntExtra("id", 0)];
                switch (option) {
                    case NEW_BOARD:
                        startActivity(CreateBoardActivity.newIntentForCreate(this));
                        break;
                    case WEB_UPLOAD_IMAGE:
                        startActivity(WebCrawlerActivity.newIntentCrawlImage(this, null));
                        break;
                    case ALBUM_UPLOAD_IMAGE:
                        // Opened under request code 2 with a photo count of 1, so a single pick
                        // comes back.
                        PhotoPicker.builder().setShowGif(true).setCaptureSaveDir("我会种")
                                .setPhotoCount(1)
                                .start(this, 2);
                        break;
                }
                break;
            case 2:
                ArrayList<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Only the first selected path is uploaded, which matches the photo count of 1 set
                // above.
                startActivity(PfImageUploadActivity.newIntent(this, list.get(0)));
                break;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapterBase {
        public MyPagerAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public Fragment getItem(int position) {
            // An unmatched position falls to the default branch, which shares the BOARDS case and
            // yields a Summary fragment.
            switch (PageType.values()[position]) {
                case COLLECTIONS:
                    return new ProfileImageFragment.Collections();
                case LIKES:
                    return new ProfileImageFragment.Likes();
                case FOLLOWED:
                    return new ProfileBoardsFragment.Followed();
                default:
                case BOARDS:
                    return new ProfileBoardsFragment.Summary();
            }
        }

        @Override
        public int getCount() {
            return PageType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // -1 means "not loaded" and is rendered as "--" below.
            int count = -1;
            if (isSummaryLoaded()) {
                switch (PageType.values()[position]) {
                    case COLLECTIONS:
                        count = summary.countCollections;
                        break;
                    case LIKES:
                        count = summary.countLikes;
                        break;
                    case FOLLOWED:
                        count = summary.countFollows;
                        break;
                    case BOARDS:
                    default:
                        // The board count comes from the size of the boards list; the other tabs
                        // read stored counters.
                        count = summary.boards.size();
                        break;
                }
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // With countLikes 12, the title is "12" at size 20, a line break, then the label at
            // size 12.
            builder.append(SpannedStringUtil.newSized(20, count < 0 ? "--" : String.valueOf(count)));
            builder.append("\n");
            builder.append(SpannedStringUtil.newSized(12, PageType.values()[position].title));
            return builder;
        }
    }
}
