/*
 * Collects a new group's name, description, icon, member-invite setting and optional passphrase
 * protection, sends one create request through GroupStore, and then waits for the answer on the
 * shared connection. Pressing Save builds a request id from the local uri and the current time,
 * registers responseListener, and sends the request. The listener matches later messages by that
 * id, removes itself, and then either shows a failure toast or finishes and opens the new group's
 * default conversation. The Save button is enabled only through updateCreateButton, which the name
 * watcher, the protection switch and the passphrase listener all call. The icon choice arrives
 * through onActivityResult and is kept either as a built-in icon position or as a file path in
 * iconLocation.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.models.GroupCreateError;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.AvatarUtils;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.PassphraseEditTextView;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupActivity extends BaliWatchedActivity {
    private SwitchCompat allowMembersSwitch;
    private EditText groupDescriptionField;
    private ImageButton groupIconButton;
    /**
     * Position of a built-in icon, returned with result code 200 from the icon picker. It stays 0
     * until a built-in icon is picked, and Save sends it with setIcon only while iconLocation is
     * empty.
     */
    private long groupIconPosition;
    private EditText groupNameField;
    private View progressBarView;
    /**
     * sendRequest issues the create request, and globalCache.connection carries the reply messages
     * that responseListener consumes.
     */
    final GroupStore dataManager = Alaskaki.getUiModels();
    /**
     * An empty string means no custom picture has been chosen. Any non-empty path makes Save send
     * setCustomIcon instead of setIcon.
     */
    private String iconLocation = "";
    private ButtonToolbar buttonToolbar = null;
    /**
     * Set anew on each Save press. A reply whose cookie differs is ignored, so messages meant for
     * other requests on the shared connection pass through untouched.
     */
    private String pendingRequestId;
    /**
     * Mirrors allowMembersSwitch. onCreate sets it to true because the switch is checked before
     * its listener is attached.
     */
    private boolean allowMembersInvite = false;
    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;
    private SwitchCompat protectedGroupSwitch;
    private TextView protectedGroupDetails;
    private TextView passphraseLabel;
    private PassphraseEditTextView passphraseField;
    private TextView passphraseDetails;

    /**
     * Registered only when Save is pressed, and removed on a matched error, on a matched listAdd,
     * or in onDestroy. Only groupCreateError (and only when the bus groups api is enabled) and
     * listAdd are acted on; every other message type falls through unhandled.
     */
    private final ConsumerListener responseListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            try {
                JSONObject params = message.payload;
                if (UiUtils.isBusGroupsApiEnabled() && "groupCreateError".equals(message.type)) {
                    GroupCreateError error = new GroupCreateError(message.payload);
                    // An error whose status is Unspecified is skipped even when its cookie
                    // matches, so the listener stays registered and keeps waiting for a later
                    // message.
                    if (pendingRequestId.equals(error.cookie)
                            && !GroupCreateError.GroupCreateErrorStatus.Unspecified.equals(error.status)) {
                        Logger.warn(
                                "NewGroupActivitynew group creation failed: " + error.status.toString());
                        dataManager.globalCache.connection.removeConsumer(responseListener);
                        UiUtils.showToast(NewGroupActivity.this,
                                Alaskaki.getInstance()
                                        .getString(
                                                R.string.start_group_chat_activity_create_failed));
                        if (progressBarView != null) {
                            progressBarView.setVisibility(View.GONE);
                        }
                        // Save was disabled by its own click, so it is re-enabled here to let the
                        // user try again.
                        if (buttonToolbar != null) {
                            buttonToolbar.setPositiveButtonEnabled(true);
                        }
                    }
                } else if ("listAdd".equals(message.type)) {
                    // The cookie is compared as text through toString, so it matches whenever its
                    // string form equals pendingRequestId.
                    if (params.has("cookie") && TextUtils
                            .equals(params.get("cookie").toString(),
                                    pendingRequestId)) {
                        dataManager.globalCache.connection.removeConsumer(responseListener);

                        if (progressBarView != null) {
                            progressBarView.setVisibility(View.GONE);
                        }

                        // Only the first element is read. A missing elements array, an empty one,
                        // or a missing uri throws JSONException, which the catch below handles.
                        JSONArray circs = params.getJSONArray("elements");
                        JSONObject circElement = (JSONObject) circs.get(0);
                        String circUri = circElement.getString("uri");


                        if (TextUtils.isEmpty(circUri)) {
                            Logger.warn(
                                    "NewGroupActivitynew group creation failed: uri is empty");
                            UiUtils.showToast(NewGroupActivity.this,
                                    Alaskaki.getInstance()
                                            .getString(
                                                    R.string.start_group_chat_activity_create_failed));
                        } else {
                            Logger.debug(
                                    "NewGroupActivitynew group creation finished,"
                                            + " starting conversation");
                            // Finishing first removes this form from the back stack, so leaving
                            // the conversation does not return to it.
                            finish();
                            GroupUtils.openDefaultConversation(NewGroupActivity.this, circUri);
                        }
                    }
                }
            } catch (JSONException e) {
                // For malformed JSON only the progress bar is hidden. No toast is shown, and the
                // listener stays registered until a later match or onDestroy.
                Logger.error(e, "NewGroupActivitynew group creation failed", new Object[0]);
                if (progressBarView != null) {
                    progressBarView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onClosed() {

        }
    };
    /**
     * Keeps the passphrase views, the switch's lock drawable and the details text in step with the
     * switch, then re-evaluates Save. It also fires for the setChecked(true) call in onCreate,
     * because it is attached before that call.
     */
    CompoundButton.OnCheckedChangeListener protectedCheckedListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setProtectionViewsVisible(isChecked);
            // setCompoundDrawables takes (left, top, right, bottom). In a right-to-left locale the
            // lock goes in the right slot, which is the start side there.
            if (UiUtils.isDefaultLocaleRtl()) {
                protectedGroupSwitch.setCompoundDrawables(null, null, isChecked ? checkedDrawable
                        : uncheckedDrawable, null);
            } else {
                protectedGroupSwitch.setCompoundDrawables(isChecked ? checkedDrawable
                        : uncheckedDrawable, null, null, null);
            }
            protectedGroupDetails.setText(getResources().getString(isChecked
                    ? R.string.create_protected_group_details
                    : R.string.create_non_protected_group_details));
            updateCreateButton();
        }
    };

    /**
     * The auto-passphrase text takes precedence whatever the focus. Otherwise the rules text shows
     * while the field has focus, and the general description shows once focus leaves.
     */
    View.OnFocusChangeListener passphraseFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (isAutoPassphrase()) {
                passphraseDetails.setText(getString(R.string.group_autopassphrase_details));
            } else if (hasFocus) {
                passphraseDetails.setText(getString(R.string.passphrase_rules_details));
            } else {
                passphraseDetails.setText(
                        getString(R.string.create_protected_group_passphrase_details));
            }
        }
    };
    /**
     * Re-evaluates Save on every passphrase edit, so an invalid passphrase disables it while
     * protection is on.
     */
    private final PassphraseEditTextView.PassphraseChangeListener passphraseChangeListener =
            new PassphraseEditTextView.PassphraseChangeListener() {
                @Override
                public void onPassphraseChanged() {
                    updateCreateButton();
                }
            };

    /**
     * Both modules are registered in the constructor, so they are in place before onCreate runs.
     */
    public NewGroupActivity() {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_group);

        allowMembersSwitch = (SwitchCompat) findViewById(R.id.allow_members_invite);
        if (allowMembersSwitch != null) {
            // The switch listener is attached later, so this initial check does not reach
            // allowMembersInvite; the field is set to true by hand below to match.
            allowMembersSwitch.setChecked(true);
        }

        groupIconButton = (ImageButton) findViewById(R.id.groupIconButton);
        groupNameField = (EditText) findViewById(R.id.groupName);
        MaxLengthTextWatcher.attach(groupNameField, 20);
        groupDescriptionField = (EditText) findViewById(R.id.groupDescription);
        MaxLengthTextWatcher.attach(groupDescriptionField, 96);
        allowMembersInvite = true;
        progressBarView = findViewById(R.id.progress_bar_view);

        // Set up views for protected group configuration
        protectedGroupSwitch = (SwitchCompat) findViewById(R.id.protected_group_switch);
        protectedGroupDetails = (TextView) findViewById(R.id.protected_group_details);
        passphraseLabel = (TextView) findViewById(R.id.passphrase_label);
        passphraseField = (PassphraseEditTextView) findViewById(R.id.group_passphrase_field);
        passphraseDetails = (TextView) findViewById(R.id.group_passphrase_details);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so both drawables get
        // their intrinsic size here before the switch uses them.
        checkedDrawable = Passphrases.getProtectedDrawable(this, true);
        uncheckedDrawable = Passphrases.getProtectedDrawable(this, false);
        uncheckedDrawable.setBounds(0, 0, uncheckedDrawable.getIntrinsicWidth(),
                uncheckedDrawable.getIntrinsicHeight());
        checkedDrawable.setBounds(0, 0, checkedDrawable.getIntrinsicWidth(),
                checkedDrawable.getIntrinsicHeight());
        // The listener is attached before setChecked(true), so the initial check shows the
        // passphrase views, the lock and the details text. updateCreateButton does nothing at this
        // point because buttonToolbar is still null.
        protectedGroupSwitch.setOnCheckedChangeListener(protectedCheckedListener);
        protectedGroupSwitch.setChecked(true);
        // The generated passphrase is set before the change listener is attached, so setting it
        // fires no passphrase callback.
        passphraseField.setText(Passphrases.generatePassphrase(this));
        passphraseField.setPassphraseChangeListener(passphraseChangeListener);
        passphraseField.setOnFocusChangeListener(passphraseFocusListener);
        // isAutoPassphrase goes through needsPassphrase, which reads both the switch state and the
        // field. This check must therefore come after the switch is checked and the generated
        // passphrase is in place.
        if (isAutoPassphrase()) {
            // generated passphrase is used as is, the field can't be edited
            passphraseField.setFocusable(false);
            passphraseField.setClickable(false);
            passphraseField.setBackgroundColor(getResources().getColor(R.color.autopassphrase_field));
            passphraseDetails.setText(getString(R.string.group_autopassphrase_details));
        }
        // When protection is not preferred, the switch and its details are hidden, and
        // setProtectionViewsVisible(false) also hides the passphrase views the switch listener had
        // shown. The switch stays checked, but needsPassphrase checks isProtectionPreferred first,
        // so no passphrase is sent.
        boolean isEsrvCompatible = Alaskaki.getDataModel().isProtectionPreferred();
        int protectionViewsVisibility = (isEsrvCompatible ? View.VISIBLE : View.GONE);
        protectedGroupSwitch.setVisibility(protectionViewsVisibility);
        protectedGroupDetails.setVisibility(protectionViewsVisibility);
        setProtectionViewsVisible(isEsrvCompatible);


        buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        buttonToolbar.setTitle(getResources().getString(R.string.title_activity_new_group));
        buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.save));
        // Save starts disabled and is enabled only through updateCreateButton, first when the name
        // gets non-blank text.
        buttonToolbar.setPositiveButtonEnabled(false);
        buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mButtonToolbar NegativeButton Clicked",
                        NewGroupActivity.class);
                finish();
            }
        });
        buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mButtonToolbar PositiveButton Clicked", NewGroupActivity.class);
                // Gives an id such as "u#12345" for local uri "u" at 12345 ms. It travels as the
                // request's cookie and is what responseListener matches replies against.
                pendingRequestId = Alaskaki.getDataModel().getLocalUri() + "#"
                        + System.currentTimeMillis();
                // The listener is added before the request is sent, so a reply that arrives at
                // once is not missed.
                dataManager.globalCache.connection.addConsumer(responseListener);
                // An empty iconLocation selects the built-in icon by groupIconPosition; otherwise
                // the custom file path is sent. Both branches send the same name, protection flag,
                // passphrase, description and general discussion name.
                if (TextUtils.equals(iconLocation, "")) {
                    dataManager.sendRequest(GroupStore.DefaultGroupListener
                            .groupCreateNew(allowMembersInvite, pendingRequestId,
                                    groupNameField.getText().toString().trim())
                            .setIcon(groupIconPosition)
                            .setProtected(needsPassphrase())
                            .setPassphrase(getPassphraseIfRequired())
                            .setDescription(groupDescriptionField.getText().toString().trim())
                            .setLocalizedGeneralDiscussionConversationName(getString(R.string.group_chat_general_discussion)));
                } else {
                    dataManager.sendRequest(GroupStore.DefaultGroupListener
                            .groupCreateNew(allowMembersInvite, pendingRequestId,
                                    groupNameField.getText().toString().trim())
                            .setCustomIcon(iconLocation)
                            .setProtected(needsPassphrase())
                            .setPassphrase(getPassphraseIfRequired())
                            .setDescription(groupDescriptionField.getText().toString().trim())
                            .setLocalizedGeneralDiscussionConversationName(getString(R.string.group_chat_general_discussion)));
                }
                if (progressBarView != null) {
                    progressBarView.setVisibility(View.VISIBLE);
                }
                // Disabling the button blocks a second request with a new id. Only a matched
                // groupCreateError enables it again.
                v.setEnabled(false);
            }
        });

        setupToolbarBack(buttonToolbar);

        // Only the name field gets this watcher, so editing the description never changes whether
        // Save is enabled.
        TextWatcher textEntryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateCreateButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Do nothing
            }
        };
        groupNameField.addTextChangedListener(textEntryWatcher);

        allowMembersSwitch
                .setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                allowMembersInvite = isChecked;
                            }
                        });

        groupIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mGroupIconButton Clicked", NewGroupActivity.class);
                startActivityForResult(new Intent(NewGroupActivity.this,
                        GroupsIconActivity.class), 1);
            }
        });
    }

    /**
     * Toggles only the passphrase label, field and details. onCreate sets the visibility of the
     * switch and its details separately.
     */
    private void setProtectionViewsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        passphraseLabel.setVisibility(visibility);
        passphraseField.setVisibility(visibility);
        passphraseDetails.setVisibility(visibility);
    }

    /**
     * Example: if protection is preferred, the name is "Team" and the switch is on with an invalid
     * passphrase, Save is disabled; with the switch off it is enabled whatever the passphrase. If
     * protection is not preferred, only the name counts.
     */
    public void updateCreateButton() {
        // make sure we have a name and, if using protection, a valid passphrase
        boolean enableCreate;
        if (buttonToolbar != null) {
            enableCreate = !UiUtils.isBlankText(groupNameField);
            if (Alaskaki.getDataModel().isProtectionPreferred()) {
                enableCreate &= !protectedGroupSwitch.isChecked()
                        || (protectedGroupSwitch.isChecked() && Passphrases.isValidPassphrase(passphraseField.getPassphrase()));
            }
            buttonToolbar.setPositiveButtonEnabled(enableCreate);
        }
    }


    /**
     * True only when protection is preferred, the switch is on and the passphrase is valid. Both
     * setProtected and getPassphraseIfRequired rely on this single test.
     */
    private boolean needsPassphrase() {
        return Alaskaki.getDataModel().isProtectionPreferred() && protectedGroupSwitch.isChecked() && Passphrases.isValidPassphrase(passphraseField.getPassphrase());
    }

    /**
     * True only when a passphrase is needed and the data model reports protection archiving.
     * onCreate then locks the field, and the focus listener always shows the auto-passphrase text.
     */
    public boolean isAutoPassphrase() {
        return needsPassphrase() && Alaskaki.getDataModel().isProtectionArchiving();
    }

    /**
     * Returns null whenever needsPassphrase is false, so an unprotected request carries a null
     * passphrase.
     */
    private String getPassphraseIfRequired() {
        return needsPassphrase() ? passphraseField.getPassphrase() : null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // The listener stays registered while a request is still pending, so it is removed here
        // before the screen goes away.
        dataManager.globalCache.connection.removeConsumer(responseListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent returns here, so it changes nothing, even for request code 500.
        if (data == null) {
            return;
        }

        // Handle the cropped picture to use as the group icon
        if (resultCode == RESULT_OK && requestCode == 500) {
            String path = "";
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = extras.getParcelable("data");
                try {
                    path = FileTransferUtil.getTransferDir(this) + File.separator + "newGroup.jpg";
                    ImageUtil.compressJpegImage(bitmap, path, false);
                } catch (Exception e) {
                    Logger.error(e);
                    path = "";
                }
            }
            // The button is looked up again by id before the image fetcher loads the picture into
            // it.
            groupIconButton = (ImageButton) findViewById(R.id.groupIconButton);
            new ImageFetcher(this,
                    getResources().getDimensionPixelSize(
                            R.dimen.new_group_activity_group_icon_width)).loadImage(path,
                    groupIconButton);
            // Set even when the bitmap could not be saved; the path is then empty.
            iconLocation = path;
        } else if (requestCode == 1
                && resultCode != Activity.RESULT_CANCELED) {
            String path;
            switch (resultCode) {
                // Code 200 returns a drawable resource id and its position. iconLocation is not
                // touched, so a custom path chosen earlier still takes precedence when Save builds
                // the request.
                case 200:
                    int resource = data.getIntExtra("group_icon_resource_id", 0);
                    groupIconButton = (ImageButton) findViewById(R.id.groupIconButton);
                    if (groupIconButton != null) {
                        groupIconButton.setImageResource(resource);
                    }
                    groupIconPosition = data.getIntExtra("group_icon_position", 0);
                    break;
                // Code 300 returns a picture path that is shown and stored as is, without
                // cropping.
                case 300:
                    path = data.getStringExtra("picture_location");
                    if (path != null) {
                        groupIconButton = (ImageButton) findViewById(R.id.groupIconButton);
                        new ImageFetcher(this,
                                getResources().getDimensionPixelSize(
                                        R.dimen.new_group_activity_group_icon_width)).loadImage(
                                path, groupIconButton);
                        iconLocation = path;
                    }
                    break;
                // Code 400 starts a crop with request code 500 and meanwhile shows and stores the
                // uncropped path. A successful crop later replaces iconLocation with the saved
                // JPEG path, or with an empty string if saving failed.
                case 400:
                    path = data.getStringExtra("picture_location");
                    if (path != null) {
                        AvatarUtils.cropImage(this, 500, Uri.parse(path));
                        groupIconButton = (ImageButton) findViewById(R.id.groupIconButton);
                        new ImageFetcher(this,
                                getResources().getDimensionPixelSize(
                                        R.dimen.new_group_activity_group_icon_width)).loadImage(
                                path, groupIconButton);
                        iconLocation = path;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
