package com.lorberen.client.app.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记不需要带 access token 的接口（登录、注册、广告等），Api 发送这些请求时不加 token 参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ACCESS_TOKEN_NONE {
}
