/*
 * Process-wide setup. The Application is stored in a static field for getInstance. Outside
 * LeakCanary's analyzer process, onCreate then installs leak watching on debuggable builds and, in
 * order, initializes preferences, image loading, the database, statistics, cloud, analytics,
 * social platform keys, the API client and the location daemon. getInstance returns null until
 * onCreate runs, and refWatcher stays null in the analyzer process.
 */
package com.lorberen.client.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.avos.avoscloud.AVOSCloud;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.AADatabaseContentProvider;
import com.lorberen.client.app.util.GdLocator;
import com.lorberen.client.app.util.LocateDaemon;
import com.lorberen.client.app.util.Stat;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.zhy.utils.SPUtils;

public class WeplantApplication extends Application {

    private static WeplantApplication instance;

    private RefWatcher refWatcher;

    public static WeplantApplication getInstance() {
        return instance;
    }

    /**
     * RefWatcher.DISABLED unless the build is debuggable.
     */
    public static RefWatcher getRefWatcher(Context ctx) {
        // Casts the application context, so it assumes this class is the app's Application; it
        // returns null in the analyzer process, where onCreate returns early.
        return ((WeplantApplication) ctx.getApplicationContext()).refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the early return, so getInstance works in the analyzer process too.
        instance = this;
        // LeakCanary 的分析进程不初始化应用
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        // A bit test on the application flags built from the manifest.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        refWatcher = debuggable ? LeakCanary.install(this) : RefWatcher.DISABLED;

        // SP 在 ApiTools 等的静态初始化中就会用到，必须最先
        SPUtils.init(this);

        // Fresco must be initialized before any SimpleDraweeView is inflated.
        Fresco.initialize(this);
        AADatabaseContentProvider.initializeDB(this);
        ((Stat) Stat.getInstance()).init(this);
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        // 友盟统计：onProfileSignIn 不带 Context，须先在此给出 Context 和 key
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", "default"));

        // 分享/第三方登录（UMengUtil）各平台的 key
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "YOUR_WEIBO_REDIRECT_URL");

        // 建立接口客户端，并向 HttpUtil 登记，列表页由此取得接口
        Api.get();

        // GdLocator gets the Application rather than an activity, so the daemon keeps no page
        // alive.
        LocateDaemon.getInstance().onInit(new GdLocator(this));
    }
}
