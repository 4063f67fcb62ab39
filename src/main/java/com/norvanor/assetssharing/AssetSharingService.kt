/*
 * Runs avatar changes, avatar deletions and photo shares in a background Android service that
 * queues one Completable per start command and runs them strictly one after another. onCreate
 * first uploads any pending shared photo, then starts draining the queue. Each finished task
 * triggers the next, and the service stops itself once the queue is empty or a task fails. Work is
 * subscribed on the asset scheduler but observed on the main thread, so the queue is only touched
 * there. Remote-config flags choose between the asset-sharing path and the older request path.
 */
package com.norvanor.assetssharing

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.widget.Toast
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.norvanor.R
import com.norvanor.assetssharing.token.IdsToken
import com.norvanor.async2.AssetSchedulers
import com.norvanor.async2.TrackedObservables
import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.injection.AppComponent
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.log.Logger
import com.norvanor.timeline.TimelineRepository
import java.io.File
import java.util.LinkedList
import java.util.Queue

class AssetSharingService : Service() {

    private val component : AppComponent by lazy { ComponentProvider.invoke() }
    private val bbmds : BbmdsModel by lazy { component.crashReporter }
    private val remoteConfig : RemoteConfig by lazy { component.config }
    private val busClient : AssetTokenApi by lazy { component.assetSyncManager }
    /**
     * The three flags are read once, on first access, and stay fixed for this service instance.
     */
    private val task : AssetSharingTasks by lazy {
        AssetSharingTasks(
                bbmds,
                component.eventTracker,
                busClient,
                remoteConfig.getBoolean("enable_picture_sharing_in_feeds_v2"),
                remoteConfig.getBoolean("enable_avatar_asset_sharing_v2"),
                remoteConfig.getBoolean("enable_feature_timeline_token"))
    }
    private val timeline : TimelineRepository by lazy { component.timelineRepository }
    /**
     * Starts as a Single that never emits, and stays so until onCreate replaces it; cache then
     * makes every later subscriber share one token result.
     */
    private var idsToken : Single<IdsToken> = Single.never()
    /**
     * FIFO of tasks that onStartCommand only enqueues; nothing runs until runNextTask polls it,
     * one task at a time.
     */
    private val pendingTasks : Queue<Completable> = LinkedList()

    override fun onBind(intent : Intent?) : IBinder? = null

    override fun onCreate() {
        super.onCreate()
        try {
            // Retries the token request once if the first attempt fails.
            idsToken = getToken("BBIDAuthN_1", "urn:bbid:v1:bbmalaska")
                    .onErrorResumeNext { _: Throwable -> getToken("BBIDAuthN_1", "urn:bbid:v1:bbmalaska") }
                    .cache()
            // Both outcomes start the queue, so commands received meanwhile wait until this
            // startup upload finishes.
            val r = task.uploadPendingSharedPhoto(timeline)
            r.subscribeOn(AssetSchedulers.getAssetScheduler())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe( {runNextTask()},
                            { t ->
                                Logger.error(t, "Failed to upload pending image during startup")
                                runNextTask()
                            })
        }
        catch (e : Exception) {
            // Any exception while setting up stops the service, so no queued task runs.
            Logger.error(e, "AssetSharingService Error On Create")
            stopSelf()
        }
    }

    /**
     * Recursion on completion keeps tasks sequential: the next one is polled only after the
     * previous one completes. An error stops the service, and the remaining tasks are left unrun.
     */
    fun runNextTask() {
        val nextTask = pendingTasks.poll()
        if (nextTask != null) {
            Logger.info("AssetSharingService Executing Task; in queue: " + pendingTasks.size)
            nextTask.subscribeOn(AssetSchedulers.getAssetScheduler())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe( {
                        Logger.debug("AssetSharingService Finishing Task; in queue: " + pendingTasks.size)
                        runNextTask()
                    },
                            { t ->
                                Logger.error(t, "AssetSharingService Task Error")
                                stopSelf()
                            })
        }
        else {
            Logger.info("AssetSharingService Completing Task; Stopping Service")
            stopSelf()
        }
    }

