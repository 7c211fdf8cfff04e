/*
 * Runs Retrofit calls for one screen and turns each outcome into one reaction: plain callback
 * delivery, a toast on failure, a wait dialog, a toggle on success, or a log line. Every public go
 * method wraps its call in a Result and hands it to enqueue. enqueue tracks the call in requests
 * until its callback fires, then sorts the response into success, cache miss, error or cancel.
 * Wait dialogs are counted through waitCount, so overlapping goWait calls share one dialog.
 * Service instances live in a static registry keyed by service class and cache type.
 */
package com.github.zaldetra.library.seed.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.zaldetra.library.seed.util.IToast;
import com.github.zaldetra.library.seed.util.IWaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 页面级的网络请求执行器：等待框、错误提示，并记录尚未完成的请求（页面销毁时取消）
 * 错误码为 HTTP 状态码（only-if-cached 未命中时为 504），网络失败时为 CODE_NETWORK_ERROR
 */
public class HttpUtil {
    public static final String TAG = "HttpUtil";

    /**
     * 网络失败（没有 HTTP 状态码）
     */
    public static final int CODE_NETWORK_ERROR = -1;

    private static final String WAIT_TEXT = "请稍候...";
    private static final String NETWORK_ERROR_TEXT = "网络连接失败，请检查网络";

    /**
     * 各接口类型在不同缓存方式下的实例，由应用启动时注册
     */
    private static final Map<Class<?>, Map<HttpCacheType, RetroInfo<?>>> API_REGISTRY = new HashMap<>();

    private final Context context;
    private final IWaitDialog waitDialog;
    private final IToast toast;
    /**
     * This is the live list filled by enqueue, not a copy. Each entry is removed in onResponse or
     * onFailure, so code that loops over it while calls may finish should copy it first.
     */
    private final List<Call<?>> requests = new ArrayList<>();
    /**
     * Number of goWait requests still running: the dialog shows when the count goes from 0 to 1
     * and closes when it goes from 1 to 0. Example: two overlapping goWait calls show one dialog,
     * and it closes only when the second one ends.
     */
    private int waitCount;

    /**
     * 使用默认的提示：Activity 下为 ProgressDialog，其它 Context 没有等待框；系统 Toast
     */
    public HttpUtil(Context ctx) {
        // The defaults are chosen from ctx, so a real wait dialog exists only when ctx is an
        // Activity.
        this(ctx, newDefaultWaitDialog(ctx), newDefaultToast(ctx));
    }

    public HttpUtil(Context ctx, IWaitDialog waitDialog, IToast toast) {
        this.context = ctx;
        this.waitDialog = waitDialog;
        this.toast = toast;
    }

    /**
     * 注册接口实例，每个 RetroInfo 按其 cacheType 保存，同类型后注册的覆盖先注册的
     */
    @SafeVarargs
    public static synchronized <S> void registerApi(Class<S> service, RetroInfo<S>... infos) {
        // Both registry methods synchronize on the class, so registration and lookup from
        // different threads share one consistent map.
        Map<HttpCacheType, RetroInfo<?>> map = API_REGISTRY.get(service);
        if (map == null) {
            map = new EnumMap<>(HttpCacheType.class);
            API_REGISTRY.put(service, map);
        }
        for (RetroInfo<S> info : infos) {
            map.put(info.cacheType, info);
        }
    }

