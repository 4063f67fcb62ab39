/*
 * A Me-tab row that shows the app's time-spent text from the event tracker. bind ignores its event
 * and reads the tracker, and tapping the row reads it again so the shown value refreshes.
 */
package com.norvanor.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.viewholders.metab.MeTabBaseViewHolder;

public class MeTabTimeInAppViewHolder extends  MeTabBaseViewHolder {
    @BindView(R.id.timeinapp_text)
    TextView mTimeInAppText;

    public MeTabTimeInAppViewHolder(View itemView) {
        super(itemView);
        // Fills mTimeInAppText and wires the click handler; this must happen before bind touches
        // the text view.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(UiEvent uiEvent) {
        mTimeInAppText.setText(Alaskaki.getEventTracker().getTimeSpentText());
    }

    @OnClick(R.id.timeinapp_layout)
    public void click(View anchor) {
        mTimeInAppText.setText(Alaskaki.getEventTracker().getTimeSpentText());
    }
}
