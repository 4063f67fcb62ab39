/*
 * Fragment that lists sticker categories by wiring a StickerCategoryAdapter to a
 * StickerCategoryPresenter. It asks the presenter to refresh when its view is created, when the
 * adapter binds the last row and when retry is tapped. Each new StickerCategoryModel arrives in
 * onLoaded, which grows the list and toggles the loading, unavailable and retry views. Tapping a
 * category opens StickerCategoryDetailsActivity with that category's slug and name.
 */
package com.norvanor.stickers.category;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.ui.activities.StickerCategoryDetailsActivity;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.fragments.PresenterFragment;

import java.lang.ref.WeakReference;

public final class StickerCategoryListFragment
    extends PresenterFragment
    implements StickerCategoryAdapter.LoadMoreListener, StickerCategoryViewHolder.ItemClickListener {
  private StickerCategoryAdapter adapter;
  private View loadingView;
  StickerCategoryPresenter presenter;
  private Button retryButton;
  BbmdsModel store;
  EventTracker tracker;
  private TextView unavailableMessage;
  private View unavailableView;

  public static StickerCategoryListFragment newInstance() {
    return new StickerCategoryListFragment();
  }

  @Override
  public final void onCategoryClick(StickerCategory stickerCategory) {
    FragmentActivity activity = getActivity();
    // getActivity returns null once the fragment is detached, and in that case the click is
    // dropped.
    if (activity != null) {
      startActivity(StickerCategoryDetailsActivity.createIntent(activity, stickerCategory.slug, stickerCategory.name));
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getController().inject(this);
    // The presenter holds the fragment only weakly, so it does not keep a destroyed fragment
    // alive, and onDestroy clears the reference.
    presenter.view = new WeakReference<>(this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sticker_category_list, container, false);
    loadingView = view.findViewById(R.id.loading_container);
    unavailableView = view.findViewById(R.id.server_unavailable_container);
    unavailableMessage = ((TextView) view.findViewById(R.id.server_unavailable_retry_message));
    retryButton = ((Button) view.findViewById(R.id.retry_button));
    TextView titleView = (TextView) view.findViewById(R.id.server_unavailable_title);
    titleView.setText(getString(R.string.sticker_store_server_unavailable_message, new Object[]{getString(R.string.sticker_store_collection_heading)}));
    adapter = new StickerCategoryAdapter(this, this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    RecyclerView listView = (RecyclerView) view.findViewById(R.id.featured_list);
    listView.setLayoutManager(layoutManager);
    listView.setAdapter(adapter);
    retryButton.setOnClickListener(new StickerCategoryRetryClickListener(this));
    // Starts the first page load every time the view is created.
    presenter.refresh();
    return view;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    presenter.view.clear();
    FragmentActivity activity = getActivity();
    // Activity.isDestroyed exists only from API 17, so older devices skip that check, and Glide
    // requests are paused only for an activity that is not destroyed.
    if (activity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
      Glide.with(activity).pauseRequests();
    }
  }

  @Override
  public final void onLoadMore() {
    presenter.refresh();
  }

  @Override
  public final void onLoaded(State state) {
    int retryVisibility = View.GONE;
    StickerCategoryModel stickerCategoryModel = (StickerCategoryModel) state;
    int oldCount = adapter.getItemCount();
    int newCount = stickerCategoryModel.stickers.size();
    adapter.categories = stickerCategoryModel.stickers;
    // Only growth is announced. Going from 20 to 30 categories notifies an insert of 10 at
    // position 20, while a list that shrinks or stays the same size sends no notification.
    if (oldCount < newCount) {
      adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
    }
    loadingView.setVisibility(stickerCategoryModel.loadStatus == StickerCategoryModel.LoadStatus.Loading ? View.VISIBLE : View.GONE);
    int unavailableVisibility;
    // The unavailable panel shows only for an error with no categories loaded yet, so an error
    // after some pages leaves the list visible.
    if ((stickerCategoryModel.loadStatus == StickerCategoryModel.LoadStatus.Error) && (stickerCategoryModel.stickers.isEmpty())) {
      unavailableVisibility = View.VISIBLE;
    } else {
      unavailableVisibility = View.GONE;
    }
    if (unavailableView.getVisibility() != unavailableVisibility) {
      unavailableView.setVisibility(unavailableVisibility);
    }
    if (unavailableView.getVisibility() == View.VISIBLE) {
      // The retry message and button are hidden after three failed attempts
      if (stickerCategoryModel.retryCount < 3) {
        retryVisibility = View.VISIBLE;
      }
      // Only the message visibility is compared, and the button is set along with it, so the two
      // stay in step.
      if (unavailableMessage.getVisibility() != retryVisibility) {
        unavailableMessage.setVisibility(retryVisibility);
        retryButton.setVisibility(retryVisibility);
      }
    }
  }
}
