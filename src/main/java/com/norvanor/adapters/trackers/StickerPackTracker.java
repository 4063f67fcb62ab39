/*
 * Logs sticker pack views as Fabric-only custom events through the given EventTracker.
 */
package com.norvanor.adapters.trackers;

final public class StickerPackTracker
{
	private EventTracker tracker;

	public StickerPackTracker(EventTracker eventTracker) {
		tracker = eventTracker;
	}

	public final void trackStickerPackView(String screen, String stickerPackName)
	{
		String eventName;
		// A null pack name drops the last segment, so screen "Store" gives "[Stickers] - Store -
		// Stickerpacks".
		if (stickerPackName != null) {
			eventName = String.format("[Stickers] - %s - Stickerpacks - %s", screen, stickerPackName);
		}
		else {
			eventName = String.format("[Stickers] - %s - Stickerpacks", screen);
		}
		tracker.initialize(new BBMEvent.Builder().setFabricEventName(eventName).build());
	}
}
