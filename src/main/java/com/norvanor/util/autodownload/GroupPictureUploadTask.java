/*
 * Uploads a batch of group pictures one at a time. For each existing image file, run() sends a
 * resize-for-upload request and then blocks on a one-permit semaphore until the data-store
 * listener sees the response for that same path. On a successful resize the listener sends a
 * picture-share request with the thumbnail, the per-image caption and, when set, the conversation
 * URI; on a failure status it shows a matching toast. In every case it clears the in-flight path
 * and releases the permit, so run() can send the next image. After the queue empties, run() takes
 * the permit once more, which keeps the listener registered until the last response has been
 * handled.
 */
package com.norvanor.util.autodownload;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.media.preview.MediaPreviewItem;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupPictureUploadTask implements Runnable {
    /**
     * Path of the image whose resize response is awaited. run() writes it and the listener clears
     * it, possibly on another thread; it is null while nothing is in flight.
     */
    private String uploadingPath = null;
    /**
     * Queue of (caption, image path) pairs that run() consumes from the front. The constructor
     * builds it as a new list, so removing items leaves the caller's list unchanged.
     */
    private ArrayList<Pair<String, String>> pendingImages = null;
    private String groupId = null;
    private final BadgeCounts app = Alaskaki.getAppModel();
    /**
     * One permit means at most one resize request is outstanding: run() takes it before each send,
     * and the listener gives it back after handling the matching response.
     */
    private final Semaphore uploadPermit = new Semaphore(1);
    /**
     * Caption for each image path sent in this run, keyed by path, which the listener reads when
     * it builds the share request.
     */
    private HashMap<String, String> altTexts = new HashMap();
    private final ConsumerListener responseListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            // Messages of other types also reach this consumer and are ignored.
            if ("groupPictureResizeForUploadResponse".equals(message.type)) {
                Logger.info("GroupConversationActivity: groupPictureResizeForUploadResponse message: " + message.toJson().toString());
                JSONObject payload = message.payload;
                try {
                    // If only status is present, getString("picturePath") throws and the catch
                    // block below handles it; getString on "status" or "picturePathThumbnail" can
                    // throw the same way.
                    if (payload.has("status") || payload.has("picturePath")) {
                        String rcvdPath = payload.getString("picturePath");
                        // A response for any path other than the one in flight is ignored and does
                        // not release the permit, so run() keeps waiting.
                        if (!TextUtils.isEmpty(GroupPictureUploadTask.this.uploadingPath) && GroupPictureUploadTask.this.uploadingPath.equals(rcvdPath)) {
                            String status = payload.getString("status");
                            if ("Succeeded".equals(status)) {
                                String thumbnailPath = payload.getString("picturePathThumbnail");
                                GroupService.Requests.GroupPictureShare groupPictureShare = GroupStore.DefaultGroupListener.groupPictureShare(GroupPictureUploadTask.this.groupId, rcvdPath).setPicturePathThumbnail(thumbnailPath);
                                String altText = (String) GroupPictureUploadTask.this.altTexts.get(rcvdPath);
                                if (!TextUtils.isEmpty(altText)) {
                                    groupPictureShare.setCaption(altText);
                                }
                                // The caption field, when non-empty, is set as the conversation
                                // URI, together with a fixed alternate text taken from resources.
                                if (GroupPictureUploadTask.this.caption != null && !GroupPictureUploadTask.this.caption.isEmpty()) {
                                    groupPictureShare.setConversationUri(GroupPictureUploadTask.this.caption).setAlternateText(GroupPictureUploadTask.this.context.getString(R.string.conversation_groups_alt_picture_sent));
                                }
                                Alaskaki.getUiModels().sendRequest(groupPictureShare);
                            } else if ("FailedFileAccessError".equals(status)) {
                                UiUtils.showToastFromResource(R.string.group_picture_add_failed_file_access_error);
                            } else if ("FailedFileDoesNotExist".equals(status)) {
                                UiUtils.showToastFromResource(R.string.group_picture_add_failed_file_does_not_exist);
                            } else if ("FailedPictureTooBig".equals(status)) {
                                // Unlike the other failure toasts, this message is formatted with
                                // the picture path.
                                UiUtils.showToastWithAppContext(Alaskaki.getInstance().getString(R.string.group_picture_add_failed_picture_too_big, new Object[]{rcvdPath}));
                            } else if ("FailedResizeError".equals(status)) {
                                UiUtils.showToastFromResource(R.string.group_picture_add_failed_resize_error);
                            } else if ("FailedWrongPictureType".equals(status)) {
                                UiUtils.showToastFromResource(R.string.group_picture_add_failed__wrong_picture_type);
                            }
                            // This is reached for every status of the matching path, including
                            // unrecognised ones, so run() moves on to the next image whatever the
                            // outcome.
                            GroupPictureUploadTask.this.uploadingPath = null;
                            GroupPictureUploadTask.this.uploadPermit.release();
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                    // optString returns an empty string when the key is missing, so the permit is
                    // released only when the failing payload still names the in-flight path.
                    if (GroupPictureUploadTask.this.uploadingPath != null && GroupPictureUploadTask.this.uploadingPath.equals(payload.optString("picturePath"))) {
                        GroupPictureUploadTask.this.uploadingPath = null;
                        GroupPictureUploadTask.this.uploadPermit.release();
                    }
                }
            }
        }

        @Override
        public final void onClosed() {
        }
    };
    private String caption;
    private Context context;

    @Override
    public final void run() {
        // The listener is registered before any request is sent, so the first response cannot
        // arrive before it is listening.
        Alaskaki.getSecondaryDataStore().addConsumer(this.responseListener);
        // Captions left from an earlier run are dropped.
        this.altTexts.clear();
        while (this.pendingImages != null && this.pendingImages.size() > 0) {
            Pair<String, String> item;
            String imagePath;
            try {
                // Taking from the front keeps the images in the order the caller gave them.
                item = this.pendingImages.remove(0);
                imagePath = item.second;
            } catch (UnsupportedOperationException e) {
                Logger.error(e);
                return;
            }
            // Items with a null path are skipped without taking the permit, as are paths whose
            // file does not exist.
            if (imagePath != null) {
                try {
                    File f = new File(imagePath);
                    if (f.exists()) {
                        Logger.info("GroupConversationActivity:Length: " + f.length());
                        // Wait until the response for the previous picture has been handled
                        this.uploadPermit.acquire();
                        // The path is set before sendRequest, so even a fast response finds it to
                        // match against.
                        this.uploadingPath = imagePath;
                        this.altTexts.put(this.uploadingPath, item.first);
                        // The resized output is written into the file-transfer directory, which is
                        // passed with a trailing separator.
                        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupPictureResizeForUpload(this.groupId, this.uploadingPath, FileTransferUtil.getTransferDir(Alaskaki.getInstance()) + File.separator));
                        Logger.info("GroupConversationActivity: sent groupPictureResizeForUpload msg for imagePath: " + imagePath);
                    } else {
                        Logger.info("GroupConversationActivity: Doesn't exist upload file");
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting skips only this image; the loop goes on with the
                    // next one.
                    Logger.error(e);
                }
            }
        }
        try {
            // Blocks until the listener releases the permit for the last request. If nothing was
            // sent, the permit is still free and this returns at once.
            this.uploadPermit.acquire();
        } catch (InterruptedException e) {
            Logger.error(e);
        }
        Alaskaki.getSecondaryDataStore().removeConsumer(this.responseListener);
    }

    /**
     * Builds the (caption, compressed path) pairs the constructor expects; a null or empty
     * argument yields an empty list.
     */
    public static List<Pair<String, String>> toPairs(MediaPreviewItem... items) {
        List<Pair<String, String>> result = new ArrayList();
        if (!(items == null || items.length == 0)) {
            for (MediaPreviewItem item : items) {
                result.add(new Pair(item.caption, item.compressedPath));
            }
        }
        return result;
    }

    /**
     * The caption argument becomes the conversation URI of every share request. It is separate
     * from the per-image captions carried in the pairs.
     */
    public GroupPictureUploadTask(Context context, List<Pair<String, String>> imagePaths, String groupId, String caption) {
        this.context = context;
        this.pendingImages = new ArrayList(imagePaths);
        this.groupId = groupId;
        this.caption = caption;
    }
}
