package com.fenrenex.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrenex.R;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.health.bp.BPFragment;
import com.fenrenex.health.heartrate.HeartRateFragment;
import com.fenrenex.home.HomeFragmentAdapter;
import com.fenrenex.service.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosts the Health tab as MainActivity pages it, with BluetoothLeService running as the
 * application starts it, and the band stand-in linked when a test needs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HealthTestBase {
    static final String BAND = "C0:FF:EE:00:00:07";

    /** Pages HealthFragment the way MainActivity does, through HomeFragmentAdapter. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that AppCompat views are inflated with the
            // app theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            ViewPager pager = new ViewPager(this);
            // The pager needs an id because its page fragments are attached to a container by id.
            pager.setId(R.id.vp_viewpager);
            setContentView(pager);
            ArrayList<BaseFragment> list = new ArrayList<>();
            list.add(new HealthFragment());
            // Only one page is added, so HealthFragment is fragment 0, which health() relies on.
            pager.setAdapter(new HomeFragmentAdapter(getSupportFragmentManager(), list, null));
        }
    }

    Application app;
    Host host;
    ActivityController<Host> hostController;
    BandStandIn band;
    ServiceController<BluetoothLeService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Background AsyncTask work runs on the calling thread, so results are ready once the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These flags are static and outlive a single test, so they are reset on each setUp.
        HeartRateFragment.HRTesting = false;
        BPFragment.BPTesting = false;
        // The service is created before any test opens the host or connects the band.
        service = Robolectric.buildService(BluetoothLeService.class).create();
    }

    @After
    public void tearDown() {
        // Destroys the service made in setUp so it does not run into the next test.
        service.destroy();
    }

    /** The band is switched on and the service links to it and syncs. */
    void connectBand() {
        band = BandStandIn.appear("MS-Band", BAND);
        BluetoothLeService.connect(BAND);
        // Lets the connection and sync callbacks posted to the main looper run.
        idle();
    }

    void open() {
        // setup() takes the activity through create, start and resume, so the pager and its
        // fragment exist afterwards.
        hostController = Robolectric.buildActivity(Host.class).setup();
        host = hostController.get();
        idle();
    }

    HealthFragment health() {
        // Index 0 is the HealthFragment the adapter added; another fragment added earlier would
        // shift it.
        return (HealthFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps a view; ButterKnife's debounce needs the looper to turn between taps. */
    static void tap(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void idle() {
        // idle() runs only tasks already due and does not move the looper clock forward, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward by millis, running every task posted with a delay up to
        // that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen the last tap started, brought up as Android would. */
    <T extends Activity> T started(Class<T> type) {
        // Started intents are popped in order; the loop skips those without a component until one
        // names a class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the captured intent, so its extras reach getIntent().
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Gives work the new screen posts with a delay of up to 600 ms time to run before it is
        // returned.
        idleFor(600);
        return activity;
    }

    /** Today at the given hour. */
    static long today(int hour) {
        // Keeps today's date and clears everything below the hour: today(9) called at 14:27 gives
        // 09:00:00.000 today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
