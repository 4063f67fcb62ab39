/*
 * Holds one device contact built from contact rows: its emails, phone numbers and photo, plus
 * lookups, regId and enabled, which the enhancement step fills in later. The lookupKey constructor
 * gives empty lists and strings. The no-arg one leaves the lists null, and the copy constructor
 * shares the original's lists. equals and hashCode cover all nine fields, so changing any of them,
 * lookups included, changes both.
 */
package com.norvanor.phone;

import java.util.ArrayList;
import java.util.List;

public final class LocalContact
{
  public long regId;
  public String displayName;
  public int score;
  public List<PhoneNumberInfo> phones;
  public List<String> emails;
  // PINs resolved for this contact's emails and phone numbers
  public List<String> lookups;
  public String photoUri;
  public boolean enabled;
  public String lookupKey;
  
  public LocalContact()
  {
    regId = 0L;
    score = 0;
  }
  
  /**
   * The lists are assigned, not copied, so adding to emails, phones or lookups through the copy
   * also changes the original; a caller needing separate lookups must assign a new list.
   */
  public LocalContact(LocalContact original)
  {
    displayName = original.displayName;
    photoUri = original.photoUri;
    regId = original.regId;
    score = original.score;
    emails = original.emails;
    lookups = original.lookups;
    enabled = original.enabled;
    lookupKey = original.lookupKey;
    phones = original.phones;
  }
  
  public LocalContact(String lookupKey)
  {
    this.lookupKey = lookupKey;
    regId = 0L;
    emails = new ArrayList<>();
    lookups = new ArrayList<>();
    photoUri = "";
    displayName = "";
    phones = new ArrayList<>();
  }
  
  public final boolean isResolved()
  {
    // enabled is tested first, so a disabled contact whose lookups is null returns false without
    // touching the list.
    return (enabled) && (lookups.size() > 0);
  }
  
  public final boolean isLookupResolved()
  {
    return (enabled) && (lookups.size() > 0);
  }
  
  public final boolean hasEmails()
  {
    return (emails != null) && (emails.size() != 0);
  }
  
  public final boolean hasPhones()
  {
    return (phones != null) && (phones.size() != 0);
  }
  
  /**
   * Appends each key not already present, keeping first-seen order, e.g. lookups [a] plus [a, b]
   * gives [a, b]. lookups must be non-null, which the no-arg constructor does not ensure.
   */
  public final void addLookups(ArrayList<String> lookupKeys)
  {
    if (!lookupKeys.isEmpty())
    {
      for (String lookup : lookupKeys)
      {
        if (!lookups.contains(lookup)) {
          lookups.add(lookup);
        }
      }
    }
  }
  
  @Override
  public final int hashCode()
  {
    int result = 1;
    result = 31 * result + (displayName == null ? 0 : displayName.hashCode());
    result = 31 * result + (emails == null ? 0 : emails.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = 31 * result + (enabled ? 1231 : 1237);
    result = 31 * result + (lookupKey == null ? 0 : lookupKey.hashCode());
    // Only the low 32 bits of regId feed the hash.
    result = 31 * result + (int)regId;
    result = 31 * result + (photoUri == null ? 0 : photoUri.hashCode());
    result = 31 * result + (lookups == null ? 0 : lookups.hashCode());
    result = 31 * result + score;
    result = 31 * result + (phones == null ? 0 : phones.hashCode());
    return result;
  }
  
  @Override
  public final boolean equals(Object obj)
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
    LocalContact other = (LocalContact)obj;
    if (displayName == null)
    {
      if (other.displayName != null) {
        return false;
      }
    }
    else if (!displayName.equals(other.displayName)) {
      return false;
    }
    if (emails == null)
    {
      if (other.emails != null) {
        return false;
      }
    }
    else if (!emails.equals(other.emails)) {
      return false;
    }
    if (enabled != other.enabled) {
      return false;
    }
    if (lookupKey == null)
    {
      if (other.lookupKey != null) {
        return false;
      }
    }
    else if (!lookupKey.equals(other.lookupKey)) {
      return false;
    }
    if (regId != other.regId) {
      return false;
    }
    if (photoUri == null)
    {
      if (other.photoUri != null) {
        return false;
      }
    }
    else if (!photoUri.equals(other.photoUri)) {
      return false;
    }
    if (lookups == null)
    {
      if (other.lookups != null) {
        return false;
      }
    }
    else if (!lookups.equals(other.lookups)) {
      return false;
    }
    if (score != other.score) {
      return false;
    }
    if (phones == null) {
      return other.phones == null;
    }
    return phones.equals(other.phones);
  }
}
