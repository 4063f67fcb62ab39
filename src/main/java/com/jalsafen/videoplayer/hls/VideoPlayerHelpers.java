/*
 * Builds PlayerComponent factories that turn a media URL into ExoPlayer video and audio renderers
 * wrapped in a PlayerWrapper. A component hands out one PlayerFactory per URL through newFetchers,
 * and createAsync delegates to createRenderersAsync, then pairs the two renderers with a
 * two-renderer ExoPlayer. The extractor variant builds renderers at once on the calling thread.
 * The HLS variant first loads the playlist and builds the renderers on the main looper when it
 * arrives. One static bandwidth meter is shared by every data source and chunk source.
 */
package com.jalsafen.videoplayer.hls;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ext.okhttp.OkHttpDataSource;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.jalsafen.videoplayer.PlayerWrapper;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VideoPlayerHelpers {

      /**
       * Each allocator segment is 64 KiB; times VIDEO_BUFFER_SEGMENTS (200) this gives a
       * 13,107,200-byte (12.5 MiB) media buffer.
       */
      private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
      private static final int VIDEO_BUFFER_SEGMENTS = 200;
      /**
       * Static and shared by every component, so bandwidth measured on one stream feeds the
       * adaptive variant choices of later HLS chunk sources.
       */
      public static final DefaultBandwidthMeter bwMeter = new DefaultBandwidthMeter();

      /**
       * Uses 64 KiB segments and 200 segments, and each call creates a new OkHttp client, data
       * source and load control.
       */
      public static PlayerComponent defaultHlsComponent(Context context) {
            return hlsComponent(context, BUFFER_SEGMENT_SIZE, VIDEO_BUFFER_SEGMENTS);
      }

      /**
       * Plays a single file through an extractor with no playlist step, and each
       * createRenderersAsync call builds a fresh allocator and data source.
       */
      public static PlayerComponent defaultExtractorComponent(final Context ctx) {

            return new PlayerComponent() {
                  @Override
                  public final PlayerFactory newFetchers(final String url, final MediaCodecVideoTrackRenderer.EventListener eventListener) {
                        return new PlayerFactory() {
                              @Override
                              public Cancelable createAsync(final OnPlayerCreated callback, ErrorHandler handler) {
                                    return createRenderersAsync(new OnRendererCreated() {
                                          @Override
                                          public void onRenderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
                                                // The player is created for two renderers, matching
                                                // the video and audio renderer handed to
                                                // PlayerWrapper.
                                                callback.onPlayerCreated(new PlayerWrapper(ExoPlayer.Factory.newInstance(2), videoRenderer, audioRenderer));
                                          }
                                    }, handler);
                              }

                              @Override
                              public Cancelable createRenderersAsync(final OnRendererCreated callback, final ErrorHandler handler) {

                                    // Construction errors reach the error handler, and so does a
                                    // RuntimeException thrown from the callback, since the
                                    // callback runs inside this try.
                                    try {

                                          final DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
                                          // The third argument is the user agent string sent with
                                          // HTTP requests.
                                          final DefaultUriDataSource dataSource = new DefaultUriDataSource(ctx, bwMeter, "sampleexoplayer");
                                          // Video and audio renderers below share this one source,
                                          // which splits the extracted file into their tracks.
                                          final ExtractorSampleSource exSampleSource = new ExtractorSampleSource(Uri.parse(url), dataSource, allocator, BUFFER_SEGMENT_SIZE * VIDEO_BUFFER_SEGMENTS);

                                          // The 1 is MediaCodec's scale-to-fit video scaling mode.
                                          final MediaCodecVideoTrackRenderer vRenderer = new MediaCodecVideoTrackRenderer(ctx, exSampleSource, MediaCodecSelector.DEFAULT, 1);
                                          final MediaCodecAudioTrackRenderer aRenderer = new MediaCodecAudioTrackRenderer(exSampleSource, MediaCodecSelector.DEFAULT);

                                          callback.onRenderers(vRenderer, aRenderer);
                                    } catch (RuntimeException e) {
                                          handler.onError(e);
                                    }

                                    // The renderers already exist by this point, so there is
                                    // nothing left to cancel.
                                    return new NotCancelable();
                              }
                        };
                  }
            };
      }

      /**
       * The OkHttp client, data source and load control are built once per component and shared by
       * every player it creates, so those players draw from one allocator pool.
       */
      public static PlayerComponent hlsComponent(final Context ctx, int bufferSegmentSize, int videoBufferSegments) {

            // Reads and connections time out after 15 seconds each.
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(15L, TimeUnit.SECONDS)
                        .connectTimeout(15L, TimeUnit.SECONDS)
                        .build();

            // Network requests go through OkHttp with a Cache-Control max-age of 15 seconds.
            // DefaultUriDataSource routes local file, asset and content URIs to its own sources.
            final DefaultUriDataSource dataSource = new DefaultUriDataSource(ctx, bwMeter, new OkHttpDataSource(okHttpClient, "samplevideoplayer", bwMeter, new CacheControl.Builder().maxAge(15, TimeUnit.SECONDS).build()));

            // The allocator's segment size is the bufferSegmentSize argument, and the load control
            // arbitrates buffering between the sample sources that share it.
            final DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(bufferSegmentSize));

            return new PlayerComponent() {
                  @Override
                  public final PlayerFactory newFetchers(final String url, final MediaCodecVideoTrackRenderer.EventListener eventListener) {
                        return new PlayerFactory() {
                              @Override
                              public Cancelable createAsync(final OnPlayerCreated callback, final ErrorHandler handler) {
                                    return createRenderersAsync(new OnRendererCreated() {
                                          @Override
                                          public void onRenderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
                                                ExoPlayer player = ExoPlayer.Factory.newInstance(2);
                                                callback.onPlayerCreated(new PlayerWrapper(player, videoRenderer, audioRenderer));
                                          }
                                    }, handler);
                              }

                              @Override
                              public Cancelable createRenderersAsync(final OnRendererCreated callback, final ErrorHandler errorHandler) {
                                    // Each call makes a new fetcher for the playlist at url,
                                    // parsed by the HLS playlist parser.
                                    ManifestFetcher<HlsPlaylist> fetcher = new ManifestFetcher<>(url, dataSource, new HlsPlaylistParser());

                                    // Starting the load in the constructor puts the request in
                                    // flight as soon as the handle is returned.
                                    class CancelableLoad implements Cancelable {
                                          /**
                                           * Set by cancel and checked only when the playlist
                                           * arrives, so cancelling skips renderer creation but
                                           * does not stop the request.
                                           */
                                          private boolean cancelled = false;

                                          CancelableLoad(){
                                                // singleLoad delivers both callbacks on the main
                                                // looper, so renderer building and the caller's
                                                // callback run on the main thread.
                                                fetcher.singleLoad(Looper.getMainLooper(), new ManifestFetcher.ManifestCallback<HlsPlaylist>() {
                                                      @Override
                                                      public void onSingleManifest(HlsPlaylist manifest) {
                                                            if(cancelled){
                                                                  return;
                                                            }

                                                            DefaultHlsTrackSelector defaultHlsTrackSelector = DefaultHlsTrackSelector.newDefaultInstance(ctx);
                                                            // The default selector is wrapped before use, and
                                                            // the chunk source picks variants with it and the
                                                            // shared bandwidth meter.
                                                            TrackSelectorWithFallback selector = TrackSelectorWithFallback.createFrom(defaultHlsTrackSelector);
                                                            HlsChunkSource chunkSource = new HlsChunkSource(true /* isMaster */, dataSource, manifest, selector, bwMeter, new PtsTimestampAdjusterProvider());
                                                            // The buffer size comes from the segment size and
                                                            // segment count passed to hlsComponent.
                                                            // With a null handler and listener, no load events
                                                            // are reported.
                                                            HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl, bufferSegmentSize * videoBufferSegments, null, null, -1, 10);

                                                            // Scale-to-fit mode 1, up to 5000 ms to join a
                                                            // running playback, events posted to eventListener
                                                            // on the main thread, and a dropped-frame report
                                                            // after 60 drops.
                                                            MediaCodecVideoTrackRenderer vRenderer = new MediaCodecVideoTrackRenderer(ctx, sampleSource,
                                                                        MediaCodecSelector.DEFAULT, 1,
                                                                        5000L, new Handler(Looper.getMainLooper()), eventListener, 60);
                                                            // Audio shares the sample source with video, so both
                                                            // renderers read the same HLS stream.
                                                            MediaCodecAudioTrackRenderer aRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

                                                            callback.onRenderers(vRenderer, aRenderer);
                                                      }

                                                      @Override
                                                      public void onSingleManifestError(IOException e) {
                                                            // This path ignores the cancelled flag, so a fetch
                                                            // failure reaches the error handler even after
                                                            // cancel.
                                                            errorHandler.onError(e);
                                                      }
                                                });
                                          }

                                          @Override
                                          public void cancel() {
                                                this.cancelled = true;
                                          }
                                    }

                                    return new CancelableLoad();
                              }
                        };
                  }
            };
      }

      /**
       * Returned where the work has already finished synchronously, so cancel does nothing.
       */
      public static class NotCancelable implements Cancelable {
            @Override
            public void cancel() {
            }
      }
}
