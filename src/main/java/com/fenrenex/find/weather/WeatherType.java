/*
 * Turns free-text weather descriptions into either a drawable resource id or an integer weather
 * code, and reshapes English date text into a numeric month-day string. Each of the three lookup
 * methods lowercases its input and walks a fixed chain of substring tests over the shared
 * WEATHER_TEXT constants. It returns on the first hit, so the order of the tests decides the
 * result whenever one phrase contains another. Text that matches nothing falls back to the sunny
 * icon or to WEATHER_TYPE_SUNNY.
 */
package com.fenrenex.find.weather;

import com.fenrenex.R;

import java.util.Locale;

public class WeatherType {
    /**
     * getWeatherid never returns 14; text it cannot match yields WEATHER_TYPE_SUNNY.
     */
    public static int WEAHTER_TYPE_UNKNOW = 14;
    public static String WEATHER_TEXT_SUNNY = "sunny";
    /**
     * Gives the same result as WEATHER_TEXT_SUNNY in all three lookups.
     */
    public static String WEATHER_TEXT_FIAR = "fiar";
    public static int WEATHER_TYPE_SUNNY = 0;

    public static String WEATHER_TEXT_CLOUDY = "cloudy";
    public static int WEATHER_TYPE_CLOUDY = 1;


    public static String WEATHER_TEXT_LIGHT_RAIN = "light rain";
    public static int WEATHER_TYPE_LIGHT_RAIN = 2;

    public static String WEATHER_TEXT_RANI = "rain";
    public static int WEATHER_TYPE_RAIN = 3;

    public static String WEATHER_TEXT_HEAVY_RAIN = "heavy rain";
    public static int WEATHER_TYPE_HEAVY_RAIN = 4;

    public static String WEATHER_TEXT_THUNDERSTORM = "thunderstorm";
    public static int WEATHER_TYPE_THUNDERSTORM = 5;

    public static String WEATHER_TEXT_SLEET = "sleet";
    public static int WEATHER_TYPE_SLEET = 6;

    public static String WEATHER_TEXT_HAIL = "hail";
    public static int WEATHER_TYPE_HAIL = 7;

    public static String WEATHER_TEXT_LIGHT_SNOW = "light snow";
    public static int WEATHER_TYPE_LIGHT_SNOW = 8;

    public static String WEATHER_TEXT_MEDIUM_SNOW = "medium snow";
    public static int WEATHER_TYPE_MEDIUM_SNOW = 9;

    public static String WEATHER_TEXT_HEAVY_SNOW = "heavy snow";
    public static int WEATHER_TYPE_HEAVY_SNOW = 10;

    public static String WEATHER_TEXT_FOG = "fog";
    public static String WEATHER_TEXT_HAZE = "haze";
    /**
     * WEATHER_TEXT_FOG and WEATHER_TEXT_HAZE both map to this one code, and to the same fog
     * drawables in the icon lookups.
     */
    public static int WEATHER_TYPE_FOG_OR_HAZE = 11;

    public static String WEATHER_TEXT_SANDSTORM = "sandstorm";
    public static int WEATHER_TYPE_SANDSTROM = 12;

    public static int WEATHER_TYPE_WIND = 13;


    public static String WEATHER_TEXT_TORRENTIAL_RAINSTORM = "torrential rainstorm";

    /**
     * This text contains WEATHER_TEXT_HEAVY_RAIN, so the lookups test it first.
     */
    public static String WEATHER_TEXT_HEAVY_RAIN_STORM = "heavy rainstorm";

    public static String WEATHER_TEXT_SHOWER = "shower";
    public static String WEATHER_TEXT_WIND = "wind";

    public static String WEATHER_TEXT_SNOW = "snow";

    public static String WEATHER_TEXT_FREEZING_RAIN = "freezing rain";
    /**
     * This text contains both WEATHER_TEXT_SNOW and WEATHER_TEXT_SHOWER. It is tested before
     * either, so "snow showers" reaches this branch rather than the generic shower or snow one.
     */
    public static String WEATHER_TEXT_SNOW_SHOWER = "snow shower";

    /**
     * This text contains WEATHER_TEXT_CLOUDY and is tested ahead of it. In getWeatherid it yields
     * WEATHER_TYPE_CLOUDY, while WEATHER_TEXT_OVERCAST yields WEATHER_TYPE_MOST_CLOUNDY.
     */
    public static String WEATHER_TEXT_MOSTLY = "mostly cloudy";

    public static String WEATHER_TEXT_OVERCAST = "overcast";
    public static int WEATHER_TYPE_MOST_CLOUNDY = 15;