    /**
     * @return 已注册的接口实例，未注册时返回 null
     */
    @SuppressWarnings("unchecked")
    public static synchronized <S> S getApi(Class<S> service, HttpCacheType cacheType) {
        Map<HttpCacheType, RetroInfo<?>> map = API_REGISTRY.get(service);
        // A registered service with no instance for this cache type also yields null; list
        // fragments treat that as having no cache-first load.
        if (map == null || map.get(cacheType) == null) {
            return null;
        }
        // The cast is unchecked; registerApi only pairs a Class<S> with RetroInfo<S>, so the
        // stored instance matches S.
        return (S) map.get(cacheType).apiSet;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 尚未完成的请求（完成或取消后移除）
     */
    public List<Call<?>> getRequests() {
        return requests;
    }

    /**
     * 无等待框；成功、失败、取消都交给回调，不提示
     */
    public <T> void go(Call<T> call, final HttpCallback<T> cb) {
        // Result's default onCacheMiss forwards to onError here, so an only-if-cached miss reaches
        // cb.onError with code 504; the list fragment uses that to fall back to the network.
        enqueue(call, new Result<T>() {
            @Override
            void onSuccess(Call<T> call, Response<T> response) {
                cb.onSuccess(call, response);
            }

            @Override
            void onError(int code, String msg) {
                cb.onError(code, msg);
            }

            @Override
            void onCancel(Call<T> call) {
                cb.onCancel(call);
            }
        });
    }

    /**
     * 无等待框；失败时提示错误，只读缓存的请求未命中缓存时不提示
     */
    public <T> void go(Call<T> call, final HttpSuccessCallback<T> cb) {
        // A failure shows msg as a warning. onCancel keeps its empty default, so a cancelled call
        // reaches neither cb nor the toast.
        enqueue(call, new Result<T>() {
            @Override
            void onSuccess(Call<T> call, Response<T> response) {
                cb.onSuccess(call, response);
            }

            @Override
            void onError(int code, String msg) {
                toast.warn(msg);
            }

            // The empty body keeps a cache miss silent instead of letting it fall through to
            // onError's toast.
            @Override
            void onCacheMiss(int code, String msg) {
            }
        });
    }

    /**
     * 显示等待框直到请求结束；失败时提示错误
     */
    public <T> void goWait(Call<T> call, final HttpSuccessCallback<T> cb) {
        // showWait runs before enqueue, and every outcome, including cancel and a cache miss
        // routed to onError, calls dismissWait once, which keeps waitCount balanced.
        showWait();
        enqueue(call, new Result<T>() {
            @Override
            void onSuccess(Call<T> call, Response<T> response) {
                dismissWait();
                cb.onSuccess(call, response);
            }

            @Override
            void onError(int code, String msg) {
                dismissWait();
                toast.warn(msg);
            }

            @Override
            void onCancel(Call<T> call) {
                dismissWait();
            }
        });
    }

    /**
     * 切换类操作（赞、关注）：请求成功后切换本地状态，失败时提示且不切换
     */
    public void goQuickToggle(Call<?> call, final ToggleCallback cb) {
        // A Call<?> cannot be bound to Result<T> directly, so the generic helper captures the
        // wildcard as T.
        goToggle(call, cb);
    }

    private <T> void goToggle(Call<T> call, final ToggleCallback cb) {
        // Only a success toggles; a cancel uses the empty default, so the state stays as it was
        // and no tip appears.
        enqueue(call, new Result<T>() {
            @Override
            void onSuccess(Call<T> call, Response<T> response) {
                cb.doToggle();
            }

            @Override
            void onError(int code, String msg) {
                toast.warn(msg);
            }
        });
    }

    /**
     * 不关心结果的请求：无等待框，无提示，错误只记录日志
     */
    public void goNoResult(Call<?> call) {
        goSilent(call);
    }

    private <T> void goSilent(final Call<T> call) {
        enqueue(call, new Result<T>() {
            @Override
            void onSuccess(Call<T> c, Response<T> response) {
            }

            @Override
            void onError(int code, String msg) {
                // The URL comes from the captured call; a cancel stays silent through the default
                // onCancel.
                Log.e(TAG, "goNoResult " + call.request().url() + " failed: " + code + ", " + msg);
            }
        });
    }

    private void showWait() {
        if (waitCount++ == 0) {
            waitDialog.show(WAIT_TEXT);
        }
    }

    private void dismissWait() {
        // The waitCount > 0 guard keeps an extra dismiss from pushing the count below zero.
        if (waitCount > 0 && --waitCount == 0) {
            waitDialog.dismiss();
        }
    }

    private <T> void enqueue(final Call<T> call, final Result<T> result) {
        // The call is recorded before it is enqueued, so a fragment destroyed before the callback
        // can still find and cancel it.
        requests.add(call);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // The call leaves requests before its result is dispatched, so a handler that
                // starts another request sees only calls that are really pending.
                requests.remove(call);
                if (response.isSuccessful()) {
                    result.onSuccess(call, response);
                } else if (response.code() == 504 && response.raw().request().cacheControl().onlyIfCached()) {
                    // Example: a request marked only-if-cached with nothing cached comes back as
                    // 504 and goes to onCacheMiss; any other 504 is an ordinary error.
                    result.onCacheMiss(response.code(), parseErrorMessage(response));
                } else {
                    result.onError(response.code(), parseErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                requests.remove(call);
                // A cancel is also reported through onFailure; isCanceled separates it from a real
                // network failure, so cancels produce no error tip.
                if (call.isCanceled()) {
                    result.onCancel(call);
                } else {
                    Log.w(TAG, "request failed: " + call.request().url(), t);
                    result.onError(CODE_NETWORK_ERROR, NETWORK_ERROR_TEXT);
                }
            }
        });
    }

