/*
 * Lets the user write one text message and send it as a broadcast to a chosen set of contacts. The
 * chosen contact uris live in the observable list selectedUris, which is shown as tags in a grid.
 * Text typed into the input field becomes filterText, which narrows a filtered contact list shown
 * as suggestions. Picking a suggestion, or returning from the contact picker, adds uris to the
 * selection. Two monitors, started in onResume and stopped in onPause, set the suggestion list's
 * visibility and the send button's enabled state from these observable values. The emoticon and
 * keyboard buttons share the emoticonShown flag and a Handler that delays picker and layout
 * changes by 200 ms.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Contact;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.FilteredList;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.CustomGridView;
import com.norvanor.ui.CustomListView;
import com.norvanor.ui.EmoticonPicker;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.ObservableList;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BroadcastActivity extends BaliWatchedActivity {
    SafeValidator messageManager;

    private ButtonToolbar toolbar;

    // Target invitation selection
    final ObservableList<String> selectedUris = new ObservableList<>();
    /**
     * Uri of the tag the user last tapped in the grid, or the empty string when none is tapped;
     * bindView compares each tag's uri with it to decide which tag is activated and shows its
     * delete button.
     */
    final ObservableValue<String> selectedUri = new ObservableValue<>("");
    private CustomGridView selectedGrid;
    private SelectedContactsAdapter selectedAdapter;

    // Auto-complete
    private CustomListView suggestionList;
    private EditText inputField;
    private LinearLayout addContactButton;
    /**
     * Contacts from the data model, kept only when matches accepts them; matches reads both
     * filterText and selectedUris.
     */
    private FilteredList<Contact> contactSource;
    private SuggestionAdapter suggestionAdapter;

    // Message input
    private EditText messageField;

    // Emoticon views/state
    ViewGroup rootView;
    EmoticonPicker emoticonPicker;
    LinearLayout keyboardButtonArea;
    LinearLayout emoticonButtonArea;
    private ImageButton emoticonButton;
    private ImageButton keyboardButton;
    private final Handler handler = new Handler();
    /**
     * True while the emoticon picker is visible. Both toggle buttons and hideEmoticonPicker read
     * and write it, and the delayed runnables check it again before showing the picker.
     */
    boolean emoticonShown = false;
    private ToolbarStyler toolbarHelper = null;

    /**
     * Attached to the root layout: a press anywhere on it hides the keyboard and clears focus.
     * Returning false means the touch is not reported as consumed.
     */
    private final View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.logGesture("mOnRootTouchListener onTouch", BroadcastActivity.class);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                UiUtils.hideSoftKeyboardAndClearFocus(BroadcastActivity.this, true);
            }
            return false;
        }
    };

    /**
     * One listener shared by the toolbar cancel button, the toolbar send button and the
     * add-contact button; it acts on the clicked view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logGesture("mOnClickListener Clicked: " + v.getId(), BroadcastActivity.class);
            switch (v.getId()) {
                case R.id.toolbar_cancel_button:
                    finish();
                    break;
                case R.id.toolbar_done_button:
                    // If an ObservableException is thrown anywhere in this block, the catch
                    // discards it, so the toast and finish are skipped and the screen stays open.
                    try {
                        // Copies the current selection into a plain list; the list's size also
                        // picks the plural form of the toast text.
                        ArrayList<String> uris = new ArrayList<>();
                        for (String uri : selectedUris.getItems()) {
                            uris.add(uri);
                        }
                        BbmdsModel model = Alaskaki.getDataModel();
                        ApiClient.Requests.TextMessage request = BbmdsModel.DefaultModel.textMessage(
                                messageField.getText().toString(), uris);
                        // Marks the text message request as a broadcast before it is handed to the
                        // data model.
                        request.put("broadcast", true);
                        model.sendRequest(request);
                        // The count is passed twice, once to choose the plural form and once as
                        // the format argument; for example, three selected uris give the form for
                        // 3, with 3 filled into the text.
                        final String msg = getResources().getQuantityString(
                                R.plurals.broadcast_activity_done, uris.size(), uris.size());
                        UiUtils.showToast(BroadcastActivity.this, msg);
                        finish();
                    } catch (ObservableException e) {
                        // Skip broadcast when catch exception
                    }
                    break;
                case R.id.broadcast_contact_add:
                    // Select contacts from list
                    try {
                        // Create contact exclusion list
                        List<String> uris = new ArrayList<>();
                        for (String uri : selectedUris.getItems()) {
                            uris.add(uri);
                        }

                        // Make and start intent
                        final Intent intent = new Intent(BroadcastActivity.this, SelectContactActivity.class);
                        intent.putStringArrayListExtra("com.norvanor.excludedcontacts",
                                new ArrayList<>(uris));
                        intent.putExtra("com.norvanor.showphonecontacts", false);
                        intent.putExtra("com.norvanor.showifbusy", true);
                        intent.putExtra("com.norvanor.selectforbroadcast", true);
                        intent.putExtra("com.norvanor.showStartChatFromPin", false);
                        // Request code 0 is the only code that onActivityResult handles, so the
                        // picker's result is merged into the selection there.
                        BroadcastActivity.this.startActivityForResult(intent, 0);
                    } catch (ObservableException e) {
                        // Adding contact fail
                    }
                    break;
                default:
                    // Not interested
            }
        }
    };

    private final AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.logGesture("mGridOnItemClickListener onItemClick", BroadcastActivity.class);
            // Setting selectedUri is what makes bindView activate that tag and show its delete
            // button.
            selectedUri.setValue((String) selectedAdapter.getItem(position));
        }
    };

    private final AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.logGesture("mListOnItemClickListener onItemClick", BroadcastActivity.class);
            Contact contact = (Contact) suggestionAdapter.getItem(position);
            // Goes through addSelectedUri, so a contact that is already selected is not added
            // twice.
            addSelectedUri(contact.uri);

            // Clear the input and the filter after picking a suggestion
            inputField.setText(getResources().getString(R.string.blank));
            // Empties the filter, so filterVisibilityUpdater hides the suggestion list.
            filterText.setValue("");
        }
    };

    /**
     * Mirrors the text of the contact input field. Both the contact filter's matches and
     * filterVisibilityUpdater read it.
     */
    private final ObservableValue<String> filterText = new ObservableValue<>("");

    private final TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.logGesture("afterTextChanged", BroadcastActivity.class);
            filterText.setValue(inputField.getText().toString());
        }
    };

    /**
     * Shows the suggestion list only while the filter is non-empty and at least one contact passes
     * it. For example, typing "zz" when no unselected contact's name contains "zz" leaves the list
     * hidden.
     */
    private final ObservableMonitor filterVisibilityUpdater = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            if (!filterText.get().isEmpty()) {
                suggestionList.setVisibility(contactSource.getItems().size() == 0 ? View.GONE : View.VISIBLE);
            } else {
                suggestionList.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mirrors the text of the message field for sendButtonUpdater.
     */
    private final ObservableValue<String> messageText = new ObservableValue<>("");

    /**
     * Enables send only when at least one uri is selected and the message is non-empty. Only the
     * length is checked, so a message of spaces counts as non-empty.
     */
    private final ObservableMonitor sendButtonUpdater = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            toolbar.setPositiveButtonEnabled(selectedUris.getItems().size() > 0 &&
                    messageText.get().length() > 0);
        }
    };

    private final TextWatcher messageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Updated in onTextChanged, so messageText holds the field's new text after every
            // edit.
            messageText.setValue(messageField.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Attached to the message field. Losing focus hides the emoticon picker and the emoticon
     * button area; gaining focus shows the button area and the keyboard.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideEmoticonPicker();
                emoticonButtonArea.setVisibility(View.GONE);
            } else {
                emoticonButtonArea.setVisibility(View.VISIBLE);
                UiUtils.showSoftKeyboard(BroadcastActivity.this);
            }
        }
    };

    public BroadcastActivity(){
        // The modules are registered in the constructor, which runs before onCreate.
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view is looked up or any listener is set.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_send_broadcast);

        toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        toolbar.setTitle(getResources().getString(R.string.broadcast_activity_title));
        toolbar.setPositiveButtonLabel(getResources().getString(R.string.invite_send_button));
        // Send starts disabled; only sendButtonUpdater enables it, once it starts in onResume.
        toolbar.setPositiveButtonEnabled(false);
        toolbar.setNegativeButtonOnClickListener(clickListener);
        toolbar.setPositiveButtonOnClickListener(clickListener);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyButtonToolbarStyle(toolbar, false);
        setupToolbarBack(toolbar);

        // The grid adapter takes selectedUris itself as its source, so adds to and removals from
        // that list are what the grid binds.
        selectedAdapter = new SelectedContactsAdapter(selectedUris, this);
        selectedGrid = (CustomGridView) findViewById(R.id.broadcast_grid);
        selectedGrid.setAdapter(selectedAdapter);
        selectedGrid.setOnItemClickListener(gridItemClickListener);

        rootView = (ViewGroup)findViewById(R.id.activity_send_broadcast_root);
        rootView.setOnTouchListener(rootTouchListener);
        messageField = (EditText) findViewById(R.id.broadcast_message);
        messageField.addTextChangedListener(messageTextWatcher);
        messageField.setOnFocusChangeListener(focusListener);
        // Tapping the message field closes the emoticon picker and brings back the emoticon button
        // area.
        messageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("on click broadcast message edit text", BroadcastActivity.class);
                hideEmoticonPicker();
                emoticonButtonArea.setVisibility(View.VISIBLE);
            }
        });

        // Limits the message field to 2000 characters.
        MaxLengthTextWatcher.attach(messageField, 2000);

        inputField = (EditText) findViewById(R.id.broadcast_input);
        inputField.addTextChangedListener(inputTextWatcher);

        addContactButton = (LinearLayout) findViewById(R.id.broadcast_contact_add);
        addContactButton.setOnClickListener(clickListener);

        // A contact passes when its user's display name, lowercased with Locale.US, contains the
        // lowercased filter text, and the user's uri is not already selected. For example, the
        // filter "Jo" becomes "jo", which is found in "john". An empty filter passes every
        // unselected contact, but the suggestion list is hidden then.
        contactSource = new FilteredList<Contact>(Alaskaki.getDataModel().observeContact()) {
            @Override
            public boolean matches(Contact contact) throws ObservableException {
                UserProfile user = Alaskaki.getDataModel().getUser(contact.uri);

                String name = filterText.get().toLowerCase(Locale.US);
                return ConversationText.rawName(user).toLowerCase(Locale.US).contains(name) &&
                        !selectedUris.getItems().contains(user.uri);
            }
        };

        suggestionAdapter = new SuggestionAdapter(contactSource, this);
        suggestionList = (CustomListView) findViewById(R.id.broadcast_contact_suggestion);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(listItemClickListener);

        keyboardButtonArea = (LinearLayout)findViewById(R.id.keyboard_button_area);
        emoticonButtonArea = (LinearLayout)findViewById(R.id.emoticon_button_area);

        // The emoticon button area stays hidden until the message field gains focus.
        emoticonButtonArea.setVisibility(View.GONE);

        emoticonPicker = (EmoticonPicker)findViewById(R.id.emoticon_picker);
        emoticonPicker.setEmoticonPickerListener(new EmoticonPicker.EmoticonPickerListener(){
            @Override
            public void onEmoticonSelected(String emoticon) {
                if (messageField != null) {
                    EmoticonPicker.insertEmoticon(messageField, emoticon);
                }
            }
        });

        // Toggles between keyboard and picker. If the picker is showing, it is hidden and the
        // keyboard comes back. Otherwise the keyboard is hidden and the picker is shown later.
        emoticonButton = (ImageButton)findViewById(R.id.emoticon_button);
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.logGesture("mEmoticonButton Clicked", BroadcastActivity.class);
                if(emoticonShown){
                    hideEmoticonPicker();
                    emoticonButtonArea.setVisibility(View.VISIBLE);
                    UiUtils.showSoftKeyboard(BroadcastActivity.this);
                }else {
                    UiUtils.hideSoftKeyboard(BroadcastActivity.this);
                    // The picker appears 200 ms after the keyboard hide request. Two taps within
                    // that window each post a runnable; the flag check makes the second runnable
                    // do nothing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!emoticonShown) {
                                emoticonShown = true;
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

        keyboardButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mKeyboardButtonArea Clicked", BroadcastActivity.class);
                hideEmoticonPicker();
                emoticonButtonArea.setVisibility(View.VISIBLE);
            }
        });

        emoticonButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mEmoticonButtonArea Clicked", BroadcastActivity.class);
                UiUtils.hideSoftKeyboard(BroadcastActivity.this);
            }
        });

        keyboardButton = (ImageButton)findViewById(R.id.keyboard_button);
        // Performs the same toggle as the emoticon button, with the same 200 ms delayed show.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("mKeyboardButton Clicked", BroadcastActivity.class);
                if(emoticonShown){
                    hideEmoticonPicker();
                    emoticonButtonArea.setVisibility(View.VISIBLE);
                    UiUtils.showSoftKeyboard(BroadcastActivity.this);
                } else {
                    UiUtils.hideSoftKeyboard(BroadcastActivity.this);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!emoticonShown) {
                                emoticonShown = true;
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

        // The excludeduris extra preloads the selection. Each uri passes through addSelectedUri,
        // so repeated uris end up once.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final ArrayList<String> uriList = extras.getStringArrayList("com.norvanor.excludeduris");
            if (uriList != null) {
                for (String uri : uriList) {
                    addSelectedUri(uri);
                }
                selectedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Secondary util method for adding the selected uri to required list.
     *
     * @param uri The uri to be added to selectedUris
     */
    private void addSelectedUri(String uri) {
        // Duplicates are skipped: adding "a" twice leaves a single "a" in the list.
        ObservableList<String> selectedUris = this.selectedUris;
        boolean exists = uri != null && selectedUris.items.contains(uri);
        if (!exists) {
            this.selectedUris.add(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set focus to the input text field and show keyboard
        inputField.requestFocus();
        UiUtils.showSoftKeyboard(this);
        // The monitors run only between onResume and onPause, so they never update views while the
        // activity is paused.
        filterVisibilityUpdater.start();
        sendButtonUpdater.start();
    }

    /**
     * Does nothing when the picker is already hidden. It does not restore emoticonButtonArea; each
     * caller sets that itself. The layout request runs 200 ms later.
     */
    private void hideEmoticonPicker(){
        if(emoticonShown){
            emoticonShown = false;
            emoticonPicker.setVisibility(View.GONE);
            keyboardButtonArea.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.requestLayout();
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        filterVisibilityUpdater.stop();
        sendButtonUpdater.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the add-contact request (code 0) is handled. The returned uris are merged through
        // addSelectedUri, so ones already selected are not repeated.
        if (resultCode == RESULT_OK && requestCode == 0) {
            ArrayList<String> uris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
            for (String uri : uris) {
                addSelectedUri(uri);
            }
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one tag per selected uri, showing the user's display name. Only the tag whose uri
     * equals selectedUri is activated and shows its delete button.
     */
    public final class SelectedContactsAdapter extends ObservableValueAdapter {
        private final LayoutInflater inflater;

        final class TagHolder{
            InlineImageTextView nameView;
            ImageView deleteButton;
        }

        public SelectedContactsAdapter(Value<List<String>> source, Context context) {
            super(source);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getKey(Object key) {
            // The uri string itself serves as the item's key.
            return (String)key;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call without reusing convertView. It stores the holder
            // as the view's tag, and bindView reads it back from there.
            TagHolder holder = new TagHolder();
            View view = inflater.inflate(R.layout.list_invite_tag, parent, false);
            holder.nameView = (InlineImageTextView) view.findViewById(R.id.list_invite_target_name);
            holder.deleteButton = (ImageView) view.findViewById(R.id.list_invite_target_delete);
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Object data) throws ObservableException {
            String uri = (String)data;
            TagHolder holder = (TagHolder)view.getTag();
            UserProfile profile = Alaskaki.getDataModel().getUser(uri);
            // At most one tag matches, because selectedUri holds a single uri; the empty string
            // matches none.
            boolean selected = uri.equals(selectedUri.get());

            view.setActivated(selected);
            holder.nameView.setText(ConversationText.rawName(profile));
            holder.deleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind and captures this tag's uri. A click
            // deactivates the parent row, removes the uri from the selection and clears
            // selectedUri, so no tag stays selected.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logGesture("deleteButton Clicked", BroadcastActivity.class);
                    ((View)v.getParent()).setActivated(false);
                    selectedUris.remove(uri);
                    selectedUri.setValue("");
                }
            });
        }
    }

    /**
     * Lists the contacts that pass the filter, keyed by contact uri, and shows each one's display
     * name.
     */
    public final class SuggestionAdapter extends ObservableValueAdapter implements ListAdapter {
        private final LayoutInflater inflater;

        final class SuggestionHolder {
            RelativeLayout rootLayout;
            InlineImageTextView nameView;
        }

        public SuggestionAdapter(final Value<List<Contact>> source, final Context context) {
            super(source);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getKey(final Object key) {
            Contact contact = (Contact)key;
            return contact.uri;
        }

        @Override
        public View createView(final int position, final View convertView, final ViewGroup parent) {
            SuggestionHolder holder = new SuggestionHolder();
            final View view = inflater.inflate(R.layout.list_item_broadcast_suggestion, parent, false);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.list_item_broadcast_suggestion_root);
            holder.nameView = (InlineImageTextView) view.findViewById(R.id.list_item_broadcast_suggestion_name);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(final View view, final Object data) throws ObservableException {
            Contact contact = (Contact)data;
            SuggestionHolder holder = (SuggestionHolder) view.getTag();
            // The name is looked up through the data model by the contact's uri, just as the
            // filter does for matching.
            UserProfile profile = Alaskaki.getDataModel().getUser(contact.uri);
            holder.nameView.setText(ConversationText.rawName(profile));
        }
    }
}
