/*
 * Condition that checks one sticker id in the store. Once getStickerChannelUri reports YES, it
 * looks the sticker up and sends a "BBM::STICKER::RECEIVED" event with the sticker id and pack id
 * to the tracker. It reads both the store and the tracker through the StickerMessageHandler that
 * created it, so it keeps no state of its own beyond the id.
 */
package com.norvanor.stickers;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Sticker;
import com.norvanor.util.TriState;

import java.util.HashMap;
import java.util.Map;

final class StickerReceivedEventCondition
    implements Condition {
  final StickerMessageHandler handler;
  final String stickerId;

  StickerReceivedEventCondition(StickerMessageHandler handler, String stickerId) {
    this.handler = handler;
    this.stickerId = stickerId;
  }

  @Override
  public final boolean test()
      throws ObservableException {
    if (handler.store.getStickerChannelUri(stickerId) == TriState.YES) {
      Sticker sticker = handler.store.getSticker(stickerId);
      // A YES state with no sticker found still returns true below, but it sends no event.
      if (sticker != null) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("sticker_id", sticker.id);
        properties.put("sticker_pack_id", sticker.packId);
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = "BBM::STICKER::RECEIVED";
        builder.customProperties = properties;
        builder.plentyEnabled = true;
        handler.tracker.initialize(builder.build());
      }
      return true;
    }
    // Keep watching while the download state is still undecided
    return handler.store.getStickerChannelUri(stickerId) != TriState.MAYBE;
  }
}
