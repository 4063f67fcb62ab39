/*
 * Lets the user name a new list in the current group and sends a create request to GroupStore,
 * either from the keyboard's done action or from the toolbar's positive button; both run the same
 * steps. Before sending, it takes a snapshot of the uris of the group's existing lists. If the
 * launching intent asked for auto-start, a ConditionalMonitor condition re-queries the group's
 * lists until one appears whose uri is not in the snapshot, then opens NewListItemActivity for
 * that list and finishes. Otherwise the screen closes right after sending. groupUri is used
 * throughout but is not assigned here.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.ActivityModule;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class NewListActivity extends BaliGroupActivity {
    /**
     * Name of the boolean intent extra read in onCreate; a missing extra counts as false.
     */
    public static String autoStartExtraName = "auto_start_list_item_screen";
    private EditText listTitleField;
    private ButtonToolbar buttonToolbar;
    private boolean autoStartItemScreen;
    private ToolbarStyler toolbarController = null;

    // The text watcher for the list name.
    final TextWatcher titleTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The create button starts disabled and is enabled only while the title has non-blank
            // text.
            buttonToolbar.setPositiveButtonEnabled(!UiUtils.isBlankText(listTitleField));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
    };
    SafeValidator messageHelper;

    public NewListActivity() {
        register(new ActivityModule());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        // Read before the layout is set, because both create paths check it when deciding whether
        // to wait for the new list.
        autoStartItemScreen = getIntent().getBooleanExtra(autoStartExtraName, false);
        setContentView(R.layout.activity_new_list);
        listTitleField = (EditText) findViewById(R.id.list_title);
        if (listTitleField != null) {
            listTitleField.addTextChangedListener(titleTextWatcher);

            listTitleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                    // Only IME_ACTION_DONE is handled. It returns true even when the name is
                    // blank, so the done key is consumed without creating anything; any other
                    // action returns false and gets the default handling.
                    boolean doneEditing = (actionID == EditorInfo.IME_ACTION_DONE);
                    // Create the list when the done action is pressed
                    if (doneEditing) {
                        GroupStore groupStore = Alaskaki.getUiModels();
                        final String name = listTitleField.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            // The snapshot is taken before sendRequest, so the list about to be
                            // created cannot be in it and findNewList can pick it out later.
                            final List<Object> knownListUris = currentListUris();
                            groupStore.sendRequest(GroupStore.DefaultGroupListener.groupListStartNew(groupUri, name));
                            if (autoStartItemScreen) {
                                // Because the list is created asynchronously, the screen waits
                                // until the group reports a list that was not there before the
                                // request, then opens that list.
                                ConditionalMonitor.startWatching(new Condition() {
                                    @Override
                                    public boolean test() throws ObservableException {
                                        GroupListEntity newList = findNewList(knownListUris);
                                        boolean found = newList != null;
                                        if (found) {
                                            // Open the newly created list
                                            Intent NewItemIntent = new Intent(NewListActivity.this, NewListItemActivity.class);
                                            // newList is safe here because found guarantees it
                                            // is not null.
                                            NewItemIntent.putExtra("listUri", newList.uri);
                                            NewItemIntent.putExtra("groupUri", groupUri);
                                            startActivity(NewItemIntent);
                                            finish();
                                        }
                                        // Returns false while no new list has appeared, so the
                                        // monitor can test the condition again.
                                        return found;
                                    }
                                });
                            } else {
                                finish();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // Caps the title at 512 characters. It is attached after the text watcher above, on the
        // same field.
        MaxLengthTextWatcher.attach(listTitleField, 512);

        buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        buttonToolbar.setTitle(getResources().getString(R.string.group_add_list_title));
        buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.create));
        // Disabled until titleTextWatcher sees a non-blank title.
        buttonToolbar.setPositiveButtonEnabled(false);

        buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logGesture("mButtonToolbar NegativeButton Clicked",
                        NewListActivity.class);
                finish();
            }
        });

        buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logGesture("mButtonToolbar PositiveButton Clicked",
                        NewListActivity.class);
                // Create the new list.
                GroupStore groupStore = Alaskaki.getUiModels();
                String name = listTitleField.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    // Same steps as the done action: snapshot the uris, send the request, then
                    // either wait for the new list or close.
                    final List<Object> knownListUris = currentListUris();
                    groupStore.sendRequest(GroupStore.DefaultGroupListener.groupListStartNew(groupUri, name));
                    if (autoStartItemScreen) {
                        ConditionalMonitor.startWatching(new Condition() {
                            @Override
                            public boolean test() throws ObservableException {
                                GroupListEntity newList = findNewList(knownListUris);
                                boolean found = newList != null;
                                if (found) {
                                    // Open the newly created list
                                    Intent NewItemIntent = new Intent(NewListActivity.this, NewListItemActivity.class);
                                    NewItemIntent.putExtra("listUri", newList.uri);
                                    NewItemIntent.putExtra("groupUri", groupUri);
                                    startActivity(NewItemIntent);
                                    finish();
                                }
                                return found;
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        });

        // The toolbar style is applied before setupToolbarBack wires the back control on the same
        // toolbar.
        toolbarController = new ToolbarStyler(this, buttonToolbar);
        toolbarController.applyButtonToolbarStyle(buttonToolbar, false);
        setupToolbarBack(buttonToolbar);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Collects the uri of every list the store currently returns for groupUri. The result is a
     * List<Object> so that findNewList can test membership with contains, which relies on equals.
     */
    private List<Object> currentListUris() {
        List<Object> uris = new ArrayList<>();
        for (GroupListEntity entity : Alaskaki.getUiModels().queryGroupLists(groupUri).get()) {
            uris.add(entity.uri);
        }
        return uris;
    }

    /**
     * Returns the first listed entity whose uri is not among knownUris, or null if there is none.
     * Example: known [a, b] and current [a, b, c] returns c. If several new lists exist, the first
     * in query order wins.
     */
    private GroupListEntity findNewList(List<Object> knownUris) throws ObservableException {
        for (GroupListEntity entity : Alaskaki.getUiModels().queryGroupLists(groupUri).get()) {
            if (!knownUris.contains(entity.uri)) {
                return entity;
            }
        }
        return null;
    }
}
