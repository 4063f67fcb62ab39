/*
 * Dispatches a BBMEvent to analytics back ends. Its Fabric part goes to Answers at once. Its
 * Plenty part, when settings report tracking enabled, is handed to the PlentyTracker, whose
 * executor runs an insert task. One process-wide instance is built through the TrackerComponent
 * graph, either by configure or lazily by getInstance. onPlentyUpdate, run from the PlentyUpdates
 * broadcast, stores the send time in default shared preferences and queues a flush, and
 * getLastSendTime reads that time back.
 */
package com.norvanor.adapters.trackers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.norvanor.adapters.trackers.plenty.FlushVisitTask;
import com.norvanor.adapters.trackers.plenty.InsertEventsTask;
import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.norvanor.adapters.trackers.plenty.TrackerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class EventTracker
{
	private static EventTracker instance;

	private TrackerConfig config;

	private PlentyTracker sender;

	public Context context;

	public final long sessionTimeoutMillis = TimeUnit.MINUTES.toMillis(30L);

	public TrackerSettings settings;

	EventTracker(Context context, TrackerConfig trackerConfig, PlentyTracker plentyTracker, TrackerSettings trackerSettings) {
		this.context = context;
		this.config = trackerConfig;
		this.sender = plentyTracker;
		this.settings = trackerSettings;
	}

	/**
	 * Builds a fresh component graph from a new TrackerModule wrapping settingsBuilder and
	 * replaces any existing instance with its tracker.
	 */
	public static void configure(TrackerSettings.SettingsBuilder settingsBuilder)
	{
		TrackerComponent.Builder builder = TrackerComponent.builder();
		builder.module = dagger.internal.Preconditions.checkNotNull(new TrackerModule(settingsBuilder));
		if (builder.module == null) {
			throw new IllegalStateException(TrackerModule.class.getCanonicalName() + " must be set");
		}
		EventTracker.instance = (new TrackerComponent(builder, (byte) 0)).getTracker();
	}

	/**
	 * Only the first call uses context; later calls return the stored instance, even when given
	 * another context.
	 */
	public static EventTracker getInstance(Context context) {
		if (EventTracker.instance == null) {
			configure(new TrackerSettings.SettingsBuilder(context));
		}
		return EventTracker.instance;
	}

	/**
	 * Handles the Fabric and Plenty parts independently; the GA part is not read here.
	 */
	public final void initialize(BBMEvent event)
	{
		BBMEvent.FabricEvent fabricEvent = event.fabricEvent;
		if (fabricEvent != null) {
			// signIn, signUp and a custom name are checked separately, so one event can log all
			// three.
			if (fabricEvent.signIn) {
				Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));
			}
			if (fabricEvent.signUp) {
				Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(true));
			}
			if (fabricEvent.eventName != null) {
				String eventName = fabricEvent.eventName;
				Map<String, String> eventProperties = fabricEvent.eventProperties;
				// Null properties become an empty map, and the custom event is then logged with no
				// attributes.
				if (eventProperties == null) {
					eventProperties = new HashMap<>();
				}
				CustomEvent customEvent = new CustomEvent(eventName);
				for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
					customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
				}
				Answers.getInstance().logCustom(customEvent);
			}
		}
		com.jalsafen.plentycore.PlentyEvent plentyEvent = event.plentyEvent;
		// The Plenty part is skipped when there are no settings or when isEnabled() returns false.
		if (plentyEvent != null && (this.settings != null && this.settings.isEnabled())) {
			PlentyTracker sender = this.sender;
			Map properties = plentyEvent.properties;
			boolean zeroDuration;
			if (properties != null) {
				// -1 stands for "no screen_duration", so only an explicit zero suppresses sending.
				// For example, the String "0" parses to 0 and is dropped, while a Long 1500 is
				// sent. A non-numeric String throws NumberFormatException, and any type other than
				// String, Long or Integer throws ClassCastException.
				long screenDuration = -1L;
				if (properties.get("screen_duration") != null) {
					Object value = properties.get("screen_duration");
					screenDuration = value instanceof String ? Integer.valueOf((String) value).intValue()
							: value instanceof Long ? ((Long) value).longValue() : ((Integer) value).intValue();
				}
				zeroDuration = screenDuration == 0L;
			} else {
				zeroDuration = false;
			}
			// Events reporting a screen duration of zero are not sent
			if (!zeroDuration) {
				ExecutorService executor = sender.executor;
				// With the session enabled, the insert is logged before the requests start.
				if (sender.session.enabled) {
					PlentyTracker.logInsertEvent(plentyEvent);
				}
				// Both requests start here, and the submitted task receives their futures together
				// with the event.
				Future<String> eventFuture = sender.plentyConfig.trackEvent(plentyEvent.name, sender.toJsonWithSession(plentyEvent.properties));
				Future<com.jalsafen.plentycore.model.PlentyResponse> visitFuture = sender.plentyConfig.recordVisitAsync();
				executor.submit(new InsertEventsTask(sender, eventFuture, visitFuture, plentyEvent));
			}
		}
	}

	/**
	 * The time is stored before the flush is queued, so getLastSendTime records when the flush was
	 * requested, not when it finished.
	 */
	public final void onPlentyUpdate()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_plenty_send_event", System.currentTimeMillis()).apply();
		PlentyTracker sender = this.sender;
		sender.executor.submit(new FlushVisitTask(sender));
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls return the same broadcast
	 * PendingIntent targeting PlentyUpdates.
	 */
	public final PendingIntent createUpdateIntent()
	{
		return PendingIntent.getBroadcast(context, 0, new Intent(context, PlentyUpdates.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns 0 when onPlentyUpdate has never stored a time.
	 */
	public final long getLastSendTime()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_plenty_send_event", 0L);
	}
}
