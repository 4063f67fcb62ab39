/*
 * Wraps the callback-based IDS API in RxJava Singles and Completables for fetching and clearing
 * tokens, running a challenge before a token fetch, reading the account phone number and adding a
 * phone through SMS start and verify steps. The token, clear and challenge wrappers create a
 * RequestId, pass it to the IDS call, and act only on callbacks carrying that id while the emitter
 * is still live. Failures surface as IdsTokenFailure, which the two transformers rewrite into
 * IdsFailure for callers. addPhone calls IDS synchronously and maps non-zero result codes to
 * string resources through errorMessageIds.
 */
@file:JvmName("IdsAssetSharing")

package com.norvanor.assetssharing

import android.content.Context
import android.util.Patterns
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import com.garrobex.ids.IChallengeCallback
import com.garrobex.ids.IClearTokenCallback
import com.garrobex.ids.IDS
import com.garrobex.ids.IFailureCallback
import com.garrobex.ids.IGetPropertiesCallback
import com.garrobex.ids.IGetTokenCallback
import com.garrobex.ids.Ln
import com.garrobex.ids.RequestId
import com.garrobex.ids.SmsRequestType
import com.garrobex.ids.TokenParam
import com.norvanor.R
import com.norvanor.assetssharing.token.IdsTokenFailure
import com.norvanor.assetssharing.token.IdsToken
import com.norvanor.wallet.exception.IdsFailure

/**
 * Third property name requested by PhoneNumberSource; the private setter means only this file can
 * change it.
 */
var phoneUrn: String = "urn:bbid:phone"
    private set

fun getToken(type: String, appliesTo: String): Single<IdsToken> {
    return Single.create { emitter ->
        val id = RequestId()
        try {
            // Both callbacks compare callbackId with the id passed here, so a callback answering a
            // different request is ignored; the isDisposed check stops emission after the
            // subscriber has gone.
            IDS.ids_get_token(null, type, appliesTo, IGetTokenCallback { callbackId, token, tokenParams ->
                if (id.requestId == callbackId && !emitter.isDisposed) {
                    // The secret comes from the TOKEN_SECRET param, or is empty when IDS returns
                    // none.
                    emitter.onSuccess(IdsToken(true, token, extractTokenSecret(tokenParams)))
                }
            }, IFailureCallback { callbackId, code, info ->
                if (id.requestId == callbackId && !emitter.isDisposed) {
                    emitter.onError(IdsTokenFailure(code, info))
                }
            }, id)
        } catch (t: Throwable) {
            // A synchronous throw from the IDS call becomes IdsTokenFailure with code -1, so callers
            // see one error type.
            emitter.onError(IdsTokenFailure(-1, "Unknown Error: ${t.message}"))
        }
    }
}

fun clearAndGetToken(type: String, appliesTo: String): Single<IdsToken> {
    // clearToken completes on its failure and exception paths too, so a failed clear still leads
    // into the fetch; Single.create defers the IDS get call until the clear has completed.
    return clearToken(type, appliesTo).andThen(getToken(type, appliesTo))
}

fun clearToken(type: String, appliesTo: String): Completable {
    return Completable.create { emitter ->
        val id = RequestId()
        try {
            IDS.ids_clear_token(null, type, appliesTo, IClearTokenCallback { callbackId, resultCode ->
                if (id.requestId == callbackId && !emitter.isDisposed) emitter.onComplete()
            }, IFailureCallback { callbackId, resultCode, info ->
                Ln.d("Clear Token Failed $callbackId $resultCode $info")
                // The failure callback checks neither id nor disposal; it logs and completes, so
                // the error never reaches subscribers.
                emitter.onComplete()
            }, id)
        } catch (e: Throwable) {
            Ln.d("Clear Token throws Exception %s", e)
            emitter.onComplete()
        }
    }
}

fun challengeThenGetToken(providerType: String, appliesTo: String): Single<IdsToken> {
    // The challenge value is discarded; flatMap subscribes to getToken only after the challenge
    // succeeds, so a challenge error skips the token fetch.
    return Single.create(ChallengeSource()).flatMap { getToken(providerType, appliesTo) }
}

fun extractTokenSecret(params: Array<TokenParam>): String {
    return (params.find { it.name == "TOKEN_SECRET" }?.value) ?: ""
}

fun getPhoneNumber(): Single<String> {
    return Single.create(PhoneNumberSource)
}

fun startPhoneVerification(context: Context, phoneNumber: String): Completable {
    return addPhone(context, SmsRequestType.RequestType.IDS_BBID_SMS_START, phoneNumber, null)
}

