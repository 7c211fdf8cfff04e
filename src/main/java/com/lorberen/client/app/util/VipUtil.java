/*
 * Holds the VIP uid set and the liveness levels in one VipAndLiveness object. load replaces that
 * object from the server response, and isVip, setIsVip and getUserLiveness read or edit it. Until
 * a load succeeds, the queries answer from a freshly constructed VipAndLiveness.
 */
package com.lorberen.client.app.util;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.http.Api;
import com.zhy.utils.L;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * VIP 用户与用户活跃度等级，启动时从服务器加载一次
 */
public class VipUtil {

    public static final String TAG = "VipUtil";

    private static VipUtil instance;

    private ApiData.VipAndLiveness data = new ApiData.VipAndLiveness();

    private VipUtil() {
    }

    public static synchronized VipUtil getInstance() {
        if (instance == null) {
            instance = new VipUtil();
        }
        return instance;
    }

    public void load(HttpUtil http) {
        http.go(Api.get().getVipAndLiveness(), new HttpCallback<ApiData.VipAndLiveness>() {
            @Override
            public void onSuccess(Call<ApiData.VipAndLiveness> call, Response<ApiData.VipAndLiveness> response) {
                // A null body or an error leaves the previous data in place, so a failed load
                // keeps earlier results.
                if (response.body() != null) {
                    data = response.body();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                L.e(TAG, "load failed: " + code + " " + errorMsg);
            }
        });
    }

    public boolean isVip(long uid) {
        return data.vip != null && data.vip.contains(uid);
    }

    public void setIsVip(long uid, boolean isVip) {
        if (isVip) {
            // These are local edits only; the next successful load overwrites them.
            data.vip.add(uid);
        } else {
            data.vip.remove(uid);
        }
    }

    /**
     * 活跃度等级 1~6，不在任何等级中为 0
     */
    public int getUserLiveness(long uid) {
        if (data.liveness == null) {
            return 0;
        }
        // Returns the key of the first entry, in the map's iteration order, whose list contains
        // uid. Null lists are skipped.
        for (Map.Entry<Integer, List<Long>> entry : data.liveness.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(uid)) {
                return entry.getKey();
            }
        }
        return 0;
    }
}
