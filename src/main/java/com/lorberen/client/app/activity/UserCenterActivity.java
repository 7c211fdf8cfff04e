/*
 * Shows one user's profile page for the uid carried in the launching intent. initViews reads that
 * uid before postLoadData runs, and loadData fetches the personal data twice: first from cache
 * only, then from the network. Each result goes through showUserInfo, which fills the header,
 * counters and products strip, and adds chat and follow controls only on another user's page. A
 * spinner picks a feed type and places a FeedsFragment, whose reported total switches between the
 * list and the empty state. The toolbar menu shows a spinning view until requestDataFinish turns
 * true, and after that its icons follow the app bar's collapse state.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.bean.Enum.DynamicType;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.fragment.AbsPostFeedsFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.Consts;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FeedHttpResponse;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.VipUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AppBarStateChangeListener;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.DoubleTextView;
import com.lorberen.client.app.widget.FocusBillboardView;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the avatar, cover, info text and counters; showUserInfo attaches
 * the listeners for all of them except the avatar.
 */
public class UserCenterActivity extends NetActivity implements View.OnClickListener {

    public static final String TAG = "UserCenterActivity";

    /**
     * The three request codes route results in onActivityResult, so each one must stay distinct.
     */
    private static final int REQUEST_CODE_OPTION_ACTION = 1;
    private static final int REQUEST_CODE_MANAGE_RIGHTS = 2;
    private static final int REQUEST_CHANGE_BKG_RESULT = 3;
    /**
     * newIntent writes the literal "uid", which must keep matching this key or initViews reads the
     * default 0.
     */
    private static final String EXTRA_UID = "uid";
    /**
     * Set in onPrepareOptionsMenu and null until then; setTitleBarIcon does nothing while it is
     * null.
     */
    private MenuItem rightMenu;


    /**
     * 最近访客
     */
    private static final String VISITOR_TITLE = "最近访客";

    /**
     * 关注的人
     */
    public static final String FOCUSED_TITLE = "关注的人";
    /**
     * 粉丝
     */
    public static final String FOCUSING_TITLE = "粉丝";

