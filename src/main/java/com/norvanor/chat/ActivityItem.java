/*
 * Represents one activity entry keyed by its type and a user URI, and fills, identifies and
 * duplicates itself through the Entity methods. fromJson overlays only the keys present in a JSON
 * object, getId joins the two fields into one key, copy returns a new item with the same fields,
 * and setExists/getExists hold a TriState share state that starts as MAYBE. The nested enum maps
 * wire labels to constants and sends any unknown label to Unspecified.
 */
package com.norvanor.chat;

import java.util.Hashtable;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

public class ActivityItem implements Entity
{
	public enum ActivityType
	{
		All("All"),
		ContactInvitation("ContactInvitation"),
		NowPlaying("NowPlaying"),
		IncomingMessage("IncomingMessage"),
		OutgoingMessage("OutgoingMessage"),
		RecentUpdateDisplayName("RecentUpdateDisplayName"),
		RecentUpdatePersonalMessage("RecentUpdatePersonalMessage"),
		RecentUpdateAvatar("RecentUpdateAvatar"),
		SharedPhoto("SharedPhoto"),
		Unspecified("");
		
		private ActivityType(String label)
		{
			this.label = label;
		}
		
		private final String label;
		
		@Override
		public final String toString() { return this.label; }

		/**
		 * Label-to-constant table built on the first fromString call. It is filled in a local and
		 * assigned only when complete; concurrent first calls would each build an identical table.
		 */
		private static Hashtable<String, ActivityType> lookup;
		public static ActivityType fromString(String value)
		{
			if(lookup == null)
			{
				Hashtable<String, ActivityType> temp = new Hashtable<String, ActivityType>();
				for(ActivityType entry : ActivityType.values()) { temp.put(entry.label, entry); }
				
				lookup = temp;
			}
			
			// The lookup is case-sensitive and is skipped for null: fromString("SharedPhoto")
			// gives SharedPhoto, while null and "sharedphoto" both end as Unspecified.
			ActivityType result = value != null ? lookup.get(value) : null;
			return result != null ? result : Unspecified;
		}
	}

	public ActivityItem()
	{
	}
	
	private ActivityItem(ActivityItem origin)
	{
		this.type = origin.type;
		this.userUri = origin.userUri;
		
		this.shareState = origin.shareState;
	}
	
	public ActivityType type = ActivityType.Unspecified;
	public String userUri = "";
	
	@Override
	public final String getId() 
	{ 
		// The suffix is the type's label, not its constant name: userUri "u1" with NowPlaying
		// gives "u1|NowPlaying", and with Unspecified it gives "u1|".
		return this.userUri + "|" + this.type.toString();
	}
	
	@Override
	public final void fromJson(JSONObject json)
	{
		// The current label is passed as the default, so a missing "type" leaves the type
		// unchanged, because that label maps back to the same constant.
		this.type = ActivityType.fromString(json.optString("type", this.type.toString()));
		this.userUri = json.optString("userUri", this.userUri);
	}

	@Override
	public final Entity copy() { return new ActivityItem(this); }
	
	@Override
	public final void setExists(TriState shareState) { this.shareState = shareState; }
	@Override
	public final TriState getExists() { return this.shareState; }
	public TriState shareState = TriState.MAYBE;

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		result = prime * result + ((this.userUri == null) ? 0 : this.userUri.hashCode());
		
		result = prime * result + ((this.shareState == null) ? 0 : this.shareState.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) { return true; }
		if(obj == null) { return false; }
		if(getClass() != obj.getClass()) { return false; }
		
		ActivityItem other = (ActivityItem)obj;
		if(this.type == null) { if(other.type != null) { return false; } }
		else if(!this.type.equals(other.type)) { return false; }
		
		if(this.userUri == null) { if(other.userUri != null) { return false; } }
		else if(!this.userUri.equals(other.userUri)) { return false; }
		
		if(!this.shareState.equals(other.shareState)) { return false; }
		
		return true;
	}
}
