/*
 * Fetches current and forecast weather for a latitude/longitude from the Yahoo weather endpoint,
 * reusing a copy kept in private SharedPreferences while it is younger than ten minutes.
 * requestWeather either parses the cached JSON or builds an OAuth 1.0 HMAC-SHA1 signed GET, sends
 * it with OkHttp asynchronously, and then blocks its caller until the loading flag is cleared. The
 * response callback hands the body to parseJSON, which fills the inherited todayWeather and
 * fiveDaysWeather fields, and stores the raw body with the fetch time for later calls. The loading
 * flag and lock link the requesting thread to the OkHttp callback thread.
 */
package com.fenrenex.find.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Yahoo Weather
 */
public class YahooWeather extends BaseWeather{

    private final static String   TAG            = "YahooWeather";
    private final static String BASE_URL             = "https://weather-ydn-yql.media.yahoo.com/forecastrss";
    private final static String YAHOO_SP_NAME = "yahoo_weahter";
    private final static String YAHOO_WEATHER_DATA = "yahoo_weather_data";
    /**
     * Cache lifetime in milliseconds: 10 * 60 * 1000 = 600000, which is ten minutes.
     */
    private final static long YAHOO_TIME_OUT = 10*60*1000;
    private final static String YAHOO_WEATHER_TIME = "yahoo_weather_time";
    private final static String APP_ID = "YOUR_YAHOO_APP_ID";
    private final static String APP_KEY = "YOUR_YAHOO_CONSUMER_KEY";
    private final static String APP_SECRET = "YOUR_YAHOO_CONSUMER_SECRET";

    /**
     * Monitor the requesting thread waits on; nothing notifies it, so the wait loop in
     * requestWeather wakes on its one-second timeout to re-check loading.
     */
    final Object lock = new Object();
    /**
     * True from just before the client is built until the OkHttp callback, or the setup failure
     * path, finishes; requestWeather does not return while it is set.
     */
    boolean loading = false;

    @Override
    protected HttpURLConnection getHttpURLConnection(String urlString) throws IOException {
        return (HttpURLConnection) new URL(urlString).openConnection();
    }

