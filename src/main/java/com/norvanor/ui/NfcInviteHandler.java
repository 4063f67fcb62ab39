package com.norvanor.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.util.Base64;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.StringUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * NFC Utility class for pushing an invitation to the UI layer, down to a receiving device via
 * android beam.
 */
public final class NfcInviteHandler implements NfcAdapter.OnNdefPushCompleteCallback, ConsumerListener {
    private static final ApiClient.Requests.InviteCreate.Type nfcInviteType = ApiClient.Requests.InviteCreate.Type.Nfc;
    /**
     * Self id the current invite was made for; the monitor compares it to spot a user switch.
     */
    private String userId;
    private byte[] inviteBytes = null;
    private String inviteId = null;
    /**
     * Weak, so the static instance does not keep an activity alive. It starts empty until
     * getInstance sets it.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static NfcInviteHandler instance;

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		    Activity activity = activityRef.get();
		    if (activity == null) {
			    // Once the activity is gone the listener unregisters itself; getInstance registers it
			    // again when a new activity attaches.
			    Alaskaki.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
		    } else {
			    if (key.equals("add_contact_on_tap")) {
				    updateNfcMessage(activity);
			    }
		    }
	    }
    };

    private final ObservableMonitor monitor = new ObservableMonitor((byte) 0) {
        @Override
        protected void evaluate() {
            if (StringUtils.isEmpty(userId)) {
                userId = Alaskaki.getDataModel().getSelfUser().uri;
            }

            // An invite exists but the self id has changed: the old invite is removed and a new
            // one is requested. It arrives later through onMessage.
            if (!StringUtils.isEmpty(inviteId) && !ObjectUtil.areEqual(userId, Alaskaki.getDataModel().getSelfUser().uri)) {
                final BbmdsModel model = Alaskaki.getDataModel();

                // Remove invite if user has switched
                model.sendRequest(DefaultModel.inviteCancelled(inviteId));
                inviteId = "";
                inviteBytes = null;
                userId = Alaskaki.getDataModel().getSelfUser().uri;

                // Create a new invite for the new user
                model.sendRequest(DefaultModel.inviteCreate(nfcInviteType));
            }
        }
    };

    /**
     * Private; created only through getInstance. It registers for data store messages, starts the
     * monitor and watches preferences.
     */
    private NfcInviteHandler() {
        Alaskaki.getPrimaryDataStore().addConsumer(this);
        monitor.start();
		Alaskaki.getDefaultPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private NdefMessage createNdefMessage() {

        // One external-type record whose payload is inviteBytes.
        NdefRecord rtdRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
		        "brarovia.com:bbm.52cb44481874219d".getBytes(),
		        "BBMInvitation".getBytes(),
		        inviteBytes);

        NdefMessage ndef = new NdefMessage(
		        new NdefRecord[]{rtdRecord});
        return ndef;
    }

    @Override
    public void onMessage(ServiceLayerMessage message) {
	    // Don't do anything if NFC is not supported, or if this is not an inviteCreated message
        if (NfcAdapter.getDefaultAdapter(Alaskaki.getInstance()) == null
                || message.type.compareToIgnoreCase("inviteCreated") != 0) {
            return;
        }
        Logger.info("NFC: nfcInvite message recieved");
        // Store the payload of the message we have received
        JSONObject payload = message.payload;
        try {
            // The invite is Base64 without line breaks. If "id" is missing, inviteBytes has
            // already been replaced while inviteId keeps its old value.
            inviteBytes = Base64.decode(payload.getString("invite"), Base64.NO_WRAP);
            inviteId = payload.getString("id");
            updateNfcMessage(activityRef.get());
        } catch (Exception ex) {
            Logger.error(ex, "NFC: Exception decoding the invite string", new Object[0]);
        }
    }

    /**
     * Returns whether or not nfc added contact is enabled in the user preferences.
     *
     * @return True if the user preference for NFC Added contact is enabled
     */
    private static boolean isAddContactOnTap() {
        // Treated as enabled when the preference has never been set.
        return Alaskaki.getDefaultPreferences().getBoolean("add_contact_on_tap", true);
    }

    @Override
    public void onClosed() {
    }

	/**
	 * Add additional information to the Ndef message if enabled in preferences
	 * If disabled we remove the data in the message and then we remove the invite
	 * @param activity Current activity
	 */
    public void updateNfcMessage(Activity activity) {
        Logger.info("NFC: setOrRemoveNfcNDefPushMessage");
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(Alaskaki.getInstance());
        if (adapter == null) {
            Logger.warn("NFC: no nfc adapter found");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            Logger.warn("NFC: activity finishing or null");
            return;
        }
        try {
            if (isAddContactOnTap() && !StringUtils.isEmpty(inviteId) && inviteBytes != null) {
                adapter.setNdefPushMessage(createNdefMessage(), activity);
                Logger.info("NFC: ndef message set when nfcId and invitesString are both null");
            } else if (isAddContactOnTap()) {
                if (StringUtils.isEmpty(inviteId)) {
                    Alaskaki.getDataModel().sendRequest(DefaultModel.inviteCreate(nfcInviteType));
                    // Also resets inviteBytes and inviteId.
                    clearNfcPushMessage(activity);
                    Logger.info("NFC: ndef invite sent");
                } else {
                    adapter.setNdefPushMessage(createNdefMessage(), activity);
                    Logger.info("NFC: ndef message set");
                }
            } else if(!StringUtils.isEmpty(inviteId)) {
                Alaskaki.getDataModel().sendRequest(DefaultModel.inviteCancelled(inviteId));
                inviteId = "";
                inviteBytes = null;
                adapter.setNdefPushMessage(null, activity);
                Logger.info("NFC: ndef message removed");
            }
        } catch (Exception ex) {
            Logger.error(ex, "Exception caught trying to set or remove an NFC Message", new Object[0]);
        }
    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {
        Logger.info("NFC:  onNdefPushComplete");
        // A finished beam uses up the invite. It is confirmed and dropped, and a fresh one is
        // requested if the preference is on.
        Alaskaki.getDataModel().sendRequest(DefaultModel.inviteSent(inviteId));

        inviteId = "";
        inviteBytes = null;
        if (isAddContactOnTap()) {
            Alaskaki.getDataModel().sendRequest(DefaultModel.inviteCreate(nfcInviteType));
        }
    }

    private void clearNfcPushMessage(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(Alaskaki.getInstance());
        // The push message can only be cleared on an activity that is still running.
        if (adapter == null || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            adapter.setNdefPushMessage(null, activity);
            inviteBytes = null;
            inviteId = "";
            Logger.info("NFC: ndef message removed");
        } catch (Exception ex) {
            // Ignore this exception
        }
    }

	/**
	 * Gets an instance of the NfcInviteHandler and connects it to the currently active activity
	 * @param activity activity to connect with this object
	 * @return instance NfcInviteHandler instance
	 */
	public static NfcInviteHandler getInstance(Activity activity) {
		if (instance == null) {
			instance = new NfcInviteHandler();
		}
		// Switching activities clears the old activity's message. Because that also empties
		// inviteId, the updateNfcMessage call below requests a new invite when the preference is
		// on.
		if (instance.activityRef.get() != activity) {
			// Purge message from old activity
			instance.clearNfcPushMessage(instance.activityRef.get());
		}
		instance.activityRef = new WeakReference<Activity>(activity);
		Alaskaki.getDefaultPreferences().registerOnSharedPreferenceChangeListener(instance.preferenceListener);
		// Set message for new activity
		instance.updateNfcMessage(activity);
	    return instance;
    }
}
