/*
 * Checks that Weather sends each coming day to the band as its own frame, one after the other,
 * each answered before the next. A BandStandIn reached through BandLink.connect records the frames
 * it gets. Today's values and three days are set straight on the model, and then
 * setWeatherToDevice runs.
 */
package com.fenrenex.find.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrenex.band.BandStandIn;
import com.fenrenex.service.BandLink;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeatherToBandTest {
    @Test
    public void everyDayReachesTheBandOneAcknowledgedFrameAfterTheOther() throws Exception {
        BandStandIn band = BandLink.connect();
        Weather.InitWeather(RuntimeEnvironment.getApplication());
        Weather weather = Weather.getInstance();
        TodayWeather today = new TodayWeather();
        today.setTemperature("21");
        today.setHigh("25");
        today.setLow("14");
        today.setHumidity("60");
        weather.weatherModel.setTodayWeather(today);
        // Seconds since the epoch; the days are 86400 s apart.
        long day = System.currentTimeMillis() / 1000;
        JSONArray days = new JSONArray();
        for (int i = 0; i < 3; i++)
            days.put(new org.json.JSONObject().put("date", day + i * 86400).put("low", 10 + i).put("high", 20 + i).put("text", "Sunny"));
        weather.weatherModel.setFiveDaysWeather(new FiveDaysWeather(days));

        weather.setWeatherToDevice();
        // Six seconds of looper time let all three exchanges finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(3, band.weatherDays.size());
        for (int i = 0; i < 3; i++) {
            byte[] f = band.weatherDays.get(i);
            // Byte 3 is the day's index and byte 4 is the day count, 3.
            assertEquals(i, f[3]);
            assertEquals(3, f[4]);
        }
    }
}
