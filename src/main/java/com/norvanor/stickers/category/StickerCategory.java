/*
 * Gson data holder for one sticker category in the category list response, where each field maps
 * to the JSON key of the same name.
 */
package com.norvanor.stickers.category;

import com.google.gson.annotations.SerializedName;

public final class StickerCategory {
  @SerializedName("count")
  public int count;
  @SerializedName("iconUrl")
  public String iconUrl;
  @SerializedName("name")
  public String name;
  @SerializedName("slug")
  public String slug;

  public StickerCategory() {
  }
}