    /**
     * 错误信息：优先取错误返回的 JSON 中的 msg / message / error，其次 HTTP 状态说明
     */
    private static String parseErrorMessage(Response<?> response) {
        // This method is called only for unsuccessful responses, where Retrofit keeps the raw body
        // in errorBody.
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                // body.string() reads the body to its end, so it can be parsed only once.
                JSONObject json = new JSONObject(body.string());
                for (String key : new String[]{"msg", "message", "error"}) {
                    String msg = json.optString(key);
                    // optString returns an empty string for a missing key, so the search moves on.
                    // Example: {"error":"x"} yields x after msg and message come back empty.
                    if (msg.length() > 0) {
                        return msg;
                    }
                }
            } catch (IOException | JSONException e) {
                // not a JSON error body
            }
        }
        // Example: status 404 with the reason Not Found gives "Not Found(404)"; without a reason
        // phrase, the fixed failure text is followed by the code.
        String reason = response.message();
        if (reason != null && reason.length() > 0) {
            return reason + "(" + response.code() + ")";
        }
        return "请求失败(" + response.code() + ")";
    }

    private static IToast newDefaultToast(Context ctx) {
        // The application context is used so queued toasts do not hold on to a closed Activity;
        // ctx itself is used when it has none.
        final Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // info, warn and done all show the same short toast.
        return new IToast() {
            @Override
            public void info(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void warn(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void done(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private static IWaitDialog newDefaultWaitDialog(Context ctx) {
        // Without an Activity there is no window to host a dialog, so both methods do nothing and
        // goWait only keeps its count.
        if (!(ctx instanceof Activity)) {
            return new IWaitDialog() {
                @Override
                public void show(String message) {
                }

                @Override
                public void dismiss() {
                }
            };
        }
        final Activity activity = (Activity) ctx;
        return new IWaitDialog() {
            // Created on the first show and reused after that.
            private ProgressDialog dialog;

            @Override
            public void show(String message) {
                // No dialog is shown once the Activity is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    // Not cancelable, so only dismissWait closes it, and it cannot vanish while
                    // requests are still counted.
                    dialog.setCancelable(false);
                }
                dialog.setMessage(message);
                dialog.show();
            }

            @Override
            public void dismiss() {
                // Nothing happens until show has created and displayed the dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * 请求结果的内部分发，取消默认不处理
     */
    private abstract static class Result<T> {
        abstract void onSuccess(Call<T> call, Response<T> response);

        abstract void onError(int code, String msg);

        /** only-if-cached 的请求缓存里没有（504），默认同 onError */
        void onCacheMiss(int code, String msg) {
            onError(code, msg);
        }

        /**
         * Empty by default, so cancelled calls stay silent unless a wrapper overrides this.
         */
        void onCancel(Call<T> call) {
        }
    }
}
