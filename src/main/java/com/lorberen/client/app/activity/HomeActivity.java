/*
 * Hosts the four-tab home screen. It fills the tab items with radio buttons, tags and fragments,
 * then hands them to RadioGroupTab together with the saved state and an online-configured start
 * index. On create it starts PmService, binds DownloadAppService, runs the startup jobs, loads VIP
 * data and schedules a patch fetch. It then routes the launching intent, either a forced push
 * payload or a VIEW link, to a detail screen. Event callbacks and onResume keep the tab badges
 * current, a first back press only arms a three-second exit window, and onDestroy stops and
 * unbinds the services started here.
 */
package com.lorberen.client.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;

import com.tinkerpatch.sdk.TinkerPatch;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.EventNetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.NotifyModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.fragment.ExploreFragment;
import com.lorberen.client.app.fragment.MeFragment;
import com.lorberen.client.app.fragment.NotifyFragment;
import com.lorberen.client.app.fragment.TimelineFragment;
import com.lorberen.client.app.service.DownloadAppService;
import com.lorberen.client.app.service.PmService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FileUtil;
import com.lorberen.client.app.util.HomeStartupJobs;
import com.lorberen.client.app.util.HttpJobQueue;
import com.lorberen.client.app.util.LocateDaemon;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.OnlineParam;
import com.lorberen.client.app.util.RadioGroupTab;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.TimeCountdown;
import com.lorberen.client.app.util.VipUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.ImgPanelWin;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;
import com.zhy.utils.Tst;

import java.util.Locale;

/**
 * Passes itself to RadioGroupTab as the TabShownListener, so tab indexes arrive in onTabShown.
 */
public class HomeActivity extends EventNetActivity implements RadioGroupTab.TabShownListener {
    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Intent extra key for the PushData payload; the same key is reused when the payload is
     * forwarded to LoginActivity.
     */
    public static final String EXTRA_PUSH_NOTIFY = "NotifyType";
    /**
     * Serves as the toast duration and as both the total time and the interval of the exit
     * countdown.
     */
    public static final int EXIT_APP_COUTDOWN_MS = 3000;

    @BindView(R.id.rg_tab) RadioGroup radioGroup;
    @BindView(R.id.rb_timeline) BGABadgeRadioButton rbTimeline;
    @BindView(R.id.rb_explore) BGABadgeRadioButton rbExplore;
    @BindView(R.id.rb_notify) BGABadgeRadioButton rbNotify;
    @BindView(R.id.rb_user) BGABadgeRadioButton rbUser;

    /**
     * True from the first back press until the countdown finishes; while it is true a back press
     * goes to super.onKeyDown.
     */
    private boolean mExitAppPrepared;
    private TimeCountdown mExitAppTimeCountdown;
    /**
     * The slot order is fixed: 0 timeline, 1 explore, 2 notify, 3 user. The code casts slot 2 to
     * NotifyFragment, and onTabShown relies on indexes 1 to 3.
     */
    private RadioGroupTab.Item[] tabItems = {
            new RadioGroupTab.Item(),
            new RadioGroupTab.Item(),
            new RadioGroupTab.Item(),
            new RadioGroupTab.Item()
    };
    private RadioGroupTab tab;
    /**
     * Kept so that onDestroy stops the same services that onCreate started.
     */
    private Intent intentPmService;
    private Intent intentDownloadAppService;

    private void initTabItems() {
        tabItems[0].radioButton = rbTimeline;
        tabItems[1].radioButton = rbExplore;
        tabItems[2].radioButton = rbNotify;
        tabItems[3].radioButton = rbUser;

        tabItems[0].fragmentTag = "timeline";
        tabItems[1].fragmentTag = "explore";
        tabItems[2].fragmentTag = "notify";
        tabItems[3].fragmentTag = "user";

        // The timeline variant is chosen once, from the MiscSP flag read at creation time.
        tabItems[0].fragment = MiscSP.isEnablePf() ?
                new TimelineFragment.AsTab() : new TimelineFragment.AsSub();
        tabItems[1].fragment = new ExploreFragment();
        tabItems[2].fragment = new NotifyFragment();
        tabItems[3].fragment = new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Static flag read through isRunning(); onDestroy clears it.
        isRunning = true;
        // Must run before initTabItems, otherwise the radio buttons stored into tabItems would
        // still be null.
        ButterKnife.bind(this);

        GuideActivity.Finish();
        ApiTools.getInstance().reloadLoginData();

        initTabItems();
        // Receives savedInstanceState so the tab state saved in onSaveInstanceState can be
        // restored. The last argument is the start tab index taken from the online parameters.
        tab = new RadioGroupTab(
                tabItems,
                radioGroup,
                this,
                savedInstanceState,
                this,
                OnlineParam.getInstance().key.homeStartupTabIndex
        );

        startPmService();
        bindDownloadAppService();

        // run startup jobs
        HomeStartupJobs.getInstance().start(this, new HttpJobQueue.CompleteListener() {
            @Override
            public void onComplete() {
                LocateDaemon.getInstance().update(getAty());
            }
        });

        // vip data
        VipUtil.getInstance().load(http);

        // fetch latest tinker patch
        fetchTinkerPatch();

        // handle NotifyType from Push Process (ui)
        // or handle intent which Action = Intent.ACTION_VIEW
        handleIntent(getIntent());
    }

