package com.fenrenex.my;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenrenex.R;
import com.fenrenex.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import com.fenrenex.band.BandStandIn;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Test support: the My tab of the main screen, and the screen a row opens.
 */
public class MyTab {
    public final MainActivity host;
    public final MyFragment fragment;

    /** The main screen as the app starts it, with its service running, on the My tab. */
    public MyTab() {
        // The service must already be running when the main screen is set up; startService does
        // nothing if it runs for this test's application.
        startService();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) host.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        idle();
        MyFragment found = null;
        // If several MyFragments are attached, the last one wins. If none is, fragment stays null
        // and tap fails on getView().
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment) found = (MyFragment) f;
        fragment = found;
    }

    /** Taps a row of the tab and returns the intent of the screen it started. */
    public Intent tap(int rowId) {
        click(fragment.getView().findViewById(rowId));
        // getNextStartedActivity consumes the intent, so each tap sees only the screen it started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Taps a row and starts the activity it opens. */
    public <T extends Activity> ActivityController<T> open(int rowId, Class<T> cls) {
        return Robolectric.buildActivity(cls, tap(rowId)).setup();
    }

    /**
     * Clicks a view. ButterKnife's debounce re-enables clicks from a runnable posted to the view,
     * which a test's looper may never run (a view not attached, a looper reset after a test), so
     * clicks are enabled first, as after a frame.
     */
    public static void click(View v) {
        try {
            // The flag is static, which is why setBoolean takes null. If the field is missing or
            // renamed, the click fails with an AssertionError.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        idle();
    }

    private static ServiceController<BluetoothLeService> service;
    private static Application serviceApp;

    /**
     * The service as the application starts it, once per test. A service left by an earlier test
     * belongs to that test's application and is dropped, with the connection state it left.
     */
    static void startService() {
        // Each test gets a new application object, so comparing it by identity tells a new test
        // from a repeat call in the same test.
        if (serviceApp == RuntimeEnvironment.getApplication()) return;
        // The connection state is static. It is reset before the new service is created so a link
        // from an earlier test is not inherited.
        BluetoothLeService.sConnectionState = 0;
        service = Robolectric.buildService(BluetoothLeService.class).create();
        serviceApp = RuntimeEnvironment.getApplication();
    }

    /** The band stand-in switched on near the phone and linked through BluetoothLeService. */
    public static BandStandIn connectBand() {
        return connectBand(BandStandIn.appear("MS-B1", "C0:11:22:33:44:55"));
    }

    public static BandStandIn connectBand(BandStandIn band) {
        startService();
        SPUtils.put(RuntimeEnvironment.getApplication(), "device_name", band.name);
        SPUtils.put(RuntimeEnvironment.getApplication(), "target_address", band.address);
        BluetoothLeService.connect(band.address);
        // Five seconds of looper time lets the connection finish; the assert below fails if it did
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(BluetoothLeService.getConnectionState());
        return band;
    }

    /** Stops this test's service, whose connection state is static and would outlive the test. */
    public static void stopService() {
        // A service created under an earlier test's application is dropped without being
        // destroyed.
        if (service != null && serviceApp == RuntimeEnvironment.getApplication()) service.destroy();
        service = null;
        serviceApp = null;
    }

    public static void idle() {
        // 100 ms of looper time runs posted tasks and short delays, but not longer timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
