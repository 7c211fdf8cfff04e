package com.github.zaldetra.library.seed.http;

import java.util.List;

import retrofit2.Response;

/**
 * 列表加载的回调（配合 SeedPtrRecyclerViewFragment.httpGo 使用），各方法默认不做处理
 *
 * @param <R> 接口返回的数据类型
 * @param <T> 列表项类型
 */
public class HttpLoadListCallback<R, T> {
    /**
     * 已从返回数据中取得新列表项，列表尚未更新
     */
    public void onBeforeUpdate(Response<R> response, List<T> newItems) {
    }

    /**
     * 列表已更新并通知刷新
     */
    public void onAfterUpdate(Response<R> response) {
    }

    /**
     * 请求失败，列表的错误提示已处理
     */
    public void onUpdateError(int code, String msg) {
    }
}
