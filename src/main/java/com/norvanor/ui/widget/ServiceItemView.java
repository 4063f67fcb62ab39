/*
 * Inflates a configurable layout into this LinearLayout and binds a WebAppLocation to it: a title,
 * an "unseen" badge, and an icon. The badge's visibility is chosen per product type from checks
 * against SharedPreferences. The icon comes from a built-in drawable or is loaded from a URL
 * through Universal Image Loader. Child views are looked up once in the constructor and reused
 * across setServiceItem calls. imageKey remembers the last URL so a reused view is cleared only
 * when its URL changes, and clearImage cancels any pending load before emptying the image.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.dataobjects.ProductType;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.store.dataobjects.WebAppLocation;

public class ServiceItemView extends LinearLayout {

    protected View badgeView;

    protected ImageView imageView;

    protected TextView titleView;

    /**
     * Starts empty so the first non-empty URL always differs from it and triggers a clear.
     */
    protected String imageKey = "";

    private int layoutResId;

    public ServiceItemView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.ServiceItemView, 0, 0);
        try {
            // The first ServiceItemView attribute can replace the layout; without it the default
            // content layout is used.
            layoutResId = a.getResourceId(0, R.layout.view_service_item_content);
        } finally {
            a.recycle();
        }

        // The layout is attached to this view, and each of the three lookups below needs that
        // layout to contain the matching id.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        badgeView = findViewById(R.id.service_badge);
        imageView = (ImageView) findViewById(R.id.service_image);
        titleView = (TextView) findViewById(R.id.service_title);
    }

    public final void setServiceItem(final WebAppLocation location, final SharedPreferences prefs) {
        final WebApp webApp = location.app;
        // With no app, nothing is rebound, so a reused view keeps whatever the previous binding
        // showed.
        if (webApp == null) {
            Logger.info("%sWebApp retrieved from ServiceItem in %s was null",
                "ServiceItemView: ",
                "setServiceItem");
        } else {
            // Types without a case leave the badge's visibility unchanged.
            final ProductType type = ProductType.fromString(webApp.type);
            //Determines whether to show the "unseen" badge
            switch (type) {
                case STK:
                    // Sticker packs check one fixed key in the collections set, not the item's own
                    // id.
                    if (StoreUtils.isInStringSet(prefs, "stickerpacks",
                            "collections_to_splat")) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    break;
                case COL:
                    // Collections check the item's own id in the same set that sticker packs use.
                    if (StoreUtils.isInStringSet(prefs, location.app.getItemId(),
                            "collections_to_splat")) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    break;
                case WEB:
                case ADVANCED_WEB:
                    // Both web types share one set of ids.
                    if (StoreUtils
                            .isInStringSet(prefs, location.app.getItemId(),
                                    "services_to_splat")) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    break;
                case APP:
                case SUB:
                    // App and subscription badges depend on the app's own check against the
                    // last-viewed time key, not on a string set.
                    if (webApp.shouldShow("apps_last_viewed_time")) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            titleView.setText(webApp.displayName);
            // An empty or null resolved URL means falling back to a built-in drawable chosen by
            // item id.
            if (TextUtils.isEmpty(location.resolveUrl())) {
                //No icon link, using drawables.
                boolean hasDrawable = true;
                switch (location.app.getItemId()) {
                    case "bbmtoppicks"://Top picks
                        imageView.setImageDrawable(
                                ContextCompat.getDrawable(getContext(), R.drawable.discover_top_picks));
                        break;
                    case "stickerpacks"://Sticker Packs
                        imageView.setImageDrawable(
                                ContextCompat.getDrawable(getContext(), R.drawable.discover_stickers));
                        break;
                    case "channelsmain"://Channels
                        imageView.setImageDrawable(
                                ContextCompat.getDrawable(getContext(), R.drawable.discover_channels));
                        break;
                    case "bbm_subscriptions"://Subscriptions
                        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                R.drawable.discover_subscription));
                        break;
                    default:
                        // An unknown id leaves the previous drawable in place and is only logged.
                        hasDrawable = false;
                }

                if (!hasDrawable) {
                    Logger.info("%Missing the icon for service %s", "ServiceItemView: ",
                            webApp.toString());
                }


            } else {
                //There is an icon link, loading it into the ImageView.
                if (!TextUtils.equals(imageKey, location.resolveUrl())) {
                    //We want to clear any image previously on a reusable view.
                    imageView.setImageDrawable(null);
                    // Binding URL A twice keeps the current image while it is shown again. Binding
                    // URL B after A first empties the view, so A's image is not shown under B's
                    // title.
                    imageKey = location.resolveUrl();
                }
                // The display call runs even when the key is unchanged, so the loader is asked to
                // show the image on every bind.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageKey, imageView);
            }
        }
    }

    public final void clearImage() {
        // The pending load is cancelled before the bitmap is cleared, so a finished download
        // cannot repaint the view afterwards.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageBitmap(null);
    }

    public final void hideBadge() {
        // Only the badge is hidden; the title and image are left as they are.
        badgeView.setVisibility(GONE);
    }
}
