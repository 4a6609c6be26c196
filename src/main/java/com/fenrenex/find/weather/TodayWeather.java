/*
 * Pulls the current conditions for one place out of a weather page's HTML by plain string
 * searches. Each value follows a fixed marker text, a number of skipped characters and a
 * one-character break, and runs up to an end text. The constructor may replace the markers from a
 * JSON config, then reads city and province, temperature, phrase, and high, low and humidity in
 * that order. Values not found keep their defaults: "--" for temperatures and null for the rest.
 * The setters let other code fill or correct them later, and degree and percent signs are stripped
 * so the values parse as numbers.
 */
package com.fenrenex.find.weather;

import android.util.Log;

import org.json.JSONObject;

public class TodayWeather {
    /**
     * Degree sign, removed from parsed temperatures so they can be read as integers.
     */
    public final static String TU="°" ;
    // "--" (no value) until a page or a setter gives one.
    private String temperature = "--";
    private String privince;
    private String city;

    private String weather;
    private String high = "--";
    private String low = "--";
    private String ray;
    private String humidity;

    /**
     * Temperature markers: the character temp_offset places past the end of temp_start must equal
     * temp_break, and the value runs from just after it up to the next temp_end.
     */
    private String temp_start = "CurrentConditions--tempValue";
    private int temp_offset = 8;
    private String temp_break = ">";
    private String temp_end = "<";

    private String weather_start = "CurrentConditions--phraseValue";
    private int weather_offset = 8;
    private String weather_break = ">";
    private String weather_end = "<";

    /**
     * High and low are the first and second values after high_low_temp following high_low_start,
     * each starting hight_low_offset characters past high_low_temp and ending at high_low_end.
     */
    private String high_low_start = "High / Low<";
    private int hight_low_offset = 2;
    private String high_low_temp = "TemperatureValue";
    private String high_low_end = "<";

    /**
     * Set through the "high_low" section of a config, not a section of their own.
     */
    private String hummity_start = "PercentageValue";
    private int hummity_offset = 2;
    private String hummity_end = "<";


    private final static String class_province = "CurrentConditions--location";
    private final static String class_city = "\"city\":";
    public final static String html_regx="<\\/?.+?\\/?>";

    public TodayWeather(){
    }

    /**
     * With a config, the markers of each section it has are overwritten, so a key it lacks gives
     * an empty or zero marker; a section it lacks keeps the defaults.
     */
    public TodayWeather(String html,JSONObject config){
        if(config != null){
            JSONObject temperature_config =config.optJSONObject("temperature");
            if (temperature_config != null) {
                temp_start = temperature_config.optString("start_word");
                temp_offset = temperature_config.optInt("offset");
                temp_break = temperature_config.optString("break");
                temp_end = temperature_config.optString("end_word");
            }

            JSONObject weather_config = config.optJSONObject("weather");
            if (weather_config != null) {
                weather_start = weather_config.optString("start_word");
                weather_offset = weather_config.optInt("offset");
                weather_break = weather_config.optString("break");
                weather_end = weather_config.optString("end_word");
            }

            JSONObject high_low_config  = config.optJSONObject("high_low");
            if (high_low_config != null) {
                high_low_start = high_low_config.optString("start_word");
                hight_low_offset = high_low_config.optInt("temp_offset");
                high_low_end = high_low_config.optString("temp_end");
                hummity_offset = high_low_config.optInt("hummity_offset");
                hummity_start = high_low_config.optString("hummity_word");
                hummity_end = high_low_config.optString("hummity_end");
            }
        }
        // parseTemperature returns the 0 it is given, so the phrase search also starts from the
        // top of the page.
        parsePrivinceCity(html);
        int start_index=parseTemperature(html,0);
        parseWeather(html,start_index);

        parseHighLow(html);
    }

    /**
     * Finds a location marker whose eighth character after it is '>'. The city is the text after
     * '>' up to the next comma, and the province is the text after that comma up to the following
     * one. Example: "Springfield, IL, US" gives city "Springfield" and province " IL" with its
     * leading space. The search begins at position 1, and the constructor ignores the returned
     * position.
     */
    private int parsePrivinceCity(String html){
        int index = 0;
        do {
            index = html.indexOf(class_province, index + 1);
            if(index ==-1){
                break;
            }
        }while (html.charAt(index+class_province.length()+8)!='>');
        if(index!=-1){
            int city_start = index+class_province.length()+8;
            int city_end = html.indexOf(",", city_start);
            if(city_end != -1){
                city = html.substring(city_start+1,city_end);
                int prov_end = html.indexOf(",",city_end+2);
                if(prov_end != -1){
                    privince = html.substring(city_end+1,prov_end);
                }
            }
        }
        if(index != -1){
            return index;
        }else {
            return 0;
        }
    }

