/*
 * Turns phone-state broadcasts into app broadcasts for ringing, answered and idle, only when the
 * "call_notification" preference is on. Static timestamps suppress repeat broadcasts of the same
 * state within 2000 ms. For one device-name prefix, an idle that follows ringing by under 3000 ms
 * is not sent at once: the handler sends it twice instead, at 2 and 4 seconds. A new ringing
 * cancels any pending delayed idle.
 */
package com.fenrenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenrenex.app.MyApplication;
import com.fenrenex.utils.SPUtils;

public class IncomingReceiver extends BroadcastReceiver {

    public static final String TAG = IncomingReceiver.class.getSimpleName();
    public static final boolean DEBUG = true;

    /**
     * Static, so the suppression windows hold across receiver instances within the process; 0
     * means no broadcast yet.
     */
    private static long BROAD_INCOMING_TIME = 0;
    private static long BROAD_OFFHOOK_TIME = 0;
    private static long BROAD_IDLE_TIME = 0;

    /**
     * Instance fields, unlike the timestamps: a pending delayed idle can be cancelled only through
     * the same instance that posted it.
     */
    Handler idleHandler = new Handler(Looper.getMainLooper());
    Runnable runnable;
    static final int timeout = 2000;

    int sendCount =0;

    public IncomingReceiver() {
        // Each run sends one idle broadcast and posts itself again while sendCount is below 2, so
        // one post gives two sends: count 0 sends and becomes 1, then 1 sends and becomes 2 and
        // stops.
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.fenrenex.ACTION_INCOMING_IDLE");
                MyApplication.getContext().sendBroadcast(intent);
                if(DEBUG) Log.i(TAG, "incoming idle send: " + sendCount);
                sendCount++;

                if(sendCount<2) idleHandler.postDelayed(runnable, timeout);
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (DEBUG) Log.i(TAG, "onReceive() : " + action + "  " + System.currentTimeMillis());

        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            if (!(boolean) SPUtils.get(context, "call_notification", false)) return;

            Bundle bundle = intent.getExtras();
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);

            if (state == null) return;
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (DEBUG) Log.i(TAG, "EXTRA_STATE_RINGING");

                idleHandler.removeCallbacks(runnable);
                // Reset so the next delayed idle sequence again sends twice.
                sendCount =0;

                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // A null number neither sends nor updates the timestamp, so a later broadcast
                // carrying the number still gets through.
                if (System.currentTimeMillis() - BROAD_INCOMING_TIME > timeout && incomingNumber != null) {
                    Intent ringingIntent = new Intent("com.fenrenex.ACTION_INCOMING_RINGING");
                    ringingIntent.setPackage(context.getPackageName());
                    ringingIntent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
                    context.sendBroadcast(ringingIntent);
                    BROAD_INCOMING_TIME = System.currentTimeMillis();
                } else {
                    if (DEBUG) Log.e(TAG, incomingNumber == null ? "number is null" : "BROAD_INCOMING_TIME is busy");
                }


            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {                //接听
                if (DEBUG) Log.i(TAG, "EXTRA_STATE_OFFHOOK");
                // The timestamp below is updated even when the send is skipped, so steady repeats
                // within 2000 ms of each other keep being skipped.
                if (System.currentTimeMillis() - BROAD_OFFHOOK_TIME > timeout) {
                    context.sendBroadcast(new Intent("com.fenrenex.ACTION_INCOMING_OFFHOOK"));
                }
                BROAD_OFFHOOK_TIME = System.currentTimeMillis();

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {     //挂断
                if (DEBUG) Log.i(TAG, "EXTRA_STATE_IDLE");

                long now = System.currentTimeMillis();
                long incomingGap =  now - BROAD_INCOMING_TIME;

                if ( now - BROAD_IDLE_TIME > timeout) {

                    String deviceName = (String) SPUtils.get(context, "device_name","");
                    // Example: ringing sent at t, idle at t+1500 gives incomingGap 1500; if the
                    // stored name starts with the prefix, the idle is delayed and sent at t+3500
                    // and t+5500, otherwise it is sent now.
                    if(deviceName.isEmpty() || incomingGap >=3000  || !deviceName.startsWith("MSMP161")) {
                        context.sendBroadcast(new Intent("com.fenrenex.ACTION_INCOMING_IDLE"));
                    } else { // send idle twice, 2 seconds apart, starting after 2 seconds

                        idleHandler.postDelayed(runnable, timeout);
                    }

                }
                // Updated whether or not anything was sent or scheduled.
                BROAD_IDLE_TIME = System.currentTimeMillis();
            }
        }

    }

}
