/*
 * Shows a setting row from the PickerOption inside a UiEvent.SortEvent: its label, its icon
 * resource, and a badge shown only when the option is enabled. bind also stores the option's
 * intent. A tap on the row starts that intent through the fragment with request code 789, so the
 * fragment receives the result. The fragment is held through a WeakReference, so a tap after it
 * has been collected does nothing.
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

import com.norvanor.R;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.state.PickerState;
import com.norvanor.ui.views.BadgeTextView;

import java.lang.ref.WeakReference;

public class MeTabSettingViewHolder extends MeTabBaseViewHolder {
    @BindView(R.id.setting_icon)
    ImageView    icon;
    @BindView(R.id.setting_name)
    TextView     name;
    @BindView(R.id.setting_exclamation)
    BadgeTextView mMark;
    private final WeakReference<Fragment> activityRef;
    private Intent              intent;

    public MeTabSettingViewHolder(View view, Fragment fragment) {
        super(view);
        ButterKnife.bind(this, view);
        this.activityRef = new WeakReference<>(fragment);
    }

    @OnClick(R.id.setting_layout)
    public void click(View view) {
        Fragment fragment = this.activityRef.get();
        if (this.intent != null && fragment != null) {
            // 789 is the request code passed back to the fragment's onActivityResult.
            fragment.startActivityForResult(this.intent, 789);
        }
    }

    @Override
    public final void bind(UiEvent uiEvent) {
        PickerState.PickerOption option = ((UiEvent.SortEvent) uiEvent).payload;
        this.name.setText(option.label);
        // option.id is used directly as a drawable resource id.
        this.icon.setImageResource(option.id);
        this.mMark.setVisibility(option.enabled ? View.VISIBLE : View.GONE);
        this.intent = option.intent;
    }
}
