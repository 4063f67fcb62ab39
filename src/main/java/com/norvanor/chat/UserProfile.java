/*
 * Holds one user's profile as public fields and implements the Entity contract for it, with uri as
 * the id. fromJson overlays only the keys present in a JSON object, parsing the long fields from
 * text or numbers and the enums from their labels. copy goes through the copy constructor, and
 * equals and hashCode cover every field, including the TriState share state. The nested enums turn
 * wire labels into constants with Unspecified as the fallback, and Capability ties each feature to
 * one character that hasFlag looks for in the flags string.
 */
package com.norvanor.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

public class UserProfile implements Entity
{
	public enum Gender
	{
		Male("Male"),
		Female("Female"),
		Unspecified("");
		
		private Gender(String label)
		{
			this.label = label;
		}
		
		private final String label;
		
		@Override
		public final String toString() { return this.label; }
		
		/**
		 * Matching is exact and case-sensitive: "Male" and "Female" map to their constants, while
		 * null, "" or "male" give Unspecified.
		 */
		public static Gender fromString(String value)
		{
			return "Male".equals(value) ? Male :
				   "Female".equals(value) ? Female :
				   Unspecified;
		}
	}
	
	public enum NotificationSetting
	{
		Default("Default"),
		Enabled("Enabled"),
		Disabled("Disabled"),
		Unspecified("");
		
		private NotificationSetting(String label)
		{
			this.label = label;
		}
		
		private final String label;
		
		@Override
		public final String toString() { return this.label; }
		
		/**
		 * Follows the same rule as Gender.fromString: only the three exact labels map to
		 * constants, and everything else, including null, gives Unspecified.
		 */
		public static NotificationSetting fromString(String value)
		{
			return "Default".equals(value) ? Default :
				   "Enabled".equals(value) ? Enabled :
				   "Disabled".equals(value) ? Disabled :
				   Unspecified;
		}
	}
	
	/**
	 * Each capability is one character. A profile has it when that character appears anywhere in
	 * flags, and the order of the characters does not matter.
	 */
	public enum Capability
	{
		SubscriberBadge('B'),
		EphemeralMessaging('E'),
		FileTransferStatus('F'),
		ProtectionEnabled('Q'),
		ProtectionAllowed('P'),
		Shred('S'),
		MessageRecall('R'),
		PrivateChatSupported('V'),
		ProtectionPreferred('Y'),
		ProtectionSupported('X'),
		AutoPassphrase('Z');
		
		Capability(char code)
		{
			this.code = code;
		}
		
		final char code;
	}

	public UserProfile()
	{
	}
	
	/**
	 * Copy constructor behind copy(). org and pins are assigned by reference, so the copy shares
	 * that JSONObject and list with origin until a later assignment replaces them. fromJson
	 * assigns a fresh list to pins whenever "pins" is present.
	 */
	public UserProfile(UserProfile origin)
	{
		this.avatarHash = origin.avatarHash;
		this.channelUri = origin.channelUri;
		this.chatServiceRepAvatar = origin.chatServiceRepAvatar;
		this.chatServiceRepDescription = origin.chatServiceRepDescription;
		this.currentStatus = origin.currentStatus;
		this.dateOfBirth = origin.dateOfBirth;
		this.displayName = origin.displayName;
		this.ecoid = origin.ecoid;
		this.emailAddress = origin.emailAddress;
		this.flags = origin.flags;
		this.fallbackName = origin.fallbackName;
		this.fullName = origin.fullName;
		this.gender = origin.gender;
		this.groupId = origin.groupId;
		this.chatServiceRepresentative = origin.chatServiceRepresentative;
		this.contact = origin.contact;
		this.pykContact = origin.pykContact;
		this.lastConnectedTime = origin.lastConnectedTime;
		this.location = origin.location;
		this.maxVcardSize = origin.maxVcardSize;
		this.nickname = origin.nickname;
		this.nowPlayingMessage = origin.nowPlayingMessage;
		this.org = origin.org;
		this.personalMessage = origin.personalMessage;
		this.personalMessageTimestamp = origin.personalMessageTimestamp;
		this.pins = origin.pins;
		this.regId = origin.regId;
		this.showBusy = origin.showBusy;
		this.showLocationTimezone = origin.showLocationTimezone;
		this.systemNotifications = origin.systemNotifications;
		this.timezone = origin.timezone;
		this.uri = origin.uri;
		this.vanityPin = origin.vanityPin;
		
		this.shareState = origin.shareState;
	}
	
