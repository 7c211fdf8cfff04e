/*
 * Shows a full-screen weather detail page for one ApiData.Weather object passed in through the
 * launching Intent. start() puts the object into the extra and fades the page in. onCreate binds
 * the views and reads the object back. It then picks a background drawable from keywords in the
 * description, fills the header and index texts, and builds one row per daily forecast. Tapping
 * the temperature block finishes the page, and finish() fades it out.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.widget.DoubleTextView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.DensityUtils;

public class WeatherDetailActivity extends NetActivity {
    /**
     * Intent key shared by start() and onCreate; the extra must be present, because onCreate reads
     * fields of the Weather without checking it for null.
     */
    private static final String EXTRA_WEATHER = "weather_info";

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.tv_temperature)
    TextView tvTemperature;
    @BindView(R.id.tv_weather)
    TextView tvWeather;
    @BindView(R.id.tv_aqi)
    TextView tvAqi;
    @BindView(R.id.tv_wind)
    TextView tvWind;
    @BindView(R.id.tv_index_humidity)
    DoubleTextView dtvIndexHumidity;
    @BindView(R.id.tv_index_hangout)
    DoubleTextView dtvIndexHangout;
    @BindView(R.id.tv_index_washcar)
    DoubleTextView dtvIndexWashCar;
    @BindView(R.id.tv_index_cold)
    DoubleTextView dtvIndexCold;
    @BindView(R.id.ll_weather_container)
    LinearLayout llWeatherContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_detail);
        // Binding must follow setContentView so the annotated fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        final ApiData.Weather weather = (ApiData.Weather) getIntent().getSerializableExtra(EXTRA_WEATHER);

        // Pick the page background from keywords in the weather description
        int bgResId = R.drawable.bg_weather_fine;
        // The order of checks decides ties: a description containing the first keyword keeps
        // bg_weather_fine even if it also holds the cloud keyword, and one with both cloud and
        // rain keywords gets bg_weather_cloudy. A description matching no keyword also stays on
        // fine. The chosen drawable is set on child 0 of the content frame, the root inflated by
        // setContentView, so that call must come after it.
        if (!weather.weather.contains("晴")) {
            if (weather.weather.contains("云")) {
                bgResId = R.drawable.bg_weather_cloudy;
            } else if (weather.weather.contains("雨") || weather.weather.contains("冰")) {
                bgResId = R.drawable.bg_weather_rain;
            } else if (weather.weather.contains("雪")) {
                bgResId = R.drawable.bg_weather_snow;
            } else if (weather.weather.contains("霾")) {
                bgResId = R.drawable.bg_weather_haze;
            } else if (weather.weather.contains("雾")) {
                bgResId = R.drawable.bg_weather_fog;
            }
        }
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundResource(bgResId);

        // The city appears on the right of the title bar with the address icon to its left, 4dp
        // apart once converted to pixels for the screen density.
        titlebar.setRightTextWithDrawableLeft(weather.city, R.drawable.ic_address, DensityUtils.dp2px(this, 4));
        // %d needs an integral temperature; for example 21 gives "21°".
        tvTemperature.setText(String.format("%d" + SIGN_TEMPERATURE, weather.temperature));
        // Low and high come first, then the description padded with spaces: low 15 and high 24
        // give "15°/24°" followed by the spaced text.
        tvWeather.setText(String.format("%d" + SIGN_TEMPERATURE + "/%d" + SIGN_TEMPERATURE + "        %s      ", weather.low, weather.high, weather.weather));
        tvAqi.setText("空气 " + weather.aqi);
        tvWind.setText(weather.wind);
        dtvIndexHumidity.setBelowText(weather.humidity);
        dtvIndexHangout.setBelowText(weather.hangOut);
        dtvIndexWashCar.setBelowText(weather.washCar);
        dtvIndexCold.setBelowText(weather.cold);

        // Clears old rows first, so the container holds only rows for weather.daily.
        llWeatherContainer.removeAllViews();
        // The setter fills each row_weather_daily view with its entry's title, image URL,
        // description and low/high range, in the same "15°/24°" form as the header.
        DynLayout.addViews(llWeatherContainer, R.layout.row_weather_daily, weather.daily, null, new DynLayout.ItemDataSetter<ApiData.Weather.WeatherDaily>() {
            @Override
            protected void onSetData(int index, View view, ApiData.Weather.WeatherDaily data) {
                ((TextView) ButterKnife.findById(view, R.id.tv_daily_date)).setText(data.title);
                FrescoUtil.setImageUrlWithoutTone(
                        (SimpleDraweeView) ButterKnife.findById(view, R.id.iv_daily_weather_img),
                        data.picture
                );
                ((TextView) ButterKnife.findById(view, R.id.tv_daily_weather)).setText(data.weather);
                ((TextView) ButterKnife.findById(view, R.id.tv_daily_temperature))
                        .setText(String.format("%d" + SIGN_TEMPERATURE + "/%d" + SIGN_TEMPERATURE, data.low, data.high));
            }
        });

        ((View) tvTemperature.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the temperature view's parent, so a tap anywhere in that
                // block closes the page.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Must run after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(Activity activity, ApiData.Weather weather) {
        Intent intent = new Intent(activity, WeatherDetailActivity.class);
        intent.putExtra(EXTRA_WEATHER, weather);
        activity.startActivity(intent);
        // Called right after startActivity so the new page fades in, matching the fade-out in
        // finish().
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Appended to every temperature format string in this class and in its row setter.
     */
    public static final String SIGN_TEMPERATURE = "°";
}
