/*
 * Holds one post as a mutable record that is filled in step by step from JSON objects. fromJson
 * overlays only the keys an object carries onto the current values, so a sparse update leaves
 * every other field as it was, while the nested callToAction and video objects are combined with
 * the current ones through JsonUtils.mergeJson. copy produces a second Post whose fields point at
 * the same objects and list as the first. equals and hashCode both walk all 22 fields, status
 * included, comparing JSON values through JsonUtils and the images list element by element.
 */
package com.norvanor.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

public class Post implements Entity {
    /**
     * Parsed into a number by fromJson, while commentCount, likeCount and readCount below are kept
     * as the raw strings the JSON supplies.
     */
    public long activeCommentCount;
    public JSONObject callToAction;
    public String channelUri;
    public String commentCount;
    public String content;
    public String externalId;
    public long flagCount;
    public boolean flagIgnoredByOwner;
    public boolean flagged;
    public boolean hyped;
    /**
     * Starts as the shared immutable empty list, on which add throws
     * UnsupportedOperationException; fromJson swaps in a fresh ArrayList before adding anything.
     */
    public List<JSONObject> images;
    public boolean isNew;
    public boolean isRead;
    public String likeCount;
    /**
     * Filled from the JSON key "id", not "postId", and returned by getId.
     */
    public String postId;
    public String readCount;
    public String statsRefreshTimestamp;
    /**
     * Existence state exposed through setExists and getExists; it starts as MAYBE and fromJson
     * never touches it.
     */
    public TriState status;
    public String timePosted;
    public String timeUpdated;
    public String title;
    public JSONObject video;

    /**
     * Every reference field starts non-null (empty strings, empty JSON objects, the empty list),
     * so the null branches in equals and hashCode are only reached if a caller assigns null to a
     * public field.
     */
    public Post() {
        this.activeCommentCount = 0;
        this.callToAction = new JSONObject();
        this.channelUri = "";
        this.commentCount = "";
        this.content = "";
        this.externalId = "";
        this.flagCount = 0;
        this.flagIgnoredByOwner = false;
        this.flagged = false;
        this.hyped = false;
        this.postId = "";
        this.images = Collections.emptyList();
        this.isNew = false;
        this.isRead = false;
        this.likeCount = "";
        this.readCount = "";
        this.statsRefreshTimestamp = "";
        this.timePosted = "";
        this.timeUpdated = "";
        this.title = "";
        this.video = new JSONObject();
        this.status = TriState.MAYBE;
    }

    /**
     * Copies field references one for one, so the copy shares callToAction, video and the images
     * list with this post; changing one of those objects in place shows through both.
     */
    private Post(Post post) {
        this.activeCommentCount = post.activeCommentCount;
        this.callToAction = post.callToAction;
        this.channelUri = post.channelUri;
        this.commentCount = post.commentCount;
        this.content = post.content;
        this.externalId = post.externalId;
        this.flagCount = post.flagCount;
        this.flagIgnoredByOwner = post.flagIgnoredByOwner;
        this.flagged = post.flagged;
        this.hyped = post.hyped;
        this.postId = post.postId;
        this.images = post.images;
        this.isNew = post.isNew;
        this.isRead = post.isRead;
        this.likeCount = post.likeCount;
        this.readCount = post.readCount;
        this.statsRefreshTimestamp = post.statsRefreshTimestamp;
        this.timePosted = post.timePosted;
        this.timeUpdated = post.timeUpdated;
        this.title = post.title;
        this.video = post.video;
        this.status = post.status;
    }

    @Override
    public final String getId() {
        return this.postId;
    }