    @BindView(R.id.iv_pager_header)
    SimpleDraweeView ivPagerHeader;
    @BindView(R.id.iv_avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_signature)
    TextView mTvSignature;
    @BindView(R.id.tv_info)
    TextView mTvInfo;
    @BindView(R.id.credit_fans)
    DoubleTextView mCreditFans;
    @BindView(R.id.credit_following)
    DoubleTextView mCreditFollowing;
    @BindView(R.id.credit_visitors)
    DoubleTextView mCreditVisitors;
    @BindView(R.id.credit_topic)
    DoubleTextView mCreditTopic;
    @BindView(R.id.credit_container)
    LinearLayout mCreditContainer;
    @BindView(R.id.tv_count_feeds)
    TextView tvCountFeeds;
    @BindView(R.id.tv_no_post)
    TextView tvNoPost;
    @BindView(R.id.spinner)
    Spinner mSpinner;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.btn_new)
    TextView btnNew;
    @BindView(R.id.container_feeds_empty)
    LinearLayout containerFeedsEmpty;

    @BindView(R.id.container_products)
    LinearLayout containerProducts;
    @BindView(R.id.root_products)
    ViewGroup rootProducts;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.layout_appbar)
    AppBarLayout mLayoutAppbar;
    @BindView(R.id.viewstub_contact)
    ViewStub mVSContact;
    /**
     * Assigned only in initMsgAndFocusBtn, so it stays null on your own page; toggleRecommendUser
     * and toggleFocusUser depend on it.
     */
    private HorizontalScrollView hsvRecommendUser;
    private ImageView ivToggleRecommendUser;
    /**
     * Replaced on every showUserInfo call with the profile of the latest response, cached or
     * fresh.
     */
    private Profile mProfile;
    private boolean mIsMe;
    /**
     * Last non-negative feed total from onFeedsLoaded; a negative report keeps the previous value.
     */
    private int feedsCountSave;
    /**
     * 当前被访问的用户
     */
    private long mUid;
    /**
     * Whole response of the latest successful load; the counter click handlers and the follow
     * logic read its lists.
     */
    private ApiData.PersonalData mPersonalData;
    private MenuItem searchMenu;
    /**
     * Written by the app bar listener and read by setTitleBarIcon. Because it is static, every
     * instance of the activity shares one value.
     */
    private static AppBarStateChangeListener.State mState;
    /**
     * Stays false until the first load finishes, whether it succeeds or fails without a retry;
     * while false the menu shows the spinning view instead of the more icon.
     */
    private boolean requestDataFinish = false;

    /**
     * @param context Context
     * @param uid     用户ID
     * @return 我的首页
     */
    public static Intent newIntent(Context context, long uid) {
        // Builds the intent that opens this page; the uid becomes mUid in initViews.
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        // Views must be bound before initViews touches them, and initViews must set mUid before
        // the posted loadData reads it.
        ButterKnife.bind(this);
        // Registration lets the onEvent methods receive update events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        postLoadData(true);
    }

    /**
     * Defers loadData through post instead of calling it directly, so callbacks can start the next
     * load without nesting it.
     */
    private void postLoadData(final boolean isFirstTime) {
        post(new Runnable() {
            @Override
            public void run() {
                loadData(isFirstTime);
            }
        });
    }

    private void loadData(final boolean isFirstTime) {

        L.d(TAG, "loadData() isFirstTime =" + isFirstTime);
        // The first pass asks the cache only; every later pass, including event reloads, goes to
        // the network. On a cache hit the cached data shows at once and a network refresh follows.
        // On a cache miss the 504 branch below starts the network load.
        Call<ApiData.PersonalData> call = isFirstTime ? Api.getCacheOnly().getPersonalData(mUid) : Api.get().getPersonalData(mUid);
        http.go(call, new HttpCallback<ApiData.PersonalData>() {

            @Override
            public void onSuccess(Call<ApiData.PersonalData> call, Response<ApiData.PersonalData> response) {
                L.d(TAG, "loadData() onSuccess isFirstTime =" + isFirstTime);

                // A successful cached pass always schedules the network pass, so cached data is
                // soon replaced by fresh data.
                if (isFirstTime) {
                    postLoadData(false);
                }
                // Set on the cached success too, so the menu spinner stops after the first pass
                // even while the network refresh is still running.
                requestDataFinish = true;

                mPersonalData = response.body();
                if (mPersonalData != null) {
                    showUserInfo(mPersonalData);
                    // Records this user's VIP flag under mUid each time data arrives.
                    VipUtil.getInstance().setIsVip(mUid, mPersonalData.isVIP);
                }

            }

            @Override
            public void onError(int errCode, String errMsg) {
                L.d(TAG, "loadData() onError isFirstTime =" + isFirstTime);
                // A 504 from the cache-only call posts a network load instead of warning the user,
                // so a cache miss on the first pass leads to a fresh request.
                if (errCode == 504 && isFirstTime) {
                    postLoadData(false);
                } else {
                    // Any error other than a first-pass 504 ends loading: the flag lets the
                    // spinner stop, the icons are restored, and the message is shown.
                    requestDataFinish = true;
                    setTitleBarIcon();
                    Tst.warn(getAty(), errMsg);
                }

            }
        });
    }


    /**
     * Reloads from the network when user info changes, which runs showUserInfo again.
     */
    public void onEvent(UiEvent.UpdateUserInfo event) {
        postLoadData(false);
    }


    /**
     * Only the avatar image is refreshed; the other profile data is not reloaded.
     */
    public void onEvent(UiEvent.UpdateAvatar event) {

        FrescoUtil.setAvatarImage(avatar, mUid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs once per successful load, usually twice per visit (cache, then network). It returns
     * early when the profile is missing and leaves the views from the previous pass untouched.
     */
    private void showUserInfo(ApiData.PersonalData data) {

        mProfile = data.profile;

        if (mProfile == null) {
            return;
        }

        FrescoUtil.setImageUrlWithoutTone(ivPagerHeader, mProfile.cover);
        WidgetUtil.tvSetText(this, R.id.tv_name, UiCommon.getUserNameSpan(mProfile.uid, mProfile.name));
        WidgetUtil.tvSetText(this, R.id.tv_signature, ApiTools.getSignature(mProfile.signature));
        WidgetUtil.tvSetText(this, R.id.tv_prise_and_appreciate, "赞   " + mProfile.countVotedUp + "    感谢  " + mProfile.countAppreciated);
        // The topic count is the length of the tids array and the visitor count is the size of the
        // list, not a server counter. Following shows countFocusingUser and fans shows
        // countFocusedUser.
        mCreditTopic.setAboveText(String.valueOf(data.focusData.tids.length));
        mCreditFollowing.setAboveText(String.valueOf(mProfile.countFocusingUser));
        mCreditFans.setAboveText(String.valueOf(mProfile.countFocusedUser));
        mCreditVisitors.setAboveText(String.valueOf(data.visitors.size()));
        // Listeners are attached only after data arrives. Their handlers read mPersonalData and
        // mProfile, so earlier taps do nothing.
        ivPagerHeader.setOnClickListener(this);
        mTvInfo.setOnClickListener(this);
        mCreditTopic.setOnClickListener(this);
        mCreditFollowing.setOnClickListener(this);
        mCreditFans.setOnClickListener(this);
        mCreditVisitors.setOnClickListener(this);
        // On another user's page this also rebuilds the chat and follow controls, once per load
        // pass.
        if (mIsMe) {
            mTvInfo.setText("编辑资料");
        } else {
            mTvInfo.setText("详细资料");
            initMsgAndFocusBtn();
        }

        // The products strip appears only when the preference is enabled and the list is
        // non-empty. Each product gets one image view, loaded at a URL sized to that view's layout
        // width.
        if (MiscSP.isEnablePf() && data.products.size() > 0) {
            rootProducts.setVisibility(View.VISIBLE);
            DynLayout.addViews(containerProducts, R.layout.image_hsv_product, data.products, null,
                    new DynLayout.ItemDataSetter<ApiData.ProductLite>() {
                        @Override
                        protected void onSetData(int index, View view, final ApiData.ProductLite item) {
                            SimpleDraweeView scrollableView = (SimpleDraweeView) view;
                            FrescoUtil.setImageUrl(scrollableView
                                            , QiniuResizer.getUrlAtWidth(item.url, scrollableView.getLayoutParams().width)
                            );

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UiCommon.viewProduct(getAty(), item.clid, item.url, v);
                                }
                            });
                        }
                    });


            findViewById(R.id.btn_product_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The show-all button opens the full board list for the same uid.
                    startActivity(ProfileBoardsActivity.newIntent(getAty(), mUid));
                }
            });
        }

    }

    /**
     * True only when data has loaded and at least one recommended user exists; it gates the
     * automatic expand after following.
     */
    private boolean isRecommendUserValid() {
        return mPersonalData != null && !CollectionUtil.isEmpty(mPersonalData.recommendUsers);
    }

    private void initMsgAndFocusBtn() {

        // The null check skips inflation once the stub is no longer in the hierarchy, as after an
        // earlier pass inflated it.
        ViewStub vs = (ViewStub) findViewById(R.id.viewstub_contact);
        if (vs != null) {
            vs.inflate();
        }
        //私信
        findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stat.getInstance().record(StatEvent.person_message);
                startActivity(UiCommon.newIntentBeginChat(getAty(), mProfile.uid, mProfile.name));
            }
        });

        //关注
        hsvRecommendUser = (HorizontalScrollView) ButterKnife.findById(this, R.id.hsv_focus_billboard);
        // The recommendation billboard starts collapsed on every pass; the arrow button and a
        // successful follow expand it.
        hsvRecommendUser.setVisibility(View.GONE);

        ivToggleRecommendUser = (ImageView) ButterKnife.findById(this, R.id.iv_toggle_billboard);

        ivToggleRecommendUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecommendUser();
            }
        });
        // Sets the follow button's label from mProfile and wires its click handling.
        initFocusView();

        FocusBillboardView fbv = (FocusBillboardView) ButterKnife.findById(this, R.id.fbv);
        // Fills the billboard from the current response's recommended users.
        FocusCommon.fbvSetData(this, http, fbv, mPersonalData.recommendUsers);
    }


    /**
     * Flips the billboard's visibility and rotates the arrow to match, so the arrow's direction
     * always follows the panel.
     */
    private void toggleRecommendUser() {
        Animation animation;

        if (hsvRecommendUser.getVisibility() == View.VISIBLE) {
            animation = getToggleAnimation(false);
            hsvRecommendUser.setVisibility(View.GONE);
        } else {
            animation = getToggleAnimation(true);
            hsvRecommendUser.setVisibility(View.VISIBLE);

        }
        ivToggleRecommendUser.startAnimation(animation);
    }

    /**
     * Expanding rotates 0 to 180 degrees and collapsing rotates 180 to 360, which looks the same
     * as 0. fillAfter keeps the final angle so the arrow does not snap back.
     */
    private Animation getToggleAnimation(boolean isExpend) {
        float fromDegrees = isExpend ? 0 : 180;
        float toDegrees = isExpend ? 180 : 360;

        Animation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        return animation;
    }


    /**
     * One call serves both follow and unfollow; the focused flag in the response decides which
     * happened. The fan count and fan list are then patched locally, because the response carries
     * no count.
     */
    private void toggleFocusUser(final TextView focusBtn) {
        Call<ApiData.FocusUser> call = Api.get().followUser(mProfile.uid);

        http.goWait(call, new HttpSuccessCallback<ApiData.FocusUser>() {
            @Override
            public void onSuccess(Call<ApiData.FocusUser> call, Response<ApiData.FocusUser> response) {

                /**
                 * 相互关注 or 关注
                 */
                mProfile.focusedByMe = response.body().focused;

                /**
                 * 设置按钮样式
                 */
                setFocusViewStatus(focusBtn);

                /**
                 * 关注接口不返回粉丝数,需要自己计算,点击关注按钮后,如果 focusedByMe 字段为真,则表示刚关注,否则刚取消关注
                 */
                FocusDataPatch.getInstance().onFocusedUser(mUid, mProfile.focusedByMe);


                /**
                 * 如果是关注
                 */
                if (mProfile.focusedByMe) {

                    // Following adds one fan and puts my uid at the front of focusedUids, so the
                    // fans list opened from visitFans includes me without a reload.
                    mProfile.countFocusedUser++;
                    mPersonalData.focusData.focusedUids.add(0, ApiTools.getInstance().getMe().uid);

                    // After a new follow, the recommendation panel expands if it has users and is
                    // collapsed.
                    if (isRecommendUserValid() && hsvRecommendUser.getVisibility() != View.VISIBLE) {
                        toggleRecommendUser();
                    }

                }

                /**
                 * 如果是取消关注
                 */
                else {
                    mProfile.countFocusedUser--;
                    // Long.valueOf makes this remove(Object), taking out my uid by value; a plain
                    // long would call remove(int) and remove by index instead.
                    mPersonalData.focusData.focusedUids.remove(Long.valueOf(ApiTools.getInstance().getMe().uid));
                }
                // The fans counter is refreshed in both branches from the patched count.
                mCreditFans.setAboveText(String.valueOf(mProfile.countFocusedUser));
            }
        });
    }

    /**
     * Unfollowing needs confirmation in an OK/Cancel dialog, while following runs at once; both
     * paths go through toggleFocusUser with the same button.
     */
    private void initFocusView() {
        final TextView focusBtn = (TextView) ButterKnife.findById(this, R.id.btn_follow);
        /**
         * 设置关注按钮初始状态
         */
        setFocusViewStatus(focusBtn);
        focusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mProfile.focusedByMe) {
                    Msgbox.showOkCancel(getAty(), "不再关注吗", new Msgbox.OnOkListener() {
                        @Override
                        public void onOk() {
                            toggleFocusUser(focusBtn);
                        }
                    });
                } else {
                    toggleFocusUser(focusBtn);
                }
            }
        });
    }

    /**
     * Picks one of three looks: mutual follow, followed only, or not followed. The first two
     * differ only in text. The arrow container takes the same background as the button so they
     * read as one control.
     */
    private void setFocusViewStatus(TextView focusBtn) {

        View containerArros = ButterKnife.findById(this, R.id.ll_arrows_container);
        ImageView ivToggle = (ImageView) ButterKnife.findById(this, R.id.iv_toggle_billboard);

        String text;
        int textColor;
        int bkgId;
        int arrowId;


        if (mProfile.focusedByMe && mProfile.focusingMe) {
            text = "相互关注";
            textColor = getResources().getColor(R.color.text_minor);
            bkgId = R.drawable.shape_oval;
            arrowId = R.drawable.ic_arrows_down_black;
        } else if (mProfile.focusedByMe) {
            text = "已关注";
            textColor = getResources().getColor(R.color.text_minor);
            bkgId = R.drawable.shape_oval;
            arrowId = R.drawable.ic_arrows_down_black;
        } else {
            text = "关注";
            textColor = getResources().getColor(R.color.white);
            bkgId = R.drawable.btn_bg_green;
            arrowId = R.drawable.ic_arrows_down_white;
        }

        focusBtn.setText(text);
        focusBtn.setTextColor(textColor);
        focusBtn.setBackgroundResource(bkgId);

        containerArros.setBackgroundResource(bkgId);
        ivToggle.setImageResource(arrowId);
    }

    /**
     * Sets up the toolbar, reads the uid, decides whether this is your own page, and prepares the
     * feed filter before any data loads.
     */
    private void initViews() {
        //设置toolbar
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

        // A missing extra gives 0, and both the request and the isMe check use that value.
        mUid = getIntent().getLongExtra(EXTRA_UID, 0);
        mIsMe = ApiTools.getInstance().isMe(mUid);

        FrescoUtil.setAvatarImage(avatar, mUid);
        avatar.setOnClickListener(this);
        //动态类型筛选
        ArrayAdapter<DynamicType> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item, DynamicType.values());
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // A Spinner reports its initial selection after layout, so position 0 loads the first feed
        // type without any tap.
        mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());


        // Hidden until showUserInfo finds products to show.
        rootProducts.setVisibility(View.GONE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_personal_dynamic, menu);
        return true;
    }


    /**
     * Runs each time the menu is invalidated. While loading, the right item's action view is the
     * spinning loader; afterwards the item gets the white more icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        searchMenu = menu.findItem(R.id.search);
        rightMenu = menu.findItem(R.id.manage_dynamic_right);
        if (!requestDataFinish) {
            MenuItemCompat.setActionView(rightMenu, getLoadingView());
            return true;
        }
        L.d(TAG, "onPrepareOptionsMenu" + rightMenu.getIcon());
        rightMenu.setIcon(R.drawable.btn_more_white);
        return true;
    }

    /**
     * Builds the spinning menu view. Each 1.3 second turn restarts while loading continues; once
     * requestDataFinish is true, the end of the turn calls invalidateOptionsMenu, which reruns
     * onPrepareOptionsMenu to swap in the icon.
     */
    private View getLoadingView() {
        final LinearLayout rotationView = (LinearLayout) ((LayoutInflater)
                getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.loading_menu, null);

        // 创建一个顺时针旋转的RotateAnimation对象
        final Animation rotation = new RotateAnimation(0, 360,//设置旋转角度
                Animation.RELATIVE_TO_SELF, 0.5f,//设置旋转中心点
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1300);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!requestDataFinish)
                    rotationView.startAnimation(rotation);
                else invalidateOptionsMenu();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotationView.startAnimation(rotation);
        return rotationView;
    }


    /**
     * Every selection, including the initial one, replaces the feeds fragment with one for the
     * chosen type.
     */
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            reloadFeeds(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offset listener is attached only while resumed and removed in onPause, so icon
        // changes happen only on the visible page.
        mLayoutAppbar.addOnOffsetChangedListener(mAppBarStateChangeListener);

    }

    @Override
    protected void onPause() {

        mLayoutAppbar.removeOnOffsetChangedListener(mAppBarStateChangeListener);
        super.onPause();

    }

    /**
     * A collapsed app bar gets dark icons on a transparent toolbar; any other state gets white
     * icons on the gradient.
     */
    private void setTitleBarIcon() {
        if (searchMenu == null || rightMenu == null) return;
        if (mState == AppBarStateChangeListener.State.COLLAPSED) {
            mToolbar.setNavigationIcon(R.drawable.icon_back_black);
            mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            searchMenu.setIcon(R.drawable.btn_search);
            rightMenu.setIcon(R.drawable.btn_more_black);
        } else {
            mToolbar.setNavigationIcon(R.drawable.icon_back);
            searchMenu.setIcon(R.drawable.btn_search_white);
            rightMenu.setIcon(R.drawable.btn_more_white);
            mToolbar.setBackgroundResource(R.drawable.shape_bg_gradient);
        }
    }

    /**
     * The more item opens the share board for a result handled in onOptionAction; search opens a
     * search scoped to this uid.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.manage_dynamic_right:
                    startActivityForResult(ShareBoardActivity.newIntent(getAty(),
                            new ShareBoardActivity.ShareConfigBuilder()
                                    .setProfile(mProfile)
                                    .isMe(mIsMe)
                                    .build()), REQUEST_CODE_OPTION_ACTION);
                    break;
                case R.id.search:
                    startActivity(SearchUserCenterActivity.newIntent(getAty(), mUid));
                    break;
            }
            return true;
        }
    };

    //改变Toolbar导航图标
    private AppBarStateChangeListener mAppBarStateChangeListener =
            new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                    // Saves the state before redrawing so that later calls, such as after a load
                    // error, use the latest state.
                    mState = state;
                    setTitleBarIcon();
                }
            };


    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  专门用来指定返回结果的Code,只有在不对页面进行区分来源的时候,才会用。默认是0
     * @param data        返回的Intent
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当前页面,请求码可以随便定义
        switch (requestCode) {
            // The share board returns an ordinal into ActionType.values(); a missing extra gives
            // 0, which picks the first action.
            case REQUEST_CODE_OPTION_ACTION:
                if (data == null) return;
                int actionOrdinal = data.getIntExtra("action_result", 0);
                onOptionAction(ShareBoardActivity.ActionType.values()[actionOrdinal]);
                break;

            // Only an OK result copies the new deny and block flags into the local profile; a
            // cancel leaves them unchanged.
            case REQUEST_CODE_MANAGE_RIGHTS:
                if (data == null) return;
                if (resultCode == RESULT_OK) {

                    //权限设置后,更新本地资料
                    mProfile.denied = data.getBooleanExtra("extra_is_deny", false);
                    mProfile.blockUser = data.getBooleanExtra("extra_is_block_user", false);
                }
                break;
            case REQUEST_CHANGE_BKG_RESULT:
                // The new cover URL is read from stored preferences, not from the returned intent.
                if (resultCode == RESULT_OK)
                    FrescoUtil.setImageUrlWithoutTone(ivPagerHeader, MiscSP.getTimelineCoverUrl());
                break;
        }

    }

    /**
     * Builds a profile link from mUid and copies it to the clipboard, or opens rights management
     * for a result. Any other action type is ignored.
     */
    private void onOptionAction(ShareBoardActivity.ActionType actionType) {
        switch (actionType) {
            case COPY_LINK:
                String url = String.format("%s/%s/%d", "http://social.example", "user", mUid);
                ClipboardUtil.copy(this, url);
                Tst.showShort(this, "复制成功", ToastType.DONE);
                break;
            case MANAGE_RIGHTS:
                startActivityForResult(ManageRightsActivity.newIntent(getAty(), mProfile), REQUEST_CODE_MANAGE_RIGHTS);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: //头像
                startActivity(ChangeAvatarActivity.newIntent(getAty(), mUid));
                break;
            case R.id.iv_pager_header: // pagerHeader
                changeHeader();
                break;

            case R.id.tv_info: // 详细资料
                // Your own page opens the editor; another user's page passes the loaded profile to
                // the read-only info screen.
                if (mIsMe) {
                    startActivity(new Intent(this, ChangeUserInfoActivity.class));
                } else {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("profile", mProfile);
                    startActivity(intent);
                }
                break;

            case R.id.credit_topic:
                visitTopics();
                break;

            case R.id.credit_following:
                visitFollowing();
                break;
            case R.id.credit_fans:
                visitFans();
                break;
            case R.id.credit_visitors:
                visitVisitor();
                break;
        }
    }

    /**
     * Replaces whatever fragment is in the container, so only one feeds fragment exists at a time,
     * and it reloads from scratch.
     */
    private void reloadFeeds(int position) {

        final String type = Consts.FEEDS_TYPES[position];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FeedsFragment fragment = FeedsFragment.newInstance(type, mUid);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * 上传背景图片
     */
    private void changeHeader() {
        // Only your own page can change the cover; on other pages the tap does nothing.
        if (mIsMe) {//只有在我的页面上,才能更改PagerHeader
            startActivityForResult(new Intent(this, ChangeBkgActivity.class), REQUEST_CHANGE_BKG_RESULT);
        }
    }

    /**
     * Builds the visitor uid list from the loaded visitors, in the same order.
     */
    private void visitVisitor() {

        ArrayList<Long> uids = new ArrayList<>();

        for (AvatarUpdate visitor : mPersonalData.visitors) {
            uids.add(visitor.uid);
        }
        startActivity(UserIdsActivity.newIntent(this, uids, VISITOR_TITLE,false, false));

    }

    private void visitTopics() {
        startActivity(TopicIdsActivity.newIntent(this, mPersonalData.focusData.tids, mIsMe));
    }

    private void visitFollowing() {
        startActivity(UserIdsActivity.newIntent(this, mPersonalData.focusData.focusingUids, FOCUSED_TITLE,true, true));
    }

    private void visitFans() {
        startActivity(UserIdsActivity.newIntent(this, mPersonalData.focusData.focusedUids, FOCUSING_TITLE,true, false));
    }


    /**
     * A negative total keeps the saved one. For example, a load of 12 followed by a report of -1
     * still shows 12 and the list.
     */
    private void onFeedsLoaded(int feedsCount) {
        if (feedsCount >= 0) {
            feedsCountSave = feedsCount;
        }

        // A zero count hides the list and shows the empty state; the filter stays so another
        // type can be chosen. The new-post button is visible only on your own page.
        if (feedsCountSave > 0) {

            fragmentContainer.setVisibility(View.VISIBLE);
            containerFeedsEmpty.setVisibility(View.GONE);
            tvCountFeeds.setText(String.format(Locale.getDefault(), "%d 条", feedsCountSave));
        } else {
            // The filter row is forced visible so another type can still be chosen from the empty
            // state.
            View layoutSpinner = (View) mSpinner.getParent();
            layoutSpinner.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            containerFeedsEmpty.setVisibility(View.VISIBLE);
            tvNoPost.setText(mIsMe ? "你还没有发表任何内容" : "该用户还没有发表任何动态");
            btnNew.setVisibility(mIsMe ? View.VISIBLE : View.GONE);

            // The listener is reattached on each empty report; it first runs the phone-binding
            // check and opens the editor only when binding is not required.
            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindPhoneUtil.check(getAty(), new BindPhoneUtil.ContinueListener() {
                        @Override
                        public void onContinue(boolean mustBind) {
                            if (mustBind)
                                return;

                            startActivity(AskActivity.newIntent(getAty(), QuestionType.ARTICLE));
                        }
                    });
                }
            });
        }
    }

    /**
     * Static with its state in arguments, so the fragment manager can recreate it with the uid and
     * type intact.
     */
    public static class FeedsFragment extends AbsPostFeedsFragment {

        public static final String ARGUMENT_FEED_TYPE = "type";
        public static final String ARGUMENT_UID = "uid";

        private static FeedsFragment newInstance(String type, long uid) {
            FeedsFragment fragment = new FeedsFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ARGUMENT_FEED_TYPE, type);
            bundle.putLong(ARGUMENT_UID, uid);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Assumes the host is always UserCenterActivity, which reloadFeeds guarantees when it
         * places the fragment.
         */
        @Override
        public UserCenterActivity getAty() {
            return (UserCenterActivity) getActivity();
        }

        @Override
        protected FeedModuleType provideType() {
            return FeedModuleType.TIMELINE_SINGLE;
        }

        /**
         * bottomFeedId is the paging cursor from getBottomFeedId; the type falls back to the first
         * entry of FEEDS_TYPES.
         */
        @Override
        protected Call<String> provideApi(WeplantService service, long bottomFeedId) {
            long uid = getArguments().getLong(ARGUMENT_UID);
            String type = getArguments().getString(ARGUMENT_FEED_TYPE, Consts.FEEDS_TYPES[0]);
            return service.getFeedsUser(uid, type, bottomFeedId);
        }

        /**
         * Passes the response's total count to the host, which chooses between the list and the
         * empty state.
         */
        @Override
        protected void onApiSuccess(Response<String> response) {
            getAty().onFeedsLoaded(FeedHttpResponse.getTotalCount(response.body()));
        }

        /**
         * Walks backward from the last item and returns the first positive timestamp, skipping
         * items whose timestamp is zero or less. For timestamps 0, 500, 420, 0 it returns 420.
         * With no such item it returns 0.
         */
        @Override
        protected long getBottomFeedId() {

            int i;

            //除去置顶的feed
            for (i = getItems().size() - 1; i >= 0; --i) {

                if (getItems().get(i).timestamp > 0) {

                    return getItems().get(i).timestamp;

                }
            }

            return 0;
        }

        @Override
        protected boolean onCheckCanPtr() {
            return false;
        }


    }

    /**
     * Tapping the empty-state text opens a web view for this uid, but only for an admin or one of
     * the two listed uids; for anyone else it does nothing.
     */
    @OnClick(R.id.tv_no_post)
    public void onClickDebugFunction() {

        if (MiscSP.currentUserIsAdmin()
                || ApiTools.getInstance().getMe().uid == 3850
                || ApiTools.getInstance().getMe().uid == 446213837) {
            String url = "http://www.social.example/api/test/last/request/" + mUid;
            startActivity(WebActivity.newIntent(this, "用户版本", url));
        }

    }
}
