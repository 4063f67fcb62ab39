/*
 * Holds the size limit, duration and bitrate of a video about to be uploaded. The constructor sets
 * maxSizeMb by applying the given function to this half-built object, so the function still sees
 * maxSizeMb at its default of 16. setVideoPath then reads the video's duration and picks a
 * bitrate, which getEstimatedSize uses.
 */
package com.norvanor.assetssharing;

import com.norvanor.media.VideoUtil;
import com.google.common.base.Function;

public final class VideoUploadSettings
{
  private long durationUs;
  public int durationSeconds = -1;
  protected int maxSizeMb = 16;
  protected int bitrate = -1;
  private VideoSharingPolicy policy;
  
  public VideoUploadSettings(VideoSharingPolicy policy, Function<VideoUploadSettings, Integer> maxSizeFunction)
  {
    this.policy = policy;
    maxSizeMb = maxSizeFunction.apply(this).intValue();
  }
  
  public final int getMaxSizeMb()
  {
    return maxSizeMb;
  }
  
  public final int getBitrate()
  {
    return bitrate;
  }
  
  public final long getDurationMs()
  {
    return durationUs / 1000L;
  }
  
  public final boolean isAssetSharingEnabled()
  {
    return policy.isAssetSharingEnabled();
  }
  
  public final boolean isVideoSharingAllowed()
  {
    return policy.isVideoSharingAllowed();
  }
  
  /**
   * How many seconds of video fit maxSizeMb at the bitrate set by setVideoPath; -1 before it.
   */
  public final int getEstimatedSize()
  {
    // For example, 16 MB at a bitrate of 198 gives 16*8*1024/198 = 131072/198, truncated to 661.
    return bitrate <= 0 ? -1 : (int)(maxSizeMb * 8L * 1024L / bitrate);
  }
  
  public final void setVideoPath(String path)
  {
    durationUs = VideoUtil.getDurationUs(path);
    durationSeconds = (int)Math.floor(durationUs / 1000000L);
    if (isAssetSharingEnabled()) {
      // Bitrate derived from the maximum upload size alone
      bitrate = (int)(maxSizeMb * 8 / 0.64453125F);
    } else {
      bitrate = VideoUtil.computeBitrate(durationSeconds, maxSizeMb);
    }
  }
}
