/*
 * Checks phone events that BluetoothLeService forwards to a linked BandStandIn: app notifications,
 * the playing song and its media keys, SMS, incoming calls and the band's find-phone request.
 * Notification listeners are created with Robolectric and called directly with
 * StatusBarNotifications, while SMS and call state arrive as broadcasts to the application. Each
 * step idles the main looper so queued sends reach the band before its recorded message, type,
 * song, caller or call state is checked. Pushes depend on switches stored through SPUtils or set
 * on AppNotifyActivity, so tests set these first.
 */
package com.fenrenex.service;

import static com.fenrenex.service.BandLink.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrenex.R;
import com.fenrenex.activity.FindPhoneActivity;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.my.AppNotifyActivity;
import com.fenrenex.receiver.YohoPhoneListener;
import com.fenrenex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
    Application app = RuntimeEnvironment.getApplication();
    BandStandIn band;

    @Before
    public void link() {
        band = BandLink.connect();
    }

    /**
     * Title and text go into an extras Bundle under the platform's standard keys; the channel id
     * "c" has no other use here.
     */
    static Notification notification(String title, String text) {
        Bundle extras = new Bundle();
        extras.putCharSequence(Notification.EXTRA_TITLE, title);
        extras.putCharSequence(Notification.EXTRA_TEXT, text);
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "c").addExtras(extras).build();
    }

    @Test
    public void chatAndMailNotificationsReachTheBandWhenSwitchedOn() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        listener.onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.whatsapp", "com.whatsapp", 1, null, 0, 0, 0, notification("Ann", "hi"), android.os.Process.myUserHandle(), 0));
        // The stock mail app, through YohoPhoneListener's copy of the listener (not registered).
        Robolectric.buildService(YohoPhoneListener.NotificationService.class).create().get().onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.android.email", "com.android.email", 4, null, 0, 0, 0, notification("Eve", "Minutes"), android.os.Process.myUserHandle(), 0));
        // With no switches stored yet, neither the chat nor the mail notification may reach the
        // band.
        idle();
        assertNull(band.message);

        SPUtils.put(app, "whatsapp_notification", true);
        SPUtils.put(app, "mail_notification", true);
        // The band's message must equal the title and the whole text, so every frame of the long
        // text has to arrive and be joined back.
        String longText = "a long message that takes more than one frame to reach the band";
        listener.onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.whatsapp", "com.whatsapp", 2, null, 0, 0, 0, notification("Ann", longText), android.os.Process.myUserHandle(), 0));
        idle();
        assertEquals(7, band.messageType);
        assertEquals("Ann: " + longText, band.message);

        // A mail-app notification is pushed as PUSH_MAIL. Its title and text are joined with a
        // colon and no space, unlike the chat format.
        listener.onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.google.android.gm", "com.google.android.gm", 3, null, 0, 0, 0, notification("Bob", "Report"), android.os.Process.myUserHandle(), 0));
        idle();
        assertEquals(BluetoothLeService.PUSH_MAIL, band.messageType);
        assertEquals("Bob:Report", band.message);
    }

    @Test
    public void aPlayingSongIsShownOnTheBandAndItsKeysControlThePlayer() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification playing = new Notification.Builder(app, "c").setContentTitle("Song").setContentText("Singer").build();
        // The notification is added to the listener's active list as well as posted. Its title and
        // text, joined with a space, make the song.
        shadowOf(listener).addActiveNotification("com.example.music", 5, playing);
        listener.onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.example.music", "com.example.music", 5, null, 0, 0, 0, playing, android.os.Process.myUserHandle(), 0));
        idle();
        assertEquals("Song Singer", band.song);
        Notification titleOnly = new Notification.Builder(app, "c").setContentTitle("Tune").build();
        // A fresh listener with a title-only notification must send just the title.
        listener = Robolectric.buildService(NotificationService.class).create().get();
        shadowOf(listener).addActiveNotification("com.example.music", 5, titleOnly);
        listener.onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.example.music", "com.example.music", 5, null, 0, 0, 0, titleOnly, android.os.Process.myUserHandle(), 0));
        idle();
        assertEquals("Tune", band.song);

        // Music key 3 must reach the AudioManager as a media-next key event.
        band.pressMusicKey(3);
        idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
    }

    /** The system's SMS_RECEIVED broadcast of the given PDUs (hex). */
    static Intent sms(String... hex) {
        // Each hex string becomes one PDU byte array, two hex digits per byte; "0F", for example,
        // parses to 15.
        Object[] pdus = new Object[hex.length];
        for (int p = 0; p < hex.length; p++) {
            byte[] pdu = new byte[hex[p].length() / 2];
            for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex[p].substring(2 * i, 2 * i + 2), 16);
            pdus[p] = pdu;
        }
        // The PDUs travel as an Object array under the "pdus" extra.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus);
    }

    @Test
    public void smsAndCallsReachTheBandAndItsKeysEndACallWhenAllowed() {
        SPUtils.put(app, "message_notification", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS);
        // Checking the call switch opens a dialog whose positive button is clicked at once. A
        // second dialog then appears; it is kept as answerKeys and confirmed only later.
        AppNotifyActivity calls = Robolectric.buildActivity(AppNotifyActivity.class).setup().get();
        ((SwitchCompat) calls.findViewById(R.id.sc_call)).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog answerKeys = ShadowAlertDialog.getLatestAlertDialog();
        // An SMS-DELIVER from 5551234 saying "hi".
        app.sendBroadcast(sms("000407815515" + "32F4000062211221430000" + "02E834"));
        idle();
        assertEquals(BluetoothLeService.PUSH_SMS, band.messageType);
        assertEquals("5551234: hi", band.message);
        // A long one in two parts (UCS-2, each with its part header): "See you " and "at noon".
        app.sendBroadcast(sms("00440781551532F4000862211221430000160500032A020100530065006500200079006F00750020",
                "00440781551532F4000862211221430000140500032A0202006100740020006E006F006F006E"));
        idle();
        assertEquals("5551234: See you at noon", band.message);

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
        app.sendBroadcast(ringing);
        idle();
        assertEquals("5551234", band.caller);
        // A ringing broadcast must put the caller's number on the band with call state 1.
        assertEquals(1, band.callState);

        band.pressCallKey(0); // not allowed yet: the call goes on ringing
        idle();
        assertEquals(1, band.callState);

        // Confirming the second dialog allows the band's call key; key 0 must then move the call
        // state to 2.
        answerKeys.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        band.pressCallKey(0);
        idle();
        assertEquals(2, band.callState);
    }

    @Test
    public void theBandFindsThePhone() {
        // The band's find-phone request must start FindPhoneActivity with the launch action.
        band.findPhone();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FindPhoneActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.fenrenex.ACTION_LAUNCH_FIND_PHONE_ACTIVITY", started.getAction());
    }
}
