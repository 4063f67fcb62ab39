/*
 * Plays one Video at a time inside a FrameLayout, choosing between live HLS, VOD HLS and
 * plain-file playback and building an ExoPlayer-backed PlayerWrapper asynchronously through
 * PlayerComponent fetchers. loadVideo first tears everything down with releasePlayer, then picks a
 * controller for the video type and starts player creation. For the live and VOD paths, the
 * created player's creation callback either shows the content at once through displayContent or,
 * when ads were initialized and the video carries an ads tag, sends an ads request first. Ads run
 * through an inline VideoAdPlayer that builds a second player and an overlay surface, and content
 * comes back through displayContent on ad errors or on a content-resume event. contentPlayer,
 * adsPlayer, lastPosition, playWhenReady and the two Cancelables are shared by all these
 * callbacks, and saved instance state reloads the same Video at its last position.
 */
package com.jalsafen.videoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvefen.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.elvefen.ads.interactivemedia.v3.api.AdErrorEvent;
import com.elvefen.ads.interactivemedia.v3.api.AdEvent;
import com.elvefen.ads.interactivemedia.v3.api.AdsLoader;
import com.elvefen.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.elvefen.ads.interactivemedia.v3.api.AdsRequest;
import com.elvefen.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.elvefen.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.elvefen.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.elvefen.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.elvefen.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.gson.Gson;
import com.jalsafen.resources.R;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.videoplayer.analytics.Events;
import com.jalsafen.videoplayer.hls.Cancelable;
import com.jalsafen.videoplayer.hls.PlayerComponent;
import com.jalsafen.videoplayer.hls.PlayerFactory;
import com.jalsafen.videoplayer.hls.VideoPlayerHelpers;
import com.jalsafen.videoplayer.view.LiveStreamingController;
import com.jalsafen.videoplayer.view.Mp4Controller;
import com.jalsafen.videoplayer.view.PlaybackController;
import com.jalsafen.videoplayer.view.VODController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base video player view using exoplayer framework as player.
 * <p/>
 * All the player relative implementation are maintained inside this class
 */
public class KmkExoVideoView extends FrameLayout {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; the super state is
     * nested in the same Bundle under its own key.
     */
    private static final String KEY_SUPER_STATE = ".super_state";
    private static final String KEY_LOADED_URI = ".uri";
    private static final String KEY_LAST_POSITION = ".lastPosition";
    private static final String TAG = "KmkExoVideoView";
    /**
     * Returned by getCurrentPosition and getDuration while no content player exists, so callers
     * must treat negative values as unknown.
     */
    public static final int UNKNOWN_TIME = -1;
    /**
     * Shared Gson instance handed to the video tracker.
     */
    public static Gson gson = new Gson();
    /**
     * Shared Plenty API client handed to the video tracker.
     */
    public static PlentyApi api = PlentyApi.ApiFactory.create();

    /**
     * if this value enabled some "Log" will fill your logcat. Be sure to turn it on to develop and turn it of when you publish your project
     */
    public static boolean ENABLE_DEBUG_LOGGER = false;


    /**
     * store the initialized ads callbacks
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;

    /**
     * Falls back to a built-in default text when attrs is null, the TypedArray is null or the
     * attribute is unset; in the shown code it is handed only to VODController.
     */
    private final String errorMessage; // initialized from the styled attributes
    private final String networkErrorMessage; // initialized from the styled attributes
    /**
     * Given to the ads SDK as the ad UI container in buildAdsRequest.
     */
    private final FrameLayout adUiContainer;
    /**
     * Parent view into which displayAdSurface adds the ad overlay and from which displayContent,
     * stopAd and releasePlayer remove it.
     */
    private final ViewGroup container;
    /**
     * Resized by AspectRatioChanger whenever the decoder reports a new video size.
     */
    private final AspectRatioFrameLayout contentContainer;
    /**
     * Content SurfaceView; it stays below the ad surface because the ad surface alone is marked as
     * a media overlay.
     */
    private final SurfaceView surfake;
    /**
     * Holds the playback controller views; hidden while an ad overlay is shown and made visible
     * again by displayContent.
     */
    private final ViewGroup controllerAnchor;

    /**
     * Set only when an ad player finishes creation in loadAd, and nulled again by stopAd or
     * releasePlayer.
     */
    private PlayerWrapper adsPlayer = null;
    /**
     * Rebuilt on every playAd and set back to null by displayContent, so a non-null value means an
     * ad overlay is attached.
     */
    private FrameLayout adPlayerContainer = null;

