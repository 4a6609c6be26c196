/*
 * Builds a list of daily forecast maps, either from scraped page text or from a JSON array. The
 * markup constructor reads marker strings and an offset from the config's "fivedays" object. For
 * each start_word match it cuts out the date, weather and temperatures between marker pairs. If no
 * day is kept, it retries with a second marker set through parseSecond. The JSON constructor reads
 * structured entries directly, and getModels serves the list, optionally converted to Celsius.
 */
package com.fenrenex.find.weather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses daily forecasts out of page markup using start and end markers taken from a JSON config.
 * Each model map holds "hig_temp", "low_temp", "weather" and "date".
 */
public class FiveDaysWeather {
    /**
     * These defaults are all replaced by the markup constructor and unused by the JSON one.
     */
    private String start_word = "slot title";
    private String start_date = "<h4>";
    private String end_date = "</h4>";


    private String start_weather = "<p>";
    private String end_weather = "</p";

    private String start_temp = "className=\"slot temp\">";
    private String end_temp = "</div>";

    /**
     * Number of characters skipped after start_temp before the temperature text begins.
     */
    int offet = 8;
    /**
     * One map per kept day, in the order the days appear.
     */
    ArrayList<HashMap<String, String>> models = new ArrayList<>();

    public FiveDaysWeather(String xml, JSONObject config) {
        // config must hold a "fivedays" object; otherwise optJSONObject yields null and the next
        // line throws.
        JSONObject mFiveDays = config.optJSONObject("fivedays");
        start_word = mFiveDays.optString("start_word");
        start_date = mFiveDays.optString("start_date");
        end_date = mFiveDays.optString("end_date");

        start_weather = mFiveDays.optString("start_weather");
        end_weather = mFiveDays.optString("end_weather");

        start_temp = mFiveDays.optString("start_temp");
        end_temp = mFiveDays.optString("end_temp");

        offet = mFiveDays.optInt("offset");
        // Regular expression passed to String.split to separate the high temperature from the low.
        String split = mFiveDays.optString("split");

        // Today and Tonight are dropped below, so the kept days are dated from tomorrow on.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DATE, 1);
        SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
        int mPos = 0;
        // Each search starts 20 characters past the last position, so a continue on a missing
        // marker still moves forward and the loop ends. A start_word within the first 20
        // characters is never found.
        while ((mPos = xml.indexOf(start_word, mPos + 20)) != -1) {
            HashMap<String, String> mMap = new HashMap<>();
            int d_pos = xml.indexOf(start_date, mPos);
            if (d_pos == -1) {
                continue;
            }

            int d_end_pos = xml.indexOf(end_date, d_pos);
            if (d_end_pos == -1) {
                continue;
            }

            String mDate = xml.substring(d_pos + start_date.length(), d_end_pos);

            // The weather is searched from the start_word match, not from after the date.
            int w_pos = xml.indexOf(start_weather, mPos);
            if (w_pos == -1) {
                continue;
            }
            int w_end_pos = xml.indexOf(end_weather, w_pos);
            if (w_end_pos == -1) {
                continue;
            }
            String sWeather = xml.substring(w_pos + start_weather.length(), w_end_pos);

            int T_POS = xml.indexOf(start_temp, w_end_pos);
            if (T_POS == -1) {
                continue;
            }
            int T_END_POS = xml.indexOf(end_temp, T_POS);
            if (T_END_POS == -1) {
                continue;
            }

            // Example: T_POS 100, a start_temp length of 22 and offset 8 make the text start at
            // 130. After the degree signs are removed, temps[0] is the high and temps[1] the low.
            // Text without a split match has one part, so temps[1] throws out of the constructor.
            String sTemp = xml.substring(T_POS + start_temp.length() + offet, T_END_POS);
            sTemp = sTemp.replace("°", "");

            String[] temps = sTemp.split(split);
            // Lowercased so that labels such as Today and Tonight match below. Those entries are
            // skipped and do not advance the calendar.
            mDate = mDate.toLowerCase();
            switch (mDate) {
                default:
                    if (mDate.contains("night")) {
                        break;
                    }
                    if (mDate.contains("today")) {
                        break;
                    }
                    mMap.put("hig_temp", temps[0]);
                    mMap.put("low_temp", temps[1]);
                    mMap.put("weather", sWeather);
                    // The date is computed rather than read from the markup: the first kept day
                    // gets tomorrow's MM-dd, and each later day the following one.
                    mMap.put("date", mFormat.format(mCalendar.getTime()));
                    mCalendar.add(Calendar.DATE, 1);
                    models.add(mMap);
                    break;
            }
            // Continuing from the temperature end keeps the next match past this day's block.
            mPos = T_END_POS;
        }

        // The fallback runs only when no day was kept, and config must then hold the second marker
        // object or parseSecond throws.
        if (models.size() == 0) {
            parseSecond(xml, config.optJSONObject("huawei"));
        }
    }

