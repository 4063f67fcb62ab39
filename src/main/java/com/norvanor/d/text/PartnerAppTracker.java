/*
 * Tracks the state of one partner app by id and publishes its AppInfo into an observable holder.
 * The monitor reads the app from the data model. At trust level NO it sends one add request and
 * registers a listener whose add response restarts the monitor; later NO results and every other
 * level are published. MAYBE makes isSatisfied return false, and any other level returns true.
 */
package com.norvanor.d.text;

import com.norvanor.Alaskaki;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.TriState;
import com.norvanor.util.ObservableValue;

public final class PartnerAppTracker {
    boolean addSent = false;
    String partnerId;
    ObservableValue<AppInfo> stateHolder = new ObservableValue<>(new AppInfo());
    ConsumerListener responseListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            if (message.type.equals("partnerAppAddResponse")) {
                Logger.debug("TPA: PartnerAppAddResponse - result: ", message.payload.optString("result"));
                // Restarting the monitor makes it read the app again after the add.
                PartnerAppTracker.this.refreshTask.start();
            }
        }

        @Override
        public final void onClosed() {
        }
    };
    ConditionalMonitor refreshTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean satisfied = true;
            AppInfo info = Alaskaki.getDataModel().getPartnerApp(PartnerAppTracker.this.partnerId);
            if (info.trustLevel == TriState.NO) {
                // addSent limits each tracker to one add request. The first NO result is not
                // published, so the holder keeps its initial AppInfo until a later evaluation.
                if (!PartnerAppTracker.this.addSent) {
                    PartnerAppTracker.this.addSent = true;
                    // The listener is registered before the request is sent, so the response
                    // cannot arrive before anyone is listening.
                    Alaskaki.getPrimaryDataStore().addConsumer(PartnerAppTracker.this.responseListener);
                    Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.PartnerAppAdd(PartnerAppTracker.this.partnerId));
                } else {
                    PartnerAppTracker.this.stateHolder.setValue(info);
                }
            } else {
                PartnerAppTracker.this.stateHolder.setValue(info);
                if (info.trustLevel == TriState.MAYBE) {
                    satisfied = false;
                }
            }
            return satisfied;
        }
    };

    public PartnerAppTracker(String tpaId) {
        this.partnerId = tpaId;
        // A null id becomes the empty string, so the lookup always gets a non-null key.
        if (this.partnerId == null) {
            this.partnerId = "";
        }
        this.refreshTask.start();
    }

    public final AppInfo getState() throws NullPointerException {
        return this.stateHolder.get();
    }
}
