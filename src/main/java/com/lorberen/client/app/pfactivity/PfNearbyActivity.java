/*
 * Shows a map screen titled with a location's address, plus a feed fragment that lists images near
 * that location. onCreate reads a LocateInfo from the intent, and the nested fragment reads that
 * same object through getAty() on every load, so those loads depend on onCreate having run.
 * getStaticMapUrl is a separate static helper that builds a static map image URL for a location
 * and a view size.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.GdMapActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class PfNearbyActivity extends GdMapActivity {

    /**
     * Key for the LocateInfo extra. newIntent casts to Parcelable so the Parcelable overload of
     * putExtra is chosen, which matches getParcelableExtra in onCreate.
     */
    public static final String LOCATE_INFO = "locate";

    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    private LocateInfo locateInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_nearby);
        ButterKnife.bind(this);

        // Set before mapOnCreate runs.
        enableInfoWindow = false;
        // Both geocode callbacks are empty, so geocode results are ignored on this screen.
        mapOnCreate(R.id.map, savedInstanceState, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });

        locateInfo = getIntent().getParcelableExtra(LOCATE_INFO);
        // Java string concatenation turns a null address into "null", so it is replaced with an
        // empty string before the title is built.
        if (locateInfo.address == null) {
            locateInfo.address = "";
        }
        titlebar.setTitle(locateInfo.address + " 附近的图片");
    }

    public static Intent newIntent(Context context, LocateInfo loc) {
        return new Intent(context, PfNearbyActivity.class)
                .putExtra(LOCATE_INFO, (Parcelable) loc);
    }


    /**
     * 获取地图的url, 以显示在 View 上
     *
     * @param locate 要显示的经纬度
     * @param width  view 的宽
     * @param height view 的高
     */
    public static String getStaticMapUrl(LocateInfo locate, int width, int height) {
        // Longitude comes before latitude, joined by a comma, in both location and markers. The
        // size is width*height, so a 300 by 200 view gives size=300*200; the zoom comes from the
        // inherited ZOOM_LEVEL.
        String url = String.format(Locale.getDefault(),
                "%s?key=%s&location=%s&markers=large,0xFF0000,A:%s&zoom=%d&size=%s&scale=2",
                "http://restapi.amap.com/v3/staticmap", "YOUR_AMAP_API_KEY",
                locate.longitude + "," + locate.latitude,
                locate.longitude + "," + locate.latitude,
                ZOOM_LEVEL, width + "*" + height);
        L.v("BaseActivity", "static map url = " + url);
        return url;
    }


    public static class ImageFeedsFragment extends AbsImageFeedsFragment {

        @Override
        public PfNearbyActivity getAty() {
            return (PfNearbyActivity) getActivity();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only an empty tip is configured; unlike the topic feed, load-more is not enabled
            // here.
            initCommon(getBuilder()
                            .emptyTip("暂无图片")
                            .build()
                    , true);
        }

        @Override
        protected void onLoadData(WeplantService service, final boolean isRefresh) {
            // Each load, refresh or not, sends the same latitude and longitude with no paging
            // cursor.
            httpGo(service.pfGetNearbyImages(getAty().locateInfo.latitude, getAty().locateInfo.longitude)
                    , isRefresh, null);
        }

        @Override
        protected List<PfApiData.ImageDetail> onProvideItemsInResponse(Response response) {
            // Unchecked cast: the body of the nearby endpoint is taken to be the image list
            // itself.
            return (List<PfApiData.ImageDetail>) response.body();
        }
    }
}