	/**
	 * Looks up the capability's character in flags. With flags "BEZ", hasFlag(AutoPassphrase) is
	 * true and hasFlag(Shred) is false, and an empty flags string has no capability.
	 */
	public final boolean hasFlag(Capability capability) { return this.flags.indexOf(capability.code) >= 0; }
	
	public String avatarHash = "";
	/**
	 * An empty channelUri counts as no channel when ProfileMatcher evaluates withChannel.
	 */
	public String channelUri = "";
	public String chatServiceRepAvatar = "";
	public String chatServiceRepDescription = "";
	public String currentStatus = "";
	public long dateOfBirth = 0;
	public String displayName = "";
	public String ecoid = "";
	public String emailAddress = "";
	public String flags = "";
	public String fallbackName = "";
	public String fullName = "";
	public Gender gender = Gender.Unspecified;
	public long groupId = 0;
	public boolean chatServiceRepresentative = false;
	public boolean contact = false;
	public boolean pykContact = false;
	public long lastConnectedTime = 0;
	public String location = "";
	public long maxVcardSize = 0;
	public String nickname = "";
	public String nowPlayingMessage = "";
	/**
	 * A new empty object per instance. fromJson passes it to JsonUtils.mergeJson, and equals and
	 * hashCode go through JsonUtils for it.
	 */
	public JSONObject org = new JSONObject();
	public String personalMessage = "";
	public long personalMessageTimestamp = 0;
	/**
	 * Starts as the shared immutable empty list, so adding to it throws
	 * UnsupportedOperationException. fromJson swaps in a mutable ArrayList when "pins" is present.
	 */
	public List<String> pins = Collections.<String>emptyList();
	/**
	 * Parsed from text in fromJson and compared by ProfileMatcher against its regIdFilter.
	 */
	public long regId = 0;
	public boolean showBusy = false;
	public boolean showLocationTimezone = false;
	public NotificationSetting systemNotifications = NotificationSetting.Unspecified;
	public String timezone = "";
	public String uri = "";
	public String vanityPin = "";
	
	@Override
	public final String getId() { return this.uri; }
	
