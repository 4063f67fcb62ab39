/*
 * Attaches a MediaPreviewActivity's views and click handlers to its layout. The constructor fills
 * the recipient name, media strip, emoticon panel, add and delete buttons and pager from the
 * source view. It wires the add, delete and close buttons to addMoreMedia, removeMedia and
 * onBackPressed through debounced listeners. unbind nulls those fields, removes the three
 * listeners and may run only once.
 */
package com.norvanor.media.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.BbmViewPager;
import com.norvanor.ui.EmoticonInputPanel;

public class MediaPreviewActivity_ViewBinding<T extends MediaPreviewActivity> implements Unbinder {
    protected T target;
    private View addMoreView;
    private View deleteMediaView;
    private View closeView;

    public MediaPreviewActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.recipientTextView = Utils.findRequiredViewAsType(source, R.id.recipient_name, "field 'recipientTextView'", TextView.class);
        target.recyclerViewMedia = Utils.findRequiredViewAsType(source, R.id.recycler_media, "field 'recyclerViewMedia'", RecyclerView.class);
        target.emoticonInputPanel = Utils.findRequiredViewAsType(source, R.id.emoticon_input_panel, "field 'emoticonInputPanel'", EmoticonInputPanel.class);
        // The add button is both a field and a click target, so its view is also kept for unbind.
        View view = Utils.findRequiredView(source, R.id.btn_add_more, "field 'btnAddMore' and method 'addMoreMedia'");
        target.btnAddMore = Utils.castView(view, R.id.btn_add_more, "field 'btnAddMore'", ImageView.class);
        this.addMoreView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.addMoreMedia();
            }
        });
        // The view variable is reused for each click target, and each view is saved to its own
        // field first so unbind can reach all three.
        view = Utils.findRequiredView(source, R.id.btn_delete_media, "field 'btnDeleteMedia' and method 'removeMedia'");
        target.btnDeleteMedia = Utils.castView(view, R.id.btn_delete_media, "field 'btnDeleteMedia'", ImageView.class);
        this.deleteMediaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.removeMedia();
            }
        });
        target.mediaPreviewViewPager = Utils.findRequiredViewAsType(source, R.id.photo_preview_pager, "field 'mediaPreviewViewPager'", BbmViewPager.class);
        // The close button is not stored on the activity; only this binding keeps it, so it can
        // remove the listener later.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onBackPressed'");
        this.closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onBackPressed();
            }
        });
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.recipientTextView = null;
        target.recyclerViewMedia = null;
        target.emoticonInputPanel = null;
        target.btnAddMore = null;
        target.btnDeleteMedia = null;
        target.mediaPreviewViewPager = null;
        // Listeners are removed after the fields are cleared. target is nulled last, so a repeated
        // call is caught by the check above.
        this.addMoreView.setOnClickListener(null);
        this.addMoreView = null;
        this.deleteMediaView.setOnClickListener(null);
        this.deleteMediaView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;
        this.target = null;
    }
}
