package com.fenrenex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrenex.activity.MainActivity;
import com.fenrenex.model.StateModel;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

/**
 * Opens the Home tab in MainActivity, over rows as a sync saves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {
    static final String BAND = "C0:FF:EE:00:00:01";

    Application app;
    MainActivity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs inline, so one idle() delivers the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The Home tab reads rows for this address, which every saved row carries.
        SPUtils.put(app, "data_address", BAND);
        // The daily step goal the views measure against.
        SPUtils.put(app, "target_steps", 10000);
    }

    /** Today at the given hour and minute. */
    static long today(int hour, int minute) {
        // Local time on the current day, e.g. today(8, 30) is 08:30:00.000 today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A state row as the sync stores it: the day's steps so far at recvTime. */
    static void state(long time, int state, int steps) {
        state(time, state, steps, 1);
    }

    /** The same, synced (1) or not yet synced (0). */
    static void state(long time, int state, int steps, int isSync) {
        StateModel m = new StateModel();
        // Base and receive times are equal; isCurrent is always 1.
        m.setBaseTime(time);
        m.setRecvTime(time);
        m.setState(state);
        m.setSteps(steps);
        m.setAddress(BAND);
        m.setIsSync(isSync);
        m.setIsCurrent(1);
        m.save();
    }

    void open() {
        // the band's service, as the application starts it; the Health tab subscribes to it
        Robolectric.buildService(BluetoothLeService.class).create();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Opens the Home tab and taps the view with the given id. */
    View tap(int id) {
        open();
        host.findViewById(id).performClick();
        idle();
        return sub();
    }

    View sub() {
        // Null when no view is open.
        return HomeFragment.getInstance().getSubView();
    }
}
