/*
 * Single-method callback that receives the Retrofit call and its response on success.
 */
package com.github.zaldetra.library.seed.http;

import retrofit2.Call;
import retrofit2.Response;

public interface HttpSuccessCallback<T> {
    void onSuccess(Call<T> call, Response<T> response);
}
