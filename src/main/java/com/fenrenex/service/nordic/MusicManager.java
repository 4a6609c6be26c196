/*
 * Bridges a connected device and the phone's media players. parseNotification scans the active
 * notifications for the first one from a recognized player. It pulls the track text from that
 * notification's views or extras and pushes it through BluetoothLeService. controlMusic turns the
 * device's control bytes into media key presses sent through AudioManager. isNotificationEnabled
 * checks the notification op through reflection, and playSong holds the last parsed text for
 * getSong.
 */
package com.fenrenex.service.nordic;

import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.fenrenex.app.MyApplication;
import com.fenrenex.service.BluetoothLeService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MusicManager {

    private static final String TAG = "MusicManager";

    /**
     * These byte values match the cases in controlMusic.
     */
    public static byte PLAY_OR_PAUSE = 0x01;

    public static byte PLAY_PREV = 0x02;

    public static byte PLAY_NEXT = 0x03;

    /**
     * Cleared at the start of each parseNotification call, so it only holds a result from the
     * latest scan.
     */
    private static String playSong;

    /**
     * Names of a hidden AppOpsManager method and field, looked up by reflection.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private static String music_pkg = null;


    /**
     * Stops at the first notification from a recognized player, even if parsing it yields nothing.
     * The big view is preferred, then the normal view, and the extras are read only when the
     * notification has neither. Nothing is pushed when no text is found.
     */
    public static void parseNotification(StatusBarNotification[] sbn) {

        Log.d(TAG,"parseNotification");
        playSong = null;
        for (StatusBarNotification mStatusBarNotification : sbn) {
            Log.d(TAG,mStatusBarNotification.getPackageName());
            if (isMusicPkg(mStatusBarNotification.getPackageName())) {
                try {
                    Notification notify = mStatusBarNotification.getNotification();
                    RemoteViews views = notify.bigContentView;
                    if (views == null) {
                        views = notify.contentView;
                    }
                    if (views != null) {
                        playSong = parseRemoteView(views);
                    } else {
                        playSong = parseExtras(notify.extras);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (playSong != null) {
            Log.d(TAG,"push  music");
            BluetoothLeService.notifyPushMsg(BluetoothLeService.PUSH_MUSIC, playSong);
        }
    }

    /**
     * Bytes other than 1, 2 and 3 are ignored.
     */
    public static void controlMusic(byte control) {
        Log.d(TAG,"controlMusic");
        switch (control) {
            case 0x01:
                // music_pkg is only logged by onKeyCode; the key events go to AudioManager, not to
                // that package.
                playOrPause(music_pkg);
                break;
            case 0x02:
                playPrev(music_pkg);
                break;
            case 0x03:
                playNext(music_pkg);
                break;
            default:
                break;
        }
    }


    public static String getSong() {
        return playSong;
    }

    private static void playOrPause(String pkg) {
        Log.d(TAG,"playOrPause()");
        AudioManager am = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Sends an explicit pause while any music is playing and play otherwise, rather than a
        // toggle key.
        if (am.isMusicActive()) {
            onKeyCode(KeyEvent.KEYCODE_MEDIA_PAUSE, pkg);
        } else {
            onKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY, pkg);
        }
    }

    private static void playPrev(String pkg) {
        Log.d(TAG,"playPrev()");
        onKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS, pkg);
    }

    private static void playNext(String pkg) {
        Log.d(TAG,"playNext()");
        onKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT, pkg);
    }

    /**
     * A down event followed by an up event with the same timestamp makes one complete key press.
     */
    private static void onKeyCode(int key, String pkg) {
        long eventtime = SystemClock.uptimeMillis();

        if (pkg != null)
            Log.d(TAG,"music send to: " + pkg);
        else
            Log.d(TAG,"music send to default system");
        sendKey(KeyEvent.ACTION_DOWN, key, MyApplication.getContext(), eventtime, pkg);
        sendKey(KeyEvent.ACTION_UP, key, MyApplication.getContext(), eventtime, pkg);
    }

    //list of keycode
    //android.view.keyevent.KeyEvent:KEYCODE_MEDIA_PLAY_PAUSE/PLAY/PAUSE/NEXT/PREVIOUS

    private static void sendKey(int action, int keyCode, Context context, long eventTime, String pkg) {
        // Repeat count 0 marks this as a single press, not an auto-repeat.
        KeyEvent event = new KeyEvent(eventTime, eventTime, action, keyCode, 0);
        AudioManager audio_manager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio_manager == null) return;

        try {
            audio_manager.dispatchMediaKeyEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches a fixed list of player package names, plus any package whose name contains the
     * lowercase substring "music".
     */
    private static boolean isMusicPkg(String pkg) {
        if (pkg.equals("fm.xiami.main")) {
            return true;
        } else if (pkg.equals("com.netease.cloudmusic")) {
            return true;
        } else if (pkg.equals("com.kugou.android")) {
            return true;
        } else if (pkg.equals("com.tencent.qqmusic")) {
            return true;
        } else if (pkg.equals("cn.kuwo.player")) {
            return true;
        } else if (pkg.equals("com.tencent.ibg.joox")) {
            return true;
        } else if (pkg.equals("com.aspiro.tidal")) {
            return true;
        } else if (pkg.equals("com.djit.apps.stream")) {
            return true;
        } else if (pkg.equals("com.miui.player")) {
            return true;
        } else if (pkg.contains("music")) {
            return true;
        }

        return false;
    }

    /**
     * Reflectively calls checkOpNoThrow with the notification op code, the app's uid and its
     * package name. The field is static, so the argument to get is ignored. Any reflection failure
     * returns false.
     */
    public static boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;


        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the private mActions list of the RemoteViews and collects the values of every setText
     * action in order. A text equal to the current title is skipped, and others are appended after
     * a space. For example, "Song", "Song", "Artist" gives "Song Artist". An exception stops the
     * scan and keeps whatever text was built so far.
     */
    private static String parseRemoteView(RemoteViews views) {
        Log.d(TAG,"parseRemoteView");
        String title = null;
        try
        {
            Field actions = null;
            for (Field field : views.getClass().getDeclaredFields())
            {
                if (field.getName().equals("mActions"))
                {
                    actions = field;
                    break;
                }
            }
            if (actions != null)
            {
                actions.setAccessible(true);
                ArrayList<Object> arr = (ArrayList<Object>) actions.get(views);
                boolean is_settext;
                title = null;
                Object str_value;
                String methodname;
                for (int i = 0; i < arr.size(); i++)
                {

                    is_settext = false;

                    str_value = null;
                    methodname = null;
                    for (Field field : arr.get(i).getClass().getDeclaredFields())
                    {
                        if (field.getName().equals("methodName"))
                        {
                            field.setAccessible(true);
                            methodname = (String) field.get(arr.get(i));
                            if (methodname.equals("setText"))
                            {
                                is_settext = true;
                            }

                        }
                        else if (field.getName().equals("value"))
                        {
                            field.setAccessible(true);
                            str_value = field.get(arr.get(i));
                        }
                    }
                    if (is_settext != true || str_value == null)
                    {
                        continue;
                    }

                    String text_str = str_value.toString();
                    if (title == null)
                    {
                        title = str_value.toString();
                    }
                    else if (text_str.contains(title) && title.contains(text_str))
                        continue;
                    else
                    {
                        title += " " + str_value.toString();
                    }
                }
            }

        }
        catch (Exception e)
        {

        }
        Log.d(TAG,title);
        return title;
    }

    /**
     * Joins the title and text with a space. For example, "Song" and "Artist" give "Song Artist".
     * The text is kept only when the title is longer than one character, so a null title with text
     * "Hello" returns the empty string. Null is returned only when both are missing.
     */
    private static String parseExtras(Bundle bundle) {
        Log.d(TAG,"parseExtras");
        String title = bundle.getString(Notification.EXTRA_TITLE);
        String text = bundle.getString(Notification.EXTRA_TEXT);
        if (title == null && text == null)
            return null;
        String prefix = (title != null) ? "" + title : "";
        if (text != null) {
            text = (prefix.length() > 1) ? prefix + " " + text : prefix;
        } else {
            text = prefix;
        }
        Log.d(TAG,text);
        return text;
    }


}
