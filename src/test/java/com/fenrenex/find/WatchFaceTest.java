/*
 * Drives watch-face uploads from DialActivity to a BandStandIn band through a real
 * BluetoothLeService, then checks the bytes the band assembled, the size of each piece it received
 * and the errors it recorded. Most tests call open, which makes the band appear with an MTU limit,
 * starts and connects the service and opens the screen. idle then moves the main looper's clock
 * forward so the transfer runs, and tearDown destroys the service after each test. Other cases
 * cover a screen rebuilt mid-upload, a custom face sent before the band told its size, and
 * cropping a camera photo after a rebuild.
 */
package com.fenrenex.find;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravibex.dial.CustomDetailFragment;
import com.dravibex.dial.OnlineImageFragment;
import com.fenrenex.R;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.find.feature.dial.DialActivity;
import com.fenrenex.service.BluetoothLeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

/** Watch faces from the Find tab's feature page: a preset face and a custom one, sent to the band. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    /**
     * Assigned by open or by the test itself; tearDown destroys it, so every test has to set it.
     */
    ServiceController<BluetoothLeService> service;
    Application app = RuntimeEnvironment.getApplication();
    BandStandIn band;
    ActivityController<DialActivity> screen;
    DialActivity activity;

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Moves the main looper's clock forward and runs the posts that fall due in that span, with no
     * real waiting.
     */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The band appears with its MTU limit before the service starts, and two seconds pass after
     * connecting before the screen opens; the size-failure test instead opens the screen before
     * connecting.
     */
    void open(int bandMtu) {
        band = BandStandIn.appear("MS-Band7", "C0:FF:EE:00:00:22");
        band.dialMtuMax = bandMtu;
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        BluetoothLeService.connect(band.address);
        idle(2);
        screen = Robolectric.buildActivity(DialActivity.class).setup();
        activity = screen.get();
        idle(1);
    }

    <T extends Fragment> T page(Class<T> kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return kind.cast(f);
        return null;
    }

    /** Picks the first preset face and syncs it from its dialog. */
    void sendPresetFace() {
        startPresetFace();
        idle(30);
    }

    void startPresetFace() {
        RecyclerView list = page(OnlineImageFragment.class).getView().findViewById(R.id.rv_list);
        // Measured and laid out at 480 × 800 by hand so the RecyclerView creates its first row,
        // which is then clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.iv_item).performClick();
        // The face's dialog is the latest one shown, and its tv_sync starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sync).performClick();
    }

    byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void presetFaceIsUploadedWithItsHeaderAndChecksumInPiecesOfTheMtu() throws Exception {
        open(150);
        sendPresetFace();

        // The recorded errors serve as the failure message.
        assertEquals(band.errors.toString(), 0, band.errors.size());
        assertArrayEquals(asset("80x160/online/bin/1.bin"), band.face);
        // 147 = 150 - 3, the 3-byte ATT header taken from the MTU for each write.
        assertEquals(147, (int) band.facePieces.stream().max(Integer::compare).get());
        // the band's own F7 answer ends the upload: the dialog closes and back leaves the screen
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastPieceOfAFaceStaysInsideTheWindowTheBandAskedFor() throws Exception {
        open(150);
        band.dialBuffer = 25600; // the face's last 30 bytes start 22 bytes before this window ends
        sendPresetFace();

        assertEquals(band.errors.toString(), 0, band.errors.size());
        assertArrayEquals(asset("80x160/online/bin/1.bin"), band.face);
    }

    @Test
    public void aScreenRebuiltDuringAnUploadLetsTheUploadFinish() throws Exception {
        open(150);
        startPresetFace();
        // The screen is rebuilt after only 300 ms of looper time, while the upload is under way,
        // and the face must still arrive whole.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen.recreate();
        idle(30);

        assertArrayEquals(asset("80x160/online/bin/1.bin"), band.face);
    }

    @Test
    public void aCustomFaceBuiltBeforeTheBandToldItsSizeFailsOnTheScreen() {
        // Unlike open, the screen is built before the band connects; the failure text is read from
        // the sync button itself.
        band = BandStandIn.appear("MS-Band7", "C0:FF:EE:00:00:22");
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        BluetoothLeService.connect(band.address);
        idle(2);
        TextView sync = page(CustomDetailFragment.class).getView().findViewById(R.id.tv_sync);
        sync.performClick();
        idle(1);

        assertEquals(app.getString(R.string.sync_failed), sync.getText().toString());
        assertNull(band.face);
    }

    @Test
    public void aPhotoForTheBackgroundIsCroppedToTheDialAlsoWhenTheAppWasRestartedMeanwhile() {
        // as on a phone, the camera's DCIM folder lies in the external storage the app shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        open(150);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page(CustomDetailFragment.class).getView().findViewById(R.id.tv_change_bg).performClick();
        // Item 1 leads to the camera capture intent read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // Kept to check that the crop works on the same file the camera wrote.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        screen.recreate(); // the fragment that asked for the photo is gone
        activity = screen.get();
        // The result goes to the recreated activity, which must still start the crop although the
        // fragment that asked for the photo was rebuilt.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo, crop.getData());
        // Aspect 80:160 matches the 80x160 dial of the assets and the picture header checked in
        // the custom-face test.
        assertEquals(80, crop.getIntExtra("aspectX", 0));
        assertEquals(160, crop.getIntExtra("aspectY", 0));
    }

    @Test
    public void aBandWithASmallMtuGetsTwentyBytePieces() throws Exception {
        // An MTU limit of 100 must lead to pieces of at most 20 bytes, the payload of the default
        // 23-byte MTU, not to 97-byte pieces.
        open(100);
        sendPresetFace();

        assertArrayEquals(asset("80x160/online/bin/1.bin"), band.face);
        assertTrue(band.facePieces.stream().allMatch(n -> n <= 20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customFaceIsBuiltFromTheLayoutAndBackgroundAndUploaded() {
        open(150);
        // tv_user_define switches to the custom page before its sync is pressed.
        activity.findViewById(R.id.tv_user_define).performClick();
        idle(1);
        View sync = page(CustomDetailFragment.class).getView().findViewById(R.id.tv_sync);
        sync.performClick();
        idle(30);

        assertEquals(band.errors.toString(), 0, band.errors.size());
        assertNotNull(band.face);
        // Only fixed header bytes are compared, the first four and bytes 20 to 23, because the
        // rest depends on the drawn pixels.
        assertArrayEquals(new byte[]{0, 0, 0, 32}, Arrays.copyOf(band.face, 4));
        assertArrayEquals(new byte[]{0x55, (byte) 0xEE, (byte) 0xDD, (byte) 0xAA}, Arrays.copyOfRange(band.face, 20, 24));
        // the background picture: 80 x 160 in 16 bits after its 8-byte header
        assertArrayEquals(new byte[]{80, (byte) 160, 0x10}, Arrays.copyOfRange(band.face, 32, 35));
    }
}
