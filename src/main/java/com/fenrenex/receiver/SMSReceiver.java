/*
 * Forwards incoming SMS as a package-scoped app broadcast, only when the "message_notification"
 * preference is on. The forwarded intent carries "has_content" and, when the bundle is present,
 * "push_content" made of the sender's name from BluetoothLeService and the joined message bodies.
 * The broadcast is sent even with no bundle, with has_content false.
 */
package com.fenrenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

public class SMSReceiver extends BroadcastReceiver {

    public static final String TAG = SMSReceiver.class.getSimpleName();
    public static final boolean DEBUG = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DEBUG) Log.i(TAG, "onReceive() - " + action);
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            // The preference defaults to false when unset, so nothing is forwarded until it is
            // enabled.
            if (!(boolean) SPUtils.get(context, "message_notification", false)) return;
            Intent i = new Intent("com.fenrenex.ACTION_RECV_SMS");
            i.setPackage(context.getPackageName());
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                // No push_content is attached in this case; receivers must check has_content
                // first.
                i.putExtra("has_content", false);
                if (DEBUG) Log.i(TAG, "bundle == null");
            } else {
                i.putExtra("has_content", true);
                // Each PDU is one part of the message; parts are parsed and read in array order.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msg = new SmsMessage[pdus.length];
                if (DEBUG) Log.i(TAG, "pdus.length = " + pdus.length);
                // Grows with each part, so after the loop it holds every body joined in order.
                String msgTxt = "";
                for (int j = 0; j < pdus.length; j++) {
                    msg[j] = SmsMessage.createFromPdu((byte[]) pdus[j]);
                    msgTxt += msg[j].getMessageBody();

                    // The parts of a long message are joined in order, so the whole text is sent.
                    i.putExtra("push_content", BluetoothLeService.getSMSName(msg[j].getOriginatingAddress()) + ": " + msgTxt);
                }
            }
            // Limited to this app's package by setPackage above.
            context.sendBroadcast(i);

        }
    }

}
