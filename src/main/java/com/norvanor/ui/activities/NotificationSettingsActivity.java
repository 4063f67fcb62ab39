/*
 * Builds one notification settings screen in one of two variants, normal or high priority, chosen
 * by a boolean intent extra. The flag picks the title, the config getters that seed each control,
 * and the preference keys that each change is written to. The enable switch shows or hides the
 * settings container, the vibrate and heads-up switches write booleans, and the LED row opens a
 * single-choice dialog and stores the chosen index. The sound row depends on buildSoundList
 * filling soundOptions first: its key order gives the names shown in the picker, and its values
 * are the URIs that NotificationSoundDialogListener previews and saves.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.ui.views.SettingView;

import java.util.LinkedHashMap;

public final class NotificationSettingsActivity extends BaliChildActivity {
    /**
     * Maps display name to sound URI in insertion order. NotificationSoundDialogListener looks up
     * URIs here by name, and positions in its keys and values must line up with the picker's list.
     */
    LinkedHashMap<String, String> soundOptions;
    SafeValidator messagesHelper;
    private ToolbarStyler toolbarHelper = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_notification_settings);

        // When the extra is absent this is the normal variant, so every key below is the
        // non-priority one.
        final boolean highPriority = getIntent().getBooleanExtra("com.norvanor.ui.activities.EXTRA_HIGH_PRIORITY_SETTINGS", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        final int titleString = highPriority ? R.string.settings_activity_priority_notification_label
                : R.string.settings_activity_notification_label;
        final String title = getResources().getString(titleString);
        setupToolbarWithTitle(toolbar, title);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        TextView notificationsDescription = (TextView) findViewById(R.id.notifications_description);
        if (notificationsDescription != null) {
            notificationsDescription.setVisibility(highPriority ? View.VISIBLE : View.GONE);
        }

        final SettingCompoundButton enableNotifications = (SettingCompoundButton) findViewById(R.id.switch_notifications);
        final boolean notificationEnabled = highPriority ? Alaskaki.getSetupConfig().isPriorityNotificationsEnabled()
                : Alaskaki.getSetupConfig().isNotificationsEnabled();
        final View container = findViewById(R.id.notification_settings_container);
        if (container != null) {
            // The container starts with the visibility that matches the stored enabled state, so
            // settings for disabled notifications are hidden before the user touches the switch.
            container.setVisibility(notificationEnabled ? View.VISIBLE : View.GONE);
        }
        if (enableNotifications != null) {
            enableNotifications.setChecked(notificationEnabled);
            enableNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logger.logGesture("notifications enabled onCheckedChanged", SettingsCategoriesActivity.class);
                    if (container != null) {
                        container.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                    String pref;
                    if (highPriority) {
                        pref = "priority_notifications_enabled";
                    } else {
                        pref = "notifications_enabled";
                    }
                    // apply writes asynchronously; the key follows the variant, so the two
                    // variants never overwrite each other's flag.
                    Alaskaki.getDefaultPreferences().edit().putBoolean(pref, isChecked).apply();
                }

            });
        }

        // This must run before soundNames is built, because it replaces soundOptions; it returns
        // the index of the stored URI, or 0 when none matches.
        final int selectedSound = buildSoundList(highPriority);
        // Keys come out in insertion order, so soundNames[i] names the entry whose URI is the i-th
        // value, the same order getSelectedSoundIndex counts in.
        final String[] soundNames = soundOptions.keySet().toArray(new String[this.soundOptions.keySet().size()]);
        final SettingView soundView = (SettingView) findViewById(R.id.settings_tone_notifications);
        if (soundView != null) {
            soundView.setSummary(soundNames[selectedSound]);
            soundView.setOnClickListener(new NotificationSoundClickListener(this, soundNames, highPriority, soundView));
        }

        final String[] colours = getResources().getStringArray(R.array.pref_led_notifications_colours);
        // The stored colour is an index into the colours array, not a colour value.
        final int selectedColour = getLedColourIndex(highPriority);
        final SettingView ledView = (SettingView) findViewById(R.id.settings_led_notifications);
        if (ledView != null) {
            // A stored index past the end of the array leaves the summary unset instead of
            // throwing.
            if (selectedColour < colours.length) {
                ledView.setSummary(colours[selectedColour]);
            }
            ledView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener colourListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only item taps give a which in this range; this dialog has no
                            // buttons, so a tap both saves and closes it.
                            if (which >= 0 && which < colours.length) {
                                dialog.dismiss();
                                ledView.setSummary(colours[which]);
                                String pref = null;
                                if (highPriority) {
                                    pref = "priority_notification_led_colour";
                                } else {
                                    pref = "notification_led_colour";
                                }
                                Alaskaki.getDefaultPreferences().edit().putInt(pref, which).apply();
                            }
                        }
                    };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(NotificationSettingsActivity.this, R.style.BBMAppTheme_dialog).setTitle(R.string.pref_led_notifications)
                            .setSingleChoiceItems(colours, getLedColourIndex(highPriority), colourListener);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        // The initial state comes from the variant's config getter, and the listener writes the
        // variant's own key; the heads-up switch below follows the same pattern.
        SettingCompoundButton.bind(this,
                R.id.view_vibrate_notifications,
                highPriority ? Alaskaki.getSetupConfig().isPriorityNotificationVibrateEnabled() : Alaskaki.getSetupConfig().isNotificationVibrateEnabled(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Logger.logGesture("vibrate enabled onCheckedChanged", SettingsCategoriesActivity.class);
                        String pref;
                        if (highPriority) {
                            pref = "priority_notification_vibrate_enabled";
                        } else {
                            pref = "notification_vibrate_enabled";
                        }
                        Alaskaki.getDefaultPreferences().edit().putBoolean(pref, isChecked).apply();
                    }
                }
        );

        SettingCompoundButton.bind(this,
                R.id.show_heads_up_notifications,
                highPriority ? Alaskaki.getSetupConfig().isPriorityNotificationHeadsUpEnabled() : Alaskaki.getSetupConfig().isNotificationHeadsUpEnabled(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Logger.logGesture("heads up notification onCheckedChanged", SettingsCategoriesActivity.class);
                        String pref;
                        if (highPriority) {
                            pref = "priority_notification_heads_up_enabled";
                        } else {
                            pref = "notification_heads_up_enabled";
                        }
                        Alaskaki.getDefaultPreferences().edit().putBoolean(pref, isChecked).apply();
                    }
                }
        );

    }

    /**
     * Rebuilds soundOptions from scratch. Three fixed entries come first: silent with an empty
     * URI, then two tones from PreferenceStore. Then come the notification tones RingtoneManager
     * reports, skipping any whose title equals an existing key, so the first entry for a name wins
     * and the fixed entries keep their URIs.
     */
    private int buildSoundList(final boolean highPriority) {
        soundOptions = new LinkedHashMap<String, String>();

        // The empty URI marks silence: the dialog listener plays nothing for it but still saves it
        // when OK is pressed.
        soundOptions.put(getResources().getString(R.string.pref_sound_notification_silent), "");
        soundOptions.put(getResources().getString(R.string.pref_sound_notification_bbm), PreferenceStore.bbmToneUri);
        soundOptions.put(getResources().getString(R.string.pref_sound_notification_bbm_priority),
                PreferenceStore.highPriorityToneUri);

        RingtoneManager manager = new RingtoneManager(getApplicationContext());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor cursor = null;
        try {
            cursor = manager.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    // Column 1 holds the title, and the tone URI is the collection URI from column
                    // 2 joined with the row id from column 0; for example, base B and id 12 give
                    // B/12.
                    String path = cursor.getString(2) + "/" + cursor.getString(0);
                    if (!soundOptions.containsKey(name)) {
                        soundOptions.put(name, path);
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger.warn(e + " caused by getCursor(). It's an android internal bug.");
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path; a
            // failing close is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.error(e, "buildSoundList: failed to close cursor");
                }
            }
        }

        return getSelectedSoundIndex(highPriority);
    }

    /**
     * Walks the values in the same insertion order as soundNames and returns the first position
     * whose URI equals the stored one; for example, a stored URI equal to the third value gives 2.
     * With no match it falls back to 0, the silent entry. NotificationSoundClickListener also
     * calls it each time the picker opens, so the preselection reflects the latest saved choice.
     */
    int getSelectedSoundIndex(boolean highPriority) {
        String selection;
        if (highPriority) {
            selection = Alaskaki.getSetupConfig().getPriorityNotificationSoundUri();
        } else {
            selection = Alaskaki.getSetupConfig().getNotificationSoundUri();
        }
        int index = 0;
        for (String value : this.soundOptions.values()) {
            if (selection.equals(value)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Returns the variant's stored LED index; the summary code checks it against the colours array
     * before use.
     */
    private static int getLedColourIndex(boolean highPriority) {
        if (highPriority) {
            return Alaskaki.getSetupConfig().getPriorityNotificationLedColour();
        }
        return Alaskaki.getSetupConfig().getNotificationLedColour();
    }
}
