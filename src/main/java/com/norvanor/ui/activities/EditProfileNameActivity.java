/*
 * Edits a name, and for some targets a description, for one of four targets: the local user's own
 * profile, a contact's nickname, a multi-person chat subject, or a group. onCreate picks the mode
 * from intent extras, sets the title and length limits, and wires the toolbar save button and the
 * keyboard Done action, which run the same validate-then-send sequence before finishing.
 * contentLoader fills the fields once the model reports the target exists, and it records
 * originalName and originalDescription. Those originals drive the restore icon, the revert taps
 * and the description change check. The emoticon and keyboard buttons share the
 * emoticonPickerShown flag and a Handler that delays picker and layout changes by 200 ms, and
 * onActivityResult turns group icon picker results into group requests.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.timeline.TimelineRepository;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.EmoticonPicker;
import com.norvanor.ui.InlineImageEditText;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.inlineimage.InlineImageManager;
import com.norvanor.util.image.ImageUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileNameActivity extends BaliChildActivity {

    /**
     * Log tag; the only use is the Log.i call in onActivityResult.
     */
    private static final String NAME = "GroupsIconActivity";

    /**
     * Built with no Looper argument, so it posts to the thread that constructs the activity; the
     * delayed picker show and relayout runnables run there.
     */
    private final Handler handler = new Handler();

    /**
     * Holds a user URI in OWNER and CONTACT mode and a conversation URI in MPC mode; GROUP mode
     * uses groupUri instead.
     */
    private String userUri;
    /**
     * Assigned in onCreate only when the user_uri extra is present; the profile branch of
     * contentLoader and the CONTACT save path both call get() on it.
     */
    private ComputedValue<UserProfile> contactLoader;

    /**
     * Every onCreate branch that does not finish overwrites this default, and
     * onRestoreInstanceState overwrites it again from the saved string.
     */
    private EditType editType = EditType.CONTACT;

    private ToolbarStyler toolbarController = null;

    private InlineImageEditText nameEditText;
    private InlineImageEditText descriptionEditText;

    /**
     * Stores the untruncated model value, so reverting a 150-character subject restores all 150
     * characters, not the 128 that were first shown.
     */
    private String originalName;
    /**
     * Stays null unless contentLoader loads a group description or the owner's personal message;
     * the save paths compare the trimmed description against it.
     */
    private String originalDescription;
    private View changePictureView;

    /**
     * Shows the participant count, and is filled only in MPC mode.
     */
    private TextView memberCountView;

    /**
     * The constant names are matched by EditType.valueOf against the group_edit_type extra and the
     * saved-state string, so renaming a constant changes which strings parse.
     */
    enum EditType {
        OWNER, //changes your own name
        MPC, //changes the subject for a multiperson chat
        CONTACT, //changes the name of contact for the user
        GROUP //changes the name of a group
    }

    /**
     * evaluate() reads the model entity that matches editType and copies it into the fields. The
     * monitor is started at the end of onCreate and in onResume, and stopped in onPause and
     * onDestroy.
     */
    private ObservableMonitor contentLoader = new ObservableMonitor() {
        @Override
        public final void evaluate() throws ObservableException {
            String displayName;
            if (editType == EditType.MPC) {
                ChatConversation conversation = Alaskaki.getDataModel().getConversation(userUri);
                // Members and subject are only read once the conversation is known to exist (YES).
                if (conversation.exists == TriState.YES) {
                    if (memberCountView != null) {
                        memberCountView.setText(String.valueOf(conversation.participants.size()));
                    }
                    // The hint is set only after the conversation exists, so until then the field
                    // keeps its layout default.
                    nameEditText.setHint(R.string.team_care_chat_subject);
                    displayName = conversation.subject;
                    originalName = displayName; // for reverting edit.
                    // The 128 cut matches the MPC nameCharLimit set in onCreate, so the loaded
                    // text never exceeds the MaxLengthTextWatcher limit. For example, a
                    // 200-character subject shows its first 128 characters, while originalName
                    // keeps all 200.
                    if (displayName.length() > 128) {
                        displayName = displayName.substring(0, 128);
                    }
                } else {
                    // Returning early leaves the fields and the originals untouched, so nothing is
                    // overwritten with incomplete data.
                    return;
                }
            } else if (editType == EditType.GROUP) {
                Alaskaki.getAppModel();
                // Looks up the group by groupUri, which only the group_uri extra sets.
                GroupSettings group = Alaskaki.getUiModels().getGroup(groupUri);
                // The group is treated as loaded only when its visibility is YES; any other state
                // returns early, as the other branches do.
                if (group.visibility == TriState.YES) {
                    displayName = group.name;
                    originalName = group.name;
                    // Captured here so the save path sends a description request only when the
                    // user actually changed the text.
                    originalDescription = group.description;
                    nameEditText.setHint(R.string.groupsDefaultName);
                    descriptionEditText.setHint(R.string.groups_description);
                    if (avatarView != null) {
                        avatarView.setContent(group);
                    }
                    // The 20 limit matches the GROUP nameCharLimit.
                    if (displayName.length() > 20) {
                        displayName = displayName.substring(0, 20);
                    }
                } else {
                    return;
                }
            } else {
                // Reached for every editType other than MPC and GROUP, so OWNER and CONTACT both
                // read the profile through contactLoader.
                UserProfile profile = contactLoader.get();
                if (profile.shareState == TriState.YES) {
                    if (avatarView != null) {
                        avatarView.setContent(profile);
                    }
                    // The field is filled from ConversationText.rawName(profile), but originalName
                    // holds profile.displayName. The restore icon and the revert tap both compare
                    // against displayName, not against the text shown here.
                    displayName = ConversationText.rawName(profile);
                    originalName = profile.displayName;
                    nameEditText.setHint(R.string.display_name);
                    // Only OWNER loads a description, taken from the self user's personal message;
                    // CONTACT leaves originalDescription as it was.
                    if (editType == EditType.OWNER) {
                        descriptionEditText.setHint(R.string.title_activity_change_status);
                        originalDescription = Alaskaki.getDataModel().getSelfUser().personalMessage;
                    }
                    // The 64 limit matches the default nameCharLimit used for OWNER and CONTACT.
                    if (displayName.length() > 64) {
                        displayName = displayName.substring(0, 64);
                    }
                } else {
                    return;
                }
            }
            // setText fires nameWatcher, so the restore icon is recomputed against the
            // originalName stored just above.
            nameEditText.setText(displayName);
            // An empty or null description is not written, so an empty field keeps showing its
            // hint.
            if (!TextUtils.isEmpty(originalDescription) && descriptionEditText != null) {
                descriptionEditText.setText(originalDescription);
            }
            // Puts the cursor at the end. It uses the truncated length, so the index is always
            // within the text that was set.
            nameEditText.setSelection(displayName.length());
        }
    };

    /**
     * Set in onCreate from the application component.
     */
    private TimelineRepository timelineManager;

    SafeValidator messageHelper;

    /**
     * Root view of the layout. It gets rootTouchListener, and requestLayout is called on it after
     * the picker is shown or hidden.
     */
    ViewGroup rootView;
    /**
     * True from the moment the delayed show runnable runs until hideEmoticonPicker runs. Both
     * check it so that neither acts twice.
     */
    boolean emoticonPickerShown = false;

    /**
     * Visible only while the emoticon picker is shown; tapping it hides the picker.
     */
    LinearLayout keyboardButtonArea;
    /**
     * Visible while an edit field has focus and the picker is hidden. Hidden on loss of focus and
     * while the picker is up.
     */
    LinearLayout emoticonButtonArea;

    EmoticonPicker emoticonPicker;

    /**
     * Shared by both edit fields. Losing focus closes the picker and the emoticon area; gaining
     * focus shows the emoticon area and asks for the soft keyboard.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideEmoticonPicker();
                emoticonButtonArea.setVisibility(View.GONE);
            } else {
                emoticonButtonArea.setVisibility(View.VISIBLE);
                UiUtils.showSoftKeyboard(EditProfileNameActivity.this);
            }
        }
    };

    /**
     * Looked up in onCreate after the listeners are set; contentLoader and the MPC visibility code
     * rely on it being assigned before the loader starts.
     */
    private AvatarView avatarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        setContentView(R.layout.activity_edit_profile_name);
        getActivityComponent().inject(this);
        // Taken from the app component rather than injected.
        timelineManager = Alaskaki.getInstance().getAppComponent().getTimelineRepository();

        // The extras are checked in a fixed order: user_uri, then mpc_uri, then group_uri. The
        // first one present decides the mode, and with none of them the activity finishes before
        // any view is wired.
        if (getIntent().hasExtra("user_uri")) {
            userUri = getIntent().getStringExtra("user_uri");
            // The URI is compared with the local user's URI, so editing yourself gives OWNER and
            // anyone else gives CONTACT.
            if (userUri.equals(Alaskaki.getDataModel().getLocalUri())) {
                editType = EditType.OWNER;
            } else {
                editType = EditType.CONTACT;
            }
            // Wraps the user lookup in a ComputedValue, so contentLoader and the CONTACT save path
            // read the same profile through get().
            contactLoader = new ComputedValue<UserProfile>() {
                @Override
                protected final UserProfile compute() throws ObservableException {
                    return Alaskaki.getDataModel().getUser(userUri);
                }
            };

        } else if (getIntent().hasExtra("mpc_uri")) {
            userUri = getIntent().getStringExtra("mpc_uri");
            editType = EditType.MPC;

        } else if (getIntent().hasExtra("group_uri")) {
            groupUri = getIntent().getStringExtra("group_uri");
            if (getIntent().hasExtra("group_edit_type") &&
                    !TextUtils.isEmpty(getIntent().getStringExtra("group_edit_type"))) {
                // Enum.valueOf throws IllegalArgumentException for any string that is not an exact
                // constant name, so the extra must be exactly a constant name such as "GROUP".
                editType = EditType.valueOf(getIntent().getStringExtra("group_edit_type"));
            } else {
                // A missing or empty edit type finishes the activity, and the return skips all
                // view setup.
                Logger.debug("unknown group edit type", getClass());
                finish();
                return;
            }
        } else {
            // With no recognised extra there is nothing to edit, so the activity closes
            // immediately.
            finish();
            return;
        }

        // Touches on the root that no child consumes reach rootTouchListener, which hides the
        // keyboard and clears focus.
        rootView = (ViewGroup) findViewById(R.id.activity_edit_profile_name_root);
        if (rootView != null) {
            rootView.setOnTouchListener(rootTouchListener);
        }

        ButtonToolbar toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        // The title defaults to edit_profile; only MPC mode switches it to the chat subject
        // string.
        int toolbarTitleTextResId = R.string.edit_profile;

        if (editType == EditType.MPC) {
            toolbarTitleTextResId = R.string.team_care_chat_subject;
        }

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(toolbarTitleTextResId));
            toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbar.setPositiveButtonEnabled(true);
            // Save handler. It validates the trimmed name for the current mode, sends the name
            // request, then for OWNER and GROUP the description request, and finishes. Any failed
            // check sets an error on the field and returns, so the activity stays open.
            toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Trimming means "  Bob  " is validated and saved as "Bob", and a name made
                    // only of spaces becomes empty.
                    String displayName = nameEditText.getText().toString().trim();
                    if ((editType == EditType.CONTACT) || (editType == EditType.OWNER)) {
                        // When the name contains an inline-image separator, each replacement key
                        // with a non-empty value is replaced by that value. If a separator is
                        // still present afterwards, the name is rejected. The emptiness check runs
                        // only when no separator was found.
                        if (InlineImageManager.containsSeparator(displayName)) {
                            Map<String, String> replacements = InlineImageManager.getInstance(EditProfileNameActivity.this).replacements;
                            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                                // Entries with an empty value are skipped, so their keys stay in
                                // the text and can cause the second separator check to reject the
                                // name.
                                if (displayName.contains(entry.getKey()) && !"".equals(entry.getValue().toString())) {
                                    displayName = displayName.replace(entry.getKey().toString(), entry.getValue().toString());
                                }
                            }
                            if (InlineImageManager.containsSeparator(displayName)) {
                                nameEditText.setError(getResources().getString(R.string.profile_display_name_invalid));
                                return;
                            }
                        } else if (TextUtils.isEmpty(displayName)) {
                            nameEditText.setError(getResources().getString(R.string.profile_display_name_invalid_empty));
                            return;
                        }
                    } else if (editType == EditType.MPC) {
                        // MPC subjects and group names are only checked for being empty;
                        // separators are allowed for them.
                        if (displayName.isEmpty()) {
                            nameEditText.setError(getResources().getString(R.string.invalid_chat_subject_name));
                            return;
                        }
                    } else if (editType == EditType.GROUP) {
                        if (displayName.isEmpty()) {
                            nameEditText.setError(getResources().getString(R.string.invalid_group_name));
                            return;
                        }
                    }

                    if (displayName != null) {
                        if (editType == EditType.OWNER) {
                            displayName.equals(originalName);
                            // The owner's display name is set every time save runs, even when it
                            // matches the loaded value.
                            Alaskaki.getDataModel().setDisplayName(displayName);

                        } else if (editType == EditType.CONTACT) {
                            // A nickname equal to the contact's own display name is sent as the
                            // empty string. For example, if the contact's display name is "Ann"
                            // and the user types "Ann", then "" is sent.
                            String nickname = displayName;

                            if (nickname.equals(contactLoader.get().displayName)) {
                                nickname = "";
                            }
                            // The change goes out as a one-element list holding {nickname, uri},
                            // sent as a "user" list change.
                            final JSONObject jsonEntry = new JSONObject();
                            final List<JSONObject> list = new LinkedList<JSONObject>();
                            try {
                                list.add(jsonEntry.put("nickname", nickname).put("uri", userUri));
                                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(list, "user"));
                            } catch (JSONException e) {
                                Logger.error(e);
                            }

                        } else if (editType == EditType.GROUP) {
                            // The group name is sent as {uri, name} in a "group" list change,
                            // whether or not it changed.
                            final JSONObject jsonEntry = new JSONObject();
                            final List<JSONObject> list = new LinkedList<JSONObject>();
                            try {
                                list.add(jsonEntry.put("uri", groupUri).put("name", displayName));
                                Alaskaki.getAppModel();
                                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListChange(list, "group"));

                            } catch (JSONException e) {
                                Logger.error(e);
                            }
                        } else {
                            // This is the MPC branch. It re-reads the conversation and sends a
                            // subject change only when the new text differs from the current
                            // subject.
                            ChatConversation conversation = Alaskaki.getDataModel().getConversation(userUri);
                            String subject = conversation.subject;
                            if (!displayName.equals(subject)) {
                                final JSONObject jsonEntry = new JSONObject();
                                final List<JSONObject> list = new LinkedList<JSONObject>();
                                try {
                                    jsonEntry.put("conversationUri", userUri);
                                    jsonEntry.put("subject", displayName);
                                    list.add(jsonEntry);
                                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(list, "conversation"));
                                } catch (JSONException e) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }

                    // Description changes are saved only for OWNER and GROUP.
                    if (editType != EditType.MPC && editType != EditType.CONTACT) {
                        String personalMessage = descriptionEditText.getText().toString().trim();
                        // originalDescription may be null if it was never loaded. In that case any
                        // text, even "", counts as changed: !"".equals(null) is true, so the
                        // request is sent.
                        if (!personalMessage.equals(originalDescription) && (personalMessage != null)) {
                            if (editType == EditType.GROUP) {
                                final JSONObject jsonEntry = new JSONObject();
                                final List<JSONObject> list = new LinkedList<JSONObject>();
                                try {
                                    list.add(jsonEntry.put("uri", groupUri).put("description", personalMessage));
                                    Alaskaki.getAppModel();
                                    Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListChange(list, "group"));

                                } catch (JSONException e) {
                                    Logger.error(e);
                                }
                            } else {
                                // OWNER path; the description is stored as the user's personal
                                // message.
                                Alaskaki.getDataModel().setPersonalMessage(personalMessage);
                            }
                        }
                    }
                    // Reached only when every check passed; the activity closes right after the
                    // requests are issued.
                    finish();
                }
            });
        }
        setSupportActionBar(toolbar);

        // Applies the button toolbar styling after the toolbar is set as the support action bar.
        toolbarController = new ToolbarStyler(this, toolbar);
        toolbarController.applyButtonToolbarStyle(toolbar, false);

        nameEditText = (InlineImageEditText) findViewById(R.id.profile_display_name);
        descriptionEditText = (InlineImageEditText) findViewById(R.id.profile_display_description);
        // Exists in the layout used by MPC mode; contentLoader null-checks it before writing the
        // count.
        memberCountView = (TextView) findViewById(R.id.chat_icon_textview);

        if (nameEditText != null) {
            nameEditText.setOnFocusChangeListener(focusListener);
            // Asks the keyboard for a Done action, which the listener below treats like the save
            // button.
            nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Accepts the IME Done action or a hardware Enter key, which arrives as
                    // IME_NULL with a KEYCODE_ENTER event. The body repeats the save-button logic
                    // step for step, so changes to validation or to the requests must be made in
                    // both places.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            (actionId == EditorInfo.IME_NULL && event != null &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        String displayName = nameEditText.getText().toString().trim();
                        if ((editType == EditType.CONTACT) || (editType == EditType.OWNER)) {
                            if (InlineImageManager.containsSeparator(displayName)) {
                                Map<String, String> replacements = InlineImageManager.getInstance(EditProfileNameActivity.this).replacements;
                                for (Map.Entry<String, String> entry : replacements.entrySet()) {
                                    if (displayName.contains(entry.getKey()) && !"".equals(entry.getValue().toString())) {
                                        displayName = displayName.replace(entry.getKey().toString(), entry.getValue().toString());
                                    }
                                }
                                if (InlineImageManager.containsSeparator(displayName)) {
                                    nameEditText.setError(getResources().getString(R.string.profile_display_name_invalid));
                                    // Returning true consumes the action, so the keyboard stays up
                                    // with the error shown.
                                    return true;
                                }
                            } else if (TextUtils.isEmpty(displayName)) {
                                nameEditText.setError(getResources().getString(R.string.profile_display_name_invalid_empty));
                                return true;
                            }
                        } else if (editType == EditType.MPC) {
                            if (displayName.isEmpty()) {
                                nameEditText.setError(getResources().getString(R.string.invalid_chat_subject_name));
                                return true;
                            }
                        } else if (editType == EditType.GROUP) {
                            if (displayName.isEmpty()) {
                                nameEditText.setError(getResources().getString(R.string.invalid_group_name));
                                return true;
                            }
                        }

                        if (displayName != null) {
                            if (editType == EditType.OWNER) {
                                displayName.equals(originalName);
                                Alaskaki.getDataModel().setDisplayName(displayName);

                            } else if (editType == EditType.CONTACT) {
                                String nickname = displayName;

                                if (nickname.equals(contactLoader.get().displayName)) {
                                    nickname = "";
                                }
                                final JSONObject jsonEntry = new JSONObject();
                                final List<JSONObject> list = new LinkedList<JSONObject>();
                                try {
                                    list.add(jsonEntry.put("nickname", nickname).put("uri", userUri));
                                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(list, "user"));
                                } catch (JSONException e) {
                                    Logger.error(e);
                                }

                            } else if (editType == EditType.GROUP) {
                                final JSONObject jsonEntry = new JSONObject();
                                final List<JSONObject> list = new LinkedList<JSONObject>();
                                try {
                                    list.add(jsonEntry.put("uri", groupUri).put("name", displayName));
                                    Alaskaki.getAppModel();
                                    Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListChange(list, "group"));

                                } catch (JSONException e) {
                                    Logger.error(e);
                                }
                            } else {
                                ChatConversation conversation = Alaskaki.getDataModel().getConversation(userUri);
                                String subject = conversation.subject;
                                if (!displayName.equals(subject)) {
                                    final JSONObject jsonEntry = new JSONObject();
                                    final List<JSONObject> list = new LinkedList<JSONObject>();
                                    try {
                                        jsonEntry.put("conversationUri", userUri);
                                        jsonEntry.put("subject", displayName);
                                        list.add(jsonEntry);
                                        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(list, "conversation"));
                                    } catch (JSONException e) {
                                        Logger.error(e);
                                    }
                                }
                            }
                        }

                        if (editType != EditType.MPC && editType != EditType.CONTACT) {
                            String personalMessage = descriptionEditText.getText().toString().trim();
                            if (!personalMessage.equals(originalDescription) && (personalMessage != null)) {
                                if (editType == EditType.GROUP) {
                                    final JSONObject jsonEntry = new JSONObject();
                                    final List<JSONObject> list = new LinkedList<JSONObject>();
                                    try {
                                        list.add(jsonEntry.put("uri", groupUri).put("description", personalMessage));
                                        Alaskaki.getAppModel();
                                        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListChange(list, "group"));

                                    } catch (JSONException e) {
                                        Logger.error(e);
                                    }
                                } else {
                                    Alaskaki.getDataModel().setPersonalMessage(personalMessage);
                                }
                            }
                        }
                        finish();
                        return true;
                    }
                    // Other editor actions are not consumed and fall through to the default
                    // handling.
                    return false;
                }
            });

            // Keeps the restore icon in sync with edits; it is removed again in onDestroy.
            nameEditText.addTextChangedListener(nameWatcher);

            // The owner has no revert icon, so the touch handler is installed only for the other
            // modes.
            if (editType != EditType.OWNER) {
                nameEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Index 2 of getCompoundDrawables is the end (right) drawable, which
                            // nameWatcher sets to ic_restore.
                            final Drawable restoreIcon = nameEditText.getCompoundDrawables()[2];
                            // A release counts as a tap on the icon when the raw x is at or past
                            // the field's right edge minus the icon width. For example, with right
                            // 1000 and an icon 48 wide, any x of 952 or more counts.
                            if (restoreIcon != null && event.getRawX() >= (nameEditText.getRight() - restoreIcon.getBounds().width())) {
                                Logger.debug("revert nickname clicked", EditProfileNameActivity.class);
                                // Setting the text re-runs nameWatcher, which clears the icon when
                                // originalName has no surrounding spaces, since the trimmed text
                                // then equals it.
                                nameEditText.setText(originalName);
                                nameEditText.setSelection(originalName.length());
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

        }

        if (descriptionEditText != null) {
            descriptionEditText.setOnFocusChangeListener(focusListener);

            // Uses the same end-drawable tap test as the name field and restores
            // originalDescription. The threshold is measured from nameEditText's right edge.
            if (editType != EditType.OWNER) {
                descriptionEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            final Drawable restoreIcon = descriptionEditText.getCompoundDrawables()[2];
                            if (restoreIcon != null
                                    && event.getRawX() >= (nameEditText.getRight() - restoreIcon
                                    .getBounds().width())) {
                                Logger.debug("revert nickname clicked", EditProfileNameActivity.class);
                                descriptionEditText.setText(originalDescription);
                                descriptionEditText.setSelection(originalDescription.length());
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        // Defaults are 64 for the name and 160 for the description; GROUP uses 20 and 96, and MPC
        // raises the name limit to 128. These match the truncation lengths in contentLoader.
        int nameCharLimit = 64;
        int descriptionCharLimit = 160;
        if (editType == EditType.GROUP) {
            nameCharLimit = 20;
            descriptionCharLimit = 96;
        } else if (editType == EditType.MPC) {
            nameCharLimit = 128;
        }

        MaxLengthTextWatcher.attach(nameEditText, nameCharLimit);
        MaxLengthTextWatcher.attach(descriptionEditText, descriptionCharLimit);

        avatarView = (AvatarView) findViewById(R.id.edit_profile_avatarview);
        changePictureView = findViewById(R.id.edit_profile_change_picture);

        // OWNER opens the avatar viewer; GROUP opens the icon picker with request code 1, and its
        // answer comes back through onActivityResult. Other modes do nothing, and the view is
        // hidden for them further down.
        if (changePictureView != null) {
            changePictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.debug("changePictureView Clicked", EditProfileNameActivity.class);
                    if (editType == EditType.OWNER) {
                        startActivity(new Intent(EditProfileNameActivity.this, AvatarViewerActivity.class));
                    }
                    if (editType == EditType.GROUP) {
                        startActivityForResult(new Intent(EditProfileNameActivity.this, GroupsIconActivity.class), 1);
                    }
                }
            });
        }

        keyboardButtonArea = (LinearLayout) findViewById(R.id.keyboard_button_area);
        emoticonButtonArea = (LinearLayout) findViewById(R.id.emoticon_button_area);

        // Starts hidden; focusListener shows it once a field gains focus.
        if (emoticonButtonArea != null) {
            emoticonButtonArea.setVisibility(View.GONE);
        }

        emoticonPicker = (EmoticonPicker) findViewById(R.id.emoticon_picker);
        emoticonPicker.setEmoticonPickerListener(new EmoticonPicker.EmoticonPickerListener() {
            @Override
            public final void onEmoticonSelected(String emoticon) {
                // The emoticon goes into whichever field has focus. With neither focused nothing
                // is inserted, but the picker still closes and the keyboard is requested.
                if (nameEditText != null && nameEditText.isFocused()) {
                    EmoticonPicker.insertEmoticon(nameEditText, emoticon);
                } else if (descriptionEditText != null && descriptionEditText.isFocused()) {
                    EmoticonPicker.insertEmoticon(descriptionEditText, emoticon);
                }

                hideEmoticonPicker();
                // hideEmoticonPicker does not restore this area itself, so each caller that wants
                // it back sets it visible.
                emoticonButtonArea.setVisibility(View.VISIBLE);

                // Show soft keyboard
                UiUtils.showSoftKeyboard(EditProfileNameActivity.this);
            }
        });

        // Toggles the picker. If it is shown, it is closed and the keyboard returns. Otherwise the
        // keyboard is hidden first, and the picker appears 200 ms later instead of in the same
        // frame.
        ImageButton emoticonButton = (ImageButton) findViewById(R.id.emoticon_button);
        if (emoticonButton != null) {
            emoticonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("emoticonButton Clicked", EditProfileNameActivity.class);
                    if (emoticonPickerShown) {
                        hideEmoticonPicker();
                        emoticonButtonArea.setVisibility(View.VISIBLE);

                        // Show soft keyboard
                        UiUtils.showSoftKeyboard(EditProfileNameActivity.this);
                    } else {
                        // Hide soft keyboard
                        UiUtils.hideSoftKeyboard(EditProfileNameActivity.this);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // Rechecks the flag inside the runnable, so two quick taps that
                                // queue two runnables show the picker only once.
                                if (!emoticonPickerShown) {
                                    emoticonPickerShown = true;
                                    emoticonPicker.setVisibility(View.VISIBLE);
                                    keyboardButtonArea.setVisibility(View.VISIBLE);
                                    emoticonButtonArea.setVisibility(View.GONE);
                                    rootView.requestLayout();
                                }
                            }
                        }, 200);
                    }
                }
            });
        }

        // Closes the picker and brings back the emoticon area, but unlike keyboardButton it does
        // not request the keyboard.
        keyboardButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.debug("mKeyboardButtonArea Clicked", EditProfileNameActivity.class);
                hideEmoticonPicker();
                emoticonButtonArea.setVisibility(View.VISIBLE);
            }
        });

        // Only hides the soft keyboard; it does not open the picker.
        emoticonButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.debug("mEmoticonButtonArea Clicked", EditProfileNameActivity.class);
                UiUtils.hideSoftKeyboard(EditProfileNameActivity.this);
            }
        });

        // Same toggle as emoticonButton: hide the picker and show the keyboard, or hide the
        // keyboard and show the picker after 200 ms.
        ImageButton keyboardButton = (ImageButton) findViewById(R.id.keyboard_button);
        if (keyboardButton != null) {
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("mKeyboardButton Clicked", EditProfileNameActivity.class);
                    if (emoticonPickerShown) {
                        hideEmoticonPicker();
                        emoticonButtonArea.setVisibility(View.VISIBLE);
                        // Show soft keyboard
                        UiUtils.showSoftKeyboard(EditProfileNameActivity.this);
                    } else {
                        // Hide soft keyboard
                        UiUtils.hideSoftKeyboard(EditProfileNameActivity.this);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (!emoticonPickerShown) {
                                    emoticonPickerShown = true;
                                    emoticonPicker.setVisibility(View.VISIBLE);
                                    keyboardButtonArea.setVisibility(View.VISIBLE);
                                    emoticonButtonArea.setVisibility(View.GONE);
                                    rootView.requestLayout();
                                }
                            }
                        }, 200);
                    }
                }
            });
        }

        // Final visibility setup. Non-MPC modes show the avatar; CONTACT also hides the
        // change-picture control; the description field appears for every mode except CONTACT. MPC
        // hides the change-picture view and shows the chat icon layout that holds memberCountView.
        if (editType != EditType.MPC) {
            avatarView.setVisibility(View.VISIBLE);
            if (editType == EditType.CONTACT) {
                if (changePictureView != null) {
                    changePictureView.setVisibility(View.GONE);
                }
            }

            if (descriptionEditText != null) {
                if (editType != EditType.CONTACT) {
                    descriptionEditText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            changePictureView.setVisibility(View.GONE);
            View relativeLayout = findViewById(R.id.chat_icon_layout);
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Load the content...
        contentLoader.start();
    }

    /**
     * For every mode except OWNER, shows ic_restore at the field's end while the trimmed text
     * differs from originalName, and clears it with resource id 0 when they match. For example,
     * with an original of "Ann", typing "Anne" shows the icon and deleting the e removes it.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editType != EditType.OWNER) {
                final boolean isSameName = TextUtils.equals(nameEditText.getText().toString().trim(), originalName);
                final int resId = isSameName ? 0 : R.drawable.ic_restore;

                nameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            }
        }
    };

    /**
     * Does nothing unless the picker is shown. Otherwise it clears the flag and hides the picker
     * and keyboard area at once, then requests a relayout of the root after 200 ms.
     */
    private void hideEmoticonPicker() {
        if (emoticonPickerShown) {
            emoticonPickerShown = false;
            emoticonPicker.setVisibility(View.GONE);
            keyboardButtonArea.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    rootView.requestLayout();
                }
            }, 200);
        }
    }

    /**
     * Saves only userUri and the editType name.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("user_uri", userUri);
        // The editType name is stored under the "user_is_self" key, and onRestoreInstanceState
        // parses it back with valueOf.
        outState.putString("user_is_self", editType.toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Android calls this after onCreate, so the restored values replace whatever onCreate derived
     * from the intent.
     */
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        userUri = inState.getString("user_uri");
        editType = EditType.valueOf(inState.getString("user_is_self"));
    }

    @Override
    public void onPause() {
        // Hide soft keyboard
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses nameEditText's window token, so the name field must have been found in onCreate
        // before the activity pauses.
        inputManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        if (contentLoader != null) {
            // Stops model observation while the activity is not in the foreground; onResume starts
            // it again.
            contentLoader.stop();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (nameEditText != null) {
            // Detaches the watcher and drops the reference before the loader is stopped.
            nameEditText.removeTextChangedListener(nameWatcher);
            nameWatcher = null;
        }

        if (contentLoader != null) {
            contentLoader.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus goes to the name field, which through focusListener also shows the emoticon area.
        nameEditText.requestFocus();

        if (contentLoader != null) {
            contentLoader.start();
        }

        // Show soft keyboard
        UiUtils.showSoftKeyboard(EditProfileNameActivity.this);
    }

    /**
     * Hides the keyboard and clears focus on the first touch-down that reaches the root. Returning
     * false leaves the event unconsumed.
     */
    private final View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            Logger.debug("mOnRootTouchListener onTouch", EditProfileNameActivity.class);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                UiUtils.hideSoftKeyboardAndClearFocus(EditProfileNameActivity.this, true);
            }
            return false;
        }
    };

    /**
     * Set only from the group_uri extra in onCreate; every group request and icon change uses it.
     */
    private String groupUri;

    /**
     * Handles the icon picker result without checking requestCode. Code 200 means a built-in icon
     * chosen by position, 300 a custom picture file, and 500 a custom icon change with no file
     * path.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults to "" so that a 500 result or missing extras still send a defined location.
        String pictureLocation = "";
        int position = 0;
        if (data != null) {
            // With null data the avatar is left alone, but the request below still goes out with
            // the defaults. For example, a 200 result with no data sends icon "0".
            if (resultCode == 200) {
                int iconResourceId = data.getIntExtra("group_icon_resource_id", 0);
                avatarView.setContent(iconResourceId);
                position = data.getIntExtra("group_icon_position", 0);
                pictureLocation = "";
            } else if (resultCode == 300) {
                pictureLocation = data.getStringExtra("picture_location");
                if (pictureLocation != null) {
                    Log.i(NAME, "Data is =>" + pictureLocation);
                    if (!TextUtils.isEmpty(pictureLocation)) {
                        // The avatar is updated only for a non-empty path; a null path is reset to
                        // "" so the request below still has a value.
                        avatarView.setContent(ImageUtil.createDrawableFromFile(pictureLocation));
                    }
                } else {
                    pictureLocation = "";
                }
            }
        }
        try {
            final JSONObject jsonEntry = new JSONObject();
            final List<JSONObject> list = new LinkedList<JSONObject>();
            // The chosen icon position is sent as a string inside a "group" list change for
            // groupUri.
            if (resultCode == 200) {
                list.add(jsonEntry.put("uri", groupUri).put("icon", String.valueOf(position)));
                Alaskaki.getAppModel();
                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListChange(list, "group"));
            } else if (resultCode == 300 || resultCode == 500) {
                Alaskaki.getAppModel();
                Alaskaki.getUiModels().sendRequest(
                        GroupStore.DefaultGroupListener.groupCustomIconChange(pictureLocation, groupUri)
                );
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
