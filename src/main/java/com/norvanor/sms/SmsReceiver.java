/*
 * Listens for incoming SMS while a login or account screen is active and hands a four-digit
 * verification pin from a message mentioning "BBM" to that screen. The static register and
 * unregister methods share one receiver and the registering context between them. register always
 * undoes any earlier registration first. onReceive uses the stored context's type to choose the
 * activity that receives the pin as an intent extra.
 */
package com.norvanor.sms;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.garrobex.ids.EditActivity;
import com.norvanor.log.Logger;
import com.norvanor.setup.BbmLoginActivity;
import com.norvanor.setup.LoginWrapperActivity;
import com.norvanor.ui.activities.SettingsAccountActivity;
import com.norvanor.util.PermissionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small receiver for catching incoming SMS messages
 */
public final class SmsReceiver extends BroadcastReceiver {

    /**
     * Context from the latest register call; onReceive checks its type to pick the target
     * activity, and register passes it to unregister to undo the previous registration.
     */
    private static Context context;
    /**
     * Non-null once a receiver has been created and not yet removed by unregister; isListening
     * reports exactly this.
     */
    private static SmsReceiver receiver;

    /**
     * Finds the first run of four consecutive digits, so a body "BBM code 58213" yields "5821".
     */
    private final Pattern pinPattern = Pattern.compile("(\\d{4})");

    public static boolean isListening() {
        return (receiver != null);
    }

    /**
     * The receiver is registered on the given context, so that same context is what unregister
     * needs later.
     */
    public static SmsReceiver register(final Context context) {

        if (context == null) {
            return null;
        }

        // Ensure we are not already listening
        unregister(SmsReceiver.context);

        SmsReceiver.context = context;

        if (PermissionUtils.hasPermission(context, Manifest.permission.RECEIVE_SMS)) {
            try {

                receiver = new SmsReceiver();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                // registerReceiver returns a sticky broadcast matching the filter if one exists;
                // here it is only logged.
                Intent intent = context.registerReceiver(receiver, intentFilter);

                if (intent != null) {
                    Logger.debug("Found intent for SMS");
                }
                Logger.debug("Added SMS listener");
            } catch (Exception ex) {
                Logger.error(ex, "Error occured try to register SMS reciever");
            }
        } else {
            Logger.warn("User has not grant permission to recieve SMS");
        }
        return receiver;
    }

    /**
     * With no receiver this only drops the stored context; with a null context and a live receiver
     * it returns and leaves both fields untouched.
     */
    public static void unregister(Context rcontext) {
        if ((rcontext == null) || (receiver == null)) {
            if (receiver == null) {
                context = null;
            }
            return;
        }
        try {
            Logger.debug("Removing SMS listener");
            rcontext.unregisterReceiver(receiver);
            Logger.debug("Removed SMS listener");
        } catch (Exception ex) {
            Logger.error(ex, "Error trying to remove SMS reciever");
        } finally {
            // Cleared in finally so a failing unregisterReceiver still leaves the class not
            // listening and register can start over.
            receiver = null;
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug( "Recieved and SMS message");
        // The action is rechecked because onReceive can be called with any intent the receiver is
        // handed.
        if ((intent == null) || !"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        if (!intent.hasExtra("pdus")) {
            Logger.debug(  "No sms data found");
            return;
        }
        final Class bbmLoginActivityClass;

        // The target activity follows the type of the registering context; messages arriving while
        // any other context holds the registration are ignored.
        if (SmsReceiver.context instanceof LoginWrapperActivity) {
            bbmLoginActivityClass = BbmLoginActivity.class;
        }
        else if (SmsReceiver.context instanceof SettingsAccountActivity) {
            bbmLoginActivityClass = EditActivity.class;
        }
        else {
            return;
        }

        try {
            // "pdus" holds one raw PDU per message part, and each part is parsed and matched on
            // its own in the loop below.
            Object[] pdu = (Object[]) intent.getExtras().get("pdus");

            if (pdu == null) {
                Logger.debug(   "No sms data found");
                return;
            }

            for (Object object : pdu) {
                if (object instanceof byte[]) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);
                    if (sms != null) {
                        String body = sms.getDisplayMessageBody();
                        // Only bodies containing "BBM" are searched, so unrelated texts holding
                        // four digits start nothing.
                        if (!TextUtils.isEmpty(body) && body.contains("BBM")) {

                            final Matcher pinMatcher = pinPattern.matcher(body);

                            if (pinMatcher.find()) {
                                String pin;

                                pin = pinMatcher.group(1);

                                if (!TextUtils.isEmpty(pin)) {
                                    Logger.debug( "Found verification pin");
                                    Intent bbmLoginIntent = new Intent(context,
                                            bbmLoginActivityClass);
                                    bbmLoginIntent.putExtra("pin", pin);
                                    // CLEAR_TOP with SINGLE_TOP lets an existing instance of the
                                    // target activity at the top of the stack receive the pin
                                    // through onNewIntent rather than stacking a new copy.
                                    bbmLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(bbmLoginIntent);
                                }
                            }

                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Parse or launch failures are logged and swallowed so the broadcast still completes.
            Logger.error(ex, "Error waiting for SMS verfication code");
        }

    }
}
