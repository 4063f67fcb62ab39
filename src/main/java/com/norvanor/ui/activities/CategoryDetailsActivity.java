/*
 * Runs a screen that creates a new contact category or edits an existing one, choosing the mode by
 * whether the launching intent carries a category id. Member user URIs are kept in selectedMembers
 * and removedMembers, and memberLoader turns them into a name-sorted list of profiles that the
 * adapter and the member title read. For an existing category, the first load also fills the name
 * field and seeds the selection from the data store. Contacts are added through
 * SelectContactsActivity and come back via onActivityResult into updateSelectedMembers, while
 * removal uses the adapter's multi-select action mode. Edits to an existing category are sent on
 * back press; a new category is sent from the confirm menu item once the category list has loaded.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.adapters.trackers.ContactCategoryEvents;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.BbmdsModel.ValueSet;
import com.norvanor.chat.CategoryContact;
import com.norvanor.chat.ContactCategory;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.MultiSelectAdapter;
import com.norvanor.util.CategoryHelper;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailsActivity extends BaliWatchedActivity {

    /**
     * Ordered set of user URIs now in the category; display order comes from the sort in
     * memberLoader, not from this set. updateSelectedMembers replaces the whole set rather than
     * changing it in place.
     */
    public LinkedHashSet<String> selectedMembers = new LinkedHashSet<>();
    /**
     * URIs dropped during this session. onBackPressed moves them to the default category, and
     * compute never re-adds a stored member that is listed here.
     */
    public LinkedHashSet<String> removedMembers = new LinkedHashSet<>();
    /**
     * Stays null until the first successful load of an existing category, which marks the name
     * field as not yet filled; onBackPressed compares against it to decide whether a rename
     * request is needed.
     */
    public String originalCategoryName;
    /**
     * -1 means create mode; any other value is the category being edited. It decides the toolbar
     * title, whether the confirm menu appears and which save path runs.
     */
    public long categoryId = -1L;

    @BindView(R.id.main_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.category_member_title)
    TextView mMembersTitle;

    @BindView(R.id.category_name)
    EditText mCategoryName;

    @BindView(R.id.text_input_layout)
    TextInputLayout mTextInputLayout;

    @BindView(R.id.category_member_list)
    RecyclerView mRecyclerView;

    @Inject
    BbmdsModel dataStore;

    @Inject
    EventTracker eventTracker;

    CategoryMembersAdapter membersAdapter;

    /**
     * Recomputed on refresh; its result is the list the adapter shows and the count onResume
     * displays.
     */
    public DerivedList<UserProfile> memberLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        // Injection has to happen before memberLoader computes, because compute reads dataStore.
        getActivityComponent().inject(this);

        // Views are bound before memberLoader exists, since compute writes to mTextInputLayout,
        // mCategoryName and mMembersTitle.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras categoryId keeps -1 and the screen is in create mode.
        if (bundle != null) {
            categoryId = bundle.getLong("categoryDetailsActivity_category_id");
        }

        memberLoader = new DerivedList<UserProfile>() {
            @Override
            protected List<UserProfile> compute() throws ObservableException {
                // Only in edit mode does compute pull the stored name and members; create mode
                // works from selectedMembers alone.
                if (categoryId != -1) {
                    final String id = String.valueOf(categoryId);
                    ContactCategory contactCategory = dataStore.getCategory(id);
                    // If the category is not known as existing yet, nothing is seeded and the list
                    // is empty for this pass.
                    if (contactCategory.exists != TriState.YES) {
                        return Collections.emptyList();
                    }
                    String catName = contactCategory.name;
                    // Filled only once, so a later recompute does not overwrite a name the user
                    // has typed.
                    if (originalCategoryName == null) {
                        // Turning off the hint animation makes the label jump straight to its
                        // raised position while the text is set from code.
                        mTextInputLayout.setHintAnimationEnabled(false);
                        mCategoryName.setText(catName);
                        mTextInputLayout.setHintAnimationEnabled(true);

                        originalCategoryName = catName;
                    }

                    List<CategoryContact> listMembers = dataStore.observeCategoryContents(id).getItems();
                    for(CategoryContact c: listMembers) {
                        // Only existing stored members are added, and never one the user removed,
                        // so a refresh cannot bring a removed member back.
                        if (c.exists == TriState.YES && !selectedMembers.contains(c.userUri) && !removedMembers.contains(c.userUri)) {
                            selectedMembers.add(c.userUri);
                        }
                    }
                }

                if (mMembersTitle != null) {
                    // The count here is the number of selected URIs, which can be larger than the
                    // number of profiles shown after the shareState filter below.
                    mMembersTitle.setText(getResources().getString(R.string.category_members_number, selectedMembers.size()));

                }

                List<UserProfile> members;
                if (!selectedMembers.isEmpty()) {
                    members = new ArrayList<>();
                    for (String name : selectedMembers) {
                        if (!TextUtils.isEmpty(name)) {
                            UserProfile member = dataStore.getUser(name);
                            // Profiles whose shareState is not YES are left out of the display but
                            // stay in selectedMembers.
                            if (member.shareState == TriState.YES && !removedMembers.contains(name))  {
                                members.add(member);
                            }
                        }
                    }

                    // Case-insensitive order by raw name, so "alice" sorts before "Bob".
                    Collections.sort(members, new Comparator<UserProfile>() {
                        @Override
                        public int compare(UserProfile c1, UserProfile c2) {
                            return ConversationText.rawName(c1).compareToIgnoreCase(ConversationText.rawName(c2));
                        }
                    });
                } else {
                    members = Collections.emptyList();
                }
                return members;
            }
        };

        if (categoryId == -1) {
            String addToolbarTitle = getString(R.string.category_add_screen_title);
            setupToolbarWithTitle(mToolbar, addToolbarTitle);
        } else {
            String editToobarTitle = getString(R.string.category_edit_screen_title);
            setupToolbarWithTitle(mToolbar, editToobarTitle);
        }

        // The adapter reads its items from memberLoader, which must be created before this point.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        membersAdapter = new CategoryMembersAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(membersAdapter);
        mRecyclerView.setLayoutManager(llm);
    }

    /**
     * Ends any multi-select first, then opens the contact picker with request code 100, pre-filled
     * with the current selection.
     */
    public void onEditMembersClicked(View v) {
        membersAdapter.finishActionMode();
        membersAdapter.clear();

        if (this != null && !isFinishing()) {
            Intent intent = new Intent(CategoryDetailsActivity.this, SelectContactsActivity.class);
            // The extra is sent only for a non-empty selection.
            if (!selectedMembers.isEmpty()) {
                intent.putExtra("com.norvanor.selectedcontactsurisextra",
                        new ArrayList<String>(selectedMembers));
            }
            eventTracker.initialize(ContactCategoryEvents.categoriesAddMemberNext);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the selection as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            if (data.hasExtra("com.norvanor.selectedcontactsuris")) {
                ArrayList<String> members = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
                // The picker's list replaces the selection; URIs it omits are recorded as removed
                // by updateSelectedMembers.
                updateSelectedMembers(new LinkedHashSet<>(members));
                // The list is refreshed again here and the adapter is redrawn so the new members
                // show.
                memberLoader.computed.refresh();
                membersAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves a changed name and the member changes of an existing category; removed members go to the default category.
     */
    @Override
    public void onBackPressed() {
        // The name is trimmed, so "  Work " is compared and sent as "Work".
        String name = mCategoryName.getText().toString().trim();

        if (categoryId != -1) {
            try {
                // A rename is sent only when the name is non-empty, differs from the loaded name
                // and is not already used according to CategoryHelper; otherwise the name edit is
                // dropped without notice.
                if (!TextUtils.isEmpty(name) && !name.equals(originalCategoryName)
                        && !CategoryHelper.categoryExists(name)) {
                    JSONObject nameJson = new JSONObject();
                    List<JSONObject> catList = new LinkedList<>();
                    nameJson.put("name", name)
                            .put("id", categoryId);
                    catList.add(nameJson);
                    dataStore.sendRequest(DefaultModel.requestListChange(catList, "category"));
                }

                // The full current selection is sent for this category, not only the added
                // members.
                dataStore.sendRequest(DefaultModel.requestChangeCategory(new ArrayList<>(selectedMembers),
                        categoryId));

                final String defaultCategory = "defaultCategory";
                // optInt returns 0 when the global has no "value" key.
                long defaultCategoryId = dataStore.getGlobal(defaultCategory).data.optInt("value");
                // Removed members are assigned to the default category rather than left without
                // one.
                dataStore.sendRequest(DefaultModel.requestChangeCategory(new ArrayList<>(removedMembers),
                        defaultCategoryId));
            } catch (JSONException e) {
                Logger.error(e, "Change category info error.");
            }
        }

        // Back always proceeds, and in create mode nothing is saved on this path.
        super.onBackPressed();
    }

    /**
     * Marks every old member missing from newMembers as removed, takes any re-added member out of
     * removedMembers, then swaps in the new set and refreshes. Example: selected {a,b,c}, new
     * {b,d}, removed {d} leaves removed {a,c} and selected {b,d}.
     */
    public final void updateSelectedMembers(LinkedHashSet<String> newMembers) {
        for (String member : selectedMembers) {
            if (!newMembers.contains(member)) {
                removedMembers.add(member);
            }
        }

        for (String member : newMembers) {
            if (removedMembers.contains(member)) {
                removedMembers.remove(member);
            }
        }

        // The caller's set is kept by reference from here on.
        selectedMembers = newMembers;
        memberLoader.computed.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the size of the filtered profile list, whereas compute writes the count of selected
        // URIs.
        mMembersTitle.setText(getResources().getString(R.string.category_members_number, memberLoader.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item exists only in create mode; edits are saved on back press instead.
        if (categoryId == -1) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_category_details, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.category_details_confirm: {
                final String name = mCategoryName.getText().toString().trim();
                // An empty name does nothing and reports the item as not handled.
                if (TextUtils.isEmpty(name)) {
                    return false;
                }

                // Waits until all categories are loaded, then creates the new category unless the name is taken
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public boolean test() throws ObservableException {
                        // A category still in the MAYBE state makes test return false, so no
                        // duplicate check runs on a partial list.
                        List<ContactCategory> categories = dataStore.getCategories(ValueSet.third).getItems();
                        for (ContactCategory category : categories) {
                            if (category.exists == TriState.MAYBE) {
                                return false;
                            }

                            String categoryName = ConversationText.categoryLabel(category).trim();
                            // Matching ignores case and surrounding spaces, so "work" clashes with
                            // " Work "; returning true here leaves the screen open with a
                            // snackbar.
                            if (name.equalsIgnoreCase(categoryName)) {
                                UiUtils.showSnackbarDefault(CategoryDetailsActivity.this,
                                        getString(R.string.contact_add_category_already_exists));
                                return true;
                            }
                        }

                        // The new category takes its id from CategoryHelper before the add request
                        // is built.
                        long id = CategoryHelper.nextCategoryId();
                        JSONObject nameJson = new JSONObject();
                        List<JSONObject> catList = new LinkedList<>();
                        try {
                            nameJson.put("name", name)
                                    .put("canDelete", true)
                                    .put("id", id);
                            catList.add(nameJson);
                            // The category is added before its members are assigned to the new id.
                            dataStore.sendRequest(DefaultModel.requestListAdd(catList, "category"));

                            dataStore.sendRequest(DefaultModel.requestChangeCategory(new ArrayList<>(selectedMembers),
                                    id));
                        } catch (JSONException e) {
                            Logger.error(e, "add new category error");
                        }
                        // The screen closes after a create attempt even if a JSON error was
                        // logged.
                        finish();
                        return true;
                    }
                });
                break;
            }
            default:
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Member list with multi-selection; selection state lives in MultiSelectAdapter, where getSize
     * gives the number of selected items and getItems the selected profiles.
     */
    final class CategoryMembersAdapter extends MultiSelectAdapter {

        public CategoryMembersAdapter(final Context context, final RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public ItemBinder<UserProfile> createItemHolder(ViewGroup parent, int viewType) {
            return new MemberViewHolder();
        }

        @Override
        public Object getItem(final int position) {
            return itemAt(position);
        }

        private UserProfile itemAt(final int position) {
            // Returns null when the loader is missing or the position is past the end, for example
            // position 3 in a list of 3.
            if (memberLoader == null || getItemCount() == 0 || position >= getItemCount()) {
                return null;
            } else {
                return memberLoader.get().get(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(final int position) {
            final UserProfile item = itemAt(position);
            // The stable id is the profile's hashCode, or 0 when there is no item.
            return item != null ? item.hashCode() : 0;
        }

        @Override
        public int getItemCount() {
            // An empty list reports 0, otherwise the list size.
            return memberLoader.get().isEmpty() ? 0 : memberLoader.get().size();
        }

        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            final MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.menu_category_details_action_mode, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            boolean result;
            switch (item.getItemId()) {
                case R.id.actionmode_menu_category_delete: {
                    if (membersAdapter != null) {
                        // Number of rows the user has selected.
                        final int count = membersAdapter.getSize();
                        // All members selected in an existing category: offer to delete the category
                        if (count == membersAdapter.getItemCount() && categoryId != -1) {
                            // Confirming deletes the whole category and closes the screen, so the
                            // back-press save does not run.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryDetailsActivity.this, R.style.BBMAppTheme_dialog);
                            builder.setTitle(R.string.remove_category_all_members_dialog_title)
                                    .setMessage(R.string.remove_category_all_members_dialog_msg)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.confirm_remove_category_all_members, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            if (categoryId != -1) {
                                                CategoryHelper.deleteCategoryById(categoryId);
                                                eventTracker.initialize(ContactCategoryEvents.categoriesRemoveMember);
                                                finish();
                                            }
                                        }
                                    })
                                    .create();
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else if (membersAdapter != null) {
                            // Reached for a partial selection, or for any selection in create
                            // mode.
                            final int selectedCount = membersAdapter.getSize();
                            if (selectedCount > 0) {
                                String message;
                                // For one selected member the message names that member; for more
                                // it shows the count, so 3 selected passes quantity 3 and the
                                // argument 3.
                                if (selectedCount == 1) {
                                    String member = ((UserProfile) membersAdapter.getItems().get(0)).displayName;
                                    message = getResources().getQuantityString(
                                            R.plurals.remove_category_members_dialog_msg, selectedCount,
                                            member);
                                } else {
                                    message = getResources().getQuantityString(
                                            R.plurals.remove_category_members_dialog_msg, selectedCount,
                                            selectedCount);
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(CategoryDetailsActivity.this, R.style.BBMAppTheme_dialog);
                                builder.setTitle(R.string.remove_category_member_dialog_title)
                                        .setMessage(message)
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                if (membersAdapter != null) {
                                                    // The selected profiles are turned into URIs to
                                                    // compare against selectedMembers.
                                                    List<UserProfile> members = membersAdapter.getItems();
                                                    ArrayList<String> removeUris = new ArrayList<>();
                                                    for (UserProfile member : members) {
                                                        removeUris.add(member.uri);
                                                    }

                                                    ArrayList<String> newMembers = new ArrayList<>();
                                                    // Keeps each selected URI that is neither being
                                                    // removed now nor removed earlier.
                                                    for (String member : selectedMembers) {
                                                        if (!removeUris.contains(member) && !removedMembers.contains(member)) {
                                                            newMembers.add(member);
                                                        }
                                                    }

                                                    // updateSelectedMembers puts the just-removed URIs
                                                    // into removedMembers so they go to the default
                                                    // category on back press.
                                                    updateSelectedMembers(new LinkedHashSet<String>(newMembers));
                                                    membersAdapter.notifyDataSetChanged();
                                                    // The selection is cleared and the action mode ended
                                                    // after the list is redrawn.
                                                    membersAdapter.clear();
                                                    membersAdapter.finishActionMode();
                                                    eventTracker.initialize(ContactCategoryEvents.categoriesRemoveMember);
                                                }
                                            }
                                        })
                                        .create();
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // The superclass still gets the item after any dialog is shown.
            result = super.onActionItemClicked(mode, item);
            return result;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Clears the selection and drops the reference once the action mode closes.
            clear();
            actionMode = null;
        }

        final class MemberViewHolder
                extends MultiSelectAdapter<UserProfile>.ClickableViewHolder {
            AvatarView avatarView;
            InlineImageTextView nameView;

            @Override
            public void bind(final UserProfile memberObject, int position) throws ObservableException {
                final UserProfile member = (UserProfile) memberObject;
                // The superclass bind runs even for a null member; only the view filling is
                // skipped.
                super.bind(member, position);
                if (member != null) {
                    this.avatarView.setContent(member);
                    this.nameView.setText(ConversationText.rawName(member));
                }
            }

            @Override
            public View createView(final LayoutInflater inflater, final ViewGroup parent) {
                // itemView is set before the superclass createView runs, since that call comes
                // after it.
                itemView = inflater.inflate(R.layout.item_category_member, parent, false);
                this.avatarView = (AvatarView) itemView.findViewById(R.id.member_avatar);
                this.nameView = (InlineImageTextView) itemView.findViewById(R.id.member_name);
                super.createView(inflater, parent);
                return itemView;
            }

            @Override
            public void recycle() {
                // Releases the avatar content and empties the name so a reused row shows nothing
                // stale.
                this.avatarView.recycle();
                this.nameView.setText(null);
            }
        }
    }
}
