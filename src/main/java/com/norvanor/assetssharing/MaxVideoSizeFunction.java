/*
 * Guava function that gives the maximum video upload size in megabytes for a VideoUploadSettings.
 * When the policy enables asset sharing, it returns the remote "max_video_size_upload_mb" value,
 * which defaults to the settings' current maxSizeMb. Otherwise it returns a fixed 16.
 */
package com.norvanor.assetssharing;

import com.norvanor.coreconfig.RemoteConfig;
import com.google.common.base.Function;

public final class MaxVideoSizeFunction
  implements Function
{
  final VideoSharingPolicy policy;
  final RemoteConfig remoteConfig;
  
  public MaxVideoSizeFunction(VideoSharingPolicy policy, RemoteConfig remoteConfig)
  {
    this.policy = policy;
    this.remoteConfig = remoteConfig;
  }
  
  @Override
  public final Object apply(Object input)
  {
    VideoUploadSettings settings = (VideoUploadSettings)input;
    return policy.isAssetSharingEnabled() ? Integer.valueOf((int)remoteConfig.getLong("max_video_size_upload_mb", settings.maxSizeMb)) : Integer.valueOf(16);
  }
}
