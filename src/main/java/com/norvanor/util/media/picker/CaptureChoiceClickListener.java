/*
 * Handles a click in the capture-choice dialog. Item 0 logs the camera gesture and starts image
 * capture with imageRequestCode; any other item starts video capture with videoRequestCode. In
 * both cases the callback receives the Uri that the capture start returns.
 */
package com.norvanor.util.media.picker;

import android.app.Activity;
import android.content.DialogInterface;

import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

public final class CaptureChoiceClickListener implements DialogInterface.OnClickListener
{

    final Activity activity;
    final ImagePicker.ResultCallback callback;
    final int imageRequestCode;
    final int videoRequestCode;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only index 0 means photo. Every other value, including the negative button constants of
        // DialogInterface, starts video capture.
        if (which == 0)
        {
            Logger.logGesture("quickShareCameraView Clicked or Selected", activity.getClass());
            callback.onUriSelected(UiUtils.startImageCapture(activity, imageRequestCode));
            return;
        } else
        {
            callback.onUriSelected(UiUtils.startVideoCapture(activity, videoRequestCode));
            return;
        }
    }

    public CaptureChoiceClickListener(Activity activity, ImagePicker.ResultCallback callback, int imageRequestCode, int videoRequestCode)
    {
        this.activity = activity;
        this.callback = callback;
        this.imageRequestCode = imageRequestCode;
        this.videoRequestCode = videoRequestCode;
    }
}
