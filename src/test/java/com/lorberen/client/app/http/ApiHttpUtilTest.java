/*
 * Tests HttpUtil.go and goQuickToggle with calls built from Api against a running WeplantServer.
 * Each test first resets the shared access token to the default. It then passes a call to go,
 * which attaches a Result callback and idles the main looper until onSuccess or onError has fired.
 * The tests check the error code and server message, which calls carry the token query parameter,
 * the cache-only mode, and that the quick toggle runs only on success.
 */
package com.lorberen.client.app.http;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.lorberen.client.Flow;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpUtil with the app's Api against the server's stand-in: error codes and messages, the cache-only mode, the token
 * parameter and the quick toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHttpUtilTest {
    /**
     * A new server for each test, since JUnit creates a new instance per test.
     */
    private final WeplantServer server = new WeplantServer();
    private HttpUtil http;

    /** The outcome of one go(): a response, or an error code and message */
    private static class Result<T> extends HttpCallback<T> {
        Response<T> response;
        Integer code;
        String msg;

        @Override
        public void onSuccess(Call<T> call, Response<T> response) {
            this.response = response;
        }

        @Override
        public void onError(int code, String errorMsg) {
            this.code = code;
            this.msg = errorMsg;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // The token lives in a singleton, so resetting it keeps a token saved by another test from
        // being sent.
        ApiTools.getInstance().mAccessToken = ApiTools.getInstance().DEFAULT_ACCESS_TOKEN;
        http = new HttpUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        shadowOf(getMainLooper()).idle(); // 先跑完已排队的（如 ButterKnife 点击防抖的恢复）
        // Tries up to 1000 rounds of 20 ms, about 20 seconds, idling the looper each round so
        // callbacks posted to the main thread can run.
        for (int i = 0; i < 1000 && !Flow.holds(done); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Evaluates the condition once more, so a timeout fails with "no reply" instead of
        // returning a half-filled result.
        assertTrue("no reply", done.call());
    }

    private <T> Result<T> go(Call<T> call) throws Exception {
        Result<T> result = new Result<>();
        // The call runs asynchronously and its callback is posted to the main looper, which await
        // keeps idling until one of the callbacks has filled in the result.
        http.go(call, result);
        await(() -> result.response != null || result.code != null);
        return result;
    }

    @Test
    public void errorReplyGivesStatusAndServerMessage() throws Exception {
        // Without a login token, loadMe is refused with status 401 and the server's own message.
        Result<ApiData.LoadMe> me = go(Api.get().loadMe());
        assertNull(me.response);
        assertEquals(Integer.valueOf(401), me.code);
        assertEquals("请先登录", me.msg);
    }

    @Test
    public void tokenIsSentExceptOnAccessTokenNoneMethods() throws Exception {
        server.createUser("13800000001", "secret1", "种植户");
        Result<ApiData.SignIn> signIn = go(Api.get().signIn(new PostBody.SignIn("13800000001", "secret1")));
        // signIn is one of the calls sent without a token, so its request URL must carry no token
        // parameter.
        assertFalse(signIn.response.raw().request().url().queryParameterNames().contains("token"));

        // Saving the login data stores the returned token, and later calls then append it as the
        // token query parameter.
        ApiTools.getInstance().saveLoginData(signIn.response.body());
        Result<ApiData.LoadMe> me = go(Api.get().loadMe());
        assertEquals(signIn.response.body().token, me.response.raw().request().url().queryParameter("token"));
        assertEquals("种植户", me.response.body().name);
    }

    @Test
    public void cacheOnlyMissesWith504UntilAGetStoredTheReply() throws Exception {
        // With nothing cached, a cache-only request ends in 504, which is what OkHttp gives an
        // only-if-cached request on a cache miss.
        Result<ApiData.AppLatestInfo> miss = go(Api.getCacheOnly().getAppLatestInfo());
        assertEquals(Integer.valueOf(504), miss.code);

        // A normal GET stores the reply in the cache, so the next cache-only call is served from
        // it with no error code.
        go(Api.get().getAppLatestInfo());
        Result<ApiData.AppLatestInfo> hit = go(Api.getCacheOnly().getAppLatestInfo());
        assertNull(hit.code);
        assertEquals("2.8.0", hit.response.body().versionName);
    }

    @Test
    public void quickToggleTogglesOnlyOnSuccess() throws Exception {
        // A one-element array so the lambda can count how many times the toggle runs.
        int[] toggles = {0};
        http.goQuickToggle(Api.get().loadMe(), () -> toggles[0]++);
        // On failure goQuickToggle shows the error message as a toast and leaves the toggle unrun.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, toggles[0]);

        // A valid token for a new user makes loadMe succeed, so the toggle must now run exactly
        // once.
        ApiTools.getInstance().mAccessToken = server.newToken(server.createUser("13800000002", "secret1", "种植户"));
        http.goQuickToggle(Api.get().loadMe(), () -> toggles[0]++);
        await(() -> toggles[0] > 0);
        assertEquals(1, toggles[0]);
    }
}
