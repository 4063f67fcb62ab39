/*
 * Pairs a uri with a long timestamp as a mutable Entity keyed by uri. It is updated from JSON one
 * key at a time and compared on timestamp, uri and visibility.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

import org.json.JSONObject;

public class TimestampedUri
  implements Entity
{
  public long timestamp = 0L;
  public String uri = "";
  public TriState visibility = TriState.MAYBE;
  
  public TimestampedUri() {}
  
  private TimestampedUri(TimestampedUri other)
  {
    this.timestamp = other.timestamp;
    this.uri = other.uri;
    this.visibility = other.visibility;
  }
  
  @Override
  public final Entity copy()
  {
    return new TimestampedUri(this);
  }
  
  @Override
  public final void fromJson(JSONObject json)
  {
    // A present key is parsed as text: 1700 or "1700" gives 1700L, and an empty string or JSON
    // null gives 0. An absent key leaves the timestamp unchanged.
    if (json.has("timestamp"))
    {
      String text = json.optString("timestamp", "");
      this.timestamp = text.isEmpty() ? 0L : Long.parseLong(text);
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
    // This is the usual 31-based hash written out step by step. With timestamp 0 and null uri and
    // visibility, it gives 31*31 = 961, then 961*31 = 29791, plus 0.
    int result = ((int)this.timestamp + 31) * 31;
    result = (result + (this.uri == null ? 0 : this.uri.hashCode())) * 31;
    return result + (this.visibility == null ? 0 : this.visibility.hashCode());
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
    TimestampedUri other = (TimestampedUri)obj;
    if (this.timestamp != other.timestamp) {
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
