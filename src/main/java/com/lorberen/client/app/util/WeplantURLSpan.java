package com.lorberen.client.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorberen.client.app.activity.AboutUsActivity;
import com.lorberen.client.app.activity.ChangeAvatarActivity;
import com.lorberen.client.app.activity.ChangeUserInfoActivity;
import com.lorberen.client.app.activity.FeedbackActivity;
import com.lorberen.client.app.activity.InputVerifyCodeActivity;
import com.lorberen.client.app.activity.InvitationRegisterActivity;
import com.lorberen.client.app.activity.ManageAccountActivity;
import com.lorberen.client.app.activity.MyForwardActivity;
import com.lorberen.client.app.activity.MyWalletActivity;
import com.lorberen.client.app.activity.RedEnvelopDetailActivity;
import com.lorberen.client.app.activity.SettingActivity;
import com.lorberen.client.app.activity.WebActivity;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.pfactivity.BoardDetailActivity;
import com.zhy.utils.L;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeplantURLSpan extends URLSpan {
	public static final String TAG = "DefensiveURLSpan";
	/**
	 * The click opens activities from this context.
	 */
	private Context mContext;


	public WeplantURLSpan(String url, Context ctx) {
		super(url);
		mContext = ctx;
	}
	
	/**
	 * This pattern has no host part, so it matches "/user/N" on any domain. That is why openAsUser
	 * checks the host before using it.
	 */
	public static final String USER_RE1 = "/user\\/(\\d+)";
	public static final String USER_RE2 = "plantsite.example/user\\/(\\d+)";
	public static final String QUESTION_RE = "plantsite.example/question\\/(\\d+)";
	/**
	 * An answer URL such as ".../question/12/34" also matches QUESTION_RE, so openUrlInApp tries
	 * answers before questions.
	 */
	public static final String ANSWER_RE = "plantsite.example/question\\/(\\d+)\\/(\\d+)";
	public static final String ARTICLE_RE = "plantsite.example/article\\/(\\d+)";
	public static final String POST_RE = "plantsite.example/post\\/(\\d+)";
	public static final String REDENVELOP_RE = "plantsite.example/luckymoney\\/(\\d+)";
    public static final String PF_COLLECTION_RE = "plantsite.example/collection\\/(\\d+)";
	public static final String PF_BOARD_RE = "plantsite.example/board\\/(\\d+)";

    private static class UiHref{
		String url;
		Class<? extends Activity> atyClass;
		UiHref(String url, Class<? extends Activity> atyClass) {
			this.url = url;
			this.atyClass = atyClass;
        }
    }
    /**
     * Links are matched by substring in array order, so the first entry whose url appears in the
     * link wins.
     */
    private static final UiHref[] UI_HREF_ARRAY = new UiHref[] {
		new UiHref("weplant://promotion.invitation", InvitationRegisterActivity.class),
		new UiHref("weplant://setting", SettingActivity.class),
		new UiHref("weplant://about", AboutUsActivity.class),
		new UiHref("weplant://wallet", MyWalletActivity.class),
		new UiHref("weplant://profile.edit", ChangeUserInfoActivity.class),
		new UiHref("weplant://forward", MyForwardActivity.class),
		new UiHref("weplant://account", ManageAccountActivity.class),
		new UiHref("weplant://feedback", FeedbackActivity.class),
		new UiHref("weplant://avatar.edit", ChangeAvatarActivity.class),
		new UiHref("weplant://bind.phone", InputVerifyCodeActivity.class),
    };
	
	
	/**
	 * Tries to start target activity; if not available, the default browser
	 */
	@Override
	public void onClick(View widget) {
		// Any startActivity call below, including the browser fallback in super.onClick, can throw
		// ActivityNotFoundException. The exception is logged and the click is dropped.
		try {
			L.d(TAG, "onClick() url=" + getURL());
			// openUrlInApp returns false only for an empty URL, and only then does the default
			// URLSpan behaviour run.
			if (!openUrlInApp(getURL(), mContext))
				super.onClick(widget);
		} catch (ActivityNotFoundException anfe) {
			L.e(TAG, "ActivityNotFoundException occur!");
		}
	}
	
	@Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The link keeps the colours set by super but loses its underline.
        ds.setUnderlineText(false);
    }

	// Opens known links inside the app; other site links go to WebActivity, the rest to the system viewer
	public static boolean openUrlInApp(String url, Context ctx){
		if (StringUtil.isEmpty(url))
			return false;
		// A link is handled by the first matcher that accepts it. Once a matcher has started a
		// screen, later matchers are not tried.
		if (openAsWxMiniApp(url, ctx))
			return true;
        if (openAsAnswer(url, ctx))
            return true;
        if (openAsQuestion(url, ctx))
            return true;
        if (openAsArticle(url, ctx))
            return true;
        if (openAsPost(url, ctx))
            return true;
        if (openAsRedEnvelop(url, ctx))
            return true;
        if (openAsUser(url, ctx))
            return true;
		if (openAsPfCollection(url, ctx))
		    return true;
        if (openAsPfBoard(url, ctx))
            return true;
		for (UiHref href : UI_HREF_ARRAY)
            if (url.contains(href.url)) {
                ctx.startActivity(new Intent(ctx, href.atyClass));
                return true;
            }
		// A link that reaches this point is always handled, so the method returns true.
		if (isSiteHost(url))
			ctx.startActivity(WebActivity.newIntent(ctx, "", url));
		else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ctx.startActivity(i);
		}
		return true;
    }

	private static boolean isSiteHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase(Locale.US);
		return host.equals("plantsite.example") || host.endsWith(".plantsite.example");
	}

	private static boolean openAsUser(String url, Context ctx) {
		// User pages stand on the site, on the host that post bodies take as their base, and on the API's host.
		String host = Uri.parse(url).getHost();
		// A URL with no host skips this check and goes straight to the patterns. A link on any
		// other host is refused before USER_RE1 can match it.
		if (host != null && !isSiteHost(url) && !host.equalsIgnoreCase("site.example")
				&& !host.equalsIgnoreCase(Uri.parse(Api.getBaseHost()).getHost()))
			return false;
		String[] params = new String[3];
        // USER_RE1 is tried before USER_RE2, and the first pattern that matches supplies the id.
        boolean r = getUrlParams(url, USER_RE1, params);
        if (!r)
            r = getUrlParams(url, USER_RE2, params);
		if (r) {
		    // The (\d+) group guarantees digits only. An id longer than a long can hold makes
		    // parseLong throw NumberFormatException.
		    long uid = Long.parseLong(params[0]);
            UiCommon.viewUser(ctx, uid, null);
        }
		return r;
	}
	
	private static boolean openAsArticle(String url, Context ctx){
        String[] params = new String[3];
        boolean r = getUrlParams(url, ARTICLE_RE, params);
        if (!r)
            return false;
        ctx.startActivity(UiCommon.newIntentViewArticle(ctx, Long.parseLong(params[0])));
        return true;
	}

	private static boolean openAsPfCollection(String url, Context ctx){
	    String[] params = new String[3];
	    boolean r = getUrlParams(url, PF_COLLECTION_RE, params);
	    if (!r)
	        return false;
	    UiCommon.viewProduct(ctx, Long.parseLong(params[0]), null, null);
	    return true;
    }
    private static boolean openAsPfBoard(String url, Context ctx){
        String[] params = new String[3];
        boolean r = getUrlParams(url, PF_BOARD_RE, params);
        if (!r)
            return false;
        ctx.startActivity(BoardDetailActivity.newIntent(ctx, Long.parseLong(params[0])));
        return true;
    }

	private static boolean openAsQuestion(String url, Context ctx){
        String[] params = new String[3];
        boolean r = getUrlParams(url, QUESTION_RE, params);
        if (!r)
            return false;
        long qid = Long.parseLong(params[0]);
        ctx.startActivity(UiCommon.newIntentViewQuestion(ctx, qid));
        return true;
	}
	
	private static boolean openAsAnswer(String url, Context ctx){
        String[] params = new String[3];
        boolean r = getUrlParams(url, ANSWER_RE, params);
        if (!r)
            return false;
        // The second group is the answer id. For ".../question/12/34", params[0] is "12" and
        // params[1] is "34", so 34 is opened.
        long aid =Long.parseLong(params[1]);
        ctx.startActivity(UiCommon.newIntentViewAnswer(ctx, aid));
        return true;
	}
	
	private static boolean openAsPost(String url, Context ctx){
        String[] params = new String[3];
        boolean r = getUrlParams(url, POST_RE, params);
        if (!r)
            return false;
        long pid = Long.parseLong(params[0]);
        // Post ids open through the same article intent as article links.
        ctx.startActivity(UiCommon.newIntentViewArticle(ctx, pid));
        return true;
	}
	
	private static boolean openAsRedEnvelop(String url, Context ctx){
        String[] params = new String[3];
        boolean r = getUrlParams(url, REDENVELOP_RE, params);
        if (!r)
            return false;
        long rid = Long.parseLong(params[0]);
        ctx.startActivity(RedEnvelopDetailActivity.newIntent(ctx, rid, 0L));
        return true;
	}
	
	public
	static boolean getUrlParams(String url, String reString, String[] params) {
		// The pattern is compiled on every call.
		Pattern p = Pattern.compile(reString);
        Matcher m = p.matcher(url);
        if (m.find()) {
            // Groups are copied in order into params, so the caller's array must be at least as
            // long as the pattern's group count. Three slots cover the two groups used here.
            for (int i = 1; i <= m.groupCount(); ++i) {
                params[i-1] = m.group(i);
            }
            return true;
        }
        return false;
	}

	private static boolean openAsWxMiniApp(String url, Context ctx) {
		// The query fragment must appear exactly in this order. If the parameters are reordered,
		// the link falls through to the other matchers.
		if (url.contains("openby=wx_mini_app&miniapp=shop")){
			openWxMiniShop(ctx);
			return true;
		}
		return false;
	}
    private static void openWxMiniShop(Context ctx){
    	IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The release build of the mini program is opened.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
