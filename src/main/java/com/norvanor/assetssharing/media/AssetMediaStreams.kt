/*
 * Turns lists of media messages into AssetMediaItem wrappers and builds RxJava Flowable chains
 * over a stream of those wrappers. ImageItemsMapper keeps only image entries whose file exists,
 * and its output is the kind of wrapper the other classes consume. ImageItemsStream,
 * ImageItemsSingle and ImageItemsCount each filter a source for images and emit the first one's
 * message; VideoItemsSingle does the same for videos. ItemByIdStream looks items up in a cached
 * list, driven by separate id and index streams. The classes keep no mutable state of their own,
 * and each apply call builds a fresh chain over the source it was given.
 */
package com.norvanor.assetssharing.media

import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Flowable
import com.norvanor.models.MediaItemJson
import com.norvanor.util.FileUtils

class AssetMediaStreams {
    object ImageItemsMapper : Function<List<MediaItemJson>, List<AssetMediaItem>> {
        override fun apply(items: List<MediaItemJson>): List<AssetMediaItem> {
            // Checks that the file exists before checking the type and keeps the input order. Each
            // wrapper starts with singleLine true, and an empty or fully filtered input gives an
            // empty list.
            return items
                    .filter {
                        FileUtils.fileExists(it.path) &&
                                it.type == MediaItemJson.MediaType.Image
                    }
                    .map { AssetMediaItem(it) }
        }
    }

    class ImageItemsStream(private val source: Flowable<AssetMediaItem>) : Function<Unit, Flowable<MediaItemJson>> {
        override fun apply(t: Unit): Flowable<MediaItemJson> {
            // The Unit argument is ignored. take(1) completes after the first image and cancels
            // the source, while a source with no images completes empty when it completes.
            return source
                    .filter(IsImageFilter)
                    .map(ToMediaItemMessage)
                    .take(1)
        }

        private object IsImageFilter : Predicate<AssetMediaItem> {
            override fun test(assetMediaItem: AssetMediaItem): Boolean {
                return assetMediaItem.mediaItemMessage.type == MediaItemJson.MediaType.Image
            }
        }

        private object ToMediaItemMessage : Function<AssetMediaItem, MediaItemJson> {
            override fun apply(assetMediaItem: AssetMediaItem): MediaItemJson {
                return assetMediaItem.mediaItemMessage
            }
        }
    }

    /**
     * Combines the items found by id with the items found by index position
     * in the given list, dropping consecutive repeats of the same item.
     */
    class ItemByIdStream(
            private val byId: Flowable<Long>,
            private val byIndex: Flowable<Int>
    ) : Function<List<AssetMediaItem>, Flowable<AssetMediaItem>> {
        override fun apply(cache: List<AssetMediaItem>): Flowable<AssetMediaItem> {
            // Each id yields every cached item with that id. Ids with no match are dropped, and
            // when several items share an id the earliest one in the cache is emitted.
            val fromId = byId
                    .map(ItemsWithIdFilter(cache))
                    .filter(NonEmptyFilter)
                    .map(FirstItemMapper)

            // Index i maps straight to cache[i]. An index outside 0 until cache.size throws, and
            // the merged stream then ends with that error.
            val fromIndex = byIndex
                    .map(ItemAtIndexMapper(cache))

            // Emissions interleave in arrival order, with no ordering between the id source and
            // the index source.
            val merged = Flowable.merge(fromId, fromIndex)
            // Repeats are judged by AssetMediaItem data-class equality, which compares the message
            // and singleLine. So looking up id 7 and then the index of that same item emits it
            // once.
            return merged.distinctUntilChanged()
        }

        private class ItemsWithIdFilter(val cache: List<AssetMediaItem>) : Function<Long, List<AssetMediaItem>> {
            override fun apply(longId: Long): List<AssetMediaItem> {
                return cache.filter { item ->
                    item.mediaItemMessage.id == longId
                }
            }
        }

        private object NonEmptyFilter : Predicate<List<AssetMediaItem>> {
            override fun test(assets: List<AssetMediaItem>): Boolean {
                return assets.isNotEmpty()
            }
        }

        private object FirstItemMapper : Function<List<AssetMediaItem>, AssetMediaItem> {
            override fun apply(items: List<AssetMediaItem>): AssetMediaItem {
                return items.first()
            }
        }

        private class ItemAtIndexMapper(val cache: List<AssetMediaItem>) : Function<Int, AssetMediaItem> {
            override fun apply(intId: Int): AssetMediaItem {
                return cache[intId]
            }
        }
    }

    /**
     * Behaves like ImageItemsStream: emits at most the first image item's message, then completes.
     */
    class ImageItemsSingle(private val source: Flowable<AssetMediaItem>) : Function<Unit, Flowable<MediaItemJson>> {
        override fun apply(t: Unit): Flowable<MediaItemJson> {
            return source
                    .filter(ImageItemFilter)
                    .map(ImageItemMessageMapper)
                    .take(1)
        }

        private object ImageItemFilter : Predicate<AssetMediaItem> {
            override fun test(assetMediaItem: AssetMediaItem): Boolean {
                return assetMediaItem
                        .mediaItemMessage
                        .type == MediaItemJson.MediaType.Image
            }
        }

        private object ImageItemMessageMapper : Function<AssetMediaItem, MediaItemJson> {
            override fun apply(assetMediaItem: AssetMediaItem): MediaItemJson {
                return assetMediaItem.mediaItemMessage
            }
        }
    }

    /**
     * Also emits at most one message, the one from the first image in the source, then completes.
     */
    class ImageItemsCount(private val source: Flowable<AssetMediaItem>) : Function<Unit, Flowable<MediaItemJson>> {
        override fun apply(t: Unit): Flowable<MediaItemJson> {
            return source
                    .filter(ImageCountFilter)
                    .map(ImageCountMessageMapper)
                    .take(1)
        }

        private object ImageCountFilter : Predicate<AssetMediaItem> {
            override fun test(assetMediaItem: AssetMediaItem): Boolean {
                return assetMediaItem
                        .mediaItemMessage
                        .type == MediaItemJson.MediaType.Image
            }
        }

        private object ImageCountMessageMapper : Function<AssetMediaItem, MediaItemJson> {
            override fun apply(assetMediaItem: AssetMediaItem): MediaItemJson {
                return assetMediaItem.mediaItemMessage
            }
        }
    }

    class VideoItemsSingle(private val source: Flowable<AssetMediaItem>) : Function<Unit, Flowable<MediaItemJson>> {
        override fun apply(t: Unit): Flowable<MediaItemJson> {
            // Emits at most the first video item's message; images and other types are skipped.
            return source
                    .filter(VideoItemFilter)
                    .map(VideoItemMessageMapper)
                    .take(1)
        }

        private object VideoItemFilter : Predicate<AssetMediaItem> {
            override fun test(assetMediaItem: AssetMediaItem): Boolean {
                return assetMediaItem
                        .mediaItemMessage
                        .type == MediaItemJson.MediaType.Video
            }
        }

        private object VideoItemMessageMapper : Function<AssetMediaItem, MediaItemJson> {
            override fun apply(assetMediaItem: AssetMediaItem): MediaItemJson {
                return assetMediaItem.mediaItemMessage
            }
        }
    }
}
