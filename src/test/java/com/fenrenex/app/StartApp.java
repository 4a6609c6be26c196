/*
 * Boots the app inside a Robolectric test and reports where it ended up. A band named MS-Band is
 * made to appear, any service the application asked to start is built and given one start command,
 * and then activities are built one after another from the launch intent. After each one, the test
 * waits about five seconds for it to start another, following at most five in all. The last
 * screen, or a dialog showing over it, is listed as text and drawn into a bitmap with native
 * graphics.
 */
package com.fenrenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrenex.band.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, the way Android does, with the band stand-in in range:
 * the application, the service it starts, then the launcher activity from the launcher intent,
 * following each activity it starts. Writes a PNG of the screen it reached to
 * target/start-screen.png and prints that screen's visible texts.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Done first, so the band is already present when the service and activities below start.
        BandStandIn.appear("MS-Band", "C0:FF:EE:00:00:01");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric records startService calls instead of running them, so the first recorded
        // one is built here by hand and given a start command with flags 0 and start id 0.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), service).create().startCommand(0, 0);
            System.out.println("Started service " + service.getComponent().getClassName());
        }
        Activity activity = null;
        // Stops after five activities so a chain of redirects cannot run on, and stops earlier as
        // soon as an activity starts nothing.
        for (int step = 0; intent != null && step < 5; step++) {
            // setup() runs create, start, post-create, resume and visible, so the activity is on
            // screen before the test looks for what it starts.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("Started " + activity.getClass().getName());
            // Cleared so the wait below can tell whether this activity started another.
            intent = null;
            // Up to 50 rounds of 100 ms real sleep plus 100 ms of main-looper time, about five
            // seconds in all; the real sleep gives background threads time to post their work.
            for (int wait = 0; wait < 50 && intent == null; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a dialog up, the screen beneath is listed first, and then the dialog's own window
        // becomes what is listed and drawn.
        if (dialog != null && dialog.isShowing()) {
            printTexts(screen);
            screen = dialog.getWindow().getDecorView();
        }
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints each non-empty TextView that is shown and has part of itself on
     * screen; the check runs before the recursion, so a hidden group is skipped together with all
     * its children.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