	/**
	 * Each field keeps its current value when its key is missing, so a partial JSON update changes
	 * only what it names. Several JSON keys differ from the field names, such as isContact for
	 * contact and chatServiceRepAvatarUrl for chatServiceRepAvatar.
	 */
	@Override
	public final void fromJson(JSONObject json)
	{
		this.avatarHash = json.optString("avatarHash", this.avatarHash);
		this.channelUri = json.optString("channelUri", this.channelUri);
		this.chatServiceRepAvatar = json.optString("chatServiceRepAvatarUrl", this.chatServiceRepAvatar);
		this.chatServiceRepDescription = json.optString("chatServiceRepDescription", this.chatServiceRepDescription);
		this.currentStatus = json.optString("currentStatus", this.currentStatus);

		// Long fields sent as text are parsed with Long.parseLong. "" resets the field to 0 and a
		// missing key leaves it alone. Text that is not a whole number, such as "1.5", throws
		// NumberFormatException with the fields above already updated. The same pattern repeats
		// for groupId, lastConnectedTime, personalMessageTimestamp and regId.
		if(json.has("dateOfBirth"))
		{
			String raw = json.optString("dateOfBirth", "");
			this.dateOfBirth = raw.isEmpty() ? 0 : Long.parseLong(raw);
		}
		
		this.displayName = json.optString("displayName", this.displayName);
		this.ecoid = json.optString("ecoid", this.ecoid);
		this.emailAddress = json.optString("emailAddress", this.emailAddress);
		this.flags = json.optString("flags", this.flags);
		this.fallbackName = json.optString("fallbackName", this.fallbackName);
		this.fullName = json.optString("fullName", this.fullName);
		// The current label is the default, so a missing "gender" maps back to the same constant,
		// while an unrecognized label resets it to Unspecified.
		this.gender = Gender.fromString(json.optString("gender", this.gender.toString()));

		if(json.has("groupId"))
		{
			String raw = json.optString("groupId", "");
			this.groupId = raw.isEmpty() ? 0 : Long.parseLong(raw);
		}
		this.chatServiceRepresentative = json.optBoolean("isChatServiceRepresentative", this.chatServiceRepresentative);
		this.contact = json.optBoolean("isContact", this.contact);
		this.pykContact = json.optBoolean("isPykContact", this.pykContact);
	
		if(json.has("lastConnectedTime"))
		{
			String raw = json.optString("lastConnectedTime", "");
			this.lastConnectedTime = raw.isEmpty() ? 0 : Long.parseLong(raw);
		}
		
		this.location = json.optString("location", this.location);

		// maxVcardSize is read as a number instead. optDouble accepts 2048 or "2048", the cast
		// truncates 10.7 to 10, and a value that cannot be read as a number gives 0.
		if(json.has("maxVcardSize")) { this.maxVcardSize = (long)(json.optDouble("maxVcardSize", 0)); }

		this.nickname = json.optString("nickname", this.nickname);
		this.nowPlayingMessage = json.optString("nowPlayingMessage", this.nowPlayingMessage);
		// optJSONObject yields null when "org" is missing or not an object. That value and the
		// current org go to JsonUtils.mergeJson, and its result becomes the new org.
		this.org = JsonUtils.mergeJson(json.optJSONObject("org"), this.org);
		this.personalMessage = json.optString("personalMessage", this.personalMessage);

		if(json.has("personalMessageTimestamp"))
		{
			String raw = json.optString("personalMessageTimestamp", "");
			this.personalMessageTimestamp = raw.isEmpty() ? 0 : Long.parseLong(raw);
		}

		// A present "pins" always replaces the list. If it is not an array, optJSONArray gives
		// null and the profile ends with an empty list, clearing earlier pins.
		if(json.has("pins"))
		{
			this.pins = new ArrayList<String>();
			
			JSONArray array = json.optJSONArray("pins");
			// One entry is added per index through optString, so the list keeps the array's order
			// and length.
			if(array != null) { for(int i = 0; i < array.length(); ++i) { this.pins.add(array.optString(i)); } }
		}
		
		if(json.has("regId"))
		{ 
			String raw = json.optString("regId", "");
			this.regId = raw.isEmpty() ? 0 : Long.parseLong(raw);
		}
		
		this.showBusy = json.optBoolean("showBusy", this.showBusy);
		this.showLocationTimezone = json.optBoolean("showLocationTimezone", this.showLocationTimezone);
		// Uses the same default-label round trip as gender, through NotificationSetting.
		this.systemNotifications = NotificationSetting.fromString(json.optString("systemNotifications", this.systemNotifications.toString()));
		this.timezone = json.optString("timezone", this.timezone);
		// uri is the id returned by getId, so updating it changes the profile's identity.
		this.uri = json.optString("uri", this.uri);
		this.vanityPin = json.optString("vanityPin", this.vanityPin);
	}
	
