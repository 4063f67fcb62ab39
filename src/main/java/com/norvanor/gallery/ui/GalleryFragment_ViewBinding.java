package com.norvanor.gallery.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import com.norvanor.R;
import com.norvanor.gallery.ui.widget.GalleryToolbar;

/**
 * Fills GalleryFragment's view fields from source by id. a() undoes that exactly once.
 */
public class GalleryFragment_ViewBinding<T extends GalleryFragment> implements Unbinder {
    protected T target;

    public GalleryFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mButtonToolbar = c_2.b(source, R.id.button_toolbar, "field 'mButtonToolbar'", GalleryToolbar.class);
        target.mSubTitle = c_2.b(source, R.id.toolbar_subtitle, "field 'mSubTitle'", TextView.class);
        // Bound as plain View, with no widget type check.
        target.mBtnWrapper = c_2.a(source, R.id.btn_wrapper, "field 'mBtnWrapper'");
        target.galleryTab = c_2.b(source, R.id.gallery_tab, "field 'galleryTab'", TabLayout.class);
        target.galleryAlbums = c_2.b(source, R.id.gallery_album_pager, "field 'galleryAlbums'", ViewPager.class);
        target.galleryAlbumContainer = c_2.a(source, R.id.gallery_album_container, "field 'galleryAlbumContainer'");
        target.galleryMedias = c_2.b(source, R.id.gallery_recycleview, "field 'galleryMedias'", RecyclerView.class);
    }

    /**
     * A second call finds target null and throws. Nulling the fields stops the fragment holding
     * views after unbinding.
     */
    @Override
    public final void a() {
        final T target = this.target;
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
