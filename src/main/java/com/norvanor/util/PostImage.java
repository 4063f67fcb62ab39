/*
 * Holds one channel post image's size, URL and type read from JSON, and binds it to an
 * ObservingImageView through an observable DrawableHolder. loadImage builds a cache key once and
 * looks up any stored local path in the data model. On an ImageCache hit it shows the image
 * directly; otherwise it shows a shared placeholder while an ObservableMonitor waits for the
 * stored entity and then loads with a UrlImageLoadTask. The holder, view, task and monitor live in
 * fields across calls, and cancelLoad stops the task and monitor and drops the view, so late
 * results are cached but not shown.
 */
package com.norvanor.util;

import android.animation.ObjectAnimator;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PostImageEntity;
import com.norvanor.chat.SharedPostImageEntity;
import com.norvanor.chat.core.Entity;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.image.ImageCache;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PostImage {
    /**
     * One placeholder for all instances, created lazily from the default large channel icon;
     * loadImage compares holders against it by identity to tell a placeholder from a loaded image.
     */
    private static DrawableHolder sharedCache;
    static final String logTag = PostImage.class.getName() + ": ";

    private WeakReference<ObservableValue<DrawableHolder>> imageHolderRef;
    private WeakReference<UrlImageLoadTask> loadTaskRef;
    private ObservableMonitor pendingLoad;
    public final String postId;
    private final String channelUri;
    WeakReference<ObservingImageView> imageViewRef;

    public int width = -1;
    public int height = -1;
    public String url = null;
    public String localPath = null;
    public String type = null;

    private String cacheKey = null;

    /**
     * width, height and url are required and read in that order, so a missing width also leaves
     * height, url and type at -1, -1 and null. The JSONException is logged, not thrown, and a
     * missing type alone becomes an empty string.
     */
    public PostImage(JSONObject imageObj, String postId, String channelUri) {
        try {
            width = imageObj.getInt("width");
            height = imageObj.getInt("height");
            url = imageObj.getString("url");
            type = imageObj.optString("type");
        } catch (JSONException e) {
            Logger.logJson(e);
        }
        this.postId = postId;
        this.channelUri = channelUri;
    }

    private static DrawableHolder getSharedCache() {
        if(sharedCache == null) {
            sharedCache = new DrawableHolder(Alaskaki.getDataModel().getDefaultLargeChannelIcon());
        }
        return sharedCache;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getUrl() {
        return url;
    }

    public final String getPostId() {
        return postId;
    }

    public final void load(ObservingImageView imageView, ImageCache imageCache, int loadingImageWidth, int loadingImageHeight) {
        loadImage(imageView, imageCache, loadingImageWidth, loadingImageHeight, null);
    }

    public final void loadImage(final ObservingImageView imageView, final ImageCache imageCache, final int loadingImageWidth, final int loadingImageHeight, String textMessageContextId) {
        imageViewRef = new WeakReference<>(imageView);
        // A non-empty textMessageContextId selects the shared-post entity and a key made of url
        // plus that id; otherwise the key is url, channelUri and postId.
        final boolean shared = !StringUtils.isEmpty(textMessageContextId);

        ObservableValue<DrawableHolder> holder = imageHolderRef == null ? null : imageHolderRef.get();
        // The key is built only on the first call and then reused, so a later call with a
        // different context id still uses the first key. Sorting the JSON keys makes the string
        // independent of insertion order.
        if (cacheKey == null) {
            JSONObject cacheKeyObj = new JSONObject();
            if (shared) {
                try {
                    cacheKeyObj.put("url", url);
                    cacheKeyObj.put("textMessageContextId", textMessageContextId);
                } catch (JSONException e) {
                    Logger.error(e, "Failed to create sharedChannelPostImage key");
                }
            } else {
                try {
                    cacheKeyObj.put("url", url);
                    cacheKeyObj.put("channelUri", channelUri);
                    cacheKeyObj.put("postId", postId);
                } catch (JSONException e) {
                    Logger.error(e, "Failed to create PostImage key");
                }
            }
            cacheKey = JsonUtils.toSortedJsonString(cacheKeyObj);
        }
        // only (re)load while nothing is shown yet or the placeholder is still showing
        if (holder == null || holder.getValue() == getSharedCache()) {
            // localPath is resolved once: the stored entity's path if it exists, otherwise the
            // remote url, which also covers an existence of MAYBE.
            if(localPath == null) {
                Entity localPathQry;
                if(shared) {
                    localPathQry = Alaskaki.getDataModel().getSharedChannelPostImage(cacheKey);
                } else {
                    localPathQry = Alaskaki.getDataModel().getPostImage(cacheKey);
                }

                if (localPathQry.getExists() == TriState.YES) {
                    localPath = shared ? ((SharedPostImageEntity) localPathQry).localPath : ((PostImageEntity) localPathQry).localPath;
                } else {
                    localPath = url; // to trigger loading the image
                }
            }

            DrawableHolder drawableHolder = resolveImage(localPath, imageCache);
            if (drawableHolder != null) {
                // cancelLoad also clears imageViewRef, so the view reference is set again on the
                // next line.
                cancelLoad();
                imageViewRef = new WeakReference<>(imageView);
                holder = new ObservableValue<>(drawableHolder);
                imageHolderRef = new WeakReference<>(holder);
            } else if (pendingLoad == null ||!pendingLoad.running) {
                final ObservableValue<DrawableHolder> holderDelegate = new ObservableValue<>(getSharedCache());
                imageHolderRef = new WeakReference<>(holderDelegate);
                pendingLoad = new ObservableMonitor((byte) 0) {
                    @Override
                    public void evaluate() throws ObservableException {
                        Entity entity;
                        if(shared) {
                            entity = Alaskaki.getDataModel().getSharedChannelPostImage(cacheKey);
                        } else {
                            entity = Alaskaki.getDataModel().getPostImage(cacheKey);
                        }

                        // While existence is MAYBE, the monitor returns without stopping and keeps
                        // waiting for the entity.
                        if (entity.getExists() == TriState.MAYBE) {
                            return;
                        }

                        if (entity.getExists() == TriState.YES) {
                            localPath = shared ? ((SharedPostImageEntity) entity).localPath : ((PostImageEntity) entity).localPath;
                        } else {
                            localPath = url;
                        }

                        DrawableHolder drawableHolder = resolveImage(localPath, imageCache);
                        if (drawableHolder != null) {
                            if (imageViewRef != null && imageViewRef.get() != null) {
                                holderDelegate.setValue(drawableHolder);
                            }
                            stop();
                        } else {
                            // The monitor is not stopped after starting a task, so on a later
                            // evaluation any earlier task is cancelled before a new one replaces
                            // it.
                            if (loadTaskRef != null) {
                                UrlImageLoadTask cancelMe = loadTaskRef.get();
                                if (cancelMe != null && !cancelMe.cancel(true)) {
                                    Logger.warn(logTag + "Could not cancel image load task for postId=" + postId);
                                }
                            }
                            loadTaskRef = new WeakReference<>(new UrlImageLoadTask(imageView.getContext(), holderDelegate, loadingImageWidth, loadingImageHeight, imageCache) {
                                @Override
                                public void onPostExecute(Object result) {
                                    this.deliverResult((DrawableHolder) result);
                                }

                                // A result that arrives after cancellation is still put into the
                                // cache under the same localPath, but it is not shown.
                                @Override
                                protected void onCancelled(Object result) {
                                    DrawableHolder drawableHolder = (DrawableHolder) result;
                                    if (imageCache != null && drawableHolder != null) {
                                        imageCache.put(localPath, drawableHolder);
                                    }
                                }

                                @Override
                                public void deliverResult(DrawableHolder drawableHolder) {
                                    if (drawableHolder != null) {
                                        if (imageCache != null) {
                                            imageCache.put(localPath, drawableHolder);
                                        }
                                        // The holder is updated only while the view reference is
                                        // alive; after cancelLoad, the result is cached and a
                                        // warning is logged instead. A shown image fades from
                                        // alpha 0 to 1 over 250 ms.
                                        if (imageViewRef != null && imageViewRef.get() != null) {
                                            holderDelegate.setValue(drawableHolder);
                                            ObjectAnimator animator = ObjectAnimator.ofFloat(imageViewRef.get(), "alpha", 0.0f, 1.f);
                                            animator.setDuration(250);
                                            animator.start();
                                        } else {
                                            Logger.warn(logTag + "ImageView is null for postId=" + postId);
                                        }
                                    } else {
                                        Logger.error(logTag + "Failed to load image for postId=" + postId);
                                    }
                                }
                            });
                            // ThreadPools picks the executor from localPath, which is also the
                            // task's only input.
                            loadTaskRef.get().executeOnExecutor(ThreadPools.executorFor(localPath), localPath);
                        }
                    }
                };
                pendingLoad.start();
                holder = holderDelegate;
            }
        }
        // If binding the holder throws ObservableException, the exception is ignored and the view
        // is not made visible.
        try {
            imageView.setObservableImage(holder);
            imageView.setVisibility(View.VISIBLE);
        } catch (ObservableException ignored) {
        }
    }

    /**
     * Returns null when either argument is null, otherwise whatever the cache holds for the path,
     * which may also be null.
     */
    private static DrawableHolder resolveImage(String localPath, ImageCache imageCache) {
        if (localPath != null && imageCache != null) {
            return imageCache.get(localPath);
        }
        return null;
    }

    /**
     * Each reference is checked before use and then cleared, so a second call does nothing more; a
     * task that refuses cancellation is only logged.
     */
    public final void cancelLoad() {
        if (loadTaskRef != null) {
            UrlImageLoadTask cancelMe = loadTaskRef.get();
            if (cancelMe != null && !cancelMe.cancel(true)) {
                Logger.warn(logTag + "Could not cancel image load task for postId=" + postId);
            }
            loadTaskRef = null;
        }
        if (pendingLoad != null) {
            pendingLoad.stop();
            pendingLoad = null;
        }
        if (imageViewRef != null) {
            imageViewRef = null;
        }
    }
}