    @Override
    public void requestWeather(final Context context , double geo_latitude, double geo_longitude) {

        final SharedPreferences prefs = context.getSharedPreferences(YAHOO_SP_NAME,
                Context.MODE_PRIVATE);
        // A missing time reads as 0, so 0 + 600000 is far in the past and the cache branch is
        // skipped; data stored at t = 1000000 ms is reused until t reaches 1600000 ms.
        long lastTimeFetched = prefs.getLong(YAHOO_WEATHER_TIME, 0);
        String recentWeatherJSON = prefs.getString(YAHOO_WEATHER_DATA, null);

        //取缓存数据
        if (lastTimeFetched + YAHOO_TIME_OUT > System.currentTimeMillis() && recentWeatherJSON != null) {
            if(parseJSON(recentWeatherJSON)){
                prefs.edit().putLong(YAHOO_WEATHER_TIME,0L).apply();
            }
            return;
        }

        try {

            // Nine characters drawn from the 62 letters and digits form the oauth_nonce, which
            // goes into both the signed parameter string and the Authorization header, so the two
            // must carry the same value.
            Random rand = new Random();
            StringBuffer nonce = new StringBuffer();
            String available = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            for(int i = 0; i < 9; i++)
            {
                nonce.append(available.charAt(rand.nextInt(available.length())));
            }

            // OAuth timestamps are in whole seconds, hence the division of the millisecond clock
            // by 1000.
            long timestamp = System.currentTimeMillis() / 1000;

            List<String> parameters = new ArrayList<String>();
            parameters.add("oauth_consumer_key=" + APP_KEY);
            parameters.add("oauth_nonce=" + nonce.toString());
            parameters.add("oauth_signature_method=HMAC-SHA1");
            parameters.add("oauth_timestamp=" + timestamp);
            parameters.add("oauth_version=1.0");
            parameters.add("lat=" + URLEncoder.encode(""+geo_latitude,"UTF-8"));
            parameters.add("lon=" + URLEncoder.encode(""+geo_longitude,"UTF-8"));
            parameters.add("format=json");

            // OAuth 1.0 signs parameters in sorted order; sorting the whole name=value strings
            // puts format, lat and lon before the oauth_ entries, since f < l < o.
            Collections.sort(parameters);

            StringBuffer parametersList = new StringBuffer();
            for(int i = 0; i < parameters.size(); i++) {
                parametersList.append(((i > 0) ? "&" : "") + parameters.get(i));
            }

            // Signature base string: the method, the encoded endpoint and the encoded joined
            // parameter list, separated by '&', so the '&' and '=' inside the list become %26 and
            // %3D.
            String signatureString = "GET&" +
                    URLEncoder.encode(BASE_URL, "UTF-8") + "&" +
                    URLEncoder.encode(parametersList.toString(), "UTF-8");


            String signature = null;
            try {
                // The key is the consumer secret plus '&' with nothing after it, the OAuth form
                // for a request that has no token secret.
                SecretKeySpec signingKey = new SecretKeySpec((APP_SECRET + "&").getBytes(), "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);
                byte[] rawHMAC = mac.doFinal(signatureString.getBytes());
                // NO_WRAP keeps the Base64 text on one line so it can sit inside the quoted header
                // value.
                signature = Base64.encodeToString(rawHMAC, Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("", "Unable to append signature");
            }


            String authorizationLine = "OAuth " +
                    "oauth_consumer_key=\"" + APP_KEY + "\", " +
                    "oauth_nonce=\"" + nonce + "\", " +
                    "oauth_timestamp=\"" + timestamp + "\", " +
                    "oauth_signature_method=\"HMAC-SHA1\", " +
                    "oauth_signature=\"" + signature + "\", " +
                    "oauth_version=\"1.0\"";



            try {
                // Set before enqueue so the wait loop below cannot see false before the callback
                // has run.
                loading = true;
                OkHttpClient client = new OkHttpClient.Builder().
                        sslSocketFactory(getSSLSocketFactory()).build();

                SSLSocketFactory sslSocketFactory = client.sslSocketFactory();


                Headers headers = new Headers.Builder()
                        .add("Authorization", authorizationLine)
                        .add("X-Yahoo-App-Id", APP_ID)
                        .add("Content-Type", "application/json")
                        .build();

                Request request = new Request.Builder()
                        .url(BASE_URL + "?lat=" + geo_latitude + "&lon="+ geo_longitude + "&format=json")
                        .headers(headers)
                        .build();

                // enqueue returns at once and runs the callback on an OkHttp thread; the
                // synchronized loop after this try block is what makes requestWeather wait for it.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "" + e.getMessage());
                                loading = false;

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                                        try {

                                            // The body is read once as a string; the raw text is
                                            // cached and timestamped whether or not parseJSON
                                            // accepted it.
                                            String responseStr = response.body().string();
                                            parseJSON(responseStr);
                                            prefs.edit().putString(YAHOO_WEATHER_DATA, responseStr).apply();
                                            prefs.edit().putLong(YAHOO_WEATHER_TIME,System.currentTimeMillis()).apply();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }finally {
                                            // Cleared in finally so the waiting thread is released
                                            // even when reading or parsing throws.
                                            loading = false;

                                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was enqueued, so no callback will clear loading.
                loading = false;
                // Falls back to whatever body was stored earlier, regardless of its age.
                String cachedWeatherJSON = prefs.getString(YAHOO_WEATHER_DATA, null);
                if(cachedWeatherJSON != null) {
                    parseJSON(cachedWeatherJSON);
                }
            }

            // Block until the asynchronous request has finished
            synchronized (lock){
                // Blocks the calling thread until a callback or the failure path above clears
                // loading.
                while (loading){
                    lock.wait(1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Passing null key and trust managers makes SSLContext use the platform defaults; the factory
     * is handed to the OkHttp builder.
     */
    public static SSLSocketFactory getSSLSocketFactory() throws Exception {
        // Use the platform's default trust managers
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        return sslContext.getSocketFactory();
    }


    /**
     * Returns true only when every step succeeds; a missing object or key, whether a null
     * optJSONObject result that is then dereferenced or a failed getInt, getString or
     * getJSONArray, is caught, the raw text logged and false returned.
     */
    private boolean parseJSON(String jsonStr) {
        Log.d(TAG,"parseJSON()");
        try {
            JSONObject json = new JSONObject(jsonStr);

            // Expected shape: current_observation.atmosphere.humidity,
            // current_observation.condition.text and .temperature, location.city and a forecasts
            // array.
            JSONObject currentCondition = json.optJSONObject("current_observation");
            // optInt yields 0 when humidity is absent, whereas the temperature below uses getInt
            // and fails the whole parse when missing.
            int humidity = currentCondition.optJSONObject("atmosphere").optInt("humidity");

            JSONObject status = currentCondition.optJSONObject("condition");
            String weather = status.optString("text");
            int currentTemperature = status.getInt("temperature");


            TodayWeather todayWeather = new TodayWeather();
            todayWeather.setCity(json.getJSONObject("location").getString("city"));
            todayWeather.setWeather(weather);
            todayWeather.setTemperature("" + currentTemperature);
            todayWeather.setHumidity(""+humidity);
            JSONArray forecasts = json.getJSONArray("forecasts");

            // fiveDaysWeather is replaced before todayWeather is published, and the first forecast
            // entry's hig_temp and low_temp values then supply today's high and low.
            fiveDaysWeather = new FiveDaysWeather(forecasts);
            this.todayWeather = todayWeather;
            todayWeather.setHigh(fiveDaysWeather.models.get(0).get("hig_temp"));
            todayWeather.setLow(fiveDaysWeather.models.get(0).get("low_temp"));
            Log.d(TAG,"high: "+ todayWeather.getHigh() +" low: "+ todayWeather.getLow() + " weather: "+todayWeather.getWeather());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,jsonStr);
            return false;
        }
    }
}
