/*
 * Settings screen for auto-download of videos, images and audio, plus a clear-cache entry. Each
 * setting is one of the strings "Off", "Wi-Fi" or "Wi-Fi and Cellular". The string is cached in a
 * field, shown as the summary of its SettingView, and edited in a dialog with a radio group.
 * radioIdFor picks the radio button to pre-check, settingForRadioId turns the chosen button back
 * into a string, and the click listener classes store the result. A SharedPreferences listener,
 * registered only between onResume and onPause, refreshes the summaries when stored keys change.
 */
package com.norvanor.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingView;
import com.norvanor.util.DirectorySizeTask;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.autodownload.AutoDownloadPrefs;

public final class DataStorageUsageActivity extends BaliChildActivity implements View.OnClickListener {
    @BindView(R.id.settings_video_auto_download)
    SettingView videoAutoDownloadButton;

    @BindView(R.id.settings_image_auto_download)
    SettingView imageAutoDownloadButton;

    @BindView(R.id.settings_audio_auto_download)
    SettingView audioAutoDownloadButton;

    RemoteConfig featureFlags;

    AutoDownloadPrefs autoDownloadPrefs;

    SafeValidator mediaStore;

    SharedPreferences prefs;

    AssetSharingFeatures autoDownloadPolicy;

    /**
     * Cached settings that radioIdFor reads when a dialog opens; the matching click listener
     * rewrites them on OK.
     */
    String videoSetting;

    String imageSetting;

    String audioSetting;

