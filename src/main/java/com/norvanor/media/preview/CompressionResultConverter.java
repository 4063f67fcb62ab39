/*
 * Turns the compressed images into preview items as an RxJava mapping step. apply casts the
 * untyped input to a list for convertItems, which builds one item per result with the caption the
 * activity's params hold for that result's original path.
 */
package com.norvanor.media.preview;


import io.reactivex.functions.Function;

import com.norvanor.media.ImageCompressor;
import com.norvanor.util.MediaStorage;

import java.util.ArrayList;
import java.util.List;

final class CompressionResultConverter implements Function {
    final MediaPreviewActivity activity;

    CompressionResultConverter(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return convertItems((List) obj);
    }

    /**
     * The first failure stops conversion. The pair then holds false together with the items built
     * so far, and CompressedItemsConsumer still sends those.
     */
    private android.support.v4.util.Pair<Boolean, MediaPreviewItem[]> convertItems(List<ImageCompressor.CompressionResult> results) throws Exception {
        Boolean allConverted = true;
        List<MediaPreviewItem> items = new ArrayList<>();
        int i = 0;
        while (i < results.size()) {
            ImageCompressor.CompressionResult compressionResult = results.get(i);
            // A result without a caption gets an empty string, never null.
            String caption = this.activity.params.captions.get(compressionResult.getOriginalPath());
            if (caption == null) {
                caption = "";
            }
            try {
                items.add(MediaStorage.createPreview(compressionResult, this.activity.activityHelper, caption));
                // The index moves on only after a success; after a failure, the break below is
                // what ends the loop.
                i++;
            } catch (Throwable th) {
                allConverted = false;
                break;
            }
        }
        return android.support.v4.util.Pair.create(allConverted, items.toArray(new MediaPreviewItem[items.size()]));
    }
}
