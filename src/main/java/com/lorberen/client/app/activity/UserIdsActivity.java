/*
 * Shows a list of users whose ids arrive in the launching intent, with an optional bottom button
 * that opens a recommendation screen. onCreate reads the ids, title and flags from the intent, but
 * prefers ids from saved state after recreation, and adds the nested list fragment only when the
 * container holds none. The ids reach the fragment as one string built by StringUtil.LongIds2str,
 * and the fragment passes that string to getUserInfos to load its rows. When the recommendation
 * screen returns followed ids, they are appended to mIds and a new fragment replaces the old one,
 * so the list loads again with the grown id list.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class UserIdsActivity extends NetActivity {
    private static final String EXTRA_IDS = "ids";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SHOW_FOCUS_BTN = "focus_btn";
    private static final String EXTRA_SHOW_FOCUS_MORE_BTN = "focus_more_btn";
    /**
     * Request code for the recommendation screen; onActivityResult matches on it to know the
     * returned intent carries followed ids under "focusIds".
     */
    private static final int FOCUS_MORE_USER = 0;

    @BindView(R.id.titlebar) TitleBarView titleBar;
    @BindView(R.id.vs_bottom) ViewStub viewStub;

    /**
     * Ids of the listed users and the source for every fragment built. It grows when more users
     * are followed and is saved in onSaveInstanceState, so additions survive recreation.
     */
    private ArrayList<Long> mIds;
    private boolean mShowFocus;
    /**
     * Fragment currently in the container; null until onCreate finds a restored one or
     * initFragment creates one.
     */
    private UserListFragment fragment;

    /**
     * showFocusBtn controls the follow button on each row, while placeFocusMoreUserBtn decides
     * whether the bottom follow-more button is inflated at all.
     */
    public static Intent newIntent(Context context, ArrayList<Long> ids, String title,
                                   boolean showFocusBtn, boolean placeFocusMoreUserBtn) {
        Intent intent = new Intent(context, UserIdsActivity.class);
        intent.putExtra(EXTRA_IDS, ids);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_FOCUS_BTN, showFocusBtn);
        intent.putExtra(EXTRA_SHOW_FOCUS_MORE_BTN, placeFocusMoreUserBtn);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        //init data
        mIds = (ArrayList<Long>) getIntent().getSerializableExtra(EXTRA_IDS);
        // The saved copy wins over the intent extra because the intent holds only the ids from
        // launch, while mIds may have grown through onActivityResult before the activity was
        // recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_IDS))
            mIds = (ArrayList<Long>) savedInstanceState.getSerializable(EXTRA_IDS);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleBar.setTitle(title);
        mShowFocus = getIntent().getBooleanExtra(EXTRA_SHOW_FOCUS_BTN, false);
        boolean showFocusMoreUser = getIntent().getBooleanExtra(EXTRA_SHOW_FOCUS_MORE_BTN, false);
        if (showFocusMoreUser)
            initFocusMoreBtn();

        // After recreation the fragment manager restores the previous fragment into the container,
        // so a new one is added only when none is found; adding it every time would stack a second
        // list.
        fragment = (UserListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null)
            initFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current, possibly grown id list for onCreate to prefer over the launch
        // extras.
        outState.putSerializable(EXTRA_IDS, mIds);
    }

    /**
     * Builds a list fragment from the whole current mIds. An existing fragment is replaced, which
     * makes the new one load the full list again; commitAllowingStateLoss lets this run from
     * onActivityResult even if state has already been saved. Otherwise the first fragment is added
     * with a plain commit. newInstance is static, so calling it through a null fragment field
     * still works.
     */
    private void initFragment() {
        String idsStr = StringUtil.LongIds2str(mIds);
        if (fragment != null) {
            fragment = fragment.newInstance(idsStr, mShowFocus);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        } else {
            fragment = fragment.newInstance(idsStr, mShowFocus);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    /**
     * tv_bottom exists only after the stub is inflated, so the lookup must follow inflate; the
     * view is then styled as a highlighted button with a plus icon to the left of its label.
     */
    private void initFocusMoreBtn() {
        viewStub.inflate();
        TextView tvBottom = ButterKnife.findById(this, R.id.tv_bottom);
        tvBottom.setTextColor(getResources().getColor(R.color.text_highlight));
        tvBottom.setBackgroundResource(R.drawable.bg_fills);
        tvBottom.setCompoundDrawablePadding(DensityUtils.dp2px(this, 4));
        WidgetUtil.setTextIcon(this, R.id.tv_bottom, "关注更多用户", R.drawable.icon_plus_green, DrawablePosition.LEFT);

        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getAty(), RecommendUserActivity.class);
                // Started for a result so onActivityResult can receive the ids followed on the
                // recommendation screen.
                startActivityForResult(intent, FOCUS_MORE_USER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FOCUS_MORE_USER) {
            // A cancelled or empty result leaves the list unchanged.
            if (resultCode != RESULT_OK || data == null)
                return;
            ArrayList<Long> focusIds = (ArrayList<Long>) data.getSerializableExtra("focusIds");
            // Followed ids go to the end of mIds and are not checked against existing ones, so an
            // id already present ends up in the list twice. initFragment then rebuilds the
            // fragment from the whole list.
            mIds.addAll(focusIds);
            initFragment();
        }
    }

    /**
     * List page that loads users for the id string in its arguments and shows each one in an
     * AvatarTextsView row.
     */
    public static class UserListFragment extends PtrListFragment<User> {
        private String ids;
        private boolean showFocus;

        /**
         * Values travel in arguments rather than fields, so a fragment the framework recreates
         * gets the same id string and flag back.
         */
        public static UserListFragment newInstance(String ids, boolean showFocusBtn) {
            UserListFragment fragment = new UserListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_IDS, ids);
            bundle.putBoolean(EXTRA_SHOW_FOCUS_BTN, showFocusBtn);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Read back from the arguments set in newInstance on every creation, including after
            // recreation.
            ids = getArguments().getString(EXTRA_IDS);
            showFocus = getArguments().getBoolean(EXTRA_SHOW_FOCUS_BTN);

            // The list starts empty; each row uses the row_avatar_text_view layout, which holds
            // the AvatarTextsView looked up in onRowConvert.
            init(getBuilder(R.layout.row_avatar_text_view, new ArrayList<>())
                    .disableNetworkCache()
                    .build());

            //init recycler view
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, User user, int position) {
            AvatarTextsView atv = holder.getView(R.id.atv);
            // One flag for all rows: either every row shows the follow button or none does.
            atv.showFocusButton(showFocus);
            FocusCommon.atvSetData(getActivity(), atv, user, http);
        }

        @Override
        protected List<User> onProvideItemsInResponse(Response response) {
            // The body is cast as the whole page of users, which holds as long as the request is
            // getUserInfos, whose callback is typed List<User>.
            return (List<User>) response.body();
        }

        @Override
        public void onLoadData(WeplantService service, final boolean freshing) {
            // Requests every user for the id string in one call. The callback reverses the item
            // list in place after the update, so users that arrive in the order A, B, C are shown
            // as C, B, A.
            httpGo(service.getUserInfos(ids), freshing, new HttpLoadListCallback<List<User>, User>() {
                @Override
                public void onAfterUpdate(Response<List<User>> response) {
                    Collections.reverse(getItems());
                }
            });
        }
    }
}
