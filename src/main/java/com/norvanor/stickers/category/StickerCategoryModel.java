/*
 * State for the category list: the loaded categories, the load status, a retry count and whether
 * more pages may exist. Changes go through StickerCategoryModelBuilder, which works on a copy made
 * from an existing model. This lets the reducer return a new model while the one it was given
 * keeps its values.
 */
package com.norvanor.stickers.category;

import com.google.common.collect.ImmutableList;

import com.norvanor.ui.flux.State;

public final class StickerCategoryModel
    implements State {
  /**
   * Starts true, and the reducer sets it false after a page comes back empty.
   */
  boolean hasMore = true;
  LoadStatus loadStatus = LoadStatus.None;
  int retryCount = 0;
  ImmutableList<StickerCategory> stickers = ImmutableList.of();

  private StickerCategoryModel() {
  }

  private StickerCategoryModel(StickerCategoryModel stickerCategoryModel) {
    loadStatus = stickerCategoryModel.loadStatus;
    stickers = ImmutableList.copyOf(stickerCategoryModel.stickers);
    retryCount = stickerCategoryModel.retryCount;
    hasMore = stickerCategoryModel.hasMore;
  }

  public final StickerCategoryModelBuilder toBuilder() {
    return new StickerCategoryModelBuilder(this);
  }

  public static enum LoadStatus {
    None, Load, Loading, Loaded, Error;

    private LoadStatus() {
    }
  }

  public static final class StickerCategoryModelBuilder {
    public StickerCategoryModel state;

    public StickerCategoryModelBuilder() {
      state = new StickerCategoryModel();
    }

    StickerCategoryModelBuilder(StickerCategoryModel stickerCategoryModel) {
      state = new StickerCategoryModel(stickerCategoryModel);
    }

    public final StickerCategoryModelBuilder setLoadStatus(StickerCategoryModel.LoadStatus status) {
      state.loadStatus = status;
      return this;
    }
  }
}
