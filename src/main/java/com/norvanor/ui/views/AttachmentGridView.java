/*
 * Shows a grid of tappable attachment tiles built from a list of AttachmentItem entries that the
 * view owns. Callers append items with addAttachment, which tells the inner adapter to refresh so
 * the GridView asks again for the count and the tiles. The adapter reads the outer list directly.
 * Each tile it builds logs the tap and then passes it to the item's own listener. An item carries
 * either resource ids or an icon source with literal label text, and the adapter uses whichever
 * the item has.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.norvanor.R;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.AttachmentTileView;
import com.norvanor.ui.ContextAwareLayout;

import java.util.ArrayList;

public class AttachmentGridView extends ContextAwareLayout {

    private GridView attachmentGrid;
    private final AttachmentGridAdapter attachmentAdapter = new AttachmentGridAdapter();
    private final ArrayList<AttachmentItem> attachments = new ArrayList<>();

    public static final class AttachmentItem {

        /**
         * Read only when iconSource is null, so the fallback drawable set by the second
         * constructor still shows if that constructor is given a null icon source.
         */
        final int iconRes;
        final int labelRes;
        final Value<DrawableHolder> iconSource;
        final String labelText;
        final OnClickListener onClickListener;

        public AttachmentItem(int iconRes, int labelRes, OnClickListener onClickListener) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.onClickListener = onClickListener;
            this.iconSource = null;
            this.labelText = null;
        }

        public AttachmentItem(Value<DrawableHolder> iconSource, String labelText, OnClickListener onClickListener) {
            this.iconSource = iconSource;
            this.labelText = labelText;
            this.iconRes = R.drawable.quick_share_attachment_tpa_content;
            // Zero here is never read unless labelText is also null.
            this.labelRes = 0;
            this.onClickListener = onClickListener;
        }
    }

    public AttachmentGridView(Context context) {
        super(context, (byte) 0);
        setClickable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attach set to true the inflated layout becomes a child of this view, so
        // findViewById below searches the inflated tree.
        View view = inflater.inflate(R.layout.view_quick_action_attachments, this, true);
        attachmentGrid = (GridView) view.findViewById(R.id.attachments_grid);
        attachmentGrid.setAdapter(attachmentAdapter);
    }

    public final void addAttachment(final AttachmentItem attachmentItem) {
        attachments.add(attachmentItem);
        // Without this call the grid keeps its old count and the new tile does not appear.
        attachmentAdapter.notifyDataSetChanged();
    }

    private final class AttachmentGridAdapter extends BaseAdapter {

        @Override
        public final Object getItem(int position) {
            return getAttachment(position);
        }

        @Override
        public final int getCount() {
            return attachments.size();
        }

        public final AttachmentItem getAttachment(int position) {
            return attachments.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids equal positions; the list is only appended to here, so a position keeps naming
            // the same item.
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, ViewGroup parent) {
            // A new tile is built on every call and convertView is not reused.
            AttachmentTileView attachmentTileView = new AttachmentTileView(getContext());
            // An icon source takes priority over iconRes, and below labelText takes priority over
            // labelRes.
            if (getAttachment(position).iconSource != null) {
                attachmentTileView.setIcon(getAttachment(position).iconSource);
            } else {
                attachmentTileView.setIcon(getAttachment(position).iconRes);
            }
            if (getAttachment(position).labelText != null) {
                attachmentTileView.setLabel(getAttachment(position).labelText);
            } else {
                attachmentTileView.setLabel(getAttachment(position).labelRes);
            }
            attachmentTileView.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    Logger.logGesture("Grid Item Clicked", AttachmentGridView.class);
                    // The item's listener gets the tapped tile as its View argument.
                    // position is the one captured when this tile was built.
                    attachmentAdapter.getAttachment(position).onClickListener.onClick(v);
                }
            });
            return attachmentTileView;
        }
    }
}
