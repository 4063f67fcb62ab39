/*
 * Binds DataStorageUsageActivity's three auto-download SettingView fields from a root view by id,
 * and clears them again on unbind. findRequiredViewAsType fails when a view is missing or has
 * another type, and the description string names the field in that error.
 */
package com.norvanor.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.SettingView;

public final class DataStorageUsageActivity_ViewBinding implements Unbinder {
  private DataStorageUsageActivity target;

  public DataStorageUsageActivity_ViewBinding(DataStorageUsageActivity target, View view) {
    this.target = target;

    target.videoAutoDownloadButton = Utils.findRequiredViewAsType(view, R.id.settings_video_auto_download, "field 'videoAutoDownloadButton'", SettingView.class);
    target.imageAutoDownloadButton = Utils.findRequiredViewAsType(view, R.id.settings_image_auto_download, "field 'imageAutoDownloadButton'", SettingView.class);
    target.audioAutoDownloadButton = Utils.findRequiredViewAsType(view, R.id.settings_audio_auto_download, "field 'audioAutoDownloadButton'", SettingView.class);
  }

  @Override
  public void unbind() {
    DataStorageUsageActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoAutoDownloadButton = null;
    target.imageAutoDownloadButton = null;
    target.audioAutoDownloadButton = null;
  }
}