    /**
     * This text contains WEATHER_TEXT_SHOWER and is tested before it. In getWeatherWhiteIcon it
     * therefore gets weather_rain instead of the weather_heavy_rain that a plain shower gets.
     */
    public static String WEATHER_TEXT_THUNDER_SHOWER = "thunder shower";

    /**
     * Returns a weather_* drawable for a description; the input must be non-null, because
     * toLowerCase runs before any test and throws NullPointerException on null. Trace: "Light Rain
     * Showers" becomes "light rain showers". It fails the sunny, fiar, mostly cloudy, cloudy and
     * overcast tests, then contains "light rain" and returns weather_light_rain, so the later
     * shower test is never reached.
     */
    public static int  getWeatherWhiteIcon(String weather_str){
        // Matching ignores case only because every WEATHER_TEXT constant is lowercase.
        weather_str = weather_str.toLowerCase();
        if (weather_str.contains(WEATHER_TEXT_SUNNY)){
            return R.drawable.weather_sunny;
        }if (weather_str.contains(WEATHER_TEXT_FIAR)){
            return R.drawable.weather_sunny;
        }else if (weather_str.contains(WEATHER_TEXT_MOSTLY)){
            return R.drawable.weather_cloudy;
        }else if (weather_str.contains(WEATHER_TEXT_CLOUDY)){
            return R.drawable.weather_cloudy;
        }else if (weather_str.contains(WEATHER_TEXT_OVERCAST)){
            return R.drawable.weather_cloudy;
        }else if (weather_str.contains(WEATHER_TEXT_LIGHT_RAIN)){
            return R.drawable.weather_light_rain;
        }else if (weather_str.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)){
            return R.drawable.weather_heavy_rain;
        }else if (weather_str.contains(WEATHER_TEXT_HEAVY_RAIN)){
            return R.drawable.weather_heavy_rain;
        }else if (weather_str.contains(WEATHER_TEXT_FREEZING_RAIN)){
            return R.drawable.weather_rain;
        }else if (weather_str.contains(WEATHER_TEXT_THUNDER_SHOWER)){
            return R.drawable.weather_rain;
        }else if (weather_str.contains(WEATHER_TEXT_RANI)){
            return R.drawable.weather_rain;
        }else if (weather_str.contains(WEATHER_TEXT_SLEET)){
            return R.drawable.weather_sleet;
        }else if (weather_str.contains(WEATHER_TEXT_HAIL)){
            return R.drawable.weather_hail;
        }else if (weather_str.contains(WEATHER_TEXT_LIGHT_SNOW)){
            return R.drawable.weather_light_snow;
        }else if (weather_str.contains(WEATHER_TEXT_MEDIUM_SNOW)){
            return R.drawable.weather_snow;
        }else if (weather_str.contains(WEATHER_TEXT_HEAVY_SNOW)){
            return R.drawable.weather_heavy_snow;
        }else if (weather_str.contains(WEATHER_TEXT_SNOW_SHOWER)){
            return R.drawable.weather_heavy_snow;
        }else if (weather_str.contains(WEATHER_TEXT_FOG)){
            return R.drawable.weather_fog;
        }else if (weather_str.contains(WEATHER_TEXT_HAZE)){
            return R.drawable.weather_fog;
        }else if (weather_str.contains(WEATHER_TEXT_SANDSTORM)){
            return R.drawable.weather_sandstorm;
        }else if (weather_str.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)){
            return R.drawable.weather_heavy_rain;
        }else if (weather_str.contains(WEATHER_TEXT_SHOWER)){
            return R.drawable.weather_heavy_rain;
        }else if (weather_str.contains(WEATHER_TEXT_WIND)){
            return R.drawable.weather_wind;
        }else if (weather_str.contains(WEATHER_TEXT_THUNDERSTORM)){
            return R.drawable.weather_thunderstorm;
        }else if (weather_str.contains(WEATHER_TEXT_SNOW)){
            return R.drawable.weather_snow;
        }
        // Empty or unmatched text reaches this sunny fallback.
        return R.drawable.weather_sunny;
    }

    /**
     * Uses the same test order and the same null rule as getWeatherWhiteIcon, but returns the
     * other drawable set. A few results differ: "snow shower" gives medium_snow here but
     * weather_heavy_snow there, and thunderstorm text gives thunder_shower.
     */
    public static int  getWeatherIcon(String weather_str){
        weather_str = weather_str.toLowerCase();
        if (weather_str.contains(WEATHER_TEXT_SUNNY)){
            return R.drawable.sunny;
        }if (weather_str.contains(WEATHER_TEXT_FIAR)){
            return R.drawable.sunny;
        }else if (weather_str.contains(WEATHER_TEXT_MOSTLY)){
            return R.drawable.cloundy;
        }
        else if (weather_str.contains(WEATHER_TEXT_CLOUDY)){
            return R.drawable.cloundy;
        }
        else if (weather_str.contains(WEATHER_TEXT_OVERCAST)){
            return R.drawable.cloundy;
        }
        else if (weather_str.contains(WEATHER_TEXT_LIGHT_RAIN)){
            return R.drawable.light_rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)){
            return R.drawable.heavy_rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_HEAVY_RAIN)){
            return R.drawable.heavy_rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_FREEZING_RAIN)){
            return R.drawable.rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_THUNDER_SHOWER)){
            return R.drawable.rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_RANI)){
            return R.drawable.rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_SLEET)){
            return R.drawable.sleet;
        }
        else if (weather_str.contains(WEATHER_TEXT_HAIL)){
            return R.drawable.hail;
        }
        else if (weather_str.contains(WEATHER_TEXT_LIGHT_SNOW)){
            return R.drawable.light_snow;
        }
        else if (weather_str.contains(WEATHER_TEXT_MEDIUM_SNOW)){
            return R.drawable.medium_snow;
        }
        else if (weather_str.contains(WEATHER_TEXT_HEAVY_SNOW)){
            return R.drawable.heavy_snow;
        }
        else if (weather_str.contains(WEATHER_TEXT_SNOW_SHOWER)){
            return R.drawable.medium_snow;
        }
        else if (weather_str.contains(WEATHER_TEXT_FOG)){
            return R.drawable.fog;
        }
        else if (weather_str.contains(WEATHER_TEXT_HAZE)){
            return R.drawable.fog;
        }
        else if (weather_str.contains(WEATHER_TEXT_SANDSTORM)){
            return R.drawable.sandstrom;
        }
        else if (weather_str.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)){
            return R.drawable.torrential_rainstorm;
        }
        else if (weather_str.contains(WEATHER_TEXT_SHOWER)){
            return R.drawable.rain;
        }
        else if (weather_str.contains(WEATHER_TEXT_WIND)){
            return R.drawable.wind;
        }
        else if (weather_str.contains(WEATHER_TEXT_THUNDERSTORM)){
            return R.drawable.thunder_shower;
        }
        else if (weather_str.contains(WEATHER_TEXT_SNOW)){
            return R.drawable.medium_snow;
        }
        return R.drawable.sunny;
    }

    /**
     * Maps a description to a WEATHER_TYPE code in nearly the same order, except that
     * WEATHER_TEXT_MOSTLY is tested before WEATHER_TEXT_FIAR. Traces: "Overcast" returns 15. "Snow
     * Showers" passes every test before the snow-shower one, which returns 9
     * (WEATHER_TYPE_MEDIUM_SNOW).
     */
    public static int getWeatherid(String weather_str){
        weather_str = weather_str.toLowerCase();
        if (weather_str.contains(WEATHER_TEXT_SUNNY)){
            return WEATHER_TYPE_SUNNY;
        }else if (weather_str.contains(WEATHER_TEXT_MOSTLY)){
            return WEATHER_TYPE_CLOUDY;
        }else if (weather_str.contains(WEATHER_TEXT_FIAR)){
            return WEATHER_TYPE_SUNNY;
        }else if (weather_str.contains(WEATHER_TEXT_CLOUDY)){
            return WEATHER_TYPE_CLOUDY;
        }else if (weather_str.contains(WEATHER_TEXT_OVERCAST)){
            return WEATHER_TYPE_MOST_CLOUNDY;
        }else if (weather_str.contains(WEATHER_TEXT_LIGHT_RAIN)){
            return WEATHER_TYPE_LIGHT_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_HEAVY_RAIN_STORM)){
            return WEATHER_TYPE_HEAVY_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_HEAVY_RAIN)){
            return WEATHER_TYPE_HEAVY_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_FREEZING_RAIN)){
            return WEATHER_TYPE_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_THUNDER_SHOWER)){
            return WEATHER_TYPE_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_RANI)){
            return WEATHER_TYPE_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_SLEET)){
            return WEATHER_TYPE_SLEET;
        }else if (weather_str.contains(WEATHER_TEXT_HAIL)){
            return WEATHER_TYPE_HAIL;
        }else if (weather_str.contains(WEATHER_TEXT_LIGHT_SNOW)){
            return WEATHER_TYPE_LIGHT_SNOW;
        }else if (weather_str.contains(WEATHER_TEXT_MEDIUM_SNOW)){
            return WEATHER_TYPE_MEDIUM_SNOW;
        }else if (weather_str.contains(WEATHER_TEXT_HEAVY_SNOW)){
            return WEATHER_TYPE_HEAVY_SNOW;
        }else if (weather_str.contains(WEATHER_TEXT_SNOW_SHOWER)){
            return WEATHER_TYPE_MEDIUM_SNOW;
        }else if (weather_str.contains(WEATHER_TEXT_FOG)){
            return WEATHER_TYPE_FOG_OR_HAZE;
        }else if (weather_str.contains(WEATHER_TEXT_HAZE)){
            return WEATHER_TYPE_FOG_OR_HAZE;
        }else if (weather_str.contains(WEATHER_TEXT_SANDSTORM)){
            return WEATHER_TYPE_SANDSTROM;
        }else if (weather_str.contains(WEATHER_TEXT_TORRENTIAL_RAINSTORM)){
            return WEATHER_TYPE_THUNDERSTORM;
        }else if (weather_str.contains(WEATHER_TEXT_SHOWER)){
            return WEATHER_TYPE_RAIN;
        }else if (weather_str.contains(WEATHER_TEXT_WIND)){
            return WEATHER_TYPE_WIND;
        }else if (weather_str.contains(WEATHER_TEXT_THUNDERSTORM)){
            return WEATHER_TYPE_THUNDERSTORM;
        }else if (weather_str.contains(WEATHER_TEXT_SNOW)){
            return WEATHER_TYPE_MEDIUM_SNOW;
        }
        // Unmatched text returns 0, the same code as sunny, so callers cannot tell the two apart.
        return  WEATHER_TYPE_SUNNY;
    }


    /**
     * Uppercases the text and replaces each three-letter month abbreviation with its two-digit
     * number plus a dash. It then removes a weekday prefix written with a comma and space, and
     * joins the first two space-separated tokens. Replacement is plain substring replacement, so
     * letters inside longer words change too: "MARCH" becomes "03-CH".
     */
    public static String chinesMonth(String message){
        Locale.getDefault().getLanguage();
        // Uppercasing lets the uppercase patterns below match any capitalisation. A null message
        // throws NullPointerException here, outside the try.
        message = message.toUpperCase();
        if (message.contains("JAN")){
            message = message.replace("JAN","01-");
        }
        if (message.contains("FEB")){
            message = message.replace("FEB","02-");
        }if (message.contains("MAR")){
            message = message.replace("MAR","03-");
        }if (message.contains("APR")){
            message = message.replace("APR","04-");
        }
        if (message.contains("MAY")){
            message = message.replace("MAY","05-");
        }if (message.contains("JUN")){
            message = message.replace("JUN","06-");
        }if (message.contains("JUL")){
            message = message.replace("JUL","07-");
        }if (message.contains("AUG")){
            message = message.replace("AUG","08-");
        }
        if (message.contains("SEP")){
            message = message.replace("SEP","09-");
        }if (message.contains("OCT")){
            message = message.replace("OCT","10-");
        }if (message.contains("NOV")){
            message = message.replace("NOV","11-");
        }if (message.contains("DEC")){
            message = message.replace("DEC","12-");
        }
        // A weekday is removed only when it is followed by ", "; a bare "WED" stays and becomes
        // the first token.
        if (message.contains("WED, ")){
            message = message.replace("WED, ","");
        }
        if (message.contains("SUN, ")){
            message = message.replace("SUN, ","");
        }
        if (message.contains("SAT, ")){
            message = message.replace("SAT, ","");
        }
        if (message.contains("FRI, ")){
            message = message.replace("FRI, ","");
        }
        if (message.contains("THU, ")){
            message = message.replace("THU, ","");
        }
        if (message.contains("TUE, ")){
            message = message.replace("TUE, ","");
        }
        if (message.contains("MON, ")){
            message = message.replace("MON, ","");
        }
        // Tokens after the second are dropped. Day-first text "5 Jan" becomes "5 01-", splits to
        // ["5","01-"], and the else branch gives "5-01-".
        String[] arr = message.split(" ");
        try {
            // When the second token is a single character a "0" is inserted, for example
            // ["01-","5"] gives "01-05"; a first token that already ends in "-" takes no second
            // one, so ["01-","15"] gives "01-15".
            if (arr.length>=2 && arr[1].length()<2){
                message = arr[0]+"0"+arr[1];
            }else {
                message = arr[0]+(arr[0].endsWith("-") ? "" : "-")+arr[1];
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return message;
    }

}
