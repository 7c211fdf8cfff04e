/*
 * Fields start from the passed address, or empty for a new one. Coordinates come from that
 * address, a location fix through LocateDaemon, or a place picked in PoiSearchActivity, and each
 * new source overwrites the last. save checks name and district, builds a new ShopAddress with
 * district and street joined by '|', and returns it to the caller. The location listener is
 * registered on first use and removed in onDestroy, and waitingLocation blocks repeat requests and
 * ignores fixes this page did not ask for.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.PoiItem;
import com.github.zaldetra.library.seedView.FieldEditView;
import com.github.zaldetra.library.seedView.SettingSelectView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.util.ISimpleLocator;
import com.lorberen.client.app.util.LocateDaemon;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.LocateSp;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import java.util.ArrayList;

/**
 * 编辑店铺地址：名称、类别（从传入的候选中选）、地区、街道、电话，以及坐标（定位或搜索地点得到）。
 * 保存后以 RESULT_OK 返回 EXTRA_OUT_ADDRESS（PfApiData.ShopAddress）。
 */
public class AddressEditActivity extends BaseActivity {
    /**
     * Intent keys used only by newIntent and onCreate.
     */
    private static final String EXTRA_CHOICES = "choices";
    private static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_OUT_ADDRESS = "out_address";

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_SEARCH_POI = 1;

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.fev_title)
    FieldEditView fevTitle;
    @BindView(R.id.fev_district)
    FieldEditView fevDistrict;
    @BindView(R.id.fev_street)
    FieldEditView fevStreet;
    @BindView(R.id.ssv_category)
    SettingSelectView ssvCategory;
    @BindView(R.id.fev_phone)
    FieldEditView fevPhone;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    /**
     * Coordinates are kept as strings and copied into the result as they are; they stay empty when
     * unknown, including when the passed address has null.
     */
    private String latitude = "";
    private String longitude = "";

    private ISimpleLocator.LocUpdateListener locListener;
    /**
     * 已请求定位、还在等结果
     */
    private boolean waitingLocation;

    /**
     * @param choices 类别的候选
     * @param address 要编辑的地址，null 表示新建
     */
    public static Intent newIntent(Context context, ArrayList<String> choices, PfApiData.ShopAddress address) {
        Intent intent = new Intent(context, AddressEditActivity.class);
        intent.putExtra(EXTRA_CHOICES, choices);
        // address may be null; getSerializableExtra then returns null and the page starts in
        // create mode.
        intent.putExtra(EXTRA_ADDRESS, address);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        ButterKnife.bind(this);

        ArrayList<String> choices = getIntent().getStringArrayListExtra(EXTRA_CHOICES);
        // Missing choices give an empty candidate list instead of null.
        ssvCategory.setCandidates(choices != null ? choices : new ArrayList<String>());

        PfApiData.ShopAddress address = (PfApiData.ShopAddress) getIntent().getSerializableExtra(EXTRA_ADDRESS);
        titleBar.setTitle(address == null ? "新建地址" : "编辑地址");
        titleBar.setRightText("保存");
        titleBar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        if (address != null) {
            fevTitle.setInitValue(address.title);
            // save writes location back as district and street joined by '|'.
            ssvCategory.setInitValue(address.subject);
            fevDistrict.setInitValue(address.getLocDistrict());
            fevStreet.setInitValue(address.getLocStreet());
            fevPhone.setInitValue(address.phone);
            latitude = address.latitude == null ? "" : address.latitude;
            longitude = address.longitude == null ? "" : address.longitude;
        }
    }

    private void save() {
        // Only name and district are required; category, street and phone may be empty. For
        // example, district "A" with no street saves location "A|".
        if (StringUtil.isEmpty(fevTitle.getValue().trim())) {
            Tst.warn(this, "请填写名称");
            return;
        }
        if (StringUtil.isEmpty(fevDistrict.getValue().trim())) {
            Tst.warn(this, "请填写地区");
            return;
        }

        PfApiData.ShopAddress address = new PfApiData.ShopAddress();
        address.title = fevTitle.getValue().trim();
        address.subject = ssvCategory.getValue();
        // For example, district "A " and street " B" give "A|B" after trimming.
        address.location = fevDistrict.getValue().trim() + "|" + fevStreet.getValue().trim();
        address.phone = fevPhone.getValue().trim();
        address.latitude = latitude;
        address.longitude = longitude;

        // A new object each time; the passed address is not changed, so the caller must take
        // EXTRA_OUT_ADDRESS in its place.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_OUT_ADDRESS, address));
        finish();
    }

    /**
     * 定位当前位置，填入地区和坐标。监听在第一次定位时加上，onDestroy 时移除
     */
    @OnClick(R.id.iv_my_location)
    public void getMyLocation() {
        // A second tap while waiting does nothing, so only one wait dialog and one update request
        // are open at a time.
        if (waitingLocation) {
            return;
        }
        if (locListener == null) {
            // Created and registered only on the first tap; later taps reuse it.
            locListener = new ISimpleLocator.LocUpdateListener() {
                @Override
                public void onLocUpdate(boolean isSuccess, String errorMsg, LocateInfo info) {
                    // 其它页面触发的定位结果不处理
                    if (!waitingLocation) {
                        return;
                    }
                    waitingLocation = false;
                    closeWaitDialog();
                    if (!isSuccess) {
                        Tst.warn(getAty(), errorMsg);
                        return;
                    }
                    // Only district and coordinates are replaced; name and street keep what the
                    // user entered.
                    fevDistrict.setValue(info.address);
                    latitude = String.valueOf(info.latitude);
                    longitude = String.valueOf(info.longitude);
                }
            };
            LocateDaemon.getInstance().addUpdateListener(locListener);
        }
        // Set before update so that a result delivered during update is still handled.
        waitingLocation = true;
        openWaitDialog("定位中...");
        LocateDaemon.getInstance().update(this);
    }

    /**
     * 搜索附近的地点，选中后填入名称、地区、街道和坐标
     */
    @OnClick(R.id.tv_search)
    public void onClickSearchPoi() {
        // Centres the search on the last location saved in LocateSp, not on one fetched now.
        LocateInfo info = LocateSp.get();
        startActivityForResult(PoiSearchActivity.newIntent(this, info.adCode, info.latitude, info.longitude),
                REQUEST_SEARCH_POI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the form untouched.
        if (resultCode != RESULT_OK || requestCode != REQUEST_SEARCH_POI) {
            return;
        }

        PoiItem poi = data.getParcelableExtra(PoiSearchActivity.EXTRA_OUT_POI);
        if (poi == null) {
            return;
        }
        // The name is filled only when empty, so a typed name survives. District and street are
        // always replaced, and coordinates are replaced only when the place has a point.
        if (StringUtil.isEmpty(fevTitle.getValue())) {
            fevTitle.setValue(poi.getTitle());
        }
        fevDistrict.setValue(joinDistrict(poi));
        fevStreet.setValue(poi.getSnippet());
        if (poi.getLatLonPoint() != null) {
            latitude = String.valueOf(poi.getLatLonPoint().getLatitude());
            longitude = String.valueOf(poi.getLatLonPoint().getLongitude());
        }
        // Returns to the top of the form after filling it.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 省 市 区，省和市相同（直辖市）时只写一次
     */
    private static String joinDistrict(PoiItem poi) {
        // Null parts become empty strings, so the joins below never see null.
        String province = poi.getProvinceName() == null ? "" : poi.getProvinceName();
        String city = poi.getCityName() == null ? "" : poi.getCityName();
        String district = poi.getAdName() == null ? "" : poi.getAdName();
        // Province "P", city "C" and district "D" give "P C D"; province and city both "C" give "C
        // D"; province "" and city "C" give " C D", which the trim turns into "C D".
        String joined = province.equals(city) ? city : province + ' ' + city;
        return (joined + ' ' + district).trim();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the daemon stops holding and calling back into this page once it is
        // destroyed.
        if (locListener != null) {
            LocateDaemon.getInstance().removeUpdateListener(locListener);
            locListener = null;
        }
        super.onDestroy();
    }
}