	@Override
	public final Entity copy() { return new UserProfile(this); }
	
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
		result = prime * result + ((this.avatarHash == null) ? 0 : this.avatarHash.hashCode());
		result = prime * result + ((this.channelUri == null) ? 0 : this.channelUri.hashCode());
		result = prime * result + ((this.chatServiceRepAvatar == null) ? 0 : this.chatServiceRepAvatar.hashCode());
		result = prime * result + ((this.chatServiceRepDescription == null) ? 0 : this.chatServiceRepDescription.hashCode());
		result = prime * result + ((this.currentStatus == null) ? 0 : this.currentStatus.hashCode());
		result = prime * result + (int)this.dateOfBirth;
		result = prime * result + ((this.displayName == null) ? 0 : this.displayName.hashCode());
		result = prime * result + ((this.ecoid == null) ? 0 : this.ecoid.hashCode());
		result = prime * result + ((this.emailAddress == null) ? 0 : this.emailAddress.hashCode());
		result = prime * result + ((this.flags == null) ? 0 : this.flags.hashCode());
		result = prime * result + ((this.fallbackName == null) ? 0 : this.fallbackName.hashCode());
		result = prime * result + ((this.fullName == null) ? 0 : this.fullName.hashCode());
		result = prime * result + ((this.gender == null) ? 0 : this.gender.hashCode());
		// (int) on a long keeps the low 32 bits, so 4294967297L and 1L hash alike. This is
		// allowed, since equal values still hash equal.
		result = prime * result + (int)this.groupId;
		result = prime * result + (this.chatServiceRepresentative ? 1231 : 1237);
		result = prime * result + (this.contact ? 1231 : 1237);
		result = prime * result + (this.pykContact ? 1231 : 1237);
		result = prime * result + (int)this.lastConnectedTime;
		result = prime * result + ((this.location == null) ? 0 : this.location.hashCode());
		result = prime * result + (int)this.maxVcardSize;
		result = prime * result + ((this.nickname == null) ? 0 : this.nickname.hashCode());
		result = prime * result + ((this.nowPlayingMessage == null) ? 0 : this.nowPlayingMessage.hashCode());
		// org is hashed and compared through JsonUtils rather than JSONObject's own hashCode and
		// equals. jsonHashCode and jsonEquals must agree so that equal profiles hash alike.
		result = prime * result + ((this.org == null) ? 0 : JsonUtils.jsonHashCode(this.org));
		result = prime * result + ((this.personalMessage == null) ? 0 : this.personalMessage.hashCode());
		result = prime * result + (int)this.personalMessageTimestamp;
		// List hashing is order-sensitive. By the List contract, the default empty list equals an
		// empty ArrayList, so a profile with no pins and one given "pins": [] match on this field.
		result = prime * result + ((this.pins == null) ? 0 : this.pins.hashCode());
		result = prime * result + (int)this.regId;
		result = prime * result + (this.showBusy ? 1231 : 1237);
		result = prime * result + (this.showLocationTimezone ? 1231 : 1237);
		result = prime * result + ((this.systemNotifications == null) ? 0 : this.systemNotifications.hashCode());
		result = prime * result + ((this.timezone == null) ? 0 : this.timezone.hashCode());
		result = prime * result + ((this.uri == null) ? 0 : this.uri.hashCode());
		result = prime * result + ((this.vanityPin == null) ? 0 : this.vanityPin.hashCode());
		
		result = prime * result + ((this.shareState == null) ? 0 : this.shareState.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) { return true; }
		if(obj == null) { return false; }
		if(getClass() != obj.getClass()) { return false; }

		UserProfile other = (UserProfile)obj;
		
		if(this.avatarHash == null) { if(other.avatarHash != null) { return false; } }
		else if(!this.avatarHash.equals(other.avatarHash)) { return false; }

		if(this.channelUri == null) { if(other.channelUri != null) { return false; } }
		else if(!this.channelUri.equals(other.channelUri)) { return false; }
		
		if(this.chatServiceRepAvatar == null) { if(other.chatServiceRepAvatar != null) { return false; } }
		else if(!this.chatServiceRepAvatar.equals(other.chatServiceRepAvatar)) { return false; }
		
		if(this.chatServiceRepDescription == null) { if(other.chatServiceRepDescription != null) { return false; } }
		else if(!this.chatServiceRepDescription.equals(other.chatServiceRepDescription)) { return false; }
		
