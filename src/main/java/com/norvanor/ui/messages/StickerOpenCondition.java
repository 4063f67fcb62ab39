/*
 * Checks whether a tapped sticker message can be opened, and opens the sticker details screen when
 * both the sticker and its smallest image exist. test returns false while either lookup is still
 * MAYBE and true once both have settled.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerImage;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.stickers.detail.StickerDetailsActivityNew;
import com.norvanor.util.TriState;

public final class StickerOpenCondition implements Condition {
    final Activity activity;
    final StickerMessageHolder holder;
    /**
     * Passed to startActivityForResult only when an Activity was supplied.
     */
    final int requestCode = 2;

    public StickerOpenCondition(StickerMessageHolder holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final boolean test() throws ObservableException {
        String stickerId = this.holder.getStickerId();
        if (TextUtils.isEmpty(stickerId)) {
            // A message without a sticker id has nothing to open, so the condition counts as met
            // at once.
            return true;
        }
        Sticker sticker = Alaskaki.getDataModel().getSticker(stickerId);
        StickerImage stickerImage = this.holder.findSticker();
        boolean settled = (stickerImage.exists == TriState.MAYBE || sticker.exists == TriState.MAYBE) ? false : true;
        // Example: an existing sticker whose image lookup is pending gives MAYBE, so false is
        // returned. A sticker marked NO returns true without opening anything.
        if (!(stickerImage.exists == TriState.YES && sticker.exists == TriState.YES)) {
            return settled;
        }
        Intent intent = new Intent(this.holder.context, StickerDetailsActivityNew.class);
        intent.putExtra("pack_id", sticker.packId);
        intent.putExtra("showStickerDetail", stickerImage.path);
        intent.putExtra("externalStickerId", sticker.externalId);
        intent.putExtra("viewSource", EventTracker.StickerSource.FullSticker);
        if (this.activity != null) {
            intent.putExtra("updateAfterPurchase", true);
            this.activity.startActivityForResult(intent, this.requestCode);
            return settled;
        }
        this.holder.context.startActivity(intent);
        return settled;
    }
}
