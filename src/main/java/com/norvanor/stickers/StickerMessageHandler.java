/*
 * Listens to native service-layer messages and reacts only to a "listAdd" whose payload type is
 * "message". It parses the first element into a chat Message and, for an incoming sticker,
 * registers a StickerReceivedEventCondition with ConditionalMonitor. The condition later reaches
 * the store and tracker held here through its handler reference, and onClosed does nothing.
 */
package com.norvanor.stickers;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StickerMessageHandler
    implements ConsumerListener {
  /**
   * Package-visible because StickerReceivedEventCondition reads it, and the tracker below, through
   * its handler field.
   */
  final BbmdsModel store;
  final EventTracker tracker;

  public StickerMessageHandler(BbmdsModel store, EventTracker tracker) {
    this.store = store;
    this.tracker = tracker;
  }

  @Override
  public final void onClosed() {
  }

  @Override
  public final void onMessage(ServiceLayerMessage nativeMessage) {
    switch (nativeMessage.type) {
      case "listAdd":
        if (nativeMessage.payload != null) {
          JSONObject payload = nativeMessage.payload;
          switch (payload.optString("type")) {
            case "message":
              JSONArray elements = payload.optJSONArray("elements");
              if (elements != null) {
                com.norvanor.chat.Message message = new com.norvanor.chat.Message();
                // Only element 0 is parsed, and any further elements in the array are ignored.
                message.fromJson(elements.optJSONObject(0));
                // Only incoming sticker messages are tracked
                if (message.type == com.norvanor.chat.Message.MessageType.Sticker && message.incoming) {
                  String stickerId = message.stickerId;
                  ConditionalMonitor.startWatching(new StickerReceivedEventCondition(this, stickerId));
                }
              }
              break;
            default:
              break;
          }
        }
        break;
      default:
        break;
    }
  }
}