fun verifyPhoneCode(context: Context, phoneNumber: String, code: String?): Completable {
    return addPhone(context, SmsRequestType.RequestType.IDS_BBID_SMS_VERIFY, phoneNumber, code)
}

private fun addPhone(context: Context, requestType: SmsRequestType.RequestType, phoneNumber: String, code: String?): Completable {
    return Completable.create { emitter ->
        val result = IDS.ids_add_phone(phoneNumber, code, requestType)
        if (result == 0) emitter.onComplete()
        else {
            // For example, result 50508 resolves to ids_sms_invalid_ver_code, while a code absent
            // from the map, such as 1, falls back to ids_unknown_error.
            val message = context.getString(getErrorMessageIds()[result] ?: R.string.ids_unknown_error)
            emitter.onError(IdsTokenFailure(result, message))
        }
    }
}

fun getErrorMessageIds(): Map<Int, Int> {
    return errorMessageIds
}

fun <T> failureSingleTransformer(): SingleTransformer<T, T> {
    // The unchecked cast lets one shared instance serve every T, because the transformer only
    // rewrites errors and never touches values.
    return FailureSingleTransformer as SingleTransformer<T, T>
}

fun failureFlowableTransformer(): CompletableTransformer {
    return FailureFlowableTransformer
}

/**
 * Without a try/catch here, a synchronous throw from ids_challenge is caught by Single.create and
 * delivered as an ordinary onError.
 */
private class ChallengeSource(private val challengeType: Int = 0) : SingleOnSubscribe<Int> {
    override fun subscribe(emitter: SingleEmitter<Int>) {
        val id = RequestId()
        IDS.ids_challenge(null, challengeType, IChallengeCallback { callbackId, challenge ->
            if (id.requestId == callbackId && !emitter.isDisposed) {
                emitter.onSuccess(challenge)
            }
        }, IFailureCallback { callbackId, code, info ->
            if (id.requestId == callbackId && !emitter.isDisposed) {
                emitter.onError(IdsTokenFailure(code, info))
            }
        }, id)
    }
}

// IDS result codes mapped to user-facing messages
private val errorMessageIds: Map<Int, Int> = mapOf(
        50504 to R.string.ids_phone_exists_message,
        50505 to R.string.ids_password_incorrect,
        50506 to R.string.ids_sms_server_unreachable,
        50507 to R.string.ids_sms_server_unreachable_ver,
        50508 to R.string.ids_sms_invalid_ver_code,
        50509 to R.string.ids_invalid_phone_number,
        50510 to R.string.ids_sms_too_many_ver_attempts,
        50511 to R.string.ids_sms_expired_ver_code,
        50512 to R.string.ids_sms_too_many_ver_code,
        50513 to R.string.ids_sms_invalid_phone_number,
        50514 to R.string.ids_sms_invalid_phone_format)

private object PhoneNumberSource : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        val id = RequestId()
        // Requests three properties in one call; the callback emits the first value matching
        // Android's Patterns.PHONE, or an empty string when none match, without checking the
        // request id or disposal.
        IDS.ids_get_properties_from_server(null, 0, arrayOf("urn:bbid:secondaryid", "urn:bbid:username", phoneUrn), IGetPropertiesCallback { callbackId, properties ->
            val phoneNumber = properties.map { it.value }.firstOrNull { Patterns.PHONE.matcher(it).matches() } ?: ""
            emitter.onSuccess(phoneNumber)
        }, IFailureCallback { callbackId, code, info ->
            emitter.onError(IdsTokenFailure(code, info))
        }, id)
    }
}

private object FailureFlowableTransformer : CompletableTransformer {
    override fun apply(upstream: Completable): CompletableSource {
        // An IdsTokenFailure is rethrown as IdsFailure with the same resultCode and info. Any other
        // error passes through unchanged.
        return upstream.onErrorResumeNext { e: Throwable ->
            if (e is IdsTokenFailure) {
                Completable.error(IdsFailure(e.resultCode, e.info))
            } else {
                Completable.error(e)
            }
        }
    }
}

/**
 * Applies the same IdsTokenFailure to IdsFailure mapping to Singles; it is typed on Any so
 * failureSingleTransformer can cast this single instance to any element type.
 */
private object FailureSingleTransformer : SingleTransformer<Any, Any> {
    override fun apply(upstream: Single<Any>): SingleSource<Any> {
        return upstream.onErrorResumeNext { e: Throwable ->
            if (e is IdsTokenFailure) {
                Single.error(IdsFailure(e.resultCode, e.info))
            } else {
                Single.error(e)
            }
        }
    }
}
