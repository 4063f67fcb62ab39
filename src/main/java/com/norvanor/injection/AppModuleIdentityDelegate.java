/*
 * Implements IdentityDelegate on top of IdsAssetSharing: the user id is the phone number, the id
 * pair is the token and secret of one named token, and account linking, device registration and
 * logout map to phone verification and token calls.
 */
package com.norvanor.injection;

import com.norvanor.assetssharing.IdsAssetSharing;
import com.norvanor.assetssharing.token.IdsToken;
import com.norvanor.wallet.IdentityDelegate;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.Pair;

final class AppModuleIdentityDelegate implements IdentityDelegate {
    final AlaskakiModule appModule;

    AppModuleIdentityDelegate(AlaskakiModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final Single<String> getUserId() {
        return IdsAssetSharing.getPhoneNumber().compose(IdsAssetSharing.failureSingleTransformer());
    }

    @Override
    public final Single<Pair<String, String>> getIdPairs() {
        // The same two identifiers are used by logout, so the token read here is the one cleared
        // there; the pair's first holds the token, its second the secret.
        return IdsAssetSharing.getToken("BBIDAuthN_1", "urn:bbid:v1:xplatform-bbmapi").compose(IdsAssetSharing.failureSingleTransformer()).map(new Function<IdsToken, Pair<String, String>>() {
            @Override
            public final Pair<String, String> apply(IdsToken idsToken) throws Exception {
                return new Pair(idsToken.token, idsToken.secret);
            }
        });
    }

    @Override
    public final Completable linkAccount(String countryCode, String code) {
        // Uses the app kept by AlaskakiModule as the context for verification.
        return IdsAssetSharing.verifyPhoneCode(this.appModule.app, countryCode, code).compose(IdsAssetSharing.failureFlowableTransformer());
    }

    @Override
    public final Completable registerDevice(String phoneNumber) {
        return IdsAssetSharing.startPhoneVerification(this.appModule.app, phoneNumber).compose(IdsAssetSharing.failureFlowableTransformer());
    }

    @Override
    public final Completable logout() {
        // The clear result is returned as is, without a failure transformer.
        return IdsAssetSharing.clearToken("BBIDAuthN_1", "urn:bbid:v1:xplatform-bbmapi");
    }
}
