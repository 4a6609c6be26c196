/*
 * Holds the current-day and five-day weather objects and gives subclasses a blocking HTTP GET
 * helper; requestWeather does nothing here.
 */
package com.fenrenex.find.weather;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseWeather {

    TodayWeather todayWeather;
    FiveDaysWeather fiveDaysWeather;

    public TodayWeather getTodayWeather() {
        return todayWeather;
    }

    public FiveDaysWeather getFiveDaysWeather() {
        return fiveDaysWeather;
    }

    public void requestWeather(Context mContext, double latitude, double longitude) {

    }

    /**
     * Subclasses can override this to change how a connection is opened; requestURL uses whatever
     * it returns.
     */
    protected HttpURLConnection getHttpURLConnection(String mURL) throws IOException {
        return (HttpURLConnection) new URL(mURL).openConnection();
    }

    /**
     * Reads the whole response body line by line, joining lines with no separator and trimming the
     * result. Any exception returns null, including an error status when the body stream is
     * opened. The call blocks, so it must run off the main thread.
     */
    protected String requestURL(String mURL) {
        String mResult = null;

        try {
            HttpURLConnection mConnection = getHttpURLConnection(mURL);
            mConnection.setRequestMethod("GET");
            mConnection.setDoInput(true);
            mConnection.setDoOutput(false);
            // 100,000 ms gives 100 seconds to connect, and 10 × 60000 ms gives ten minutes of read
            // time.
            mConnection.setConnectTimeout(100000);
            mConnection.setReadTimeout(10 * 60000);
            mConnection.setUseCaches(false);
            mConnection.connect();

            BufferedReader mReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
            StringBuffer sBuffer = new StringBuffer();
            String line = "";
            while ((line = mReader.readLine()) != null) {
                sBuffer.append(line);
            }

            mConnection.disconnect();

            mResult = sBuffer.toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResult;
    }

    public void setTodayWeather(TodayWeather todayWeather) {
        this.todayWeather = todayWeather;
    }

    public void setFiveDaysWeather(FiveDaysWeather fiveDaysWeather) {
        this.fiveDaysWeather = fiveDaysWeather;
    }
}
