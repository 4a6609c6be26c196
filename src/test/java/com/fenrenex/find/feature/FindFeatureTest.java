/*
 * Drives the Find tab's feature page and the camera remote screen under Robolectric's shadow
 * camera, package manager and main looper. The remote is PhotoActivity: a band press arrives as
 * the ACTION_SELFIE_DETECTED broadcast and a countdown runs on the main looper. The saved photo's
 * Uri is kept as the thumbnail view's tag, which the tests read to tell whether a shot was taken.
 * The screen announces selfie mode on and off through ACTION_SET_SELFIE broadcasts, which
 * lastSelfie finds.
 */
package com.fenrenex.find.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.fenrenex.R;
import com.fenrenex.find.FindFragment;
import com.fenrenex.find.FindTab;
import com.fenrenex.find.feature.dial.DialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindFeatureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featurePageOpensTheCameraRemoteOnceAllowedAndTheWatchFaces() {
        FindTab tab = new FindTab();
        tab.click(R.id.tv_feature);
        tab.click(R.id.tv_camera);
        // Without the camera permission the first tap asks for it with the fragment's request
        // code, and Robolectric records that request as a started activity carrying the system's
        // permission action.
        assertEquals(FindFragment.PERMISSION_REQUEST_CODE_CAMERA, shadowOf(tab.activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(tab.activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same tap opens PhotoActivity.
        tab.click(R.id.tv_camera);
        assertEquals(PhotoActivity.class.getName(), shadowOf(tab.activity).getNextStartedActivity().getComponent().getClassName());
        tab.click(R.id.tv_dial);
        assertEquals(DialActivity.class.getName(), shadowOf(tab.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraRemoteShootsOnTheBandsPressSwitchesCameraAndFlashAndOpensTheLastPhoto() throws Exception {
        // Both cameras must be registered before setup, since the screen opens a camera while it
        // starts; the back camera, id 0, opens first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        PhotoActivity photo = controller.get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(photo.mCamera).isPreviewing());
        assertTrue(lastSelfie().getBooleanExtra("selfie", false));

        // The band's press: after 3-2-1 the photo is taken and saved to the gallery.
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_SELFIE_DETECTED"));
        // Four seconds of looper time cover the 3-2-1 countdown and the capture.
        idleFor(4000);
        Uri saved = (Uri) photo.findViewById(R.id.iv_take).getTag();
        // Reading one byte shows the image was actually written, not just that a Uri was handed
        // out.
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            assertTrue(in.read() != -1);
        }
        // Tapping the thumbnail opens a viewer on that same Uri.
        click(photo, R.id.iv_take);
        Intent view = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved, view.getData());

        // Front camera, and the flash going off, on, auto, off.
        click(photo, R.id.iv_scene);
        // Switching reopens the camera on the front one, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters parameters = photo.mCamera.getParameters();
        // The shadow parameters are given three flash modes and start at off, so each tap moves
        // the mode from off to on, to auto, and back to off.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        for (String mode : new String[]{Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO,
                Camera.Parameters.FLASH_MODE_OFF}) {
            click(photo, R.id.tv_light);
            assertEquals(mode, photo.mCamera.getParameters().getFlashMode());
        }

        // The shutter button takes the next one.
        click(photo, R.id.iv_photo);
        Uri next = (Uri) photo.findViewById(R.id.iv_take).getTag();
        assertNotNull(next);
        assertNotEquals(saved, next);

        // Tearing the screen down sends the last ACTION_SET_SELFIE, with selfie set to false.
        controller.pause().stop().destroy();
        assertFalse(lastSelfie().getBooleanExtra("selfie", true));
    }

    @Test
    public void cameraRemoteClosesWithoutACameraAndItsShutterOutlivesAMissedShot() {
        // No camera: the screen says so and closes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        // Only create is run, since the screen finishes itself there.
        ActivityController<PhotoActivity> none = Robolectric.buildActivity(PhotoActivity.class).create();
        assertTrue(none.get().isFinishing());
        none.destroy();

        // The camera did not open, so a shutter press takes nothing; once it opens, one does.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        PhotoActivity photo = controller.get();
        // No camera is registered yet, so the shutter leaves the tag null.
        click(photo, R.id.iv_photo);
        assertNull(photo.findViewById(R.id.iv_take).getTag());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Pause and resume make the screen open the camera that now exists.
        controller.pause().resume();
        click(photo, R.id.iv_photo);
        assertNotNull(photo.findViewById(R.id.iv_take).getTag());

        // The band's press, then the screen is left during the countdown; back on it (the
        // thumbnail cleared), the shutter takes the next photo.
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_SELFIE_DETECTED"));
        // One task delivers the broadcast, so the countdown starts before the pause.
        shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause();
        // The countdown's time runs out while the screen is paused.
        idleFor(3000);
        controller.resume();
        assertNull(photo.findViewById(R.id.iv_take).getTag());
        click(photo, R.id.iv_photo);
        assertNotNull(photo.findViewById(R.id.iv_take).getTag());
        controller.pause().stop().destroy();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Clicks the view, then runs FindTab.idle before the caller's checks.
     */
    private static void click(PhotoActivity photo, int id) {
        photo.findViewById(id).performClick();
        FindTab.idle();
    }

    /**
     * Moves the main looper's clock on by ms, running each task that falls due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scans the sent broadcasts newest first, so the latest ACTION_SET_SELFIE wins; returns null
     * when none was sent.
     */
    private Intent lastSelfie() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.fenrenex.ACTION_SET_SELFIE".equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }
}
