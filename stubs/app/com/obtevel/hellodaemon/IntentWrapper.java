// Stands in for HelloDaemon's IntentWrapper (the keep-alive library is not served; the code uses its
// own package com.obtevel.hellodaemon): back on the main screen sends the user to the home screen
// instead of finishing, so the work service keeps its process.
package com.obtevel.hellodaemon;

import android.app.Activity;
import android.content.Intent;

public class IntentWrapper {

    public static void onBackPressed(Activity a) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(home);
    }
}
