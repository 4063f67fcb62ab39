package com.norvanor.media.preview;


import io.reactivex.functions.Function;

import com.norvanor.media.ImageCompressor;
import com.norvanor.util.MediaStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns image compression results into preview items, each carrying the caption of its original
 * path.
 */
final class MediaPreviewActivity$3 implements Function {
    final MediaPreviewActivity activity;

    MediaPreviewActivity$3(MediaPreviewActivity mediaPreviewActivity) {
        this.activity = mediaPreviewActivity;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return convertItems((List) obj);
    }

    /**
     * The first failure stops conversion. The pair then holds false together with the items built
     * so far, and $12 still sends those.
     */
    private android.support.v4.util.Pair<Boolean, MediaPreviewItem[]> convertItems(List<ImageCompressor.CompressionResult> list) throws Exception {
        Boolean bool = true;
        List<MediaPreviewItem> arrayList = new ArrayList<>();
        int i = 0;
        while (i < list.size()) {
            ImageCompressor.CompressionResult compressionResult = list.get(i);
            String str = this.activity.params.captions.get(compressionResult.getOriginalPath());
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
        return android.support.v4.util.Pair.create(bool, arrayList.toArray(new MediaPreviewItem[arrayList.size()]));
    }
}
