/*
 * Base for screens that pick a place on an AMap map with a pin fixed at the screen center. A
 * subclass calls mapOnCreate from its onCreate with the map view id and a geocode listener. The
 * view and map are set up there, and the lifecycle overrides forward to the map view, so they need
 * mapOnCreate to have run first. Once the map loads, the pin is placed at the center. Moving the
 * camera removes the bubble above it, and when the move ends the pin jumps and the bubble appears
 * again. Tapping a marker starts a reverse geocode of the pin's position, whose result arrives at
 * the subclass's listener.
 */
package com.lorberen.client.app.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.animation.Interpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

public abstract class GdMapActivity extends BaseActivity {
    protected static final float LOCATION_ACCURACY = 10f; /* 精确到 10 米 */
    private static final int PURPLE_PIN_JUMP_HEIGHT = 50;

    // 蓝点颜色
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * Read only when the map is first set up, so changing it later has no effect on a map already
     * shown.
     */
    public static int ZOOM_LEVEL = 9;

    protected AMap aMap;
    protected MapView mapView;
    private Marker purplePin; /* 屏幕中心的紫色图钉 */
    private Marker infoWindow; /* 点击屏幕中心的图钉后出现的弹框 */
    protected GeocodeSearch geocodeSearch; /* 地址搜索对象，在onCreate初始化 */

    /**
     * Subclasses can set this to false to skip the bubble; then addInfoWindow also installs no
     * marker-click listener, so no reverse geocode starts from there.
     */
    protected boolean enableInfoWindow = true;

    /**
     * Must be called from the subclass's onCreate, since mapView.onCreate needs the saved state
     * and the lifecycle overrides dereference mapView.
     */
    protected final void mapOnCreate(@IdRes int mapViewRes, Bundle savedInstanceState, GeocodeSearch.OnGeocodeSearchListener listener) {
        // 获取地图控件引用
        mapView = (MapView) findById(this, mapViewRes);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        mapInit(listener);
    }

    private void mapInit(GeocodeSearch.OnGeocodeSearchListener listener) {
        // The map is fetched and styled only once, but the listeners below are set on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mapSetup();
        }

        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this); /* 地址搜索相关实例化 */
        }

        // The pin is added only after the map has loaded, when the camera target and projection
        // can give a screen point.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() { // 当地图长好时的回调
            @Override public void onMapLoaded() {
                mapAddMarkerInCenter();
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() { // 拖动后消失
            @Override public void onCameraChange(CameraPosition cameraPosition) {
                if (infoWindow != null)
                    infoWindow.remove();
            }

            @Override public void onCameraChangeFinish(CameraPosition cameraPosition) { // 跳动的动画
                startJumpAnimation();
            }
        });

        geocodeSearch.setOnGeocodeSearchListener(listener);
    }

    private void mapSetup() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true); // 默认的比例尺显示
        uiSettings.setZoomControlsEnabled(false); // 默认的缩放小按钮隐藏
        uiSettings.setTiltGesturesEnabled(false); // 禁止 3D 手势
        aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM_LEVEL));
        // 设置蓝点样式
        aMap.setMyLocationEnabled(true);
        mapSetupLocationStyle();
    }

    /* 精准蓝点和圈 */
    private void mapSetupLocationStyle() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(1); // 定位一次，且将视角移动到地图中心点。
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)); //设置小蓝点的图标
        locationStyle.strokeColor(STROKE_COLOR);
        locationStyle.strokeWidth(5);
        locationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(locationStyle);
    }

    /* 屏幕中心的图钉 */
    private void mapAddMarkerInCenter() {
        LatLng latLng = aMap.getCameraPosition().target; // 地图中心的位置
        Point point = aMap.getProjection().toScreenLocation(latLng); // 转换为屏幕坐标
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5F, 0.5F)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin));
        purplePin = aMap.addMarker(markerOptions); // 添加大头针
        // Fixing the pin to a screen pixel keeps it at the center while the map moves under it, so
        // its position reads as the map point at the center.
        purplePin.setPositionByPixels(point.x, point.y);
        purplePin.setZIndex(21);
    }

    private void addInfoWindow() {
        if (!enableInfoWindow) {
            return;
        }

        LatLng latLng = aMap.getCameraPosition().target; // 地图中心的位置
        Point point = aMap.getProjection().toScreenLocation(latLng); // 转换为屏幕坐标
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5F, 0.5F)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_marker_window));
        infoWindow = aMap.addMarker(markerOptions); // 添加气泡

        // The bubble sits 60dp above the pin's screen point, with the same z-index as the pin.
        infoWindow.setPositionByPixels(point.x, point.y - DensityUtils.dp2px(this, 60));
        infoWindow.setZIndex(21);
        infoWindow.setClickable(true);
        // The listener is set on the whole map, so a tap on any marker, pin or bubble, removes the
        // bubble and starts the search. It is replaced each time a bubble is added.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() { /* 对点点击的回调 */

            @Override public boolean onMarkerClick(Marker marker) {
                infoWindow.remove();
                L.d("BaseActivity", "选定位置" + purplePin.getPosition());
                LatLonPoint latLonPoint = new LatLonPoint(purplePin.getPosition().latitude, purplePin.getPosition().longitude);
                // The search runs asynchronously; the result goes to the listener passed to
                // mapOnCreate.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, LOCATION_ACCURACY/*精确到10米*/, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocodeSearch.getFromLocationAsyn(query);
                return false;
            }
        });
    }

    /**
     * Runs after every camera move ends. If the map has not loaded yet, the pin does not exist and
     * only an error is logged.
     */
    public void startJumpAnimation() {
        if (purplePin != null) {
            LatLng latlng = purplePin.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latlng);
            // The target is 50dp above the pin on screen, converted back to a map coordinate for
            // TranslateAnimation.
            point.y -= DensityUtils.dp2px(this, PURPLE_PIN_JUMP_HEIGHT);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5F) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override public void onAnimationStart() {

                }

                @Override public void onAnimationEnd() {
                    // The bubble appears only after the jump ends, which ties its appearance to
                    // the end of every camera move.
                    addInfoWindow();
                }
            });
            purplePin.setAnimation(animation);
            //开始动画
            purplePin.startAnimation();
        } else {
            Log.e("ama", "purplePin is null");
        }
    }

    @Override protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
