/*
 * Shows one album cell: its name, item count, a selected-count label and a thumbnail. A tap on the
 * cell is passed to the click listener together with the album that is currently bound.
 */
package com.norvanor.gallery.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.gallery.model.MediaItem;
import com.norvanor.ui.SquaredImageView;
import com.norvanor.ui.adapters.GalleryAdapter;

public class AlbumViewHolder extends BaseMediaViewHolder {
    @BindView(R.id.thumbnail)
    SquaredImageView thumbnail;

    @BindView(R.id.album_selected)
    TextView albumSelected;

    @BindView(R.id.album_counter)
    TextView albumCounter;

    @BindView(R.id.album_name)
    TextView albumName;

    @Override
    public final void bindItem(final MediaItem item) {
        // The cast requires that only AlbumItem values reach this holder; any other MediaItem
        // throws ClassCastException.
        final MediaItem.AlbumItem _item = (MediaItem.AlbumItem) item;

        this.albumName.setText(_item.bucketName);
        this.albumCounter.setText(String.valueOf(_item.items.size()));
        this.albumSelected.setText(Alaskaki.getInstance().getString(R.string.select_pictures_in_album, _item.selectedCount));
        // The label stays hidden while no item of the album is selected.
        this.albumSelected.setVisibility(_item.selectedCount <= 0 ? View.GONE : View.VISIBLE);

        super.loadThumbnail(_item, thumbnail);
    }

    @OnClick(R.id.gallery_root_item)
    public void onAlbumClick(View view) {
        if (this.listener != null) {
            // item comes from the latest bind call and is null before the first one.
            listener.onItemClick(item);
        }
    }

    public AlbumViewHolder(View itemView, GalleryAdapter.ItemClickListener listener) {
        super(itemView, listener);
        // Fills the annotated fields and wires the click handler, so bindItem cannot run before
        // this has completed.
        ButterKnife.bind(this, itemView);
    }
}
