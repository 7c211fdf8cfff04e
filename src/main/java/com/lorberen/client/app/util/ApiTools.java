/*
 * Keeps the logged-in session in one process-wide instance, with token, user id and name, phone
 * and third-party bindings held in fields mirrored to the SPUtils store. Class loading reads a
 * saved login once, saveLoginData writes a new login to memory and storage, and clearLoginData
 * drops the token while writing identity back to storage. Static helpers build server URLs from
 * Api.getBaseHost(), adding the token or the current uid as a query parameter. The app config and
 * the binding list are read from storage lazily and then cached.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.AppConfig;
import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.bean.BrowsingHistory;
import com.lorberen.client.app.bean.Enum.OAuthPlatformType;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.http.Api;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApiTools {
    public static final String TAG = "ApiTools";
    private static final ApiTools instance = new ApiTools();
    static {
        // Runs once at class load, after the constructor has set the fields to their defaults, so
        // the token is still empty and the saved login gets read.
        instance.reloadLoginData();
    }
    private ApiTools(){}
    /** @return Singleton instance of {@code ApiTools}*/
    public static ApiTools getInstance() {
        return instance;
    }

    public String getApiUrl(String url) {
        // Appends the current token as a query string, e.g. url "/x" with token "abc" gives host +
        // "/x?token=abc"; while logged out the URL ends in "?token=".
        return Api.getBaseHost() + url + "?token=" + mAccessToken;
    }

    public final String DEFAULT_ACCESS_TOKEN = "";
    /** 当前用户的access token */
    public String mAccessToken = DEFAULT_ACCESS_TOKEN;
    public String getAccessToken() { return mAccessToken;}
    /** 当前登录用户的信息 */
    private UserLite mMe = new UserLite(); // 我的资料
    private String mUserPhone = ""; // 我的手机号
    /** 当前登录用户三方平台绑定数据 */
    private List<OAuthInfo> mOAuthInfos = new ArrayList<>(2);  // 我的三方绑定信息，如 QQ WX

    public UserLite getMe(){
        // Never returns null, because a missing profile is replaced by an empty UserLite.
        if (mMe == null) mMe = new UserLite();
        return mMe;
    }
    public boolean isMe(long uid) {
        return getMe().uid == uid;
    }

    public boolean isNeedLogin() { // 判断用户是否已经登录
        // Logged out means only an empty token; nothing else about the token is checked.
        return mAccessToken.length() == 0 || mAccessToken.equals("");
    }

    /**
     * 加载登录数据，但是，只加载一次！
     */
    public void reloadLoginData() {
        // Leaves memory alone once a token is held, so after a login this cannot overwrite it with
        // stored values. The binding list is not loaded here; getOAuthInfo reads it on first use.
        if (!StringUtil.isEmpty(mAccessToken)) return;
        mAccessToken = (String) SPUtils.getInstance().get("accessToken", "");
        mMe = new UserLite((Long)SPUtils.getInstance().get("uid", 0L),
                (String)SPUtils.getInstance().get("username", ""));
        mUserPhone = (String)SPUtils.getInstance().get("phone", "");
    }
    public void saveLoginData(ApiData.SignIn signIn) {
        // A null phone or binding list on the passed object is replaced by an empty value, so
        // storage gets "" and "[]" and later reads do not meet null.
        if (signIn.phone == null) {
            signIn.phone = "";
        }
        if (signIn.oauthInfos == null) {
            signIn.oauthInfos = new ArrayList<>(0);
        }

        // These keys are the same ones that reloadLoginData, loadMe and getOAuthInfo read back.
        SPUtils.getInstance().put("accessToken", signIn.token);
        SPUtils.getInstance().put("uid", signIn.uid);
        SPUtils.getInstance().put("username", signIn.name);
        SPUtils.getInstance().put("phone", signIn.phone);
        SPUtils.getInstance().put("openIds", JSON.toJSONString(signIn.oauthInfos)); // 保存当期绑定关系OPENIDS

        mAccessToken = signIn.token;
        mUserPhone = signIn.phone;
        mMe = new UserLite(signIn.uid, signIn.name);
        mOAuthInfos = signIn.oauthInfos; // 保存当期绑定关系OPENIDS
    }

    public void saveUserName(String userName) {
        SPUtils.getInstance().put("username", userName);
        // Keeps the current uid and swaps only the name; the stored uid is not rewritten.
        long uid = this.mMe.uid;
        mMe = new UserLite(uid, userName);
    }

    public void saveFlowMateState(int flowmateState) {
        SPUtils.getInstance().put("flowmate", flowmateState);
    }

    public void loadMe(){
        // Unlike reloadLoginData, this always rereads uid, name and phone, but never the token.
        mMe = new UserLite((Long)SPUtils.getInstance().get("uid", 0L),
                (String)SPUtils.getInstance().get("username", ""));
        mUserPhone = (String)SPUtils.getInstance().get("phone", "");
    }

    public boolean hasPhone() {
        return !StringUtil.isEmpty(mUserPhone);
    }
    public String getUserPhone() {
        return mUserPhone;
    }
    /**
     * 保存手机号，直接保存到SP
     * @param phone
     */
    public void savePhone(String phone) {
        SPUtils.getInstance().put("phone", phone);
        mUserPhone = phone;
    }
    public void clearLoginData(Context context) {
        // Storage is wiped, then phone, name, uid and bindings are written back from memory, so
        // logout removes the token and other keys but keeps identity. These writes read mMe and
        // mOAuthInfos, so they must come before those fields are reset below.
        SPUtils.getInstance().clear(context);
        BrowsingHistory.getInstance().clear(); // 注销需要把浏览历史栈清空

        SPUtils.getInstance().put("phone", mUserPhone);
        SPUtils.getInstance().put("username", mMe.name);
        SPUtils.getInstance().put("uid", mMe.uid);
        SPUtils.getInstance().put("openIds", JSON.toJSONString(mOAuthInfos));
        mAccessToken = DEFAULT_ACCESS_TOKEN;
        mMe = new UserLite();
        mOAuthInfos = new ArrayList<>(0);

        DbUtil.cleanTable(InvitedUser.class); // 清空 邀请好友 列表数据
        MiscSP.currentUserSetIsAdmin(false);  // 管理员登出
    }

    private static String byteArrayToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        int j = 0;
        for (byte b : bytes) {
            // The mask turns the signed byte into 0..255 so both indexes stay in range; e.g. byte
            // -1 gives v = 255 and "ff", high nibble first.
            v = b & 0xFF;
            hexChars[j++] = hexArray[v >>> 4];
            hexChars[j++] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String getImgUrlAvatar(long uid) {
        String s = Api.getBaseHost() + "/pictures/avatar/" + String.valueOf(uid);
        // A positive update timestamp is appended so that a changed avatar gets a new URL, e.g.
        // uid 7 with ts 1500 gives host + "/pictures/avatar/7?1500".
        long ts = AvatarUpdate.getTimestamp(uid);
        if (ts > 0) s += ("?" + ts);
        return s;
    }

    public static String getImgUrlAvatarHD(long uid) {
        String s = Api.getBaseHost() + "/pictures/avatar/origin/" + String.valueOf(uid);
        long ts = AvatarUpdate.getTimestamp(uid);
        if (ts > 0) s += ("?" + ts);
        return s;
    }

    /** 主题-封面图 */
    public static String getImgUrlTopic(long topicId) {
        return Api.getBaseHost() + "/pictures/topic/" + String.valueOf(topicId);
    }

    public static String getQuestionH5Url(long questionId){
        return Api.getBaseHost() + "/question/" + questionId + "?suid=" + getInstance().getMe().uid;
    }
    public static String getArticleH5Url(long articleId){
        return Api.getBaseHost() + "/article/" + articleId + "?suid=" + getInstance().getMe().uid;
    }
    public static String getPfCollectionH5Url(long collectionId){
        return Api.getBaseHost() + "/collection/" + collectionId + "?suid=" + getInstance().getMe().uid;
    }
    public static String getPfBoardH5Url(long boardId){
        return Api.getBaseHost() + "/board/" + boardId + "?suid=" + getInstance().getMe().uid;
    }

    public static String getAnswerH5Url(long qid, long aid){
        return Api.getBaseHost() + "/question/" + qid + "/" + aid + "?suid=" + getInstance().getMe().uid;
    }
    public static String getRedEnvelopH5Url(long redEnvelopId) {
        return Api.getBaseHost() + "/luckymoney/" + redEnvelopId + "?suid=" + getInstance().getMe().uid;
    }
    public static String getTopicH5Url(long topicId){
        return Api.getBaseHost() + "/topic/" + topicId + "?suid=" + getInstance().getMe().uid;
    }
    public static String getUserH5Url(long uid){
        return Api.getBaseHost() + "/user/" + uid + "?suid=" + getInstance().getMe().uid;
    }

    /**
     * @param type 类型。如 QQ VC
     * @return 若改类型存在，则返回 OAuthInfo，否则返回null。
     */
    public OAuthInfo getOAuthInfo(OAuthPlatformType type) {
        // On an empty list, the stored "openIds" JSON is parsed, and only a non-empty result
        // replaces the list; with nothing stored the loop below finds no match.
        if (CollectionUtil.isEmpty(mOAuthInfos)) {
            String sp = (String) SPUtils.getInstance().get("openIds", "");
            if (!StringUtil.isEmpty(sp)) {
                L.e(TAG, "getOAuthInfo() will parse json from SP");
                List<OAuthInfo> array = JSON.parseArray(sp, OAuthInfo.class);
                if (!CollectionUtil.isEmpty(array)) {
                    L.e(TAG, "parse done, oauthInfo size = " + array.size());
                    mOAuthInfos = array;
                }
            }
        }
        for (OAuthInfo item : mOAuthInfos) {
            if (item.platform.equalsIgnoreCase(type.toString())) {
                return item;
            }
        }
        return null;
    }
    public void updateOAuthInfo(OAuthInfo newDatum) {
        // Removing every entry of this platform first leaves exactly one binding for it after the
        // add, and the list is then stored.
        deleteOAuthInfo(OAuthPlatformType.from(newDatum.platform));
        mOAuthInfos.add(newDatum);
        SPUtils.getInstance().put("openIds", JSON.toJSONString(mOAuthInfos));
    }
    public void updateOAuthInfos(List<OAuthInfo> oauthInfoList) {
        // Keeps the caller's list itself, so later updates and deletes change that list.
        mOAuthInfos = oauthInfoList;
        SPUtils.getInstance().put("openIds", JSON.toJSONString(mOAuthInfos));
    }
    public void deleteOAuthInfo(OAuthPlatformType type) {
        Iterator<OAuthInfo> iter = mOAuthInfos.iterator();
        // Removing through the iterator lets entries be dropped during the loop, and storage is
        // rewritten after each removal.
        while(iter.hasNext()){
            OAuthInfo item = iter.next();
            if(item.platform.equalsIgnoreCase(type.toString())) {
                iter.remove();
                SPUtils.getInstance().put("openIds", JSON.toJSONString(mOAuthInfos));
            }
        }
    }

    private AppConfig mAppConfig;
    public AppConfig getAppConfig(){
        // Storage is read only on the first call; after that, or after setAppConfig, the cached
        // object is returned, and a null parse leaves the default AppConfig.
        if (mAppConfig != null) return mAppConfig;// 返回内存中的
        mAppConfig =  new AppConfig();
        String raw = (String) SPUtils.getInstance().get("app_config", ""); // 从SP中读取
        if (StringUtil.isEmpty(raw)) return mAppConfig;
        AppConfig config = JSON.parseObject(raw, AppConfig.class);
        if (config != null) {
            mAppConfig = config;
        }
        return mAppConfig;
    }
    public void setAppConfig(AppConfig config){
        mAppConfig = config;
        SPUtils.getInstance().put("app_config", JSON.toJSONString(mAppConfig));
    }
    public static String getSignature(String signature) {
        // An empty signature is replaced by default display text.
        if (StringUtil.isEmpty(signature)) {
            signature = "这位种友太勤奋了，连签名都没空写...";
        }
        return signature;
    }
}
