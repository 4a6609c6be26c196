/*
 * Listens to notifications posted on the device and forwards message text from a fixed set of
 * chat, social and mail apps as broadcasts scoped to this app's package. Each posted notification
 * passes null checks and feeds MusicManager.parseNotification with all active notifications. It is
 * then routed by the first package-name branch whose contains() test matches. Every branch except
 * com.android.email sends only when its SPUtils flag is true (default false). A branch reads
 * EXTRA_TEXT and often EXTRA_TITLE, filters app-specific noise, and puts the assembled text in
 * "push_content" on a per-app action, with the mail clients sharing one action. Twitter and
 * WhatsApp keep per-instance last-text and last-time fields to drop repeats within one second.
 */
package com.fenrenex.service;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.fenrenex.service.nordic.MusicManager;
import com.fenrenex.utils.SPUtils;

public class NotificationService extends NotificationListenerService {
    public static final String TAG = NotificationService.class.getSimpleName();
    /**
     * Branches test these with contains(), so any package name embedding one of these strings is
     * handled by that branch, and the first matching branch in onNotificationPosted wins.
     */
    public static final String PACKAGENAME_MESSAGE = "com.facebook.orca";
    public static final String PACKAGENAME_MESSAGE_LITE = "com.facebook.mlite";
    public static final String PACKAGENAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGENAME_FACEBOOK_LITE = "com.facebook.lite";
    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";
    public static final String PACKAGENAME_QQ = "com.tencent.mobileqq";
    /**
     * PACKAGENAME_QQ is a prefix of this string, so the QQ test in the same condition already
     * matches this package.
     */
    public static final String PACKAGENAME_QQ_I = "com.tencent.mobileqqi";
    public static final String PACKAGENAME_TWITTER = "com.twitter.android";
    public static final String PACKAGENAME_QQ_HD = "com.tencent.minihd.qq";
    public static final String PACKAGENAME_QQ_LITE = "com.tencent.qqlite";
    public static final String PACKAGENAME_WHATSAPP = "com.whatsapp";   //WhatsApp
    public static final String PACKAGENAME_INSTAGRAM = "com.instagram.android";   //Instagram
    public static final String PACKAGENAME_LINE = "jp.naver.line.android";
    /**
     * Guards most Log.i calls; since it is a compile-time constant, setting it to false lets javac
     * drop the guarded logging entirely.
     */
    public static final boolean DEBUG = true;

    /**
     * True between onListenerConnected and onListenerDisconnected, tracking whether the system has
     * bound this listener.
     */
    private boolean listenerConnected = false;
    /**
     * Twitter repeat-filter state: the time in milliseconds of the latest Twitter post that
     * reached the filter, and the remembered text, which changes only when a different non-empty
     * text arrives.
     */
    private long lastTwitterTime = 0;
    private String lastTwitterText = "";
    /**
     * Same repeat filter for WhatsApp; it is consulted only after the summary-text and empty-text
     * checks, so filtered notifications never update these fields.
     */
    private long lastWhatsAppTime = 0;
    private String lastWhatsAppText = "";