    /**
     * Refreshes a summary when one of the three auto_download_* keys changes; it does not update
     * the cached setting fields.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private ToolbarStyler toolbarHelper = null;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing in this class assigns prefs, autoDownloadPrefs or autoDownloadPolicy. All three
        // are read later in onCreate or in onResume, so this call must come first.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_data_storage_usage);
        // Binding has to follow setContentView so the three SettingView fields are found in the
        // inflated layout.
        ButterKnife.bind(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getString(R.string.data_storage_usage_title));

        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        findViewById(R.id.settings_clear_cache).setOnClickListener(this);

        // video
        videoAutoDownloadButton.setOnClickListener(this);
        // Video and image use AutoDownloadPrefs getters, while audio reads the auto_download_audio
        // key directly with "Off" as the default.
        videoSetting = autoDownloadPrefs.getVideoSetting();
        videoAutoDownloadButton.setSummary(toSummaryText(videoSetting));

        // image
        imageAutoDownloadButton.setOnClickListener(this);
        imageSetting = autoDownloadPrefs.getImageSetting();
        imageAutoDownloadButton.setSummary(toSummaryText(imageSetting));

        // audio
        audioAutoDownloadButton.setOnClickListener(this);
        audioSetting = autoDownloadPrefs.prefs.getString("auto_download_audio", "Off");
        audioAutoDownloadButton.setSummary(toSummaryText(audioSetting));

        // Each key is read with "Off" as its default, so a removed key shows the off summary.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
                if ("auto_download_image".equals(key)) {
                    imageAutoDownloadButton.setSummary(toSummaryText(prefs.getString(key, "Off")));
                } else if ("auto_download_video".equals(key)) {
                    videoAutoDownloadButton.setSummary(toSummaryText(prefs.getString(key, "Off")));
                } else if ("auto_download_audio".equals(key)) {
                    audioAutoDownloadButton.setSummary(toSummaryText(prefs.getString(key, "Off")));
                }
            }
        };

        // Hide the image automatic download setting when no kind of image sharing is enabled.
        final boolean isImageDownloadEnabled = autoDownloadPolicy.isGroupImageSharingEnabled()
                || autoDownloadPolicy.isImageSharingActivated(true)
                || autoDownloadPolicy.isImageSharingActivated(false);
        if (!isImageDownloadEnabled) {
            imageAutoDownloadButton.setVisibility(View.GONE);
            autoDownloadPrefs.setImageSetting("Off");
        }

        // The audio automatic download setting is always disabled
        audioAutoDownloadButton.setVisibility(View.GONE);
        autoDownloadPrefs.setAudioSetting("Off");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is attached only while the screen
        // is resumed.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public final void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onPause();
    }

    @Override
    public final void onClick(final View view) {
        // One listener serves the clear-cache row and the three auto-download rows, dispatching on
        // view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.settings_clear_cache:
                // Inflated with a null parent because AlertDialog attaches the view through
                // setView.
                final View clearCacheDialog = LayoutInflater.from(this).inflate(R.layout.view_clear_cache_dialog, null);
                final CheckBox checkboxVideos = (CheckBox) clearCacheDialog.findViewById(R.id.checkbox_videos);
                // The checkbox goes to VideoCacheSizeCallback before the dialog shows. The task is
                // given the videos directory and the sent-video directory.
                new DirectorySizeTask(new VideoCacheSizeCallback(this, checkboxVideos))
                        .execute(MediaStorage.getVideosDirectory(), MediaStorage.getSentDirectory(MediaStorage.MediaType.VIDEO));

                // Showing the dialog with the custom layout
                new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                        .setTitle(R.string.clear_cache)
                        .setView(clearCacheDialog)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.clear, null)
                        .create().show();
                break;
            case R.id.settings_video_auto_download:
                final View videoLayout = LayoutInflater.from(this).inflate(R.layout.view_auto_download_dialog, null);
                final RadioGroup videoRadioGroup = (RadioGroup) videoLayout.findViewById(R.id.auto_download_radio_group);
                // Pre-checks the button for the cached setting. An unknown string checks Off; a
                // null one would throw NullPointerException in radioIdFor's string switch.
                videoRadioGroup.check(radioIdFor(videoSetting));

                new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                        .setTitle(R.string.videos)
                        .setView(videoLayout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new VideoAutoDownloadClickListener(this, videoRadioGroup)).create().show();
                break;
            case R.id.settings_image_auto_download:
                final View imageLayout = LayoutInflater.from(this).inflate(R.layout.view_auto_download_dialog, null);
                final RadioGroup imageRadioGroup = (RadioGroup) imageLayout.findViewById(R.id.auto_download_radio_group);
                imageRadioGroup.check(radioIdFor(imageSetting));

                new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                        .setTitle(R.string.data_storage_setting_photos)
                        .setView(imageLayout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new ImageAutoDownloadClickListener(this, imageRadioGroup)).create().show();
                break;
            case R.id.settings_audio_auto_download:
                final View audioLayout = LayoutInflater.from(this).inflate(R.layout.view_auto_download_dialog, null);
                final RadioGroup audioRadioGroup = (RadioGroup) audioLayout.findViewById(R.id.auto_download_radio_group);
                audioRadioGroup.check(radioIdFor(audioSetting));

                new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog).setTitle(R.string.data_storage_setting_audio)
                        .setView(audioLayout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new AudioAutoDownloadClickListener(this, audioRadioGroup)).create().show();
                break;
            default:
                // ignore
        }
    }

    // Helpers

    static String settingForRadioId(final int radioId) {
        // Inverse of radioIdFor. The wifi button gives "Wi-Fi", the wifi-and-cellular button gives
        // "Wi-Fi and Cellular", and any other id gives "Off", including the -1 a RadioGroup
        // returns when nothing is checked.
        final String setting;
        switch (radioId) {
            case R.id.auto_download_radio_btn_wifi:
                setting = "Wi-Fi";
                break;
            case R.id.auto_download_radio_btn_wifi_and_cellular:
                setting = "Wi-Fi and Cellular";
                break;
            default:
                setting = "Off";
                break;
        }
        return setting;
    }

    /**
     * Maps a setting string to its localized summary; anything other than "Wi-Fi" or "Wi-Fi and
     * Cellular" shows the off text.
     */
    private String toSummaryText(final String autoDownloadSetting) {
        final String summaryTxt;
        switch (autoDownloadSetting) {
            case "Wi-Fi":
                summaryTxt = getString(R.string.auto_download_wifi);
                break;
            case "Wi-Fi and Cellular":
                summaryTxt = getString(R.string.auto_download_wifi_and_cellular);
                break;
            case "Off":
            default:
                summaryTxt = getString(R.string.auto_download_off);
                break;
        }
        return summaryTxt;
    }

    /**
     * Example: "Wi-Fi" gives the wifi button, and settingForRadioId maps that back to "Wi-Fi". A
     * dialog confirmed without changes therefore stores the same value.
     */
    private static int radioIdFor(final String autoDownloadSetting) {
        final int radioId;
        switch (autoDownloadSetting) {
            case "Wi-Fi":
                radioId = R.id.auto_download_radio_btn_wifi;
                break;
            case "Wi-Fi and Cellular":
                radioId = R.id.auto_download_radio_btn_wifi_and_cellular;
                break;
            case "Off":
            default:
                radioId = R.id.auto_download_radio_btn_off;
                break;
        }
        return radioId;
    }
}
