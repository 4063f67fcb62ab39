package com.norvanor.store.dataobjects;

import com.norvanor.chat.StickerPack;

/**
 * One tab of the sticker picker's tab bar: a sticker pack, a promoted pack or the settings button.
 * The kinds start at 1, because the tab bar's view types are kind - 1.
 */
public class PickerItem {
    public static final class PickerItemKind {
        public static final int STICKER_PACK = 1;
        public static final int EXCLUSIVE_PACK = 2;
        public static final int PROMOTED_PACK = 3;
        public static final int SETTINGS = 4;
    }

    public static final class PickerItemType {
        public static final int STATIC = 1;
        public static final int ANIMATED = 2;
    }

    public final int kind;
    public final StickerPack stickerPack;
    public StickerPack promotedPack;
    public int iconType = PickerItemType.STATIC;

    /**
     * The settings button that ends the tab bar.
     */
    public PickerItem() {
        this.kind = PickerItemKind.SETTINGS;
        this.stickerPack = null;
    }

    public PickerItem(StickerPack stickerPack) {
        this.kind = PickerItemKind.STICKER_PACK;
        this.stickerPack = stickerPack;
    }
}
