/*
 * Fetches the today and five-day weather pages for a latitude and longitude. It parses them, using
 * the weather.json asset, into the todayWeather and fiveDaysWeather fields inherited from
 * BaseWeather, and caches the raw pages in private SharedPreferences. A cached page is reused
 * while the stored fetch time is under one hour old. An exception outside the parsing step resets
 * that time to 0, so the next call fetches again.
 */
package com.fenrenex.find.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

public class WeatherNet extends BaseWeather {

    private final static String TAG = "WeatherNet";

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final int TIME_EXPIRE = 60 * 60 * 1000;

    public final static String kToday = "today";
    public final static String kFiveDays = "fivedays";

    private final static String FILE_NAME = "weathernet_file";
    private final static String LAST_TIME = "weather_last_time";
    private final static String TODAY_HTML = "weather_today_html";
    private final static String FIVEDAY_HTML = "weather_fiveday_html";


    @Override
    public void requestWeather(Context context, double lat, double lon) {
        String strTodayWeatherURL = "https://weather.com/en-US/weather/today/l/" + lat + "," + lon;
        String strFiveDayWeatherURL = "https://weather.com/en-US/weather/tenday/l/" + lat + "," + lon;
        Log.d(TAG, "request today weather");
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            InputStream is = context.getAssets().open("weather.json");
            // The buffer is sized from available() and holds the asset for the JSON parse.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            JSONObject weatherJSON = new JSONObject(new String(buffer));
            long curTime = System.currentTimeMillis();
            long lastTime = sharedPreferences.getLong(LAST_TIME, 0);
            String todayWeatherStr = null;
            String fiveDayWeatherStr = null;
            // cached pages are reused while they are younger than TIME_EXPIRE
            if (lastTime + TIME_EXPIRE > curTime) {
                todayWeatherStr = sharedPreferences.getString(TODAY_HTML, null);
                fiveDayWeatherStr = sharedPreferences.getString(FIVEDAY_HTML, null);
            }
            if (todayWeatherStr == null) {
                todayWeatherStr = requestURL(strTodayWeatherURL);
                // Each fresh fetch stamps the current time, so the cache window restarts from the
                // latest fetch.
                sharedPreferences.edit().putLong(LAST_TIME, curTime).apply();
            }

            Log.d(TAG, "request five days weatheer");
            if (fiveDayWeatherStr == null) {
                fiveDayWeatherStr = requestURL(strFiveDayWeatherURL);
                sharedPreferences.edit().putLong(LAST_TIME, curTime).apply();
            }
            try {
                todayWeather = new TodayWeather(todayWeatherStr, weatherJSON.optJSONObject(kToday));

                fiveDaysWeather = new FiveDaysWeather(fiveDayWeatherStr, weatherJSON);
                // Pages are stored only after both have parsed; a page still null in the cache is
                // fetched again on the next call.
                sharedPreferences.edit()
                        .putString(TODAY_HTML, todayWeatherStr)
                        .apply();
                sharedPreferences.edit()
                        .putString(FIVEDAY_HTML, fiveDayWeatherStr)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "request weather finish");
        } catch (Exception e) {
            // Reset to 0 so the next call counts the cache as expired.
            sharedPreferences.edit()
                    .putLong(LAST_TIME, 0)
                    .apply();
            e.printStackTrace();
        }
    }
}