    /**
     * Each action only builds and enqueues a Completable here; an unknown or null action enqueues
     * nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int)  : Int {
        Logger.debug("AssetSharingService Start Command ${intent?.action}; in queue: ${pendingTasks.size}")
        try {
            when(intent?.action) {
                "ACTION.CHANGE_AVATAR" -> {
                    // extras!! throws when the intent has no extras, which the outer catch turns
                    // into stopSelf. A missing path yields an already-completed task.
                    val sourcePath = intent.extras!!["EXTRA.IMAGE_PATH"] as? String
                    val mimeType = intent.extras!!["EXTRA.MIME_TYPE"] as? String ?: "image/jpeg"
                    val uploadAvatarTask =
                            if (sourcePath != null) {
                                // Asset-sharing path: the file's CRC32C feeds the upload, then the
                                // timeline avatar is updated. doOnEvent tracks both success (null
                                // throwable) and failure with the file size, start time and MIME
                                // type.
                                if (task.isAssetSharingAvatar) {
                                    val fileSize = File(sourcePath).length()
                                    Logger.info("AssetSharingService Start Uploading using asset sharing")
                                    val startTime = System.currentTimeMillis()
                                    Crc32cUtils.crc32cOfFile(sourcePath)
                                            .flatMapCompletable { task.uploadAvatarAsset(it, mimeType, sourcePath) }
                                            .andThen(task.updateTimelineAvatar(timeline))
                                            .doOnComplete(Action { Logger.info("AssetSharingService Avatar uploaded") })
                                            .doOnError(Consumer<Throwable> { Logger.error(it, "AssetSharingService Avatar upload failed") })
                                            .doOnEvent(Consumer<Throwable?> { task.trackAvatarUpload(it, fileSize, startTime, mimeType) })
                                } else {
                                    Logger.info("AssetSharingService Start Uploading using olympia")
                                    // andThen subscribes the action where complete was observed,
                                    // so requestChangeAvatar runs on the main thread even though
                                    // the task is subscribed on the asset scheduler.
                                    Completable.complete()
                                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                            .andThen(Completable.fromAction(Action { task.requestChangeAvatar(sourcePath) }))
                                }
                            } else {
                                Completable.complete()
                            }
                    // The toast shows on the main thread, but the error still reaches runNextTask,
                    // which stops the service.
                    pendingTasks.offer(uploadAvatarTask
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnError(showErrorToast(R.string.label_avatar_failed_to_upload)))
                }
                "ACTION.DELETE_AVATAR" -> {
                    val deleteAvatarTask =
                            if (task.isAssetSharingAvatar) {
                                Logger.info("AssetSharingService Delete avatar using asset sharing")
                                // Waits for the self user to have a nonzero regId and takes only
                                // the first one. singleOrError fails if the source ends without
                                // one.
                                TrackedObservables.fromTracked { bbmds.selfUser }
                                        .filter { it.regId != 0L }
                                        .take(1)
                                        .singleOrError()
                                        .map { it.regId }
                                        .flatMapCompletable { regId -> task.deleteAvatarAsset(regId, timeline) }
                            } else {
                                Logger.info("AssetSharingService Delete avatar using olympia")
                                Completable.complete()
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .andThen(Completable.fromAction(Action { task.requestChangeAvatar("") }))
                            }
                    pendingTasks.offer(deleteAvatarTask
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnError(showErrorToast(R.string.label_avatar_failed_to_delete)))
                }
                "ACTION.SHARE_PHOTO" -> {
                    val caption = intent.extras!!["EXTRA.IMAGE_CAPTION"] as? String
                    val md5 = intent.extras!!["EXTRA.IMAGE_MD5"] as? String
                    val path = intent.extras!!["EXTRA.IMAGE_PATH"] as? String

                    Logger.debug("AssetSharingService createEntry for $caption $md5 $path ${task.uploadPending}")

                    // The request goes out only when caption, md5 and path are all present, but
                    // the pending-photo task below is queued either way.
                    if (path != null && md5 != null && caption != null) {
                        // uploadPending picks CreateSharedPicture, which is followed by the
                        // pending-upload task, instead of SharePhoto.
                        if (task.uploadPending) {
                            bbmds.sendRequest(ApiClient.Requests.CreateSharedPicture(caption, md5, path))
                        }
                        else {
                            bbmds.sendRequest(ApiClient.Requests.SharePhoto(caption, md5, path))
                        }
                    }

                    val photoPending =
                            if (task.uploadPending) {
                                // Completes with true at the first true from
                                // hasPendingSharedPhoto, and with false if the source ends without
                                // one. Until either happens, this task and every task behind it
                                // wait.
                                TrackedObservables.fromTracked { task.hasPendingSharedPhoto() }.filter { it }.take(1).single(false)
                            }
                            else {
                                Single.just(false)
                            }
                    pendingTasks.offer(
                            photoPending
                                 .filter(TruthyFilter)
                                 .flatMapCompletable(Function<Boolean, Completable> { task.uploadPendingSharedPhoto(timeline) }))
                }
            }
        }
        catch (e : Exception) {
            Logger.error(e, "AssetSharingService error onStartCommand")
            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returns a handler for doOnError. A failure to show the toast is logged and swallowed, so the
     * original error still propagates.
     */
    private fun showErrorToast(messageId : Int): (Throwable) -> Unit = {
        _ : Throwable ->
        try {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT)?.show()
        } catch (e: Throwable) {
            Logger.error(e, "Toast denied")
        }
    }
}
