/*
 * Holds the shared string names the weather code uses as preference keys, broadcast actions and
 * forecast map keys, so the code that writes a value and the code that reads it agree.
 */
package com.fenrenex.find.weather;

public class WeatherConstant {
    public static final String HAS_WEATHER = "has_weather";

    public static final String WEATHER_CITY = "weather_city";
    public static final String WEATHER_UNIT = "weather_unit";
    public static final String WEATHER_LAT = "weather_lat";
    public static final String WEATHER_LON = "weather_lon";
    public static final String WEATHER_LANGUAGE_CODE = "weather_laguage_code";
    public static final String ACTION_WEATHER_DATA = "com.fenrenex.ACTION_WEATHER_DATA";
    public static final String ACTION_WEATHER_FINISH = "com.fenrenex.ACTION_WEATHER_FINISH";


    public static final String PACKAGE_NAME = "com.fenrenex";
    /**
     * These map keys must stay equal to the literals WeatherModel reads from its map ("date",
     * "low_temp", "hig_temp", "weather").
     */
    public static final String DATE = "date";
    public static final String LOW_TEMP = "low_temp";
    public static final String HIG_TEMP = "hig_temp";
    public static final String WEATHER = "weather";
    public static final String CITY = "city";
}
