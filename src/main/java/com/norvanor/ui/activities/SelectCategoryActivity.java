/*
 * Moves a list of users into a contact category. It lists every category with its member count,
 * marks the category that already holds every given user, and on a tap sends one change-category
 * request for the whole list and closes. The URI list comes from the launching intent or, if the
 * intent lacks it, from saved state, and it is saved again so it survives recreation. A menu item
 * opens an add-category dialog whose callback sends the same request using the new category's id.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.CategoryContact;
import com.norvanor.chat.ContactCategory;
import com.norvanor.d.text.ConversationText;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.CategoryHelper;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SelectCategoryActivity extends BaliChildActivity {
    /**
     * Static, so the model is fetched from Alaskaki once, at class initialization, and shared by
     * every instance.
     */
    private static final BbmdsModel dataManager = Alaskaki.getDataModel();
    /**
     * Stays null when neither the intent nor the saved state carries the list. In that case
     * bindView marks no row as the current category.
     */
    private ArrayList<String> userUriList = null;
    private CategoryAdapter categoryAdapter;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactCategory category = (ContactCategory)categoryAdapter.getItem(position);
            // The category's string id is parsed to a long for the request. A non-numeric id would
            // throw NumberFormatException here.
            dataManager.sendRequest(BbmdsModel.DefaultModel.requestChangeCategory(userUriList, Long.parseLong(category.id)));
            // Closes right after sending, without waiting for any reply.
            finish();
        }
    };

    /**
     * Both modules are registered in the constructor, before any lifecycle callback runs.
     */
    public SelectCategoryActivity() {
        register(new ActivityModule());
        this.register(new VolumeStreamController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_category);
        this.getWindow().setBackgroundDrawable(null);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.main_toolbar);
        this.setupToolbarWithTitle(toolbar, this.getString(R.string.select_category));
        ListView list = (ListView)this.findViewById(R.id.categories_list);
        // The intent extra takes priority; the saved copy is read only when the intent lacks the
        // key.
        if(this.getIntent().hasExtra("user_uri_list")) {
            this.userUriList = this.getIntent().getStringArrayListExtra("user_uri_list");
        } else if(savedInstanceState != null && savedInstanceState.containsKey("user_uri_list")) {
            this.userUriList = savedInstanceState.getStringArrayList("user_uri_list");
        }

        this.categoryAdapter = new CategoryAdapter(dataManager.getCategories(BbmdsModel.ValueSet.first));
        list.setAdapter(this.categoryAdapter);
        list.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_select_category, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.menu_add_category:
                // The added callback both uses the new category and moves the users into it: it
                // sends the change-category request with newCategoryId and then finishes.
                CategoryHelper.showAddCategoryDialog(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        // Hides the keyboard and clears focus whenever the dialog closes, whether
                        // or not a category was added.
                        UiUtils.hideSoftKeyboardAndClearFocus(SelectCategoryActivity.this, true);
                    }
                }, new CategoryHelper.CategoryAddedListener() {
                    @Override
                    public final void onCategoryAdded(String name, long newCategoryId) {
                        dataManager.sendRequest(BbmdsModel.DefaultModel.requestChangeCategory(userUriList, newCategoryId));
                        finish();
                    }
                });
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is also stored under the key and reads back as null, so a recreated activity
        // keeps the same state.
        outState.putStringArrayList("user_uri_list", this.userUriList);
    }

    private final class CategoryAdapter extends ObservableValueAdapter {
        @Override
        public final Object getKey(Object item) {
            // Rows are keyed by the category id as a string.
            return String.valueOf(((ContactCategory)item).id);
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            ContactCategory category = (ContactCategory)item;
            CategoryViewHolder viewHolder = (CategoryViewHolder)view.getTag();
            // Reads the category's member list synchronously on every bind. Its size is the count
            // shown in the label.
            List contacts = (List)dataManager.observeCategoryContents(String.valueOf(category.id)).get();
            viewHolder.nameView.setText(SelectCategoryActivity.this.getString(R.string.select_category_with_count, new Object[]{ConversationText.categoryLabel(category), Integer.valueOf(contacts.size())}));
            boolean sameCategory = false;
            if(SelectCategoryActivity.this.userUriList != null) {
                // Collects the members' user URIs so they can be compared with the given list.
                ArrayList uriList = new ArrayList();
                Iterator iterator = contacts.iterator();

                while(iterator.hasNext()) {
                    CategoryContact currentCategory = (CategoryContact)iterator.next();
                    uriList.add(currentCategory.userUri);
                }

                // the category is the current one when it already holds every given user
                if(SelectCategoryActivity.this.userUriList.size() <= uriList.size()) {
                    // The hash set gives a fast lookup for each given URI. The loop ends with
                    // sameCategory true only after every given URI has been found. For example,
                    // given [a, b] and members [a, b, c], both are found and the row is marked;
                    // given [a, d], the loop stops at d and the row stays normal.
                    HashSet categoryUris = new HashSet(uriList);
                    Iterator userUriIterator = SelectCategoryActivity.this.userUriList.iterator();

                    while(true) {
                        if(!userUriIterator.hasNext()) {
                            sameCategory = true;
                            break;
                        }

                        String uri = (String)userUriIterator.next();
                        if(!categoryUris.contains(uri)) {
                            break;
                        }
                    }
                }
            }

            // The current category is shown in bold with its marker visible. Otherwise the marker
            // is INVISIBLE rather than GONE, so it still takes up its space.
            if(sameCategory) {
                viewHolder.nameView.setTypeface(null, Typeface.BOLD);
                viewHolder.currentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameView.setTypeface(null, Typeface.NORMAL);
                viewHolder.currentView.setVisibility(View.INVISIBLE);
            }

        }

        public CategoryAdapter(Value<List<ContactCategory>> items) {
            super(items);
        }

        @Override
        protected final View createView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row and stores its holder as the view's tag, which bindView reads
            // back.
            View view = LayoutInflater.from(SelectCategoryActivity.this).inflate(R.layout.list_item_select_category, parent, false);
            CategoryViewHolder viewHolder = new CategoryViewHolder();
            viewHolder.nameView = (TextView)view.findViewById(R.id.category_name);
            viewHolder.currentView = (TextView)view.findViewById(R.id.current_category);
            view.setTag(viewHolder);
            return view;
        }

        private final class CategoryViewHolder {
            TextView nameView;
            TextView currentView;

            private CategoryViewHolder() {
            }
        }
    }
}
