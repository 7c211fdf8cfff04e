// Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次可执行、可取消的请求。回调都在主线程执行。
 */
public class RequestCall {

    private final Request mRequest;
    /**
     * The id is always 0 in this stub, so every callback gets 0, while the library passes the id
     * set on the request builder.
     */
    private final int mId = 0;
    private Call mCall;

    public RequestCall(Request request) {
        mRequest = request;
    }

    /**
     * 异步执行；结果经 callback 在主线程返回。
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        mCall = OkHttpUtils.getInstance().getOkHttpClient().newCall(mRequest);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(handler, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        postError(handler, callback, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        postError(handler, callback, call,
                                new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, mId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, mId);
                        }
                    });
                } catch (Exception e) {
                    postError(handler, callback, call, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private void postError(Handler handler, final Callback<?> callback, final Call call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, mId);
            }
        });
    }
}
