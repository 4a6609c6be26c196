/*
 * Links a BandStandIn at 25 percent and charging through MyTab, then opens the device screen from
 * the My tab. It checks the battery text, the firmware line and the battery picture.
 */
package com.fenrenex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.band.BandStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device screen from the My tab with the band linked: its battery (pairing is DeviceBandTest's). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @After
    public void stopService() {
        MyTab.stopService();
    }

    @Before
    public void locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static String text(DeviceActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theLinkedBandShowsItsChargeInTensFromTheMyTab() {
        BandStandIn band = BandStandIn.appear("MS-B1", "C0:11:22:33:44:55");
        band.battery = 25;
        // With batteryStatus 1 the text is expected to read Charging instead of a percentage.
        band.batteryStatus = 1;
        MyTab.connectBand(band);
        DeviceActivity screen = new MyTab().open(R.id.rl_device, DeviceActivity.class).get();
        assertEquals("Charging", text(screen, R.id.tv_battery));
        assertTrue(text(screen, R.id.tv_firmware_version).startsWith("Firmware "));
        // 25 percent selects battery_charge_20, the charge rounded down to tens.
        assertEquals(R.mipmap.battery_charge_20,
                shadowOf(screen.findViewById(R.id.iv_battery).getBackground()).getCreatedFromResId());
    }
}
