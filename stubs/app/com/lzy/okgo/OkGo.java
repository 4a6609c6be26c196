// Stands in for OkGo's com.lzy.okgo.OkGo (the network library is not served): init keeps the
// application the library's requests would run in. The app calls nothing else of it.
package com.lzy.okgo;

import android.app.Application;

public class OkGo {

    static Application context;

    public static void init(Application app) {
        context = app;
    }
}
