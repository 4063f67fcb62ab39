/*
 * A Me-tab row for the desktop service. bind shows a label and icon taken from a
 * PickerState.BarcodeBadge payload. A tap starts a barcode scan when no desktop session is active,
 * and opens the logout screen when one is. The hosting fragment is held only weakly.
 */
package com.norvanor.ui.viewholders.metab;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.desktop.BBMDesktopBarcodeLogoutActivity;
import com.norvanor.desktop.DesktopState;
import com.norvanor.invite.InviteHelper;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.state.PickerState;

import java.lang.ref.WeakReference;

public class MeTabDesktopViewHolder extends MeTabBaseViewHolder {
    /**
     * A weak reference, so the row does not keep the fragment alive after it is gone.
     */
    private final WeakReference<Fragment> activityRef;
    @BindView(R.id.service_icon)
    ImageView icon;
    @BindView(R.id.service_name)
    TextView name;

    public MeTabDesktopViewHolder(View itemView, Fragment activity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void bind(UiEvent uiEvent) {
        // The event must be a UiEvent.ModeEvent; any other type throws ClassCastException.
        PickerState.BarcodeBadge badge = ((UiEvent.ModeEvent) uiEvent).payload;
        name.setText(badge.label);
        icon.setImageResource(badge.iconRes);
    }

    @OnClick(R.id.service_layout)
    public void click(View anchor) {
        Fragment activity = activityRef.get();
        if (!DesktopState.isSessionActive()) {
            // The scan is launched through the fragment's activity and is given the local user's
            // uri from the data model.
            InviteHelper.startBarcodeScan(activity.getActivity(), 10033, Alaskaki.getDataModel().getLocalUri());
        } else {
            // The logout screen is started from the tapped view's context, so this path does not
            // use the fragment.
            anchor.getContext().startActivity(new Intent(anchor.getContext(), BBMDesktopBarcodeLogoutActivity.class));
        }
    }
}
