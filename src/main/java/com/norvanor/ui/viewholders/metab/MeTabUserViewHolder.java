/*
 * Shows a user row from the UserProfile in a UiEvent.OpenEvent: avatar, display name and a status
 * line. A tap on user_layout opens ViewProfileActivity with no extras. In right-to-left layouts
 * the arrow is mirrored once in the constructor, since it does not depend on the row's data.
 */
package com.norvanor.ui.viewholders.metab;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.R;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.util.UiUtils;

public class MeTabUserViewHolder extends MeTabBaseViewHolder {
    @BindView(R.id.user_avatar)
    AvatarView avatar;
    @BindView(R.id.user_name)
    TextView   name;
    @BindView(R.id.user_status)
    TextView   status;
    @BindView(R.id.arrow)
    ImageView  arrow;

    public MeTabUserViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        if (UiUtils.isRtlLayout()) {
            this.arrow.setScaleX(-1.0f);
        }
    }

    @OnClick(R.id.user_layout)
    public void click(View view) {
        view.getContext().startActivity(new Intent(view.getContext(), ViewProfileActivity.class));
    }

    @Override
    public final void bind(UiEvent uiEvent) {
        UserProfile userProfile = ((UiEvent.OpenEvent) uiEvent).payload;
        // The avatar receives the profile even when it is null. Name and status change only for a
        // non-null profile, so otherwise they keep their earlier text.
        this.avatar.setContent(userProfile);
        if (userProfile != null) {
            this.name.setText(userProfile.displayName);
            // An empty personal message falls back to currentStatus; personalMessage must be
            // non-null here.
            if (userProfile.personalMessage.equals("")) {
                this.status.setText(userProfile.currentStatus);
            } else {
                this.status.setText(userProfile.personalMessage);
            }
        }
    }
}
