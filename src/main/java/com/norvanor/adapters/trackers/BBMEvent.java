/*
 * Holds one analytics event made of up to three optional parts: a GA screen or category event, a
 * Fabric event and a Plenty event, any of which may be null. Callers fill a Builder. The screen
 * and category setters create the GA part lazily, and setFabricEventName creates the Fabric part.
 * Setting eventName before build() yields a Plenty event built from eventName, customProperties
 * and plentyEnabled. EventTracker.initialize reads the Fabric and Plenty parts. equals and
 * hashCode compare all three parts with null-safe checks.
 */
package com.norvanor.adapters.trackers;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public final class BBMEvent
{
	public GaEvent gaEvent;

	public FabricEvent fabricEvent;

	public com.jalsafen.plentycore.PlentyEvent plentyEvent;

	/**
	 * Used by Builder.build(); the byte argument is ignored and only selects this overload over
	 * the private constructor.
	 */
	BBMEvent(BBMEvent.GaEvent gaEvent, BBMEvent.FabricEvent fabricEvent, com.jalsafen.plentycore.PlentyEvent plentyEvent, byte b) {
		this(gaEvent, fabricEvent, plentyEvent);
	}

	private BBMEvent(BBMEvent.GaEvent gaEvent, BBMEvent.FabricEvent fabricEvent, com.jalsafen.plentycore.PlentyEvent plentyEvent)
	{
		this.gaEvent = gaEvent;
		this.fabricEvent = fabricEvent;
		this.plentyEvent = plentyEvent;
	}

	@Override
	public final String toString()
	{
		// Null GA or Fabric parts print as "null", while an absent Plenty part prints as "nil";
		// otherwise the Plenty name and properties are printed.
		return (new StringBuilder("BBMEvent{gaEvent=")
				.append(this.gaEvent)
				.append(", fabricEvent=")
				.append(this.fabricEvent)
				.append(", plentyEvent=")
				.append(this.plentyEvent == null ? "nil" : String.format("(EventName => %s, Properties => %s)", this.plentyEvent.name, this.plentyEvent.properties))
				.append('}'))
				.toString();
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		BBMEvent bbmEvent = (BBMEvent) obj;

        // GaEvent does not override equals, so two events holding distinct GA parts with equal
        // fields compare unequal.
        if (this.gaEvent != null ? !this.gaEvent.equals(bbmEvent.gaEvent) : bbmEvent.gaEvent != null) {
            return false;
        }
        if (this.fabricEvent != null ? !this.fabricEvent.equals(bbmEvent.fabricEvent) : bbmEvent.fabricEvent != null) {
            return false;
        }
        if (this.plentyEvent != null) return this.plentyEvent.equals(bbmEvent.plentyEvent);
		return bbmEvent.plentyEvent == null;
	}

	@Override
	public final int hashCode()
	{
		// Combines the three part hashes with the usual 31 multiplier, and null parts contribute
		// 0, which keeps it consistent with equals.
		int result = this.gaEvent != null ? this.gaEvent.hashCode() : 0;
		result = 31 * result + (this.fabricEvent != null ? this.fabricEvent.hashCode() : 0);
		result = 31 * result + (this.plentyEvent != null ? this.plentyEvent.hashCode() : 0);
		return result;
	}

	public static final class Builder
	{
		/**
		 * When non-null at build time, this name causes a Plenty event to be created; when null,
		 * the Plenty part stays whatever was built before, initially null.
		 */
		public String eventName;
		/**
		 * build() replaces null with an empty HashMap before creating the Plenty event.
		 */
		public Map<String, Object> customProperties;
		public boolean plentyEnabled = false;
		/**
		 * Marks an event about an ad from an outside ad network.
		 */
		public boolean isClientAd = false;

		private BBMEvent.GaEvent gaEvent;

		private BBMEvent.FabricEvent fabricEvent;

		private com.jalsafen.plentycore.PlentyEvent plentyEvent;

		public Builder()
		{
		}

		/**
		 * Creates the GA part on first use, so every setter writes into the same instance.
		 */
		private BBMEvent.GaEvent ensureGaEvent()
		{
			if (this.gaEvent == null) {
				this.gaEvent = new BBMEvent.GaEvent();
			}
			return this.gaEvent;
		}

		/**
		 * Public so callers can set signIn, signUp or eventProperties on the same Fabric part that
		 * setFabricEventName fills.
		 */
		public final BBMEvent.FabricEvent ensureFabricEvent()
		{
			if (this.fabricEvent == null) {
				this.fabricEvent = new BBMEvent.FabricEvent();
			}
			return this.fabricEvent;
		}

		public final BBMEvent.Builder setScreenName(String screenName)
		{
			this.ensureGaEvent().screenName = screenName;
			return this;
		}

		/**
		 * All three fields are assigned even when null, overwriting earlier values.
		 */
		public final BBMEvent.Builder setCategoryAction(String category, String action, String label)
		{
			this.ensureGaEvent().category = category;
			this.ensureGaEvent().action = action;
			this.ensureGaEvent().label = label;
			return this;
		}

		public final BBMEvent.Builder setFabricEventName(String eventName)
		{
			this.ensureFabricEvent().eventName = eventName;
			return this;
		}

		/**
		 * Passes the builder's current parts to a new event. The builder keeps them, so a second
		 * build gives an event sharing the same GA and Fabric instances. Example: eventName "A"
		 * with no setters and no properties gives null GA and Fabric parts and a Plenty event with
		 * an empty map.
		 */
		public final BBMEvent build()
		{
			BBMEvent.GaEvent gaEvent = this.gaEvent;
			BBMEvent.FabricEvent fabricEvent = this.fabricEvent;
			if (eventName != null) {
				// The default is written back into the field, so a later build on this builder
				// reuses the same map.
				this.customProperties = this.customProperties != null ? this.customProperties : new HashMap<String, Object>();
				this.plentyEvent = new com.jalsafen.plentycore.PlentyEvent(this.eventName, this.customProperties, this.plentyEnabled);
			}
			com.jalsafen.plentycore.PlentyEvent plentyEvent = this.plentyEvent;
			return new BBMEvent(gaEvent, fabricEvent, plentyEvent, (byte)0);
		}
	}

	/**
	 * Its signIn and signUp flags each make EventTracker log a successful login or sign-up, and a
	 * non-null eventName logs a custom event with eventProperties as attributes.
	 */
	public static final class FabricEvent
	{
		public boolean signIn = false;
		public boolean signUp = false;
		public String eventName;
		public Map<String, String> eventProperties;

		FabricEvent()
		{
		}

		@Override
		public final String toString()
		{
			return (new StringBuilder("FabricEvent{signIn=")
					.append(this.signIn)
					.append(", signUp=")
					.append(this.signUp)
					.append(", eventName='")
					.append(this.eventName)
					.append('\'')
					.append(", eventProperties=")
					.append(this.eventProperties)
					.append('}'))
					.toString();
		}

		@Override
		public final boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;

			FabricEvent fabricEvent = (FabricEvent) obj;

            if (signIn != fabricEvent.signIn) return false;
            if (signUp != fabricEvent.signUp) return false;
            if (eventName != null ? !eventName.equals(fabricEvent.eventName) : fabricEvent.eventName != null) {
                return false;
            }
            return eventProperties != null ? eventProperties.equals(fabricEvent.eventProperties) : fabricEvent.eventProperties == null;
		}

		@Override
		public final int hashCode()
		{
			int result = signIn ? 1 : 0;
			result = 31 * result + (signUp ? 1 : 0);
			result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
			result = 31 * result + (eventProperties != null ? eventProperties.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Has no equals or hashCode override, so BBMEvent equality and hashing treat GA parts by
	 * reference.
	 */
	public static final class GaEvent
	{
		public String screenName;
		public SparseArray<String> customDimension;
		public String category;
		public String action;
		public String label;

		GaEvent()
		{
		}

		@Override
		public final String toString()
		{
			return new StringBuilder("GAEvent{screenName='")
					.append(this.screenName)
					.append('\'')
					.append(", customDimension=")
					.append(this.customDimension)
					.append(", category='")
					.append(this.category)
					.append('\'')
					.append(", action='")
					.append(this.action)
					.append('\'')
					.append(", label='")
					.append(this.label)
					.append('\'')
					.append('}')
					.toString();
		}
	}
}
