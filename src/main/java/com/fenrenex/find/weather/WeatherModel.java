/*
 * Turns one day of forecast text (a map of date, weather and low/high temperature strings) into
 * the fields of a fixed 20-byte command frame. toBytes lays these out together with an index,
 * count and year given by the caller. Temperatures are 16-bit values, and Short.MAX_VALUE marks an
 * unknown reading. Current temperature, humidity and UV are set through setters after
 * construction.
 */
package com.fenrenex.find.weather;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;

public class WeatherModel {
    public static final byte CMD = (byte) 0xF1;
    public static final byte KEY = 0x04;
    /**
     * Written into the frame as 0x7F then 0xFF when a temperature is unknown.
     */
    public static final short InvalidValue = Short.MAX_VALUE;

    private short temperature = InvalidValue;
    private short highTemperature = InvalidValue;
    private short lowTemperature = InvalidValue;
    private byte type = 0;

    private byte UVIndex = 0;
    private byte Humidity = 0;
    private byte unit = 1;

    private byte year = 19;
    private byte month = 01;
    private byte day = 01;


    /**
     * A date must be present: a null date throws before the try block. Any later parse failure is
     * caught and only resets highTemperature, so fields parsed before the failure keep their
     * values.
     */
    public WeatherModel(HashMap<String, String> map, byte unit) {
        String date = map.get("date");

        String[] datas;

        if (date.contains("-")) {
            datas = date.split("-");
        } else {
            // Dates without a dash are expected as month name then day; for example "MAR 7"
            // becomes "3 7", which splits into month 3, day 7.
            datas = formateMonthDay(map.get("date")).split(" ");
        }
        try {
            Calendar calendar = Calendar.getInstance();

            this.unit = unit;
            // The year comes from the current calendar year minus 2000, not from the date text; a
            // dash date such as "3-14" gives month 3, day 14.
            year = (byte) (calendar.get(Calendar.YEAR) - 2000);
            month = (byte) Integer.parseInt(datas[0]);
            day = (byte) Integer.parseInt(datas[1]);
            type = (byte) WeatherType.getWeatherid(map.get("weather"));
            // low_temp
            String lowTemp = map.get("low_temp");
            // "--" marks a missing reading and maps to InvalidValue, and so does an absent key.
            if (lowTemp != null && !lowTemp.equals("--"))
                lowTemperature = (short) Integer.parseInt(lowTemp);
            else lowTemperature = InvalidValue;
            // hig_temp
            String highTemp = map.get("hig_temp");
            if (highTemp != null && !highTemp.equals("--"))
                highTemperature = (short) Integer.parseInt(highTemp);
            else highTemperature = InvalidValue;
        } catch (Exception e) {
            e.printStackTrace();
            highTemperature = InvalidValue;
        }
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(byte humidity) {
        Humidity = humidity;
    }

    public void setUVIndex(byte UVIndex) {
        this.UVIndex = UVIndex;
    }

    /**
     * An unknown high falls back to the current temperature, so setTemperature must be called
     * first for the fallback to carry a real reading.
     */
    public void setHighTemperature(short highTemperature) {
        if (highTemperature == InvalidValue) {
            this.highTemperature = this.temperature;
        } else {
            this.highTemperature = highTemperature;
        }
    }

    public void setLowTemperature(short lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    /**
     * Temperatures are written big-endian; for example -5 (0xFFFB) becomes 0xFF then 0xFB. Bytes
     * 17 and 18 both carry the weather type, byte 19 is a fixed 0xFF, and byte 5 is the caller's
     * occure_year.
     */
    public byte[] toBytes(byte index, byte count, byte occure_year) {
        byte[] values = new byte[20];
        values[0] = CMD;
        values[1] = KEY;
        values[2] = 0x00;
        values[3] = index;
        values[4] = count;
        values[5] = occure_year;
        values[6] = month;
        values[7] = day;
        values[8] = unit;
        values[9] = Humidity;
        values[10] = UVIndex;
        values[11] = (byte) (temperature >> 8);
        values[12] = (byte) (temperature & 0x00FF);
        values[13] = (byte) (lowTemperature >> 8);
        values[14] = (byte) (lowTemperature & 0x00FF);
        values[15] = (byte) (highTemperature >> 8);
        values[16] = (byte) (highTemperature & 0x00FF);
        values[18] = values[17] = type;
        values[19] = (byte) 0xFF;
        // The logged year is occure_year plus 2000.
        Log.d("Weather Model", String.format("%02d-%d-%d", values[5] + 2000, values[6], values[7]));
        return values;
    }

    /**
     * Each uppercase three-letter month name is replaced by its number. Matching is
     * case-sensitive, so "Mar 7" passes through unchanged.
     */
    private String formateMonthDay(String date) {
        if (date.contains("JAN"))
            date = date.replace("JAN", "1");
        if (date.contains("FEB"))
            date = date.replace("FEB", "2");
        if (date.contains("MAR"))
            date = date.replace("MAR", "3");
        if (date.contains("APR"))
            date = date.replace("APR", "4");
        if (date.contains("MAY"))
            date = date.replace("MAY", "5");
        if (date.contains("JUN"))
            date = date.replace("JUN", "6");
        if (date.contains("JUL"))
            date = date.replace("JUL", "7");
        if (date.contains("AUG"))
            date = date.replace("AUG", "8");
        if (date.contains("SEP"))
            date = date.replace("SEP", "9");
        if (date.contains("OCT"))
            date = date.replace("OCT", "10");
        if (date.contains("NOV"))
            date = date.replace("NOV", "11");
        if (date.contains("DEC"))
            date = date.replace("DEC", "12");
        return date;
    }

}
