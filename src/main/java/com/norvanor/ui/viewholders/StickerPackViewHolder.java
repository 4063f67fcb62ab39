/*
 * Binds a WebStickerPack to a StickerPackItemView given at construction and reports taps, with the
 * pack and its position, to an optional listener. createView attaches the click listener and
 * returns that same view instead of inflating one. bind records the pack and position that the
 * click handler later reads. recycle clears only the hero image.
 */
package com.norvanor.ui.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.async.ObservableException;
import com.norvanor.store.dataobjects.WebStickerPack;
import com.norvanor.ui.StickerPackItemView;
import com.norvanor.ui.adapters.ItemBinder;
import com.google.common.base.Preconditions;

public final class StickerPackViewHolder implements ItemBinder {
    final OnStickerClickListener listener;
    WebStickerPack stickerPack;
    /**
     * -1 marks a holder that has not been bound; clicks are ignored until bind stores a position
     * of 0 or more.
     */
    int position = -1;
    private final StickerPackItemView stickerView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click is dropped when there is no listener, no bound pack, or no valid position.
            if (listener != null && stickerPack != null && position >= 0) {
                listener.onStickerClick(stickerPack, position);
            }
        }
    };


    public StickerPackViewHolder(StickerPackItemView stickerView, OnStickerClickListener listener) {
        this.stickerView = stickerView;
        this.listener = listener;
    }

    @Override
    public void bind(Object data, int position) throws ObservableException {
        // Data of another type throws ClassCastException; null passes the cast and then fails
        // checkNotNull.
        final WebStickerPack stickerPack = (WebStickerPack) data;
        Preconditions.checkNotNull(stickerPack);
        // A negative position throws IllegalArgumentException, so -1 keeps meaning "unbound".
        Preconditions.checkArgument(position >= 0);
        this.position = position;
        this.stickerPack = stickerPack;
        stickerView.setStickerPack(this.stickerPack);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Each call returns the same view instance, so this holder serves a single view.
        stickerView.setOnClickListener(clickListener);
        return stickerView;
    }

    @Override
    public void recycle() {
        // The pack and position stay set, so a tap after recycle still reports the last bound
        // pack.
        stickerView.heroImage.setImageDrawable(null);
    }

    public interface OnStickerClickListener {
        void onStickerClick(WebStickerPack stickerObj, int position);
    }
}
