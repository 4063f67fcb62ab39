/*
 * A single bottom navigation tab that inflates its own layout, binds its title, icon and badge
 * views, and reads its title, icon and initial selected state from XML attributes. The badge can
 * show a count, arbitrary text, or simply be shown or hidden. The position field is assigned by
 * the owning BottomNavigationView and read back when the item is clicked.
 */
package com.norvanor.bali.ui.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.views.BadgeTextView;

public class BottomNavigationItemView extends FrameLayout {
    private final boolean selected;
    @BindView(R.id.badge_count)
    BadgeTextView badgeCountView;
    @BindView(R.id.icon)
    ImageView iconView;
    private int position;
    @BindView(R.id.title)
    TextView titleView;

    public BottomNavigationItemView(Context context) {
        this(context, null);
    }

    public BottomNavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_bottom_navigation, this);
        // Binding has to come before the setText and setImageDrawable calls below, which would
        // otherwise hit null fields.
        ButterKnife.bind(this);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationItemView, defStyleAttr, 0);
        // Attribute indexes follow R.styleable.BottomNavigationItemView: index 2 is read as the
        // title, 0 as the icon, and 3 as the selected flag, which defaults to false.
        String title = array.getString(2);
        Drawable iconDrawable = array.getDrawable(0);
        this.selected = array.getBoolean(3, false);
        this.titleView.setText(title);
        this.iconView.setImageDrawable(iconDrawable);
        setSelected(this.selected);
    }

    public void setBadgeCount(int count) {
        // Zero hides the badge.
        if (count == 0) {
            this.badgeCountView.setVisibility(View.GONE);
            return;
        }
        // Counts above 99 show "99+" (150 gives "99+"), negative counts show "N", and other counts
        // show the number itself (42 gives "42").
        String badgeText = String.valueOf(count);
        if (count > 99) {
            badgeText = "99+";
        } else if (count < 0) {
            badgeText = "N";
        }
        this.badgeCountView.setText(badgeText);
        this.badgeCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the given text as is, with no capping, and always makes the badge visible.
     */
    public void setBadgeCount(String text) {
        this.badgeCountView.setText(text);
        this.badgeCountView.setVisibility(View.VISIBLE);
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setSplat(boolean shouldSplat) {
        // Only changes visibility and leaves whatever badge text was last set.
        this.badgeCountView.setVisibility(shouldSplat ? View.VISIBLE : View.GONE);
    }
}
