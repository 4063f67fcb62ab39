/*
 * A Me-tab row with no data that opens NewChannelActivity when tapped, so bind has nothing to do.
 */
package com.norvanor.ui.viewholders.metab;

import com.norvanor.R;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.ui.activities.NewChannelActivity;
import com.norvanor.ui.c.UiEvent;

public class MeTabMyChannelCreateViewHolder extends  MeTabBaseViewHolder {
    private Context context;

    public MeTabMyChannelCreateViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The item view's context is captured here and later used to start the new-channel screen.
        context = itemView.getContext();
    }

    @Override
    public void bind(UiEvent uiEvent) {
    }

    @OnClick(R.id.mychannel_create_layout)
    public void onClick() {
        context.startActivity(new Intent(context, NewChannelActivity.class));
    }
}
