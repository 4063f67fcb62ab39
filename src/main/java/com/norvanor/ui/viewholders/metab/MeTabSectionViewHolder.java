/*
 * Shows a section header row from a UiEvent.IntentEvent. The title is always shown; a "show more"
 * link and arrow appear only when the event carries an intent. ButterKnife binds the views in the
 * constructor and routes taps on the link to OnClick, which starts the stored intent from the
 * view's context. bind must run before any tap, because OnClick reads the item that bind saves.
 */
package com.norvanor.ui.viewholders.metab;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.R;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.util.UiUtils;

public class MeTabSectionViewHolder extends MeTabBaseViewHolder {
    @BindView(R.id.section_name)
    TextView         name;
    @BindView(R.id.show_more)
    TextView         showMore;
    @BindView(R.id.arrow)
    ImageView        arrow;
    UiEvent.IntentEvent item;
    private Context context;

    public MeTabSectionViewHolder(View view) {
        super(view);
        this.context = view.getContext();
        ButterKnife.bind(this, view);
    }

    @Override
    public final void bind(UiEvent uiEvent) {
        // Any other UiEvent subtype makes this cast throw ClassCastException.
        UiEvent.IntentEvent newIntentEvent = (UiEvent.IntentEvent) uiEvent;
        this.item = newIntentEvent;
        name.setText(newIntentEvent.title);
        if (newIntentEvent.getIntent() != null) {
            showMore.setText(newIntentEvent.subtitle);
            showMore.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            if (UiUtils.isRtlLayout()) {
                ImageView arrowView = arrow;
                // The scale check makes the flip run only once per view. A recycled holder that is
                // already mirrored (scaleX -1) skips it, so its paddings are not swapped back. For
                // example, start 4 and end 12 become start 12 and end 4, and they stay that way.
                if (!(arrowView.getScaleX() < 0.0f)) {
                    arrowView.setScaleX(-1.0f);
                    // setPaddingRelative needs API 17; older versions swap left and right padding
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        arrowView.setPaddingRelative(arrowView.getPaddingEnd(), arrowView.getPaddingTop(),
                                arrowView.getPaddingStart(), arrowView.getPaddingBottom());
                    } else {
                        arrowView.setPadding(arrowView.getPaddingRight(), arrowView.getPaddingTop(),
                                arrowView.getPaddingLeft(), arrowView.getPaddingBottom());
                    }
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden link and arrow take no space in the row.
            showMore.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.show_more)
    public void OnClick() {
        // A null intent means there is nothing to open; bind also hides the link in that case.
        if (this.item.getIntent() != null) {
            this.context.startActivity(this.item.getIntent());
        }
    }
}
