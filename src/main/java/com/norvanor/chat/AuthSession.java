/*
 * Holds the state of one authentication session, identified by its session id, and implements the
 * Entity contract for it. fromJson overlays the fields whose keys appear in a JSON object and
 * leaves the rest as they were. copy goes through the copy constructor to produce a new object
 * with the same field values. equals and hashCode compare every field, including the TriState
 * share state, and the nested AuthState enum turns the "state" label into a constant, with
 * Unspecified for unknown labels.
 */
package com.norvanor.chat;

import java.util.Hashtable;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

public class AuthSession implements Entity
{
	public enum AuthState
	{
		Initiated("Initiated"),
		Authenticate("Authenticate"),
		Progressing("Progressing"),
		Success("Success"),
		FailedTimedOut("FailedTimedOut"),
		FailedAuthError("FailedAuthError"),
		FailedCancelledLocal("FailedCancelledLocal"),
		FailedCancelledRemote("FailedCancelledRemote"),
		Unspecified("");
		
		private AuthState(String label)
		{
			this.label = label;
		}
		
		private final String label;
		
		@Override
		public final String toString() { return this.label; }
		
		/**
		 * Built on first use from every constant's label. Unknown or null input to fromString
		 * falls through to Unspecified: "Timeout" yields Unspecified, while "FailedTimedOut"
		 * yields FailedTimedOut.
		 */
		private static Hashtable<String, AuthState> lookup;
		public static AuthState fromString(String value)
		{
			if(lookup == null)
			{
				Hashtable<String, AuthState> temp = new Hashtable<String, AuthState>();
				for(AuthState entry : AuthState.values()) { temp.put(entry.label, entry); }
				
				lookup = temp;
			}
			
			AuthState result = value != null ? lookup.get(value) : null;
			return result != null ? result : Unspecified;
		}
	}

	public AuthSession()
	{
	}
	
	/**
	 * Field-by-field copy that backs copy(). The share state is carried over from origin as well,
	 * so the copy starts with the same TriState.
	 */
	public AuthSession(AuthSession origin)
	{
		this.address = origin.address;
		this.attemptsMax = origin.attemptsMax;
		this.attemptsRemaining = origin.attemptsRemaining;
		this.sessionId = origin.sessionId;
		this.autoPassphrase = origin.autoPassphrase;
		this.inbound = origin.inbound;
		this.obsolete = origin.obsolete;
		this.password = origin.password;
		this.state = origin.state;
		this.timestamp = origin.timestamp;
		this.userUri = origin.userUri;
		
		this.shareState = origin.shareState;
	}
	
	public String address = "";
	public long attemptsMax = 0;
	public long attemptsRemaining = 0;
	public String sessionId = "";
	public boolean autoPassphrase = false;
	public boolean inbound = false;
	public boolean obsolete = false;
	public String password = "";

	public AuthState state = AuthState.Unspecified;
	public long timestamp = 0;
	public String userUri = "";
	
	@Override
	public final String getId() { return this.sessionId; }
	
	@Override
	public final void fromJson(JSONObject json)
	{
		this.address = json.optString("address", this.address);

		// Counts are read through optDouble and truncated by the cast, so 3.0 or "3" gives 3 and
		// 2.9 gives 2. A present value that cannot be read as a number sets 0 instead of keeping
		// the old count.
		if(json.has("attemptsMax")) { this.attemptsMax = (long)json.optDouble("attemptsMax", 0); }
		if(json.has("attemptsRemaining")) { this.attemptsRemaining = (long)json.optDouble("attemptsRemaining", 0); }
		
		// The JSON key is "id", unlike the field name, and this is the value getId returns.
		this.sessionId = json.optString("id", this.sessionId);
		this.autoPassphrase = json.optBoolean("isAutoPassphrase", this.autoPassphrase);
		this.inbound = json.optBoolean("isInbound", this.inbound);
		this.obsolete = json.optBoolean("isObsolete", this.obsolete);
		this.password = json.optString("password", this.password);
		this.state = AuthState.fromString(json.optString("state", this.state.toString()));
		
		// Unlike the counts, the timestamp goes through Long.parseLong. An empty string resets it
		// to 0 and a missing key leaves it unchanged. Non-integer text such as "12.5" throws
		// NumberFormatException after the earlier fields have already been overwritten.
		if(json.has("timestamp"))
		{
			String raw = json.optString("timestamp", "");
			this.timestamp = raw.isEmpty() ? 0 : Long.parseLong(raw);
		}
		
		this.userUri = json.optString("userUri", this.userUri);
	}

	@Override
	public final Entity copy() { return new AuthSession(this); }
	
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
		result = prime * result + ((this.address == null) ? 0 : this.address.hashCode());
		// Casting a long to int keeps only its low 32 bits, so values that differ only above bit
		// 31 share a hash. Equal values still hash alike, which is all equals requires.
		result = prime * result + (int)this.attemptsMax;
		result = prime * result + (int)this.attemptsRemaining;
		result = prime * result + ((this.sessionId == null) ? 0 : this.sessionId.hashCode());
		// 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
		result = prime * result + (this.autoPassphrase ? 1231 : 1237);
		result = prime * result + (this.inbound ? 1231 : 1237);
		result = prime * result + (this.obsolete ? 1231 : 1237);
		result = prime * result + ((this.password == null) ? 0 : this.password.hashCode());
		result = prime * result + ((this.state == null) ? 0 : this.state.hashCode());
		result = prime * result + (int)this.timestamp;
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
		
		AuthSession other = (AuthSession)obj;
		if(this.address == null) { if(other.address != null) { return false; } }
		else if(!this.address.equals(other.address)) { return false; }
		
		if(this.attemptsMax != other.attemptsMax) { return false; }
		if(this.attemptsRemaining != other.attemptsRemaining) { return false; }
		
		if(this.sessionId == null) { if(other.sessionId != null) { return false; } }
		else if(!this.sessionId.equals(other.sessionId)) { return false; }
		
		if(this.autoPassphrase != other.autoPassphrase) { return false; }
		if(this.inbound != other.inbound) { return false; }
		if(this.obsolete != other.obsolete) { return false; }
		
		if(this.password == null) { if(other.password != null) { return false; } }
		else if(!this.password.equals(other.password)) { return false; }
		
		if(this.state == null) { if(other.state != null) { return false; } }
		else if(!this.state.equals(other.state)) { return false; }
		
		if(this.timestamp != other.timestamp) { return false; }

		if(this.userUri == null) { if(other.userUri != null) { return false; } }
		else if(!this.userUri.equals(other.userUri)) { return false; }
		
		// The share state takes part in equality, so two copies of the same session stop being
		// equal once one is marked with another TriState.
		if(!this.shareState.equals(other.shareState)) { return false; }
		
		return true;
	}
}
