/*
 * Decides whether a UserProfile passes a set of optional criteria, and exports those criteria as a
 * map. evaluate first checks the filter's key against the given parameter. It then requires every
 * criterion that is present to hold and treats absent ones as no constraint. equals and hashCode
 * cover the key and all three criteria.
 */
package com.norvanor.chat;

import java.util.HashMap;
import java.util.Map;

import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.util.ObjectUtil;
import com.google.common.base.Optional;

public final class ProfileMatcher extends RecordFilter
{
	/**
	 * Each Optional left absent places no constraint on evaluate and is omitted from toMap.
	 */
	public Optional<Long> regIdFilter = Optional.absent();
	public Optional<Boolean> chatServiceRepFilter = Optional.absent();
	public Optional<Boolean> withChannel = Optional.absent();
	
	@Override
	public final int evaluate(Entity entity, String param)
	{
		// The entity must be a UserProfile; any other type throws ClassCastException here.
		UserProfile candidate = (UserProfile)entity;
		
		// When hasKey() holds and key differs from param per ObjectUtil.equal, the result is
		// KEY_MISMATCH, returned before any field is tested and distinct from NO_MATCH.
		if(this.hasKey() && !ObjectUtil.equal(this.key, param)) { return MatchResult.KEY_MISMATCH; }
		
		boolean match = true;
		
		if(match && this.regIdFilter.isPresent()) { match = ObjectUtil.equal(this.regIdFilter.get(), candidate.regId); }
		if(match && this.chatServiceRepFilter.isPresent())
		{
			match = ObjectUtil.equal(this.chatServiceRepFilter.get(), candidate.chatServiceRepresentative);
		}
		// Tests whether a channel is present, not its value. With withChannel true, a profile
		// whose channelUri is "" gives NO_MATCH; with false, only profiles with an empty
		// channelUri pass.
		if(match && this.withChannel.isPresent()) { match = this.withChannel.get() == !candidate.channelUri.isEmpty(); }

		return match ? MatchResult.MATCH : MatchResult.NO_MATCH;
	}
	
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (!this.hasKey() ? 0 : this.key.hashCode());
		// Absent criteria add 0, which agrees with equals, where two absent Optionals compare
		// equal.
		result = prime * result + (!this.regIdFilter.isPresent() ? 0 : this.regIdFilter.hashCode());		
		result = prime * result + (!this.chatServiceRepFilter.isPresent() ? 0 : this.chatServiceRepFilter.hashCode());
		result = prime * result + (!this.withChannel.isPresent() ? 0 : this.withChannel.hashCode());
		
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if(this == obj) { return true; }
		if(obj == null) { return false; }
		if(getClass() != obj.getClass()) { return false; }
		
		ProfileMatcher other = (ProfileMatcher)obj;
		if(this.hasKey() != other.hasKey() || (this.hasKey() && !this.key.equals(other.key))) { return false; }
		
		if(!this.regIdFilter.equals(other.regIdFilter)) { return false; }
		if(!this.chatServiceRepFilter.equals(other.chatServiceRepFilter)) { return false; }
		if(!this.withChannel.equals(other.withChannel)) { return false; }

		return true;
	}
	
	@Override
	public final Map<String, Object> toMap()
	{
		HashMap<String, Object> temp = new HashMap<String, Object>();

		// regId is exported as text, so 42L becomes "42", while the two flags stay Boolean. The
		// key is not part of the map.
		if(this.regIdFilter.isPresent()) { temp.put("regId", this.regIdFilter.get().toString()); }
		if(this.chatServiceRepFilter.isPresent()) { temp.put("isChatServiceRepresentative", this.chatServiceRepFilter.get()); }		
		if(this.withChannel.isPresent()) { temp.put("withChannel", this.withChannel.get()); }
		
		return temp;
	}
}
