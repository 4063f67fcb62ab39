/*
 * Lets a partner app request one contact. It checks the app id passed as appId, opens a
 * single-contact picker, and sends the chosen contact's registration id back by launching a VIEW
 * intent on a response URL. onCreate validates the intent. onStart builds contactInfoValue from a
 * PartnerAppTracker and watches it until the trust level is known; once the app is trusted, it
 * requests a partner token into contextValue and starts the picker. onActivityResult then watches
 * selectedIdValue, contactInfoValue and contextValue together and acts once the token is
 * non-empty, and onStop disposes contactInfoValue.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.PartnerAppTracker;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;

public class SendContactInfoToPartnerAppActivity extends BaliWatchedActivity
{
    private String partnerAppId;
    private ComputedValue<AppInfo> contactInfoValue;
    private ComputedValue<Long> selectedIdValue;
    /**
     * Caller-supplied context, passed unchanged into the response URL.
     */
    private String context;
    /**
     * Starts empty. The token callback registered in onStart writes the partner token here, and
     * the result watcher waits while it is empty.
     */
    private ObservableValue<String> contextValue = new ObservableValue("");

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When finishIfFalse returns true for a missing intent or appId, the activity finishes and
        // no fields are read.
        if (UiUtils.finishIfFalse(this, (intent != null) && (intent.getStringExtra("appId") != null), ""))
        {
            finish();
        }
        else
        {
            this.partnerAppId = intent.getStringExtra("appId");
            // A blank id such as "  " trims to empty and shows the invalid-request dialog, which
            // leaves context unset.
            if ((this.partnerAppId != null) && (TextUtils.isEmpty(this.partnerAppId.trim()))) {
                showInvalidRequestDialog();
            } else {
                this.context = intent.getStringExtra("context");
            }
        }
    }

    public void onStart()
    {
        super.onStart();

        final PartnerAppTracker tracker = new PartnerAppTracker(this.partnerAppId);
        // Rebuilt on each onStart and disposed in onStop.
        this.contactInfoValue = new ComputedValue((byte)0)
        {
            protected final Object compute()
                    throws ObservableException
            {
                return tracker.getState();
            }
        };
        ConditionalMonitor.startWatching(new Condition()
        {
            public final boolean test()
                    throws ObservableException
            {
                // The result reports whether the state was acted on: false while trustLevel is
                // MAYBE, and true after the NO dialog or after the picker is launched.
                boolean isHandled = false;

                AppInfo contactInfo = (AppInfo)SendContactInfoToPartnerAppActivity.this.contactInfoValue.get();
                if (contactInfo.trustLevel == TriState.MAYBE)
                {
                    isHandled = false;
                }
                else if (contactInfo.trustLevel == TriState.NO)
                {
                    SendContactInfoToPartnerAppActivity.this.showInvalidRequestDialog();
                    isHandled = true;
                }
                else
                {
                    // The token callback is registered before the token request is sent; it fills
                    // contextValue, which the result watcher depends on.
                    Alaskaki.getPrimaryDataStore().addConsumer(PartnerAppUtils.createTokenCallback(SendContactInfoToPartnerAppActivity.this.contextValue));

                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.generatePartnerToken(SendContactInfoToPartnerAppActivity.this.partnerAppId));
                    Intent intent = new Intent(SendContactInfoToPartnerAppActivity.this, SelectContactActivity.class);

                    // The picker is limited to one contact, and request code 1 matches the only
                    // case handled in onActivityResult.
                    intent.putExtra("com.norvanor.onlyone", true);
                    intent.putExtra("com.norvanor.showifbusy", true);
                    SendContactInfoToPartnerAppActivity.this.startActivityForResult(intent, 1);
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    public void onStop()
    {
        if (this.contactInfoValue != null) {
            this.contactInfoValue.dispose();
        }
        super.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.debug("TPA: onActivityResult: " + resultCode + " req: " + requestCode + " data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult", SendContactInfoToPartnerAppActivity.class);
        // Anything other than RESULT_OK, including a cancelled picker, ends the flow.
        if (resultCode != Activity.RESULT_OK)
        {
            finish();
        }
        else
        {
            switch (requestCode)
            {
                case 1:
                    // The picker returns its choice under the selectedcontacts keys, not the
                    // selecteduris and selectedpins keys used elsewhere.
                    final ArrayList<String> selectedUris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
                    final ArrayList<String> selectedPins = data.getStringArrayListExtra("com.norvanor.selectedcontactspins");

                    this.selectedIdValue = new ComputedValue((byte)0)
                    {
                        protected final Object compute()
                                throws ObservableException
                        {
                            // Prefers the first URI's user regId, then the first PIN's
                            // conversation regId, and otherwise 0. With two URIs, only the first
                            // is used.
                            Long result = Long.valueOf(0L);
                            if ((selectedUris != null) && (selectedUris.size() > 0))
                            {
                                String uri = (String)selectedUris.get(0);
                                result = Alaskaki.getDataModel().getUser(uri).regId;
                            }
                            else if ((selectedPins != null) && (selectedPins.size() > 0))
                            {
                                String pin = (String)selectedPins.get(0);
                                result = Long.valueOf(ConversationText.findConversationByName(pin).regId);
                            }
                            return result;
                        }
                    };
                    ConditionalMonitor.startWatching(new Condition()
                    {
                        public final boolean test()
                                throws ObservableException
                        {
                            boolean isHandled = false;

                            long selectedId = ((Long)SendContactInfoToPartnerAppActivity.this.selectedIdValue.get()).longValue();
                            AppInfo contactInfo = (AppInfo)SendContactInfoToPartnerAppActivity.this.contactInfoValue.get();

                            String selectedName = (String)SendContactInfoToPartnerAppActivity.this.contextValue.get();
                            // An empty contextValue means no token has arrived yet, so nothing is
                            // sent.
                            boolean hasRequestId = !TextUtils.isEmpty(selectedName);
                            if (!hasRequestId)
                            {
                                isHandled = false;
                            }
                            else
                            {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // The URL combines the partner's invokeUrl, the selected id as a
                                // decimal string, the caller's context and the token.
                                String uri = PartnerAppUtils.buildContactPickerResponseUrl(contactInfo.invokeUrl, String.valueOf(selectedId), SendContactInfoToPartnerAppActivity.this.context, selectedName);

                                intent.setData(Uri.parse(uri));
                                Logger.debug("Invoke TPA Uri: " + uri + " in " + SendContactInfoToPartnerAppActivity.class.getName());
                                try
                                {
                                    SendContactInfoToPartnerAppActivity.this.startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    // A missing handler is only logged, and the activity still
                                    // finishes below.
                                    Logger.info("Invoke TPA failed in " + SendContactInfoToPartnerAppActivity.class.getName());
                                    Logger.logJson(e);
                                }
                                SendContactInfoToPartnerAppActivity.this.finish();
                                isHandled = true;
                            }
                            return isHandled;
                        }
                    });

                    break;
            }
        }
    }

    private void showInvalidRequestDialog()
    {
        // Cancelling the dialog finishes the activity, so an invalid request ends the flow.
        PartnerAppUtils.showCancelableDialog(this, getString(R.string.partner_app_invalid_request_dialog), getString(R.string
                .partner_app_not_registered_dialog_title), new DialogInterface.OnCancelListener()
        {
            public final void onCancel(DialogInterface dialog)
            {
                SendContactInfoToPartnerAppActivity.this.finish();
            }
        });
    }
}
