/*
 * Creates channels, posts to them and updates them by sending requests through bbmds, and uploads
 * channel avatars and post images to an asset server through a Retrofit ChannelApi when remote
 * config toggles allow it. The ChannelApi is built lazily over an authenticated OkHttpClient and
 * cached, and checkApiFqdn rebuilds it only when the configured URL prefix has changed; the upload
 * paths call it before reading channelApi. Each flow chains RxJava steps: send a request, wait for
 * the matching model object or service message, compute a CRC32C of the file, fetch an upload
 * ticket, upload, then send the asset info back in a follow-up request. Avatar upload progress per
 * channel is stored in avatarStates and published on stateSubject through setAvatarState, and
 * setAvatarPending refuses to start while a channel's avatar is still pending.
 */
package com.norvanor.channel

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.processors.PublishProcessor
import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.assetssharing.AssetWithVariantsUpload
import com.norvanor.assetssharing.Crc32cUtils
import com.norvanor.assetssharing.auth.BbidEnabledInterceptor
import com.norvanor.assetssharing.auth.TokenHolder
import com.norvanor.assetssharing.error.AssetSharingException
import com.norvanor.assetssharing.error.toSingleError
import com.norvanor.assetssharing.getMimeType
import com.norvanor.assetssharing.responses.AssetInfo
import com.norvanor.assetssharing.responses.ChannelApi
import com.norvanor.assetssharing.responses.UploadTicket
import com.norvanor.assetssharing.token.AssetsToken
import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.Channel
import com.norvanor.chat.PendingPost
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.http.createLoggingClient
import com.norvanor.http.newClientBuilder
import com.norvanor.log.Logger
import com.norvanor.nativeservice.ServiceLayerMessage
import com.norvanor.async2.TrackedObservables
import com.norvanor.util.StringUtils
import com.norvanor.util.TriState
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.LinkedList
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * The primary constructor is private and takes the base OkHttpClient to extend; the public
 * secondary constructor supplies a logging client built from newClientBuilder.
 */
class HttpChannelManager private constructor(private val messages: Flowable<ServiceLayerMessage>, private val config: RemoteConfig, private val bbmds: BbmdsModel, private val tracker: EventTracker, tokenHolder: TokenHolder, baseClient: OkHttpClient) : ChannelRepository {
    /**
     * Shared by every ChannelApi that createChannelApi builds, so rebuilding the API keeps the
     * same auth setup and timeouts.
     */
    internal val client: OkHttpClient

    init {
        // One interceptor instance is registered twice: as the authenticator, which OkHttp
        // consults on authentication challenges, and as an application interceptor that sees every
        // request.
        val authInterceptor = BbidEnabledInterceptor(tokenHolder)
        val builder = baseClient.newBuilder()
                .authenticator(authInterceptor.createCall())
                .addInterceptor(authInterceptor as Interceptor)
        builder.retryOnConnectionFailure(true)
        // Each of the connect, read and write phases gets its own one-minute limit, so a slow
        // upload fails only if a single phase stalls that long.
        this.client = builder
                .connectTimeout(1L, TimeUnit.MINUTES)
                .readTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .build()
    }

