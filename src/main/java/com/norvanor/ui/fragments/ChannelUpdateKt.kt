package com.norvanor.ui.fragments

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
    // Starts from an update holding two empty strings; each copy below replaces one field, so
    // unchanged fields keep their starting values.
    var updateData = UpdateChannelData("", "")

    if (avatarUrl != null && !avatarUrl.isEmpty()) {
        updateData = updateData.copy(imagePath = avatarUrl)
    }
    val channelNameEditText: EditText = rootView.findViewById(R.id.channel_name_editable)
    val displayName = channelNameEditText.getText().toString()
    // Visibility 0 is View.VISIBLE, so hidden fields are never sent. An empty display name is also
    // skipped, so the name cannot be cleared.
    if (channelNameEditText.getVisibility() == 0
            && displayName != mChannel.get().displayName
            && !displayName.isEmpty()) {
        updateData = updateData.copy(displayName = displayName)
    }
    val channelStatusEditText: EditText = rootView.findViewById(R.id.channel_status_editable)
    val customStatus = channelStatusEditText.getText().toString()
    // Unlike the other fields, status has no visibility check and may be sent as an empty string.
    if (customStatus != mChannel.get().customStatus) {
        updateData = updateData.copy(customStatus = customStatus)
    }
    val channelDescriptionEditText: EditText = rootView.findViewById(R.id.channel_description_editable)
    val description = channelDescriptionEditText.getText().toString()
    if (channelDescriptionEditText.getVisibility() == 0 && description != mChannel.get().description) {
        updateData = updateData.copy(description = description)
    }
    val phoneEditText: EditText = rootView.findViewById(R.id.phone_edit_text)
    val phoneNumber = phoneEditText.getText().toString()
    if (phoneEditText.getVisibility() == 0 && phoneNumber != mChannel.get().phoneNumber) {
        updateData = updateData.copy(phoneNumber = phoneNumber)
    }
    val emailEditText: EditText = rootView.findViewById(R.id.email_edit_text)
    val contactEmail = emailEditText.getText().toString()
    if (emailEditText.getVisibility() == 0 && contactEmail != mChannel.get().contactEmailAddress) {
        updateData = updateData.copy(contactEmail = contactEmail)
    }
    val webSiteEditText: EditText = rootView.findViewById(R.id.website_edit_text)
    val webAddress = webSiteEditText.getText().toString()
    if (webSiteEditText.getVisibility() == 0 && webAddress != mChannel.get().webAddress) {
        updateData = updateData.copy(webAddress = webAddress)
    }
    val countriesSpinner: Spinner = rootView.findViewById(R.id.channel_details_countries)
    // Sent only when the selection differs from countryIndex and is above position 0, so position
    // 0 is never written.
    if (countryIndex != countriesSpinner.getSelectedItemPosition() && countriesSpinner.getSelectedItemPosition() > 0) {
        // Parsing the string gives a separate object, so the channel's own customData is left
        // unchanged. All existing keys are kept, and only countryKey is replaced.
        val customData = JSONObject(mChannel.get().customData.toString())
        customData.put(countryKey, CountryNames.getCountryKey(countriesSpinner.getSelectedItemPosition()))
        updateData = updateData.copy(location = customData)
    }
    return updateData
}
