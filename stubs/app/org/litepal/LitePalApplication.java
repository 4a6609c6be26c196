// Stands in for LitePal's org.litepal.LitePalApplication (LitePal is not served): keeps the
// application context the database helper opens its SQLite file with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Gives null before initialize, unlike LitePal, whose getContext throws.
     */
    public static Context getContext() {
        return sContext;
    }
}
