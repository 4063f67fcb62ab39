package com.norvanor.media.preview;

import android.support.v4.h.i;

import io.reactivex.functions.Function;

import com.norvanor.media.ImageCompressor;
import com.norvanor.util.MediaStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns image compression results into preview items, each carrying the caption of its original
 * path.
 */
final class MediaPreviewActivity$3 implements h {
    final MediaPreviewActivity activity;

    MediaPreviewActivity$3(MediaPreviewActivity mediaPreviewActivity) {
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        return convertItems((List) obj);
    }

    /**
     * The first failure stops conversion. The pair then holds false together with the items built
     * so far, and $12 still sends those.
     */
    private i<Boolean, MediaPreviewItem[]> convertItems(List<ImageCompressor.CompressionResult> list) throws Exception {
        Boolean bool = true;
        List arrayList = new ArrayList();
        int i = 0;
        while (i < list.size()) {
            ImageCompressor.CompressionResult compressionResult = list.get(i);
            String str = this.activity.params.captions.get(compressionResult.originalPath);
            if (str == null) {
                str = "";
            }
            try {
                arrayList.add(MediaStorage.createPreview(compressionResult, this.activity.activityHelper, str));
                i++;
            } catch (Throwable th) {
                bool = false;
                break;
            }
        }
        return android.support.v4.h.i.a(bool, arrayList.toArray(new MediaPreviewItem[arrayList.size()]));
    }
}
