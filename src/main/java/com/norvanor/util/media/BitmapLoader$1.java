package com.norvanor.util.media;

import android.graphics.Bitmap;
import android.support.v4.h.g;

public final class BitmapLoader$1 extends g
{
    public BitmapLoader$1(int i)
    {
        super(i);
    }

    @Override
    protected final int b(Object obj)
    {
        return ((Bitmap)obj).getByteCount();
    }
}
