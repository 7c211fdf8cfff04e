package com.github.zaldetra.library.seed.http;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 对Request进行修改，如添加cookie
 */

public interface HttpRequestModifier {
    /**
     * @return 返回空。则不修改
     */
    Request.Builder onRequestModify(Interceptor.Chain chain);
}
