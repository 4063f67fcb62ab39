/*
 * Reads asset-sharing feature flags from remote config, one boolean key per question. No value is
 * stored here, so each call returns what remote config reports at that moment. The inMpc methods
 * choose between a multi-person key and a one-to-one key, while the group and chat-bot checks each
 * read a single fixed key.
 */
package com.norvanor.assetssharing.features;

import com.norvanor.coreconfig.RemoteConfig;

public final class AssetSharingFeatures
{
  private final RemoteConfig remoteConfig;
  
  public AssetSharingFeatures(RemoteConfig remoteConfig)
  {
    this.remoteConfig = remoteConfig;
  }
  
  /**
   * True selects the mpc key and false selects the 1on1 key. The other inMpc methods follow
   * the same rule.
   */
  public final boolean isLargeMessageEnabled(boolean inMpc)
  {
    return remoteConfig.getBoolean(inMpc ? "enable_asset_large_message_in_mpc" : "enable_asset_large_message_in_1on1");
  }
  
  public final boolean isVideoSharingActivated(boolean inMpc)
  {
    return remoteConfig.getBoolean(inMpc ? "activate_asset_video_sharing_in_mpc" : "activate_asset_video_sharing_in_1on1");
  }
  
  /**
   * Takes no inMpc argument because it reads a single key.
   */
  public final boolean isGroupVideoSharingEnabled()
  {
    return remoteConfig.getBoolean("enable_video_sharing_in_group");
  }
  
  public final boolean isImageSharingActivated(boolean inMpc)
  {
    return remoteConfig.getBoolean(inMpc ? "activate_asset_image_sharing_in_mpc" : "activate_asset_image_sharing_in_1on1");
  }
  
  public final boolean isGroupImageSharingEnabled()
  {
    return remoteConfig.getBoolean("enable_asset_image_sharing_in_group");
  }
  
  public final boolean isChatBotImageSharingEnabled()
  {
    return remoteConfig.getBoolean("enable_asset_image_sharing_in_chat_bot");
  }
}
