package com.norvanor.util.media.picker;

import android.app.Activity;
import android.content.DialogInterface;

import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

public final class ImagePicker$1 implements DialogInterface.OnClickListener
{

    final Activity val$activity;
    final com.norvanor.util.media.picker.ImagePicker.ResultCallback val$callback;
    final int val$imageRequestCode;
    final int val$videoRequestCode;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if (i == 0)
        {
            Logger.logGesture("quickShareCameraView Clicked or Selected", val$activity.getClass());
            val$callback.onUriSelected(UiUtils.startImageCapture(val$activity, val$imageRequestCode));
            return;
        } else
        {
            val$callback.onUriSelected(UiUtils.startVideoCapture(val$activity, val$videoRequestCode));
            return;
        }
    }

    public ImagePicker$1(Activity activity1, com.norvanor.util.media.picker.ImagePicker.ResultCallback resultcallback, int i, int j)
    {
        val$activity = activity1;
        val$callback = resultcallback;
        val$imageRequestCode = i;
        val$videoRequestCode = j;
    }
}
