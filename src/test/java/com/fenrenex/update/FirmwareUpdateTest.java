/*
 * Robolectric tests that drive the firmware update end to end. Each test starts BluetoothLeService
 * with a simulated band of a chosen OTA type, opens MainActivity, and loads an image into that
 * type's static holder: TelinkOta, BluetoothLeService.mxdBinBuf or SuotaManager. It then sends
 * ACTION_OTA_CONFIRMED and moves the paused main looper forward. Results are read from the band's
 * firmware, reboots and errors, and from the dialogs and toasts Robolectric recorded. tearDown
 * destroys the service that connect built, so every test calls connect first.
 */
package com.fenrenex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.fenrenex.R;
import com.fenrenex.activity.MainActivity;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.dialog.SuotaManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/** Firmware update: the image as Aliyun hands it over, confirmed, flashed the way the band's OTA type asks. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Built in connect and destroyed in tearDown; it stays null until connect runs.
     */
    ServiceController<BluetoothLeService> service;
    Application app = RuntimeEnvironment.getApplication();
    BandStandIn band;

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Moves the paused main looper's clock forward, running every posted or delayed task that
     * falls due in that span, so no real waiting is needed.
     */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A band of the given OTA type, connected and synced, with the main screen open. */
    void connect(int otaType) {
        band = BandStandIn.appear("MS-Band7", "C0:FF:EE:00:00:12");
        // Set before the service connects so the sync already sees it; changing it later only
        // counts after the device info is read again, as the SUOTA-service test does.
        band.otaType = otaType;
        // Flags 0 and startId 1 run onStartCommand once, the way a real start would.
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        BluetoothLeService.connect(band.address);
        // Lets the connection and sync finish before the activity opens, so the main screen starts
        // against a synced band.
        idle(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(2);
    }

    static byte[] image(int length) {
        byte[] image = new byte[length];
        // Each byte differs from its neighbours, so a shifted or repeated block fails
        // assertArrayEquals; e.g. i = 40 gives 283, stored as 27.
        for (int i = 0; i < length; i++) image[i] = (byte) (i * 7 + 3);
        return image;
    }

    /** Runs until the band rebooted (Telink writes from a background task). */
    void untilRebooted() throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep, about 4 s, so the background writer gets real time
        // while the main-looper work it posts still runs; it stops at the first reboot.
        for (int i = 0; i < 200 && band.reboots == 0; i++) {
            Thread.sleep(20);
            idle(1);
        }
        // Lets the dialog updates that follow the reboot run.
        idle(10);
    }

    ProgressDialog progress() {
        // Only a shown, determinate dialog with a maximum above 1 counts, so an indeterminate wait
        // dialog is not taken for the update's bar; with none, null comes back.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.getWindow() != null
                && ((ProgressDialog) d).isIndeterminate() == false && ((ProgressDialog) d).getMax() > 1) return (ProgressDialog) d;
        return null;
    }

    boolean failureShown() {
        // Looks only at the latest dialog, so a failure dialog covered by a later one does not
        // count.
        Dialog last = ShadowDialog.getLatestDialog();
        TextView content = last == null ? null : last.findViewById(com.afollestad.materialdialogs.R.id.md_content);
        return content != null && app.getString(R.string.fw_ota_fail).contentEquals(content.getText());
    }

    @Test
    public void telinkImageIsWrittenInBlocksAndTheBandReboots() throws Exception {
        connect(1);
        byte[] image = image(100);
        // TelinkOta keeps static state, so it is closed before a new file is set and earlier tests
        // leave nothing behind.
        TelinkOta.close();
        TelinkOta.setFile(image);

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        untilRebooted();

        assertEquals(band.errors.toString(), 0, band.errors.size());
        // The first 100 written bytes are the image; the rest is padding.
        assertArrayEquals(image, Arrays.copyOf(band.firmware, 100));
        // 100 bytes make 7 blocks of 16 (6 full, the last with 4 data bytes), so 7 × 16 = 112
        // bytes are written.
        assertEquals(112, band.firmware.length);
        // Telink progress counts blocks: 7, one for each block.
        assertEquals(7, progress().getProgress());
        assertFalse(failureShown());
    }

    @Test
    public void mxdImageIsDrivenByTheServiceAndTheBandReboots() {
        connect(2);
        byte[] image = image(250);
        BluetoothLeService.mxdBinBuf = image;

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        idle(10);

        assertEquals(1, band.reboots);
        assertArrayEquals(image, band.firmware);
        // MXD progress counts bytes, so max and progress both reach the image's 250.
        assertEquals(250, progress().getMax());
        assertEquals(250, progress().getProgress());
        assertFalse(failureShown());
    }

    @Test
    public void suotaImageGoesBlockByBlockAndAFinishedUpdateIsNotTakenForAFailure() {
        connect(5);
        byte[] image = image(500);
        SuotaManager.setBinData(app, image);

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        // SUOTA moves in delayed steps, so two minutes of looper time are allowed.
        idle(120);

        assertEquals(band.errors.toString(), 0, band.errors.size());
        assertEquals(1, band.reboots);
        assertArrayEquals(image, band.firmware);
        // Progress reaches 100 for a 500-byte image, so here it is in percent, not bytes.
        assertEquals(100, progress().getProgress());
        assertFalse(failureShown());
    }

    /** Aliyun's download as the store answers it (the store itself is out of reach): the object comes as content. */
    @SuppressWarnings("unchecked")
    static void download(Aliyun aliyun, InputStream content, int length) throws Exception {
        // Every method of the proxy treats args[0] as the GetObjectRequest and args[1] as the
        // completion callback, and answers success at once on the caller's thread.
        OSS store = (OSS) Proxy.newProxyInstance(OSS.class.getClassLoader(), new Class<?>[]{OSS.class}, (proxy, method, args) -> {
            GetObjectResult result = new GetObjectResult();
            result.setContentLength(length);
            result.setObjectContent(content);
            ((OSSCompletedCallback<GetObjectRequest, GetObjectResult>) args[1]).onSuccess((GetObjectRequest) args[0], result);
            return null;
        });
        // Aliyun's private oss field is replaced by reflection so downloadOtaFile talks to the
        // proxy.
        Field oss = Aliyun.class.getDeclaredField("oss");
        oss.setAccessible(true);
        oss.set(aliyun, store);
        Thread answer = new Thread(aliyun::downloadOtaFile); // the client answers on its own thread
        answer.start();
        // Waits at most 5 s; a download that is still running then fails the test.
        answer.join(5000);
        assertFalse("the download never ends", answer.isAlive());
    }

    @Test
    public void anImageFromTheStoreIsHandedOverWholeAlsoAfterADroppedDownload() throws Exception {
        connect(2);
        byte[] image = image(250);
        Aliyun aliyun = new Aliyun(app);
        // The first attempt gives 100 of the announced 250 bytes, then an IOException.
        download(aliyun, new SequenceInputStream(new ByteArrayInputStream(image, 0, 100), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }), 250);
        // The second attempt delivers all 250 bytes; the check below shows nothing from the
        // dropped attempt ends up in the buffer.
        download(aliyun, new BufferedInputStream(new ByteArrayInputStream(image)), 250);

        assertArrayEquals(image, BluetoothLeService.mxdBinBuf);
    }

    @Test
    public void aBandWithoutTheSuotaServiceGetsAnErrorNotACrash() {
        connect(2);
        band.otaType = 5; // it now tells SUOTA, though its GATT has no SPOTA service
        // Asks the band for its device info again, so the service picks up the new OTA type.
        service.get().write(BluetoothLeService.frame(BluetoothLeService.KEY_DEVICE_INFO));
        idle(2);
        SuotaManager.setBinData(app, image(500));

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        idle(10);

        assertEquals("Suota Error: 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSuotaStatusErrorFromTheBandIsShown() {
        connect(5);
        // Makes the band report a status error instead of rebooting.
        band.flashSize = 300; // the rest of the image is lost and its check fails
        SuotaManager.setBinData(app, image(500));

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        idle(120);

        assertEquals(0, band.reboots);
        assertEquals("Suota Error: 4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSuotaImageOfOneBlockIsDoneBeforeTheLastInfoReadIsDue() {
        connect(5);
        byte[] image = image(100);
        SuotaManager.setBinData(app, image);

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        idle(120);

        assertEquals(1, band.reboots);
        assertArrayEquals(image, band.firmware);
    }

    @Test
    public void aLinkDroppedBeforeTheEndShowsTheFailureDialog() {
        connect(2);
        BluetoothLeService.mxdBinBuf = image(250);

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        // Only half a second passes, so the update is still under way when the link drops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        band.dropLink();
        idle(10);

        assertEquals(0, band.reboots);
        assertTrue(failureShown());
    }

    @Test
    public void aLowBatteryThatIsNotChargingBlocksTheUpdate() {
        connect(2);
        band.battery = 30;
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_READ_BATTERY"));
        // The broadcast and the battery frame make the service hold the low, not-charging reading
        // before the update is confirmed.
        service.get().write(BluetoothLeService.frame(BluetoothLeService.KEY_BATTERY));
        idle(2);
        BluetoothLeService.mxdBinBuf = image(250);

        app.sendBroadcast(new Intent("com.fenrenex.ACTION_OTA_CONFIRMED"));
        idle(10);

        assertEquals(0, band.reboots);
        // No progress dialog means flashing never started.
        assertEquals(null, progress());
    }
}
