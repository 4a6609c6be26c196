// Stands in for the Umeng share SDK's com.umeng.socialize.utils.Log (not served): writes to
// android.util.Log only while com.umeng.socialize.Config.DEBUG is on, as the SDK's log does.
package com.umeng.socialize.utils;

import com.umeng.socialize.Config;

public class Log {

    public static void i(String tag, String msg) {
        if (Config.DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }
}