    /**
     * Delegates.observable does not run the callback for the initial value, so channelApi is
     * initialised on its own below. Every later assignment runs the callback, but the API is
     * rebuilt only when the value actually differs.
     */
    private var currentUrl: String? by Delegates.observable(config.getString("global_fqdn_channels_url_prefix")) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            Logger.debug("HttpChannelManager Channel url changed, creating new api for channel")
            // recreate api
            channelApi = createChannelApi()
        } else {
            Logger.debug("HttpChannelManager Channel url didn't change")
        }
    }

    /**
     * Hot processor: each state passed to setAvatarState is emitted, and subscribers see only
     * states emitted after they subscribe.
     */
    private val stateSubject: PublishProcessor<AvatarState> = PublishProcessor.create()
    /**
     * Holds the last state per channel id; setAvatarPending reads it to reject concurrent uploads,
     * and setAvatarState compares against it.
     */
    private val avatarStates: WeakHashMap<String, AvatarState> = WeakHashMap()
    private val pendingAvatarNames: MutableList<String> = ArrayList()

    /**
     * Cached Single, so all subscribers share one ChannelApi instance (or one cached failure)
     * until checkApiFqdn replaces this field.
     */
    internal var channelApi: Single<ChannelApi> = createChannelApi()

    constructor(messages: Flowable<ServiceLayerMessage>, config: RemoteConfig, bbmds: BbmdsModel, tracker: EventTracker, tokenHolder: TokenHolder) : this(messages, config, bbmds, tracker, tokenHolder, newClientBuilder().createLoggingClient())

    /**
     * The toggle is read on every call, so a remote config change applies to the next operation,
     * even partway through createChannel.
     */
    internal fun isAvatarAssetSharingEnabled() = config.getBoolean("enable_channel_avatar_asset_sharing")

    private fun isPostAssetSharingEnabled() = config.getBoolean("enable_channel_post_asset_sharing")

    /**
     * Sends the create request immediately, waits for the new channel's URI and for the channel to
     * exist in the model, optionally uploads the avatar, and emits the channel. Avatar upload
     * failures never fail the returned Single.
     */
    override fun createChannel(channelMessage: ChannelCreateData): Single<Channel> {
        // Used as the request cookie; the asset-sharing branch matches the reply by it, so
        // concurrent creations do not pick up each other's channel.
        val requestId = UUID.randomUUID().toString()
        // Both branches produce a pair of the request and a Flowable of the created channel's URI;
        // the requests carry the same fields and differ only in the builder used and how the reply
        // is recognised.
        val (request, createdChannel) = if (isAvatarAssetSharingEnabled()) {
            Logger.info("HttpChannelManager Creating channel avatar using asset sharing")
            // Here the reply is a createdChannel message whose payload cookie equals requestId,
            // and the result is its channelUri.
            ApiClient.Requests
                    .CreateChannel(
                            channelMessage.categoryId,
                            channelMessage.chatEnabled,
                            channelMessage.commentsEnabled,
                            channelMessage.displayName,
                            channelMessage.imagePath,
                            channelMessage.isPrivate,
                            channelMessage.isSearchable,
                            channelMessage.locationEnabled)
                    .description(channelMessage.description)
                    .phoneNumber(channelMessage.phoneNumber)
                    .contactEmailAddress(channelMessage.email)
                    .location(channelMessage.location)
                    .cookie(requestId)
                    .webAddress(channelMessage.webAddress) to
                    messages.filter(Predicate { message: ServiceLayerMessage -> message.type == "createdChannel" && message.payload?.optString("cookie") == requestId })
                            .map(Function { message: ServiceLayerMessage -> message.payload?.optString("channelUri")!! })
        } else {
            Logger.info("HttpChannelManager Creating channel avatar using olympia")
            // This branch has no cookie to match, so it recognises the reply as a channel listAdd
            // message whose first element carries the same displayName and a uri containing
            // "/ex/".
            ApiClient.Requests
                    .channelCreate(
                            channelMessage.categoryId,
                            channelMessage.chatEnabled,
                            channelMessage.commentsEnabled,
                            channelMessage.displayName,
                            channelMessage.imagePath,
                            channelMessage.isPrivate,
                            channelMessage.isSearchable,
                            channelMessage.locationEnabled)
                    .description(channelMessage.description)
                    .phoneNumber(channelMessage.phoneNumber)
                    .contactEmailAddress(channelMessage.email)
                    .location(channelMessage.location)
                    .cookie(requestId)
                    .webAddress(channelMessage.webAddress) to
                    messages.filter(Predicate { message: ServiceLayerMessage ->
                        if (message.type == "listAdd" && message.payload?.optString("type") == "channel") {
                            // Only the first element of the elements array is inspected; a message
                            // carrying the channel elsewhere in the array is ignored.
                            val displayName = message.payload?.optJSONArray("elements")?.optJSONObject(0)?.optString("displayName")
                            if (displayName == channelMessage.displayName) {
                                val isExternalChannel = message.payload?.optJSONArray("elements")?.optJSONObject(0)?.optString("uri")?.contains("/ex/")
                                        ?: false
                                // A missing uri gives false through the elvis default, so the
                                // message is skipped rather than failing the filter.
                                if (isExternalChannel) {
                                    return@Predicate true
                                }
                            }
                        }
                        false
                    }).map(Function { message: ServiceLayerMessage -> message.payload?.optJSONArray("elements")?.optJSONObject(0)?.optString("uri")!! })
        }
        // Sent when createChannel is called, not when the returned Single is subscribed, so
        // calling it without subscribing still creates the channel.
        bbmds.sendRequest(request)
        // Only the first matching URI is used; later matches are dropped.
        val firstCreated = createdChannel.take(1L)
        // Resolves the URI to a Channel once it reports exists == YES, observed on the main
        // thread. cache() makes the upload step and the final andThen(channel) share one lookup.
        val mapper = Function { uri: String ->
            val channel = TrackedObservables.fromTracked { bbmds.getChannel(uri) }
                    .filter(Predicate { it: Channel -> it.exists == TriState.YES })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .take(1L)
                    .singleOrError()
                    .cache()
            // Runs the avatar upload for the created channel; onErrorComplete below swallows any
            // upload failure, then the cached channel is emitted.
            channel.flatMapCompletable(Function { created: Channel ->
                val channelId = created.pin
                val filePath = channelMessage.imagePath
                if (isAvatarAssetSharingEnabled()) {
                    Logger.info("HttpChannelManager Uploading Avatar Using Asset Sharing")
                    // Refreshes channelApi from config before it is read on the next lines.
                    checkApiFqdn()
                    // Fails with IllegalStateException if this channel's avatar is already
                    // pending, which also ends this upload as a failure.
                    val markPending = setAvatarPending(channelId)
                    // Waits for both the API and the file's CRC32C before requesting a ticket;
                    // either failing fails the upload.
                    val upload = Single.zip(channelApi, Crc32cUtils.crc32cOfFile(filePath), pairCombiner<ChannelApi, ByteArray>())
                            .flatMapCompletable(Function { (api, crc32c): Pair<ChannelApi, ByteArray> ->
                                val mimeType = getMimeType(filePath)
                                // File.length returns 0 for a missing file, so the tracked size is
                                // 0 in that case.
                                val fileSize = File(filePath).length()
                                // Taken after the CRC is ready, so uploadDuration covers the
                                // ticket request and upload but not the checksum computation.
                                val startTime = System.currentTimeMillis()
                                val hash = Crc32cUtils.toHex(crc32c)
                                // Errors from the token request are converted through
                                // toSingleError with a step label, which the doOnError below reads
                                // when the result is an AssetSharingException.
                                api.getAvatarToken(channelId, mimeType, hash)
                                        .onErrorResumeNext(toSingleError("get asset server's token"))
                                        .flatMap(Function { ticket: UploadTicket ->
                                            AssetWithVariantsUpload(AssetsToken(ticket), filePath, crc32c, mimeType).uploadResult
                                        })
                                        .flatMapCompletable(Function { info: AssetInfo ->
                                            Completable.fromAction(Action {
                                                val uploadDuration = System.currentTimeMillis() - startTime
                                                val event = BBMEvent.Builder()
                                                event.eventName = "BBM::ASSETS_SHARING::CHANNEL::AVATAR::UPLOAD_SUCCESS"
                                                event.plentyEnabled = true
                                                event.customProperties = mutableMapOf<String, Any>("fileSize" to fileSize, "uploadDuration" to uploadDuration, "mimeType" to mimeType)
                                                tracker.initialize(event.build())
                                                // Sends the uploaded asset info as the channel
                                                // avatar, addressing the channel by a URI rebuilt
                                                // from its pin.
                                                bbmds.sendRequest(ApiClient.Requests.updateChannel("bbmpim://channel/ex/$channelId")
                                                        .imagePath(filePath)
                                                        .channelAvatar(info.toJson()))
                                            }).subscribeOn(AndroidSchedulers.mainThread())
                                        })
                                        .doOnError(Consumer { cause: Throwable ->
                                            if (cause is AssetSharingException) {
                                                // Records the failing step when the error carries
                                                // one; any other error is reported with a fixed step
                                                // label.
                                                tracker.initialize(buildAvatarUploadFailedEvent(fileSize, mimeType, cause.message, cause.step))
                                            } else {
                                                tracker.initialize(buildAvatarUploadFailedEvent(fileSize, mimeType, cause.message, "Unknown Step"))
                                            }
                                        })
                            })
                    // cache() lets the internal subscription below and the returned Completable
                    // share a single upload run instead of uploading twice.
                    val task = markPending.andThen(upload).cache()
                    // Subscribed immediately so the Synced or Failed state is recorded on the main
                    // thread whatever the caller does with the result.
                    task.observeOn(AndroidSchedulers.mainThread()).subscribe(
                            Action { setAvatarState(SyncSynced(channelId)) },
                            Consumer { error: Throwable -> setAvatarState(SyncFailed(channelId, error)) })
                    task
                } else {
                    Logger.info("HttpChannelManager Not uploading the avatar")
                    Completable.complete()
                }
            }).onErrorComplete().andThen(channel)
        }
        // Errors with NoSuchElementException if the messages stream completes without a matching
        // reply.
        return firstCreated.flatMapSingle(mapper).firstOrError()
    }

    /**
     * With an image and the post toggle on, this requests a pending post, waits for it to appear,
     * uploads the image and sends the post with the image variants. Otherwise it adds a pending
     * post the older way.
     */
    override fun createChannelPost(data: CreateChannelPostData): Completable {
        Logger.info("HttpChannelManager Creating channel post")

        // Runs eagerly on every call, including the path that never uses channelApi.
        checkApiFqdn()

        // The pending post is requested on the main thread when subscribed, before createPost
        // starts watching for it.
        val createPendingPost = Completable.fromCallable(Callable {
            bbmds.sendRequest(ApiClient.Requests.CreateChannelPendingPost(data.channelUri, data.postContent)
                    .imagePath(data.imagePath)
                    .title(data.postTitle))
            Unit
        }).subscribeOn(AndroidSchedulers.mainThread())
        // Lazy: nothing is uploaded until createPost subscribes to this after the pending post is
        // found.
        val uploadImage = channelApi
                .flatMap(Function { api: ChannelApi -> createPostImage(this, api, data) })

        val pendingPosts = bbmds.observePendingPost()
        // Waits for the first emitted list containing a matching pending post; lists without one
        // complete the Maybe empty and are skipped.
        val pendingPost = TrackedObservables.fromList(pendingPosts)
                .flatMapMaybe(Function { posts: List<PendingPost> ->
                    Maybe.create<PendingPost> { emitter ->
                        val match = posts.firstOrNull { isPendingPostMatch(it, data) }
                        if (match != null) {
                            emitter.onSuccess(match)
                        } else {
                            emitter.onComplete()
                        }
                    }
                })
                .take(1L)
                .singleOrError()

        // Uploads the image for the matched pending post and turns it into a real post using the
        // pending post's numeric id.
        val createPost = pendingPost
                .flatMapCompletable(Function { post: PendingPost ->
                    Logger.info("HttpChannelManager Pending Post created (" + post.id + "): Uploading image")
                    uploadImage
                            .flatMapCompletable(Function { variants: JSONObject ->
                                Completable.fromCallable(Callable {
                                    Logger.info("HttpChannelManager successfully upload image. Sending create channel post message for pending post (" + post.id + ")")
                                    val pendingPostId = post.id.toLong()
                                    bbmds.sendRequest(ApiClient.Requests.CreateChannelPost(pendingPostId).imageInfo(variants))
                                    Unit
                                }).subscribeOn(AndroidSchedulers.mainThread())
                            })
                            .onErrorResumeNext(Function { cause: Throwable ->
                                Logger.info(cause, "HttpChannelManager Failed to upload post image for pending post (" + post.id + ")")
                                Completable.fromAction(Action {
                                    val reason = ApiClient.Requests.CreateChannelPostError.FailureReason.NetworkFailure
                                    val pendingPostId = post.id.toLong()
                                    bbmds.sendRequest(ApiClient.Requests.CreateChannelPostError(reason, pendingPostId))
                                    Logger.info(cause, "HttpChannelManager Sending create channel post error message for pending post (" + post.id + ")")
                                })
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
                })

        Logger.debug("HttpChannelManager Checking toggles " + isPostAssetSharingEnabled())
        // Both must hold: a null or empty imagePath takes the older path even with the toggle on.
        if (!data.imagePath.isNullOrEmpty() && isPostAssetSharingEnabled()) {
            Logger.info("HttpChannelManager Creating Channel Post With AssetSharing")
            return createPendingPost.andThen(createPost)
        }

        Logger.info("HttpChannelManager Creating Channel Post With Old Messages")
        // data.md5 is passed as the image hash; addPendingPost includes it only when an image path
        // is present.
        return Completable.fromAction(Action { addPendingPost(this, data.postTitle, data.postContent, data.imagePath, data.channelUri, data.md5) })
    }

    /**
     * Avatar sharing on: builds an updateChannel request, uploading the new avatar first when an
     * image path is given. Off: sends a list change holding only the non-null fields. Both return
     * immediately when nothing changed.
     */
    override fun updateChannel(channel: UpdateChannelData): Completable {
        Logger.debug("HttpChannelManager Updating channel $channel")

        if (isAvatarAssetSharingEnabled()) {
            if (!channel.hasUpdates) return Completable.complete()
            Logger.info("HttpChannelManager Updating channel with asset sharing")
            val request = ApiClient.Requests.updateChannel(channel.channelUri).apply {
                imagePath(channel.newImagePath)
                displayName(channel.newDisplayName)
                customStatus(channel.newCustomStatus)
                description(channel.newDescription)
                phoneNumber(channel.newPhoneNumber)
                contactEmailAddress(channel.newContactEmailAddress)
                webAddress(channel.newWebAddress)
                location(channel.newLocation)
            }

            val channelPin = channel.channelPin
            // Only a new image path triggers an upload; other field changes go out in the request
            // as they are.
            val channelUpdates = if (channel.newImagePath != null) {
                Logger.info("HttpChannelManager Uploading channel Avatar using Asset Sharing")
                checkApiFqdn()
                val imagePath = channel.newImagePath
                val uploadingProcess = Single.zip(channelApi, Crc32cUtils.crc32cOfFile(imagePath), pairCombiner<ChannelApi, ByteArray>())
                        .flatMap(Function { (api, crc32c): Pair<ChannelApi, ByteArray> -> createAvatarUpload(api, crc32c, channelPin, imagePath) })
                // Marking pending must succeed before the upload starts; if it fails, nothing is
                // uploaded and no state is changed.
                setAvatarPending(channelPin)
                        .andThen(uploadingProcess
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(Function { info: AssetInfo -> request.channelAvatar(info.toJson()) })
                                .doOnSuccess(Consumer<Any> { setAvatarState(SyncSynced(channelPin)) })
                                .doOnError(Consumer { error: Throwable -> setAvatarState(SyncFailed(channelPin, error)) }))
            } else {
                Logger.info("HttpChannelManager Updating channel without avatar")
                Single.just(request)
            }
            // The request is sent only after a successful upload; on failure nothing is sent, and
            // the error is logged and still passed to the caller.
            return channelUpdates
                    .doOnSuccess(Consumer { update -> bbmds.sendRequest(update) })
                    .ignoreElement()
                    .doOnError(Consumer { error: Throwable -> Logger.error(error, "HttpChannelManager Failed to update channel") })
        } else {
            Logger.info("HttpChannelManager Updating channel without asset sharing")
            if (!channel.hasUpdates) return Completable.complete()
            // Only fields that are non-null are written, so an unchanged field is left out rather
            // than cleared. For example, only a new display name gives a uri and displayName
            // entry.
            val changes = JSONObject()
            changes.put("uri", channel.channelUri)
            channel.newImagePath?.let { changes.put("imagePath", it) }
            channel.newDisplayName?.let { changes.put("displayName", it) }
            channel.newCustomStatus?.let { changes.put("customStatus", it) }
            channel.newDescription?.let { changes.put("description", it) }
            channel.newPhoneNumber?.let { changes.put("phoneNumber", it) }
            channel.newContactEmailAddress?.let { changes.put("contactEmailAddress", it) }
            channel.newWebAddress?.let { changes.put("webAddress", it) }
            channel.newLocation?.let { changes.put("location", it) }
            return Completable.fromCallable(Callable {
                bbmds.sendRequest(ApiClient.Requests.requestListChange(listOf(changes), "channel"))
                Unit
            })
        }
    }

    /**
     * Removes every failed pending post of this channel, then recreates each one through
     * createChannelPost, so the retried posts get new pending entries.
     */
    override fun retryPendingPost(channel: Channel): Completable {
        Logger.debug("HttpChannelManager Retry pending post for channel ${channel.pin} ${channel.name}")

        val pendingPosts = bbmds.observePendingPost()
        // Failed means any failure reason other than Unspecified. replay(1).autoConnect() shares
        // one snapshot of the list, so the delete and retry steps act on the same posts and the
        // source is subscribed once.
        val failedPosts = TrackedObservables.fromList(pendingPosts)
                .map(Function { posts: List<PendingPost> ->
                    posts.filter { it.channelUri == channel.uri && it.failureReason != PendingPost.FailureReason.Unspecified }
                })
                .take(1L)
                .replay(1)
                .autoConnect()

        // The true flag delays errors until all inner completables finish.
        val deleteOld = failedPosts
                .flatMapCompletable(Function { posts: List<PendingPost> -> deleteOldPendingPosts(posts) }, true)
        val retry = failedPosts
                .concatMapIterable(Function { posts: List<PendingPost> -> posts })
                .flatMapCompletable(Function { post: PendingPost ->
                    Logger.info("HttpChannelManager Retrying pending post (" + post.id + ")")
                    // Rebuilds the request from the stored post; its imageHash becomes the md5
                    // field.
                    createChannelPost(CreateChannelPostData(channel.uri, post.imagePath, post.title, post.content, post.imageHash))
                }, true)

        Logger.info("HttpChannelManager Start retrying pending post")
        // Deletion completes before any retry starts, so the old failed entries are gone before
        // new ones are created.
        return deleteOld.andThen(retry)
    }

    /**
     * Deferred: the check runs on subscription, not when this method is called.
     */
    internal fun setAvatarPending(channelId: String): Completable {
        return Completable.fromAction(Action {
            val current = avatarStates[channelId]
            // A Synced or Failed state, or no state at all, allows a new upload; only Pending
            // blocks one.
            if (current is SyncPending) throw IllegalStateException("Avatar still being uploaded")
            setAvatarState(SyncPending(channelId))
        })
    }

    /**
     * re-creates channel api if config's object changed
     */
    internal fun checkApiFqdn() {
        Logger.debug("HttpChannelManager Checking channel api fqdn")
        // Assigning triggers the currentUrl observer, which rebuilds channelApi only if the value
        // changed.
        this.currentUrl = config.getString("global_fqdn_channels_url_prefix")
    }


    /**
     * Builds the Retrofit API on first subscription and caches the outcome. A failure stays cached
     * in the returned Single until a changed URL replaces it.
     */
    private fun createChannelApi(): Single<ChannelApi> {
        val createApi = Single.fromCallable(Callable {
            val rawUrl = config.getString("global_fqdn_channels_url_prefix")
            // Retrofit requires a base URL ending in a slash, so one is appended when missing; a
            // prefix ending in api becomes api/.
            val url = if (rawUrl != null && !rawUrl.endsWith("/")) "$rawUrl/" else rawUrl
            // A null or empty prefix fails the Single with IllegalStateException, and that failure
            // is then cached.
            if (url.isNullOrEmpty()) {
                throw IllegalStateException("channels url is invalid")
            }
            Logger.info("HttpChannelManager creating channel api with verification true")
            // Calls made through the API run on the io scheduler and parse bodies with Gson.
            Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ChannelApi::class.java)
        })
        // Logs the result for each subscriber that receives it; only the first subscriber triggers
        // the build.
        val onEvent = BiConsumer { success: ChannelApi?, error: Throwable? ->
            if (success != null) {
                Logger.info("HttpChannelManager Successfully creating channel api")
            }

            if (error != null) {
                Logger.error(error, "HttpChannelManager Failed to create Channel API")
            }
        }
        return createApi.doOnEvent(onEvent).cache()
    }

    /**
     * Records the state for the channel, updates pendingAvatarNames only when the state differs
     * from the stored one, and always emits it.
     */
    internal fun setAvatarState(state: AvatarState) {
        Logger.info("HttpChannelManager Set Avatar State $state")
        // Comparing with the stored state keeps a repeated Pending from adding the id twice.
        if (avatarStates[state.channelId] != state) when (state) {
            is SyncPending -> pendingAvatarNames.add(state.channelId)
            is SyncSynced -> pendingAvatarNames.remove(state.channelId)
            is SyncFailed -> Logger.error(state.cause, "HttpChannelManager Caused By")
        }
        avatarStates.put(state.channelId, state)
        // Emitted even when equal to the stored state, so subscribers may see duplicates.
        stateSubject.onNext(state)
    }

    private fun deleteOldPendingPosts(posts: List<PendingPost>): Completable {
        return Completable.fromAction(Action {
            // Each removal entry holds only the post id.
            val ids = posts.map { JSONObject().put("id", it.id) }

            Logger.debug("HttpChannelManager Removing pending post $ids")

            bbmds.sendRequest(ApiClient.Requests.requestListRemove(ids, "pendingPost"))
        })
    }

    companion object {

        /**
         * Requests an avatar upload ticket for the channel using the hex CRC32C and MIME type,
         * then uploads the file and its variants with that ticket.
         */
        internal fun createAvatarUpload(api: ChannelApi, crc32c: ByteArray, channelId: String, imagePath: String): Single<AssetInfo> {
            val mimeType = getMimeType(imagePath)
            val hash = Crc32cUtils.toHex(crc32c)
            return api
                    .getAvatarToken(channelId, mimeType, hash)
                    .flatMap(Function { ticket: UploadTicket ->
                        AssetWithVariantsUpload(AssetsToken(ticket), imagePath, crc32c, mimeType).uploadResult
                    })
        }

        /**
         * Resolves the channel pin from its URI, computes the image's CRC32C, fetches a post image
         * ticket, uploads, and returns the asset info as JSON, tracking success or failure events.
         */
        internal fun createPostImage(manager: HttpChannelManager, api: ChannelApi, data: CreateChannelPostData): Single<JSONObject> {
            // Callers reach this only when imagePath is non-empty; a null path fails here.
            val image = data.imagePath ?: throw IllegalStateException("Somehow imagepath becoming null")
            val mimeType = getMimeType(image)

            // Waits for the channel to exist in the model and takes its pin once.
            val channelPin = TrackedObservables.fromTrackedWithExistence({ manager.bbmds.getChannel(data.channelUri) }, { it.exists })
                    .map(Function { channel: Channel -> channel.pin })
                    .take(1L)
                    .singleOrError()

            // Taken when the chain is assembled, so the reported duration also covers the pin
            // lookup and checksum computation.
            val startTime = System.currentTimeMillis()
            val fileSize = File(image).length()

            // Every later step runs only after the pin is known.
            return channelPin.flatMap(Function { pin: String ->
                Logger.debug("HttpChannelManager Uploading post image for channel $pin")
                Crc32cUtils
                        .crc32cOfFile(image)
                        .flatMap(Function { crc32c: ByteArray ->
                            Logger.debug("HttpChannelManager crc23c for post image from channel $pin is calculated")
                            val hash = Crc32cUtils.toHex(crc32c)
                            api
                                    .getPostImageToken(pin, mimeType, hash)
                                    .onErrorResumeNext(toSingleError("get asset server's token"))
                                    .flatMap(Function { ticket: UploadTicket ->
                                        Logger.debug("HttpChannelManager Retrieved token for post image")
                                        AssetWithVariantsUpload(AssetsToken(ticket), image, crc32c, mimeType).uploadResult
                                    })
                                    .map(Function { info: AssetInfo ->
                                        val variants = info.toJson()
                                        Logger.debug("HttpChannelManager Converting variants to json")
                                        variants
                                    })
                                    .doOnSuccess(Consumer<JSONObject> {
                                        val uploadDuration = System.currentTimeMillis() - startTime
                                        val event = BBMEvent.Builder()
                                        event.eventName = "BBM::ASSETS_SHARING::CHANNEL::POST::UPLOAD_SUCCESS"
                                        event.plentyEnabled = true
                                        event.customProperties = mutableMapOf<String, Any>("fileSize" to fileSize, "uploadDuration" to uploadDuration, "mimeType" to mimeType)
                                        manager.tracker.initialize(event.build())
                                    })
                                    .doOnError(Consumer { error: Throwable ->
                                        if (error is AssetSharingException) {
                                            manager.tracker.initialize(buildUploadFailedEvent(fileSize, mimeType, error.message, error.step))
                                        } else {
                                            manager.tracker.initialize(buildUploadFailedEvent(fileSize, mimeType, error.message, "unknown step"))
                                        }
                                    })
                        })
            })
        }

        /**
         * Builds a pendingPost entry and sends it as a list add. Any exception is logged and
         * swallowed, so the caller never sees a failure.
         */
        internal fun addPendingPost(manager: HttpChannelManager, title: String?, content: String, imagePath: String?, channelUri: String, imageHash: String?) {
            try {
                val pendingPost = JSONObject()
                // Trims whitespace and control characters up to the space character; a null title
                // stays null.
                pendingPost.put("title", title?.trim { it <= ' ' })
                // Trailing newlines are stripped, then the text is trimmed; "Hi\n\n" becomes "Hi".
                pendingPost.put("content", content.replace("[\n]+$".toRegex(), "").trim { it <= ' ' })
                pendingPost.put("channelUri", channelUri)
                if (!imagePath.isNullOrEmpty()) {
                    pendingPost.put("imagePath", imagePath)
                    // The image hash is included only together with a non-empty image path.
                    if (!StringUtils.isEmpty(imageHash)) {
                        pendingPost.put("imageHash", imageHash)
                    }
                }

                val list = LinkedList<JSONObject>()
                list.add(pendingPost)
                manager.bbmds.sendRequest(ApiClient.Requests.requestListAdd(list, "pendingPost"))
            } catch (e: Exception) {
                Logger.info(e)
            }

        }

        /**
         * Matches a pending post that is still sending, has an image, has no failure reason, and
         * has the same channel, content and title as the request.
         */
        internal fun isPendingPostMatch(post: PendingPost, data: CreateChannelPostData): Boolean {
            if (post.channelUri == data.channelUri && post.sending == TriState.YES && !post.imagePath.isNullOrEmpty() && post.content == data.postContent && post.title == data.postTitle && post.failureReason == PendingPost.FailureReason.Unspecified) {
                return true
            }
            return false
        }

        /**
         * Used as the Single.zip combiner to pair the ChannelApi with the file's CRC32C bytes.
         */
        internal fun <A, B> pairCombiner(): BiFunction<A, B, Pair<A, B>> {
            return BiFunction { first, second -> first to second }
        }

    }
}
