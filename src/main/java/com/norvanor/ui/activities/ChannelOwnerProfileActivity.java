/*
 * Shows a form for the channel owner's profile and saves it to the global setting named
 * channelOwnerProfile. While the screen is resumed, one monitor fills the form from that setting
 * the first time its state is YES, and another shows the account email from the connection
 * credentials. Save is enabled only while the full name is non-blank. Pressing it builds a JSON
 * object with a nested address from the trimmed field texts, sends it as a global list change,
 * sets RESULT_OK and closes the screen.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOwnerProfileActivity extends BaliWatchedActivity {
    @BindView(R.id.button_toolbar)
    ButtonToolbar mButtonToolbar;

    @BindView(R.id.channel_owner_user_name)
    EditText mFullNameEditText;

    @BindView(R.id.channel_owner_company_name)
    EditText mCompanyNameEditText;

    @BindView(R.id.channel_owner__secondary_email)
    EditText mSecondaryEmailEditText;

    @BindView(R.id.channel_owner__phone_number)
    EditText mPhoneNumberEditText;

    @BindView(R.id.channel_owner__street)
    EditText mStreetAddressEditText;

    @BindView(R.id.channel_owner__city)
    EditText mCityEditText;

    @BindView(R.id.channel_owner__state)
    EditText mStateEditText;

    @BindView(R.id.channel_owner__zip)
    EditText mZipEditText;

    @BindView(R.id.channel_owner__country)
    EditText mCountryEditText;

    @BindView(R.id.channel_owner__email)
    TextView mEmailAddressTextView;

    /**
     * Copies of the values last loaded into the form; saving reads the edit texts, not these
     * fields.
     */
    String fullName;
    String businessName;
    String secondaryEmail;
    String phoneNumber;
    String street;
    String city;
    String region;
    String postalCode;
    String country;

    private ObservableMonitor profileTask;
    private ObservableMonitor emailTask;
    /**
     * Set as soon as the setting reaches state YES, even if it holds no value object; after that
     * profileTask does nothing.
     */
    private boolean profileLoaded = false;

    /**
     * Keys shared by the save handler and profileTask, so what is written matches what is read
     * back.
     */
    private final String nameKey = "name";
    private final String businessNameKey = "businessName";
    private final String secondaryEmailKey = "secondaryEmailAddress";
    private final String phoneNumberKey = "phoneNumber";
    private final String addressKey = "address";
    private final String streetKey = "street";
    private final String cityKey = "city";
    private final String regionKey = "region";
    private final String postalCodeKey = "postalCode";
    private final String countryKey = "country";

    SafeValidator messageStore;

    final BbmdsModel dataManager = Alaskaki.getDataModel();

    /**
     * Helper class to handle style changes of Toolbar etc.
     */
    private ToolbarStyler toolbarHelper = null;

    /**
     * Registered at construction, so these are in place before onCreate runs.
     */
    public ChannelOwnerProfileActivity() {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channel_owner_profile);
        // Binding must follow setContentView, because the bound views are looked up in the content
        // view.
        ButterKnife.bind(this);

        mButtonToolbar.setTitle(getResources().getString(R.string.title_channel_owner_profile));
        mButtonToolbar.setPositiveButtonLabel(getResources().getString(R.string.save));
        // Starts disabled; the name watcher below enables it.
        mButtonToolbar.setPositiveButtonEnabled(false);

        mButtonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButtonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final JSONObject content = new JSONObject();
                    final List<JSONObject> changes = new LinkedList<JSONObject>();

                    content.put(nameKey, mFullNameEditText.getText().toString().trim());
                    content.put(businessNameKey, mCompanyNameEditText.getText().toString().trim());
                    content.put(secondaryEmailKey, mSecondaryEmailEditText.getText().toString().trim());
                    content.put(phoneNumberKey, mPhoneNumberEditText.getText().toString().trim());

                    final JSONObject address = new JSONObject();

                    address.put(streetKey, mStreetAddressEditText.getText().toString().trim());
                    address.put(cityKey, mCityEditText.getText().toString().trim());
                    address.put(regionKey, mStateEditText.getText().toString().trim());
                    address.put(postalCodeKey, mZipEditText.getText().toString().trim());
                    address.put(countryKey, mCountryEditText.getText().toString().trim());

                    content.put(addressKey, address);

                    final JSONObject profileValues = new JSONObject();
                    // Wraps the profile as a name/value pair, the same shape profileTask reads
                    // back through optJSONObject("value").
                    profileValues.put("name", "channelOwnerProfile").put("value", content);
                    changes.add(profileValues);

                    // The change goes to the data model's global list. Nothing here waits for it
                    // to be applied before the screen closes.
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(changes, "global"));
                    setResult(Activity.RESULT_OK, new Intent(ChannelOwnerProfileActivity.this, NewChannelActivity.class));

                } catch (Exception e) {
                    Logger.logJson(e);
                }

                UiUtils.hideSoftKeyboard(ChannelOwnerProfileActivity.this);
                finish();
            }
        });

        // Apply style to watched Toolbar
        final boolean animate = false;

        // create helper
        toolbarHelper = new ToolbarStyler(this, mButtonToolbar);
        // apply style
        toolbarHelper.applyButtonToolbarStyle(mButtonToolbar, animate);

        setupToolbarBack(mButtonToolbar);

        // attach maximum length watchers
        MaxLengthTextWatcher.attach(mFullNameEditText, 64);
        // Save tracks whether the name has non-space text. setText from profileTask also fires
        // this watcher, so a loaded non-blank name enables save.
        mFullNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mButtonToolbar.setPositiveButtonEnabled(!StringUtils.isBlank(mFullNameEditText.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every other editable field gets the same limit of 64 as the name; the email is a
        // TextView and gets none.
        MaxLengthTextWatcher.attach(mCompanyNameEditText, 64);
        MaxLengthTextWatcher.attach(mSecondaryEmailEditText, 64);
        MaxLengthTextWatcher.attach(mPhoneNumberEditText, 64);
        MaxLengthTextWatcher.attach(mStreetAddressEditText, 64);
        MaxLengthTextWatcher.attach(mCityEditText, 64);
        MaxLengthTextWatcher.attach(mStateEditText, 64);
        MaxLengthTextWatcher.attach(mZipEditText, 64);
        MaxLengthTextWatcher.attach(mCountryEditText, 64);

        // Fills the form from the global setting; it is started in onResume and stopped in
        // onPause.
        profileTask = new ObservableMonitor((byte) 0) {
            @Override
            public void evaluate() throws ObservableException {
                try {
                    if (profileLoaded) {
                        // The form is filled once so later runs keep the user's edits.
                        return;
                    }
                    JsonSetting profileJsonSetting = dataManager.getGlobal("channelOwnerProfile");
                    // Until the state is YES nothing is filled and profileLoaded stays false, so a
                    // later evaluation tries again.
                    if (profileJsonSetting.state == TriState.YES) {
                        profileLoaded = true;
                        JSONObject profile = profileJsonSetting.data.optJSONObject("value");
                        if (profile != null) {
                            // getString throws if the name is missing, which ends filling through
                            // the catch below. profileLoaded is already true, so the load is not
                            // retried.
                            fullName = profile.getString(nameKey);
                            mFullNameEditText.setText(fullName);
                            if (!StringUtils.isBlank(fullName)) {
                                // Moves the cursor to the end of the loaded name, e.g. position 5
                                // for a five-character name.
                                mFullNameEditText.setSelection(fullName.length());
                            }

                            // optString returns an empty string for a missing key, so an absent
                            // field clears its edit text.
                            businessName = profile.optString(businessNameKey);
                            mCompanyNameEditText.setText(businessName);

                            secondaryEmail = profile.optString(secondaryEmailKey);
                            mSecondaryEmailEditText.setText(secondaryEmail);

                            phoneNumber = profile.optString(phoneNumberKey);
                            mPhoneNumberEditText.setText(phoneNumber);

                            // getJSONObject throws for a missing or non-object address, which also
                            // ends filling through the catch.
                            if (profile.getJSONObject(addressKey) != null) {
                                JSONObject address = profile.getJSONObject(addressKey);

                                street = address.optString(streetKey);
                                mStreetAddressEditText.setText(street);

                                city = address.optString(cityKey);
                                mCityEditText.setText(city);

                                region = address.optString(regionKey);
                                mStateEditText.setText(region);

                                postalCode = address.optString(postalCodeKey);
                                mZipEditText.setText(postalCode);

                                country = address.optString(countryKey);
                                mCountryEditText.setText(country);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.logJson(e);
                }
            }
        };

        emailTask = new ObservableMonitor((byte) 0) {
            @Override
            public void evaluate() throws ObservableException {
                // The email is set only once credentials are complete and carry a non-empty bbid;
                // until then the view keeps its current text.
                ServiceLayer.BbidCredentials credentials = Alaskaki.getConnectionState();

                if (credentials.isComplete() && !TextUtils.isEmpty(credentials.bbid)) {
                    mEmailAddressTextView.setText(credentials.bbid.trim());
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both monitors while paused. onResume starts them again, and profileTask then does
        // nothing if profileLoaded is already set.
        profileTask.stop();
        emailTask.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        profileTask.start();
        emailTask.start();
    }
}
