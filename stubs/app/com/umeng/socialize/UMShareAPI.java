// Stands in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (a sign-in/share service, not
// served and not rebuilt): the one instance per process that get(Context) sets up; it offers no
// sign-in or share platform.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }
}
