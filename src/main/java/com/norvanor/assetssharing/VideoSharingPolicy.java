/*
 * Decides whether video sharing is enabled and allowed for a conversation. Factory.create maps the
 * chat type to a policy, and any type other than the three listed gets DisabledPolicy, which
 * refuses both. The three feature-backed policies extend BasePolicy, which holds the
 * AssetSharingFeatures they read remote flags from. One-to-one chats use the 1on1 activation flag
 * for enablement but always allow video. Multi-person chats use the mpc flag for both answers, and
 * group chats use the group flag for both.
 */
package com.norvanor.assetssharing;

import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.chat2.ChatType;

public interface VideoSharingPolicy
{
  boolean isAssetSharingEnabled();
  
  boolean isVideoSharingAllowed();
  
  final class Factory
  {
    // Picks the policy matching the kind of conversation
    public static VideoSharingPolicy create(ChatType chatType, AssetSharingFeatures features)
    {
      VideoSharingPolicy policy;
      switch (ChatType.orUndefined(chatType))
      {
        case GROUP_CHAT:
          policy = new GroupChatPolicy(features);
          break;
        case MULTI_PERSON_CHAT:
          policy = new MultiPersonChatPolicy(features);
          break;
        case ONE_TO_ONE:
          policy = new OneToOnePolicy(features);
          break;
        default:
          policy = new DisabledPolicy();
          break;
      }
      return policy;
    }
  }
  
  final class OneToOnePolicy extends VideoSharingPolicy.BasePolicy
  {
    public OneToOnePolicy(AssetSharingFeatures features)
    {
      super(features);
    }
    
    @Override
    public final boolean isAssetSharingEnabled()
    {
      // False selects the 1on1 key, so enablement follows that remote flag while
      // isVideoSharingAllowed below ignores it.
      return features.isVideoSharingActivated(false);
    }
    
    @Override
    public final boolean isVideoSharingAllowed()
    {
      return true;
    }
  }
  
  final class MultiPersonChatPolicy extends VideoSharingPolicy.BasePolicy
  {
    public MultiPersonChatPolicy(AssetSharingFeatures features)
    {
      super(features);
    }
    
    @Override
    public final boolean isAssetSharingEnabled()
    {
      // True selects the mpc key, the same key that isVideoSharingAllowed reads.
      return features.isVideoSharingActivated(true);
    }
    
    @Override
    public final boolean isVideoSharingAllowed()
    {
      return features.isVideoSharingActivated(true);
    }
  }
  
  final class GroupChatPolicy extends VideoSharingPolicy.BasePolicy
  {
    public GroupChatPolicy(AssetSharingFeatures features)
    {
      super(features);
    }
    
    @Override
    public final boolean isAssetSharingEnabled()
    {
      return features.isGroupVideoSharingEnabled();
    }
    
    @Override
    public final boolean isVideoSharingAllowed()
    {
      return features.isGroupVideoSharingEnabled();
    }
  }
  
  /**
   * Subclasses query features on every call, so no answer is stored between calls.
   */
  abstract class BasePolicy implements VideoSharingPolicy
  {
    protected final AssetSharingFeatures features;
    
    public BasePolicy(AssetSharingFeatures features)
    {
      this.features = features;
    }
  }
  
  final class DisabledPolicy implements VideoSharingPolicy
  {
    @Override
    public final boolean isAssetSharingEnabled()
    {
      return false;
    }
    
    @Override
    public final boolean isVideoSharingAllowed()
    {
      return false;
    }
  }
}
