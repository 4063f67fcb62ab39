/*
 * Connects a GalleryFragment's view fields to the views of its inflated layout and releases them
 * again. The constructor looks up each view by id under the source view and assigns it; unbind
 * nulls the same fields and the stored target, and can succeed only once.
 */
package com.norvanor.gallery.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.gallery.ui.widget.GalleryToolbar;

public class GalleryFragment_ViewBinding<T extends GalleryFragment> implements Unbinder {
    protected T target;

    public GalleryFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is absent from the layout or the
        // view has another type, so a layout that drops one of these ids fails at binding time.
        target.mButtonToolbar = Utils.findRequiredViewAsType(source, R.id.button_toolbar, "field 'mButtonToolbar'", GalleryToolbar.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'mSubTitle'", TextView.class);
        target.mBtnWrapper = Utils.findRequiredView(source, R.id.btn_wrapper, "field 'mBtnWrapper'");
        target.galleryTab = Utils.findRequiredViewAsType(source, R.id.gallery_tab, "field 'galleryTab'", TabLayout.class);
        target.galleryAlbums = Utils.findRequiredViewAsType(source, R.id.gallery_album_pager, "field 'galleryAlbums'", ViewPager.class);
        target.galleryAlbumContainer = Utils.findRequiredView(source, R.id.gallery_album_container, "field 'galleryAlbumContainer'");
        target.galleryMedias = Utils.findRequiredViewAsType(source, R.id.gallery_recycleview, "field 'galleryMedias'", RecyclerView.class);
    }

    @Override
    public final void unbind() {
        final T target = this.target;
        // A second unbind throws here because the target was cleared at the end of the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mButtonToolbar = null;
        target.mSubTitle = null;
        target.mBtnWrapper = null;
        target.galleryTab = null;
        target.galleryAlbums = null;
        target.galleryAlbumContainer = null;
        target.galleryMedias = null;

        this.target = null;
    }
}
