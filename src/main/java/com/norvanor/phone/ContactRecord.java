/*
 * Wraps one contact source behind a common id, name and email interface: a chat UserProfile, a
 * LocalContact from the device, or a CloudUser. Each constructor sets exactly one source field
 * plus type. Each getter branches on type to read from that source, so the other source fields
 * stay null.
 */
package com.norvanor.phone;

import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.util.cloud.CloudUser;

public final class ContactRecord
{
  public LocalContact localContact;
  public CloudUser cloudUser;
  public UserProfile user;
  public String label;
  public ContactType type;
  
  public ContactRecord(UserProfile user)
  {
    this.user = user;
    // A profile with chatServiceRepresentative set becomes CHATBOT, otherwise USER; both types
    // read from the same user field.
    type = user.chatServiceRepresentative ? ContactType.CHATBOT : ContactType.USER;
  }
  
  public ContactRecord(LocalContact localContact)
  {
    this.localContact = localContact;
    type = ContactType.LOCAL_CONTACT;
  }
  
  public ContactRecord(CloudUser cloudUser)
  {
    this.cloudUser = cloudUser;
    type = ContactType.CLOUD_DS_USER;
  }
  
  public final String getId()
  {
    if ((type == ContactType.USER) || (type == ContactType.CHATBOT)) {
      return user.uri;
    }
    if (type == ContactType.CLOUD_DS_USER)
    {
      // Cloud users are identified by regId when it is positive and by userId otherwise, e.g.
      // regId 0 and userId 42 give "42".
      if (cloudUser.regId > 0L) {
        return Long.toString(cloudUser.regId);
      }
      return Long.toString(cloudUser.userId);
    }
    return localContact.lookupKey;
  }
  
  public final String getName()
  {
    if ((type == ContactType.USER) || (type == ContactType.CHATBOT)) {
      return ConversationText.rawName(user);
    }
    if (type == ContactType.CLOUD_DS_USER) {
      return cloudUser.getDisplayName();
    }
    return localContact.displayName;
  }
  
  public final String getEmail()
  {
    if ((type == ContactType.USER) || (type == ContactType.CHATBOT)) {
      return ConversationText.firstAliasValue(user);
    }
    if (type == ContactType.CLOUD_DS_USER) {
      return cloudUser.email;
    }
    // For a local contact this yields the first lookup entry, not an entry of emails, and only
    // when the contact is enabled and has at least one lookup; otherwise null.
    if (localContact.isLookupResolved()) {
      return localContact.lookups.get(0);
    }
    return null;
  }
  
  public enum ContactType
  {
    USER,  LOCAL_CONTACT,  CLOUD_DS_USER,  CHATBOT
  }
}
