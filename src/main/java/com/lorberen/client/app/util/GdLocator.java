/*
 * Wraps the AMap location client behind ISimpleLocator to get one position fix per start. onInit
 * must run before onStart, because it installs the options and the listener. The listener turns
 * the fix into a LocateInfo for the caller and then stops the client, whether or not the fix
 * succeeded.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GdLocator implements ISimpleLocator {

    private AMapLocationClientOption option = new AMapLocationClientOption();

    /**
     * 声明AMapLocationClient类对象
     */
    private AMapLocationClient client;

    /**
     * 是否成功返回过一次
     */
    private boolean successDone;

    /**
     * Only creates the client; no options or listener are set until onInit.
     */
    public GdLocator(Context context) {
        client = new AMapLocationClient(context);
    }

    @Override
    public void onInit(final LocUpdateListener listener) {

        option.setNeedAddress(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 定位间隔 2000 ms
        option.setInterval(2000);
        // 设置定位参数
        option.setLocationCacheEnable(true);
        client.setLocationOption(option);

        // 设置定位监听
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The error message stays empty on success. On failure, info is still passed on,
                // but its fields are left at their defaults.
                boolean isSuccess = aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS;
                String errorMessage = isSuccess ? "" : "定位失败，错误码 " + aMapLocation.getErrorCode();
                LocateInfo info = new LocateInfo();
                if (isSuccess) {
                    info.latitude = aMapLocation.getLatitude();
                    info.longitude = aMapLocation.getLongitude();
                    // The address is built as "city district", and the province is put in front
                    // only when it differs from the city. So province P, city C and district D
                    // give "P C D", and P equal to C gives "C D".
                    info.address = aMapLocation.getCity() + ' ' + aMapLocation.getDistrict(); // 北京 海淀区
                    if (!aMapLocation.getProvince().equals(aMapLocation.getCity())) {
                        // 只要是非北京 上海 天津 重庆才添加
                        info.address = aMapLocation.getProvince() + ' ' + info.address;
                    }
                    info.adCode = aMapLocation.getAdCode();
                    // Set only on a successful fix and never reset, so hasSuccessDone stays true
                    // for the life of this object.
                    successDone = true;
                }
                listener.onLocUpdate(isSuccess, errorMessage, info);
                // 不再continue了
                client.stopLocation();
            }
        });
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        client.onDestroy();
    }

    @Override
    public void onStart() {
        client.startLocation();
    }

    @Override
    public boolean hasSuccessDone() {
        return successDone;
    }
}
