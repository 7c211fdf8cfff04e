/*
 * Wires the WeatherDetailActivity fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view. The two-argument constructor looks up
 * each id under the given root and stores the typed view in the matching field. unbind() drops the
 * activity reference first, so a second call fails at once, and then nulls every view field.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.DoubleTextView;
import com.lorberen.client.app.widget.TitleBarView;

public class WeatherDetailActivity_ViewBinding implements Unbinder {
  private WeatherDetailActivity target;

  @UiThread
  public WeatherDetailActivity_ViewBinding(WeatherDetailActivity target) {
    // The decor view spans the whole window, so every id inflated by setContentView can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherDetailActivity_ViewBinding(WeatherDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent or the view has another
    // type, so a layout change that drops or retypes one of these ids fails here at bind time.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemperature'", TextView.class);
    target.tvWeather = Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'tvWeather'", TextView.class);
    target.tvAqi = Utils.findRequiredViewAsType(source, R.id.tv_aqi, "field 'tvAqi'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tv_wind, "field 'tvWind'", TextView.class);
    target.dtvIndexHumidity = Utils.findRequiredViewAsType(source, R.id.tv_index_humidity, "field 'dtvIndexHumidity'", DoubleTextView.class);
    target.dtvIndexHangout = Utils.findRequiredViewAsType(source, R.id.tv_index_hangout, "field 'dtvIndexHangout'", DoubleTextView.class);
    target.dtvIndexWashCar = Utils.findRequiredViewAsType(source, R.id.tv_index_washcar, "field 'dtvIndexWashCar'", DoubleTextView.class);
    target.dtvIndexCold = Utils.findRequiredViewAsType(source, R.id.tv_index_cold, "field 'dtvIndexCold'", DoubleTextView.class);
    target.llWeatherContainer = Utils.findRequiredViewAsType(source, R.id.ll_weather_container, "field 'llWeatherContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherDetailActivity target = this.target;
    // A second unbind() finds target already null and throws instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tvTemperature = null;
    target.tvWeather = null;
    target.tvAqi = null;
    target.tvWind = null;
    target.dtvIndexHumidity = null;
    target.dtvIndexHangout = null;
    target.dtvIndexWashCar = null;
    target.dtvIndexCold = null;
    target.llWeatherContainer = null;
  }
}
