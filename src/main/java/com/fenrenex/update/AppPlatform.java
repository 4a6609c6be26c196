/*
 * Checks at most once a day whether an app store page shows a newer version than the installed
 * one, and if so shows a dialog that opens the page. checkAppVersion is the entry point: the
 * instance it creates picks the page URL and starts an asynchronous HTTP GET. The response
 * callback saves the check time and the result in preferences, parses the page for the platform,
 * and posts the dialog to the main thread. Versions are compared as three dot-separated numbers
 * folded into one integer.
 */
package com.fenrenex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;
import com.fenrenex.utils.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class AppPlatform {
    private static final String TAG = AppPlatform.class.getSimpleName();
    /**
     * Only APP_QQ and APP_GOOGLE have parsers; any other code fetches GOOGLURL, but the default
     * branch leaves the result false.
     */
    public static final int APP_QQ = 0;
    public static final int APP_GOOGLE = 1;
    public static final int APP_XIAOMI = 2;
    public static final int APP_HUAWEI = 3;
    public static final int APP_VIVO = 4;

    static final String QQURL = "https://android.myapp.com/myapp/detail.htm?apkName=com.fenrenex";
    static final String GOOGLURL = "https://play.google.com/store/apps/details?id=com.fenrenex";

    Context context;

    private int platform;
    String url = null;
    /**
     * Holds the latest instance, whose context is later used to show the dialog.
     */
    static private AppPlatform splatform;

    private AppPlatform(Context context, int platform) {
        this.context = context;
        this.platform = platform;

        if(platform == APP_QQ) {
            url = QQURL;
        } else {
            url = GOOGLURL;
        }
        requestURL(url);
    }

    /**
     * Times are in seconds, and 24*60*60 = 86400. Example: with last 1000 and now 87401 the gap is
     * 86401, so a check runs; at 87400 it does not. The default 0 makes the first call check, and
     * the time is saved only when a response arrives.
     */
    public static void checkAppVersion(Context context, int platform) {
        long now = System.currentTimeMillis() / 1000;
        long last_time = (long) SPUtils.get(context, "check_app_version_time", 0L);
        if((now - last_time) > 24*60*60) {
            splatform = new AppPlatform(context, platform);
        }
    }

    public void requestURL(String url) {
        OkHttpClient httpClient = new OkHttpClient();
        Request getrequest = new Request.Builder().url(url).build();
        httpClient.newCall(getrequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Saved before parsing, so a page that fails to parse still counts as today's
                    // check.
                    SPUtils.put(MyApplication.getContext(), "check_app_version_time", System.currentTimeMillis() / 1000);
                    boolean has_new_version = false;
                    String responseString = response.body().string();
                    switch (platform) {
                        case APP_QQ:
                            has_new_version = parseQQ(responseString);
                            break;

                        case APP_GOOGLE:
                            has_new_version = parseGoogle(responseString);
                            break;

                        default:
                            break;
                    }
                    SPUtils.put(MyApplication.getContext(), "has_new_app_version", has_new_version);
                    if(has_new_version) {
                        showVersiohAlert();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean parseQQ(String html) {
        // The marker is 20 characters long and ends with 'V', so index+20 starts right after it;
        // the version is the text up to the next closing div.
        int index = html.indexOf("\"det-othinfo-data\">V");
        if(index != -1) {
            int end = html.indexOf("</div>", index);
            if(end != -1) {
                String new_version = html.substring(index+20, end);
                Log.d(TAG, "app version =" + new_version);
                return compareVersion(new_version);
            }
        }
        return false;
    }

    private boolean parseGoogle(String html) {
        String begin, end, json;
        int index, dataStart, dataEnd;
        // Scans blocks ds:0 to ds:29. For each one found, it takes text from five characters after
        // "data" through the first ']', and accepts only a 3-element array whose second element
        // has three dot-separated parts. The first accepted block returns; a parse error moves on
        // to the next block.
        for(int i=0; i<30; i++) {
            begin = "key: 'ds:" + i + "'";
            index = html.indexOf(begin);
            if(index != -1) {
                dataStart = html.indexOf("data", index);
                if(dataStart != -1) {
                    dataEnd = html.indexOf("]", dataStart);
                    if(dataEnd != -1) {
                        json = html.substring(dataStart+5,dataEnd+1);
                        try {
                            JSONArray jsonArray = new JSONArray(json);
                            int jsonLen = jsonArray.length();
                            if(jsonLen == 3) {
                                String new_version = jsonArray.getString(1);
                                String[] versionParts = new_version.split("\\.");
                                if(versionParts.length == 3) {
                                    Log.d(TAG, new_version);
                                    return compareVersion(new_version);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the store version folds to a larger number; any exception, such as a missing
     * package or a non-numeric part, gives false.
     */
    private boolean compareVersion(String new_version) {
        Log.d(TAG,"store version: " + new_version);
        PackageManager pm = MyApplication.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(MyApplication.getContext().getPackageName(), 0);
            int cur_version = splitVersion(info.versionName);
            int version = splitVersion(new_version);
            if(cur_version < version) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: "2.0.53" gives 2*10000 + 0*100 + 53 = 20053. A version with fewer than three parts
     * throws, and compareVersion catches it.
     */
    private int splitVersion(String version) {
        String[] versionParts = version.split("\\.");
        // it can support up to 100 version for each number
        return Integer.parseInt(versionParts[0]) * 10000 + Integer.parseInt(versionParts[1]) * 100 + Integer.parseInt(versionParts[2]);
    }

    /**
     * Posted to the main looper because the OkHttp callback runs on a background thread; OK opens
     * url with ACTION_VIEW, and Cancel only closes the dialog.
     */
    private void showVersiohAlert() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()-> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.new_app_version);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        });
    }
}
