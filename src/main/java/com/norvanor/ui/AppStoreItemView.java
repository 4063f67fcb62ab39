/*
 * Binds a WebApp into a view inflated from a layout that holds a badge, an icon and a title.
 * setApp shows or hides the badge according to app.shouldShow, sets a multi-line title, and loads
 * the icon through the shared Universal Image Loader instance.
 */
package com.norvanor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.ui.views.BadgeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class AppStoreItemView extends RelativeLayout {
    /**
     * URL of the icon last bound, compared on each setApp to decide whether the old image has to
     * be cleared.
     */
    private String currentIconUrl;
    private View mBadgeView;
    public ImageView mIconView;
    private TextView mTitleView;

    public AppStoreItemView(Context context) {
        super(context);
        this.currentIconUrl = "";
        LayoutInflater.from(getContext()).inflate(R.layout.view_app_store_item, this, true);
        // Found as a BadgeTextView but kept as a plain View, since the code here only changes its
        // visibility.
        this.mBadgeView = (BadgeTextView) findViewById(R.id.app_badge);
        this.mIconView = (ImageView) findViewById(R.id.appView);
        this.mTitleView = (TextView) findViewById(R.id.app_titleView);
    }

    public final void setApp(WebApp app) {
        String title = app.displayName;
        if (app.shouldShow("apps_last_viewed_time")) {
            this.mBadgeView.setVisibility(View.VISIBLE);
        } else {
            this.mBadgeView.setVisibility(View.GONE);
        }
        this.mTitleView.setText(title);
        this.mTitleView.setSingleLine(false);
        // Clearing only when the URL changes keeps a reused view from showing the previous app's
        // icon while the new one loads, and avoids blanking the image when the same app is bound
        // again.
        if (!TextUtils.equals(this.currentIconUrl, app.iconUrl)) {
            this.mIconView.setImageDrawable(null);
            this.currentIconUrl = app.iconUrl;
        }
        // Runs on every bind, even when the URL is unchanged.
        ImageLoader.getInstance().displayImage(app.iconUrl, this.mIconView);
    }
}
