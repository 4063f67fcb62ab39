/*
 * Defines constant top navigation events, each with a matching Fabric event name and GA screen
 * name. Only feedsEntrance also sets eventName, so it alone carries a Plenty part, with
 * plentyEnabled true. The tab events have null Plenty parts. Setter order makes no difference,
 * since each setter writes a separate field.
 */
package com.norvanor.adapters.trackers;

final public class TopNavEvents {
	public static final BBMEvent feedsEntrance;

	static {
		BBMEvent.Builder builder = new BBMEvent.Builder()
				.setFabricEventName("[Top Nav] - Feeds")
				.setScreenName("[Top Nav] - Feeds");
		// eventName must be set before build(), because only build() turns it into the Plenty
		// part.
		builder.eventName = "BBMFeeds::entrance::get";
		builder.plentyEnabled = true;
		feedsEntrance = builder.build();
	}

	public static final BBMEvent contactsTab = new BBMEvent.Builder()
			.setFabricEventName("[Top Nav] - Contacts")
			.setScreenName("[Top Nav] - Contacts")
			.build();

	public static final BBMEvent meTab = new BBMEvent.Builder()
			.setFabricEventName("[Top Nav] - Me")
			.setScreenName("[Top Nav] - Me")
			.build();

	public static final BBMEvent discoverTab = new BBMEvent.Builder()
			.setFabricEventName("[Top Nav] - Discover")
			.setScreenName("[Top Nav] - Discover")
			.build();

	public static final BBMEvent chatsAllTab = new BBMEvent.Builder()
			.setScreenName("[Top Nav] - Chats - All")
			.setFabricEventName("[Top Nav] - Chats - All")
			.build();

	public static final BBMEvent chatsGroupTab = new BBMEvent.Builder()
			.setScreenName("[Top Nav] - Chats - Group")
			.setFabricEventName("[Top Nav] - Chats - Group")
			.build();
}