    @Override
    public final void fromJson(JSONObject json) {
        // A present key is read as text and parsed: "12" or 12 gives 12, an empty string gives 0,
        // and text that isn't a whole number makes Long.parseLong throw NumberFormatException. An
        // absent key keeps the current count.
        if (json.has("activeCommentCount")) {
            String count = json.optString("activeCommentCount", "");
            this.activeCommentCount = count.isEmpty() ? 0 : Long.parseLong(count);
        }
        // optJSONObject yields null when the key is missing or holds a non-object; how that null
        // is combined with the existing object is decided inside JsonUtils.mergeJson.
        this.callToAction = JsonUtils.mergeJson(json.optJSONObject("callToAction"), this.callToAction);
        // Each optString and optBoolean call falls back to the field's current value, which is
        // what lets a partial object update only the keys it names.
        this.channelUri = json.optString("channelUri", this.channelUri);
        this.commentCount = json.optString("commentCount", this.commentCount);
        this.content = json.optString("content", this.content);
        this.externalId = json.optString("externalId", this.externalId);
        if (json.has("flagCount")) {
            String count = json.optString("flagCount", "");
            this.flagCount = count.isEmpty() ? 0 : Long.parseLong(count);
        }
        this.flagIgnoredByOwner = json.optBoolean("flagIgnoredByOwner", this.flagIgnoredByOwner);
        this.flagged = json.optBoolean("flagged", this.flagged);
        this.hyped = json.optBoolean("hyped", this.hyped);
        this.postId = json.optString("id", this.postId);
        // A present "images" key always replaces the whole list, even when its value is not an
        // array, in which case the post ends up with an empty list; array elements that are not
        // objects are stored as null entries.
        if (json.has("images")) {
            this.images = new ArrayList<>();
            JSONArray imageArray = json.optJSONArray("images");
            if (imageArray != null) {
                for (int i = 0; i < imageArray.length(); i++) {
                    this.images.add(imageArray.optJSONObject(i));
                }
            }
        }
        this.isNew = json.optBoolean("isNew", this.isNew);
        this.isRead = json.optBoolean("isRead", this.isRead);
        this.likeCount = json.optString("likeCount", this.likeCount);
        this.readCount = json.optString("readCount", this.readCount);
        this.statsRefreshTimestamp = json.optString("statsRefreshTimestamp", this.statsRefreshTimestamp);
        this.timePosted = json.optString("timePosted", this.timePosted);
        this.timeUpdated = json.optString("timeUpdated", this.timeUpdated);
        this.title = json.optString("title", this.title);
        this.video = JsonUtils.mergeJson(json.optJSONObject("video"), this.video);
    }

    @Override
    public final Entity copy() {
        // Shallow copy; see the private constructor for what is shared.
        return new Post(this);
    }

    @Override
    public final void setExists(TriState triState) {
        this.status = triState;
    }

