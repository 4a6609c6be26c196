package com.fenrenex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device screen from the My tab with the band linked: firmware, battery, unbinding. */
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
    public void theLinkedBandShowsFirmwareAndBatteryAndUnbinds() {
        BandStandIn band = MyTab.connectBand();
        DeviceActivity screen = new MyTab().open(R.id.rl_device, DeviceActivity.class).get();
        assertEquals("Firmware " + SPUtils.get(screen, "firmware_version", ""), text(screen, R.id.tv_firmware_version));
        assertEquals("Not charging", text(screen, R.id.tv_battery));
        assertEquals(R.mipmap.battery_uncharge_80,
                shadowOf(screen.findViewById(R.id.iv_battery).getBackground()).getCreatedFromResId());
        ListView list = screen.findViewById(R.id.lv_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(band.name.substring(2), ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Bound", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        list.performItemClick(null, 0, 0);
        MyTab.idle();
        assertEquals("", SPUtils.get(screen, "target_address", "-"));
        assertTrue((boolean) SPUtils.get(screen, "manual_disconnect", false));
        assertFalse(BluetoothLeService.getConnectionState());
        assertFalse(band.isConnected());
        assertEquals(screen.getString(R.string.device_not_connect), text(screen, R.id.tv_battery));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_battery).getVisibility());
    }

    @Test
    public void aChargingBandShowsItsChargeInTens() {
        BandStandIn band = BandStandIn.appear("MS-B1", "C0:11:22:33:44:55");
        band.battery = 25;
        band.batteryStatus = 1;
        MyTab.connectBand(band);
        DeviceActivity screen = new MyTab().open(R.id.rl_device, DeviceActivity.class).get();
        assertEquals("Charging", text(screen, R.id.tv_battery));
        assertEquals(R.mipmap.battery_charge_20,
                shadowOf(screen.findViewById(R.id.iv_battery).getBackground()).getCreatedFromResId());
    }
}
