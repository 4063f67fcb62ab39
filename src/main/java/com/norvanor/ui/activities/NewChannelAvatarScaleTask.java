/*
 * Scales an image for the new channel's avatar, and when the result arrives it updates the
 * activity. It hides the progress bar, then either stores the scaled image and path and shows the
 * crop button, or shows a toast saying the file is not supported. In both cases it shows the
 * avatar button, lets the base class display the drawable, and asks the view delegate to update
 * its state.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.view.View;

import com.norvanor.R;
import com.norvanor.channel.ScaledImageTask;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.UiUtils;

final class NewChannelAvatarScaleTask extends ScaledImageTask {
    /**
     * The activity that display updates; super receives the separate Activity argument.
     */
    final NewChannelActivity activity;

    NewChannelAvatarScaleTask(NewChannelActivity newChannelActivity, Activity activity, ObservingImageView imageView, String path) {
        super(activity, imageView, path);
        this.activity = newChannelActivity;
    }

    @Override
    protected final void onPostExecute(DrawableHolder result) {
        display(result);
    }

    @Override // com.norvanor.channel.ScaledImageTask
    protected final void display(DrawableHolder scaledHolder) {
        this.activity.pBar.setVisibility(View.GONE);
        // A null resultPath is the failure case: no avatar fields change and only a toast appears.
        if (this.resultPath != null) {
            this.activity.scaledAvatar = this.scaled;
            this.activity.avatarPath = this.resultPath;
            // Called after scaledAvatar and avatarPath have been assigned on the activity.
            NewChannelActivity.rememberPickedAvatarPath(this.activity);
            this.activity.mChannelIconCropButton.setVisibility(View.VISIBLE);
        } else {
            UiUtils.showTransientToast(this.activity, this.activity.getResources().getString(R.string.avatar_file_not_support));
        }
        this.activity.mChannelIconRegularButton.setVisibility(View.VISIBLE);
        super.display(scaledHolder);
        // Runs after every field and visibility change above, so the delegate sees the new avatar
        // state.
        this.activity.viewDelegate.updateState();
    }
}
