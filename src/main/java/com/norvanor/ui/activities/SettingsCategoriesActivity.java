/*
 * Lists the settings categories in a vertical RecyclerView and opens the matching settings screen
 * when a row is tapped. CategoryAdapter wraps Category.values(), so rows follow the enum's
 * declaration order, and each row's text and icon come from its constant. The Groups row runs a
 * two-step flow through handleGroupSelection instead: it opens SelectGroupActivity under request
 * code 3, and onActivityResult feeds an OK result back to it to open GroupSettingsActivity for the
 * chosen group.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.ui.decoration.DividerItemDecoration;

import java.util.Arrays;
import java.util.List;

public final class SettingsCategoriesActivity extends BaliChildActivity {

    private final class CategoryAdapter extends RecyclerView.Adapter {
        /**
         * Fixed-size list built by Arrays.asList over the array given to the constructor; click
         * positions index into it.
         */
        List<Category> categories;

        public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected ImageView iconView;
            protected TextView nameView;

            public CategoryViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                this.iconView = (ImageView) view.findViewById(R.id.setting_category_image);
                this.nameView = (TextView) view.findViewById(R.id.setting_category_name);
            }

            @Override
            public final void onClick(View view) {
                // The tapped row's adapter position selects the category; Version has no case, so
                // tapping it falls to default and does nothing.
                Category category = CategoryAdapter.this.categories.get(getAdapterPosition());
                switch (category) {
                    case Account:
                        SettingsCategoriesActivity.this.startActivity(new Intent(SettingsCategoriesActivity.this, SettingsAccountActivity.class));
                        return;
                    case General:
                        SettingsCategoriesActivity.this.startActivity(new Intent(SettingsCategoriesActivity.this, SettingsGeneralActivity.class));
                        return;
                    case Chats:
                        SettingsCategoriesActivity.this.startActivity(new Intent(SettingsCategoriesActivity.this, SettingsChatsActivity.class));
                        return;
                    case Notifications:
                        SettingsCategoriesActivity.this.startActivity(new Intent(SettingsCategoriesActivity.this, SettingsNotificationsActivity.class));
                        return;
                    case Groups:
                        // Groups passes null, which makes handleGroupSelection open the group
                        // picker rather than a group's settings.
                        SettingsCategoriesActivity.this.handleGroupSelection(null);
                        return;
                    case Contacts:
                        SettingsCategoriesActivity.this.startActivity(new Intent(SettingsCategoriesActivity.this, SettingsContactsActivity.class));
                        return;
                    case Legal:
                        SettingsCategoriesActivity.this.startActivity(new Intent(SettingsCategoriesActivity.this, LegalActivity.class));
                        return;
                    default:
                        return;
                }
            }
        }

        public CategoryAdapter(Category[] categories) {
            this.categories = Arrays.asList(categories);
        }

        @Override
        public final int getItemCount() {
            return this.categories.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            Category category = this.categories.get(position);
            // The label comes from the constant's toString, so Version shows its formatted version
            // text, and a missing string resource gives null.
            categoryViewHolder.nameView.setText(category.toString());
            categoryViewHolder.iconView.setImageResource(category.iconResId);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Rows are inflated without attaching to the parent, since the RecyclerView attaches
            // them itself.
            return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_setting_category, viewGroup, false));
        }
    }

    /**
     * Each constant pairs a label string resource with an icon drawable; the order of constants is
     * the order of rows, and a new constant also needs a case in the click handler to open
     * anything.
     */
    enum Category {
        Account(R.string.account, R.drawable.ic_settings_account),
        General(R.string.general, R.drawable.ic_settings_general),
        Chats(R.string.chats, R.drawable.ic_settings_chats),
        Notifications(R.string.pref_notifications, R.drawable.ic_settings_notifications),
        Groups(R.string.groups, R.drawable.ic_settings_groups),
        Contacts(R.string.contacts, R.drawable.ic_settings_contacts),
        Legal(R.string.settings_activity_legal, R.drawable.ic_settings_legal),
        Version(R.string.version, R.drawable.pin_share_bbm_logo) {
            @Override
            public final String toString() {
                // Formats the version label with the app's version name as its only argument,
                // bypassing the resource-not-found handling of the base toString.
                return Alaskaki.getInstance().getResources().getString(this.labelResId, new Object[]{Alaskaki.getInstance().getVersionName()});
            }
        };

        protected final int labelResId;
        public final int iconResId;

        private Category(int labelResId, int iconResId) {
            this.labelResId = labelResId;
            this.iconResId = iconResId;
        }

        @Override
        public String toString() {
            // Resources are read through the application instance, so labels resolve without an
            // activity context.
            try {
                return Alaskaki.getInstance().getApplicationContext().getResources().getString(this.labelResId);
            } catch (Resources.NotFoundException e) {
                // A missing resource is logged and yields null rather than throwing.
                Logger.error(e, "It is very uncommon that App is not able to find a specific string resource.", new Object[0]);
                return null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_categories);
        getActivityComponent().inject(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.setting_categories);
        // Not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // With no list view in the layout, the screen shows only its toolbar and no categories.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
            // A divider drawable is drawn between category rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.settings_category_divider));
            recyclerView.setAdapter(new CategoryAdapter(Category.values()));
        }
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getResources().getString(R.string.settings));
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 3 is the one handleGroupSelection uses for SelectGroupActivity; only
            // RESULT_OK goes on to the group settings, and other results are only logged.
            case 3:
                StringBuilder sb = new StringBuilder("SettingsActivity: group selected. resultCode = ");
                sb.append(resultCode);
                Logger.info(sb.toString());
                if (resultCode == Activity.RESULT_OK) {
                    handleGroupSelection(intent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Without a result, opens the group picker; with one, opens the settings of the chosen group
    private void handleGroupSelection(Intent intent) {
        String extraKey = "groupUri";
        if (intent == null) {
            Intent selectIntent = new Intent(this, SelectGroupActivity.class);
            // The picker is opened with the com.norvanor.onlyone extra set to true; only the
            // first selected uri is read below.
            selectIntent.putExtra("com.norvanor.onlyone", true);
            selectIntent.putExtra("com.norvanor.source", SelectGroupActivity.SourceType.Setting);
            startActivityForResult(selectIntent, 3);
            return;
        }
        // An empty selection list opens nothing; otherwise the first uri is passed to
        // GroupSettingsActivity under the groupUri key.
        List selectedGroupUris = intent.getStringArrayListExtra("com.norvanor.selectedgroupuri");
        if (!selectedGroupUris.isEmpty()) {
            String groupUri = (String) selectedGroupUris.get(0);
            Intent settingsIntent = new Intent(this, GroupSettingsActivity.class);
            settingsIntent.putExtra(extraKey, groupUri);
            startActivity(settingsIntent);
        }
    }
}
