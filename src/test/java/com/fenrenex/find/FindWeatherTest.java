package com.fenrenex.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravibex.dial.DialDownload;
import com.fenrenex.R;
import com.fenrenex.find.weather.Weather;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindWeatherTest {

    /**
     * Runs both before and after each test.
     */
    @Before
    @After
    public void dropWeather() throws Exception {
        // Weather is one per process: none is left from or for a test over another application.
        for (String name : new String[]{"sWeather", "state", "loading_timemills"}) {
            // The names must match Weather's static fields. Renaming one fails here with
            // NoSuchFieldException.
            Field field = Weather.class.getDeclaredField(name);
            field.setAccessible(true);
            if (name.equals("sWeather")) field.set(null, null);
            else field.setInt(null, 0);
        }
        BluetoothLeService.sConnectionState = 0;
    }

    @Test
    public void weatherTabShowsTheForecastSwitchesUnitAndSendsTheDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SPUtils.put(app, "has_weather", true);
        // 1 shows Fahrenheit: 21°F is -6°C after the switch below.
        SPUtils.put(app, "weather_unit", 1);
        BluetoothLeService.sConnectionState = 2;
        if (DialDownload.updateImage == null) new DialDownload();
        // weather.com is out of reach: its pages come from WeatherNet's cache. The city was found
        // for this place before, so it is not looked up again.
        WeatherPages.cache(app);
        // The saved place equals the fix that openWeather simulates.
        SPUtils.put(app, "weather_lat", "39.8");
        SPUtils.put(app, "weather_lon", "-89.6");
        SPUtils.put(app, "weather_city", "Springfield");

        FindTab tab = openWeather(app);
        TextView temp = tab.activity.findViewById(R.id.tv_temp);
        assertEquals("21°", temp.getText().toString());
        assertEquals("Springfield", ((TextView) tab.activity.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("25°", ((TextView) tab.activity.findViewById(R.id.tv_temp_high)).getText().toString());

        // The list shows the coming days (today is the header).
        RecyclerView days = tab.activity.findViewById(R.id.rv_weather);
        // Binds a row directly, with no layout, using an unattached parent.
        RecyclerView.ViewHolder row = days.getAdapter().createViewHolder(new FrameLayout(app), 0);
        days.getAdapter().bindViewHolder(row, 0);
        // Row 0 is the page's second day after Tonight (Thu 06, 68/50): the day after tomorrow.
        Calendar thursday = Calendar.getInstance();
        thursday.add(Calendar.DATE, 2);
        assertEquals(String.format("%tm-%<td", thursday),
                ((TextView) row.itemView.findViewById(R.id.tv_weather_date)).getText().toString());
        assertEquals("50~68°F", ((TextView) row.itemView.findViewById(R.id.tv_weather_temp)).getText().toString());
        // The last row is the page's last day (Fri 07, 30/23).
        RecyclerView.ViewHolder last = days.getAdapter().createViewHolder(new FrameLayout(app), 0);
        days.getAdapter().bindViewHolder(last, days.getAdapter().getItemCount() - 1);
        assertEquals("23~30°F", ((TextView) last.itemView.findViewById(R.id.tv_weather_temp)).getText().toString());

        tab.click(R.id.tv_temp_unit_c);
        // (21 - 32) * 5 / 9 = -6.1, shown as -6.
        assertEquals("-6°", temp.getText().toString());
        assertEquals(0, (int) SPUtils.get(app, "weather_unit", 1));

        // Five seconds on, the first day goes to the band; the service asks for the next ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        byte[] frame = null;
        for (Intent intent : sent) {
            // Keeps the last weather frame sent.
            if ("com.fenrenex.ACTION_WEATHER_DATA".equals(intent.getAction())) frame = intent.getByteArrayExtra("bytes");
        }
        // the page's first day after Tonight: tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals((byte) 0xF1, frame[0]);
        assertEquals(0x04, frame[1]);
        assertEquals(0, frame[3]);
        assertEquals(3, frame[4]);
        assertEquals(tomorrow.get(Calendar.MONTH) + 1, frame[6]);
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), frame[7]);
        assertEquals(0, frame[8]);
        assertEquals(60, frame[9]);
        // A signed 16-bit value, high byte first. Masking the low byte stops sign extension: -6 is
        // 0xFF 0xFA.
        assertEquals(-6, (short) ((frame[11] << 8) | (frame[12] & 0xFF)));

        // Within five minutes a tap loads again for the place known, without asking for a new fix.
        int finished = count(app, "com.fenrenex.ACTION_WEATHER_FINISH");
        tab.click(R.id.tv_weather);
        // The load finishes on another thread. This polls up to 200 × 50 ms, about ten seconds.
        for (int i = 0; i < 200 && count(app, "com.fenrenex.ACTION_WEATHER_FINISH") == finished; i++) {
            Thread.sleep(50);
            FindTab.idle();
        }
        assertEquals(finished + 1, count(app, "com.fenrenex.ACTION_WEATHER_FINISH"));
        // No location listener left means no new fix was asked for.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        // Within the hour the loaded weather goes to the band as it is, without a new load.
        assertTrue(Weather.getInstance().requestWeather());

        // Leaving the screen and coming back twice, the tab still hears each load once.
        tab.controller.pause().resume().pause().resume();
        // After two pause/resume rounds, exactly one receiver means each pause unregisters what
        // resume registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.fenrenex.ACTION_WEATHER_FINISH")).size());
    }

    @Test
    public void weatherShowsWhenThePlaceHasNoAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherPages.cache(app);
        // No place saved, and the geocoder finds no address for it: the page's city stays.
        FindTab tab = openWeather(app);
        assertEquals("Springfield", ((TextView) tab.activity.findViewById(R.id.tv_city)).getText().toString());
        // With no unit saved, the temperature shows in Celsius.
        assertEquals("-6°", ((TextView) tab.activity.findViewById(R.id.tv_temp)).getText().toString());
    }

    /** Opens the Weather tab, the phone finds itself at the cached pages' place, the tab fills. */
    private static FindTab openWeather(Application app) throws InterruptedException {
        FindTab tab = new FindTab();
        tab.click(R.id.tv_weather);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.6);
        fix.setTime(System.currentTimeMillis());
        // Every provider gets the same fix, so whichever one the screen listens to answers.
        for (String provider : lm.getAllProviders()) shadowOf(lm).simulateLocation(provider, fix);

        TextView temp = tab.activity.findViewById(R.id.tv_temp);
        // Waits until the temperature is filled, for at most about ten seconds.
        for (int i = 0; i < 200 && temp.getText().length() == 0; i++) {
            Thread.sleep(50);
            FindTab.idle();
        }
        return tab;
    }

    private static int count(Application app, String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) n++;
        }
        return n;
    }
}
