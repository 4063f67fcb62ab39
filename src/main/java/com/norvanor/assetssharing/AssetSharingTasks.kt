/*
 * Uploads pending shared photos and avatars to an asset server through RxJava chains, and deletes
 * the avatar there. A shared photo is hashed with CRC32C, an upload token is fetched from the bus
 * client, the file is uploaded, and on success a SendSharedPicture request goes to bbmds; the
 * photo's work completes only once its recent update reports Sent. An avatar upload fetches a
 * download token, uploads the file with its variants, reports the asset info back, then asks bbmds
 * to change the avatar to the local path. Avatar upload and delete both set the global
 * UploadingStateHolder flag while running and clear it when they end, and outcomes are reported to
 * the event tracker.
 */
package com.norvanor.assetssharing

import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.assetssharing.error.AssetSharingException
import com.norvanor.assetssharing.error.toCompletableError
import com.norvanor.assetssharing.events.createUploadFailedEvent
import com.norvanor.assetssharing.responses.AssetInfo
import com.norvanor.assetssharing.responses.AvatarAssetUrl
import com.norvanor.assetssharing.responses.TokenResponse
import com.norvanor.assetssharing.token.AssetsToken
import com.norvanor.assetssharing.token.IdsTokenFailure
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.FeedMessage
import com.norvanor.chat.ApiClient
import com.norvanor.log.Logger
import com.norvanor.async2.AssetSchedulers
import com.norvanor.async2.ExponentialBackoff
import com.norvanor.async2.TrackedObservables
import com.norvanor.timeline.ChangeAvatarMapper
import com.norvanor.timeline.SharePhotoMapper
import com.norvanor.timeline.TimelineRepository
import com.norvanor.timeline.UploadTokenMapper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response
import java.util.UUID

/**
 * The flags are fixed at construction: uploadPending gates pending photo uploads, enabled backs
 * isAssetSharingAvatar, and timelineUploadEnabled only has an effect together with
 * timelineApiEnabled.
 */
