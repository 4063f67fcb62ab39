/*
 * Shows the user's contact categories in a list, each with its name, a member count and a
 * comma-separated line of shared contact names, and lets the user open, add, or multi-select and
 * delete categories. categoryLoader builds the rows from the observed categories and each
 * category's contents. refreshTask switches between the empty view and the list, then refreshes
 * the adapter. CategoryAdapter reads its rows from categoryLoader and binds them through
 * CategoryViewHolder. The repository must be injected in onCreate before categories is observed,
 * and refreshTask runs between onResume and onPause. onDestroy nulls the loader and the task, and
 * the delete dialog checks categoryLoader for null.
 */
package com.norvanor.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.ContactCategoryEvents;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.CategoryContact;
import com.norvanor.chat.ContactCategory;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.log.Logger;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.MultiSelectAdapter;
import com.norvanor.ui.c.ItemRef;
import com.norvanor.ui.views.BadgeTextView;
import com.norvanor.util.CategoryHelper;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CategoryListActivity extends BaliWatchedActivity {

    /**
     * Shown in place of the list when categoryLoader has no rows; ButterKnife binds it in
     * onCreate.
     */
    @BindView(R.id.category_empty_view)
    View mEmptyView;

    @BindView(R.id.main_toolbar)
    Toolbar mToolbar;

    /**
     * Supplied by getActivityComponent().inject in onCreate, so it is null until then.
     */
    @Inject BbmdsModel repository;
    @Inject EventTracker eventTracker;

    /**
     * Set in onCreate from repository.observeCategory(). Both the loader and the adapter read it,
     * and the adapter treats null as an empty list.
     */
    private ObservableList<ContactCategory> categories;
    /**
     * Found by id in onCreate rather than bound. The compute method below declares a local with
     * the same name, which hides this field there.
     */
    private RecyclerView categoryList;

    CategoryAdapter adapter;
    /**
     * Builds one ItemRef per existing category except the default one, pairing it with a preview
     * line of contact names and its contents count; the field is nulled in onDestroy.
     */
    DerivedList<ItemRef> categoryLoader = new DerivedList<ItemRef>() {
        @Override
        protected List<ItemRef> compute() throws ObservableException {
            List<ItemRef> categoryList = new ArrayList<>();

            // Id of the default category, read from the "defaultCategory" global; when it is 0, no
            // category is skipped.
            long defaultCategoryId = repository.getGlobal("defaultCategory")
                                               .data
                                               .optInt("value");

            Logger.debug("Default Category id: %s", defaultCategoryId);

            for (ContactCategory category : categories.get()) {
                // Keeps categories whose exists is YES. When a default id is set, it also drops
                // the category whose id parses to that value. Because of short-circuiting,
                // Long.parseLong runs only when the default id is non-zero, and it throws
                // NumberFormatException for a non-numeric id.
                if (category.exists == TriState.YES && (defaultCategoryId == 0 || defaultCategoryId
                        != Long.parseLong(category.id))) {
                    // Reads the category's members with a blocking get(); any ObservableException
                    // propagates out of compute.
                    List<CategoryContact> contacts = repository.observeCategoryContents(
                            String.valueOf(category.id)).get();

                    List<String> contactIds = new ArrayList<>();
                    StringBuilder contactsStr = new StringBuilder();

                    // Only members whose exists is YES enter the preview, while the count passed
                    // below covers all of contacts.
                    for (CategoryContact contact : contacts) {
                        if (contact.exists == TriState.YES) {
                            contactIds.add(contact.userUri);
                        }
                    }

                    // Build the contact list line
                    for (int i = 0; i < contactIds.size(); i++) {
                        String contactId = contactIds.get(i);

                        if (!TextUtils.isEmpty(contactId)) {
                            UserProfile profile = Alaskaki.getDataModel().getUser(contactId);
                            // Profiles that are missing, or whose shareState is not YES, are left
                            // out of the preview.
                            if (profile != null && profile.shareState == TriState.YES) {
                                String name = ConversationText.rawName(profile);

                                // A separator goes in only before a non-empty name that follows
                                // earlier text, so empty names add nothing and there is never a
                                // leading comma.
                                if (contactsStr.length() > 0 && !TextUtils.isEmpty(name)) {
                                    // Add comma between contact names
                                    contactsStr.append(", ");
                                }

                                contactsStr.append(name);

                                // Stop adding names once the line is long enough
                                if (contactsStr.length() > 100) {
                                    // The length check follows the append, so the line can pass
                                    // 100. For example, at 95 characters, adding ", " and a
                                    // 12-character name gives 109 and ends the loop.
                                    break;
                                }
                            }
                        }
                    }

                    // The badge count is contacts.size(), which includes members whose exists is
                    // not YES; the view holder later reads back name, label and row.
                    categoryList.add(new ItemRef(category, contactsStr.toString(), contacts.size()));
                }
            }

            return categoryList;
        }
    };

    /**
     * Shows the empty view or the list depending on whether categoryLoader has items, then
     * refreshes the adapter. It acts only when categories.isLoaded() returns false, the same
     * condition under which the adapter exposes rows.
     */
    private ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            if (!categories.isLoaded()) {
                if (categoryLoader.getItems().isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    categoryList.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    categoryList.setVisibility(View.VISIBLE);
                }

                // Rebinds every row, since no per-item change set is computed.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Injection comes first because repository is used on the next line; setContentView
        // precedes ButterKnife.bind so the bound views exist.
        getActivityComponent().inject(this);

        categories = repository.observeCategory();

        setContentView(R.layout.activity_contacts_category_list);

        ButterKnife.bind(this);

        setupToolbarWithTitle(mToolbar, getResources().getString(R.string.title_categories));

        categoryList = (RecyclerView) findViewById(R.id.categories_list);
        // The adapter is created only after categoryList is found, because it is handed the
        // RecyclerView.
        adapter = new CategoryAdapter(this, categoryList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        categoryList.setLayoutManager(linearLayoutManager);
        categoryList.setAdapter(adapter);
        categoryList.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(this, android.support.v7.widget.DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onPause.
        refreshTask.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTask.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the task and the loader here makes the delete dialog's null check on
        // categoryLoader stop its work after destruction; invalidate runs before the reference is
        // dropped.
        refreshTask = null;

        categoryLoader.invalidate();
        categoryLoader = null;
    }

    public void onAddCategoryFabClicked(View view) {
        // Unlike onItemSelected, this adds no category id extra to the intent.
        Intent intent = new Intent(this, CategoryDetailsActivity.class);
        eventTracker.initialize(ContactCategoryEvents.categoriesAddCategory);
        startActivity(intent);
    }

    final class CategoryAdapter extends MultiSelectAdapter {

        CategoryAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        /**
         * Returns null when categories is null, when isLoaded() is true, or when position falls
         * outside 0 to size minus 1, so callers must handle a missing row.
         */
        private ItemRef getCategoryItem(int position) {
            return categories != null && !categories.isLoaded() && position < categoryLoader.size() && position
                    >= 0 ? categoryLoader.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getCategoryItem(position);
        }

        @Override
        public long getItemId(int position) {
            ItemRef itemRef = getCategoryItem(position);
            // Uses the ItemRef hash code as the row id, with 0 for a missing row.
            return itemRef != null ? itemRef.hashCode() : 0L;
        }

        @Override
        public int getItemCount() {
            int count = 0;

            // The count is 0 under the same conditions in which getCategoryItem returns null.
            if (categories != null && !categories.isLoaded()) {
                count = categoryLoader.getItems().size();
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single row type, matching createItemHolder, which ignores viewType.
            return 0;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.actionmode_menu_category_delete:
                    if (adapter != null) {
                        // The selected rows come from adapter.getItems(); list is final so the
                        // dialog listener can use it later.
                        final List<ItemRef> list = adapter.getItems();
                        if (list.size() > 0) {
                            String message;
                            // With one selection, the plural message names that category;
                            // otherwise the count fills the placeholder, so 3 selected gives
                            // quantity 3 with argument 3.
                            if (list.size() == 1) {
                                message = CategoryListActivity.this.getResources().getQuantityString(
                                        R.plurals.delete_category_dialog_msg,
                                        list.size(),
                                        list.get(0).name);
                            } else {
                                message = CategoryListActivity.this.getResources().getQuantityString(
                                        R.plurals.delete_category_dialog_msg,
                                        list.size(),
                                        list.size());
                            }

                            // setCancelable(false) forces the user to pick a button; the negative
                            // button has a null listener and only dismisses.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryListActivity.this,
                                    R.style.BBMAppTheme_dialog);
                            builder.setTitle(R.string.delete_category_dialog_title)
                                   .setMessage(message)
                                   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           if (adapter == null || list == null) {
                                               return;
                                           }

                                           // Each selected category is deleted through
                                           // CategoryHelper and removed from the loader's current
                                           // items. A null entry, or a loader cleared by
                                           // onDestroy, ends the loop with a return that also
                                           // skips the refresh below.
                                           for (final ItemRef itemRef : list) {
                                               if (itemRef == null || itemRef.source == null
                                                       || categoryLoader == null) {
                                                   return;
                                               }

                                               CategoryHelper.deleteCategory(itemRef.source);

                                               categoryLoader.getItems().remove(itemRef);
                                           }

                                           // After deletion, the list is redrawn, the selection
                                           // cleared and the action mode closed before the event
                                           // is logged.
                                           adapter.notifyDataSetChanged();
                                           adapter.clear();
                                           adapter.finishActionMode();
                                           eventTracker.initialize(ContactCategoryEvents.categoriesDeleteCategory);
                                       }
                                   })
                                   .setNegativeButton(R.string.cancel, null)
                                   .setCancelable(false)
                                   .show();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every action click, delete or not, is passed on to the superclass.
            return super.onActionItemClicked(actionMode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Inflates the delete action; returning true lets the action mode start.
            actionMode.getMenuInflater().inflate(R.menu.menu_category_list_activity, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            clear(); // Clear the selection
            super.onDestroyActionMode(actionMode);
        }

        @Override
        public void onItemSelected(Object item) {
            // The cast relies on getItem returning only ItemRef or null; a null row opens nothing.
            ItemRef ref = (ItemRef) item;

            if (ref != null) {

                Intent intent = new Intent(CategoryListActivity.this, CategoryDetailsActivity.class);
                // Passes the row's id to the details screen under this key.
                intent.putExtra("categoryDetailsActivity_category_id", ref.id);
                eventTracker.initialize(ContactCategoryEvents.categoriesList);
                startActivity(intent);
            }
        }

        @Override
        public ItemBinder<ItemRef> createItemHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder();
        }

        final class CategoryViewHolder extends ClickableViewHolder {
            private TextView nameView;
            private BadgeTextView countView;
            private InlineImageTextView contactView;

            @Override
            public void bind(Object item, int position) throws ObservableException {
                final ItemRef ref = (ItemRef) item;

                // super.bind receives the item before the null check, so the base holder is bound
                // even for a missing row.
                super.bind(ref, position);

                if (ref != null) {
                    nameView.setText(ref.name);
                    // The badge shows the count stored in ItemRef.row.
                    countView.setText(String.valueOf(ref.row));
                    contactView.setText(ref.label);
                }
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                // itemView and the child views are assigned before super.createView, so that call
                // sees the inflated row.
                itemView = inflater.inflate(R.layout.item_contacts_category, parent, false);
                nameView = (TextView) itemView.findViewById(R.id.category_name);
                countView = (BadgeTextView) itemView.findViewById(R.id.category_num);
                contactView = (InlineImageTextView) itemView.findViewById(R.id.category_contact);
                super.createView(inflater, parent);
                return itemView;
            }

            @Override
            public void recycle() {
                // Blanks all three texts so a reused holder shows no stale values before its next
                // bind.
                nameView.setText("");
                countView.setText("");
                contactView.setText("");
            }
        }
    }
}
