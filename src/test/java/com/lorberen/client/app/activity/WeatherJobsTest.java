/*
 * Robolectric tests of the Home screen's weather card, run against a WeplantServer started fresh
 * for each test with one signed-in user. The user is saved as logged in and the stored app-open
 * date is cleared before HomeActivity is built. Each test then stores a position, or a position
 * with no coordinates set, and polls until the card shows a title. One test follows the card's
 * click into WeatherDetailActivity, built from the intent Home started. The other checks that the
 * click ends in the system location-source settings intent.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.LocateSp;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The weather: the Timeline's weather card (once a day) asks getWeather with the stored
 * coordinates and opens the detail; without a position (AMap finds none here) the card leads to the location
 * settings instead.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts its own server on this
     * field.
     */
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The id returned here is used both as the session uid and to mint the token, so the saved
        // login matches a user the server knows.
        long me = server.createUser("13800000001", "secret1", "我");
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = me;
        signIn.name = "我";
        signIn.token = server.newToken(me);
        // Saved before any activity is built, so the HomeActivity each test builds finds this
        // session already in place.
        ApiTools.getInstance().saveLoginData(signIn);
        // 今天还没打开过 App，时间流显示天气卡片
        MiscSP.setOpenAppDate("");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at that point.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Home's weather card once it has its reply (its title set), or null */
    private static View weatherCard(Activity home) {
        // The card is located through its image view's parent, and it counts only once it is shown
        // and its title is non-empty. Until the reply arrives this returns null, which is what
        // await polls on.
        View image = home.findViewById(R.id.sdv_weather_img);
        View card = image == null ? null : (View) image.getParent();
        return card != null && card.isShown() && !text(card, R.id.tv_title).isEmpty() ? card : null;
    }

    @Test
    public void weatherCardWithStoredCoordinatesOpensTheDetailOfThatPlace() throws Exception {
        LocateInfo place = new LocateInfo();
        place.latitude = 39.9;
        place.longitude = 116.4;
        LocateSp.save(place);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The lambda can only report true or false, so the card is looked up once more after the
        // wait.
        await(() -> weatherCard(home) != null);
        View card = weatherCard(home);
        String lowHigh = text(card, R.id.tv_temperature);
        // For example "-3°/12°" matches: two signed integers joined by a slash. The string is also
        // the failure message.
        assertTrue(lowHigh, lowHigh.matches("-?\\d+°/-?\\d+°"));

        card.performClick();
        Activity detail = Robolectric.buildActivity(WeatherDetailActivity.class, SignedInHome.nextScreen(home))
                .setup().get();
        // The stored 39.9 and 116.4 come back with two decimals and hemisphere letters.
        assertEquals("39.90°N 116.40°E", text(detail.findViewById(R.id.titlebar), R.id.tvRight));
        // The detail's weather line must begin with the same low/high string the card showed.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_weather).startsWith(lowHigh));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_temperature).matches("-?\\d+°"));
        ViewGroup daily = detail.findViewById(R.id.ll_weather_container);
        // Exactly two daily rows, the first labelled "明天" (tomorrow).
        assertEquals(2, daily.getChildCount());
        assertEquals("明天", text(daily.getChildAt(0), R.id.tv_daily_date));
        View humidity = detail.findViewById(R.id.tv_index_humidity);
        assertEquals("湿度", text(humidity, R.id.tv_above));
        assertTrue(text(humidity, R.id.tv_below).matches("\\d+%"));
    }

    @Test
    public void withoutAPositionTheCardLeadsToTheLocationSettings() throws Exception {
        // A LocateInfo with neither latitude nor longitude assigned counts as having no position.
        LocateSp.save(new LocateInfo());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> weatherCard(home) != null);
        View card = weatherCard(home);
        // With no position the card shows "无法获取位置" (cannot get location) and hides the
        // temperature.
        assertEquals("无法获取位置", text(card, R.id.tv_title));
        assertFalse(card.findViewById(R.id.tv_temperature).isShown());

        card.performClick();
        Intent next;
        do {
            // 越过首页启动时的定位权限请求
            next = Flow.nextStarted(home);
        } while (next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        // The first started intent that is not a permission request must open the location-source
        // settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
    }
}
