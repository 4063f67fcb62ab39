/*
 * Chat bubble view for an image asset. It inflates its layout, binds the child views, and groups
 * the download button, reload button and progress bar under one visibility switcher. Each show
 * method hands one of those three views to the switcher, while hideLoadingViews works on the views
 * directly. The getters expose the thumbnail, date, status icon and status container for outside
 * code to fill in.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;
import com.norvanor.util.ViewVisibilityUtils;

import java.util.Arrays;
import java.util.List;

public class BBMAssetImageView extends FrameLayout {
    @BindView(R.id.chat_image_not_dowloaded)
    View buttonDownload;
    @BindView(R.id.chat_image_reload)
    View buttonReload;
    @BindView(R.id.chat_image_thumbnail)
    RoundedObservingImageView imageThumbnail;
    /**
     * Fixed-size list of the three loading-state views. It is built once in the constructor and
     * shared by the switcher registration and hideLoadingViews.
     */
    private final List<View> loadingViews;
    @BindView(R.id.picture_message_date)
    TextView pictureMessageDate;
    @BindView(R.id.picture_message_status)
    ImageView pictureMessageStatus;
    @BindView(R.id.infinite_progress)
    View progressBar;
    @BindView(R.id.date_status_container)
    ViewGroup statusContainer;
    private ViewVisibilityUtils.ViewVisibilityGroup switcher;

    public BBMAssetImageView(Context context) {
        this(context, (byte) 0);
    }

    /**
     * Only this constructor does the work; the public one reaches it through the byte and char
     * overloads. The layout is inflated into this view before ButterKnife.bind so the bound ids
     * exist. loadingViews is built after binding, because before it the three fields are still
     * null.
     */
    private BBMAssetImageView(Context context, char c) {
        super(context, null, 0);
        this.switcher = new ViewVisibilityUtils.ViewVisibilityGroup();
        LayoutInflater.from(context).inflate(R.layout.chat_bubble_asset_image, this);
        ButterKnife.bind(this);
        this.loadingViews = Arrays.asList(new View[]{this.buttonDownload, this.buttonReload, this.progressBar});
        this.switcher.setRegisteredViews(this.loadingViews);
    }

    private BBMAssetImageView(Context context, byte b) {
        this(context, '\0');
    }

    public final void showDownloadButton() {
        this.switcher.showOnlyView(this.buttonDownload);
    }

    public final void showProgressBar() {
        this.switcher.showOnlyView(this.progressBar);
    }

    public final void showReloadButton() {
        this.switcher.showOnlyView(this.buttonReload);
    }

    /**
     * Sets all three views to GONE directly, without going through the switcher.
     */
    public final void hideLoadingViews() {
        for (View view : this.loadingViews) {
            view.setVisibility(View.GONE);
        }
    }

    public RoundedObservingImageView getImageThumbnail() {
        return this.imageThumbnail;
    }

    public ImageView getPictureMessageStatus() {
        return this.pictureMessageStatus;
    }

    public ViewGroup getStatusContainer() {
        return this.statusContainer;
    }

    public TextView getPictureMessageDate() {
        return this.pictureMessageDate;
    }
}
