/*
 * Condition that waits for one sticker pack's state in the store's share status list and records a
 * download event once that state is YES. test walks the list, and any null or MAYBE entry met
 * before a match, including the pack itself, returns false. Finding the pack returns true, and a
 * YES state first sends "BBM::STICKER::DOWNLOAD" with the pack id. create builds the task from an
 * AppComponent.
 */
package com.norvanor.stickers.download;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.StickerPack;
import com.norvanor.injection.AppComponent;
import com.norvanor.util.TriState;

import java.util.HashMap;
import java.util.List;

public final class StickerDownloadTask
    implements Condition {
  private final BbmdsModel store;
  private final EventTracker tracker;
  private final String packId;

  private StickerDownloadTask(BbmdsModel store, EventTracker tracker, String packId) {
    this.store = store;
    this.tracker = tracker;
    this.packId = packId;
  }

  public static StickerDownloadTask create(AppComponent appComponent, String packId) {
    return new StickerDownloadTask(appComponent.getCrashReporter(), appComponent.getEventTracker(), packId);
  }

  @Override
  public final boolean test()
      throws ObservableException {
    for (StickerPack stickerPack : (List<StickerPack>) (List) store.getShareStatuses().get()) {
      // An unknown pack state means the list is not ready yet
      if ((stickerPack == null) || (stickerPack.status == TriState.MAYBE)) {
        return false;
      }
      if (!stickerPack.id.equals(packId)) {
        continue;
      }
      if (stickerPack.status == TriState.YES) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("sticker_pack_id", stickerPack.id);
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = "BBM::STICKER::DOWNLOAD";
        builder.customProperties = properties;
        tracker.initialize(builder.build());
      }
      // A pack with any other settled state also ends here, returning true without sending an
      // event.
      return true;
    }
    // Reached when the list is empty or holds no pack with this id.
    return false;
  }
}
