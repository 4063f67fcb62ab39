/*
 * Builds a Plenty-only search event named from the screen type and trigger, so "CHAT" and "TAP"
 * give BBM::SEARCH::CHAT::TAP, with plentyEnabled false and EventAction set to Click.
 */
package com.norvanor.adapters.trackers;

final public class SearchEvents {
	static public BBMEvent searchEvent(String screenType, String trigger) {
		BBMEvent.Builder builder = new BBMEvent.Builder();
		builder.eventName = String.format("BBM::SEARCH::%s::%s", screenType, trigger);
		builder.plentyEnabled = false;
		builder.customProperties = com.google.common.collect.ImmutableMap.<String, Object>of("EventAction", "Click");
		return builder.build();
	}
}
