/*
 * Feeds a ViewPager a carousel of five feature pages that looks endless. The constructor resolves
 * each feature's title, description and illustration once. The pager is told there are 1000 pages,
 * and every position is folded onto the features with position modulo the feature count.
 * instantiateItem inflates an image page and wraps it in a PageHolder, which isViewFromObject,
 * destroyItem and getItemPosition all unwrap. Title and description text is read apart from the
 * pages, through getFeatureTitle and getFeatureDescription.
 */
package com.norvanor.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvanor.R;

import java.util.ArrayList;
import java.util.List;

final class FeatureCarouselAdapter extends PagerAdapter
{
    /**
     * Page count reported to the pager, not the feature count. For example, position 7 maps to
     * feature 7 % 5 = 2, the share-location item.
     */
    private final int pageCount = 1000;

    /**
     * Immutable bundle of one feature's resolved strings and drawable.
     */
    private static final class FeatureItem
    {
        final String title;

        final String description;

        final Drawable image;

        FeatureItem(String title, String description, Drawable image)
        {
            this.image = image;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Key object returned to the pager, pairing the inflated page with the position it was created
     * for.
     */
    private static final class PageHolder
    {
        final View view;

        final int position;

        PageHolder(View view, int i)
        {
            this.view = view;
            this.position = i;
        }
    }

    private List<FeatureItem> features;

    /**
     * The order of the adds fixes which feature each folded index maps to: calling 0, stickers 1,
     * location 2, retract 3, discover 4.
     */
    FeatureCarouselAdapter(Context context)
    {
        List<FeatureItem> features = new ArrayList<>();
        features.add(
            new FeatureItem(
                context.getString(R.string.feature_calling),
                context.getString(R.string.feature_calling_description),
                ContextCompat.getDrawable(context, R.drawable.illus_calling)
            )
        );
        features.add(
            new FeatureItem(
                context.getString(R.string.feature_stickers),
                context.getString(R.string.feature_stickers_description),
                ContextCompat.getDrawable(context, R.drawable.illus_stickers)
            )
        );
        features.add(
            new FeatureItem(
                context.getString(R.string.feature_share_location),
                context.getString(R.string.feature_share_location_description),
                ContextCompat.getDrawable(context, R.drawable.illus_share_location)
            )
        );
        features.add(
            new FeatureItem(
                context.getString(R.string.feature_retract_timed_message),
                context.getString(R.string.feature_retract_timed_message_description),
                ContextCompat.getDrawable(context, R.drawable.illus_retract_timed_message)
            )
        );
        features.add(
            new FeatureItem(
                context.getString(R.string.feature_discover),
                context.getString(R.string.feature_discover_description),
                ContextCompat.getDrawable(context, R.drawable.feature_discover)
            )
        );
        this.features = features;
    }

    final String getFeatureTitle(int position)
    {
        // Folds pager positions back into range, e.g. 1003 becomes 3. A negative position stays
        // negative after %, so isValidPosition rejects it and null is returned.
        position = position % getFeatureCount();
        if (isValidPosition(position))
        {
            return features.get(position).title;
        }
        else
        {
            return null;
        }
    }

    final String getFeatureDescription(int position)
    {
        position = position % getFeatureCount();
        if (isValidPosition(position))
        {
            return features.get(position).description;
        }
        else
        {
            return null;
        }
    }

    /**
     * Bounds check against the feature list, applied after the modulo fold.
     */
    private boolean isValidPosition(int position)
    {
        return (position >= 0) && (position < getFeatureCount());
    }

    final int getFeatureCount()
    {
        return features.size();
    }

    @Override
    public final int getCount()
    {
        return pageCount;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // object is always the PageHolder returned from instantiateItem.
        return ((PageHolder) object).view == view;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        FeatureItem item = null;
        // Same fold as the text getters. For an index that fails the check, the page is still
        // inflated and added, only without an image.
        if (isValidPosition(position % getFeatureCount()))
        {
            item = features.get(position % getFeatureCount());
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.view_feature_carousel_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_feature_graphic);
        if (item != null)
        {
            imageView.setImageDrawable(item.image);
        }
        // The page is attached here and removed by destroyItem, which unwraps the same view from
        // the holder.
        container.addView(view);
        return new PageHolder(view, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView(((PageHolder) object).view);
    }

    /**
     * Returns the stored creation position, so after notifyDataSetChanged each page is reported at
     * the position where it was created.
     */
    @Override
    public final int getItemPosition(Object object)
    {
        return ((PageHolder) object).position;
    }

}
