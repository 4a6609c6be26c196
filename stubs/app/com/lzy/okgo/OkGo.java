// Stands in for OkGo's com.lzy.okgo.OkGo (the network library is not served): init keeps the
// application the library's requests would run in. The app calls nothing else of it.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

public class OkGo {

    private static Application context;

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("call OkGo.init(application) first");
        }
        return context;
    }
}
