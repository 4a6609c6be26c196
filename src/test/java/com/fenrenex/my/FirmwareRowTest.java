/*
 * Taps the My tab's firmware row with a band linked. It checks that Aliyun.otaGetting is raised at
 * once and lowered again after the failed request.
 */
package com.fenrenex.my;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrenex.R;
import com.fenrenex.update.Aliyun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware row asks Aliyun OSS for the band's images; the store is not reachable here. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRowTest {
    @After
    public void tearDown() {
        MyTab.stopService();
    }

    @Test
    public void unreachableStoreLeavesTheRowUsableAgain() throws InterruptedException {
        MyTab tab = new MyTab();
        MyTab.connectBand();
        MyTab.click(tab.fragment.getView().findViewById(R.id.rl_ota));
        assertTrue(Aliyun.otaGetting);
        // Polls in real time, up to 300 checks 100 ms apart (about 30 seconds), instead of idling
        // the looper.
        for (int i = 0; i < 300 && Aliyun.otaGetting; i++) Thread.sleep(100);
        assertFalse(Aliyun.otaGetting);
    }
}
