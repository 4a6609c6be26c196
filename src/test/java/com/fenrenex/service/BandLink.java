/*
 * Starts BluetoothLeService, makes a BandStandIn appear at a fixed address, connects to it, idles
 * the main looper for 100 ms and asserts the link is up. The band's received frames are then
 * cleared, so callers see only frames sent after the connection.
 */
package com.fenrenex.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrenex.band.BandStandIn;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Test helper: the service running and linked to a band stand-in. */
public class BandLink {
    public static BandStandIn connect() {
        Robolectric.buildService(BluetoothLeService.class).create();
        BandStandIn band = BandStandIn.appear("MS1001", "C0:11:22:33:44:55");
        BluetoothLeService.connect(band.address);
        idle();
        assertTrue(BluetoothLeService.getConnectionState());
        band.received.clear();
        return band;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
