/*
 * Runs the heart-rate test through BluetoothLeService. The service is created and started and
 * connected to a BandStandIn. A RealTimeData subscriber collects each reading while broadcasts
 * switch the test on and then off. The controller is kept so tearDown can destroy the service
 * after each test.
 */
package com.fenrenex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenrenex.band.BandStandIn;
import com.fenrenex.model.HeartRateModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Health tab's heart-rate test as the service carries it to the band and back. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeasurementTest {
    ServiceController<BluetoothLeService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void heartRateTestReportsTheBandsReadingsAndSavesTheLast() {
        Application app = RuntimeEnvironment.getApplication();
        BandStandIn band = BandStandIn.appear("MS-Band7", "C0:FF:EE:00:00:02");
        // startCommand runs onStartCommand with flags 0 and start id 1 right after create.
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        BluetoothLeService.connect(band.address);
        idle(1);
        List<Integer> shown = new ArrayList<>();
        // The subscriber is added only after the link is up, so it collects only readings from the
        // test itself.
        RealTimeData.subscriptionHR(shown::add);

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_SET_HEART_RATE_TEST").putExtra("heart_rate_test", true));
        idle(2);
        band.pulse = 80;
        idle(1);
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_SET_HEART_RATE_TEST").putExtra("heart_rate_test", false));
        idle(5);

        // The band reports 72 twice, then 80 once after its pulse changes. The last frame it
        // received must be the stop command, and only the last reading, 80, is saved.
        assertEquals(List.of(72, 72, 80), shown);
        byte[] stop = band.received.get(band.received.size() - 1);
        assertArrayEquals(new byte[]{(byte) 0xF1, 0x07, 0, 0}, java.util.Arrays.copyOf(stop, 4));
        List<HeartRateModel> saved = DataSupport.findAll(HeartRateModel.class);
        assertEquals(1, saved.size());
        assertEquals(80, saved.get(0).getHeartRate());
    }
}
