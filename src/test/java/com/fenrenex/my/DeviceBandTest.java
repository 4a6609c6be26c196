/*
 * Runs pairing and sync against a BandStandIn that appears with a fixed name and address. Each
 * test builds a BluetoothLeService with Robolectric and destroys it afterwards. Time moves only
 * when idle(seconds) advances the main looper's clock, which lets the scan, connection and sync
 * steps run. Results are read from the service's static state, the broadcasts sent through the
 * application, LitePal rows filtered by the band's address, SPUtils flags and the device screen's
 * views.
 */
package com.fenrenex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrenex.R;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.model.StateModel;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pairing with the band from the My tab's device screen, its sync, and a dropped link. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBandTest {
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    Application app;
    BandStandIn band;
    ServiceController<BluetoothLeService> service;
    DeviceActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        band = BandStandIn.appear("MS-Band7", ADDRESS);
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds and runs the tasks that
        // fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the device screen, waits for the band in the scan list and taps it. */
    void pair() {
        screen = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // Allows one second for the scan to list the band, then one more for the connection and
        // sync started by the tap.
        idle(1);
        tapRow();
        idle(1);
    }

    void tapRow() {
        ListView list = screen.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction())) found.add(i);
        return found;
    }

    @Test
    public void pairingSyncsTheBandsRecordsAndThenItsLiveSteps() {
        band.walk(1200);
        band.sleepState(3);
        band.checkPulse();
        // With features set to 0b101, the test expects the temperature and heart-rate flags on and
        // the blood-pressure flag off.
        band.features = 0b101;

        pair();

        assertTrue(BluetoothLeService.getConnectionState());
        assertEquals(1, broadcasts("com.fenrenex.ACTION_START_SYNCING").size());
        // The sync reports the 1200 steps walked before pairing. Two StateModel rows and a heart
        // rate of 72 are stored under the band's address.
        assertEquals(1200, broadcasts("com.fenrenex.ACTION_SYNC_END").get(0).getIntExtra("steps", 0));
        assertEquals(80, broadcasts("com.fenrenex.ACTION_READ_BATTERY").get(0).getIntExtra("batt_percentage", 0));
        assertEquals(2, DataSupport.where("address = ?", ADDRESS).find(StateModel.class).size());
        assertEquals(72, DataSupport.where("address = ?", ADDRESS).findLast(HeartRateModel.class).getHeartRate());
        assertTrue((boolean) SPUtils.get(app, "has_temperatures", false));
        assertFalse((boolean) SPUtils.get(app, "has_bloodpressure", true));
        assertTrue((boolean) SPUtils.get(app, "has_heartrate", false));
        // After the sync, sOtaType is expected to be 1, and the firmware line ends with the band's
        // version.
        assertEquals(1, BluetoothLeService.sOtaType);
        TextView firmware = screen.findViewById(R.id.tv_firmware_version);
        assertTrue(firmware.getText().toString().endsWith("MS1001.12.00.01"));

        band.walk(30);
        idle(1);
        // Live steps add to the synced total, 1200 plus 30 giving 1230. That figure appears both
        // in the ACTION_ACTION_CHANGED broadcast and in getTodayLastSteps.
        assertEquals(1230, broadcasts("com.fenrenex.ACTION_ACTION_CHANGED").get(0).getIntExtra("steps", 0));
        assertEquals(1230, BluetoothLeService.getTodayLastSteps());
        assertTrue(band.states.isEmpty());
    }

    /**
     * A pull to refresh: the layout shows its spinner and calls the screen's listener (on a real
     * pull it does so when its spinner's animation ends, which Robolectric does not run).
     */
    void pullToRefresh(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        // Reads SwipeRefreshLayout's private mListener by name. If the library renames that field,
        // this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle(1);
    }

    @Test
    public void withBluetoothOffTheScanWaitsForItAndARefusalStopsTheSpinner() throws Exception {
        // With Bluetooth off, the screen is expected to ask for ACTION_REQUEST_ENABLE before it
        // scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the user turns it on
        // The adapter is enabled before the result is delivered, so the screen finds Bluetooth on
        // when it handles RESULT_OK.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle(1);
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount());

        // Twelve seconds pass, then the adapter is switched off again, so the refresh has to ask
        // for Bluetooth once more.
        idle(12);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh);
        pullToRefresh(refresh);
        ask = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null); // the user says no
        // Refusing that request stops the refresh spinner.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aDroppedLinkReconnectsButUnbindingDoesNot() {
        pair();
        band.dropLink();
        idle(1);
        // After the drop, the service reports no connection and sends one
        // ACTION_GATT_DISCONNECTED. The battery line shows the not-connected text.
        assertFalse(BluetoothLeService.getConnectionState());
        assertEquals(1, broadcasts("com.fenrenex.ACTION_GATT_DISCONNECTED").size());
        TextView battery = screen.findViewById(R.id.tv_battery);
        assertEquals(app.getString(R.string.device_not_connect), battery.getText().toString());

        idle(5);
        // The band comes back after five seconds. The service reconnects without a tap, and a
        // second sync ends.
        band.comeBack();
        idle(1);
        assertTrue(BluetoothLeService.getConnectionState());
        assertEquals(2, broadcasts("com.fenrenex.ACTION_SYNC_END").size());

        // Tapping the linked row again unbinds the band. Ten seconds later, neither the service
        // nor the band is connected.
        tapRow();
        idle(10);
        assertFalse(BluetoothLeService.getConnectionState());
        assertFalse(band.isConnected());
    }
}
