// Stand-in for the Play services ads SDK's binder interface IRewardedVideoAdListener (no registry serves it):
// the rewarded video listener; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface RewardedVideoAdListener extends IInterface {

    abstract class Stub extends Binder implements RewardedVideoAdListener {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.reward.client.IRewardedVideoAdListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RewardedVideoAdListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RewardedVideoAdListener) {
                return (RewardedVideoAdListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements RewardedVideoAdListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
