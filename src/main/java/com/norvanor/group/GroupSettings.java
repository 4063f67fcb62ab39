/*
 * Holds the settings of one group as a mutable Entity record of flags, texts, two long values and
 * an Availability state. fromJson applies a JSON object as a partial update, so each absent key
 * keeps its current value. copy and the public copy constructor duplicate every field, and getId
 * keys the record by uri. visibility changes only through setExists. equals and hashCode cover all
 * fields, passphrase and visibility included.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

import org.json.JSONObject;

public class GroupSettings
  implements Entity
{
  /**
   * Three flags default to true: this one and the two message-app display flags. Every other flag
   * starts false.
   */
  public boolean allowNonAdminToInvite = true;
  public boolean canAssumeAdmin = false;
  public boolean canRequestAdminByPassword = false;
  public String customIcon = "";
  public boolean deletePictureFromMessageAppInvoked = false;
  public String description = "";
  public String groupUniqueName = "";
  public long icon = 0L;
  public boolean ignoreUpdatesForThisGroup = false;
  public boolean isAdmin = false;
  public boolean isAutoPassphrase = false;
  public boolean isCalendarUpdated = false;
  public boolean isChatsUpdated = false;
  public boolean isGroupUpdated = false;
  public boolean isListsUpdated = false;
  public boolean isPicturesUpdated = false;
  public boolean isProtected = false;
  public long latestGroupUpdateTimestamp = 0L;
  public String name = "";
  public String passphrase = "";
  public boolean showChatMessagesInMessageApp = true;
  public boolean showPicturesInMessageApp = true;
  /**
   * Starts as Unspecified, whose label is the empty string.
   */
  public Availability state = Availability.Unspecified;
  public String uri = "";
  public TriState visibility = TriState.MAYBE;
  
  public GroupSettings() {}
  
  /**
   * Public, unlike the copy constructors of the other entity classes, so callers can duplicate
   * settings without going through copy. Fields are assigned directly, so String and visibility
   * references are shared with the original.
   */
  public GroupSettings(GroupSettings other)
  {
    this.allowNonAdminToInvite = other.allowNonAdminToInvite;
    this.canAssumeAdmin = other.canAssumeAdmin;
    this.canRequestAdminByPassword = other.canRequestAdminByPassword;
    this.customIcon = other.customIcon;
    this.deletePictureFromMessageAppInvoked = other.deletePictureFromMessageAppInvoked;
    this.description = other.description;
    this.groupUniqueName = other.groupUniqueName;
    this.icon = other.icon;
    this.ignoreUpdatesForThisGroup = other.ignoreUpdatesForThisGroup;
    this.isAdmin = other.isAdmin;
    this.isAutoPassphrase = other.isAutoPassphrase;
    this.isCalendarUpdated = other.isCalendarUpdated;
    this.isChatsUpdated = other.isChatsUpdated;
    this.isGroupUpdated = other.isGroupUpdated;
    this.isListsUpdated = other.isListsUpdated;
    this.isPicturesUpdated = other.isPicturesUpdated;
    this.isProtected = other.isProtected;
    this.latestGroupUpdateTimestamp = other.latestGroupUpdateTimestamp;
    this.name = other.name;
    this.passphrase = other.passphrase;
    this.showChatMessagesInMessageApp = other.showChatMessagesInMessageApp;
    this.showPicturesInMessageApp = other.showPicturesInMessageApp;
    this.state = other.state;
    this.uri = other.uri;
    this.visibility = other.visibility;
  }
  
  @Override
  public final Entity copy()
  {
    return new GroupSettings(this);
  }
  
  @Override
  public final void fromJson(JSONObject json)
  {
    // optBoolean takes a JSON boolean or the text "true" or "false" in any case. Any other value,
    // or an absent key, keeps the current setting.
    this.allowNonAdminToInvite = json.optBoolean("allowNonAdminToInvite", this.allowNonAdminToInvite);
    this.canAssumeAdmin = json.optBoolean("canAssumeAdmin", this.canAssumeAdmin);
    this.canRequestAdminByPassword = json.optBoolean("canRequestAdminByPassword", this.canRequestAdminByPassword);
    this.customIcon = json.optString("customIcon", this.customIcon);
    this.deletePictureFromMessageAppInvoked = json.optBoolean("deletePictureFromMessageAppInvoked", this.deletePictureFromMessageAppInvoked);
    this.description = json.optString("description", this.description);
    this.groupUniqueName = json.optString("groupUniqueName", this.groupUniqueName);
    if (json.has("icon"))
    {
      // A present key is read as text: 7 or "7" gives 7L, while an empty string or JSON null gives
      // 0. Text that is not an integer throws NumberFormatException.
      String text = json.optString("icon", "");
      this.icon = text.isEmpty() ? 0L : Long.parseLong(text);
    }
    this.ignoreUpdatesForThisGroup = json.optBoolean("ignoreUpdatesForThisGroup", this.ignoreUpdatesForThisGroup);
    this.isAdmin = json.optBoolean("isAdmin", this.isAdmin);
    this.isAutoPassphrase = json.optBoolean("isAutoPassphrase", this.isAutoPassphrase);
    this.isCalendarUpdated = json.optBoolean("isCalendarUpdated", this.isCalendarUpdated);
    this.isChatsUpdated = json.optBoolean("isChatsUpdated", this.isChatsUpdated);
    this.isGroupUpdated = json.optBoolean("isGroupUpdated", this.isGroupUpdated);
    this.isListsUpdated = json.optBoolean("isListsUpdated", this.isListsUpdated);
    this.isPicturesUpdated = json.optBoolean("isPicturesUpdated", this.isPicturesUpdated);
    this.isProtected = json.optBoolean("isProtected", this.isProtected);
    if (json.has("latestGroupUpdateTimestamp"))
    {
      // Same parse rule as icon. A number such as 1700000000000 is read as the text
      // "1700000000000" and parsed back to the same long.
      String text = json.optString("latestGroupUpdateTimestamp", "");
      this.latestGroupUpdateTimestamp = text.isEmpty() ? 0L : Long.parseLong(text);
    }
    this.name = json.optString("name", this.name);
    this.passphrase = json.optString("passphrase", this.passphrase);
    // The JSON keys for the two display flags differ from the field names:
    // showThisGroupsChatMessagesInTheMessageApp and showThisGroupsPicturesInTheMessageApp.
    this.showChatMessagesInMessageApp = json.optBoolean("showThisGroupsChatMessagesInTheMessageApp", this.showChatMessagesInMessageApp);
    this.showPicturesInMessageApp = json.optBoolean("showThisGroupsPicturesInTheMessageApp", this.showPicturesInMessageApp);
    // The current label is the fallback, so with state WaitingForServerConfirmation and no state
    // key, the state stays the same. A present but unrecognised label becomes Unspecified.
    this.state = GroupSettings.Availability.fromString(json.optString("state", this.state.toString()));
    this.uri = json.optString("uri", this.uri);
  }
  
  @Override
  public final String getId()
  {
    return this.uri;
  }
  
  @Override
  public final TriState getExists()
  {
    return this.visibility;
  }
  
  @Override
  public int hashCode()
  {
    int result = 1;
    // Booleans contribute 1231 or 1237, the same values Boolean.hashCode uses.
    result = result * 31 + (this.allowNonAdminToInvite ? 1231 : 1237);
    result = result * 31 + (this.canAssumeAdmin ? 1231 : 1237);
    result = result * 31 + (this.canRequestAdminByPassword ? 1231 : 1237);
    result = result * 31 + (this.customIcon == null ? 0 : this.customIcon.hashCode());
    result = result * 31 + (this.deletePictureFromMessageAppInvoked ? 1231 : 1237);
    result = result * 31 + (this.description == null ? 0 : this.description.hashCode());
    result = result * 31 + (this.groupUniqueName == null ? 0 : this.groupUniqueName.hashCode());
    // The casts of icon and latestGroupUpdateTimestamp keep only their low 32 bits; equals
    // compares the full longs.
    result = result * 31 + (int)this.icon;
    result = result * 31 + (this.ignoreUpdatesForThisGroup ? 1231 : 1237);
    result = result * 31 + (this.isAdmin ? 1231 : 1237);
    result = result * 31 + (this.isAutoPassphrase ? 1231 : 1237);
    result = result * 31 + (this.isCalendarUpdated ? 1231 : 1237);
    result = result * 31 + (this.isChatsUpdated ? 1231 : 1237);
    result = result * 31 + (this.isGroupUpdated ? 1231 : 1237);
    result = result * 31 + (this.isListsUpdated ? 1231 : 1237);
    result = result * 31 + (this.isPicturesUpdated ? 1231 : 1237);
    result = result * 31 + (this.isProtected ? 1231 : 1237);
    result = result * 31 + (int)this.latestGroupUpdateTimestamp;
    result = result * 31 + (this.name == null ? 0 : this.name.hashCode());
    result = result * 31 + (this.passphrase == null ? 0 : this.passphrase.hashCode());
    result = result * 31 + (this.showChatMessagesInMessageApp ? 1231 : 1237);
    result = result * 31 + (this.showPicturesInMessageApp ? 1231 : 1237);
    result = result * 31 + (this.state == null ? 0 : this.state.hashCode());
    result = result * 31 + (this.uri == null ? 0 : this.uri.hashCode());
    result = result * 31 + (this.visibility == null ? 0 : this.visibility.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    GroupSettings other = (GroupSettings)obj;
    if (this.allowNonAdminToInvite != other.allowNonAdminToInvite) {
      return false;
    }
    if (this.canAssumeAdmin != other.canAssumeAdmin) {
      return false;
    }
    if (this.canRequestAdminByPassword != other.canRequestAdminByPassword) {
      return false;
    }
    if (this.customIcon == null)
    {
      if (other.customIcon != null) {
        return false;
      }
    }
    else if (!this.customIcon.equals(other.customIcon)) {
      return false;
    }
    if (this.deletePictureFromMessageAppInvoked != other.deletePictureFromMessageAppInvoked) {
      return false;
    }
    if (this.description == null)
    {
      if (other.description != null) {
        return false;
      }
    }
    else if (!this.description.equals(other.description)) {
      return false;
    }
    if (this.groupUniqueName == null)
    {
      if (other.groupUniqueName != null) {
        return false;
      }
    }
    else if (!this.groupUniqueName.equals(other.groupUniqueName)) {
      return false;
    }
    if (this.icon != other.icon) {
      return false;
    }
    if (this.ignoreUpdatesForThisGroup != other.ignoreUpdatesForThisGroup) {
      return false;
    }
    if (this.isAdmin != other.isAdmin) {
      return false;
    }
    if (this.isAutoPassphrase != other.isAutoPassphrase) {
      return false;
    }
    if (this.isCalendarUpdated != other.isCalendarUpdated) {
      return false;
    }
    if (this.isChatsUpdated != other.isChatsUpdated) {
      return false;
    }
    if (this.isGroupUpdated != other.isGroupUpdated) {
      return false;
    }
    if (this.isListsUpdated != other.isListsUpdated) {
      return false;
    }
    if (this.isPicturesUpdated != other.isPicturesUpdated) {
      return false;
    }
    if (this.isProtected != other.isProtected) {
      return false;
    }
    if (this.latestGroupUpdateTimestamp != other.latestGroupUpdateTimestamp) {
      return false;
    }
    if (this.name == null)
    {
      if (other.name != null) {
        return false;
      }
    }
    else if (!this.name.equals(other.name)) {
      return false;
    }
    if (this.passphrase == null)
    {
      if (other.passphrase != null) {
        return false;
      }
    }
    else if (!this.passphrase.equals(other.passphrase)) {
      return false;
    }
    if (this.showChatMessagesInMessageApp != other.showChatMessagesInMessageApp) {
      return false;
    }
    if (this.showPicturesInMessageApp != other.showPicturesInMessageApp) {
      return false;
    }
    if (this.state == null)
    {
      if (other.state != null) {
        return false;
      }
    }
    else if (!this.state.equals(other.state)) {
      return false;
    }
    if (this.uri == null)
    {
      if (other.uri != null) {
        return false;
      }
    }
    else if (!this.uri.equals(other.uri)) {
      return false;
    }
    return this.visibility.equals(other.visibility);
  }
  
  @Override
  public final void setExists(TriState visibility)
  {
    this.visibility = visibility;
  }
  
  public static enum Availability
  {
    Available("Available"),
    WaitingForServerConfirmation("WaitingForServerConfirmation"),
    Unspecified("");
    
    private final String label;
    
    private Availability(String label)
    {
      this.label = label;
    }
    
    /**
     * Matching is case-sensitive. null, empty and unknown text all give Unspecified, so an
     * Unspecified state round-trips through its empty label.
     */
    public static Availability fromString(String value)
    {
      if ("Available".equals(value)) {
        return Available;
      }
      if ("WaitingForServerConfirmation".equals(value)) {
        return WaitingForServerConfirmation;
      }
      return Unspecified;
    }
    
    @Override
    public final String toString()
    {
      return this.label;
    }
  }
}