    /**
     * Each search resumes past the last match plus offset, so matches without the break character
     * are skipped. Example with offset 8 and break ">": eight characters after the marker are
     * passed over, the ninth must be ">", and ">72°<" yields "72".
     */
    private int parseTemperature(String html,int start_index){
        int index = start_index;
        do {
            index = html.indexOf(temp_start,index+temp_start.length() + temp_offset);
            if(index==-1){
                break;
            }
        }while (!html.substring(index+temp_start.length() + temp_offset,index+temp_start.length() + temp_offset+ 1).equals(temp_break));
        if(index != -1){
            int end_index = html.indexOf(temp_end,index+temp_start.length() + temp_offset);
            if(end_index != -1){
                temperature = html.substring(index+temp_start.length()+temp_offset + 1,end_index);
            }
        }
        // Without a temperature marker, temperature stays "--".
        temperature = temperature.replace(TU,"");
        Log.i("weather", "temperature: "+temperature);
        return start_index;
    }

    /**
     * Same search as parseTemperature with the phrase markers; the phrase stays null when no
     * marker with the break is found.
     */
    private void parseWeather(String html,int start_index){
        int index = start_index;
        do {
            index = html.indexOf(weather_start,index+weather_start.length() + weather_offset);
            if(index==-1){
                break;
            }
        }while (!html.substring(index+weather_start.length() + weather_offset,index+weather_start.length() + weather_offset+ 1).equals(weather_break));
        if(index != -1){
            int end_index = html.indexOf(weather_end,index+weather_start.length() + weather_offset);
            if(end_index != -1){
                weather = html.substring(index+weather_start.length()+weather_offset + 1,end_index);
            }
        }
        Log.i("weather", "phrase: "+weather);
    }

    private String parseRegx(String html,String first_word){
        int index = html.indexOf(first_word);
        if(index!=-1){
            int end_index =html.indexOf("</div>",index);
            if (end_index !=-1){
                html = html.substring(index, end_index+6);
                html=html.replaceAll(html_regx,"");
                return html;
            }
        }
        return null;
    }

    /**
     * Without the section marker this returns before humidity is read, so humidity stays null.
     * Each value starts hight_low_offset characters after high_low_temp; with offset 2 those two
     * characters are skipped and the text up to high_low_end is kept.
     */
    private void parseHighLow(String html){
        int index = html.indexOf(high_low_start);
        if(index ==-1){
            return ;
        }
        int temp_index = html.indexOf(high_low_temp,index);
        if(temp_index != -1){
            int end = html.indexOf(high_low_end,temp_index);
            if(end != -1){
                high = html.substring(temp_index+high_low_temp.length()+hight_low_offset,end);
            }
            // A value that is not found stays "--"; the same goes for low below.
            high = high.replace(TU,"");
            // Searching past the first high_low_temp makes the low come from its second
            // occurrence.
            temp_index = html.indexOf(high_low_temp,temp_index + high_low_temp.length());
            if(temp_index != -1){
                end = html.indexOf(high_low_end,temp_index);
                if(end != -1){
                    low = html.substring(temp_index+high_low_temp.length()+hight_low_offset,end);
                }
            }
            low = low.replace(TU,"");
        }

        //hummity
        index = html.indexOf(hummity_start);
        if(index!=-1){
            int end_index = html.indexOf(hummity_end,index+hummity_start.length());
            humidity = html.substring(index+hummity_start.length()+hummity_offset,end_index);
            humidity = humidity.replace("%","");
        }

        Log.d("weather","high: "+high+" low: "+low);
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    /**
     * Keeps the high no lower than the current temperature: with temperature "75", setHigh("70")
     * stores "75". If either value is not a number, such as "--", the parse throws and the given
     * high is kept.
     */
    public void setHigh(String high) {
        this.high = high;
        try {
            float t = Float.parseFloat(temperature);
            if(t > Float.parseFloat(high))
                this.high = temperature;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCity() {
        return city;
    }

    public String getPrivince() {
        return privince;
    }

    public String getWeather() {
        return weather;
    }

    public String getHigh() {
        // A high of "--" (no value) becomes the current temperature; a negative reading stays.
        if (high.equals("--"))
            high = temperature;
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getRay() {
        return ray;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
