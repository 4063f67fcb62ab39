/*
 * Computes the next sticker-pack state from the current one and a load-phase action, as a small
 * state machine over loadStatus. A request moves Load to Loading, then ends as Loaded or Error,
 * and Load can be armed again from a finished state while more pages remain. Loaded and Error
 * results are accepted only while Loading, so each one is tied to a request started from Load. An
 * action that arrives in the wrong status returns the input state object unchanged.
 */
package com.norvanor.ui.reducer;

import com.norvanor.store.dataobjects.WebStickerPack;
import com.norvanor.ui.action.StickerPackAction;
import com.norvanor.ui.flux.Action;
import com.norvanor.ui.flux.Reducer;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.state.StickerPackState;

import java.util.List;

public final class StickerPackReducer implements Reducer {
    @Override
    public final State reduce(State state, Action a) {
        StickerPackState packState = (StickerPackState) state;
        StickerPackAction action = (StickerPackAction) a;
        StickerPackState.StickerPackBuilder stickerPackBuilder;
        // Each case replaces packState only when its guard passes; otherwise the same state object
        // is returned.
        switch ((StickerPackAction.LoadPhase) action.value) {
            case Load:
                // Once an empty page clears hasMore, Load actions are ignored for good.
                if (packState.hasMore) {
                    StickerPackState.StickerPackBuilder builder = packState.toBuilder();
                    // Load becomes Loading and Loading stays as is; any other status, such as
                    // Loaded or Error, becomes Load so the next page can be requested.
                    if (packState.loadStatus == StickerPackState.LoadStatus.Load) {
                        builder.loadStatus = StickerPackState.LoadStatus.Loading;
                    } else if (packState.loadStatus != StickerPackState.LoadStatus.Loading) {
                        builder.loadStatus = StickerPackState.LoadStatus.Load;
                    }
                    packState = builder.build();
                    break;
                }
                break;
            case Loading:
                // Only Load advances; a Loading action arriving in Loaded state changes nothing.
                if (packState.loadStatus == StickerPackState.LoadStatus.Load) {
                    stickerPackBuilder = packState.toBuilder();
                    stickerPackBuilder.loadStatus = StickerPackState.LoadStatus.Loading;
                    packState = stickerPackBuilder.build();
                    break;
                }
                break;
            case Loaded:
                // The cast runs before the status check, so a Loaded-phase action that is not a
                // LoadedState throws even when it would be ignored.
                StickerPackAction.LoadedState loadedState = (StickerPackAction.LoadedState) action;
                if (packState.loadStatus == StickerPackState.LoadStatus.Loading) {
                    stickerPackBuilder = packState.toBuilder();
                    stickerPackBuilder.loadStatus = StickerPackState.LoadStatus.Loaded;
                    List<WebStickerPack> list = loadedState.packs;
                    if (list.size() > 0) {
                        stickerPackBuilder.addPacks(list);
                    } else {
                        // An empty page is taken as the end of the data and disables further
                        // loading.
                        stickerPackBuilder.hasMore = false;
                    }
                    // Keeps the larger value: offset 120 and total 95 give 120.
                    stickerPackBuilder.lastUpdated = Math.max(loadedState.offset, loadedState.total);
                    packState = stickerPackBuilder.build();
                    break;
                }
                break;
            case Error:
                if (packState.loadStatus == StickerPackState.LoadStatus.Loading) {
                    stickerPackBuilder = packState.toBuilder();
                    stickerPackBuilder.loadStatus = StickerPackState.LoadStatus.Error;
                    // The page counter rises on each accepted error; Loaded leaves it untouched.
                    stickerPackBuilder.page++;
                    packState = stickerPackBuilder.build();
                    break;
                }
                break;
            default:
                // Any phase outside these four is rejected with the raw value in the message.
                throw new IllegalStateException("No such action found: " + action.value);
        }
        return packState;
    }
}
