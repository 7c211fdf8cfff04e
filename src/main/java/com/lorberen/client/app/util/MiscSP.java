/*
 * Static accessors for assorted app flags and values kept in SharedPreferences through SPUtils,
 * with one key per setting. Each getter supplies its own default, which is returned when the key
 * was never written. Most getters cast the stored object to the default's type, so a key must
 * always be written with that same type. The class holds no state of its own and cannot be
 * instantiated.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.app.bean.Enum.PayType;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;

public class MiscSP {

    public static final String TAG = "MiscSP";

    private static final String SP_BACK_GROUND_IMAGE_URL = "backgroundImgUrl";

    /**
     * Public, so the entry can also be addressed from outside this class.
     */
    public static final String SP_KEY_MY_WALLET_SHOW_BADGE  = "my_wallet_has_new";

    private static final String SP_NEW_CONTENT_BADGE_COUNTER = "new_content_badge_counter";
    /**
     * The plus badge shows until its click counter reaches this value.
     */
    public static final int NR_PLUS_BADGE_DISPLAY = 3;

    private static final String SP_KEY_USER_IS_ADMIN = "user_is_admin";
    private static final String SP_KEY_USER_IS_VIP = "user_is_vip";

    public static final String SP_KEY_HAS_NEW_APPRECIATE = "has_new_appreciate";
    public static final String KEY_OPEN_APP_DATE = "open_app_date";

    private static final String KEY_PAY_TYPE_PREV_SELECT = "pay_type_prev_select";
    private static final String KEY_WITHDRAW_ALIPAY_ACCOUNT = "withdraw_alipay_account";
    private static final String KEY_WITHDRAW_ALIPAY_NAME = "withdraw_alipay_name";

    private static final String KEY_ENABLE_PF = "enable_pf";

    private static final String KEY_SETTING_SWITCH_SOUND = "setting_switch_sound";
    private static final String KEY_SETTING_SWITCH_WATERMARK = "setting_switch_watermark";

    private static final String SP_KEY_QUPAI_ADD_MEDIA_STORE = "qupai_add_media_store";

    private static final String SP_KEY_SVC_PLUGIN_INSTALLED = "svc_plugin_installed";

    // 私有的默认构造子，保证外界无法直接实例化
    private MiscSP() {
        // Throws even when reached through reflection, so the class is used only through its
        // static methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void setUserCenterCoverUrl(String backgroundImage) {
        SPUtils.getInstance().put(SP_BACK_GROUND_IMAGE_URL, backgroundImage);
    }

    /**
     * Reads the key that setUserCenterCoverUrl writes. Before any write, it returns a built-in
     * default cover URL.
     */
    public static String getTimelineCoverUrl() {
        return (String) SPUtils.getInstance().get(SP_BACK_GROUND_IMAGE_URL, "http://app.example/app/cover/1.jpg");
    }

    public static void setWithdrawAlipayAccount(String account) {
        SPUtils.getInstance().put(KEY_WITHDRAW_ALIPAY_ACCOUNT, account);
    }

    /**
     * The withdrawal account and name default to empty strings until they are stored.
     */
    public static String getWithdrawAlipayAccount() {
        return (String) SPUtils.getInstance().get(KEY_WITHDRAW_ALIPAY_ACCOUNT, "");
    }

    public static void setWithdrawAlipayName(String name) {
        SPUtils.getInstance().put(KEY_WITHDRAW_ALIPAY_NAME, name);
    }

    public static String getWithdrawAlipayName() {
        return (String) SPUtils.getInstance().get(KEY_WITHDRAW_ALIPAY_NAME, "");
    }

    /**
     * Expects a PayType ordinal, because the getter indexes PayType.values() with it.
     */
    public static void setPrevSelectPayType(int payType) {
        SPUtils.getInstance().put(KEY_PAY_TYPE_PREV_SELECT, payType);
    }

    public static PayType getPrevSelectPayType() {
        // Defaults to the ordinal of UNKNOWN. A stored number outside the enum's range throws
        // ArrayIndexOutOfBoundsException, and reordering PayType changes which type an old value
        // maps to.
        int payTypeOrdinal = (int) SPUtils.getInstance().get(KEY_PAY_TYPE_PREV_SELECT, PayType.UNKNOWN.ordinal());
        return PayType.values()[payTypeOrdinal];
    }

    public static void setMyWalletShowBadge(boolean hasNew) {
        SPUtils.getInstance().put(SP_KEY_MY_WALLET_SHOW_BADGE, hasNew);
    }

    /**
     * The badge flag defaults to false until it is set.
     */
    public static boolean isMyWalletShowBadge() {
        return (boolean) SPUtils.getInstance().get(SP_KEY_MY_WALLET_SHOW_BADGE, false);
    }

    /**
     * Raises the stored counter by one per call, starting from 0; isPlusShowBadge compares it with
     * NR_PLUS_BADGE_DISPLAY.
     */
    public static void savePlusClicked() {
        int count = (int) SPUtils.getInstance().get(SP_NEW_CONTENT_BADGE_COUNTER, 0);
        ++count;

        L.d(TAG, "touchCounterOfPlusBadge, touched counter=" + count);
        SPUtils.getInstance().put(SP_NEW_CONTENT_BADGE_COUNTER, count);
    }

    public static boolean isPlusShowBadge() {
        int count = (int) SPUtils.getInstance().get(SP_NEW_CONTENT_BADGE_COUNTER, 0);
        // Counts 0, 1 and 2 give true. After the third savePlusClicked the count is 3 and the
        // badge stays hidden.
        boolean result = count < NR_PLUS_BADGE_DISPLAY;
        L.d(TAG, String.format("isPlusShowBadge(), count=%s, result=%s", count, result));
        return result;
    }

    /**
     * The admin and VIP flags default to false until the matching setter stores a value.
     */
    public static boolean currentUserIsAdmin() {
        return (boolean) SPUtils.getInstance().get(SP_KEY_USER_IS_ADMIN, false);
    }

    public static void currentUserSetIsAdmin(boolean isAdmin) {
        SPUtils.getInstance().put(SP_KEY_USER_IS_ADMIN, isAdmin);
    }

    public static boolean currentUserIsVIP() {
        return (boolean) SPUtils.getInstance().get(SP_KEY_USER_IS_VIP, false);
    }

    public static void currentUserSetIsVIP(boolean isVIP) {
        SPUtils.getInstance().put(SP_KEY_USER_IS_VIP, isVIP);
    }

    public static void setShowAppreciateTips(boolean isShow) {
        SPUtils.getInstance().put(SP_KEY_HAS_NEW_APPRECIATE, isShow);
    }

    public static boolean isShowAppreciateTips() {
        return (boolean) SPUtils.getInstance().get(SP_KEY_HAS_NEW_APPRECIATE, false);
    }

    /**
     * Stores the date string as given, so the format is up to the caller; the getter returns an
     * empty string before any write.
     */
    public static void setOpenAppDate(String date) {
        SPUtils.getInstance().put(KEY_OPEN_APP_DATE, date);
    }

    public static String getOpenAppDate() {
        return (String) SPUtils.getInstance().get(KEY_OPEN_APP_DATE, "");
    }

    public static void setEnablePf(boolean enable) {
        SPUtils.getInstance().put(KEY_ENABLE_PF, enable);
    }

    public static boolean isEnablePf() {
        // Defaults to on: returns true until setEnablePf(false) is stored.
        return SPUtils.getInstance().get0(KEY_ENABLE_PF, true);
    }

    /**
     * The sound and watermark settings default to on, and this class only reads these two keys.
     */
    public static boolean settingIsSoundSwitchOn() {
        return (boolean) SPUtils.getInstance().get(KEY_SETTING_SWITCH_SOUND, true);
    }

    public static boolean settingIsWatermarkSwitchOn() {
        return (boolean) SPUtils.getInstance().get(KEY_SETTING_SWITCH_WATERMARK, true);
    }

    public static boolean isQupaiVideoHasAddToMediaStore() {
        return (boolean) SPUtils.getInstance().get(SP_KEY_QUPAI_ADD_MEDIA_STORE, false);
    }

    /**
     * Once set, this flag stays true, because no method here clears it.
     */
    public static void setQupaiVideoHasAddToMediaStore() {
        SPUtils.getInstance().put(SP_KEY_QUPAI_ADD_MEDIA_STORE, true);
    }

    public static void setSvcPluginInstalled() {
        SPUtils.getInstance().put(SP_KEY_SVC_PLUGIN_INSTALLED, true);
    }

    public static boolean isSvcPluginInstalled() {
        return (boolean) SPUtils.getInstance().get(SP_KEY_SVC_PLUGIN_INSTALLED, true);
    }

}
