/*
 * Builds a Plenty-only sticker click event carrying the sticker and pack ids, with plentyEnabled
 * true. A new map per call keeps each event's properties separate.
 */
package com.norvanor.adapters.trackers;

import java.util.HashMap;
import java.util.Map;

final public class StickerEvents {
	static public BBMEvent stickerClickEvent(String packId, String stickerId) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("sticker_id", stickerId);
		properties.put("sticker_pack_id", packId);
		BBMEvent.Builder builder = new BBMEvent.Builder();
		builder.eventName = "BBM::STICKER::CLICK";
		builder.customProperties = properties;
		builder.plentyEnabled = true;
		return builder.build();
	}
}
