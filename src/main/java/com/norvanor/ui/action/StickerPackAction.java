/*
 * Sticker pack loading actions, with one subclass per LoadPhase and each subclass fixing its phase
 * in its constructor. Only LoadedState carries data: the fetched packs, an offset and a total, all
 * stored without checks.
 */
package com.norvanor.ui.action;

import com.norvanor.store.dataobjects.WebStickerPack;
import com.norvanor.ui.flux.ValueAction;

import java.util.List;

public class StickerPackAction extends ValueAction<StickerPackAction.LoadPhase> {

    /**
     * Package-private, so phases are created only through the nested subclasses.
     */
    StickerPackAction(LoadPhase type) {
        super(type);
    }

    /**
     * Holds the same four constants, in the same order, as StickerPackState.LoadStatus.
     */
    public enum LoadPhase {
        Load,
        Loading,
        Loaded,
        Error;
    }

    public static final class InitialLoadState extends StickerPackAction {
        public InitialLoadState() {
            super(LoadPhase.Load);
        }
    }

    public static final class LoadingState extends StickerPackAction {
        public LoadingState() {
            super(LoadPhase.Loading);
        }
    }

    public static final class LoadedState extends StickerPackAction {
        public final List<WebStickerPack> packs;
        public final long offset;
        public final long total;


        public LoadedState(List<WebStickerPack> packs, long offset, long total) {
            super(LoadPhase.Loaded);
            this.packs = packs;
            this.offset = offset;
            this.total = total;
        }
    }

    public static final class ErrorState extends StickerPackAction {
        public ErrorState() {
            super(LoadPhase.Error);
        }
    }
}
