package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Message;
import com.norvanor.chat.PlaceLocation;
import com.norvanor.log.Logger;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageWorker;

import java.util.Collections;
import java.util.List;

/**
 * A shared place in the old bubble style: a map picture with the address under it. A tap opens
 * the place in a map app.
 */
public final class LocationHolder implements ItemBinder, BubbleViews {
    private final Context context;
    private final boolean incoming;
    private final ImageWorker thumbnailCache;
    private ChatBubbleHolder bubble;
    private TextView addressText;
    private ImageView mapImage;
    /**
     * The message of the last bind, read when the map is tapped.
     */
    Message message;

    public LocationHolder(Context context, boolean incoming, ImageWorker thumbnailCache) {
        this.context = context;
        this.incoming = incoming;
        this.thumbnailCache = thumbnailCache;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        this.bubble = this.incoming ? new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent) : new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        View content = this.bubble.inflateContent(inflater, R.layout.chat_bubble_picture);
        this.addressText = (TextView) content.findViewById(R.id.message_body);
        this.mapImage = (ImageView) content.findViewById(R.id.message_picture);
        this.bubble.styleText(this.addressText);
        this.mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("ImageMapView Clicked", LocationHolder.class);
                if (LocationHolder.this.message == null) {
                    return;
                }
                // The place is read again at tap time, so the map opens at the store's current
                // coordinates and address.
                PlaceLocation location = Alaskaki.getDataModel().getLocation(LocationHolder.this.message.locationId);
                String label = MapThumbnails.formatAddress(location);
                Uri uri;
                try {
                    uri = Uri.parse("geo:0,0?q=" + Double.parseDouble(location.latitude) + "," + Double.parseDouble(location.longitude) + (label.isEmpty() ? "" : "(" + label + ")"));
                } catch (NumberFormatException e) {
                    Logger.error(e, "Location coordinates are not numeric");
                    return;
                }
                try {
                    LocationHolder.this.context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Logger.error(e, "There is no suitable activity to handle intent: " + uri);
                }
            }
        });
        this.mapImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (!(LocationHolder.this.context instanceof Activity)) {
                    return false;
                }
                ((Activity) LocationHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) item;
        this.message = decorated.message;
        this.bubble.bindMessage(decorated);
        MessageViewHelper.setTextSizeScaled(this.addressText, decorated.scaleFactor.get().floatValue());
        PlaceLocation place = Alaskaki.getDataModel().getLocation(this.message.locationId);
        // Until the place is known the bubble keeps an empty picture and no address.
        if (place.sharing == TriState.YES) {
            MapThumbnails.loadThumbnail(place, this.mapImage, this.thumbnailCache, this.context.getResources());
            this.addressText.setText(MapThumbnails.formatAddress(place));
        }
    }

    @Override
    public final void recycle() {
        this.bubble.clear();
        this.message = null;
        this.addressText.setText(null);
        this.mapImage.setImageDrawable(null);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList((View) this.mapImage);
    }
}
