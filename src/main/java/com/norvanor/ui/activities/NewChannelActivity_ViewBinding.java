/*
 * Binds NewChannelActivity's form views from a source hierarchy and wires their events to activity
 * methods. The constructor looks up each id with Butter Knife's required lookups, so a missing
 * view throws instead of leaving a field null. It stores the cast views in the target and attaches
 * listeners that forward clicks, focus changes, name-field edits and switch changes to the target.
 * Each view that gets a listener is also kept in this binding, along with the text watcher, so
 * unbind can detach those exact listeners and then null every reference. The type parameter lets a
 * subclass of the activity be bound.
 */
package com.norvanor.ui.activities;

import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class NewChannelActivity_ViewBinding<T extends NewChannelActivity> implements Unbinder {
    /**
     * Null once unbind has run; unbind throws if it finds it already null.
     */
    protected T target;
    /**
     * These view fields hold only the views that received listeners, so unbind can remove them;
     * views that are only stored in the target are not kept here.
     */
    private View channelIconView;
    private View cropAvatarView;
    private View channelNameView;
    /**
     * Kept because removeTextChangedListener needs the same watcher instance that was added.
     */
    private TextWatcher channelNameWatcher;
    private View dropDownButtonView;
    private View countryDropDownView;
    private View privateChannelSwitchView;

    public NewChannelActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // Looked up uncast first, because the same View is both cast into the target field and
        // kept here for listener registration.
        View view = Utils.findRequiredView(source, R.id.channel_icon_button, "field 'mChannelIconRegularButton' and method 'selectChannelAvatar'");
        target.mChannelIconRegularButton = Utils.castView(view, R.id.channel_icon_button, "field 'mChannelIconRegularButton'", ObservingImageView.class);
        this.channelIconView = view;
        // Butter Knife's debouncing listener ignores a tap that arrives too soon after the
        // previous one, so doClick runs once per quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.selectChannelAvatar();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.channel_icon_crop_button, "field 'mChannelIconCropButton' and method 'cropAvatar'");
        target.mChannelIconCropButton = Utils.castView(view2, R.id.channel_icon_crop_button, "field 'mChannelIconCropButton'", ImageButton.class);
        this.cropAvatarView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.cropAvatar();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.channel_name, "field 'mChannelName', method 'channelNameFocusChange', and method 'channelDescriptionTextChanged'");
        target.mChannelName = Utils.castView(view3, R.id.channel_name, "field 'mChannelName'", EditText.class);
        this.channelNameView = view3;
        // The focus callback is forwarded with the view and the new focus flag unchanged.
        view3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                target.channelNameFocusChange(v, hasFocus);
            }
        });
        // Only onTextChanged forwards anything; it passes the text, start and before, and leaves
        // out count. The other two callbacks are empty.
        this.channelNameWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                target.channelDescriptionTextChanged(text, start, before);
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view3).addTextChangedListener(this.channelNameWatcher);
        // This field gets no listener, so the view is stored only in the target.
        target.mChannelDescription = Utils.findRequiredViewAsType(source, R.id.channel_description, "field 'mChannelDescription'", EditText.class);
        View view4 = Utils.findRequiredView(source, R.id.drop_down_button, "field 'mDropDownButton' and method 'onDropdownButtonClick'");
        target.mDropDownButton = Utils.castView(view4, R.id.drop_down_button, "field 'mDropDownButton'", ImageButton.class);
        this.dropDownButtonView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onDropdownButtonClick();
            }
        });
        // These six contact views are plain lookups with no listeners, so unbind only nulls their
        // fields.
        target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumber'", TextView.class);
        target.mPhoneNumberBox = Utils.findRequiredViewAsType(source, R.id.phone_number_box, "field 'mPhoneNumberBox'", EditText.class);
        target.mEmailAddress = Utils.findRequiredViewAsType(source, R.id.email_addresss, "field 'mEmailAddress'", TextView.class);
        target.mEmailAddressBox = Utils.findRequiredViewAsType(source, R.id.email_addresss_box, "field 'mEmailAddressBox'", EditText.class);
        target.mWebsite = Utils.findRequiredViewAsType(source, R.id.website, "field 'mWebsite'", TextView.class);
        target.mWebsiteBox = Utils.findRequiredViewAsType(source, R.id.website_box, "field 'mWebsiteBox'", EditText.class);
        // The country spinner gets a focus-change listener, not a click or item-selected listener,
        // and the target receives the view and focus flag.
        View view5 = Utils.findRequiredView(source, R.id.country_drop_down, "field 'mCountryDropDownList' and method 'openCountryDropdownList'");
        target.mCountryDropDownList = Utils.castView(view5, R.id.country_drop_down, "field 'mCountryDropDownList'", Spinner.class);
        this.countryDropDownView = view5;
        view5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                target.openCountryDropdownList(v, hasFocus);
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.private_channel_switch, "field 'mPrivateChannelSwitch' and method 'privateChannelCheckedChanged'");
        target.mPrivateChannelSwitch = Utils.castView(view6, R.id.private_channel_switch, "field 'mPrivateChannelSwitch'", SwitchCompat.class);
        this.privateChannelSwitchView = view6;
        ((CompoundButton) view6).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.privateChannelCheckedChanged(buttonView, isChecked);
            }
        });
        // The remaining three switches and the progress bar are stored without listeners.
        target.mAllowChatWithYouSwitch = Utils.findRequiredViewAsType(source, R.id.allow_chats_with_you, "field 'mAllowChatWithYouSwitch'", SwitchCompat.class);
        target.mChannelAllowCommentSwitch = Utils.findRequiredViewAsType(source, R.id.channel_allow_comment_switch, "field 'mChannelAllowCommentSwitch'", SwitchCompat.class);
        target.mChannelSearchSwitch = Utils.findRequiredViewAsType(source, R.id.channel_search_switch, "field 'mChannelSearchSwitch'", SwitchCompat.class);
        target.pBar = Utils.findRequiredViewAsType(source, R.id.new_channel_progress_bar, "field 'pBar'", ProgressBar.class);
    }

    @Override // butterknife.Unbinder
    public final void unbind() {
        T t = this.target;
        // Guards against a second unbind, since target is nulled at the end.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target's view fields are cleared first, so the activity keeps no references to bound
        // views.
        t.mChannelIconRegularButton = null;
        t.mChannelIconCropButton = null;
        t.mChannelName = null;
        t.mChannelDescription = null;
        t.mDropDownButton = null;
        t.mPhoneNumber = null;
        t.mPhoneNumberBox = null;
        t.mEmailAddress = null;
        t.mEmailAddressBox = null;
        t.mWebsite = null;
        t.mWebsiteBox = null;
        t.mCountryDropDownList = null;
        t.mPrivateChannelSwitch = null;
        t.mAllowChatWithYouSwitch = null;
        t.mChannelAllowCommentSwitch = null;
        t.mChannelSearchSwitch = null;
        t.pBar = null;
        // For each kept view, its listener is removed before the reference is dropped, because the
        // listeners hold the target.
        this.channelIconView.setOnClickListener(null);
        this.channelIconView = null;
        this.cropAvatarView.setOnClickListener(null);
        this.cropAvatarView = null;
        this.channelNameView.setOnFocusChangeListener(null);
        ((TextView) this.channelNameView).removeTextChangedListener(this.channelNameWatcher);
        this.channelNameWatcher = null;
        this.channelNameView = null;
        this.dropDownButtonView.setOnClickListener(null);
        this.dropDownButtonView = null;
        this.countryDropDownView.setOnFocusChangeListener(null);
        this.countryDropDownView = null;
        ((CompoundButton) this.privateChannelSwitchView).setOnCheckedChangeListener(null);
        this.privateChannelSwitchView = null;
        // Cleared last, so a further unbind call throws at the null check.
        this.target = null;
    }
}
