package com.norvanor.store.dataobjects;

import android.content.SharedPreferences;

import com.norvanor.Alaskaki;
import com.norvanor.store.StoreUtils;
import com.norvanor.util.ObservableValue;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides whether a store item's prompt should be shown, using string sets in the shared preferences.
 */
public abstract class PromptState extends StoreItem {

    private ObservableValue<Boolean> lastResult;

    public PromptState() {
        this.lastResult = new ObservableValue<>(false);
    }

    /**
     * Subclasses must override this method.
     *
     * @return the name of the set this item is removed from when dismissed
     */
    protected abstract String getKeyName();

    /**
     * Subclasses must override this method.
     *
     * @return the name of the set this item is added to when dismissed
     */
    protected abstract String getSetName();

    /**
     * After the sets are updated, lastResult is reset to false regardless of what the set checks
     * stored.
     */
    public final void markDismissed() {
        SharedPreferences prefs = Alaskaki.getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // remove us from the key set
        StoreUtils.removeFromStringSet(prefs, this.itemId, getKeyName());

        // add us to the set, if not there yet
        Set<String> defaultSet = new HashSet<String>();
        if (!this.isInStoredSet(prefs, getSetName())) {
            // The set returned by SharedPreferences must not be modified, so a copy is edited and
            // written back.
            Set<String> set = new HashSet<String>(prefs.getStringSet(getSetName(), defaultSet));
            set.add(this.itemId);
            editor.putStringSet(getSetName(), set);
            editor.apply();
        }

        lastResult.setValue(false);
    }

    /**
     * The checks run in order and the first match wins. Example: with timePublished 200, stored
     * splat time 100, lastSeen 50 and the item in neither set, the result is true. With
     * timePublished 100 it is false.
     */
    public final boolean shouldShow(String key) {
        boolean result = false;
        SharedPreferences prefs = Alaskaki.getDefaultPreferences();

        // A key that was never written reads as 0, so the item counts as unseen.
        long lastSeen = prefs.getLong(key, 0);
        long lastPublished = this.timePublished;
        long firstPublished = prefs.getLong("store_current_splat_time", 0);

        // Already seen since publishing, or no splat time stored yet.
        if (lastSeen >= lastPublished || firstPublished == 0) {
            result = false;
        }
        // Items in the key set are shown.
        else if (this.isInStoredSet(prefs, getKeyName())) {
            result = true;
        }
        // Otherwise only items outside the set, published after the stored time, are shown.
        else if (this.isInStoredSet(prefs, getSetName())
                || lastPublished <= firstPublished) {
            result = false;
        } else {
            result = true;
        }

        lastResult.setValue(result);
        return lastResult.get();
    }

    /**
     * Also stores its result in lastResult, so every set check overwrites any earlier result.
     */
    private boolean isInStoredSet(SharedPreferences prefs, String setName) {
        boolean result = StoreUtils.isInStringSet(prefs, this.itemId, setName);

        lastResult.setValue(result);
        return lastResult.get();
    }
}
