/*
 * Checks start-up under Robolectric. The application registers itself as MyApplication's instance,
 * starts BluetoothLeService and has a user. The launch intent opens WelcomeActivity, which then
 * opens MainActivity exactly once and finishes.
 */
package com.fenrenex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenrenex.activity.MainActivity;
import com.fenrenex.app.MyApplication;
import com.fenrenex.model.UserModel;
import com.fenrenex.service.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void startRunsTheApplicationThenTheSplashOpensMainOnceAndFinishes() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.getInstance());
        // getNextStartedService takes the oldest recorded start, so BluetoothLeService must be the
        // first service started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), service.getComponent().getClassName());
        assertNotNull(UserModel.user());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The ad config server is not reachable: the request fails on its thread and the callback
        // still comes, then the splash waits 1 s.
        Intent next = null;
        // Polls up to 50 rounds of 100 ms real sleep plus 100 ms of looper time, about 5 s,
        // because the callback arrives from another thread before the delayed step.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A second call after the splash has finished must start nothing, which is what shows
        // MainActivity is opened only once.
        splash.gotoNextPage();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
