/*
 * Builds the My tab through MyTab and checks the long-sit switch and its picker, the version line,
 * the feature rows and the reset row. Results come from the fragment's views, SPUtils and the
 * application's broadcasts, where lastBroadcast keeps only the latest one with a given action.
 */
package com.fenrenex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The My tab's own settings: long-sit reminder, reset, the version line and
 * the rows each band feature shows. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Returns the last matching broadcast, or null if there is none, so the test sees the most
        // recent state sent.
        for (Intent i : broadcasts()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void longSitPickerStoresTheIntervalAndTellsTheBand() {
        MyTab tab = new MyTab();
        View root = tab.fragment.getView();
        SwitchCompat sendary = root.findViewById(R.id.sc_sendary);
        TextView value = root.findViewById(R.id.tv_sendary_value);
        // The interval text stays hidden until long sit is on.
        assertEquals(View.GONE, value.getVisibility());

        // Turning the switch on opens a picker. Index 1 stores 90 in long_sit_time, shows "90
        // minutes" and broadcasts long_sit as true.
        MyTab.click(sendary);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(1);
        MyTab.click(dialog.findViewById(R.id.tv_positive));
        MyTab.idle();
        assertTrue(sendary.isChecked());
        assertEquals(90, SPUtils.get(tab.host, "long_sit_time", 60));
        assertEquals("90 minutes", value.getText().toString());
        assertTrue(lastBroadcast("com.fenrenex.ACTION_SET_LONGSIT").getBooleanExtra("long_sit", false));

        // A second tap turns long sit off. long_sit is stored as false, the broadcast carries
        // false and the text is hidden again.
        MyTab.click(sendary);
        assertFalse((boolean) SPUtils.get(tab.host, "long_sit", true));
        assertFalse(lastBroadcast("com.fenrenex.ACTION_SET_LONGSIT").getBooleanExtra("long_sit", true));
        assertEquals(View.GONE, value.getVisibility());
    }

    @Test
    public void cancellingThePickerTurnsTheSwitchBackOff() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "long_sit_time", 45);
        MyTab tab = new MyTab();
        SwitchCompat sendary = tab.fragment.getView().findViewById(R.id.sc_sendary);
        // A stored 45 still shows as "60 minutes".
        assertEquals("60 minutes", ((TextView) tab.fragment.getView().findViewById(R.id.tv_sendary_value)).getText().toString());
        MyTab.click(sendary);
        // Cancelling the picker leaves the switch off and sends long_sit as false.
        MyTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative));
        MyTab.idle();
        assertFalse(sendary.isChecked());
        assertFalse(lastBroadcast("com.fenrenex.ACTION_SET_LONGSIT").getBooleanExtra("long_sit", true));
    }

    @Test
    public void bandFeaturesShowTheirRowsAndTheVersionLineShows() throws Exception {
        MyTab tab = new MyTab();
        View root = tab.fragment.getView();
        // Without feature flags the menstrual and password rows are hidden. The version line shows
        // the package's versionName.
        assertEquals(View.GONE, root.findViewById(R.id.rl_menstrual).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_password).getVisibility());
        assertEquals(tab.host.getPackageManager().getPackageInfo(tab.host.getPackageName(), 0).versionName, ((TextView) root.findViewById(R.id.tv_version)).getText().toString());

        SPUtils.put(tab.host, "has_menstrual", true);
        SPUtils.put(tab.host, "has_pwd", true);
        // The flags only take effect on a firmware-version broadcast, which setPackage keeps
        // within the app's package. Once it is handled, the menstrual, password and reset rows are
        // visible.
        tab.host.sendBroadcast(new Intent("com.fenrenex.ACTION_READ_FIRMWARE_VERSION").setPackage(tab.host.getPackageName()));
        MyTab.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_menstrual).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_password).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_reset).getVisibility());
    }

    @Test
    public void resetNeedsTheBand() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "has_pwd", true);
        MyTab tab = new MyTab();
        MyTab.click(tab.fragment.getView().findViewById(R.id.rl_reset));
        // Without a linked band, the reset row shows the not-connected toast and sends no
        // ACTION_RESET.
        assertEquals(tab.host.getString(R.string.device_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastBroadcast("com.fenrenex.ACTION_RESET"));
    }
}
