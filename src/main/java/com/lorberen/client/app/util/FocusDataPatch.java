/*
 * Holds in memory the signed-in user's follow and like state: followed users, fans, followed
 * topics and liked products. It is shared through one eagerly created instance. load is fed from
 * the user data at sign-in, the on* methods update the lists locally when the user acts, and the
 * is* queries answer from them. Followed-topic changes set a dirty flag, which syncConcernTopics
 * clears once the server accepts the full topic id list.
 */
package com.lorberen.client.app.util;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.github.zaldetra.library.seed.util.Callback;
import com.lorberen.client.app.http.Api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class FocusDataPatch {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static FocusDataPatch ourInstance = new FocusDataPatch();

    /**
     * 是否已经拿到了data
     */
    private boolean isLoaded;

    /**
     * 关注数据，拿到Me的数据后就赋值给它。
     * 必须要在没有用户登录的情况下给它一个默认值，否则没登陆用户给关注就要崩。
     */
    private Data data = new Data();

    public static FocusDataPatch getInstance() { return ourInstance; }

    private FocusDataPatch() { }

    /**
     * 用户刚登陆或每次拿到Me数据都应该调用
     */
    public void load(FocusDataPatch.Data data, ArrayList<Long> likedProductIds) {
        // The Data object passed in is stored itself, and its likedIds field is replaced with the
        // separate list, so the caller's Data is changed too.
        this.data = data;
        this.data.likedIds = likedProductIds;
        isLoaded = true;
    }

    public void unload() {
        // A fresh, empty Data replaces the old one, so queries after unload still have lists to
        // search.
        data = new Data();
        isLoaded = false;
    }

    public void onFocusedUser(long uid, boolean isFocus) {
        if (isFocus) {
            // Checking indexOf first keeps each uid at most once in the list.
            if (data.uids.indexOf(uid) < 0) {
                data.uids.add(uid);
            }
        } else {
            if (data.uids.indexOf(uid) >= 0) {
                // Because a long cannot narrow to int, this call resolves to remove(Object) with a
                // boxed Long. It removes by value, not by index.
                data.uids.remove(uid);
            }
        }
    }

    public void onFocusedTopic(long tid, boolean isFocus) {
        if (isFocus) {
            if (data.tids.indexOf(tid) < 0) {
                data.tids.add(tid);
                // The sync flag is set only when the list really changes, so a repeated follow or
                // unfollow does not mark topics dirty.
                setNeedSyncConcernTopics();
            }
        } else {
            if (data.tids.indexOf(tid) >= 0) {
                data.tids.remove(tid);
                setNeedSyncConcernTopics();
            }
        }
    }


    private boolean isNeedSyncConcernTopics;
    public void setNeedSyncConcernTopics() {
        isNeedSyncConcernTopics = true;
    }
    public boolean isNeedSyncConcernTopics() {
        return isNeedSyncConcernTopics;
    }
    /**
     * Sends every followed topic id at once, not just the changes. The callback completes on both
     * success and error, but only success clears the flag, so after a failure
     * isNeedSyncConcernTopics still returns true.
     */
    public void syncConcernTopics(HttpUtil httpUtil, final Callback.Simple callback) {
        String tids = StringUtil.LongIds2str(data.tids);
        httpUtil.go(Api.get().updateTopicConcerns(tids), new HttpCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                isNeedSyncConcernTopics = false;
                callback.onComplete();
            }

            @Override
            public void onError(int code, String errorMsg) {
                callback.onComplete();
            }
        });
    }

    public boolean isUserFocusedByMe(long uid) {
        // Before load, the follow queries report true, while isProductLiked below reports false.
        if (!isLoaded) return true;
        return data.uids.indexOf(uid) < 0 ? false : true;
    }

    public boolean isUserFocusingMe(long uid) {
        if (!isLoaded) return true;
        return data.fans.indexOf(uid) < 0 ? false : true;
    }

    public boolean isTopicFocused(long tid) {
        if (!isLoaded) return true;
        return data.tids.indexOf(tid) < 0 ? false : true;
    }

    public boolean isProductLiked(long productId) {
        if (!isLoaded) return false;
        return data.likedIds.indexOf(productId) >= 0 ? true : false;
    }

    public void onLikeProduct(long productId, boolean isLike) {
        if (isLike) {
            if (data.likedIds.indexOf(productId) < 0) {
                data.likedIds.add(productId);
            }
        } else {
            if (data.likedIds.indexOf(productId) >= 0) {
                data.likedIds.remove(productId);
            }
        }
    }

    /**
     * 注意这个数据可能没有值
     */
    public Data getFocusData() {
        return data;
    }


    /**
     * Each list starts empty so that a fresh instance, used before sign-in or after unload, can be
     * queried and changed without null checks.
     */
    public static class Data {
        public ArrayList<Long> fans = new ArrayList<>();
        public ArrayList<Long> uids = new ArrayList<>();
        public ArrayList<Long> tids = new ArrayList<>();
        public ArrayList<Long> likedIds = new ArrayList<>();
    }
}
