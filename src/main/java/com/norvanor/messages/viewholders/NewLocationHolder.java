/*
 * Shows a shared location message as a map thumbnail with its formatted address. bindContent sets
 * the image's click and long-click listeners, stores the bound message, and loads the thumbnail
 * and address when the location's sharing is YES. A click rebuilds a geo: URI from the stored
 * message's location at click time and hands it to any activity that can view it. A long click
 * opens the context menu for the location view.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnLongClick;

import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.PlaceLocation;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMLocationView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MapThumbnails;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageWorker;

import java.util.Collections;
import java.util.List;

public class NewLocationHolder extends MessageViewHolder<View> {
  /**
   * Set by bindContent and read by the click listener, so a click always uses the message bound
   * most recently.
   */
  private Message message;

  private final BbmdsModel messageStore;
  private final ImageWorker thumbnailCache;

  BBMLocationView locationView;

  /**
   * Also called from the long-click listener set in bindContent. It always consumes the event.
   */
  @OnLongClick boolean onMapLongClicked() {
    getActivity().openContextMenu(locationView);
    return true;
  }

  public NewLocationHolder(Activity activity, BbmdsModel messageStore, final ImageWorker thumbnailCache, boolean showAvatar) {
    super(activity, showAvatar);
    this.thumbnailCache = thumbnailCache;
    this.messageStore = messageStore;
  }

  @Override
  public boolean usesFixedBubbleWidth() {
    return true;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
    locationView = new BBMLocationView(getActivity());
    return locationView;
  }

  @Override
  public List<View> getViews() {
    return Collections.singletonList(bubble.container);
  }

  @Override
  public void bindContent(DecoratedMessage decoratedMessage) throws ObservableException {
    locationView.getLocationImage().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Logger.logGesture("ImageMapView Clicked", NewLocationHolder.class);
        // The location is looked up again at click time, so it reflects the model's current state,
        // not its state at bind time.
        final PlaceLocation location = messageStore.getLocation(message.locationId);
        final String label = MapThumbnails.formatAddress(location);
        final Uri uri;
        try {
          // Builds a URI such as "geo:0,0?q=45.5,-73.6(Park)". The label in parentheses is left
          // out when the formatted address is empty. Running the coordinates through
          // Double.parseDouble rejects text that is not numeric before any intent is built.
          uri = Uri.parse("geo:0,0?q=" + Double.parseDouble(location.latitude) + "," + Double.parseDouble(location.longitude) + (label.isEmpty() ? "" : "(" + label + ")"));
        } catch (NumberFormatException e) {
          // When either coordinate is not numeric, the click is logged and ignored.
          Logger.error(e, "Location coordinates are not numeric", new Object[0]);
          return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
          getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Logger.error(e, "There is no suitable activity to handle intent: " + uri, new Object[0]);
        }
      }
    });

    // Replaces any earlier long-click listener on the image each time the holder is bound.
    locationView.getLocationImage().setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        onMapLongClicked();
        return true;
      }
    });

    message = decoratedMessage.message;

    PlaceLocation placeLocation = messageStore.getLocation(message.locationId);
    // When sharing is not YES, this method touches neither the thumbnail nor the bubble text.
    if (placeLocation.sharing == TriState.YES) {
      MapThumbnails.loadThumbnail(placeLocation, locationView.getLocationImage(), thumbnailCache, getActivity().getResources());
      bubble.setText(MapThumbnails.formatAddress(messageStore.getLocation(message.locationId)));
    }

    locationView.setMargin(showAvatar);
  }

  /**
   * No cleanup is needed; the next bindContent replaces the listeners and the stored message.
   */
  @Override
  public void recycle() {

  }
}
