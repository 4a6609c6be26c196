/*
 * Checks that WeatherNet parses the cached test pages into today's values and the coming days, and
 * that WeatherModel packs one day into the byte frame sent to the band. Each parsing test first
 * writes pages through WeatherPages.cache, then builds a fresh WeatherNet and requests weather for
 * a fixed position; the getters read what that request parsed.
 */
package com.fenrenex.find;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenrenex.find.weather.TodayWeather;
import com.fenrenex.find.weather.WeatherModel;
import com.fenrenex.find.weather.WeatherNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void pagesParseIntoTodayAndDatedComingDays() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherPages.cache(context);
        WeatherNet net = new WeatherNet();
        net.requestWeather(context, 39.8, -89.6);

        assertEquals("21", net.getTodayWeather().getTemperature());
        assertEquals("Partly Cloudy", net.getTodayWeather().getWeather());
        assertEquals("25", net.getTodayWeather().getHigh());
        assertEquals("14", net.getTodayWeather().getLow());
        assertEquals("60", net.getTodayWeather().getHumidity());

        // "Tonight" is dropped; the kept days are dated from tomorrow on, in °F (unit 1) as the
        // page gives them and in °C for unit 0.
        ArrayList<HashMap<String, String>> days = net.getFiveDaysWeather().getModels(1);
        assertEquals(3, days.size());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Dates come as a two-digit month and day joined by a dash.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
        for (HashMap<String, String> d : days) {
            assertEquals(format.format(day.getTime()), d.get("date"));
            day.add(Calendar.DATE, 1);
        }
        assertEquals("Light Rain", days.get(1).get("weather"));
        assertEquals("68", days.get(1).get("hig_temp"));
        assertEquals("50", days.get(1).get("low_temp"));
        // Unit 0 converts from °F: (68 − 32) × 5 / 9 = 20 and (50 − 32) × 5 / 9 = 10.
        assertEquals("20", net.getFiveDaysWeather().getModels(0).get(1).get("hig_temp"));
        assertEquals("10", net.getFiveDaysWeather().getModels(0).get(1).get("low_temp"));
    }

    @Test
    public void aPageMissingAValueStillParsesAndAFrostyHighStays() {
        // No current temperature: it reads "--" and the rest is read.
        TodayWeather today = today(WeatherPages.TODAY.replace("CurrentConditions--tempValue", "CurrentConditions--feels"));
        assertEquals("--", today.getTemperature());
        assertEquals("Partly Cloudy", today.getWeather());
        assertEquals("25", today.getHigh());
        // High / Low with one value: the low reads "--".
        today = today(WeatherPages.TODAY.replace(" / <span data-testid=\"TemperatureValue\">14°</span>", ""));
        assertEquals("25", today.getHigh());
        assertEquals("--", today.getLow());
        // No High / Low: the high is the current temperature.
        assertEquals("21", today(WeatherPages.TODAY.replace("High / Low", "Wind")).getHigh());
        // A high below zero is kept.
        assertEquals("-2", today(WeatherPages.TODAY.replace("21°", "-5°").replace("25°", "-2°")).getHigh());
    }

    /**
     * Caches the given page beside the fixed five-day page and returns what a fresh WeatherNet
     * parsed from it.
     */
    private static TodayWeather today(String page) {
        Context context = RuntimeEnvironment.getApplication();
        WeatherPages.cache(context, page);
        WeatherNet net = new WeatherNet();
        net.requestWeather(context, 39.8, -89.6);
        return net.getTodayWeather();
    }

    @Test
    public void aDayGoesToTheBandAsOneF104Frame() {
        HashMap<String, String> day = new HashMap<>();
        day.put("date", "06-07");
        day.put("weather", "Heavy Snow");
        day.put("hig_temp", "-1");
        day.put("low_temp", "-5");
        WeatherModel model = new WeatherModel(day, (byte) 0);
        model.setTemperature((short) 300);
        model.setHumidity((byte) 60);

        // The three arguments land in bytes 3 to 5, and "06-07" gives month 6 and day 7 in bytes 6
        // and 7. Humidity 60 is byte 9, and the 16-bit values go big-endian: the set temperature
        // 300 as 0x012C in bytes 11–12, the low −5 as 0xFFFB in 13–14 and the high −1 as 0xFFFF in
        // 15–16.
        byte[] frame = model.toBytes((byte) 2, (byte) 5, (byte) 26);
        assertArrayEquals(new byte[]{(byte) 0xF1, 0x04, 0x00, 2, 5, 26, 6, 7, 0, 60, 0,
                0x01, 0x2C, (byte) 0xFF, (byte) 0xFB, (byte) 0xFF, (byte) 0xFF, 10, 10, (byte) 0xFF}, frame);

        // Unknown temperatures go as 0x7FFF, and a month name date is read as well.
        day.put("date", "JUN 7");
        day.put("hig_temp", "--");
        // No temperature is set on this model, so bytes 11–12 hold 0x7FFF, as do bytes 15–16 for
        // the unknown high.
        frame = new WeatherModel(day, (byte) 1).toBytes((byte) 0, (byte) 1, (byte) 26);
        assertEquals(6, frame[6]);
        assertEquals(0x7F, frame[11]);
        assertEquals(0x7F, frame[15]);
        assertEquals((byte) 0xFF, frame[16]);
    }
}