    /**
     * Reads at most the first five entries, with dates given in seconds and formatted as "MM dd"
     * with a space, unlike the "MM-dd" of the markup parse. A malformed entry ends parsing quietly
     * and keeps the entries read before it.
     */
    public FiveDaysWeather(JSONArray mArr) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM dd", Locale.CHINA);
            for (int i = 0; i < mArr.length(); i++) {
                if (i >= 5) {
                    break;
                }
                JSONObject mObj = mArr.getJSONObject(i);
                // Multiplying the long by 1000 stays in long arithmetic, so seconds become
                // milliseconds without int overflow.
                long mDate = mObj.getLong("date");
                int mLow = mObj.getInt("low");
                int mHigh = mObj.getInt("high");
                String mText = mObj.getString("text");
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("date", format.format(new Date(mDate * 1000)));
                mMap.put("hig_temp", mHigh + "");
                mMap.put("low_temp", mLow + "");
                mMap.put("weather", mText);
                models.add(mMap);
            }

        } catch (Exception e) {
        }
    }

    /**
     * unit 0 returns converted copies, so the stored Fahrenheit values are never changed. Any other
     * unit returns the live list itself.
     */
    public ArrayList<HashMap<String, String>> getModels(int unit) {
        if (unit == Weather.TEMP_UNIT_C) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (HashMap<String, String> mMap : models) {
                // A shallow clone is enough because the values are immutable strings.
                HashMap<String, String> clone = (HashMap<String, String>) mMap.clone();
                clone.put("low_temp", Weather.TempFToC(mMap.get("low_temp")));
                clone.put("hig_temp", Weather.TempFToC(mMap.get("hig_temp")));
                list.add(clone);
            }
            return list;
        }
        return models;
    }

    /**
     * Replaces the marker fields with the second set, then scans start_word matches until one is
     * followed by the break character. From that match an inner loop reads the high, low and
     * weather for each day. The method returns after that inner loop, so only the first flagged
     * run is parsed. Dates here start from today, not tomorrow.
     */
    private void parseSecond(String xml, JSONObject second) {
        start_word = second.optString("start_word");
        start_date = second.optString("start_date");
        end_date = second.optString("end_date");

        start_weather = second.optString("start_weather");
        end_weather = second.optString("end_weather");

        start_temp = second.optString("start_temp");
        end_temp = second.optString("end_temp");

        offet = second.optInt("offset");

        String mStartHigh = second.optString("start_high");
        String mEndHigh = second.optString("end_high");

        String mStartLow = second.optString("start_low");
        String mEndLow = second.optString("end_low");

        String mFlag = second.optString("break");
        int mFlagOffset = second.optInt("break_offset");

        int mTempOffset = second.optInt("high_low_offset");
        Calendar mCalendar = Calendar.getInstance();

        SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
        int mPos = 0;
        while ((mPos = xml.indexOf(start_word, mPos + start_word.length())) != -1) {
            // Example: start_word at 50 with length 10 and break_offset 2 compares the single
            // character at 62 with the break value; an index past the end throws.
            int flag = mPos + start_word.length() + mFlagOffset;
            // skip matches until the marker character follows start_word
            if (!xml.substring(flag, flag + 1).equals(mFlag)) {
                continue;
            }
            // Stepping back 20 makes the inner loop's +20 land exactly on the flagged match.
            mPos = mPos - 20;

            while ((mPos = xml.indexOf(start_word, mPos + 20)) != -1) {
                HashMap<String, String> mMap = new HashMap<>();
                int date_pos = xml.indexOf(start_date, mPos);
                if (date_pos == -1) {
                    continue;
                }
                int date_end = xml.indexOf(end_date, date_pos);
                if (date_end == -1) {
                    continue;
                }
                String mDate = xml.substring(date_pos + start_date.length(), date_end);

                int hig_pos = xml.indexOf(mStartHigh, mPos);
                if (hig_pos == -1) {
                    continue;
                }
                int high_end = xml.indexOf(mEndHigh, hig_pos);
                if (high_end == -1) {
                    continue;
                }
                // high_low_offset skips the same number of characters after both the high and the
                // low start markers.
                String high = xml.substring(hig_pos + mStartHigh.length() + mTempOffset, high_end);

                int low_pos = xml.indexOf(mStartLow, mPos);
                if (low_pos == -1) {
                    continue;
                }
                int low_end = xml.indexOf(mEndLow, low_pos);
                if (low_end == -1) {
                    continue;
                }
                String low = xml.substring(low_pos + mStartLow.length() + mTempOffset, low_end);

                int w_pos = xml.indexOf(start_weather, mPos);
                int w_end;
                String sWeather;
                // Without a start_weather marker, the text of the next title element is used
                // instead.
                if (w_pos == -1) {
                    w_pos = xml.indexOf("<title>", mPos);
                    if (w_pos == -1) {
                        continue;
                    }
                    w_end = xml.indexOf("</title>", w_pos);
                    sWeather = xml.substring(w_pos + "<title>".length(), w_end);
                } else {
                    w_end = xml.indexOf(end_weather, w_pos);
                    if (w_end == -1) {
                        continue;
                    }
                    // Here offset plus one more character is skipped after start_weather.
                    sWeather = xml.substring(w_pos + start_weather.length() + offet + 1, w_end);
                }

                high = high.replace("°", "");
                low = low.replace("°", "");
                mMap.put("hig_temp", high);
                mMap.put("low_temp", low);
                mMap.put("weather", sWeather);
                mMap.put("date", mFormat.format(mCalendar.getTime()));
                models.add(mMap);
                mCalendar.add(Calendar.DATE, 1);
                // The next day is searched from 20 characters past the weather end.
                mPos = w_end;
            }
            // Returns after the first flagged run even if it kept no days.
            return;

        }
    }
}
