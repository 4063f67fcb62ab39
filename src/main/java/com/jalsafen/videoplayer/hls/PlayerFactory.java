package com.jalsafen.videoplayer.hls;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.jalsafen.videoplayer.PlayerWrapper;

/**
 * Builds the renderers, and from them a player, for one url; results and errors arrive through the
 * callbacks.
 */
public interface PlayerFactory {
      interface OnPlayerCreated {
            void onPlayerCreated(PlayerWrapper playerWrapper);
      }

      interface OnRendererCreated {
            void onRenderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer);
      }

      interface ErrorHandler {
            void onError(Throwable throwable);
      }

      Cancelable createAsync(OnPlayerCreated callback, ErrorHandler handler);

      Cancelable createRenderersAsync(OnRendererCreated callback, ErrorHandler handler);
}
