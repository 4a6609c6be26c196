/*
 * Holds two fixed HTML forecast pages and writes them, stamped with the current time, into the
 * private preferences file "weathernet_file". A test calls cache first and then asks WeatherNet
 * for weather, so the parsing runs on these pages; the today page can be swapped per call while
 * FIVE_DAYS stays fixed.
 */
package com.fenrenex.find;

import android.content.Context;

/**
 * Forecast pages made for the tests in the markup the markers of assets/weather.json find, and
 * the cache WeatherNet reads them from instead of weather.com.
 */
class WeatherPages {
    static final String TODAY = "<html><div class=\"CurrentConditions--location--ab123\">Springfield, IL, US</div>"
            + "<span class=\"CurrentConditions--tempValue--ab123\">21°</span>"
            + "<div class=\"CurrentConditions--phraseValue--ab123\">Partly Cloudy</div>"
            + "<div>High / Low</div><span data-testid=\"TemperatureValue\">25°</span> / "
            + "<span data-testid=\"TemperatureValue\">14°</span>"
            + "<span data-testid=\"PercentageValue\">60%</span></html>";

    /**
     * The first slot is "Tonight" with no high, ahead of three dated days.
     */
    static final String FIVE_DAYS = "<html>" + day("Tonight", "Clear", "--/12")
            + day("Wed 05", "Sunny", "77/59") + day("Thu 06", "Light Rain", "68/50")
            + day("Fri 07", "Heavy Snow", "30/23") + "</html>";

    /**
     * Builds one forecast slot; the temps pair gets a degree sign on each side of the slash, so
     * "77/59" becomes "77°/59°" and "--/12" becomes "--°/12°".
     */
    private static String day(String date, String weather, String temps) {
        return "<div class=\"slot title\"><h4>" + date + "</h4><p>" + weather + "</p>"
                + "<div className=\"slot temp\">" + temps.replace("/", "°/") + "°</div></div>";
    }

    static void cache(Context context) {
        cache(context, TODAY);
    }

    static void cache(Context context, String today) {
        // commit writes synchronously, so the values are in place before the caller's weather
        // request reads them.
        context.getSharedPreferences("weathernet_file", Context.MODE_PRIVATE).edit()
                .putLong("weather_last_time", System.currentTimeMillis())
                .putString("weather_today_html", today)
                .putString("weather_fiveday_html", FIVE_DAYS)
                .commit();
    }
}
