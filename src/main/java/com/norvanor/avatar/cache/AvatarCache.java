/*
 * Supplies avatar drawables as observable holders, keyed by image URL, by user id or by colour
 * plus letter. Each key gets one ObservableValue that starts on a default drawable and is updated
 * when image bytes arrive. loadAvatar fills it from the in-memory byte cache or by a background
 * URL download, and createLetterAvatar draws it at once. Queued user ids are requested one at a
 * time over the service connection: drainQueue sends a stream request, and onMessage hands the
 * reply to its StreamHandler, clears the in-flight flag and drains again. The monitor keeps the
 * queue paused until the settings model reports setup success.
 */
package com.norvanor.avatar.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.ApiClient.Requests.RequestAvatar;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.UrlImageLoadTask;
import com.norvanor.util.ObservableValue;
import com.google.common.collect.MapMaker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public final class AvatarCache implements ConsumerListener {
    /**
     * Maximum number of entries in diskCache. It is read only in the constructor, so a change
     * affects later instances only.
     */
    private static int defaultCacheSize = 0;
    /**
     * How many diskCache hits loadAvatar may decode inline before the posted flush resets
     * diskLoadCount; at 0, loadAvatar never reads the byte cache.
     */
    public static int maxDiskLoads = 0;
    /**
     * How many recent holders recentRequests keeps; 0 turns retention off.
     */
    public static int maxRetained = 0;
    /**
     * Stream id to the handler awaiting its reply. An entry is removed once a matching message is
     * handled, and all entries are cleared when the connection closes.
     */
    private final Map<String, StreamHandler> pendingStreams = new HashMap<>();
    public Drawable fallbackDrawable;
    /**
     * Keeps scheduleFlush from posting flushRunnable again while one post is still pending.
     */
    private boolean flushScheduled;
    private final Runnable flushRunnable;
    private final BbmdsModel avatarSettings;
    private Drawable defaultChannel;
    /**
     * Values are weak, so an entry lasts only while something else holds its ObservableValue, such
     * as a caller or recentRequests. Once it is collected, the next load for that key starts over
     * with a new holder.
     */
    public final Map<String, ObservableValue<DrawableHolder>> avatarCache = new MapMaker().weakValues().concurrencyLevel(1).makeMap();
    /**
     * Drained from the end, newest first; each id must contain '#'.
     */
    public final LinkedList<String> queuedUserIds = new LinkedList<>();
    private Drawable defaultAvatar;
    /**
     * True while one request from drainQueue awaits its reply; it stops drainQueue from sending
     * another.
     */
    private boolean requestInFlight;
    public BitmapDrawable placeholderBitmap;

    /**
     * Raw image bytes held in memory, keyed the same way as avatarCache and bounded by
     * defaultCacheSize.
     */
    public final Cache<String, byte[]> diskCache;
    /**
     * Strong references to the newest holders, so the weak-valued map keeps them.
     */
    public final LinkedList<ObservableValue<DrawableHolder>> recentRequests;

    public final Context context;
    public int diskLoadCount = 0;
    private final Runnable drainRunnable;

    private final Handler mainHandler;

    private final ServiceLayerConnection messageBus;

    private ObservableMonitor requestQueueRunner;

    boolean paused;

    public AvatarCache(ServiceLayerConnection conn, Context context, BbmdsModel user) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        // A negative defaultCacheSize throws IllegalArgumentException.
        builder.maximumSize(defaultCacheSize);
        this.diskCache = builder.build();
        this.recentRequests = new LinkedList<>();
        // Posted after a cache hit in drainQueue, so the next id is handled on a later handler
        // turn and the loop never recurses.
        this.drainRunnable = new Runnable() {
            @Override
            public final void run() {
                AvatarCache.this.requestInFlight = false;
                AvatarCache.this.drainQueue();
            }
        };
        // Bound to the constructing thread's looper, so the cache must be built on a thread that
        // has one.
        this.mainHandler = new Handler(Looper.myLooper());
        this.flushScheduled = false;
        this.flushRunnable = new Runnable() {
            @Override
            public final void run() {
                AvatarCache.this.flushScheduled = false;
                AvatarCache.this.diskLoadCount = 0;
            }
        };
        // Resumes and drains the queue once setup has succeeded, and pauses it otherwise. With a
        // null settings model it changes nothing, so the queue stays paused.
        this.requestQueueRunner = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() throws ObservableException {
                if (AvatarCache.this.avatarSettings != null) {
                    if (AvatarCache.this.avatarSettings.isSetupSuccess()) {
                        Logger.debug("Resuming avatar request queue");
                        AvatarCache.this.paused = false;
                        AvatarCache.this.resetAndDrain();
                        return;
                    }
                    Logger.debug("Paused avatar request queue");
                    AvatarCache.this.paused = true;
                }
            }
        };
        // start() is called only after avatarSettings is assigned, because evaluate reads it.
        this.paused = true;
        this.messageBus = conn;
        this.context = context;
        this.avatarSettings = user;
        this.requestQueueRunner.start();
        conn.addConsumer(this);
    }

    public final Drawable getDefaultChannelDrawable() {
        if (this.defaultChannel == null) {
            this.defaultChannel = this.context.getResources().getDrawable(R.drawable.default_channel);
        }
        return this.defaultChannel;
    }

    public final Drawable getDefaultAvatarDrawable() {
        if (this.defaultAvatar == null) {
            this.defaultAvatar = this.context.getResources().getDrawable(R.drawable.default_avatar);
        }
        return this.defaultAvatar;
    }

    /**
     * Returns the existing holder for imageUrl if there is one. Otherwise it registers a new
     * holder showing defaultDrawable and fills it from diskCache when within budget, or else by a
     * URL download. cache decides both whether downloaded bytes are stored and whether the holder
     * is retained.
     */
    public final Value<DrawableHolder> loadAvatar(final String imageUrl, final boolean cache, Drawable defaultDrawable) {
        ObservableValue<DrawableHolder> target = this.avatarCache.get(imageUrl);
        if (target == null) {
            target = new ObservableValue<DrawableHolder>(new DrawableHolder(defaultDrawable));
            this.avatarCache.put(imageUrl, target);
            boolean loaded = false;
            // Example: with maxDiskLoads 3, the first three hits before the flush runs are decoded
            // here, and a fourth falls back to a download even though its bytes are cached.
            if (this.diskLoadCount < maxDiskLoads) {
                byte[] imageBytes = this.diskCache.getIfPresent(imageUrl);
                if (imageBytes != null) {
                    this.diskLoadCount++;
                    target.setValue(new DrawableHolder(this.context.getResources(), imageBytes, (byte) 0));
                    // Resets the hit counter on the next handler turn.
                    scheduleFlush();
                    loaded = true;
                }
            }
            if (!loaded) {
                // onPostExecute goes through deliverResult, so the bytes of a non-null result are
                // cached whenever cache is true.
                new UrlImageLoadTask(this.context, target) {
                    @Override
                    public final void onPostExecute(Object result) {
                        deliverResult((DrawableHolder) result);
                    }

                    @Override
                    public final void deliverResult(DrawableHolder result) {
                        super.deliverResult(result);
                        if (cache && result != null) {
                            AvatarCache.this.cacheAvatarBytes(imageUrl, result.getBytes());
                        }
                    }
                }.execute(new String[]{imageUrl});
            }
            // Example: with maxRetained 2, a third load drops the first holder from the list,
            // which then lasts only as long as other references to it.
            if (cache && maxRetained > 0) {
                this.recentRequests.addLast(target);
                while (this.recentRequests.size() > maxRetained) {
                    this.recentRequests.removeFirst();
                }
            }
        }
        return target;
    }

    public final Value<DrawableHolder> loadAvatar(String imageUrl) {
        return loadAvatar(imageUrl, true, getDefaultAvatarDrawable());
    }

    /**
     * The key is the colour int followed by the letter; for example, colour 255 and 'A' give
     * "255A". Drawing happens inside this call, so the holder shows the default drawable only
     * until setValue below.
     */
    public final Value<DrawableHolder> createLetterAvatar(char letter) {
        Context app = Alaskaki.getInstance();
        String letterString = String.valueOf(letter);
        int color = app.getResources().getColor(R.color.phone_contact_avatar_color_default);
        String key = color + letterString;
        ObservableValue<DrawableHolder> target = this.avatarCache.get(key);
        if (target == null) {
            target = new ObservableValue<DrawableHolder>(new DrawableHolder(getDefaultAvatarDrawable()));
            this.avatarCache.put(key, target);
            int avatarSize = app.getResources().getDimensionPixelSize(R.dimen.avatar_size);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            Bitmap bitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPaint(paint);
            TextPaint letterPaint = new TextPaint();
            letterPaint.setColor(Color.WHITE);
            letterPaint.setTextAlign(Paint.Align.CENTER);
            letterPaint.setAntiAlias(true);
            letterPaint.setTextSize((int) (0.6 * avatarSize));
            // Half the text height minus the descent puts the baseline so the glyph sits
            // vertically centred. Example: ascent -30 and descent 8 give 38/2 - 8 = 11, so the
            // baseline is 11 px below centre.
            float textOffset = ((letterPaint.descent() - letterPaint.ascent()) / 2.0f) - letterPaint.descent();
            RectF rect = new RectF(0.0f, 0.0f, (float) avatarSize, (float) avatarSize);
            canvas.drawText(letterString, rect.centerX(), textOffset + rect.centerY(), letterPaint);
            target.setValue(new DrawableHolder(new BitmapDrawable(app.getResources(), bitmap), (byte) 0));
            // Retained regardless of any cache flag, unlike loadAvatar.
            if (maxRetained > 0) {
                this.recentRequests.addLast(target);
                while (this.recentRequests.size() > maxRetained) {
                    this.recentRequests.removeFirst();
                }
            }
        }
        return target;
    }

    public final void scheduleFlush() {
        if (!this.flushScheduled) {
            this.flushScheduled = true;
            this.mainHandler.post(this.flushRunnable);
        }
    }

    /**
     * Runs only when not paused and nothing is in flight. It pops the newest id; an id with no
     * holder in avatarCache is dropped without a request. Cached bytes are set directly, and
     * drainRunnable then clears the flag and continues. Otherwise a RequestAvatar is sent and the
     * loop stops until onMessage or onClosed calls resetAndDrain.
     */
    public final void drainQueue() {
        String nextUserId;
        if (!this.paused) {
            while (!this.requestInFlight && !this.queuedUserIds.isEmpty()) {
                nextUserId = this.queuedUserIds.removeLast();
                ObservableValue<DrawableHolder> target = this.avatarCache.get(nextUserId);
                if (target != null) {
                    this.requestInFlight = true;
                    byte[] imageBytes = this.diskCache.getIfPresent(nextUserId);
                    if (imageBytes == null) {
                        // The login is the text before the first '#': "user1#42" gives "user1". An
                        // id without '#' makes substring throw StringIndexOutOfBoundsException.
                        String login = nextUserId.substring(0, nextUserId.indexOf('#'));
                        // A random UUID per request, so each reply matches exactly one pending
                        // handler.
                        String streamId = ":" + UUID.randomUUID();
                        Logger.debug("Adding avatar for user %s in pending streams queue with stream id %s", login, streamId);
                        this.pendingStreams.put(streamId, new AvatarStreamHandler(this.context, target, nextUserId, this));
                        this.messageBus.sendMessage(new RequestAvatar(login).streamId(streamId).getPayload());
                    } else {
                        target.setValue(new DrawableHolder(this.context.getResources(), imageBytes));
                        this.mainHandler.post(this.drainRunnable);
                    }
                }
            }
        }
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        // Only stream errors and binary payloads are handled. Any such message clears the
        // in-flight flag and drains, even when its stream id is not pending.
        if (message.type.equals("streamError") || message.hasBinaryData()) {
            String streamId = message.topic;
            Logger.debug("Received avatar stream message for stream id %s", streamId);
            StreamHandler streamHandler = this.pendingStreams.get(streamId);
            if (streamHandler != null) {
                Logger.debug("Found matching avatar BbmdsStream for stream id %s", streamId);
                streamHandler.handleMessage(message);
                // Removed after handling, because the handler's finished check rejects a second
                // message.
                this.pendingStreams.remove(streamId);
            }
            resetAndDrain();
        }
    }

    @Override
    public final void onClosed() {
        // Replies to the dropped streams can no longer be routed, so their holders keep their
        // current drawable and the queue moves on.
        this.pendingStreams.clear();
        resetAndDrain();
    }

    final void resetAndDrain() {
        this.requestInFlight = false;
        drainQueue();
    }

    public final void cacheAvatarBytes(String source, byte[] value) {
        // Overwrites any bytes already stored for the key.
        this.diskCache.put(source, value);
    }
}
