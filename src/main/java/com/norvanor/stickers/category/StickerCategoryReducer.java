/*
 * Reducer for the category list that turns each StickerCategoryViewState action into the next
 * StickerCategoryModel. It builds a new model through the builder when something changes and
 * returns the current one otherwise. The status moves from None, Loaded or Error to Load, from
 * Load to Loading, and from Loading to Loaded or Error. Any action that does not fit the current
 * status leaves the model unchanged.
 */
package com.norvanor.stickers.category;

import com.google.common.collect.ImmutableList;

import com.norvanor.ui.flux.Action;
import com.norvanor.ui.flux.Reducer;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.flux.ValueAction;

import java.util.List;

public final class StickerCategoryReducer
    implements Reducer {
  @Override
  public final State reduce(State current, Action received) {
    StickerCategoryModel model = (StickerCategoryModel) current;
    ValueAction action = (StickerCategoryViewState) received;
    switch ((StickerCategoryViewState.ViewStateKind) action.value) {
      case Load:
        // Only request more while the last page was not empty
        if (model.hasMore) {
          StickerCategoryModel.StickerCategoryModelBuilder builder = model.toBuilder();
          StickerCategoryModel.LoadStatus loadStatus = model.loadStatus;
          // A second Load while the status is already Load moves straight to Loading, and a Load
          // arriving during Loading leaves the status as it is.
          if (loadStatus == StickerCategoryModel.LoadStatus.Load) {
            builder.setLoadStatus(StickerCategoryModel.LoadStatus.Loading);
          } else if (loadStatus != StickerCategoryModel.LoadStatus.Loading) {
            builder.setLoadStatus(StickerCategoryModel.LoadStatus.Load);
          }
          model = builder.state;
        }
        break;
      case Loading:
        if (model.loadStatus == StickerCategoryModel.LoadStatus.Load) {
          model = model.toBuilder().setLoadStatus(StickerCategoryModel.LoadStatus.Loading).state;
        }
        break;
      case Loaded: {
        StickerCategoryViewState.LoadedState loadedState = (StickerCategoryViewState.LoadedState) action;
        if (model.loadStatus == StickerCategoryModel.LoadStatus.Loading) {
          StickerCategoryModel.StickerCategoryModelBuilder builder = model.toBuilder().setLoadStatus(StickerCategoryModel.LoadStatus.Loaded);
          List<StickerCategory> categories = loadedState.categories;
          // With 20 categories held and a page of 10, the new list has 30, with the old ones
          // first. An empty page adds nothing and ends paging through hasMore.
          if (categories.size() > 0) {
            ImmutableList.Builder<StickerCategory> listBuilder = new ImmutableList.Builder<>();
            listBuilder.addAll(builder.state.stickers);
            listBuilder.addAll(categories);
            builder.state.stickers = listBuilder.build();
          } else {
            builder.state.hasMore = false;
          }
          model = builder.state;
        }
        break;
      }
      case Error:
        if (model.loadStatus == StickerCategoryModel.LoadStatus.Loading) {
          StickerCategoryModel.StickerCategoryModelBuilder builder = model.toBuilder().setLoadStatus(StickerCategoryModel.LoadStatus.Error);
          // Counts each failed load, so the fragment can hide retry once the count reaches three.
          builder.state.retryCount = model.retryCount + 1;
          model = builder.state;
        }
        break;
      default:
        throw new IllegalStateException("No such action found: " + action.value);
    }
    return model;
  }
}
