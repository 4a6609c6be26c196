/*
 * Turns phone call-state changes and posted status-bar notifications into broadcasts addressed to
 * this app's own package, so that in-app receivers can react to them. YohoPhoneListener checks a
 * "call_notification" preference through SPUtils on every callback. It spaces out repeated reports
 * with static timestamps held in PhoneBroadTime, and when a call is ringing it resolves the number
 * to a contact name with getPeople. The nested NotificationService validates each posted
 * notification and hands the active set to MusicManager. It then picks one branch by the posting
 * package's name, and each branch builds a content string from the title and text extras. Two of
 * those branches keep per-instance state to drop a repeated text that arrives within one second.
 */
package com.fenrenex.receiver;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenrenex.app.MyApplication;
import com.fenrenex.service.nordic.MusicManager;
import com.fenrenex.utils.SPUtils;

/**
 * Receives call-state callbacks and uses MyApplication.instance as its context for preferences,
 * broadcasts and the contacts query; it keeps no instance state, and all timing state lives in
 * static fields of PhoneBroadTime.
 */
public class YohoPhoneListener extends PhoneStateListener {
    private static final String TAG = YohoPhoneListener.class.getSimpleName();
    private static final Boolean DEBUG = true;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);     //电话状态
        // The switch is read on every callback, so changing the preference takes effect at the
        // next state change. The default of false means nothing is broadcast until true has been
        // stored. The cast assumes SPUtils hands back a Boolean for this key.
        boolean is_call_notification = (Boolean) SPUtils.get(MyApplication.instance, "call_notification", false);
        if (!is_call_notification) {
            return;
        }
        // Each of the three states has its own one-second window measured with
        // System.currentTimeMillis(); any other state value falls through to default and does
        // nothing.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (DEBUG) Log.d(TAG, "CALL_STATE_IDLE");
                // The idle report reuses the ringing action but carries the raw number, not a
                // contact name. It goes out only when the number is longer than two characters and
                // more than 1000 ms have passed since PhoneBroadTime.BROAD_IDLE_TIME. A null
                // number, or a short one such as "12", sends nothing.
                if (System.currentTimeMillis() - PhoneBroadTime.BROAD_IDLE_TIME > 1000 && incomingNumber != null && incomingNumber.length() > 2) {
                    Intent intent = new Intent("com.fenrenex.ACTION_INCOMING_RINGING");
                    intent.setPackage(MyApplication.instance.getPackageName());
                    intent.putExtra("incoming_number", incomingNumber);
                    MyApplication.instance.sendBroadcast(intent);// 然后再发出广播
                }
                // The incoming stamp is written here whether or not anything was sent, so a
                // ringing callback soon after idle is held back. Idle at t=5000 sets it to 5000;
                // ringing at t=5600 is 600 ms later and is skipped, while ringing at t=6200 is
                // sent.
                PhoneBroadTime.BROAD_INCOMING_TIME = System.currentTimeMillis();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (DEBUG) Log.d(TAG, "CALL_STATE_RINGING");
                //这个防止显示两次
                if (System.currentTimeMillis() - PhoneBroadTime.BROAD_INCOMING_TIME > 1000 && incomingNumber != null) {
                    // Reached only for a non-null number arriving more than 1000 ms after
                    // PhoneBroadTime.BROAD_INCOMING_TIME. The extra holds getPeople's result: a
                    // contact name when one matches, otherwise the number with its spaces removed.
                    Intent intent = new Intent("com.fenrenex.ACTION_INCOMING_RINGING");
                    intent.setPackage(MyApplication.instance.getPackageName());
                    intent.putExtra("incoming_number", getPeople(incomingNumber));
                    MyApplication.instance.sendBroadcast(intent);// 然后再发出广播
                    // Moved only when a broadcast goes out, so here the window counts from the
                    // last ringing broadcast, not from the last ringing callback.
                    PhoneBroadTime.BROAD_INCOMING_TIME = System.currentTimeMillis();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (DEBUG) Log.d(TAG, "CALL_STATE_OFFHOOK");
                // The off-hook action carries no extras. The stamp below is written on every
                // off-hook callback, sent or not, so callbacks less than a second apart keep
                // extending the quiet window. Reports at t=0, 800 and 1600 yield at most one
                // broadcast, at t=0.
                if (System.currentTimeMillis() - PhoneBroadTime.BROAD_OFFHOOK_TIME > 1000) {
                    Intent intent = new Intent("com.fenrenex.ACTION_INCOMING_OFFHOOK");
                    intent.setPackage(MyApplication.instance.getPackageName());
                    MyApplication.instance.sendBroadcast(intent);
                }
                PhoneBroadTime.BROAD_OFFHOOK_TIME = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /**
     * Resolves a number to a contact's display name through the contacts provider, falling back to
     * the number with every space removed. incomingNumber must be non-null, since length() is
     * called on it first; onCallStateChanged only calls this after its null check.
     */
    public String getPeople(String incomingNumber) {
        //通过电话号码获取系统的联系人
        if (incomingNumber.length() == 11 && !incomingNumber.contains(" ")) {
            // Any 11-character number without spaces is regrouped 3-4-4, so "12345678901" becomes
            // "123 4567 8901" before the query. A number of any other length is queried as given.
            incomingNumber = String.format("%s %s %s", incomingNumber.substring(0, 3), incomingNumber.substring(3, 7), incomingNumber.substring(7, 11));
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The selection is an exact string equality on NUMBER, bound as an argument. A contact
        // stored as "123-4567-8901" or "12345678901" therefore does not match the regrouped "123
        // 4567 8901".
        Cursor cursor = MyApplication.instance.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{incomingNumber}, null);
        // A null cursor falls back to the number. Removing spaces undoes the regrouping above, so
        // a caller that passed "12345678901" gets "12345678901" back.
        if (cursor == null) {
            if (DEBUG) Log.d(TAG, "getPeople null");
            return incomingNumber.replace(" ", "");
        }
        if (DEBUG) Log.d(TAG, "getPeople cursor.getCount() = " + cursor.getCount());
        // With several matching rows, the first one in the provider's order wins, since no sort
        // order is passed. The cursor is closed on both the match and the no-match path before
        // returning.
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            cursor.close();
            return name;
        } else {
            cursor.close();
            return incomingNumber.replace(" ", "");
        }
    }

    /**
     * Forwards selected messaging and mail notifications as package-restricted broadcasts that
     * carry a "push_content" string. Each source app has its own preference switch, which defaults
     * to off.
     * Not registered: the manifest registers the fuller com.fenrenex.service.NotificationService,
     * so each notification is forwarded once.
     */
    public static class NotificationService extends NotificationListenerService {
        public static final String TAG = NotificationService.class.getSimpleName();
        public static final boolean DEBUG = true;

        /**
         * Repeat-filter state for the PACKAGENAME_TWITTER branch. lastTwitterText holds the text
         * last sent. lastTwitterTime holds when that text was last seen, whether it was sent or
         * dropped. Both live per service instance and start at 0 and "", so the first non-empty
         * text never counts as a repeat.
         */
        private long lastTwitterTime = 0;
        private String lastTwitterText = "";

        /**
         * The same repeat-filter state for the PACKAGENAME_WHATSAPP branch. Only the notification
         * text is stored and compared; the title plays no part.
         */
        private long lastWhatsAppTime = 0;
        private String lastWhatsAppText = "";

        /**
         * The package constants are tested with contains(), not equals(), so a package whose name
         * merely includes one of these strings also takes that branch.
         */
        public static final String PACKAGENAME_QQ = "com.tencent.mobileqq";
        public static final String PACKAGENAME_QQ_I = "com.tencent.mobileqqi";
        public static final String PACKAGENAME_QQ_HD = "com.tencent.minihd.qq";
        public static final String PACKAGENAME_QQ_LITE = "com.tencent.qqlite";

        public static final String PACKAGENAME_WECHAT = "com.tencent.mm";
        public static final String PACKAGENAME_TWITTER = "com.twitter.android";
        public static final String PACKAGENAME_FACEBOOK = "com.facebook.katana";
        public static final String PACKAGENAME_FACEBOOK_LITE = "com.facebook.lite";

        /**
         * These two feed a separate branch from PACKAGENAME_FACEBOOK, with its own action and a
         * per-package notification id filter.
         */
        public static final String PACKAGENAME_MESSAGE = "com.facebook.orca";
        public static final String PACKAGENAME_MESSAGE_LITE = "com.facebook.mlite";
        public static final String PACKAGENAME_LINE = "jp.naver.line.android";
        public static final String PACKAGENAME_INSTAGRAM = "com.instagram.android";
        public static final String PACKAGENAME_WHATSAPP = "com.whatsapp";

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (DEBUG) Log.i(TAG, "onStartCommand()");
            // Sticky: the system restarts the service if it gets killed.
            return START_STICKY;
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate()");
            super.onCreate();
        }

        /**
         * Walks an if-else chain on the posting package's name where the first contains() match
         * wins and later tests are skipped. Each branch re-reads its own preference, defaulting to
         * false, before it builds anything.
         */
        @Override
        public void onNotificationPosted(final StatusBarNotification sbn) {
            // The early return for a null sbn sits inside the DEBUG block. With DEBUG set to
            // false, a null sbn would reach sbn.getPackageName() below.
            if (DEBUG) {
                if (sbn == null) {
                    Log.i(TAG, "sbn == null");
                    return;
                }
                Log.i(TAG, "sbn.getId() = " + sbn.getId());
            }
            Log.i(TAG, "onNotificationPosted() - " + sbn.getPackageName());

            // These checks only log, yet they still gate the method. A null notification or null
            // extras makes the next dereference throw NullPointerException, which the catch turns
            // into a return. A missing title or text is only logged and is handled later per
            // branch.
            try {
                if (sbn.getNotification() == null) {
                    Log.i(TAG, "sbn.getNotification() == null");
                }
                if (sbn.getNotification().extras == null) {
                    Log.i(TAG, "sbn.getNotification().extras == null");
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null) {
                    Log.i(TAG, "sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null");
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
                    Log.i(TAG, "sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null");
                }
            } catch (NullPointerException e) {
                return;
            }

            // Called for every notification that gets past the checks above, before any package
            // test or preference, and it is passed the full list of active notifications rather
            // than just sbn.
            MusicManager.parseNotification(getActiveNotifications());
            String packageName = sbn.getPackageName();
            if (packageName.contains(PACKAGENAME_WECHAT)) {
                int notificationId = sbn.getId();
                if (DEBUG)
                    Log.i(TAG, "sbn.getId() = " + sbn.getId());
                // Notifications with id 40 from this package are dropped before the preference is
                // even read.
                if (notificationId == 40) return;
                boolean wechat_notification = (Boolean) SPUtils.get(getBaseContext(), "wechat_notification", false);
                if (wechat_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_WECHAT_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    boolean isTextNull = false;
                    boolean isTitleNull = false;
                    String extraText = "";
                    String extraTitle = "";
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } else {
                        isTextNull = true;
                    }
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                        extraTitle = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                    } else {
                        isTitleNull = true;
                    }
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_WECHAT - isTitleNull = " + isTitleNull);
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_WECHAT - extraTitle = " + extraTitle);
                    // A null text means nothing is sent for this branch; the title is never
                    // broadcast on its own.
                    if (isTextNull) {
                        Log.i(TAG, "PACKAGENAME_WECHAT - isTextNull = " + isTextNull);
                    } else {
                        if (DEBUG)
                            Log.i(TAG, "PACKAGENAME_WECHAT - extraText = " + extraText);
                        // With a title, the text is prefixed with it unless the text already
                        // contains it. Title "Ann" with text "hi" gives "Ann: hi", while text
                        // "Ann: hi" is sent unchanged. An empty title is always contained, so only
                        // the text goes out.
                        if (!isTitleNull) {
                            if (!extraText.contains(extraTitle)) {
                                content = extraTitle + ": " + extraText;
                                intent.putExtra("has_content", true);
                                intent.putExtra("push_content", content);
                                sendBroadcast(intent);
                            } else {
                                content = extraText;
                                intent.putExtra("has_content", true);
                                intent.putExtra("push_content", content);
                                sendBroadcast(intent);
                            }
                        } else {
                            content = extraText;
                            intent.putExtra("has_content", true);
                            intent.putExtra("push_content", content);
                            sendBroadcast(intent);
                        }
                    }
                }
            } else if (packageName.contains(PACKAGENAME_QQ) || packageName.contains(PACKAGENAME_QQ_I) || packageName.contains(PACKAGENAME_QQ_HD) || packageName.contains(PACKAGENAME_QQ_LITE)) {
                boolean qq_notification = (Boolean) SPUtils.get(getBaseContext(), "qq_notification", false);
                if (qq_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_QQ_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    boolean isTextNull = false;
                    boolean isTitleNull = false;
                    String extraText = "";
                    String extraTitle = "";
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } else {
                        isTextNull = true;
                    }
                    // The split runs before the null-text check. When the text is null, extraText
                    // is still "", which splits into a single empty part.
                    String[] parts = extraText.split(":");
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                        extraTitle = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                    } else {
                        isTitleNull = true;
                    }
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_QQ - isTitleNull = " + isTitleNull);
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_QQ - extraTitle = " + extraTitle);
                    if (isTextNull) {
                        Log.i(TAG, "PACKAGENAME_QQ - isTextNull = " + isTextNull);
                    } else {
                        if (DEBUG)
                            Log.i(TAG, "PACKAGENAME_QQ - extraText = " + extraText);
                        // Only texts that do not split into exactly two parts on ':' are sent.
                        // "Bob:hi" gives two parts and sends nothing; "hi" gives one and "a:b:c"
                        // gives three, so both go out. String.split drops trailing empty strings,
                        // so "hi:" yields one part and is sent.
                        if (!(parts != null && parts.length == 2)) {
                            if (!isTitleNull) {
                                // With a title, the content becomes "title: text"; for example,
                                // title "Bob" and text "hi" give "Bob: hi". Without a title, the
                                // bare text is sent.
                                extraText = extraTitle + ": " + extraText;
                                intent.putExtra("has_content", true);
                                intent.putExtra("push_content", extraText);
                                sendBroadcast(intent);
                            } else {
                                intent.putExtra("has_content", true);
                                intent.putExtra("push_content", extraText);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else if (packageName.contains(PACKAGENAME_FACEBOOK) || packageName.contains(PACKAGENAME_FACEBOOK_LITE)) {
                // The "fb_notification" switch read here also gates the PACKAGENAME_MESSAGE branch
                // below, so one setting controls both broadcast actions.
                boolean fb_notification = (Boolean) SPUtils.get(getBaseContext(), "fb_notification", false);
                if (fb_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_FACEBOOK_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    boolean isTextNull = false;
                    String extraText = "";
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } else {
                        isTextNull = true;
                    }
                    if (isTextNull) {
                        Log.i(TAG, "PACKAGENAME_FACEBOOK - isTextNull = " + isTextNull);
                    } else {
                        if (DEBUG)
                            Log.i(TAG, "PACKAGENAME_FACEBOOK - extraText = " + extraText);
                        // A text equal, ignoring case, to any phrase in this fixed list is
                        // dropped. Anything else, including an empty string, is sent as is with no
                        // title. The match is on the whole string, so a phrase inside a longer
                        // text still goes out.
                        if (!(extraText.equalsIgnoreCase("點按查看選項")
                                || extraText.equalsIgnoreCase("轻触可查看选项")
                                || extraText.equalsIgnoreCase("Tap for options")
                                || extraText.equalsIgnoreCase("Tik voor opties")
                                || extraText.equalsIgnoreCase("Коснитесь, чтобы посмотреть меню")
                                || extraText.equalsIgnoreCase("Toca para ver las opciones")
                                || extraText.equalsIgnoreCase("Toca para obteres opções")
                                || extraText.equalsIgnoreCase("Appuyez pour afficher les options")
                                || extraText.equalsIgnoreCase("Für weitere Optionen antippen")
                        )) {
                            content = extraText;
                            intent.putExtra("has_content", true);
                            intent.putExtra("push_content", content);
                            sendBroadcast(intent);
                        }
                    }
                }
            } else if (packageName.contains(PACKAGENAME_MESSAGE) || packageName.contains(PACKAGENAME_MESSAGE_LITE)) {
                boolean hasRightPackage = false;
                if (DEBUG)
                    Log.i(TAG, "sbn.getId() = " + sbn.getId());
                // Only one notification id per package is forwarded: 10000 for PACKAGENAME_MESSAGE
                // and 0 for PACKAGENAME_MESSAGE_LITE. Other ids are dropped before the preference
                // is read.
                if (packageName.contains(PACKAGENAME_MESSAGE)) {
                    if (sbn.getId() == 10000) hasRightPackage = true;
                } else if (packageName.contains(PACKAGENAME_MESSAGE_LITE)) {
                    if (sbn.getId() == 0) hasRightPackage = true;
                }
                if (hasRightPackage) {
                    boolean fb_notification = (Boolean) SPUtils.get(getBaseContext(), "fb_notification", false);
                    if (fb_notification) {
                        Intent intent = new Intent("com.fenrenex.ACTION_FACEBOOK_MESSAGE_NOTIFICATION");
                        intent.setPackage(getPackageName());
                        String content = "";
                        boolean isTextNull = false;
                        String extraText = "";
                        if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                            extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                        } else {
                            isTextNull = true;
                        }
                        if (isTextNull) {
                            Log.i(TAG, "isTextNull = " + isTextNull);
                        } else {
                            Log.i(TAG, "extraText = " + extraText);
                            content = extraText;
                            intent.putExtra("has_content", true);
                            intent.putExtra("push_content", content);
                            sendBroadcast(intent);
                        }
                    }
                }
            } else if (packageName.contains(PACKAGENAME_TWITTER)) {
                boolean twitter_notification = (Boolean) SPUtils.get(getBaseContext(), "twitter_notification", false);
                if (twitter_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_TWITTER_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    // A null text returns at once, and so does an empty one just below; neither
                    // touches the repeat-filter fields.
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
                        return;
                    } else {
                        content = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    }
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_TWITTER - extraText = " + content);
                    //有时候会出现空内容的情况
                    if (content.equals("")) return;
                    // A text equal to the last one sent is dropped if it comes less than 1000 ms
                    // after lastTwitterTime. "x" at t=0 is sent; "x" at 600 is dropped and the
                    // time set to 600; "x" at 1500 is dropped, only 900 ms after 600; "x" at 2600
                    // is sent.
                    if (content.equals(lastTwitterText)) {
                        if (System.currentTimeMillis() - lastTwitterTime < 1000) {
                            // The time is refreshed even when the text is dropped, so a run of
                            // identical texts each under a second apart is held back as a whole.
                            lastTwitterTime = System.currentTimeMillis();
                            return;
                        } else {
                            lastTwitterTime = System.currentTimeMillis();
                            intent.putExtra("has_content", true);
                            intent.putExtra("push_content", content);
                            sendBroadcast(intent);
                            return;
                        }
                    } else {
                        // A different text resets both fields before it is sent, so the filter
                        // only ever compares against the most recent distinct text.
                        lastTwitterTime = System.currentTimeMillis();
                        lastTwitterText = content;
                        intent.putExtra("has_content", true);
                        intent.putExtra("push_content", content);
                        sendBroadcast(intent);
                    }
                }
            } else if (packageName.contains(PACKAGENAME_WHATSAPP)) {
                boolean whatsapp_notification = (Boolean) SPUtils.get(getBaseContext(), "whatsapp_notification", false);
                if (whatsapp_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_WHATSAPP_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    boolean isTextNull = false, isTitleNull = false;
                    String extraText = "", extraTitle = "";
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } else {
                        isTextNull = true;
                    }
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                        extraTitle = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                    } else {
                        isTitleNull = true;
                    }
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_WHATSAPP - isTitleNull = " + isTitleNull);
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_WHATSAPP - extraTitle = " + extraTitle);
                    if (isTextNull) {
                        Log.i(TAG, "PACKAGENAME_WHATSAPP - isTextNull = " + isTextNull);
                    } else {
                        if (DEBUG)
                            Log.i(TAG, "PACKAGENAME_WHATSAPP - extraText = " + extraText);
                        // A text containing any of these phrases is dropped before the repeat
                        // filter, so it is neither sent nor stored in lastWhatsAppText. The test
                        // is substring containment, unlike the whole-string match in the
                        // PACKAGENAME_FACEBOOK branch.
                        if (extraText.contains("条新信息")//中文
                                || extraText.contains("個新訊息")//中文
                                || extraText.contains("new messages")//英文
                                || extraText.contains("neue Nachrichten")//德语
                                || extraText.contains("mensajes nuevos")//西班牙语
                                || extraText.contains("nouveaux messages")//法语
                                || extraText.contains("nieuwe berichten")//荷兰语
                                || extraText.contains("mensagens não lidas")//葡萄牙语
                                || extraText.contains("новых сообщения")//俄语
                                || extraText.contains("новых сообщений")//俄语
                        )
                            return;
                        if (extraText.equals("")) return;
                        // The repeat filter compares only the text. Identical text under two
                        // different titles within 1000 ms of each other therefore sends only the
                        // first one. The timing follows the same rule as the PACKAGENAME_TWITTER
                        // branch.
                        if (extraText.equals(lastWhatsAppText)) {
                            if (System.currentTimeMillis() - lastWhatsAppTime < 1000) {
                                lastWhatsAppTime = System.currentTimeMillis();
                                return;
                            } else {
                                lastWhatsAppTime = System.currentTimeMillis();
                                if (!isTitleNull) {
                                    //有些内容带了括号的,不用比较
                                    if (extraTitle.contains("(") && extraTitle.contains(")")) {
                                        // A title holding both '(' and ')' is joined to the text
                                        // with no separator: title "A (B)" and text "hi" give "A
                                        // (B)hi". Any other title gives "A: hi".
                                        content = extraTitle + extraText;
                                        intent.putExtra("has_content", true);
                                        intent.putExtra("push_content", content);
                                        sendBroadcast(intent);
                                    } else {
                                        content = extraTitle + ": " + extraText;
                                        intent.putExtra("has_content", true);
                                        intent.putExtra("push_content", content);
                                        sendBroadcast(intent);
                                    }
                                } else {
                                    content = extraText;
                                    intent.putExtra("has_content", true);
                                    intent.putExtra("push_content", content);
                                    sendBroadcast(intent);
                                }
                            }
                        } else {
                            // A new text updates both fields before sending, then uses the same
                            // title formatting as the repeat path above.
                            lastWhatsAppTime = System.currentTimeMillis();
                            lastWhatsAppText = extraText;
                            if (!isTitleNull) {
                                //有些内容带了括号的,不用比较
                                if (extraTitle.contains("(") && extraTitle.contains(")")) {
                                    content = extraTitle + extraText;
                                    intent.putExtra("has_content", true);
                                    intent.putExtra("push_content", content);
                                    sendBroadcast(intent);
                                } else {
                                    content = extraTitle + ": " + extraText;
                                    intent.putExtra("has_content", true);
                                    intent.putExtra("push_content", content);
                                    sendBroadcast(intent);
                                }
                            } else {
                                content = extraText;
                                intent.putExtra("has_content", true);
                                intent.putExtra("push_content", content);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else if (packageName.contains(PACKAGENAME_INSTAGRAM)) {
                // Forwards the bare text with no title, no phrase filter and no repeat filter;
                // even an empty text is sent.
                boolean instagram_notification = (Boolean) SPUtils.get(getBaseContext(), "instagram_notification", false);
                if (instagram_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_INSTAGRAM_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    boolean isTextNull = false;
                    String extraText = "";
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } else {
                        isTextNull = true;
                    }
                    if (isTextNull) {
                        Log.i(TAG, "PACKAGENAME_INSTAGRAM - isTextNull = " + isTextNull);
                    } else {
                        if (DEBUG)
                            Log.i(TAG, "PACKAGENAME_INSTAGRAM - extraText = " + extraText);
                        content = extraText;
                        intent.putExtra("has_content", true);
                        intent.putExtra("push_content", content);
                        sendBroadcast(intent);
                    }
                }
            } else if (packageName.contains(PACKAGENAME_LINE)) {
                // The notification id is logged but, unlike the PACKAGENAME_WECHAT and
                // PACKAGENAME_MESSAGE branches, it does not filter anything here.
                int notificationId = sbn.getId();
                Log.i(TAG, "PACKAGENAME_LINE - sbn.getId() = " + notificationId);
                boolean line_notification = (Boolean) SPUtils.get(getBaseContext(), "line_notification", false);
                if (line_notification) {
                    Intent intent = new Intent("com.fenrenex.ACTION_LINE_NOTIFICATION");
                    intent.setPackage(getPackageName());
                    String content = "";
                    boolean isTextNull = false;
                    boolean isTitleNull = false;
                    String extraText = "";
                    String extraTitle = "";
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } else {
                        isTextNull = true;
                    }
                    if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                        extraTitle = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                    } else {
                        isTitleNull = true;
                    }
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_LINE - isTitleNull = " + isTitleNull);
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_LINE - extraTitle = " + extraTitle);
                    if (isTextNull) {
                        Log.i(TAG, "PACKAGENAME_LINE - isTextNull = " + isTextNull);
                    } else {
                        if (DEBUG)
                            Log.i(TAG, "PACKAGENAME_LINE - extraText = " + extraText);
                        // Built as "title: text" first, then replaced by the bare text only when
                        // the title is null. An empty title therefore still yields ": text".
                        content = extraTitle + ": " + extraText;
                        if (isTitleNull) content = extraText;
                        intent.putExtra("has_content", true);
                        intent.putExtra("push_content", content);
                        sendBroadcast(intent);
                    }
                }
            } else if (packageName.contains("com.tencent.androidqqmail")) {
                // Each of the five mail branches shares the "mail_notification" switch and the
                // ACTION_MAIL_NOTIFICATION action; only the package test differs between them.
                if (!((Boolean) SPUtils.get(getBaseContext(), "mail_notification", false)))
                    return;
                String text = null;
                String title = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent intent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                intent.setPackage(getPackageName());
                // Unlike the other branches, there is no "has_content" extra, no null-text guard,
                // and the separator is ':' without a space. A title with no text gives
                // "Subject:null" by Java string concatenation; with neither, the extra is null.
                intent.putExtra("push_content", title != null ? (title + ":" + text) : text);
                sendBroadcast(intent);
            } else if (packageName.contains("com.netease.mobimail") || packageName.contains("com.netease.mail") || (packageName.contains("com.netease") && packageName.contains("mail"))) {
                if (!((Boolean) SPUtils.get(getBaseContext(), "mail_notification", false)))
                    return;
                String text = null;
                String title = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent intent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                intent.setPackage(getPackageName());
                intent.putExtra("push_content", title != null ? (title + ":" + text) : text);
                sendBroadcast(intent);
            } else if (packageName.contains("com.microsoft.office.outlook")) {
                if (!((Boolean) SPUtils.get(getBaseContext(), "mail_notification", false)))
                    return;
                String text = null;
                String title = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent intent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                intent.setPackage(getPackageName());
                intent.putExtra("push_content", title != null ? (title + ":" + text) : text);
                sendBroadcast(intent);
            } else if (packageName.contains("com.android.email")) {
                if (!((Boolean) SPUtils.get(getBaseContext(), "mail_notification", false)))
                    return;
                String text = null;
                String title = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }
                Intent intent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                intent.setPackage(getPackageName());
                intent.putExtra("push_content", title != null ? (title + ":" + text) : text);
                sendBroadcast(intent);
            } else if (packageName.contains("com.google.android.gm")) {
                if (!((Boolean) SPUtils.get(getBaseContext(), "mail_notification", false)))
                    return;
                String text = null;
                String title = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent intent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                intent.setPackage(getPackageName());
                intent.putExtra("push_content", title != null ? (title + ":" + text) : text);
                sendBroadcast(intent);
            }
        }

        /**
         * A removed notification is only logged: nothing is broadcast and the repeat-filter fields
         * are left as they are.
         */
        @Override
        public void onNotificationRemoved(final StatusBarNotification sbn) {
            if (sbn == null) return;
            if (DEBUG)
                Log.i(TAG, "onNotificationRemoved() - " + sbn.getPackageName());
        }

        @Override
        public void onListenerConnected() {
            Log.i(TAG, "onListenerConnected()");
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            Log.i(TAG, "onTaskRemoved()");
            super.onTaskRemoved(rootIntent);
        }
    }
}
