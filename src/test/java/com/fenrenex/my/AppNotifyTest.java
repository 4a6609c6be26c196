/*
 * Drives the app-notification screen from the My tab and checks, through SPUtils, which boolean
 * flag each switch leaves behind. Every test opens the screen with MyTab.open on the rl_app_notify
 * row, flips switches or answers the dialogs they raise, and then reads the flags with stored().
 * Notification-listener access and runtime permissions are set on the Robolectric application
 * before the screen opens, because the screen is expected to act on them when it starts.
 */
package com.fenrenex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** App notification switches from the My tab, stored under the keys NotificationService reads. */
@RunWith(RobolectricTestRunner.class)
public class AppNotifyTest {

    /** NotificationManagerCompat keeps the last list it read while the setting is unset: always set it. */
    private static void notificationAccess(String listeners) {
        // Writes the listener list into the Robolectric content resolver's secure settings. Each
        // entry is a package and a service class joined by a slash.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", listeners);
    }

    private static boolean stored(String key) {
        // Reads a flag with false as the default, so a key that was never written counts as off. A
        // non-boolean value under the key would fail the cast.
        return (boolean) SPUtils.get(RuntimeEnvironment.getApplication(), key, false);
    }

    @Test
    public void chatAppsAndSmsAreStoredWhenAccessIsGiven() {
        notificationAccess("com.fenrenex/com.fenrenex.service.NotificationService");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        AppNotifyActivity screen = new MyTab().open(R.id.rl_app_notify, AppNotifyActivity.class).get();
        // These ids and the keys below pair up by position: sc_tw goes with twitter_notification,
        // sc_email with mail_notification, and so on.
        for (int id : new int[]{R.id.sc_wechat, R.id.sc_qq, R.id.sc_fb, R.id.sc_tw, R.id.sc_wa, R.id.sc_ig, R.id.sc_line, R.id.sc_email}) {
            ((SwitchCompat) screen.findViewById(id)).setChecked(true);
        }
        for (String key : new String[]{"wechat_notification", "qq_notification", "fb_notification", "twitter_notification",
                "whatsapp_notification", "instagram_notification", "line_notification", "mail_notification"}) {
            assertTrue(key, stored(key));
        }
        ((SwitchCompat) screen.findViewById(R.id.sc_sms)).setChecked(true);
        // Turning on SMS raises a dialog instead of storing the flag at once. message_notification
        // is only expected after the dialog's positive button is clicked.
        MyTab.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(stored("message_notification"));
    }

    @Test
    public void callsAskForThePhonePermissionsFirst() {
        AppNotifyActivity screen = new MyTab().open(R.id.rl_app_notify, AppNotifyActivity.class).get();
        SwitchCompat call = screen.findViewById(R.id.sc_call);
        call.setChecked(true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the first dialog leads to a permission request, not to storage.
        // call_notification stays false until the result comes back granted.
        MyTab.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(stored("call_notification"));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(AppNotifyActivity.PERMISSION_REQUEST_CODE_PHONE_STATE, request.requestCode);
        // The result holds one entry per requested permission. The same array is reused: first all
        // denied, which turns the switch back off, then all granted.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertFalse(call.isChecked());
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_GRANTED);
        // The shadow grant and the second result both report granted. After that, the switch is on
        // and call_notification is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(call.isChecked());
        assertTrue(stored("call_notification"));
        // A further dialog follows the grant, and its positive button stores end_answer_call.
        MyTab.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(stored("end_answer_call"));
    }

    @Test
    public void withoutNotificationAccessAppSwitchesAreTurnedOff() {
        // The app's listener is left out of the list. Flags stored as true before the screen opens
        // are then expected to be switched off by the screen, both in the view and in SPUtils.
        notificationAccess("");
        SPUtils.put(RuntimeEnvironment.getApplication(), "wechat_notification", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "mail_notification", true);
        AppNotifyActivity screen = new MyTab().open(R.id.rl_app_notify, AppNotifyActivity.class).get();
        assertFalse(((SwitchCompat) screen.findViewById(R.id.sc_wechat)).isChecked());
        assertFalse(stored("wechat_notification"));
        assertFalse(stored("mail_notification"));
    }

    @Test
    public void vibrationIsSentToTheBandAndFollowsItsReport() {
        AppNotifyActivity screen = new MyTab().open(R.id.rl_app_notify, AppNotifyActivity.class).get();
        SwitchCompat vibrate = screen.findViewById(R.id.sc_vibrate);
        vibrate.setChecked(true);
        Intent sent = null;
        // Keeps the last ACTION_SET_VIBRATE broadcast. If none was sent, sent stays null and the
        // next line fails the test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.fenrenex.ACTION_SET_VIBRATE".equals(i.getAction())) sent = i;
        }
        assertTrue(sent.getBooleanExtra("message_shock", false));
        // Simulates the band reporting that vibration is off. MyTab.idle lets the screen handle
        // the report, after which the switch and message_shock follow the report rather than the
        // user's earlier choice.
        screen.sendBroadcast(new Intent("com.fenrenex.ACTION_REPORT_VIBRATE").putExtra("message_shock", false));
        MyTab.idle();
        assertFalse(vibrate.isChecked());
        assertFalse(stored("message_shock"));
    }
}