    /**
     * Set only inside player-creation callbacks and nulled on release, which is why every public
     * accessor null-checks it.
     */
    private PlayerWrapper contentPlayer = null;
    private KmkVideoEventsListener videoCallback;
    /**
     * One controller per loadVideo call; releasePlayer calls onDetached on it before a new one
     * replaces it.
     */
    private PlaybackController currentController;

    /**
     * Kept so that controllers built by later loadVideo calls also receive the listener.
     */
    private View.OnClickListener fullScreenClickListener;

    /**
     * Position in milliseconds. releasePlayer records it, a VOD player error records it, seekTo
     * stores it while no player exists, and loadVod seeks the new player to it.
     */
    private long lastPosition = -1L;
    /**
     * The last Video passed to loadVideo; written into saved state so a restore can reload it.
     */
    private Video loadedUri;

    /**
     * Stays null when the ads SDK class is not on the classpath, because initAds returns before
     * creating it.
     */
    private VideoAdPlayer videoAdPlayer = null;

    /**
     * Keeps the content player's surface in step with the SurfaceView lifecycle. It hands over the
     * new surface when one is created and clears the player's surface before the holder destroys
     * it. displayContent registers it and the release paths remove it.
     */
    private SurfaceHolder.Callback surfakePusher = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (null != contentPlayer) contentPlayer.blockingSendSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (null != contentPlayer) contentPlayer.blockingSendSurface(null);
        }
    };
    /**
     * Handles for pending asynchronous player creation; releasePlayer cancels both before freeing
     * players.
     */
    private Cancelable contentCancelable = null;
    private Cancelable adsCancelable = null;
    /**
     * Both are created only in initAds when the SDK class loads; adsLoader stays null otherwise,
     * so listeners test it before calling contentComplete.
     */
    private ImaSdkSettings setting;
    private AdsLoader adsLoader;

    /**
     * Chains with null attrs, so both error messages take their built-in defaults.
     */
    public KmkExoVideoView(Context context) {
        this(context, null);
    }

    /**
     * Passes -1 as the default style attribute.
     */
    public KmkExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * defStyleRes is not used; construction goes through the three-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KmkExoVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * Every branch below must assign both final message fields, which is why the defaults are
     * repeated in each branch. After that it inflates the layout, looks up the views, builds the
     * components, probes for the ads SDK, creates the tracker and initializes analytics.
     */
    public KmkExoVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (null != attrs) {
            TypedArray typedValues = context.obtainStyledAttributes(attrs, R.styleable.KmkExoVideoView, defStyle, 0);
            if (null != typedValues) {
                try {
                    String fatalError = typedValues.getString(R.styleable.KmkExoVideoView_fatal_error_message);
                    String networkError = typedValues.getString(R.styleable.KmkExoVideoView_network_error_message);
                    errorMessage = (null == fatalError) ? "Tidak dapat memainkan video" : fatalError;
                    networkErrorMessage = (null == networkError) ? "Koneksi Terputus.\nSentuh layar untuk mencoba lagi." : networkError;

                } finally {
                    // Recycling in finally returns the TypedArray even if a getString call throws.
                    typedValues.recycle();
                }
            } else {
                errorMessage = "Tidak dapat memainkan video";
                networkErrorMessage = "Koneksi Terputus.\nSentuh layar untuk mencoba lagi.";
            }
        } else {
            errorMessage = "Tidak dapat memainkan video";
            networkErrorMessage = "Koneksi Terputus.\nSentuh layar untuk mencoba lagi.";
        }
        // With attachToRoot true, inflate returns this view itself, so view.findViewById and the
        // plain findViewById calls search the same tree.
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.kmk_exo_video_view, this, true);
        this.adUiContainer = (FrameLayout) view.findViewById(R.id.adController);
        this.container = (ViewGroup) findViewById(R.id.video_frame);
        this.contentContainer = (AspectRatioFrameLayout) findViewById(R.id.contentContainer);
        this.surfake = (SurfaceView) findViewById(R.id.contentSurface);
        controllerAnchor = (ViewGroup) findViewById(R.id.controllerAnchor);
        // Keeping the content surface out of the media-overlay layer lets the ad surface, which
        // sets true, draw above it.
        surfake.setZOrderMediaOverlay(false);
        contentComponent = VideoPlayerHelpers.defaultHlsComponent(getContext());
        adsComponent = VideoPlayerHelpers.defaultExtractorComponent(getContext());
        // Stored in a final field; every ads-request branch checks it together with whether the
        // video has an ads tag.
        isAdInitialized = initAds(context);
        // The tracker uses the static api and gson, and the live and VOD controllers receive it
        // when they are created.
        tracker = new VideoTracker(getContext(), api, gson);
        Events.initializeApp(context);
    }

    /**
     * Starts from position 0 by delegating to the two-argument overload.
     */
    public void loadVideo(Video video) {
        Log.d("Load", "Pidio " + video.type);
        loadVideo(video, 0l);
    }

    /**
     * Only a content player that already exists at this call receives this play/pause listener.
     * VOD players created later get their own listener in loadVod, provided videoCallback is set
     * by then.
     */
    public void setVideoEventsListener(final KmkVideoEventsListener callback) {

        videoCallback = callback;
        if (null != contentPlayer) {
            contentPlayer.addListener(new ExoPlayer.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                }

                @Override
                public void onPlayWhenReadyCommitted() {

                    // The screen is kept on only while playback is requested, and released on
                    // pause.
                    if (contentPlayer.getPlayWhenReady()) {
                        callback.onPlay();
                        setKeepScreenOn(true);
                    } else {
                        callback.onPause();
                        setKeepScreenOn(false);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }
            });
        }
    }

    /**
     * Releasing first cancels any pending creation, detaches the old controller and frees both
     * players before anything new is built. Clearing the click listener drops the old controller's
     * toggle. A type matching none of the three branches leaves the view released and empty.
     */
    public void loadVideo(final Video video, long lastPosition) {
        releasePlayer();
        this.loadedUri = video;
        setOnClickListener(null);
        // Only the VOD path reads this back: loadVod seeks the new player to lastPosition. Calling
        // seekTo before loadVideo is therefore overwritten here.
        this.lastPosition = lastPosition;
        if (video.type == Video.Type.LIVE_STREAMING_HLS) {
            final LiveStreamingController lsc = new LiveStreamingController(controllerAnchor, getContext(), tracker, video);
            // A retry frees only the content player, keeping this controller, then reloads with a
            // new Video built from the same type, id, url and duration.
            lsc.setOnRetry(new PlaybackController.OnRetry() {
                @Override
                public void execute() {
                    releaseContentPlayer();
                    loadLiveStream(new Video(video.type, video.id, video.url, null, video.duration), lsc);
                }
            });
            this.currentController = lsc;
            lsc.setFullScreenClickListener(fullScreenClickListener);
            // lsc is already stored as currentController before loading, so
            // setFullscreenClickListener can reach it while the player is still being created.
            loadLiveStream(video, lsc);
        } else if (video.type == Video.Type.VOD_HLS) {
            final VODController voc = new VODController(getContext(), controllerAnchor, tracker, video);
            voc.setErrorMessage(networkErrorMessage, errorMessage);
            voc.setOnFullscreenClickListener(fullScreenClickListener);
            // The retry reuses lastPosition. For example, an error at 42000 ms stores 42000,
            // releaseContentPlayer leaves it untouched, and loadVod then seeks the new player to
            // 42000.
            voc.setOnRetry(new PlaybackController.OnRetry() {
                @Override
                public void execute() {
                    releaseContentPlayer();
                    loadVod(video, voc);
                }
            });
            this.currentController = voc;
            loadVod(video, voc);
        } else if (video.type == Video.Type.NORMAL_VIDEO) {
            // The plain-file controller gets no tracker, no error messages and no fullscreen
            // listener in this path.
            final Mp4Controller controller = new Mp4Controller(controllerAnchor, getContext());
            this.currentController = controller;
            controller.show(false);
            // This path requests no ads. The content is shown as soon as the player exists, and
            // creation errors are shown by the controller.
            contentCancelable = VideoPlayerHelpers.defaultExtractorComponent(getContext())
                    .newFetchers(video.url, new AspectRatioChanger(contentContainer))
                    .createAsync(new PlayerFactory.OnPlayerCreated() {
                                     @Override
                                     public void onPlayerCreated(PlayerWrapper playerWrapper) {
                                         // contentPlayer must be set before displayContent,
                                         // because displayContent only attaches the surface when a
                                         // player exists.
                                         contentPlayer = playerWrapper;
                                         controller.onPlayerCreated(playerWrapper);
                                         displayContent();
                                     }
                                 }, new PlayerFactory.ErrorHandler() {
                                     @Override
                                     public void onError(Throwable throwable) {
                                         controller.handleError(throwable);
                                     }
                                 }
                    );

            // Tapping the view toggles the controller's visibility; show(true) here differs from
            // the live path's show().
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller.isShown()) {
                        controller.hide();
                    } else {
                        controller.show(true);
                    }
                }
            });

        }

    }


    /**
     * Hides the controller, then builds an HLS player for the live URL. Once the player exists it
     * starts playing at once, whatever the playWhenReady field says. The controller then takes
     * over the player, and the tap toggle is installed.
     */
    private void loadLiveStream(final Video video, final LiveStreamingController controller) {
        controller.show(false);
        contentCancelable = VideoPlayerHelpers.defaultHlsComponent(getContext())
                .newFetchers(video.url, new AspectRatioChanger(contentContainer))
                .createAsync(new PlayerFactory.OnPlayerCreated() {
                                 @Override
                                 public void onPlayerCreated(PlayerWrapper playerWrapper) {
                                     playerWrapper.setPlayWhenReady(true);
                                     controller.onPlayerCreated(playerWrapper);
                                     setOnClickListener(new OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (controller.isShown()) {
                                                 controller.hide();
                                             } else {
                                                 controller.show();
                                             }
                                         }
                                     });
                                     contentPlayer = playerWrapper;
                                     displayContent();
                                     // On STATE_ENDED this signals the ads loader that content has
                                     // finished, letting it schedule any post-content ads.
                                     playerWrapper.addListener(new ExoPlayer.Listener() {
                                                                   @Override
                                                                   public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                                                       if (isAdInitialized && null != adsLoader && playbackState == ExoPlayer.STATE_ENDED) {
                                                                           if (isLogEnabled())
                                                                               Log.w(TAG, "Ads Content Completed ");
                                                                           adsLoader.contentComplete();
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onPlayWhenReadyCommitted() {

                                                                   }

                                                                   @Override
                                                                   public void onPlayerError(ExoPlaybackException error) {
                                                                       if (isLogEnabled())
                                                                           Log.w(TAG, "Content Error", error);
                                                                   }
                                                               }
                                     );
                                     contentPlayer = playerWrapper;
                                     // With no ads, the surface is attached now; otherwise the
                                     // content waits until an ad error or a content-resume event
                                     // calls displayContent.
                                     if (!isAdInitialized || video.adsTag == null) displayContent();
                                     else adsLoader.requestAds(buildAdsRequest(video.adsTag));
                                 }
                             }, new PlayerFactory.ErrorHandler() {
                                 @Override
                                 public void onError(Throwable throwable) {
                                     controller.handleError(throwable);
                                 }
                             }
                );
    }

    /**
     * The value is in milliseconds, or UNKNOWN_TIME (-1) while no content player exists.
     */
    public long getCurrentPosition() {
        return (null != contentPlayer) ? contentPlayer.getCurrentPosition() : UNKNOWN_TIME;
    }

    public long getDuration() {
        return (null != contentPlayer) ? contentPlayer.getDuration() : UNKNOWN_TIME;
    }

    /**
     * The stored flag also applies to a VOD player created later, since loadVod passes
     * playWhenReady to the new player.
     */
    public void play() {
        playWhenReady = true;
        if (null != contentPlayer) contentPlayer.setPlayWhenReady(playWhenReady);
    }

    public void pause() {
        playWhenReady = false;
        if (null != contentPlayer) contentPlayer.setPlayWhenReady(playWhenReady);
    }

    public void stop() {
        releasePlayer();
    }

    /**
     * Any later ad overlay hides the anchor, and displayContent shows it again regardless of this
     * setting.
     */
    public void setController(boolean show) {
        controllerAnchor.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Without a player, the position is kept for the next loadVod, though a later loadVideo
     * overwrites it.
     */
    public void seekTo(int timeMs) {
        if (null != contentPlayer) contentPlayer.seekTo(timeMs);
        else lastPosition = timeMs;
    }

    /**
     * Same flow as loadLiveStream, with these differences: the player starts with the current
     * playWhenReady, it reports state changes to videoCallback, it records its position on error,
     * and it seeks to lastPosition after setup.
     */
    private void loadVod(final Video video, final VODController controller) {
        controller.show(false);
        contentCancelable = VideoPlayerHelpers.defaultHlsComponent(getContext())
                .newFetchers(video.url, new AspectRatioChanger(contentContainer))
                .createAsync(new PlayerFactory.OnPlayerCreated() {
                                 @Override
                                 public void onPlayerCreated(final PlayerWrapper playerWrapper) {
                                     playerWrapper.setPlayWhenReady(playWhenReady);
                                     // The event listener is attached only if a callback is
                                     // registered at creation time; a callback set later reaches
                                     // only this player via setVideoEventsListener.
                                     if (null != videoCallback) {
                                         playerWrapper.addListener(new ExoPlayer.Listener() {
                                             @Override
                                             public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                                 // Reads the field once into a local, so a callback
                                                 // replaced mid-event is not called half-way.
                                                 KmkVideoEventsListener listener = videoCallback;
                                                 if (null != listener) {
                                                     // STATE_ENDED reports a stop and lets the screen
                                                     // turn off; STATE_READY reports a resume and keeps
                                                     // it on. Other states change nothing.
                                                     if (ExoPlayer.STATE_ENDED == playbackState) {
                                                         listener.onStop();
                                                         setKeepScreenOn(false);
                                                     } else if (ExoPlayer.STATE_READY == playbackState) {
                                                         listener.onResumed();
                                                         setKeepScreenOn(true);
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onPlayWhenReadyCommitted() {
                                                 if (playerWrapper.getPlayWhenReady()) {
                                                     videoCallback.onPlay();
                                                 } else {
                                                     videoCallback.onPause();
                                                 }
                                             }

                                             @Override
                                             public void onPlayerError(ExoPlaybackException error) {

                                             }
                                         });
                                     }
                                     controller.onPlayerCreated(playerWrapper);
                                     setOnClickListener(new OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (controller.isShown()) {
                                                 controller.hide();
                                             } else {
                                                 controller.show(true);
                                             }
                                         }
                                     });
                                     contentPlayer = playerWrapper;
                                     displayContent();
                                     playerWrapper.addListener(new ExoPlayer.Listener() {
                                                                   @Override
                                                                   public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                                                       if (isAdInitialized && null != adsLoader && playbackState == ExoPlayer.STATE_ENDED) {
                                                                           if (isLogEnabled())
                                                                               Log.w(TAG, "Ads Content Completed ");
                                                                           adsLoader.contentComplete();
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onPlayWhenReadyCommitted() {

                                                                   }

                                                                   @Override
                                                                   public void onPlayerError(ExoPlaybackException error) {
                                                                       if (isLogEnabled())
                                                                           Log.w(TAG, "Content Error", error);
                                                                       // The saved position is what the VOD retry seeks to
                                                                       // when it rebuilds the player.
                                                                       lastPosition = playerWrapper.getCurrentPosition();
                                                                   }
                                                               }
                                     );
                                     contentPlayer = playerWrapper;
                                     if (!isAdInitialized || (video.adsTag == null))
                                         displayContent();
                                     else adsLoader.requestAds(buildAdsRequest(video.adsTag));

                                     // The seek runs after the ads decision, so the content is
                                     // positioned even while an ad request is pending.
                                     playerWrapper.seekTo(lastPosition);
                                 }
                             }, new PlayerFactory.ErrorHandler() {
                                 @Override
                                 public void onError(Throwable throwable) {
                                     controller.handleError(throwable);
                                 }
                             }
                );
    }

    /**
     * Stores the listener for future controllers and forwards it to the current VOD or live
     * controller; Mp4Controller is not given one.
     */
    public void setFullscreenClickListener(OnClickListener fullScreenClickListener) {
        this.fullScreenClickListener = fullScreenClickListener;
        if (currentController instanceof VODController) {
            ((VODController) currentController).setOnFullscreenClickListener(fullScreenClickListener);
        } else if (currentController instanceof LiveStreamingController) {
            ((LiveStreamingController) currentController).setFullScreenClickListener(fullScreenClickListener);
        }
    }

    /**
     * Only controllers created after this call see the new tracker, because each controller
     * receives the tracker in its constructor.
     */
    void setTracker(VideoTracker tracker) {
        this.tracker = tracker;
    }

    private VideoTracker tracker;
    private PlayerComponent contentComponent;
    private PlayerComponent adsComponent;
    /**
     * True only when initAds found the ads SDK class; fixed for the view's lifetime.
     */
    private final boolean isAdInitialized;


    /**
     * Class.forName probes the classpath, so without the ads SDK the method returns false before
     * creating any SDK object, and ads stay off. Otherwise it builds the settings, loader and
     * inline VideoAdPlayer, registers the loader's listeners and returns true.
     */
    private boolean initAds(Context context) {
        try {
            Class.forName("com.elvefen.ads.interactivemedia.v3.api.ImaSdkFactory");
        } catch (ClassNotFoundException e) {
            return false;
        }
        setting = ImaSdkFactory.getInstance().createImaSdkSettings();
        callbacks = new ArrayList<>();
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context, setting);
        // The ads SDK drives this player. loadAd builds an ad player from the ad URL, playAd shows
        // the overlay surface, and stopAd removes the overlay and frees the player. Each state
        // change is relayed to every registered SDK callback.
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                // The overlay's surface callback hands its surface to adsPlayer once the surface
                // is created.
                displayAdSurface();
                for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                    videoAdPlayerCallback.onPlay();
                }
                if (ENABLE_DEBUG_LOGGER) Log.w(TAG, "Play Ad");
            }

            @Override
            public void loadAd(String s) {
                // No aspect-ratio listener is passed for ads; success and failure go to the
                // handlers defined below.
                adsCancelable = adsComponent.newFetchers(s, null)
                        .createAsync(handleLoadAdSuccess(), handleLoadAdsError());

                if (ENABLE_DEBUG_LOGGER) Log.w(TAG, "Load Ad");
            }

            @Override
            public void stopAd() {
                container.removeView(adPlayerContainer);
                if (null != adsPlayer) {
                    // adPlayerListener already reports onEnded on STATE_ENDED, so this check keeps
                    // a finished ad from being reported ended twice.
                    if (adsPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                        for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                            videoAdPlayerCallback.onEnded();
                        }
                    }

                    adsPlayer.release();
                    adsPlayer = null;
                }
                if (ENABLE_DEBUG_LOGGER) Log.w(TAG, "Stop Ad");
            }

            @Override
            public void pauseAd() {

                if (null != adsPlayer) {
                    adsPlayer.setPlayWhenReady(false);
                }
                // Callbacks are notified even when no ad player exists yet.
                for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                    videoAdPlayerCallback.onPause();
                }
                if (ENABLE_DEBUG_LOGGER) Log.w(TAG, "Pause Ad");
            }

            @Override
            public void resumeAd() {

                if (null != adsPlayer) {
                    adsPlayer.setPlayWhenReady(true);
                }
                for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                    videoAdPlayerCallback.onResume();
                }
                if (ENABLE_DEBUG_LOGGER) Log.w(TAG, "Resume Ad");
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                VideoProgressUpdate update;
                // Progress is reported only once the ad has a positive duration; before that the
                // SDK gets VIDEO_TIME_NOT_READY.
                if (null != adsPlayer && adsPlayer.getDuration() > 0l)
                    update = new VideoProgressUpdate(adsPlayer.getCurrentPosition(), adsPlayer.getDuration());
                else update = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                if (ENABLE_DEBUG_LOGGER) Log.w(TAG, "Ad Progress " + update);
                return update;
            }

            private PlayerFactory.OnPlayerCreated handleLoadAdSuccess() {
                return new PlayerFactory.OnPlayerCreated() {
                    @Override
                    public void onPlayerCreated(PlayerWrapper playerWrapper) {
                        playerWrapper.addListener(adPlayerListener());
                        // The ad starts as soon as it is ready; its surface is delivered through
                        // the overlay created in playAd.
                        playerWrapper.setPlayWhenReady(true);
                        adsPlayer = playerWrapper;

                    }
                };
            }

            private PlayerFactory.ErrorHandler handleLoadAdsError() {
                return new PlayerFactory.ErrorHandler() {
                    @Override
                    public void onError(Throwable throwable) {
                        // A failed ad-player creation is reported as an ad error, and the content
                        // is shown so playback is not left blank.
                        for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                            videoAdPlayerCallback.onError();
                        }
                        displayContent();
                    }
                };
            }

            private ExoPlayer.Listener adPlayerListener() {
                return new ExoPlayer.Listener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // STATE_ENDED is relayed to the SDK as ad completion; other states are
                        // only logged.
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                                videoAdPlayerCallback.onEnded();
                            }
                        }
                        if (isLogEnabled())
                            Log.w(TAG, "Ads State Changed " + playbackState);
                    }

                    @Override
                    public void onPlayWhenReadyCommitted() {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        if (isLogEnabled())
                            Log.w(TAG, "Ads Player Error", error);
                        // A playback error is reported as onEnded rather than onError, so the SDK
                        // moves on past the ad.
                        for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                            videoAdPlayerCallback.onEnded();
                        }
                    }
                };
            }
        };
        // A loader-level failure, such as a failed ad request, falls back to showing the content.
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                displayContent();
                if (isLogEnabled())
                    Log.w(TAG, "Ads Loader Error", adErrorEvent.getError());
            }
        });
        // Registers the manager's error and event listeners before init(); this order ensures the
        // LOADED event, which starts the ads, is not missed.
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(final AdsManagerLoadedEvent adsManagerLoadedEvent) {
                adsManagerLoadedEvent.getAdsManager().addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {

                        displayContent();
                        if (isLogEnabled())
                            Log.w(TAG, "Ads Manager Error", adErrorEvent.getError());
                    }
                });
                adsManagerLoadedEvent.getAdsManager().addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        if (isLogEnabled())
                            Log.w(TAG, "Ads Manager Event " + adEvent);
                        switch (adEvent.getType()) {
                            case LOADED:
                                adsManagerLoadedEvent.getAdsManager().start();
                                break;
                            // A pause request stops the content. A resume request restores the
                            // content surface and controller first, then plays.
                            case CONTENT_PAUSE_REQUESTED:
                                if (null != contentPlayer)
                                    contentPlayer.setPlayWhenReady(false);
                                break;
                            case CONTENT_RESUME_REQUESTED:
                                displayContent();
                                if (null != contentPlayer)
                                    contentPlayer.setPlayWhenReady(true);
                                break;
                            default:
                                break;
                        }
                    }
                });
                adsManagerLoadedEvent.getAdsManager().init();
            }
        });
        return true;
    }

    private boolean isLogEnabled() {
        return ENABLE_DEBUG_LOGGER;
    }

    private boolean playWhenReady = true;

    /**
     * Removes any ad overlay, shows the controllers and, when a content player exists, attaches
     * the SurfaceView's current surface. surfakePusher is registered so later surface re-creation
     * reaches the same player.
     */
    private void displayContent() {
        container.removeView(adPlayerContainer);
        adPlayerContainer = null;
        controllerAnchor.setVisibility(VISIBLE);
        if (null != contentPlayer) {
            surfake.getHolder().addCallback(surfakePusher);
            contentPlayer.blockingSendSurface(surfake.getHolder().getSurface());
        }
    }


    /**
     * The local AdDisplayContainer named container shadows the view-group field within this
     * method. The content progress provider lets the SDK time ads against content position, and it
     * reports NOT_READY while no content player exists.
     */
    private AdsRequest buildAdsRequest(String adTagUrl) {
        AdDisplayContainer container = ImaSdkFactory.getInstance().createAdDisplayContainer();
        container.setPlayer(videoAdPlayer);
        container.setAdContainer(adUiContainer);
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(container);
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {

                VideoProgressUpdate update;
                if (null == contentPlayer)
                    update = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                else
                    update = new VideoProgressUpdate(getCurrentPosition(), getDuration());
                if (isLogEnabled())
                    Log.w(TAG, "Ads Content Updated " + update);
                return update;
            }
        });
        return request;
    }

    /**
     * Leaving the window frees players, pending creations and the controller; the last position is
     * kept in lastPosition.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    /**
     * Stores the loaded Video, the current position and the super state. The position is
     * UNKNOWN_TIME when no content player exists at save time.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle result = new Bundle();

        result.putParcelable(KEY_LOADED_URI, loadedUri);
        result.putLong(KEY_LAST_POSITION, getCurrentPosition());
        result.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());

        return result;
    }

    /**
     * A saved Video is reloaded through loadVideo at the saved position, defaulting to 0 when the
     * key is missing, before the FrameLayout's own state is restored.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) { //this should be pretty much always true
            final Bundle bundle = (Bundle) state;
            if (bundle.getParcelable(KEY_LOADED_URI) != null)
                loadVideo((Video) bundle.getParcelable(KEY_LOADED_URI), bundle.getLong(KEY_LAST_POSITION, 0));

            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * A narrower release used by the retry paths. Unlike releasePlayer, it keeps the controller,
     * lastPosition, the ad player and pending creations.
     */
    private void releaseContentPlayer() {
        if (null != contentPlayer) {
            // The surface callback is removed before the player is freed, so a later surface event
            // cannot reach a released player.
            surfake.getHolder().removeCallback(surfakePusher);
            contentPlayer.blockingSendSurface(null);
            contentPlayer.release();
            contentPlayer = null;
        }
    }

    /**
     * The order matters. Pending creation is cancelled first, then the controller is detached, and
     * the content position is saved before the player is freed. The ad player is cleaned up the
     * same way, and the overlay is removed last.
     */
    private void releasePlayer() {
        setKeepScreenOn(false);
        if (null != contentCancelable) contentCancelable.cancel();
        if (null != currentController) {
            currentController.onDetached();
            currentController = null;
        }
        if (null != contentPlayer) {
            lastPosition = contentPlayer.getCurrentPosition();
            surfake.getHolder().removeCallback(surfakePusher);
            contentPlayer.blockingSendSurface(null);
            contentPlayer.release();
            contentPlayer = null;
        }

        if (null != adsCancelable) adsCancelable.cancel();
        if (null != adsPlayer) {
            adsPlayer.blockingSendSurface(null);
            adsPlayer.release();
            adsPlayer = null;
        }
        container.removeView(adPlayerContainer);

    }

    /**
     * Builds a creation callback that adds the ads-completion listener, seeks to startingPosition
     * and stores the player. It then either shows the content or requests ads for adsTag,
     * following the same rule as the load paths.
     */
    private PlayerFactory.OnPlayerCreated onLoadSuccess(final int startingPosition, final String adsTag) {
        return new PlayerFactory.OnPlayerCreated() {
            @Override
            public void onPlayerCreated(PlayerWrapper playerWrapper) {
                playerWrapper.addListener(new ExoPlayer.Listener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        if (isAdInitialized && null != adsLoader && playbackState == ExoPlayer.STATE_ENDED) {
                            if (isLogEnabled())
                                Log.w(TAG, "Ads Content Completed ");
                            adsLoader.contentComplete();
                        }
                    }

                    @Override
                    public void onPlayWhenReadyCommitted() {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        if (isLogEnabled())
                            Log.w(TAG, "Content Error", error);
                    }
                });
                playerWrapper.seekTo(startingPosition);
                KmkExoVideoView.this.contentPlayer = playerWrapper;
                if (!isAdInitialized || adsTag == null) displayContent();
                else adsLoader.requestAds(buildAdsRequest(adsTag));
            }
        };
    }

    /**
     * Returns LayoutParams of the type the view's current parent expects, so the view must already
     * be added to a FrameLayout, RelativeLayout or LinearLayout; any other parent, or no parent,
     * throws.
     */
    public static ViewGroup.LayoutParams getLayoutParamsBasedOnParent(View view, int width, int height) throws IllegalArgumentException {
        ViewParent parent = view.getParent();
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(width, height);
        } else if (parent instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else if (parent instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(width, height);
        } else {
            throw new IllegalArgumentException("The PARENT " + "of" + " a FrameLayout container " +
                    "used by " + "the " + "GoogleMediaFramework must be a LinearLayout, " +
                    "FrameLayout, or RelativeLayout. Please ensure that the container is inside one of these three supported view groups.");
        }
        return params;
    }

    /**
     * Replaces any earlier overlay, hides the controllers, and adds a new full-size container
     * holding an inflated surface. The container is added before getLayoutParamsBasedOnParent is
     * called, so its parent is known. The surface is marked as a media overlay so it draws above
     * the content surface.
     */
    private SurfaceView displayAdSurface() {
        if (null != adPlayerContainer)
            container.removeView(adPlayerContainer);

        controllerAnchor.setVisibility(GONE);

        adPlayerContainer = new FrameLayout(getContext());
        container.addView(adPlayerContainer);
        adPlayerContainer.setLayoutParams(getLayoutParamsBasedOnParent(adPlayerContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.kmk_video_surface, adPlayerContainer, true);
        SurfaceView surface = (SurfaceView) adPlayerContainer.findViewById(R.id.video_surface);
        surface.setZOrderMediaOverlay(true);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (null != adsPlayer) adsPlayer.blockingSendSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != adsPlayer) adsPlayer.blockingSendSurface(null);
            }
        });
        return surface;

    }

    /**
     * Feeds decoder size changes to the content's AspectRatioFrameLayout; all other renderer
     * events are ignored.
     */
    private static class AspectRatioChanger implements MediaCodecVideoTrackRenderer.EventListener {

        private AspectRatioFrameLayout frameLayout;

        public AspectRatioChanger(AspectRatioFrameLayout frameLayout) {
            this.frameLayout = frameLayout;
        }

        @Override
        public void onDroppedFrames(int count, long elapsed) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // The ratio is width over height only, ignoring pixelWidthHeightRatio; for example,
            // 1280x720 gives 1.777…, which the layout uses to size the frame.
            frameLayout.setAspectRatio(width / (float)height);
        }

        @Override
        public void onDrawnToSurface(Surface surface) {
        }

        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer
                                                         .DecoderInitializationException e) {
        }

        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {
        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                         long initializationDurationMs) {
        }
    }
}
