/*
 * Fetches an ad configuration over HTTP at most once per two hours and caches its fields in shared
 * preferences through SPUtils, and isAD decides from that cache whether ads should show. requestAd
 * either starts a thread running requestAdThread or calls adLoaded at once, so isAD reflects newly
 * fetched values only after adLoaded has fired.
 */
package com.fenrenex.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

    private static final String TAG = AdConfig.class.getSimpleName();

    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADMOB_BANNER = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

    public static final String AD_NAME = "ad_name";
    public static final String AD_ENABLE = "ad_enable";
    public static final String AD_EXPRIE_IN = "ad_exprie_in";
    public static final String AD_FORBIDDEN = "ad_forbidden";

    /**
     * adLoaded runs on the fetch thread after a fetch, but on the caller's thread when the window
     * has not passed.
     */
    public static void requestAd(final Context context, final AdCallback callback) {

        long lastTime = (long) SPUtils.get(context, "request_exprie_in", 0L);

        // Times are in seconds, so the window is 7200 s: a request stored at 1000 blocks fetches
        // until the clock passes 8200. The time is saved before the thread starts, so a failed
        // fetch also waits out the window.
        if (lastTime + 120 * 60 < System.currentTimeMillis() / 1000) {
            SPUtils.put(context, "request_exprie_in", System.currentTimeMillis() / 1000);
            new Thread() {
                public void run() {
                    requestAdThread(context, callback);
                }
            }.start();
        } else {
            if (callback != null) callback.adLoaded();
        }
    }

    private static void requestAdThread(final Context context, AdCallback callback) {


        try {
            URL oracle = new URL("http://config.example:8877/config/ad");
            HttpURLConnection conn = (HttpURLConnection) oracle.openConnection();

            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.connect();


            InputStream is = conn.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            StringBuffer resultBuffer = new StringBuffer();
            while ((inputLine = bufferedReader.readLine()) != null) {
                resultBuffer.append(inputLine);
            }

            JSONObject jsonObject = new JSONObject(resultBuffer.toString());
            // The data array needs at least two entries and only the one at index 1 is cached; a
            // shorter array keeps the values stored earlier.
            JSONArray datas = jsonObject.getJSONArray("data");
            if (datas != null && datas.length() > 1) {
                JSONObject item = datas.getJSONObject(1);
                SPUtils.put(context, AD_NAME, item.opt(AD_NAME));
                SPUtils.put(context, AD_ENABLE, item.optInt("enable"));
                SPUtils.put(context, AD_EXPRIE_IN, item.optLong("exprie_in"));
                SPUtils.put(context, AD_FORBIDDEN, item.optString("forbidden"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and failure alike, so adLoaded means the attempt ended, not that
            // values changed.
            if (callback != null) callback.adLoaded();
        }

    }

    public static boolean isAD(Context context) {

        // With no stored expiry the default is now, so the final test now+1 < now fails and isAD
        // returns false.
        Long exprie = System.currentTimeMillis() / 1000 + 1;
        Long exprieIn = (Long) SPUtils.get(context, AD_EXPRIE_IN, exprie - 1);

        int enable = (int) SPUtils.get(context, AD_ENABLE, 1);

        String forbidden = (String) SPUtils.get(context, AD_FORBIDDEN, "");
        // An empty list splits into one empty entry. An exception while reading language_code
        // leaves isForbidden false.
        String[] forbiddens = forbidden.split(",");

        boolean isForbidden = false;
        try {
            String prifix = context.getString(R.string.language_code);
            for (int i = 0; i < forbiddens.length; i++) {
                if (prifix.equals(forbiddens[i])) {
                    isForbidden = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // With expiry 1000, now 998 gives 999 < 1000 and true, but now 999 gives false.
        return !isForbidden && enable == 1 && exprie < exprieIn;
    }

    public static void addAdView(RelativeLayout parent) {

    }

}
