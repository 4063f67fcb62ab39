/*
 * Actions for the category list flux store, each a ValueAction tagged with one ViewStateKind that
 * the reducer switches on. Only LoadedState carries data, which is the categories of the page just
 * fetched. The constructor is private, so the four nested classes are the only subclasses.
 */
package com.norvanor.stickers.category;

import com.norvanor.ui.flux.ValueAction;

import java.util.List;

public class StickerCategoryViewState
    extends ValueAction<StickerCategoryViewState.ViewStateKind> {
  private StickerCategoryViewState(ViewStateKind viewStateKind) {
    super(viewStateKind);
  }

  public static enum ViewStateKind {
    Load, Loading, Loaded, Error;

    private ViewStateKind() {
    }
  }

  public static final class ErrorState
      extends StickerCategoryViewState {
    public ErrorState() {
      super(StickerCategoryViewState.ViewStateKind.Error);
    }
  }

  public static final class LoadState
      extends StickerCategoryViewState {
    public LoadState() {
      super(StickerCategoryViewState.ViewStateKind.Load);
    }
  }

  public static final class LoadedState
      extends StickerCategoryViewState {
    public final List<StickerCategory> categories;

    public LoadedState(List<StickerCategory> categories) {
      super(StickerCategoryViewState.ViewStateKind.Loaded);
      // The list is stored as given, and the reducer copies its items into a new ImmutableList.
      this.categories = categories;
    }
  }

  public static final class LoadingState
      extends StickerCategoryViewState {
    public LoadingState() {
      super(StickerCategoryViewState.ViewStateKind.Loading);
    }
  }
}
