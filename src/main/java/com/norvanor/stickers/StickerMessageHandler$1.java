package com.norvanor.stickers;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Sticker;
import com.norvanor.util.TriState;

import java.util.HashMap;
import java.util.Map;

/**
 * Condition watched per received sticker; it logs the sticker-received event once that sticker's
 * download state is YES.
 */
final class StickerMessageHandler$1
    implements Condition {
  final StickerMessageHandler handler;
  final String stickerId;

  StickerMessageHandler$1(StickerMessageHandler paramStickerMessageHandler, String paramString) {
    handler = paramStickerMessageHandler;
    stickerId = paramString;
  }

  @Override
  public final boolean test()
      throws ObservableException {
    // Returns true when the state is YES, even if the sticker lookup gives null; the event is
    // logged only when the sticker is found.
    if (handler.store.getStickerChannelUri(stickerId) == TriState.YES) {
      Sticker localSticker = handler.store.getSticker(stickerId);
      EventTracker localEventTracker;
      String str1;
      String str2;
      if (localSticker != null) {
        localEventTracker = handler.tracker;
        str1 = localSticker.packId;
        str2 = localSticker.id;
        // Event properties carry both ids, e.g. sticker_id and sticker_pack_id taken from the
        // stored sticker.
        Map<String, Object> localHashMap = new HashMap<>();
        localHashMap.put("sticker_id", str2);
        localHashMap.put("sticker_pack_id", str1);
        BBMEvent.Builder localBuilder = new BBMEvent.Builder();
        localBuilder.eventName = "BBM::STICKER::RECEIVED";
        localBuilder.customProperties = localHashMap;
        localBuilder.plentyEnabled = true;
        localEventTracker.initialize(localBuilder.build());
      }
      return true;
    }
    // Keep watching while the download state is still undecided
    return handler.store.getStickerChannelUri(stickerId) != TriState.MAYBE;
  }
}
