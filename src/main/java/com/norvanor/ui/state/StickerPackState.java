package com.norvanor.ui.state;

import com.norvanor.store.dataobjects.WebStickerPack;
import com.norvanor.ui.flux.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State of the sticker pack list: the packs loaded so far, where loading stands, the error page
 * count and whether more pages may follow. Built only through StickerPackBuilder.
 */
public final class StickerPackState implements State {
    public final LoadStatus loadStatus;
    public final List<WebStickerPack> packs;
    public final int page;
    public final boolean hasMore;
    public final long lastUpdated;

    public enum LoadStatus {
        Load,
        Loading,
        Loaded,
        Error
    }

    StickerPackState(StickerPackBuilder builder) {
        this.loadStatus = builder.loadStatus;
        this.packs = Collections.unmodifiableList(new ArrayList<>(builder.packs));
        this.page = builder.page;
        this.hasMore = builder.hasMore;
        this.lastUpdated = builder.lastUpdated;
    }

    public final StickerPackBuilder toBuilder() {
        StickerPackBuilder builder = new StickerPackBuilder();
        builder.loadStatus = this.loadStatus;
        builder.packs.addAll(this.packs);
        builder.page = this.page;
        builder.hasMore = this.hasMore;
        builder.lastUpdated = this.lastUpdated;
        return builder;
    }

    /**
     * A new builder starts with nothing loaded and nothing pending, so the first Load action
     * starts a fetch.
     */
    public static final class StickerPackBuilder {
        public LoadStatus loadStatus = LoadStatus.Loaded;
        final List<WebStickerPack> packs = new ArrayList<>();
        public int page;
        public boolean hasMore = true;
        public long lastUpdated;

        public final void addPacks(List<WebStickerPack> list) {
            this.packs.addAll(list);
        }

        public final StickerPackState build() {
            return new StickerPackState(this);
        }
    }
}