    private void fetchTinkerPatch() {
        // Runs after 2000 ms. The uid used as the patch condition is read when the runnable fires,
        // not during onCreate.
        postDelay(new Runnable() {
            @Override
            public void run() {
                TinkerPatch.with().setPatchCondition("uid", String.valueOf(ApiTools.getInstance().getMe().uid));
                TinkerPatch.with().setPatchRestartOnSrceenOff(true);
                TinkerPatch.with().fetchPatchUpdate(true);
            }
        }, 2000);
    }

    private void startPmService() {
        intentPmService = new Intent(this, PmService.class);
        startService(intentPmService);
    }

    public void updateUserBadge() {
        // Shows a dot when there are unread private messages or the wallet badge flag is set. The
        // badge is hidden only when both are false.
        if (PmMessage.spGetTotalUnreadCount() > 0 || MiscSP.isMyWalletShowBadge()) {
            rbUser.showCirclePointBadge();
        } else {
            rbUser.hiddenBadge();
        }
    }

    private void updateNotifyBadge() {
        // Shows a numeric badge with the unread total summed over all notify modules.
        int count = NotifyModuleType.getUnreadCountTotal();
        WidgetUtil.setBadgeNumber(rbNotify, count);

        // The tips popup is only attempted while this window has focus, and only while the MiscSP
        // flag is still set.
        if (this.hasWindowFocus() && MiscSP.isShowAppreciateTips()) {
            showAppreciateTips();
        }
    }

