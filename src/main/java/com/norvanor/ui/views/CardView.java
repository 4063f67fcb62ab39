/*
 * Base for card-style views: it inflates one shared card layout into itself and caches its title,
 * count, container and "view more" views in protected fields for subclasses. Taps on the view-more
 * button or on the title layout both go to the abstract onViewMore. The static isAllowed uses
 * defaultColumns, which is shared by every card.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.R;

abstract class CardView extends LinearLayout
{
    /**
     * Static and mutable, so a change here affects the isAllowed result for every card instance.
     */
    public static int defaultColumns = 2;

    protected TextView title;
    protected TextView titleNum;
    protected LinearLayout container;
    protected View viewMoreButton;

    public CardView(Context context)
    {
        super(context, null, 0);
        // Every constructor calls initViews after super, so the protected view fields are set
        // before any subclass constructor code runs.
        initViews();
    }

    public CardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * False when itemCount is 1, or when itemCount equals defaultColumns and childCount is the last column;
     * true otherwise. With defaultColumns 2: (2, 1) is false, while (2, 0) and (3, 1) are true.
     */
    protected static boolean isAllowed(int itemCount, int childCount)
    {
        return itemCount != 1 && (itemCount != defaultColumns || childCount != defaultColumns - 1);
    }

    private void initViews()
    {
        // The layout is attached to this view, so the findViewById calls below search the inflated
        // card.
        inflate(getContext(), R.layout.profile_cardview_layout, this);

        title = (TextView) findViewById(R.id.card_view_title);
        titleNum = (TextView) findViewById(R.id.card_view_title_num);
        container = (LinearLayout) findViewById(R.id.card_view_container);
        viewMoreButton = findViewById(R.id.card_view_view_more_button);
        viewMoreButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewMore();
            }
        });
        // The whole title row is a second tap target with the same effect as the view-more button.
        findViewById(R.id.card_view_title_layout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewMore();
            }
        });
    }

    protected abstract void onViewMore();
}