    @Override
    public final TriState getExists() {
        return this.status;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Mixes fields in the same order equals compares them, multiplying by 31 at each step with
        // int overflow wrapping; the long counts are cast to int, so counts that differ only above
        // the low 32 bits hash alike. For example activeCommentCount 2 starts the chain at 33
        // before the callToAction hash is folded in.
        int jsonHashCode = (((((((((((((((int) this.activeCommentCount) + 31) * 31) + (this.callToAction == null ? 0 : JsonUtils.jsonHashCode(this.callToAction))) * 31) + (this.channelUri == null ? 0 : this.channelUri.hashCode())) * 31) + (this.commentCount == null ? 0 : this.commentCount.hashCode())) * 31) + (this.content == null ? 0 : this.content.hashCode())) * 31) + (this.externalId == null ? 0 : this.externalId.hashCode())) * 31) + ((int) this.flagCount)) * 31;
        // Booleans use 1231 for true and 1237 for false, the same constants Boolean.hashCode uses.
        int hash = this.flagIgnoredByOwner ? 1231 : 1237;
        hash = (this.hyped ? 1231 : 1237) + (((this.flagged ? 1231 : 1237) + ((jsonHashCode + hash) * 31)) * 31);
        jsonHashCode = (this.postId == null ? 0 : this.postId.hashCode()) + (hash * 31);
        jsonHashCode = (this.images == null ? 0 : imagesHashCode(this.images)) + (jsonHashCode * 31);
        jsonHashCode = ((this.isNew ? 1231 : 1237) + (jsonHashCode * 31)) * 31 + (this.isRead ? 1231 : 1237);
        // This step ends with a multiply by 31, so the readCount term on the next line is added
        // without one.
        jsonHashCode = ((jsonHashCode * 31) + (this.likeCount == null ? 0 : this.likeCount.hashCode())) * 31;
        jsonHashCode = (this.readCount == null ? 0 : this.readCount.hashCode()) + jsonHashCode;
        jsonHashCode = (this.statsRefreshTimestamp == null ? 0 : this.statsRefreshTimestamp.hashCode()) + (jsonHashCode * 31);
        jsonHashCode = (this.timePosted == null ? 0 : this.timePosted.hashCode()) + (jsonHashCode * 31);
        jsonHashCode = (this.timeUpdated == null ? 0 : this.timeUpdated.hashCode()) + (jsonHashCode * 31);
        jsonHashCode = (this.title == null ? 0 : this.title.hashCode()) + (jsonHashCode * 31);
        jsonHashCode = (this.video != null ? JsonUtils.jsonHashCode(this.video) : 0) + (jsonHashCode * 31);
        jsonHashCode *= 31;
        // A null status contributes 0 to the final sum.
        if (this.status != null) {
            i = this.status.hashCode();
        }
        return jsonHashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        // Object-valued fields return false as soon as one differs, while the primitive
        // comparisons set equal to false and skip the remaining checks through the else chain;
        // both paths give the same result.
        boolean equal = true;
        if (this == obj) {
            equal = true;
        } else if (obj == null) {
            equal = false;
        } else if (getClass() != obj.getClass()) {
            equal = false;
        } else {
            Post post = (Post) obj;
            if (this.activeCommentCount != post.activeCommentCount) {
                equal = false;
            } else {
                if (this.callToAction == null) {
                    if (post.callToAction != null) {
                        return false;
                    }
                } else if (!JsonUtils.jsonEquals(this.callToAction, post.callToAction)) {
                    return false;
                }
                if (this.channelUri == null) {
                    if (post.channelUri != null) {
                        return false;
                    }
                } else if (!this.channelUri.equals(post.channelUri)) {
                    return false;
                }
                if (this.commentCount == null) {
                    if (post.commentCount != null) {
                        return false;
                    }
                } else if (!this.commentCount.equals(post.commentCount)) {
                    return false;
                }
                if (this.content == null) {
                    if (post.content != null) {
                        return false;
                    }
                } else if (!this.content.equals(post.content)) {
                    return false;
                }
                if (this.externalId == null) {
                    if (post.externalId != null) {
                        return false;
                    }
                } else if (!this.externalId.equals(post.externalId)) {
                    return false;
                }
                if (this.flagCount != post.flagCount) {
                    equal = false;
                } else if (this.flagIgnoredByOwner != post.flagIgnoredByOwner) {
                    equal = false;
                } else if (this.flagged != post.flagged) {
                    equal = false;
                } else if (this.hyped != post.hyped) {
                    equal = false;
                } else {
                    if (this.postId == null) {
                        if (post.postId != null) {
                            return false;
                        }
                    } else if (!this.postId.equals(post.postId)) {
                        return false;
                    }
                    if (this.images == null) {
                        if (post.images != null) {
                            return false;
                        }
                    } else if (!imagesEqual(this.images, post.images)) {
                        return false;
                    }
                    if (this.isNew != post.isNew) {
                        equal = false;
                    } else if (this.isRead != post.isRead) {
                        equal = false;
                    } else {
                        if (this.likeCount == null) {
                            if (post.likeCount != null) {
                                return false;
                            }
                        } else if (!this.likeCount.equals(post.likeCount)) {
                            return false;
                        }
                        if (this.readCount == null) {
                            if (post.readCount != null) {
                                return false;
                            }
                        } else if (!this.readCount.equals(post.readCount)) {
                            return false;
                        }
                        if (this.statsRefreshTimestamp == null) {
                            if (post.statsRefreshTimestamp != null) {
                                return false;
                            }
                        } else if (!this.statsRefreshTimestamp.equals(post.statsRefreshTimestamp)) {
                            return false;
                        }
                        if (this.timePosted == null) {
                            if (post.timePosted != null) {
                                return false;
                            }
                        } else if (!this.timePosted.equals(post.timePosted)) {
                            return false;
                        }
                        if (this.timeUpdated == null) {
                            if (post.timeUpdated != null) {
                                return false;
                            }
                        } else if (!this.timeUpdated.equals(post.timeUpdated)) {
                            return false;
                        }
                        if (this.title == null) {
                            if (post.title != null) {
                                return false;
                            }
                        } else if (!this.title.equals(post.title)) {
                            return false;
                        }
                        if (this.video == null) {
                            if (post.video != null) {
                                return false;
                            }
                        } else if (!JsonUtils.jsonEquals(this.video, post.video)) {
                            return false;
                        }
                        // status is compared last, only once every other field has matched.
                        if (!this.status.equals(post.status)) {
                            equal = false;
                        }
                    }
                }
            }
        }
        return equal;
    }

    /**
     * Order-sensitive comparison of two image lists; a must be non-null, which equals guarantees
     * by checking this.images first. A null b or a size mismatch gives false, two null entries at
     * the same index count as equal, and [x, y] against [y, x] matches only when x and y are
     * themselves equal.
     */
    private static boolean imagesEqual(List<JSONObject> a, List<JSONObject> b) {
        if (b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            JSONObject x = a.get(i);
            JSONObject y = b.get(i);
            if (x == null ? y != null : (y == null || !JsonUtils.jsonEquals(x, y))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds each entry into h starting from 1, in the manner of List.hashCode but with
     * JsonUtils.jsonHashCode per object and 0 for null entries. An empty list hashes to 1 and
     * [null] to 31, both unlike the 0 that hashCode uses for a null list, matching equals, which
     * also tells a null list from an empty one.
     */
    private static int imagesHashCode(List<JSONObject> list) {
        int h = 1;
        for (JSONObject image : list) {
            h = (h * 31) + (image == null ? 0 : JsonUtils.jsonHashCode(image));
        }
        return h;
    }
}
