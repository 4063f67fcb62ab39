/*
 * Creates a bearer-authenticated client from a token response and prepares one cached delete
 * request to the server URL that the response carries.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.responses.TokenResponse
import io.reactivex.Completable

class AssetServerConnection private constructor(
        deleteUrl: String,
        api: AssetServiceApi) {

    constructor(
            token: TokenResponse
    ) : this(
            token.assetServerUrl ?: error("Cannot retrieve asset server url"),
            createAssetServiceApi(token.token ?: error("Cannot retrieve asset server token")))

    val completable: Completable

    init {
        // A missing URL or token, or a URL that is not absolute HTTP or HTTPS, throws
        // IllegalStateException while the object is being built.
        if ((deleteUrl.startsWith("http://") || deleteUrl.startsWith("https://"))) {
        } else {
            error("Invalid delete url")
        }

        completable = api.deleteAvatarSuccess(deleteUrl)
                .cache()
    }
}
