/*
 * Models a contact as a mutable Entity record of public fields. fromJson overwrites only the
 * fields whose keys appear in the incoming JSON. copy duplicates every field, and getId keys the
 * record by uri. visibility is never read from JSON; only setExists changes it. equals and
 * hashCode cover every field, so two records with the same uri but different data are unequal.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

import org.json.JSONObject;

public class Contact
  implements Entity
{
  public String avatar = "";
  public long avatarTimestamp = 0L;
  public String displayName = "";
  public boolean outOfCoverage = false;
  public String pin = "";
  public long regId = 0L;
  public String uri = "";
  /**
   * Starts as MAYBE and is changed only through setExists; fromJson leaves it alone.
   */
  public TriState visibility = TriState.MAYBE;
  
  public Contact() {}
  
  /**
   * Assigns each field directly, so the duplicate holds the same String and visibility references
   * as the original.
   */
  private Contact(Contact other)
  {
    this.avatar = other.avatar;
    this.avatarTimestamp = other.avatarTimestamp;
    this.displayName = other.displayName;
    this.outOfCoverage = other.outOfCoverage;
    this.pin = other.pin;
    this.regId = other.regId;
    this.uri = other.uri;
    this.visibility = other.visibility;
  }
  
  @Override
  public final Entity copy()
  {
    return new Contact(this);
  }
  
  @Override
  public final void fromJson(JSONObject json)
  {
    // An absent key keeps the current value, so a partial JSON object updates only the fields it
    // names. Under org.json's optString a JSON null also falls back to the current value.
    this.avatar = json.optString("avatar", this.avatar);
    if (json.has("avatarTimestamp"))
    {
      // The value is read as text, so both 42 and "42" give 42L. An empty string or JSON null
      // gives 0, and text such as "1.5" makes Long.parseLong throw NumberFormatException.
      String text = json.optString("avatarTimestamp", "");
      this.avatarTimestamp = text.isEmpty() ? 0L : Long.parseLong(text);
    }
    this.displayName = json.optString("displayName", this.displayName);
    this.outOfCoverage = json.optBoolean("outOfCoverage", this.outOfCoverage);
    this.pin = json.optString("pin", this.pin);
    if (json.has("regId"))
    {
      String text = json.optString("regId", "");
      this.regId = text.isEmpty() ? 0L : Long.parseLong(text);
    }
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
    result = result * 31 + (this.avatar == null ? 0 : this.avatar.hashCode());
    // The cast feeds only the low 32 bits of the long into the hash; equals still compares the
    // full value.
    result = result * 31 + (int)this.avatarTimestamp;
    result = result * 31 + (this.displayName == null ? 0 : this.displayName.hashCode());
    result = result * 31 + (this.outOfCoverage ? 1231 : 1237);
    result = result * 31 + (this.pin == null ? 0 : this.pin.hashCode());
    result = result * 31 + (int)this.regId;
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
    Contact other = (Contact)obj;
    if (this.avatar == null)
    {
      if (other.avatar != null) {
        return false;
      }
    }
    else if (!this.avatar.equals(other.avatar)) {
      return false;
    }
    if (this.avatarTimestamp != other.avatarTimestamp) {
      return false;
    }
    if (this.displayName == null)
    {
      if (other.displayName != null) {
        return false;
      }
    }
    else if (!this.displayName.equals(other.displayName)) {
      return false;
    }
    if (this.outOfCoverage != other.outOfCoverage) {
      return false;
    }
    if (this.pin == null)
    {
      if (other.pin != null) {
        return false;
      }
    }
    else if (!this.pin.equals(other.pin)) {
      return false;
    }
    if (this.regId != other.regId) {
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
}
