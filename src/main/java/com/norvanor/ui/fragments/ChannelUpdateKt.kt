/*
 * Compares the channel editing screen's fields with the channel from channelLoader.get() and folds
 * each changed value into an UpdateChannelData through successive copy calls. Fields that were not
 * changed keep what the starting UpdateChannelData("", "") holds. Most text fields count only
 * while visible. The country is sent as a location JSON built from the loaded location with only
 * the country key replaced.
 */
package com.norvanor.ui.fragments

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.norvanor.R
import com.norvanor.channel.UpdateChannelData
import com.norvanor.util.CountryNames
import org.json.JSONObject

/**
 * Builds the channel update holding only the values the user changed.
 */
fun ChannelDetailsFragment.buildChannelUpdate(): UpdateChannelData {
    // var because each copy returns a new instance that replaces the previous one.
    var updateData = UpdateChannelData("", "")

    // Any non-empty avatarUrl counts as a change; it is not compared with the loaded channel.
    if (!avatarUrl.isNullOrEmpty()) {
        updateData = updateData.copy(newImagePath = avatarUrl)
    }
    val channelNameEditText: EditText = rootView.findViewById(R.id.channel_name_editable)
    val displayName = channelNameEditText.getText().toString()
    // Hidden fields are never sent. An empty display name is also
    // skipped, so the name cannot be cleared.
    if (channelNameEditText.getVisibility() == View.VISIBLE
            && displayName != channelLoader.get().name
            && !displayName.isEmpty()) {
        updateData = updateData.copy(newDisplayName = displayName)
    }
    val channelStatusEditText: EditText = rootView.findViewById(R.id.channel_status_editable)
    val customStatus = channelStatusEditText.getText().toString()
    // Unlike the other text fields, status has no visibility check and no empty check, so a hidden
    // but differing status is sent and the status can be cleared.
    if (customStatus != channelLoader.get().customStatus) {
        updateData = updateData.copy(newCustomStatus = customStatus)
    }
    val channelDescriptionEditText: EditText = rootView.findViewById(R.id.channel_description_editable)
    val description = channelDescriptionEditText.getText().toString()
    if (channelDescriptionEditText.getVisibility() == View.VISIBLE && description != channelLoader.get().description) {
        updateData = updateData.copy(newDescription = description)
    }
    val phoneEditText: EditText = rootView.findViewById(R.id.phone_edit_text)
    val phoneNumber = phoneEditText.getText().toString()
    if (phoneEditText.getVisibility() == View.VISIBLE && phoneNumber != channelLoader.get().phoneNumber) {
        updateData = updateData.copy(newPhoneNumber = phoneNumber)
    }
    val emailEditText: EditText = rootView.findViewById(R.id.email_edit_text)
    val contactEmail = emailEditText.getText().toString()
    if (emailEditText.getVisibility() == View.VISIBLE && contactEmail != channelLoader.get().contactEmailAddress) {
        updateData = updateData.copy(newContactEmailAddress = contactEmail)
    }
    val webSiteEditText: EditText = rootView.findViewById(R.id.website_edit_text)
    val webAddress = webSiteEditText.getText().toString()
    if (webSiteEditText.getVisibility() == View.VISIBLE && webAddress != channelLoader.get().webAddress) {
        updateData = updateData.copy(newWebAddress = webAddress)
    }
    val countriesSpinner: Spinner = rootView.findViewById(R.id.channel_details_countries)
    // Position 0 is never sent, so the country cannot be reset that way. With countryIndex 3,
    // picking 5 sends a location, while picking 0 or staying on 3 sends none.
    if (countryIndex != countriesSpinner.getSelectedItemPosition() && countriesSpinner.getSelectedItemPosition() > 0) {
        // Reparsing the loaded location's string form gives a separate JSONObject, so the put
        // below keeps the other keys and leaves the loaded channel's object untouched.
        val customData = JSONObject(channelLoader.get().location.toString())
        customData.put(countryKey, CountryNames.getCountryKey(countriesSpinner.getSelectedItemPosition()))
        updateData = updateData.copy(newLocation = customData)
    }
    return updateData
}
