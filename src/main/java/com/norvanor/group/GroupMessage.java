/*
 * Represents one message in a group conversation as a mutable Entity record. Scalar fields hold
 * ids, text and flags, JSONObject fields hold structured payloads, and three nested enums map
 * string labels to message state, message type and system type. fromJson applies an incoming JSON
 * object as a partial update: each absent key keeps its current value, and each payload goes
 * through JsonUtils.mergeJson together with the current one. getId combines the conversation and
 * message ids. equals and hashCode compare payloads through JsonUtils.jsonEquals and jsonHashCode.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

import java.util.Hashtable;

import org.json.JSONObject;

public class GroupMessage
  implements Entity
{
  /**
   * Payload objects start as empty JSONObjects rather than null.
   */
  public JSONObject assetAudio = new JSONObject();
  public JSONObject assetImage = new JSONObject();
  public String conversationId = "";
  public boolean incoming = false;
  public JSONObject largeMessage = new JSONObject();
  public String text = "";
  public String messageId = "";
  public String messageKey = "";
  public String pictureUri = "";
  public JSONObject quote = new JSONObject();
  public String senderUri = "";
  public JSONObject sharedUrl = new JSONObject();
  /**
   * The defaults are state Available, systemType Expired and type Unknown. fromJson keeps them
   * unless the matching key is present.
   */
  public GroupMessage.MessageState state = GroupMessage.MessageState.Available;
  public String stickerId = "";
  public GroupMessage.SystemType systemType = GroupMessage.SystemType.Expired;
  public long timestamp = 0L;
  public GroupMessage.MessageType type = GroupMessage.MessageType.Unknown;
  public JSONObject update = new JSONObject();
  public JSONObject video = new JSONObject();
  public TriState visibility = TriState.MAYBE;
  
  public GroupMessage() {}
  
  /**
   * Copies references, not contents. The JSONObject payloads are the same objects in both
   * messages, so a payload mutated in place through one message is seen through the other.
   */
  private GroupMessage(GroupMessage other)
  {
    this.assetAudio = other.assetAudio;
    this.assetImage = other.assetImage;
    this.conversationId = other.conversationId;
    this.incoming = other.incoming;
    this.largeMessage = other.largeMessage;
    this.text = other.text;
    this.messageId = other.messageId;
    this.messageKey = other.messageKey;
    this.pictureUri = other.pictureUri;
    this.quote = other.quote;
    this.senderUri = other.senderUri;
    this.sharedUrl = other.sharedUrl;
    this.state = other.state;
    this.stickerId = other.stickerId;
    this.systemType = other.systemType;
    this.timestamp = other.timestamp;
    this.type = other.type;
    this.update = other.update;
    this.video = other.video;
    this.visibility = other.visibility;
  }
  
  @Override
  public final Entity copy()
  {
    return new GroupMessage(this);
  }
  
  @Override
  public final void fromJson(JSONObject json)
  {
    // The incoming object is passed first and the current payload second. optJSONObject yields
    // null when the key is missing or its value is not an object, and mergeJson then receives that
    // null.
    this.assetAudio = JsonUtils.mergeJson(json.optJSONObject("assetAudio"), this.assetAudio);
    this.assetImage = JsonUtils.mergeJson(json.optJSONObject("assetImage"), this.assetImage);
    // The JSON key is conv, not conversationId; in the same way the key message feeds the text
    // field.
    this.conversationId = json.optString("conv", this.conversationId);
    this.incoming = json.optBoolean("incoming", this.incoming);
    this.largeMessage = JsonUtils.mergeJson(json.optJSONObject("largeMessage"), this.largeMessage);
    this.text = json.optString("message", this.text);
    this.messageId = json.optString("messageId", this.messageId);
    this.messageKey = json.optString("messageKey", this.messageKey);
    this.pictureUri = json.optString("pictureUri", this.pictureUri);
    this.quote = JsonUtils.mergeJson(json.optJSONObject("quote"), this.quote);
    this.senderUri = json.optString("senderUri", this.senderUri);
    this.sharedUrl = JsonUtils.mergeJson(json.optJSONObject("sharedUrl"), this.sharedUrl);
    // The current state's label is the fallback, so an absent key keeps the state. For example,
    // with state Recalled and no state key, optString returns "Recalled" and fromString maps it
    // back to Recalled. A present but unknown label such as "recalled" becomes Unspecified.
    this.state = GroupMessage.MessageState.fromString(json.optString("state", this.state.toString()));
    this.stickerId = json.optString("stickerId", this.stickerId);
    this.systemType = GroupMessage.SystemType.fromString(json.optString("systemType", this.systemType.toString()));
    if (json.has("timestamp"))
    {
      // An empty string or JSON null gives 0, and a value such as 1700 or "1700" gives 1700L. Text
      // that is not an integer makes Long.parseLong throw NumberFormatException.
      String timestampText = json.optString("timestamp", "");
      this.timestamp = timestampText.isEmpty() ? 0L : Long.parseLong(timestampText);
    }
    // Same fallback pattern as state; MessageType.fromString resolves the label through its lookup
    // table.
    this.type = GroupMessage.MessageType.fromString(json.optString("type", this.type.toString()));
    this.update = JsonUtils.mergeJson(json.optJSONObject("update"), this.update);
    this.video = JsonUtils.mergeJson(json.optJSONObject("video"), this.video);
  }
  
  @Override
  public final String getId()
  {
    // Joins the two ids with a bar: conversation c1 and message m9 give "c1|m9". A new message
    // with both fields still empty yields "|".
    return this.conversationId + "|" + this.messageId;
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
    // Payloads hash through JsonUtils.jsonHashCode, paired with the jsonEquals checks in equals.
    result = result * 31 + (this.assetAudio == null ? 0 : JsonUtils.jsonHashCode(this.assetAudio));
    result = result * 31 + (this.assetImage == null ? 0 : JsonUtils.jsonHashCode(this.assetImage));
    result = result * 31 + (this.conversationId == null ? 0 : this.conversationId.hashCode());
    result = result * 31 + (this.incoming ? 1231 : 1237);
    result = result * 31 + (this.largeMessage == null ? 0 : JsonUtils.jsonHashCode(this.largeMessage));
    result = result * 31 + (this.text == null ? 0 : this.text.hashCode());
    result = result * 31 + (this.messageId == null ? 0 : this.messageId.hashCode());
    result = result * 31 + (this.messageKey == null ? 0 : this.messageKey.hashCode());
    result = result * 31 + (this.pictureUri == null ? 0 : this.pictureUri.hashCode());
    result = result * 31 + (this.quote == null ? 0 : JsonUtils.jsonHashCode(this.quote));
    result = result * 31 + (this.senderUri == null ? 0 : this.senderUri.hashCode());
    result = result * 31 + (this.sharedUrl == null ? 0 : JsonUtils.jsonHashCode(this.sharedUrl));
    result = result * 31 + (this.state == null ? 0 : this.state.hashCode());
    result = result * 31 + (this.stickerId == null ? 0 : this.stickerId.hashCode());
    result = result * 31 + (this.systemType == null ? 0 : this.systemType.hashCode());
    // Only the low 32 bits of the timestamp reach the hash; equals compares the whole long.
    result = result * 31 + (int)this.timestamp;
    result = result * 31 + (this.type == null ? 0 : this.type.hashCode());
    result = result * 31 + (this.update == null ? 0 : JsonUtils.jsonHashCode(this.update));
    result = result * 31 + (this.video == null ? 0 : JsonUtils.jsonHashCode(this.video));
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
    GroupMessage other = (GroupMessage)obj;
    if (this.assetAudio == null)
    {
      if (other.assetAudio != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.assetAudio, other.assetAudio)) {
      return false;
    }
    if (this.assetImage == null)
    {
      if (other.assetImage != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.assetImage, other.assetImage)) {
      return false;
    }
    if (this.conversationId == null)
    {
      if (other.conversationId != null) {
        return false;
      }
    }
    else if (!this.conversationId.equals(other.conversationId)) {
      return false;
    }
    if (this.incoming != other.incoming) {
      return false;
    }
    if (this.largeMessage == null)
    {
      if (other.largeMessage != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.largeMessage, other.largeMessage)) {
      return false;
    }
    if (this.text == null)
    {
      if (other.text != null) {
        return false;
      }
    }
    else if (!this.text.equals(other.text)) {
      return false;
    }
    if (this.messageId == null)
    {
      if (other.messageId != null) {
        return false;
      }
    }
    else if (!this.messageId.equals(other.messageId)) {
      return false;
    }
    if (this.messageKey == null)
    {
      if (other.messageKey != null) {
        return false;
      }
    }
    else if (!this.messageKey.equals(other.messageKey)) {
      return false;
    }
    if (this.pictureUri == null)
    {
      if (other.pictureUri != null) {
        return false;
      }
    }
    else if (!this.pictureUri.equals(other.pictureUri)) {
      return false;
    }
    if (this.quote == null)
    {
      if (other.quote != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.quote, other.quote)) {
      return false;
    }
    if (this.senderUri == null)
    {
      if (other.senderUri != null) {
        return false;
      }
    }
    else if (!this.senderUri.equals(other.senderUri)) {
      return false;
    }
    if (this.sharedUrl == null)
    {
      if (other.sharedUrl != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.sharedUrl, other.sharedUrl)) {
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
    if (this.stickerId == null)
    {
      if (other.stickerId != null) {
        return false;
      }
    }
    else if (!this.stickerId.equals(other.stickerId)) {
      return false;
    }
    if (this.systemType == null)
    {
      if (other.systemType != null) {
        return false;
      }
    }
    else if (!this.systemType.equals(other.systemType)) {
      return false;
    }
    if (this.timestamp != other.timestamp) {
      return false;
    }
    if (this.type == null)
    {
      if (other.type != null) {
        return false;
      }
    }
    else if (!this.type.equals(other.type)) {
      return false;
    }
    if (this.update == null)
    {
      if (other.update != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.update, other.update)) {
      return false;
    }
    if (this.video == null)
    {
      if (other.video != null) {
        return false;
      }
    }
    else if (!JsonUtils.jsonEquals(this.video, other.video)) {
      return false;
    }
    return this.visibility.equals(other.visibility);
  }
  
  @Override
  public final void setExists(TriState visibility)
  {
    this.visibility = visibility;
  }
  
  /**
   * Each label matches its constant's name except Unspecified, whose label is empty. toString
   * returns the label, which fromJson passes back in as its fallback.
   */
  public static enum MessageState
  {
    Available("Available"),
    Recalled("Recalled"),
    Deleted("Deleted"),
    Unspecified("");
    
    private final String label;
    
    private MessageState(String label)
    {
      this.label = label;
    }
    
    /**
     * Matching is exact and case-sensitive. null, the empty string and any other text all return
     * Unspecified, so Unspecified also round-trips through its empty label.
     */
    public static MessageState fromString(String value)
    {
      if ("Available".equals(value)) {
        return Available;
      }
      if ("Recalled".equals(value)) {
        return Recalled;
      }
      if ("Deleted".equals(value)) {
        return Deleted;
      }
      return Unspecified;
    }
    
    @Override
    public final String toString()
    {
      return this.label;
    }
  }
  
  public static enum MessageType
  {
    Unknown("Unknown"),
    Text("Text"),
    Sticker("Sticker"),
    Photo("Photo"),
    Quote("Quote"),
    System("System"),
    SharedUrl("SharedUrl"),
    Update("Update"),
    LargeMessage("LargeMessage"),
    Video("Video"),
    AssetImage("AssetImage"),
    AssetAudio("AssetAudio"),
    Unspecified("");
    
    // Label-to-constant lookup, built on first use
    private static Hashtable<String, MessageType> byLabel;
    private final String label;
    
    private MessageType(String label)
    {
      this.label = label;
    }
    
    /**
     * The table is filled from values() on the first call and reused afterwards. Unspecified sits
     * under the empty label, so "" resolves to Unspecified by lookup. null skips the lookup and
     * also ends at Unspecified. For example "Photo" gives Photo and "photo" gives Unspecified.
     */
    public static MessageType fromString(String value)
    {
      if (byLabel == null)
      {
        // The table is filled in a local variable and assigned to byLabel only after every
        // constant has been put.
        Hashtable<String, MessageType> table = new Hashtable<>();
        for (MessageType messageType : values()) {
          table.put(messageType.label, messageType);
        }
        byLabel = table;
      }
      MessageType messageType;
      if (value != null) {
        messageType = byLabel.get(value);
      } else {
        messageType = null;
      }
      return messageType == null ? Unspecified : messageType;
    }
    
    @Override
    public final String toString()
    {
      return this.label;
    }
  }
  
  /**
   * Only two system kinds are named. Any other text, including Unspecified's empty label, reads
   * back as Unspecified.
   */
  public static enum SystemType
  {
    Expired("Expired"),
    Screencap("Screencap"),
    Unspecified("");
    
    private final String label;
    
    private SystemType(String label)
    {
      this.label = label;
    }
    
    public static SystemType fromString(String value)
    {
      if ("Expired".equals(value)) {
        return Expired;
      }
      if ("Screencap".equals(value)) {
        return Screencap;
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