    private void showAppreciateTips() {
        // The scale animation drives the popup's lifetime. When it ends, the flag is cleared and
        // the popup dismissed, so the tips show once whether or not they are tapped.
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        final PopupWindow popup = ImgPanelWin.popup(
                this,
                getResources().getDrawable(R.drawable.icon_envelope_notify),
                scale,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is cleared before switching tabs so that later badge updates do
                        // not pop the tips again.
                        MiscSP.setShowAppreciateTips(false);

                        openAppreciateNotify();
                    }

                    private void openAppreciateNotify() {
                        NotifyFragment notifyFragment = (NotifyFragment) tabItems[2].fragment;
                        // An attached fragment is switched to the UP type directly. Otherwise the
                        // type's ordinal is stored in its arguments under preset_type.
                        if (notifyFragment.isAdded()) {
                            notifyFragment.setCurrentNotifyType(NotifyModuleType.UP);
                        } else {
                            Bundle args = new Bundle();
                            args.putInt("preset_type", NotifyModuleType.UP.ordinal());
                            notifyFragment.setArguments(args);
                        }

                        // Checks the notify radio button only if it is not already checked.
                        if (!rbNotify.isChecked()) {
                            rbNotify.setChecked(true);
                        }
                    }
                },
                rbNotify
        );
        scale.setAnimationListener(new WidgetUtil.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MiscSP.setShowAppreciateTips(false);
                popup.dismiss();
            }
        });
        scale.start();
    }

    @Override
    public void onResume() {
        L.d(TAG, "onResume");

        super.onResume();
        updateNotifyBadge();
        updateUserBadge();
    }

    @Override
    protected void onRestart() {
        L.d(TAG, "onRestart");

        super.onRestart();
        tab.onActivityRestart();
    }

    @SuppressWarnings("ConstantConditions")
    private boolean handleIntent(Intent intent) {
        // A PushData extra takes priority: when one is present, the VIEW-link handling is not
        // tried.
        PushData pushData = (PushData) intent.getSerializableExtra(EXTRA_PUSH_NOTIFY);
        String action = intent.getAction();

        final String debug = "handleIntent() pushData = (%s), action = (%s)";
        L.d(TAG, String.format(Locale.getDefault(), debug, pushData, action));

        boolean isHandled = false;
        if (pushData != null) {
            isHandled = handleIntentPushNotify(pushData);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            isHandled = handleIntentH5(intent);
        }

        return isHandled;
    }

    @SuppressWarnings("ConstantConditions")
    private long getLongFromUriParam(Uri uri, String nameInUri) {
        try {
            // For a missing parameter, getQueryParameter returns null and Long.parseLong(null)
            // throws NumberFormatException, so a missing or non-numeric value yields 0. For
            // example, qid=abc gives 0.
            return Long.parseLong(uri.getQueryParameter(nameInUri));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean handleIntentH5(Intent intent) {
        // Needs the VIEW action, a data URI and a logged-in user. Otherwise it returns false and
        // the normal home page stays.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null || ApiTools.getInstance().isNeedLogin()) {
            return false;
        }

        Uri uri = intent.getData();
        String uriUrl = uri.toString();
        String pathUrl = uri.getPath();
        // An article link is detected only by the word article appearing in the URI path.
        boolean isH5Article = pathUrl.contains("article");

        long qid = 0;
        long aid = 0;
        long lmid = 0;
        qid = getLongFromUriParam(uri, "qid");
        aid = getLongFromUriParam(uri, "aid");
        // The lmid is read from the full URL string rather than from a query parameter.
        lmid = StringUtil.getLmidFromH5Url(uriUrl, "luckymoney");

        // With no usable id, the whole URL is handed to WeplantURLSpan.openUrlInApp and its result
        // is returned.
        if (aid == 0 && qid == 0 && lmid == 0) {
            return WeplantURLSpan.openUrlInApp(uri.toString(), this);
        }

        // An article path always opens the article view with qid, whatever aid or lmid hold.
        if (isH5Article) {
            startActivity(UiCommon.newIntentViewArticle(this, qid));
        } else { // should be QuestionPost
            // Precedence is aid, then qid, then lmid. For example, ?qid=5&aid=9 opens answer 9.
            if (aid > 0) {
                startActivity(UiCommon.newIntentViewAnswer(this, aid));
            } else if (qid > 0) {
                startActivity(UiCommon.newIntentViewQuestion(this, qid));
            } else if (lmid > 0) {
                startActivity(RedEnvelopDetailActivity.newIntent(this, lmid, 0));
            }
        }

        return true;
    }

    // 返回 true，表示拉起某个页面
    // 返回 false，表示 HomeActivity 继续执行正常逻辑展示正常主页
    private boolean handleIntentPushNotify(PushData pushData) {
        // Payloads not marked isForce are ignored here.
        if (pushData == null || !pushData.isForce) {
            return false;
        }

        L.d(TAG, "pushData get!");

        // Without a login, home finishes and LoginActivity starts with a copy of the payload under
        // the same extra key.
        if (ApiTools.getInstance().isNeedLogin()) {
            L.d(TAG, "need login");
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(EXTRA_PUSH_NOTIFY, new PushData(pushData));
            startActivity(intent);
            return true;
        }

        // The push type string picks the target screen. An unknown type returns false.
        switch (pushData.type) {
            case "answer":
                startActivity(UiCommon.newIntentViewAnswer(this, pushData.aid));
                break;
            case "invite-me":
                startActivity(UiCommon.newIntentViewQuestion(this, pushData.qid));
                break;
            case "broadcast":
                // isArticle is used as an ordinal into QuestionType, so it must lie within the
                // enum's range or the array lookup throws.
                QuestionType type = QuestionType.values()[pushData.isArticle];
                startActivity(UiCommon.newIntentViewQuestion(this, pushData.qid, type));
                break;
            case "message":
                startActivity(UiCommon.newIntentBeginChat(this, pushData.senderUid, pushData.senderName));
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        L.d(TAG, "onNewIntent");

        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same routing as the launch
        // intent.
        handleIntent(intent);
    }

    /**
     * Recomputes the notify badge, which may also bring up the tips popup.
     */
    public void onEvent(UiEvent.NewNotify event) {
        L.d(TAG, "UiEvent.NewNotify");
        updateNotifyBadge();
    }

    public void onEvent(UiEvent.Home.TimelineHasNew event) {
        rbTimeline.showCirclePointBadge();
    }

    public void onEvent(UiEvent.Home.TimelineNoNew event) {
        rbTimeline.hiddenBadge();
    }

    public void onEvent(UiEvent.Home.NotifyUpdateBadge event) {
        updateNotifyBadge();
    }

    /**
     * Only sets the dot. The next updateUserBadge call in onResume recomputes it from the stored
     * counts.
     */
    public void onEvent(UiEvent.NewPmMessage pm) {
        L.d(TAG, "UiEvent.NewPmMessage get");
        rbUser.showCirclePointBadge();
    }

    private void saveBeforeExit() {
        OnlineParam.getInstance().save();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first press this shows the toast, saves the online parameters, arms the flag and
        // starts the countdown. super.onKeyDown is skipped, so the press does not leave the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mExitAppPrepared) {
            Tst.showRomCustomToast(getApplicationContext(),
                    "再按一次离开我会种", EXIT_APP_COUTDOWN_MS);

            saveBeforeExit();

            mExitAppPrepared = true;
            // Interval and total are both 3000 ms, so the listener's finished call resets the flag
            // after three seconds. A second press within that window reaches super.
            mExitAppTimeCountdown = new TimeCountdown(EXIT_APP_COUTDOWN_MS, EXIT_APP_COUTDOWN_MS) {
                @Override
                public void countdownListener(int timeLeftInterval, boolean isFinished) {
                    if (isFinished) {
                        L.d(TAG, "countdownListener(END)");
                        mExitAppPrepared = false;
                    }
                }
            };

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so other code can ask whether a HomeActivity is alive. It is set in onCreate and
     * cleared in onDestroy.
     */
    private static boolean isRunning;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown callback so it does not fire after the activity is
        // destroyed.
        if (mExitAppTimeCountdown != null) {
            mExitAppTimeCountdown.removeCallback();
        }

        isRunning = false;
        super.onDestroy();

        stopService(intentPmService);

        // The download service is unbound first and then stopped.
        unbindService(downloadAppServiceConnection);
        stopService(intentDownloadAppService);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab state is written after super, into the same bundle that onCreate later passes to
        // RadioGroupTab.
        tab.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the fragment of the tab currently shown.
        int currentIndex = tab.getCurrentTabIndex();
        tabItems[currentIndex].fragment.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isBottomBarShown() {
        return this.radioGroup.getVisibility() == View.VISIBLE;
    }

    public void showBottomBar(boolean isShow) {
        // GONE rather than INVISIBLE, so the bar's space is also released.
        this.radioGroup.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabShown(int index) {
        // Tab 0 records no statistic event.
        switch (index) {
            case 1:
                Stat.getInstance().record(StatEvent.discover_page); break;
            case 2:
                Stat.getInstance().record(StatEvent.notification_page); break;
            case 3:
                Stat.getInstance().record(StatEvent.me_page); break;
        }
    }


    /**
     * Null until the connection callback fires and again after a disconnect; updateAppStart checks
     * it before use.
     */
    public DownloadAppService downloadAppService;

    private ServiceConnection downloadAppServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.e(TAG, "onServiceConnected");
            // The cast requires DownloadAppService to return a MyBinder from its bind.
            downloadAppService = ((DownloadAppService.MyBinder)service).getService();

        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.e(TAG, "onServiceDisconnected");
            downloadAppService = null;
        }
    };

    private void bindDownloadAppService() {
        intentDownloadAppService = new Intent(this, DownloadAppService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intentDownloadAppService, downloadAppServiceConnection, BIND_AUTO_CREATE);
    }

    public void updateAppStart(final ApiData.AppLatestInfo info) {
        // On Wi-Fi the APK is downloaded through the bound service, then UpgradeActivity opens
        // with the file path whatever isSuccess reports. If the service is not yet bound, nothing
        // happens. Off Wi-Fi, UpgradeActivity opens without a file.
        if (NetUtils.isWifi(this)) {
            if (downloadAppService != null) {
                downloadAppService.startDownloadApp(
                        info.downloadUrl,
                        info.md5,
                        new DownloadAppService.DownloadCompleteListener() {
                            @Override
                            public void onComplete(boolean isSuccess, String filePath) {
                                startActivity(UpgradeActivity.newIntent(getAty(), info, filePath));
                            }
                        }
                );
            }
        } else {
            startActivity(UpgradeActivity.newIntent(this, info));
        }
    }

    public void updateAppClear() {
        // Empties both APK download directories in the app's external files area.
        FileUtil.cleanDir(getExternalFilesDir("DownloadApk").getAbsolutePath());
        FileUtil.cleanDir(getExternalFilesDir("DownloadApkBkg").getAbsolutePath());
    }
}
