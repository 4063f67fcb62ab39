/*
 * Plain holder for a shared URL's details; the constructor zeroes size and blanks the strings,
 * leaving thumbnails null.
 */
package com.norvanor.models;

public class SharedUrlJson {

  public String url;

  public long size;

  public com.google.gson.JsonArray thumbnails;

  public String caption;

  public String filename;

  public String imageThumbnailUrl;

  public SharedUrlJson() {
    size = 0L;
    url = "";
    caption = "";
    filename = "";
    imageThumbnailUrl = "";
  }
}
