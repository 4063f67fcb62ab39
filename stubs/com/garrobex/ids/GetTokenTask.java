// Stand-in for the identity kit's token request: asks the identity server for a token that applies to a relying party, keeps
// it in TokenTempCache and hands it to the caller.
package com.garrobex.ids;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GetTokenTask implements IDS.AzRequestHelper {
    private final String identityProviderId;
    private final String appliesTo;
    private final RequestId requestId;
    private final IGetTokenCallback callback;
    private final IFailureCallback failureCallback;

    GetTokenTask(String identityProviderId, String appliesTo, RequestId requestId, IGetTokenCallback callback, IFailureCallback failureCallback) {
        this.identityProviderId = identityProviderId;
        this.appliesTo = appliesTo;
        this.requestId = requestId;
        this.callback = callback;
        this.failureCallback = failureCallback;
    }

    @Override
    public Uri.Builder buildUri(Uri.Builder builder) {
        return builder.appendPath("token");
    }

    @Override
    public PostBody addParams(PostBody body) {
        return body.add("grant_type", "id_token").add("refresh_token", IDS.getStorage().getRefreshToken())
                .add("applies_to", appliesTo);
    }

    @Override
    public void failure(int requestId, int result, String info, int serverErrorCode) {
        failureCallback.call(requestId, result, info);
    }

    @Override
    public void success(String nonce, Map<String, String> params) {
        String token = params.get("token");
        List<TokenParam> tokenParams = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"token".equals(e.getKey())) {
                tokenParams.add(new TokenParam(e.getKey(), e.getValue()));
            }
        }
        TokenParam[] array = tokenParams.toArray(new TokenParam[0]);
        long expiresIn = 3600;
        try {
            expiresIn = Long.parseLong(params.get("expires_in"));
        } catch (NumberFormatException e) {
            Ln.w("GetTokenTask - no expires_in for %s", TokenTempCache.e(appliesTo));
        }
        TokenTempCache.put(appliesTo, token, array, System.currentTimeMillis() + expiresIn * 1000);
        callback.call(requestId.getRequestId(), token, array);
    }
}
