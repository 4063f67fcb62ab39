/*
 * Lets the user pick a channel category and then a subcategory within it, and returns both as list
 * positions to the caller. Categories come from the data model as an observable list and are shown
 * in both a Spinner and a ListView that share one adapter. A choice from either one goes through
 * selectCategory, which waits through ConditionalMonitor until the category has loaded and then
 * binds the subcategory list. The two selections live in int fields, with -1 meaning none, and the
 * adapters, monitors and click listeners all read them. Save returns result 700 with both
 * positions, and cancel just finishes.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChannelCategory;
import com.norvanor.chat.ChannelSubCategory;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

public class NewChannelCategoryActivity extends BaliWatchedActivity implements AdapterView.OnItemSelectedListener {
    private SubcategoryAdapter mSubcategoryAdapter;
    SafeValidator mValidator;
    private CategoryAdapter mCategoryAdapter;
    ListView mCategoryList;
    private Spinner mCategorySpinner;
    /**
     * Position of the chosen category in the observeChannelCategory() list, or -1 when none is
     * chosen. It is a position, not an id, so it only matches while the list keeps the same order.
     */
    int mCategoryListItem;
    final BbmdsModel mChannelRepository;
    private final AdapterView.OnItemClickListener mCategoryListOnItemClickListener;
    private ToolbarStyler mToolbarController = null;
    private ButtonToolbar mButtonToolbar;
    /**
     * Subcategories of the current category. Each successful run of selectCategory's condition
     * replaces this list.
     */
    ObservableList<ChannelSubCategory> mSubcategories;
    ListView mSubcategoryList;
    /**
     * Position of the chosen subcategory in mSubcategories, or -1 for none. It is toggled by row
     * taps and read by the Save button and the row monitors.
     */
    int mSubcategoryListItem;

    public NewChannelCategoryActivity() {
        Alaskaki.getAppModel();
        this.mChannelRepository = Alaskaki.getDataModel();
        // The click listener is built here rather than in onCreate because it is a final field. It
        // only dereferences views when a click happens, after onCreate has assigned them.
        this.mCategoryListOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.debug("mCategoryListOnItemClickListener onItemClick", NewChannelCategoryActivity.class);
                // The full category list is hidden once a choice is made.
                NewChannelCategoryActivity.this.mCategoryList.setVisibility(View.GONE);
                NewChannelCategoryActivity.this.mCategoryAdapter.notifyDataSetChanged();
                NewChannelCategoryActivity.this.selectCategory(position);
            }
        };
        // Both modules are registered during construction, so they exist before onCreate runs.
        register(new ActivityModule());
        super.register(new VolumeStreamController());
    }

    private void selectCategory(final int position) {
        // A stale subcategory is dropped only when the category really changes. With category 2
        // selected and subcategory 1 chosen, picking 2 again keeps subcategory 1, while picking 3
        // resets it to -1 and disables Save. The first selection (-1) skips the reset.
        if (this.mCategoryListItem >= 0 && this.mCategoryListItem != position) {
            this.mSubcategoryListItem = -1;
            this.mButtonToolbar.setPositiveButtonEnabled(false);
        }
        this.mCategoryListItem = position;
        // The condition is re-run until it returns true, so it waits while the category is still
        // loading (state MAYBE). It reads mCategoryListItem, not position, so a newer selection made
        // before loading finishes wins.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                ChannelCategory category = (ChannelCategory) NewChannelCategoryActivity.this.mChannelRepository.observeChannelCategory().get().get(NewChannelCategoryActivity.this.mCategoryListItem);
                if (category.exists == TriState.MAYBE) {
                    return false;
                }
                NewChannelCategoryActivity.this.mSubcategories = NewChannelCategoryActivity.this.mChannelRepository.observeChannelSubCategory(category.id);
                // The subcategory list is rebuilt for the newly loaded category.
                NewChannelCategoryActivity.this.mSubcategoryList.setVisibility(View.VISIBLE);
                NewChannelCategoryActivity.this.mSubcategoryAdapter = new SubcategoryAdapter(NewChannelCategoryActivity.this.mSubcategories);
                NewChannelCategoryActivity.this.mSubcategoryList.setAdapter(NewChannelCategoryActivity.this.mSubcategoryAdapter);
                NewChannelCategoryActivity.this.mSubcategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Logger.debug("mOnSubCatItemClickListener onItemClick", NewChannelCategoryActivity.class);
                        // Tapping the selected subcategory again clears the selection
                        NewChannelCategoryActivity.this.mSubcategoryListItem = (NewChannelCategoryActivity.this.mSubcategoryListItem < 0 || NewChannelCategoryActivity.this.mSubcategoryListItem != position) ? position : -1;
                        // Refreshing the adapter rebinds the rows, which restarts their checkbox
                        // monitors and updates the Save button.
                        NewChannelCategoryActivity.this.mSubcategoryAdapter.notifyDataSetChanged();
                    }
                });
                // Save is enabled here only when the loaded category has no subcategories.
                // Otherwise it stays off until a subcategory is chosen, which
                // SubcategoryAdapter.bindView reports.
                NewChannelCategoryActivity.this.mButtonToolbar.setPositiveButtonEnabled(NewChannelCategoryActivity.this.mSubcategories.get().isEmpty());
                return true;
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Handles the Spinner path with the same steps as the list click listener. A Spinner may
        // also report its initial selection, so this can run without a user tap once the adapter
        // has items.
        Logger.debug("mCategoryListOnItemClickListener onItemClick", NewChannelCategoryActivity.class);
        this.mCategoryList.setVisibility(View.GONE);
        this.mCategoryAdapter.notifyDataSetChanged();
        selectCategory(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection runs before any view lookup, so injected fields are set by the time the
        // listeners below can fire.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channels_category);
        this.mCategoryList = (ListView) findViewById(R.id.channels_category_list);
        this.mSubcategoryList = (ListView) findViewById(R.id.channels_subcategory_list);
        this.mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);
        ObservableList<ChannelCategory> observableList = this.mChannelRepository.observeChannelCategory();
        this.mCategoryAdapter = new CategoryAdapter(observableList);
        this.mCategoryList.setAdapter(this.mCategoryAdapter);
        this.mCategoryList.setOnItemClickListener(this.mCategoryListOnItemClickListener);
        // One adapter backs both widgets. createView and bindView build the "category: name" head
        // rows, and getDropDownView builds the Spinner's drop-down rows.
        this.mCategorySpinner.setAdapter(this.mCategoryAdapter);
        this.mCategorySpinner.setOnItemSelectedListener(this);
        this.mButtonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        this.mToolbarController = new ToolbarStyler(this, this.mButtonToolbar);
        this.mToolbarController.applyButtonToolbarStyle(this.mButtonToolbar, false);
        this.mButtonToolbar.setTitle(getResources().getString(R.string.title_activity_category));
        this.mButtonToolbar.setPositiveButtonLabel(getResources().getString(R.string.save));
        // Save starts disabled until a category has loaded and either it has no subcategories or
        // one has been chosen.
        this.mButtonToolbar.setPositiveButtonEnabled(false);
        this.mButtonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NewChannelCategoryActivity.this.finish();
            }
        });
        this.mButtonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(NewChannelCategoryActivity.this, NewChannelActivity.class);
                try {
                    // With no subcategory chosen, 0 is sent instead of -1, so the caller always
                    // gets a non-negative subcategory position.
                    intent.putExtra("subcategory", NewChannelCategoryActivity.this.mSubcategoryListItem < 0 ? 0 : NewChannelCategoryActivity.this.mSubcategoryListItem);
                    intent.putExtra("category", NewChannelCategoryActivity.this.mCategoryListItem);
                    // Any failure while filling the result is logged, and the activity still
                    // finishes below, possibly without a result set.
                    NewChannelCategoryActivity.this.setResult(700, intent);
                } catch (Exception e) {
                    Logger.error(e);
                }
                NewChannelCategoryActivity.this.finish();
            }
        });
        setupToolbarBack(this.mButtonToolbar);
        final Intent intent = getIntent();
        // The caller passes back the positions it received earlier. The default of -1 means
        // nothing is restored.
        this.mCategoryListItem = intent.getIntExtra("category", -1);
        if (this.mCategoryListItem >= 0) {
            // Restores the category and subcategory passed in once their data is loaded
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    ObservableList<ChannelCategory> categories = NewChannelCategoryActivity.this.mChannelRepository.observeChannelCategory();
                    // Restoring needs both lists loaded. The condition returns false and is tried
                    // again until the categories and then that category's subcategories are no
                    // longer pending.
                    if (categories.isPending()) {
                        return false;
                    }
                    ChannelCategory category = (ChannelCategory) categories.get().get(NewChannelCategoryActivity.this.mCategoryListItem);
                    ObservableList<ChannelSubCategory> subcategories = NewChannelCategoryActivity.this.mChannelRepository.observeChannelSubCategory(category.id);
                    if (subcategories.isPending()) {
                        return false;
                    }
                    // The subcategory extra is used only if the category actually has
                    // subcategories. Otherwise the selection is forced to -1.
                    NewChannelCategoryActivity.this.mSubcategoryListItem = subcategories.get().isEmpty() ? -1 : NewChannelCategoryActivity.this.getIntent().getIntExtra("subcategory", -1);
                    NewChannelCategoryActivity.this.mCategoryList.setVisibility(View.GONE);
                    // With no subcategory to restore, only the category list is hidden and the
                    // subcategory list is not shown.
                    if (NewChannelCategoryActivity.this.mSubcategoryListItem >= 0) {
                        NewChannelCategoryActivity.this.mSubcategories = NewChannelCategoryActivity.this.mChannelRepository.observeChannelSubCategory(category.id);
                        NewChannelCategoryActivity.this.mSubcategoryList.setVisibility(View.VISIBLE);
                        // Because mCategoryListItem already equals this position, selectCategory
                        // keeps the restored subcategory rather than resetting it to -1. The list
                        // is then scrolled to that row.
                        NewChannelCategoryActivity.this.selectCategory(NewChannelCategoryActivity.this.mCategoryListItem);
                        NewChannelCategoryActivity.this.mSubcategoryList.setSelection(NewChannelCategoryActivity.this.mSubcategoryListItem);
                    }
                    return true;
                }
            });
        } else {
            this.mSubcategoryListItem = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the activity leaves the foreground.
        UiUtils.hideSoftKeyboard(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final class CategoryAdapter extends ObservableValueAdapter {
        public CategoryAdapter(ObservableList observableList) {
            super(observableList);
        }

        @Override
        protected final Object getKey(Object item) {
            // Rows are keyed by category id, which ObservableValueAdapter uses to identify items.
            return ((ChannelCategory) item).id;
        }

        @Override
        public final View createView(int i, View view, ViewGroup viewGroup) {
            // A new head row is inflated on each call. The holder is stored as the tag so bindView
            // can reach its text views without searching the row again.
            View row = LayoutInflater.from(NewChannelCategoryActivity.this).inflate(R.layout.list_item_spinner_head, viewGroup, false);
            CategoryViewHolder categoryViewHolder = new CategoryViewHolder();
            categoryViewHolder.label = (TextView) row.findViewById(R.id.spinner_head_label);
            categoryViewHolder.currentValue = (TextView) row.findViewById(R.id.spinner_head_current_value);
            row.setTag(categoryViewHolder);
            return row;
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            ChannelCategory category = (ChannelCategory) item;
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) view.getTag();
            // The label is always the fixed "category" text, and the current value shows the
            // item's name.
            categoryViewHolder.label.setText(NewChannelCategoryActivity.this.getString(R.string.category_textfield));
            categoryViewHolder.label.setTextColor(NewChannelCategoryActivity.this.getResources().getColor(R.color.primaryColor));
            categoryViewHolder.currentValue.setText(category.name);
        }

        @Override
        public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
            CategoryViewHolder categoryViewHolder;
            View row;
            // Drop-down rows reuse the view that is passed in when there is one. A fresh row and
            // holder are inflated only when it is null.
            if (view == null) {
                categoryViewHolder = new CategoryViewHolder();
                row = LayoutInflater.from(NewChannelCategoryActivity.this).inflate(R.layout.list_item_spinner_item, viewGroup, false);
                categoryViewHolder.label = (InlineImageTextView) row.findViewById(R.id.spinner_item_label);
                categoryViewHolder.image = (ImageView) row.findViewById(R.id.spinner_item_image);
                row.setTag(categoryViewHolder);
            } else {
                row = view;
                categoryViewHolder = (CategoryViewHolder) view.getTag();
            }
            ChannelCategory category = (ChannelCategory) getItem(i);
            categoryViewHolder.label.setText(category.name);
            // The selected category is looked up by its position in the same list, and the row
            // compares against it with equals.
            ChannelCategory selectedCategory = (ChannelCategory) NewChannelCategoryActivity.this.mChannelRepository.observeChannelCategory().get().get(NewChannelCategoryActivity.this.mCategoryListItem);
            // Only the selected category shows the image. INVISIBLE keeps row widths
            // aligned.
            categoryViewHolder.image.setVisibility(NewChannelCategoryActivity.this.mCategoryListItem >= 0 && category.equals(selectedCategory) ? View.VISIBLE : View.INVISIBLE);
            return row;
        }

        private final class CategoryViewHolder {
            TextView currentValue;
            TextView label;
            ImageView image;

            private CategoryViewHolder() {
            }
        }
    }

    public final class SubcategoryAdapter extends ObservableValueAdapter {
        public SubcategoryAdapter(ObservableList observableList) {
            super(observableList);
        }

        @Override
        protected final Object getKey(Object item) {
            // Subcategory rows are keyed by subcategory id.
            return ((ChannelSubCategory) item).id;
        }

        @Override
        public final View createView(int i, View view, ViewGroup viewGroup) {
            View row = LayoutInflater.from(NewChannelCategoryActivity.this).inflate(R.layout.list_item_channel_subcategory, viewGroup, false);
            SubcategoryViewHolder subcategoryViewHolder = new SubcategoryViewHolder();
            subcategoryViewHolder.label = (TextView) row.findViewById(R.id.channel_subcategory_item_textview);
            subcategoryViewHolder.checkBox = (CheckBox) row.findViewById(R.id.channel_subcategory_item_checkbox);
            row.setTag(subcategoryViewHolder);
            return row;
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            final ChannelSubCategory channelSubCategory = (ChannelSubCategory) item;
            final SubcategoryViewHolder subcategoryViewHolder = (SubcategoryViewHolder) view.getTag();
            subcategoryViewHolder.label.setText(channelSubCategory.name);
            // A recycled row may still carry the monitor from its previous item. That monitor is
            // read here and stopped after the new one starts, so only one monitor drives each
            // checkbox.
            ObservableMonitor observableMonitor = (ObservableMonitor) view.getTag(R.id.observable_monitor);
            ObservableMonitor monitor = new ObservableMonitor() {
                @Override
                public final void evaluate() throws ObservableException {
                    // A row is checked only when it equals the item at mSubcategoryListItem in the
                    // current category's subcategory list. With no selection, every checkbox is
                    // cleared.
                    if (NewChannelCategoryActivity.this.mSubcategoryListItem >= 0) {
                        ChannelCategory category = (ChannelCategory) NewChannelCategoryActivity.this.mChannelRepository.observeChannelCategory().get().get(NewChannelCategoryActivity.this.mCategoryListItem);
                        subcategoryViewHolder.checkBox.setChecked(NewChannelCategoryActivity.this.mSubcategoryListItem >= 0 && channelSubCategory.equals(NewChannelCategoryActivity.this.mChannelRepository.observeChannelSubCategory(category.id).get().get(NewChannelCategoryActivity.this.mSubcategoryListItem)));
                        return;
                    }
                    subcategoryViewHolder.checkBox.setChecked(false);
                }
            };
            monitor.start();
            if (observableMonitor != null) {
                observableMonitor.stop();
            }
            view.setTag(R.id.observable_monitor, monitor);
            // Each bind sets Save from the current selection, so clearing the selection by tapping
            // the same row again disables Save on the next rebind.
            NewChannelCategoryActivity.this.mButtonToolbar.setPositiveButtonEnabled(NewChannelCategoryActivity.this.mSubcategoryListItem >= 0);
        }

        final class SubcategoryViewHolder {
            CheckBox checkBox;
            TextView label;

            private SubcategoryViewHolder() {
            }
        }
    }
}
