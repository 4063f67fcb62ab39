/*
 * Declares the callback through which a picked image's Uri is delivered.
 */
package com.norvanor.util.media.picker;

import android.net.Uri;

public final class ImagePicker
{
    public static interface ResultCallback
    {

        public abstract void onUriSelected(Uri uri);
    }

}
