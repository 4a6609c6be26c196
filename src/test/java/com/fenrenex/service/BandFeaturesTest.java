/*
 * Exercises four band features end to end: calendar sync, the camera remote, an ECG test and voice
 * recording. Before each test, BandLink.connect links a BandStandIn. Each test opens the screen or
 * fragment involved and lets the main looper run. It then reads back what the BandStandIn recorded
 * (events, selfie mode, ECG state, received frames, voice state) or what the app broadcast. show
 * hosts fragments in a bare AppCompatActivity, and pass advances the looper by a chosen time for
 * flows that run on delays.
 */
package com.fenrenex.service;

import static com.fenrenex.service.BandLink.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenrenex.R;
import com.fenrenex.aduio.AudioActivity;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.find.calendar.CalendarFragment;
import com.fenrenex.find.calendar.CalendarReminderUtils;
import com.fenrenex.find.feature.PhotoActivity;
import com.fenrenex.health.ecg.ECGFragment;
import com.fenrenex.phone.CalendarProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

/** Calendar, camera remote, ECG and voice recording, from their screens to the band and back. */
@RunWith(RobolectricTestRunner.class)
public class BandFeaturesTest {
    /**
     * Robolectric gives each test its own application, so the field is read per test instance.
     */
    Application app = RuntimeEnvironment.getApplication();
    BandStandIn band;

    @Before
    public void link() {
        band = BandLink.connect();
    }

    static <T extends Fragment> T show(T fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists when the caller looks
        // it up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void calendarSyncClearsTheBandThenSendsTheComingEvents() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Rounds the current time down to the minute and adds one day, so the event lies in the
        // future and starts on a whole second; 10:37:42 today gives 10:37:00 tomorrow.
        long start = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        CalendarReminderUtils.addCalendarEvent(app, "Dentist", "", start, start + 3600000, -1, false);
        // The sync must clear this entry already on the band. Afterwards the list must hold only
        // the new event, as its start in seconds and its title.
        band.events.add("0 old");

        CalendarFragment tab = show(new CalendarFragment());
        tab.getView().findViewById(R.id.rl_sync_calendar).performClick();
        idle();

        assertEquals(Arrays.asList(start / 1000 + " Dentist"), band.events);
    }

    @Test
    public void cameraRemoteTurnsSelfieModeOnAndTheBandsShutterReachesIt() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Declares a camera feature and registers one camera, so PhotoActivity has a camera to
        // find during setup.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<PhotoActivity> camera = Robolectric.buildActivity(PhotoActivity.class).setup();
        idle();
        assertTrue(band.selfieMode);

        band.pressShutter();
        idle();
        // The shutter press must surface as an ACTION_SELFIE_DETECTED broadcast. A receiver whose
        // class name starts with PhotoActivity's must be registered for it, which covers the
        // activity and its nested classes.
        Intent pressed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.fenrenex.ACTION_SELFIE_DETECTED".equals(i.getAction())).findFirst().get();
        assertTrue(shadowOf(app).getReceiversForIntent(pressed).stream()
                .anyMatch(r -> r.getClass().getName().startsWith(PhotoActivity.class.getName())));

        // Taking the activity down to destroy must turn selfie mode off on the band.
        camera.pause().stop().destroy();
        idle();
        assertFalse(band.selfieMode);
    }

    @Test
    public void ecgTestStreamsTheBandsSamplesAndSendsTheResultBack() {
        ECGFragment tab = show(new ECGFragment());
        // onStartTest toggles the test: the first call starts it, and the second, after two
        // seconds of samples, stops it.
        tab.onStartTest(null);
        pass(2000);
        tab.onStartTest(null); // stop: the band ends its stream, the screen calculates
        pass(2000);
        assertFalse(band.measuringEcg);
        // The last frame the band received is taken as the result, and only its first three bytes
        // are compared.
        byte[] result = band.received.get(band.received.size() - 1);
        assertEquals(Arrays.asList((byte) 0xF1, (byte) 0x09, (byte) 0x03), Arrays.asList(result[0], result[1], result[2]));
    }

    @Test
    public void voiceRecordingFromTheBandReachesTheRecordingScreen() {
        AudioActivity screen = Robolectric.buildActivity(AudioActivity.class).setup().get();
        idle();
        assertTrue(band.voiceOn);

        // After forty bytes of voice data, the screen must show its analysing text. Here idle()
        // runs every queued task, not just 100 ms of them.
        band.speak(new byte[40]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在分析音频数字... ...", ((TextView) screen.findViewById(R.id.tv_arc)).getText().toString());
    }
}