		if(this.currentStatus == null) { if(other.currentStatus != null) { return false; } }
		else if(!this.currentStatus.equals(other.currentStatus)) { return false; }
		
		if(this.dateOfBirth != other.dateOfBirth) { return false; }
		
		if(this.displayName == null) { if(other.displayName != null) { return false; } }
		else if(!this.displayName.equals(other.displayName)) { return false; }
		
		if(this.ecoid == null) { if(other.ecoid != null) { return false; } }
		else if(!this.ecoid.equals(other.ecoid)) { return false; }
		
		if(this.emailAddress == null) { if(other.emailAddress != null) { return false; } }
		else if(!this.emailAddress.equals(other.emailAddress)) { return false; }
		
		if(this.flags == null) { if(other.flags != null) { return false; } }
		else if(!this.flags.equals(other.flags)) { return false; }

		if(this.fallbackName == null) { if(other.fallbackName != null) { return false; } }
		else if(!this.fallbackName.equals(other.fallbackName)) { return false; }

		if(this.fullName == null) { if(other.fullName != null) { return false; } }
		else if(!this.fullName.equals(other.fullName)) { return false; }

		if(this.gender == null) { if(other.gender != null) { return false; } }
		else if(!this.gender.equals(other.gender)) { return false; }
		
		if(this.groupId != other.groupId) { return false; }
		
		// Booleans compare directly; chatServiceRepresentative is the field that ProfileMatcher's
		// chatServiceRepFilter tests.
		if(this.chatServiceRepresentative != other.chatServiceRepresentative) { return false; }
		if(this.contact != other.contact) { return false; }
		if(this.pykContact != other.pykContact) { return false; }
		if(this.lastConnectedTime != other.lastConnectedTime) { return false; }
		
		if(this.location == null) { if(other.location != null) { return false; } }
		else if(!this.location.equals(other.location)) { return false; }

		if(this.maxVcardSize != other.maxVcardSize) { return false; }

		if(this.nickname == null) { if(other.nickname != null) { return false; } }
		else if(!this.nickname.equals(other.nickname)) { return false; }
		
		if(this.nowPlayingMessage == null) { if(other.nowPlayingMessage != null) { return false; } }
		else if(!this.nowPlayingMessage.equals(other.nowPlayingMessage)) { return false; }
		
		if(this.org == null) { if(other.org != null) { return false; } }
		else if(!JsonUtils.jsonEquals(this.org, other.org)) { return false; }
		
		if(this.personalMessage == null) { if(other.personalMessage != null) { return false; } }
		else if(!this.personalMessage.equals(other.personalMessage)) { return false; }
		
		if(this.personalMessageTimestamp != other.personalMessageTimestamp) { return false; }
		
		// List.equals compares element by element in order, so the same pins in a different order
		// make two profiles unequal.
		if(this.pins == null) { if(other.pins != null) { return false; } }
		else if(!this.pins.equals(other.pins)) { return false; }
		
		if(this.regId != other.regId) { return false; }
		if(this.showBusy != other.showBusy) { return false; }
		if(this.showLocationTimezone != other.showLocationTimezone) { return false; }
		
		if(this.systemNotifications == null) { if(other.systemNotifications != null) { return false; } }
		else if(!this.systemNotifications.equals(other.systemNotifications)) { return false; }
		
		if(this.timezone == null) { if(other.timezone != null) { return false; } }
		else if(!this.timezone.equals(other.timezone)) { return false; }
		
		if(this.uri == null) { if(other.uri != null) { return false; } }
		else if(!this.uri.equals(other.uri)) { return false; }
		
		if(this.vanityPin == null) { if(other.vanityPin != null) { return false; } }
		else if(!this.vanityPin.equals(other.vanityPin)) { return false; }

		// Equality includes the share state, so a copy marked with a different TriState no longer
		// equals its origin.
		if(!this.shareState.equals(other.shareState)) { return false; }
		
		return true;
	}
}