class AssetSharingTasks(
    private val bbmds: BbmdsModel,
    private val tracker: EventTracker,
    private val busClient: AssetTokenApi,
    val uploadPending: Boolean,
    private val enabled: Boolean,
    private val timelineUploadEnabled: Boolean) {
    // Always off, so every timeline branch falls back to the bus or does nothing.
    private val timelineApiEnabled = false
    /**
     * Takes one snapshot of the recent updates, keeps those that are pending shared photos for the
     * local URI, and runs one upload chain per distinct message. The true argument delays errors,
     * so one failed photo does not cancel the others and the failure is reported once all have
     * finished.
     */
    fun uploadPendingSharedPhoto(timeline: TimelineRepository): Completable {
        if (uploadPending) {
            Logger.info("AssetSharingService Start uploading pending shared photo to asset sharing")
            // share() lets the snapshot read and each photo's sent-status watch attach to a single
            // upstream subscription while they overlap.
            val recentUpdates = TrackedObservables.fromList(bbmds.observeRecentUpdate()).share()
            return recentUpdates.take(1).map { list -> list.filter { recentUpdate -> recentUpdate.isPendingSharedPhoto(bbmds.localUri) } }.concatMapIterable(ListPassthrough).distinct().flatMapCompletable({
                Logger.info("AssetSharingService doUploadPhoto")
                // Cached so the file is hashed once, even though both the token fetch and the
                // upload subscribe to it.
                val sharedPhotoHash = Crc32cUtils.crc32cOfFile(it.path).subscribeOn(AssetSchedulers.getAssetScheduler()).cache()
                val getBusUploadToken = sharedPhotoHash.flatMap(InvokeUploadFunction(UploadTokenFetcher(this, timeline, it))).cache()
                // Cached because it is subscribed twice, by the result handler below and by the
                // returned completable; without cache() the file would be uploaded twice.
                val uploading = sharedPhotoHash.flatMap(AttachBusTokenUpload(getBusUploadToken, it)).cache()
                // On success the handler sends SendSharedPicture; failures are only logged here
                // and still reach the returned completable through the second subscription.
                uploading.observeOn(AndroidSchedulers.mainThread()).subscribe(UploadResultHandler(this, it))
                // Completes once the shared update is reported as sent.
                uploading.flatMapCompletable(TimelineAvatarRequest(this, timeline, it)).andThen(recentUpdates.filter(SentUpdateFinder(it)).take(1).singleOrError().toCompletable())
            }, true)
        } else {
            Logger.info("AssetSharingService Ignore uploading pending shared photo")
            return Completable.complete()
        }
    }

    /**
     * Avatars go through asset sharing only while the avatar flag is on.
     */
    val isAssetSharingAvatar: Boolean
        get() = enabled

    /**
     * Uploads the avatar at path, given its CRC32C, and keeps the uploading flag set meanwhile.
     */
    fun uploadAvatarAsset(hash: ByteArray, mimeType: String, path: String): Completable =
        HashUploadChain(this, mimeType, path).apply(hash).doOnSubscribe(SetAvatarFlagOn).doFinally(ResetAvatarFlag())

    /**
     * A null error reports a successful upload.
     */
    fun trackAvatarUpload(e: Throwable?, size: Long, startTime: Long, mimeType: String) =
        UploadTrackingHandler(this, startTime, size, mimeType).accept(e)

    /**
     * Sends the change-avatar request with the given path immediately, on the calling thread.
     */
    fun requestChangeAvatar(path: String) = SetAvatarPathAction(this, path).run()

    /**
     * Builds the avatar delete flow; nothing runs until the returned Completable is subscribed.
     */
    fun deleteAvatarAsset(regId: Long, timelineRepository: TimelineRepository): Completable =
        AvatarUpdateFlow(this, timelineRepository).apply(regId)

    /**
     * Reads the current recent-update list synchronously rather than waiting for a new emission.
     */
    fun hasPendingSharedPhoto(): Boolean = HasMyPendingUpdate(this).invoke()

    /**
     * When the timeline API is used, the FQDN is refreshed before the API is obtained, and each
     * call sends a fresh random app id, run on a new thread.
     */
    fun updateTimelineAvatar(timelineRepository: TimelineRepository): Completable {
        return if (timelineApiEnabled) {
            val appId = UUID.randomUUID().toString()
            timelineRepository.refreshFqdn()
            timelineRepository.api.flatMapCompletable(ChangeAvatarMapper(appId)).subscribeOn(Schedulers.newThread())
        } else Completable.complete()
    }

    /**
     * Waits for the cached token, then uploads the message's file with the given hash and a MIME
     * type derived from its path.
     */
    private class AttachBusTokenUpload(
        private val uploadSingle: Single<AssetsToken>,
        private val recentUpdate: FeedMessage) : Function<ByteArray, Single<AvatarAssetUrl>> {
        override fun apply(t: ByteArray): Single<AvatarAssetUrl> = uploadSingle.flatMap { busToken -> AssetUpload(busToken, recentUpdate.path, t, getMimeType(recentUpdate.path)).uploadResult }
    }

    private class UploadTokenFetcher(
        private val service: AssetSharingTasks,
        private val timelineRepository: TimelineRepository,
        private val it: FeedMessage) : (ByteArray) -> Single<AssetsToken> {
        /**
         * The timeline token needs both flags and sends the checksum as hex; otherwise the bus
         * token is used.
         */
        override fun invoke(fileBytes: ByteArray): Single<AssetsToken> = if (service.timelineApiEnabled && service.timelineUploadEnabled) {
            Logger.info("AssetSharingService using timeline upload token")
            val mimeType = getMimeType(it.path)
            val fileCheckSum = Crc32cUtils.toHex(fileBytes)
            timelineRepository.refreshFqdn()
            timelineRepository.api.observeOn(Schedulers.newThread()).flatMap(UploadTokenMapper(mimeType,
                fileCheckSum))
        } else {
            Logger.info("AssetSharingService using bus upload token")
            // Retries with exponential backoff only for errors that shouldRetryHttpRequest
            // accepts; any other error ends the chain at once.
            service.busClient.fetchUploadToken(getMimeType(it.path), fileBytes).retryWhen(ExponentialBackoff.retryWithBackoff(::shouldRetryHttpRequest))
        }
    }

    private class UploadTrackingHandler(
        private val service: AssetSharingTasks,
        private val startTime: Long,
        private val size: Long,
        private val mimeType: String) : Consumer<Throwable?> {
        override fun accept(e: Throwable?) {
            if (e == null) {
                // Duration in milliseconds since startTime, e.g. a start at 1000 and a finish at
                // 3500 records 2500.
                val duration = System.currentTimeMillis() - startTime
                val props = mutableMapOf<String, Any>("fileSize" to size, "uploadDuration" to duration, "mimeType" to mimeType)
                val event = BBMEvent.Builder().apply { eventName = "BBM::ASSETS_SHARING::AVATAR::UPLOAD_SUCCESS"; customProperties = props; plentyEnabled = true }.build()
                service.tracker.initialize(event)
            } else {
                // The failed step label comes from the exception itself for AssetSharingException,
                // is fixed for IdsTokenFailure, and falls back to "Unknown Steps"; a null message
                // is reported as "Unknown".
                when (e) {
                    is AssetSharingException -> service.tracker.initialize(createUploadFailedEvent(size, mimeType, e.step, e.message ?: "Unknown"))
                    is IdsTokenFailure -> service.tracker.initialize(createUploadFailedEvent(size, mimeType, "ids token failure", e.message ?: "Unknown"))
                    else -> service.tracker.initialize(createUploadFailedEvent(size, mimeType, "Unknown Steps", e.message ?: "Unknown"))
                }
            }
        }
    }

    /**
     * Used as the result callback of a Single, so a null assetUrl means the upload failed and e
     * holds the error.
     */
    private class UploadResultHandler(private val service: AssetSharingTasks, private val it: FeedMessage) : BiConsumer<AvatarAssetUrl, Throwable> {
        override fun accept(assetUrl: AvatarAssetUrl?, e: Throwable?) {
            if (assetUrl != null) {
                Logger.info("Upload succeeded for ${it.id}")
                service.bbmds.sendRequest(ApiClient.Requests.SendSharedPicture(assetUrl.directUrl, it.id))
            } else {
                Logger.error(e, "Failed to upload")
            }
        }
    }

    private class TimelineAvatarRequest(
        private val service: AssetSharingTasks,
        private val timelineRepository: TimelineRepository,
        private val it: FeedMessage) : Function<AvatarAssetUrl, Completable> {
        /**
         * A null directUrl is sent as an empty string; when the timeline API is off this completes
         * at once, so the caller goes straight to waiting for the Sent status.
         */
        override fun apply(t: AvatarAssetUrl): Completable {
            return if (service.timelineApiEnabled) {
                val uri = t.directUrl.orEmpty()
                val text = it.description
                val appId = UUID.randomUUID().toString()
                timelineRepository.refreshFqdn()
                timelineRepository.api.flatMapCompletable(SharePhotoMapper(uri, text, appId))
            } else Completable.complete()
        }
    }

    /**
     * Runs in doFinally of the avatar upload, so the flag clears on completion, error or disposal.
     */
    private class ResetAvatarFlag : Action {
        override fun run() {
            UploadingStateHolder.setUploading(false)
        }
    }

    private object IsTrueFilter : Predicate<Boolean> {
        override fun test(t: Boolean) = t
    }

    /**
     * Runs only after the upload and the asset info update have completed, telling bbmds to switch
     * the avatar to the local path.
     */
    private class AvatarUriSaver(private val service: AssetSharingTasks, private val uri: String) : Action {
        override fun run() {
            service.bbmds.sendRequest(ApiClient.Requests.requestChangeAvatar(uri))
        }
    }

    // Deletes the avatar on the bus and reports the outcome.
    private class AvatarUpdateFlow(private val service: AssetSharingTasks, private val timelineRepository: TimelineRepository) : Function<Long, Completable> {
        /**
         * The token fetch is cached because both branches subscribe to it; without cache() the bus
         * would be called twice. A non-2xx response becomes an HttpException, failing both
         * branches. A 2xx response always triggers DeleteAvatar, but the server connection step
         * runs only for exactly 200 with a body, so for example a 204 with no body deletes locally
         * and skips that step.
         */
        override fun apply(p1: Long): Completable {
            val fetchToken = service.busClient.fetchToken().flatMap(ResponseToSingleMapper).cache()
            val saveAvatarState = fetchToken.observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(AvatarDeleteCompletion(this))
            val saveAvatarUri = fetchToken.filter(SuccessfulResponseFilter).flatMapCompletable(ResponseBodyExtractor)
            // The uploading flag is set on subscribe and cleared on completion, error or disposal. doOnEvent records
            // whether the merged work succeeded or failed.
            return Completable.mergeArray(saveAvatarState, saveAvatarUri).doOnEvent(AvatarDeleteEventHandler(this)).doFinally(ClearUploadingFlag).doOnSubscribe(MarkUploading)
        }

        /**
         * A null error means both merged branches completed; a failure records the error message,
         * or "Unknown error" when it has none.
         */
        private class AvatarDeleteEventHandler(private val flow: AvatarUpdateFlow) : Consumer<Throwable?> {
            override fun accept(e: Throwable?) {
                if (e == null) {
                    val event = BBMEvent.Builder().apply { eventName = "BBM::ASSETS_SHARING::AVATAR::DELETE_SUCCESS"; plentyEnabled = true }.build()
                    flow.service.tracker.initialize(event)
                    flow.service.updateTimelineAvatar(flow.timelineRepository)
                } else {
                    val message = e.message ?: "Unknown error"
                    val props = mutableMapOf<String, Any>("message" to message)
                    val event = BBMEvent.Builder().apply { eventName = "BBM::ASSETS_SHARING::AVATAR::DELETE_FAILED"; customProperties = props; plentyEnabled = true }.build()
                    flow.service.tracker.initialize(event)
                }
            }
        }

        private object ClearUploadingFlag : Action {
            override fun run() {
                UploadingStateHolder.setUploading(false)
            }
        }

        private object MarkUploading : Consumer<Disposable> {
            override fun accept(p1: Disposable) {
                UploadingStateHolder.setUploading(true)
            }
        }

        /**
         * The response content is ignored; reaching this point means the token fetch succeeded.
         */
        private class AvatarDeleteCompletion(private val flow: AvatarUpdateFlow) : Function<Response<*>, Completable> {
            override fun apply(t: Response<*>): Completable = Completable.fromAction { flow.service.bbmds.sendRequest(ApiClient.Requests.DeleteAvatar()) }
        }

        private object ResponseBodyExtractor : Function<Response<TokenResponse>, Completable> {
            /**
             * SuccessfulResponseFilter has already required a body, so the exception covers only a
             * body that is missing despite that check.
             */
            override fun apply(t: Response<TokenResponse>) = (t.body() ?: throw IllegalStateException("Invalid response body from BUS")).let(::AssetServerConnection).completable
        }

        private object SuccessfulResponseFilter : Predicate<Response<*>> {
            /**
             * Requires exactly 200, unlike ResponseToSingleMapper, which accepts any 2xx code.
             */
            override fun test(t: Response<*>) = t.code() == 200 && t.body() != null
        }

        private object ResponseToSingleMapper : Function<Response<TokenResponse>, Single<Response<TokenResponse>>> {
            override fun apply(t: Response<TokenResponse>): Single<Response<TokenResponse>> = if (t.isSuccessful) Single.just(t) else Single.error(HttpException(t))
        }
    }

    private class ClearAvatarAction(private val service: AssetSharingTasks) : Action {
        override fun run() {
            service.bbmds.sendRequest(ApiClient.Requests.requestChangeAvatar(""))
        }
    }

    private class HashUploadChain(
        private val service: AssetSharingTasks,
        private val mimeType: String,
        private val path: String) : Function<ByteArray, Completable> {
        /**
         * Fetches the download token with backoff, then maps errors so that tracking can tell
         * which step failed.
         */
        override fun apply(t: ByteArray): Completable {
            Logger.debug("AssetSharingService Hash Calculated $t")
            return service.busClient.fetchDownloadToken(mimeType, t)
                .retryWhen(ExponentialBackoff.retryWithBackoff(::shouldRetryHttpRequest))
                .onErrorResumeNext { e: Throwable ->
                    when {
                        // HTTP failures are wrapped with the step "get asset server's token",
                        // which UploadTrackingHandler reports as the failed step.
                        e is HttpException -> Single.error<AssetsToken>(AssetSharingException(e.message, e, "get asset server's token"))
                        // Other runtime exceptions are unwrapped to their cause when they have
                        // one. IdsTokenFailure is passed through as is so it keeps its own tracking
                        // label.
                        e !is IdsTokenFailure && e is RuntimeException -> Single.error<AssetsToken>(e.cause ?: e)
                        else -> Single.error<AssetsToken>(e)
                    }
                }
                .flatMapCompletable { uploadAvatarVariants(it, t) }
        }

        /**
         * Cached so later subscribers get the stored outcome instead of repeating the upload; the
         * avatar change is requested on the main thread after the info update succeeds.
         */
        private fun uploadAvatarVariants(token: AssetsToken, fileHash: ByteArray): Completable {
            val upload = AssetWithVariantsUpload(token, path, fileHash, mimeType)
            Logger.info("AssetSharingService Performing Upload Avatar")
            return upload.uploadResult.flatMapCompletable(AvatarInfoUpdate(service)).observeOn(AndroidSchedulers.mainThread()).andThen(
                Completable.fromAction(AvatarUriSaver(service, path))).cache()
        }

    }

    private class AvatarInfoUpdate(private val service: AssetSharingTasks) : (AssetInfo) -> Completable {
        override fun invoke(it: AssetInfo): Completable {
            Logger.info("AssetSharingService Download url retrieved, update avatar info $it")
            // Retries without delay as long as shouldRetryHttpRequest accepts the error; a final
            // error is converted with the step label "update avatar info", and doOnEvent only logs
            // the outcome.
            return service.busClient.notifyUploadComplete(it).retry(::shouldRetryHttpRequest).onErrorResumeNext(toCompletableError("update avatar info")).doOnEvent { e ->
                if (e != null) {
                    Logger.error(e, "AssetSharingService error put avatar info")
                } else {
                    Logger.info("AssetSharingService put avatar info success")
                }
            }
        }
    }

    private class HasMyPendingUpdate(private val service: AssetSharingTasks) : () -> Boolean {
        override fun invoke(): Boolean {
            return service.bbmds.observeRecentUpdate().get().any { it.isPendingSharedPhoto(service.bbmds.localUri) }
        }
    }

    /**
     * Identity mapping that lets concatMapIterable emit each message of the snapshot list
     * separately.
     */
    private object ListPassthrough : Function<List<FeedMessage>, List<FeedMessage>> {
        override fun apply(t: List<FeedMessage>) = t
    }

    /**
     * Sets the shared uploading flag when an avatar upload is subscribed; ResetAvatarFlag clears
     * it.
     */
    private object SetAvatarFlagOn : Consumer<Disposable> {
        override fun accept(p1: Disposable) {
            UploadingStateHolder.setUploading(true)
        }
    }

    private class SetAvatarPathAction(private val service: AssetSharingTasks, private val path: String) : Action {
        override fun run() {
            service.bbmds.sendRequest(ApiClient.Requests.requestChangeAvatar(path))
        }
    }

    /**
     * Matches the same message id only once its status is Sent; other messages in the list do not
     * count.
     */
    private class SentUpdateFinder(private val update: FeedMessage) : Predicate<List<FeedMessage>> {
        override fun test(messages: List<FeedMessage>): Boolean {
            return messages.any { it.id == update.id && it.status == FeedMessage.RecentUpdateStatus.Sent }
        }
    }

    /**
     * Adapts a Kotlin function type to the RxJava Function interface expected by flatMap.
     */
    private class InvokeUploadFunction(private val function: (ByteArray) -> Single<AssetsToken>) : Function<ByteArray, Single<AssetsToken>> {
        override fun apply(t: ByteArray) = function.invoke(t)
    }
}