    /**
     * START_STICKY asks the system to recreate the service after it is killed, calling this again
     * with a null intent on restart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();

    }


    /**
     * Called by the system for each posted or updated notification; it returns early on a null
     * record, null notification or null extras, and otherwise sends at most one broadcast.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (sbn == null) {
            if (DEBUG) Log.i(TAG, "sbn == null");
            return;
        }

        if (DEBUG)
            Log.i(TAG, "sbn.getId() = " + sbn.getId());

        if (DEBUG)
            Log.i(TAG, "onNotificationPosted() - " + sbn.getPackageName());

        // The checks below only log; if the notification or its extras is null, the next
        // dereference throws and the catch ends handling there. A null title or text does not
        // throw and is handled per branch.
        try {
            if (sbn.getNotification() == null) {
                if (DEBUG) Log.i(TAG, "sbn.getNotification() == null");
            }
            if (sbn.getNotification().extras == null) {
                if (DEBUG) Log.i(TAG, "sbn.getNotification().extras == null");
            }

            if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null) {
                if (DEBUG) Log.i(TAG, "sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null");
            }

            if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
                if (DEBUG) Log.i(TAG, "sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null");
            }
        }catch (NullPointerException e){
            return;
        }

        // The MusicManager call right after this runs before the com.android. filter, so system
        // notifications still trigger that scan of all active notifications.
        String packageName = sbn.getPackageName();

        //parse who is the current playing/paused music service.
        MusicManager.parseNotification(getActiveNotifications());

        // Per-call parse results; each branch fills them from EXTRA_TITLE and EXTRA_TEXT, and the
        // empty defaults remain when an extra is absent and the matching flag is set.
        boolean isTitleNull = false;
        boolean isTextNull = false;
        String extraTitle = "";
        String extraText = "";

        // Every package starting with com.android. is dropped here, before any app branch is
        // tested.
        if (packageName.startsWith("com.android.")) {
            return;
        }

        // The branches form an else-if chain of contains() tests, so order matters: a package
        // matching several strings goes only to the first.
        if (packageName.contains(PACKAGENAME_WECHAT)) {

            int id = sbn.getId();
            if (DEBUG)
                Log.i(TAG, "sbn.getId() = " + sbn.getId());
            // Notifications with id 40 are dropped before the preference is read.
            if (id == 40) {
                return;
            }


            // The stored flag, defaulting to false, gates forwarding; the cast assumes the stored
            // value is a Boolean.
            if ((Boolean)SPUtils.get(getBaseContext(),"wechat_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_WECHAT_NOTIFICATION");
                // setPackage makes the broadcast explicit to this app's own package, so only its
                // receivers get it.
                mIntent.setPackage(getPackageName());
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
                // Without text nothing is sent, even if a title exists.
                if (isTextNull) {
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_WECHAT - isTextNull = " + isTextNull);
                    return;
                }
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_WECHAT - extraText = " + extraText);
                // The title is prefixed only when the text does not already contain it: title
                // "Ann" with text "Ann: hi" sends "Ann: hi", and with text "hi" also sends "Ann:
                // hi". An empty title is always contained, so the text goes alone.
                if (!isTitleNull) {
                    if (extraText.contains(extraTitle)) {
                        mIntent.putExtra("has_content", true);
                        mIntent.putExtra("push_content", extraText);
                        sendBroadcast(mIntent);
                    } else {
                        mIntent.putExtra("has_content", true);
                        mIntent.putExtra("push_content", extraTitle + ": " + extraText);
                        sendBroadcast(mIntent);
                    }
                } else {
                    mIntent.putExtra("has_content", true);
                    mIntent.putExtra("push_content", extraText);
                    sendBroadcast(mIntent);
                }
            }

        }else if(packageName.contains(PACKAGENAME_QQ)||packageName.contains(PACKAGENAME_QQ_I)||packageName.contains(PACKAGENAME_QQ_HD)||packageName.contains(PACKAGENAME_QQ_LITE)){

            // Same gating and title/text extraction as the WeChat branch, under the
            // qq_notification key and the QQ action.
            if ((Boolean)SPUtils.get(getBaseContext(),"qq_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_QQ_NOTIFICATION");
                mIntent.setPackage(getPackageName());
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

                if (DEBUG) Log.i(TAG, "PACKAGENAME_QQ - isTitleNull = " + isTitleNull);
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_QQ - extraTitle = " + extraTitle);
                if (isTextNull) {
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_QQ - isTextNull = " + isTextNull);
                    return;
                }
                // split(":") drops trailing empty strings, so "Ann:hi" gives two parts and is sent
                // unchanged. "Ann: hi: ok" gives three parts and "Ann:" gives one, and both of
                // those get the title prefix instead.
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_QQ - extraText = " + extraText);

                // text already in "sender:message" form is sent as it is
                if (extraText.split(":").length == 2) {
                    mIntent.putExtra("has_content", true);
                    mIntent.putExtra("push_content", extraText);
                    sendBroadcast(mIntent);
                } else {

                    if (!isTitleNull) {
                        mIntent.putExtra("has_content", true);
                        mIntent.putExtra("push_content", extraTitle + ": " + extraText);
                        sendBroadcast(mIntent);
                    } else {
                        mIntent.putExtra("has_content", true);
                        mIntent.putExtra("push_content", extraText);
                        sendBroadcast(mIntent);
                    }
                }
            }

        }
        else if(packageName.contains(PACKAGENAME_FACEBOOK)||packageName.contains(PACKAGENAME_FACEBOOK_LITE)){

            // The fb_notification key also gates the PACKAGENAME_MESSAGE branch below, so one
            // setting switches both branches.
            if ((Boolean)SPUtils.get(getBaseContext(),"fb_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_FACEBOOK_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                } else {
                    isTextNull = true;
                }

                // Only EXTRA_TEXT is used here; the title is never read, so pushed content carries
                // no sender prefix.
                if (isTextNull) {
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_FACEBOOK - isTextNull = " + isTextNull);
                    return;
                }
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_FACEBOOK - extraText = " + extraText);

                // skip the "tap for options" placeholder text
                if (extraText.equalsIgnoreCase("點按查看選項")||
                        extraText.equalsIgnoreCase("轻触可查看选项")||
                        extraText.equalsIgnoreCase("Tap for options")||
                        extraText.equalsIgnoreCase("Tik voor opties")||
                        extraText.equalsIgnoreCase("Коснитесь, чтобы посмотреть меню")||
                        extraText.equalsIgnoreCase("Toca para ver las opciones")||
                        extraText.equalsIgnoreCase("Toca para obteres opções")||
                        extraText.equalsIgnoreCase("Appuyez pour afficher les options")||
                        extraText.equalsIgnoreCase("Für weitere Optionen antippen")){
                    return;
                }

                // The placeholder test needs an exact, case-insensitive match of the whole text;
                // longer text that merely contains a phrase is still sent.
                mIntent.putExtra("has_content", true);
                mIntent.putExtra("push_content", extraText);
                sendBroadcast(mIntent);
            }


        }
        else if(packageName.contains(PACKAGENAME_MESSAGE)||packageName.contains(PACKAGENAME_MESSAGE_LITE)){

            // The id filter runs before the preference read: the orca package passes only id 10000
            // and the mlite package only id 0. The contains(PACKAGENAME_MESSAGE) test comes first,
            // so a name containing both strings gets the 10000 rule.
            int id = sbn.getId();
            if (DEBUG)
                Log.i(TAG, "sbn.getId() = " + sbn.getId());


            if(packageName.contains(PACKAGENAME_MESSAGE)){
                if(id!=10000){
                    return;
                }
            }else if(packageName.contains(PACKAGENAME_MESSAGE_LITE)){
                if(id!=0){
                    return;
                }
            }



            // Shares the fb_notification key with the Facebook branch but sends a separate action,
            // with text only.
            if ((Boolean)SPUtils.get(getBaseContext(),"fb_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_FACEBOOK_MESSAGE_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                } else {
                    isTextNull = true;
                }

                if (isTextNull) {
                    if (DEBUG) Log.i(TAG, "isTextNull = " + isTextNull);
                    return;
                }
                if (DEBUG) Log.i(TAG, "extraText = " + extraText);

                mIntent.putExtra("has_content", true);
                mIntent.putExtra("push_content", extraText);
                sendBroadcast(mIntent);
            }

        }
        else if(packageName.contains(PACKAGENAME_TWITTER)){
            // Reads only EXTRA_TEXT; the title never reaches the pushed content.
            if ((Boolean)SPUtils.get(getBaseContext(),"twitter_notification",false)) {
                Intent mIntent = new Intent("com.fenrenex.ACTION_TWITTER_NOTIFICATION");
                mIntent.setPackage(getPackageName());

                // A null text ends handling without any log, unlike the other branches.
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                } else
                    return;

                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_TWITTER - extraText = " + extraText);

                // Empty text is dropped before the repeat filter, so it never becomes
                // lastTwitterText.
                if (extraText.equals(""))
                    return;

                // drop the same text repeated within one second
                if (extraText.equals(lastTwitterText)) {
                    // A duplicate also refreshes lastTwitterTime, so the window slides: the same
                    // text posted at 0, 800 and 1600 ms is forwarded only at 0, because each later
                    // gap to the previous post is 800 ms.
                    if ((System.currentTimeMillis() - lastTwitterTime) < 1000) {
                        lastTwitterTime = System.currentTimeMillis();
                        return;
                    }
                    // The same text after a gap of 1000 ms or more is forwarded and restarts the
                    // window.
                    lastTwitterTime = System.currentTimeMillis();

                } else {
                    // Only the latest text is remembered, so A, B, A within one second forwards
                    // all three.
                    lastTwitterTime = System.currentTimeMillis();
                    lastTwitterText = extraText;
                }

                mIntent.putExtra("has_content", true);
                mIntent.putExtra("push_content", extraText);
                sendBroadcast(mIntent);
            }
        }
        else if(packageName.contains(PACKAGENAME_WHATSAPP)){  //WhatsApp

            // WhatsApp filters run in this order: missing text, summary phrases, empty text,
            // repeats, then title formatting.
            if ((Boolean)SPUtils.get(getBaseContext(),"whatsapp_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_WHATSAPP_NOTIFICATION");
                mIntent.setPackage(getPackageName());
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
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_WHATSAPP - isTextNull = " + isTextNull);
                    return;
                }
                // The summary filter below uses contains(), so any text holding one of the phrases
                // is dropped, wherever the phrase appears.
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_WHATSAPP - extraText = " + extraText);



                // skip the "N new messages" summary notifications
                if(extraText.contains("条新信息")
                        ||extraText.contains("個新訊息")
                        ||extraText.contains("new messages")
                        ||extraText.contains("neue Nachrichten")
                        ||extraText.contains("mensajes nuevos")
                        ||extraText.contains("nouveaux messages")
                        ||extraText.contains("nieuwe berichten")
                        ||extraText.contains("mensagens não lidas")
                        ||extraText.contains("новых сообщения")
                        ||extraText.contains("новых сообщений"))  return;

                // Empty text and the repeat filter come after the summary filter, so dropped
                // summaries leave lastWhatsAppText and lastWhatsAppTime unchanged.
                if(extraText.equals("")){
                    return;
                }
                // Same sliding one-second repeat filter as the Twitter branch: a repeat within
                // 1000 ms of the previous identical post is dropped and still moves
                // lastWhatsAppTime forward.
                if(extraText.equals(lastWhatsAppText)){
                    if((System.currentTimeMillis()-lastWhatsAppTime)<1000){
                        lastWhatsAppTime =  System.currentTimeMillis();
                        return;
                    }
                    lastWhatsAppTime =  System.currentTimeMillis();
                }else{
                    lastWhatsAppTime =  System.currentTimeMillis();
                    lastWhatsAppText = extraText;
                }

                if (!isTitleNull) {
                    // A title holding both ( and ) is joined to the text with no separator, e.g.
                    // title "X (2)" and text "hi" give "X (2)hi", while other titles give "X: hi".
                    if(extraTitle.contains("(")&&extraTitle.contains(")")){
                        mIntent.putExtra("has_content", true);
                        mIntent.putExtra("push_content", extraTitle + extraText);
                        sendBroadcast(mIntent);
                    }else{
                        mIntent.putExtra("has_content", true);
                        mIntent.putExtra("push_content", extraTitle + ": " + extraText);
                        sendBroadcast(mIntent);
                    }

                } else {
                    mIntent.putExtra("has_content", true);
                    mIntent.putExtra("push_content", extraText);
                    sendBroadcast(mIntent);
                }
            }
        }
        else if(packageName.contains(PACKAGENAME_INSTAGRAM)){

            // Text-only forwarding under instagram_notification, with no placeholder, summary or
            // repeat filtering.
            if ((Boolean)SPUtils.get(getBaseContext(),"instagram_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_INSTAGRAM_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    extraText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                } else {
                    isTextNull = true;
                }

                if (isTextNull) {
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_INSTAGRAM - isTextNull = " + isTextNull);
                    return;
                }
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_INSTAGRAM - extraText = " + extraText);


                mIntent.putExtra("has_content", true);
                mIntent.putExtra("push_content", extraText);
                sendBroadcast(mIntent);

            }
        } else if(packageName.contains(PACKAGENAME_LINE)){

            // The id is only logged; unlike the WeChat and PACKAGENAME_MESSAGE branches, this
            // branch filters nothing by id.
            int id = sbn.getId();
            if (DEBUG)
                Log.i(TAG, "PACKAGENAME_LINE - sbn.getId() = " + id);

            if ((Boolean)SPUtils.get(getBaseContext(),"line_notification",false)) {

                Intent mIntent = new Intent("com.fenrenex.ACTION_LINE_NOTIFICATION");
                mIntent.setPackage(getPackageName());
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
                    if (DEBUG)
                        Log.i(TAG, "PACKAGENAME_LINE - isTextNull = " + isTextNull);
                    return;
                }
                if (DEBUG)
                    Log.i(TAG, "PACKAGENAME_LINE - extraText = " + extraText);


                // has_content is set once; the content is "title: text", or the bare text when the
                // title is missing.
                mIntent.putExtra("has_content", true);
                if (isTitleNull)
                    mIntent.putExtra("push_content", extraText);
                else
                    mIntent.putExtra("push_content", extraTitle + ": " + extraText);
                sendBroadcast(mIntent);
            }
        } else if(packageName.contains("com.tencent.androidqqmail")){ // TencentMail
            // Mail branches differ from the chat ones: they send no has_content extra, join with
            // ":" and no space, and send even without text. Title "Bob" with no text gives
            // "Bob:null", and neither extra gives a null push_content.
            if ((Boolean)SPUtils.get(getBaseContext(),"mail_notification",false)) {
                String msg = null;
                String name = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    msg = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    name = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent mIntent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("push_content", name != null ? name + ":" + msg : msg);
                sendBroadcast(mIntent);
            }
        }
        else if(packageName.contains("com.netease.mobimail") || packageName.contains("com.netease.mail") || (packageName.contains("com.netease") && packageName.contains("mail"))){ //netmail
            // The third clause, com.netease plus mail anywhere in the name, also covers both
            // explicit names.
            if ((Boolean)SPUtils.get(getBaseContext(),"mail_notification",false)) {
                String msg = null;
                String name = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    msg = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    name = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent mIntent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("push_content", name != null ? name + ":" + msg : msg);
                sendBroadcast(mIntent);
            }
        }
        else if(packageName.contains("com.microsoft.office.outlook")){ //outlook
            // Same mail format and mail_notification key as the other mail clients.
            if ((Boolean)SPUtils.get(getBaseContext(),"mail_notification",false)) {
                String msg = null;
                String name = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    msg = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    name = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent mIntent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("push_content", name != null ? name + ":" + msg : msg);
                sendBroadcast(mIntent);
            }
        }
        else if(packageName.contains("com.android.email")){
            {
                // This branch sends without reading mail_notification; otherwise it builds content
                // like the other mail branches.
                String msg = null;
                String name = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    msg = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    name = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }

                Intent mIntent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("push_content", name != null ? name + ":" + msg : msg);
                sendBroadcast(mIntent);
            }
        }
        else if(packageName.contains("com.google.android.gm")){ //gmail
            // Content is built the same way and the action is shared with all mail branches, so a
            // receiver cannot tell which mail client posted.
            if ((Boolean)SPUtils.get(getBaseContext(),"mail_notification",false)) {
                String msg = null;
                String name = null;
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                    msg = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
                if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                    name = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                }


                Intent mIntent = new Intent("com.fenrenex.ACTION_MAIL_NOTIFICATION");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("push_content", name != null ? name + ":" + msg : msg);
                sendBroadcast(mIntent);
            }
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals only log; no broadcast is sent when a forwarded notification goes away.
        if(sbn!=null)
            Log.i(TAG, "onNotificationRemoved() - " + sbn.getPackageName());
    }


    /**
     * The system calls this when it binds the listener, after which posted and removed callbacks
     * are delivered.
     */
    @Override
    public void onListenerConnected() {
        if (DEBUG) Log.i(TAG, "onListenerConnected()");
        super.onListenerConnected();
        listenerConnected = true;

    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // Cleared when the system unbinds the listener; posted callbacks stop until it reconnects.
        listenerConnected = false;
    }




    /**
     * Logs and defers to the superclass when the app's task is removed; it does not stop the
     * service itself.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (DEBUG) Log.i(TAG, "onTaskRemoved()");
        super.onTaskRemoved(rootIntent);
    }


}
