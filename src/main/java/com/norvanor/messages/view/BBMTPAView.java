/*
 * Wraps a LinearLayout around an inflated layout that holds a link-aware text view and an icon.
 * Both children are bound by id at construction. The getters hand out those same instances so
 * callers can set the content and the icon.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMTPAView extends LinearLayout {

    @BindView(R.id.tpa_content)
    LinkifyTextView tpaContent;
    @BindView(R.id.tpa_icon)
    ImageView tpaIcon;

    /**
     * This is the only public constructor. At the super call, attrs is null and defStyleAttr is 0.
     */
    public BBMTPAView(Context context) {
        this(context, null);
    }

    private BBMTPAView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BBMTPAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view before ButterKnife.bind, so that tpa_content and tpa_icon exist
        // when binding looks for them.
        LayoutInflater.from(getContext()).inflate(R.layout.new_tpa_layout, this);
        ButterKnife.bind(this);
    }

    public LinkifyTextView getTpaContent() {
        return tpaContent;
    }

    public ImageView getTpaIcon() {
        return tpaIcon;
    }
}
