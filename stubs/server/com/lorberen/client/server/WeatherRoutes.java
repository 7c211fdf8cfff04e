// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the weather.
// No forecast service is reachable, so each value is worked out from the coordinates and the date.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.lorberen.client.app.bean.ApiData;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;

/**
 * 天气：请求头 coordination 是"纬度,经度"。没有位置（缺少、无法解析或为 0,0）时回复中没有逐日预报，
 * App 据此引导用户打开定位。有位置时，日均气温按纬度和季节估算（北半球七月中最暖），天空、风、空气质量等
 * 由坐标和日期确定地选出，所以同一地点同一天的回复总是相同。
 */
class WeatherRoutes {
    private static final String[] SKIES = {"晴", "多云", "阴", "小雨"};
    private static final String[] WINDS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};

    /** 一天的天空和最低、最高气温 */
    private static class Day {
        String sky;
        int low, high;

        boolean wet() {
            return sky.contains("雨") || sky.contains("雪");
        }
    }

    private static Random random(double lat, double lng, LocalDate date, int salt) {
        long seed = (Math.round(lat * 100) * 36001L + Math.round(lng * 100)) * 1000003L + date.toEpochDay() * 7 + salt;
        return new Random(seed);
    }

    private static Day dayAt(double lat, double lng, LocalDate date) {
        Random r = random(lat, lng, date, 0);
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 197) / 365.25);
        if (lat < 0) {
            season = -season;
        }
        double mean = 27 - 0.45 * Math.abs(lat) + 0.35 * Math.abs(lat) * season + (r.nextInt(7) - 3);
        int range = 6 + r.nextInt(6);
        Day day = new Day();
        day.high = (int) Math.round(mean + range / 2.0);
        day.low = day.high - range;
        day.sky = SKIES[r.nextInt(SKIES.length)];
        if (day.sky.equals("小雨") && day.high <= 0) {
            day.sky = "小雪";
        }
        return day;
    }

    /** 例如 39.90°N 116.40°E */
    static String place(double lat, double lng) {
        return String.format(Locale.US, "%.2f°%s %.2f°%s",
                Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lng), lng >= 0 ? "E" : "W");
    }

    private static String aqiLevel(int aqi) {
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染";
    }

    private static String greeting(int hour) {
        return hour < 11 ? "早上好" : hour < 13 ? "中午好" : hour < 18 ? "下午好" : "晚上好";
    }

    static MockResponse weather(String coordination, LocalDateTime now) {
        double lat = 0, lng = 0;
        try {
            String[] parts = coordination.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            // 没有或不是坐标：按没有位置回复
        }
        ApiData.Weather weather = new ApiData.Weather();
        weather.daily = new ArrayList<>();
        weather.hello = greeting(now.getHour());
        weather.picture = "";
        if (lat == 0 && lng == 0) {
            weather.title = "无法获取位置";
            weather.hello += "，打开定位可查看当地天气";
            return json(weather);
        }

        LocalDate today = now.toLocalDate();
        Day day = dayAt(lat, lng, today);
        Random r = random(lat, lng, today, 1);
        weather.city = place(lat, lng);
        weather.weather = day.sky;
        weather.low = day.low;
        weather.high = day.high;
        // 一天中 2 点最冷、14 点最热
        double warmth = (1 - Math.cos(2 * Math.PI * (now.getHour() - 2) / 24.0)) / 2;
        weather.temperature = day.low + (int) Math.round((day.high - day.low) * warmth);
        weather.title = "今天" + day.sky;
        weather.wind = WINDS[r.nextInt(WINDS.length)] + " " + (1 + r.nextInt(5)) + "级";
        int aqi = 20 + r.nextInt(160);
        weather.aqi = aqi + " " + aqiLevel(aqi);
        weather.humidity = (day.wet() ? 80 + r.nextInt(16) : 30 + r.nextInt(46)) + "%";
        weather.hangOut = day.wet() || aqi > 150 ? "不宜" : "适宜";
        weather.cold = day.high - day.low >= 10 || day.low < 5 ? "易发" : "少发";
        weather.hello += "，今天" + weather.hangOut + "出行";

        String[] titles = {"明天", "后天"};
        boolean wetSoon = day.wet();
        for (int i = 0; i < titles.length; i++) {
            Day next = dayAt(lat, lng, today.plusDays(i + 1));
            ApiData.Weather.WeatherDaily daily = weather.new WeatherDaily();
            daily.title = titles[i];
            daily.weather = next.sky;
            daily.low = next.low;
            daily.high = next.high;
            daily.picture = "";
            weather.daily.add(daily);
            wetSoon |= i == 0 && next.wet();
        }
        weather.washCar = wetSoon ? "不宜" : "适宜";
        return json(weather);
    }

    private static MockResponse json(Object bean) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(bean));
    }
}
