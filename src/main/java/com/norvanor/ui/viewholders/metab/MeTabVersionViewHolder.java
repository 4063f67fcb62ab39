/*
 * Shows the app version string. When tapped, it copies the text to the clipboard and confirms with
 * a snackbar if the view sits in an Activity; otherwise it only logs. Each tap also counts toward
 * a hidden switch: when BuildChannel.BETA's value equals "prod", the seventh and every later tap
 * enable desktop state.
 */
package com.norvanor.ui.viewholders.metab;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.BuildChannel;
import com.norvanor.R;
import com.norvanor.desktop.DesktopState;
import com.norvanor.log.Logger;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.util.UiUtils;

public class MeTabVersionViewHolder extends MeTabBaseViewHolder {
    /**
     * Counted per holder instance, so a newly created holder starts again at zero.
     */
    private int clickCount = 0;
    @BindView(R.id.version_name)
    TextView name;

    public MeTabVersionViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.version_name)
    public void click(View view) {
        if ("prod".equals(BuildChannel.BETA.value)) {
            // Taps one to six raise the count from 0 to 6. The seventh tap sees 6 and enables
            // desktop state. The count is never raised past 6, so every later tap enables it
            // again.
            if (this.clickCount == 6) {
                DesktopState.setEnablePreference("ENABLE");
                DesktopState.enableDesktop();
            } else {
                this.clickCount++;
            }
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            UiUtils.setClipboardData(context, ClipData.newPlainText("version", this.name.getText()));
            UiUtils.showSnackbarDefault(activity, view.getResources().getString(R.string.version_copied));
            return;
        }
        Logger.info("MeTabVersionViewHolder: can't copy version");
    }

    @Override
    public final void bind(UiEvent uiEvent) {
        // The version name is formatted into the R.string.version template.
        this.name.setText(this.name.getContext().getResources().getString(R.string.version,
                Alaskaki.getInstance().getVersionName()));
    }
}
