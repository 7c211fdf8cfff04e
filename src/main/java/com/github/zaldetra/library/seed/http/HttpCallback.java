/*
 * Abstract request-outcome callback: success and error must be implemented, while cancellation
 * defaults to doing nothing.
 */
package com.github.zaldetra.library.seed.http;

import retrofit2.Call;
import retrofit2.Response;

public abstract class HttpCallback<T> {
    public abstract void onSuccess(Call<T> call, Response<T> response);

    public void onCancel(Call<T> call) {
    }

    public abstract void onError(int code, String errorMsg);
}
