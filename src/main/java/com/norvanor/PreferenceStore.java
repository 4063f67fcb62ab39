/*
 * Wraps a SharedPreferences instance with typed getters and setters for app settings. Some getters
 * read the store directly; others go through a per-key cache of observable values that is filled
 * lazily on first request. The listener registered in the constructor reloads a key's cache entry
 * whenever that key changes in the store. This keeps cached getters in step with the setters,
 * which write the store directly with apply(). Values set through a cached entry are committed
 * synchronously before observers are notified, and clearAll drops both the cache and every stored
 * key.
 */
package com.norvanor;

import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.norvanor.async.ObservableException;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PreferenceStore {
    /**
     * File URI of the default notification tone, used when notification_sound_uri is unset; it is
     * fixed once by the static initializer.
     */
    public static final String bbmToneUri;
    /**
     * Maps each preference key to its cached value. Entries are created on first request and
     * removed only by clearAll. A key must always be requested with the same value type, because
     * lookups cast the stored entry without checking it.
     */
    protected final HashMap<String, CachedValue<?>> cache;
    public boolean dirty = false;
    /**
     * File URI of the default priority tone, used when priority_notification_sound_uri is unset.
     */
    public static final String highPriorityToneUri;
    // Reloads the cached value of a preference when it changes in the underlying store.
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only keys that some cached getter has already requested have an entry; changes to
            // any other key find nothing and are ignored.
            CachedValue<?> value = (CachedValue) PreferenceStore.this.cache.get(key);
            if (value != null) {
                // reload re-reads the key using the entry's own default and notifies observers
                // even when the value did not change.
                value.reload();
            }
        }
    };
    /**
     * Backing store for every getter, setter and cached value.
     */
    protected final SharedPreferences prefs;

    // Observable value backed by a preference; new values are written back before they are published.
    abstract class CachedValue<V> extends ObservableValue<V> {
        /**
         * Writes the new value to the store and reports whether the write succeeded; setValue
         * publishes the value only on true.
         */
        protected abstract boolean persist(V v);

        /**
         * Re-reads the value from the store and publishes it without writing back; the change
         * listener calls it.
         */
        protected abstract void reload();

        CachedValue(V defaultValue) {
            super(defaultValue);
        }

        @Override
        public final void setValue(V value) {
            // An equal value skips both the write and the notification. A failed commit leaves the
            // cached value and observers untouched. A successful commit also fires the store's
            // change listener, which reloads and stores the same value once more.
            if (!ObjectUtil.areEqual(this.value, value) && persist(value)) {
                storeValue(value);
            }
        }

        /**
         * Sets the field and notifies observers with no comparison or write, so reload can publish
         * store values without looping back into persist.
         */
        final void storeValue(V value) {
            this.value = value;
            this.listeners.notifyObservers();
        }
    }

    protected class CachedBooleanValue extends CachedValue<Boolean> {
        private final boolean defaultValue;
        private final String key;

        protected CachedBooleanValue(String key, boolean defaultValue) {
            // The initial value is read from the store at construction, falling back to the given
            // default when the key is absent.
            super(Boolean.valueOf(PreferenceStore.this.prefs.getBoolean(key, defaultValue)));
            this.key = key;
            // The default is kept so that reload applies the same fallback after the key has been
            // removed.
            this.defaultValue = defaultValue;
        }

        @Override
        protected final boolean persist(Boolean value) {
            return PreferenceStore.this.prefs.edit().putBoolean(this.key, value.booleanValue()).commit();
        }

        @Override
        protected final void reload() {
            storeValue(Boolean.valueOf(PreferenceStore.this.prefs.getBoolean(this.key, this.defaultValue)));
        }
    }

    private class CachedLongValue extends CachedValue<Long> {
        private final String key;

        CachedLongValue(String key) {
            // An absent key reads as 0, both here and in reload.
            super(Long.valueOf(PreferenceStore.this.prefs.getLong(key, 0)));
            this.key = key;
        }

        @Override
        protected final boolean persist(Long value) {
            return PreferenceStore.this.prefs.edit().putLong(this.key, value.longValue()).commit();
        }

        @Override
        protected final void reload() {
            storeValue(Long.valueOf(PreferenceStore.this.prefs.getLong(this.key, 0)));
        }
    }

    private class CachedStringSetValue extends CachedValue<Set<String>> {
        private final String key;
        private final Set<String> defaultValue;

        CachedStringSetValue(String key, Set<String> defaultValue) {
            // The set returned by getStringSet is copied because Android forbids modifying that
            // instance. The default must not be null when the key may be absent, because a null
            // result cannot be copied.
            super(new HashSet(PreferenceStore.this.prefs.getStringSet(key, defaultValue)));
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        protected final boolean persist(Set<String> value) {
            return PreferenceStore.this.prefs.edit().putStringSet(this.key, value).commit();
        }

        @Override
        protected final void reload() {
            storeValue(new HashSet(PreferenceStore.this.prefs.getStringSet(this.key, this.defaultValue)));
        }
    }

    static {
        bbmToneUri = "file://" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_tone.wav";
        highPriorityToneUri = "file://" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "high_priority.wav";
    }

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.cache = new HashMap();
        // The listener is held in a field because SharedPreferences keeps its listeners only
        // weakly; a listener object created inline here could be collected and reloads would stop.
        this.prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    public final boolean hasKey(String key) {
        // A null or empty key returns false without querying the store.
        return TextUtils.isEmpty(key) ? false : this.prefs.contains(key);
    }

    final ObservableValue<Boolean> cachedBoolean(String key, boolean defaultValue) {
        // An existing entry is returned as is and the defaultValue argument is ignored, so the
        // default given by the first caller for a key stays in effect for later reloads.
        CachedValue<Boolean> value = (CachedValue) this.cache.get(key);
        if (value == null) {
            value = new CachedBooleanValue(key, defaultValue);
            this.cache.put(key, value);
        }
        return value;
    }

    /**
     * Same get-or-create pattern as cachedBoolean, with absent keys reading as 0.
     */
    private ObservableValue<Long> cachedLong(String key) {
        CachedValue<Long> value = (CachedValue) this.cache.get(key);
        if (value == null) {
            value = new CachedLongValue(key);
            this.cache.put(key, value);
        }
        return value;
    }

    /**
     * Same get-or-create pattern as cachedBoolean; the first caller's default set is the one kept
     * for reloads.
     */
    private ObservableValue<Set<String>> cachedStringSet(String key, Set<String> defaultValue) {
        CachedValue<Set<String>> value = (CachedValue) this.cache.get(key);
        if (value == null) {
            value = new CachedStringSetValue(key, defaultValue);
            this.cache.put(key, value);
        }
        return value;
    }

    public final long getLastNetworkTestTime() {
        return this.prefs.getLong("last_network_test_time", 0);
    }

    public final void setLastNetworkTestTime(long timestamp) {
        // apply() updates the in-memory store at once and writes to disk in the background, so a
        // following get already sees the new value; no success result is returned.
        this.prefs.edit().putLong("last_network_test_time", timestamp).apply();
    }

    /**
     * 0 means no missed ad time has been stored.
     */
    public final long getLastMissedAdTime() {
        return this.prefs.getLong("last_missed_ad_time", 0);
    }

    public final void setLastMissedAdTime(long timestamp) {
        this.prefs.edit().putLong("last_missed_ad_time", timestamp).apply();
    }

    public final boolean isNotificationsEnabled() {
        // Goes through the cache so that observers can follow changes; readNotificationsEnabled
        // reads the same key and default straight from the store without creating an entry.
        return ((Boolean) cachedBoolean("notifications_enabled", true).get()).booleanValue();
    }

    public final boolean readNotificationsEnabled() {
        return this.prefs.getBoolean("notifications_enabled", true);
    }

    public static boolean areSystemNotificationsEnabled() {
        // Asks the system whether this app's notifications are enabled, passing
        // Alaskaki.getInstance() as the context.
        return NotificationManagerCompat.from(Alaskaki.getInstance()).areNotificationsEnabled();
    }

    public final boolean isNotificationsAllowed() {
        // Allowed only when both the app setting and the system setting are on; the system is not
        // queried when the app setting is off.
        if (readNotificationsEnabled()) {
            Alaskaki.getSetupConfig();
            if (areSystemNotificationsEnabled()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPriorityNotificationsEnabled() {
        return ((Boolean) cachedBoolean("priority_notifications_enabled", true).get()).booleanValue();
    }

    public final String getNotificationSoundUri() {
        return this.prefs.getString("notification_sound_uri", bbmToneUri);
    }

    public final String getPriorityNotificationSoundUri() {
        return this.prefs.getString("priority_notification_sound_uri", highPriorityToneUri);
    }

    public final boolean isNotificationVibrateEnabled() {
        return ((Boolean) cachedBoolean("notification_vibrate_enabled", false).get()).booleanValue();
    }

    public final boolean isNotificationHeadsUpEnabled() {
        return ((Boolean) cachedBoolean("notification_heads_up_enabled", true).get()).booleanValue();
    }

    public final boolean isPriorityNotificationHeadsUpEnabled() {
        return ((Boolean) cachedBoolean("priority_notification_heads_up_enabled", true).get()).booleanValue();
    }

    public final int getWhatsNewVersion() throws ObservableException {
        CachedValue<Integer> value = (CachedValue) this.cache.get("whats_new_version");
        if (value == null) {
            // Inline int-valued cache entry using the same get-or-create pattern as cachedBoolean.
            // An absent key reads as 0, both at creation and on reload.
            value = new CachedValue<Integer>(Integer.valueOf(this.prefs.getInt("whats_new_version", 0))) {
                @Override
                protected final boolean persist(Integer value) {
                    return PreferenceStore.this.prefs.edit().putInt("whats_new_version", value.intValue()).commit();
                }

                @Override
                protected final void reload() {
                    storeValue(Integer.valueOf(PreferenceStore.this.prefs.getInt("whats_new_version", 0)));
                }
            };
            this.cache.put("whats_new_version", value);
        }
        return ((Integer) value.get()).intValue();
    }

    public final boolean isNewInstall() throws ObservableException {
        return ((Boolean) cachedBoolean("new_install", false).get()).booleanValue();
    }

    public final boolean hasShownPykAdd() throws ObservableException {
        return ((Boolean) cachedBoolean("has_shown_pyk_add", false).get()).booleanValue();
    }

    public final boolean hasFetchedBbidFqdn() throws ObservableException {
        return ((Boolean) cachedBoolean("has_fetched_bbid_fqdn", false).get()).booleanValue();
    }

    public final void markFetchedBbidFqdn() throws ObservableException {
        // Written straight to the store; the change listener then refreshes the
        // has_fetched_bbid_fqdn entry if hasFetchedBbidFqdn has already created one.
        this.prefs.edit().putBoolean("has_fetched_bbid_fqdn", true).apply();
    }

    public final boolean hasShownPykInvite() throws ObservableException {
        return ((Boolean) cachedBoolean("has_shown_pyk_invite", false).get()).booleanValue();
    }

    public final boolean hasShownContactUpload() throws ObservableException {
        // The default is computed on every call, but it only matters when the entry is first
        // created. Example: with the key absent and upload allowed, the first call caches and
        // returns true.
        return ((Boolean) cachedBoolean("has_shown_contact_upload", isIcebergUploadAllowed()).get()).booleanValue();
    }

    public final int getNotificationLedColour() {
        return this.prefs.getInt("notification_led_colour", 0);
    }

    public final int getPriorityNotificationLedColour() {
        return this.prefs.getInt("priority_notification_led_colour", 0);
    }

    public final boolean isPriorityNotificationVibrateEnabled() {
        // A stored priority_notification_vibrate_enabled value wins. When it is absent, the cached
        // notification_ping_vibrate_enabled value (default true) is used. The fallback is read,
        // and its cache entry created, on every call, even when the priority key exists.
        return this.prefs.getBoolean("priority_notification_vibrate_enabled", ((Boolean) cachedBoolean("notification_ping_vibrate_enabled", true).get()).booleanValue());
    }

    public final boolean shouldShowOngoingNotificationExplanation() {
        return ((Boolean) cachedBoolean("show_ongoing_notification_explanation", true).get()).booleanValue();
    }

    public final boolean isIcebergUploadAllowed() {
        // True only when the stored flag is set and Passphrases.isCloudEnabled() returns false;
        // the cloud check is skipped when the flag is false. The key keeps the spelling used in
        // the store, so renaming it would stop reading existing values.
        return ((Boolean) cachedBoolean("icerberg_upload_allowed", false).get()).booleanValue() && !Passphrases.isCloudEnabled();
    }

    public final boolean isHidePrivateChatBackoutAlert() {
        return ((Boolean) cachedBoolean("hide_private_chat_backout_alert", false).get()).booleanValue();
    }

    public final void dismissPrivateChatBackoutAlert() {
        this.prefs.edit().putBoolean("hide_private_chat_backout_alert", true).apply();
    }

    /**
     * Set when the core's config files are to be rewritten from the assets on the next start.
     */
    public final boolean isConfigResetPending() {
        return ((Boolean) cachedBoolean("config_reset_pending", false).get()).booleanValue();
    }

    public final void clearConfigResetPending() {
        this.prefs.edit().putBoolean("config_reset_pending", false).apply();
    }

    public final boolean isKeyboardAlwaysShownOnEnterConversation() throws ObservableException {
        return ((Boolean) cachedBoolean("keyboard_always_show_on_enter_conversation", false).get()).booleanValue();
    }

    public final boolean isKeyboardEnterAsNewLine() throws ObservableException {
        return ((Boolean) cachedBoolean("keyboard_enter_as_new_line", true).get()).booleanValue();
    }

    public final boolean hasSuggestedFirstTimeSetAvatar() {
        return ((Boolean) cachedBoolean("has_suggested_first_time_set_avatar", false).get()).booleanValue();
    }

    public final void markSuggestedFirstTimeSetAvatar() {
        this.prefs.edit().putBoolean("has_suggested_first_time_set_avatar", true).apply();
    }

    public final boolean hasInstallAttribution() {
        return this.prefs.getBoolean("install_attribution", false);
    }

    public final void markInstallAttribution() {
        this.prefs.edit().putBoolean("install_attribution", true).apply();
    }

    public final boolean hasRegistrationAttribution() {
        return this.prefs.getBoolean("registration_attribution", false);
    }

    public final void markRegistrationAttribution() {
        this.prefs.edit().putBoolean("registration_attribution", true).apply();
    }

    public final boolean hasNewUserAttribution() {
        return this.prefs.getBoolean("new_user_attribution", false);
    }

    public final void markNewUserAttribution() {
        this.prefs.edit().putBoolean("new_user_attribution", true).apply();
    }

    public final void setLastAdMissedInsertOpportunityTimestamp(long timestamp) {
        this.prefs.edit().putLong("last_ad_missed_insert_opportunity_timestamp", timestamp).apply();
    }

    public final long getLastAdMissedInsertOpportunityTimestamp() {
        return this.prefs.getLong("last_ad_missed_insert_opportunity_timestamp", 0);
    }

    public final Set<String> getUpdateFeaturedChannelUris() throws ObservableException {
        // Returns the cached set itself, so a caller that changes it alters what later callers see
        // without writing the store. Passing the same instance back through setValue is skipped as
        // unchanged.
        return (Set) cachedStringSet("update_featured_channel_uris", new HashSet()).get();
    }

    public final void setUpdateFeaturedChannelUris(Set<String> channelUris) {
        this.prefs.edit().putStringSet("update_featured_channel_uris", channelUris).apply();
    }

    public final long getUpdateFeaturedChannelLastInsertingTimestamp() throws ObservableException {
        // An absent timestamp reads as 0.
        return ((Long) cachedLong("update_featured_channel_last_inserting_timestamp").get()).longValue();
    }

    public final void setUpdateFeaturedChannelLastInsertingTimestamp(long timestamp) {
        this.prefs.edit().putLong("update_featured_channel_last_inserting_timestamp", timestamp).apply();
    }

    public final long getUpdateFeaturedChannelLastUpdatedTimestamp() throws ObservableException {
        return ((Long) cachedLong("update_featured_channel_last_updated_timestamp").get()).longValue();
    }

    public final void setUpdateFeaturedChannelLastUpdatedTimestamp(long timestamp) {
        this.prefs.edit().putLong("update_featured_channel_last_updated_timestamp", timestamp).apply();
    }

    public final boolean isNeedToWipeCfg() {
        return this.prefs.getBoolean("need_to_wipe_cfg", false);
    }

    public final void clearNeedToWipeCfg() {
        this.prefs.edit().putBoolean("need_to_wipe_cfg", false).apply();
    }

    public final boolean shouldSaveCameraCaptures() {
        return this.prefs.getBoolean("save_camera_captures", true);
    }

    public final void setSaveCameraCaptures(boolean value) {
        this.prefs.edit().putBoolean("save_camera_captures", value).apply();
    }

    public final void setChatListCoolOffExpiry(long expiry) {
        this.prefs.edit().putLong("chat_list_cool_off_expiry", expiry).apply();
    }

    public final long getChatListCoolOffExpiry() {
        // Reads through the cache while setChatListCoolOffExpiry writes the store; the change
        // listener keeps the two in step.
        return ((Long) cachedLong("chat_list_cool_off_expiry").get()).longValue();
    }

    public final Set<String> getChatListPrepositionedAds() {
        return (Set) cachedStringSet("chat_list_prepositioned_ads", new HashSet()).get();
    }

    public final void setChatListPrepositionedAds(Set<String> urls) {
        this.prefs.edit().putStringSet("chat_list_prepositioned_ads", urls).apply();
    }

    public final String getServicesDetails() {
        // Returns an empty string when the value has never been set.
        return this.prefs.getString("services_details", "");
    }

    public final void setServicesDetails(String value) {
        this.prefs.edit().putString("services_details", value).apply();
    }

    public final boolean isBbmGamesChannelAutosubscribed() {
        return ((Boolean) cachedBoolean("bbm_games_channel_autosubscribed", false).get()).booleanValue();
    }

    public final void markBbmGamesChannelAutosubscribed() {
        this.prefs.edit().putBoolean("bbm_games_channel_autosubscribed", true).apply();
    }

    public final void setServicesPath(String value) {
        this.prefs.edit().putString("services_path", value).apply();
    }

    public final String getServicesPath() {
        return this.prefs.getString("services_path", "");
    }

    public final void clearAll() {
        // The cache is emptied first, so the listener finds no entries to reload. Later getters
        // then rebuild entries from the cleared store using their defaults. Observers of the
        // dropped entries receive no notification.
        this.cache.clear();
        this.prefs.edit().clear().apply();
    }

    public final boolean hasShownGroupTutorialScreen() {
        return this.prefs.getBoolean("has_shown_group_tutorial_screen", false);
    }

    public final void markGroupTutorialScreenShown() {
        this.prefs.edit().putBoolean("has_shown_group_tutorial_screen", true).apply();
    }

    public final boolean shouldOpenLinksExternally() {
        return this.prefs.getBoolean("open_links_externally", false);
    }

    public final void setOpenLinksExternally(boolean newOpenLinksExternally) {
        this.prefs.edit().putBoolean("open_links_externally", newOpenLinksExternally).apply();
    }

    public final boolean isSecurityQuestionInvite() {
        return this.prefs.getBoolean("security_question_invite", false);
    }

    public final void setSecurityQuestionInvite(boolean newSecurityQuestionInviteFlag) {
        this.prefs.edit().putBoolean("security_question_invite", newSecurityQuestionInviteFlag).apply();
    }

    public final boolean isAllowMobileCalls() {
        return this.prefs.getBoolean("allow_mobile_calls", true);
    }

    public final void setAllowMobileCalls(boolean newAllowMobileCallsFlag) {
        this.prefs.edit().putBoolean("allow_mobile_calls", newAllowMobileCallsFlag).apply();
    }

    public static void noOp() {
    }

    public final void markTermsAndPrivacyUpdateAccepted() {
        // Always stores version 3, whatever was stored before.
        this.prefs.edit().putInt("most_recent_accepted_terms_and_privacy_update_version", 3).apply();
    }

    public final int getMostRecentAcceptedTermsAndPrivacyUpdateVersion() {
        // Returns -1 when nothing has been accepted yet, which is below the 3 written by
        // markTermsAndPrivacyUpdateAccepted.
        return this.prefs.getInt("most_recent_accepted_terms_and_privacy_update_version", -1);
    }
}
