/*
 * Groups a name with a list of activity items.
 */
package com.norvanor.models;

import com.norvanor.chat.ActivityItem;

import java.util.List;

public final class AttachmentBundle {
  public String name;
  public List<ActivityItem> items;
}
