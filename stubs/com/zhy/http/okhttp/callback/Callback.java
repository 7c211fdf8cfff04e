// Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调；onError/onResponse/inProgress 都在主线程调用。
 */
public abstract class Callback<T> {

    /**
     * 进度回调，progress 取值 [0, 1]。
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * 在工作线程中把响应转换为结果。
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
