/*
 * Shows the user's groups in a list and returns the chosen group URIs to the caller as an activity
 * result. onCreate reads intent extras that set the transition animations, single- or multi-select
 * mode, an optional filter for groups the user may invite into, and the caller's contact URIs and
 * PINs, which go back unchanged with the result. In single-select mode a row tap finishes the
 * activity at once. In multi-select mode taps toggle entries in selectedGroupUris, the adapter
 * reads that list to mark rows activated, and the toolbar's send button returns it. The negative
 * button cancels with RESULT_CANCELED.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.d.text.FilteredList;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends BaliWatchedActivity
{
    /**
     * Group URIs picked so far, in tap order. The item click listener, the adapter's bindView and
     * the send button all share this list, and it is returned under the selectedgroupuri extra.
     */
    final ArrayList<String> selectedGroupUris = new ArrayList();
    /**
     * Set by the inject call in onCreate; queryGroups on it supplies the list rows, so it must not
     * be read before injection.
     */
    GroupStore contactStore;
    private ListView listView;
    private ContactListAdapter adapter;
    /**
     * Contact URIs and PINs passed in by the caller. onCreate replaces both with copies, so they
     * are non-null afterwards, and they are echoed back only when non-empty.
     */
    ArrayList<String> selectedUris = null;
    ArrayList<String> selectedPins = null;
    private ButtonToolbar toolbar;
    private View emptyView;
    private ToolbarStyler toolbarController = null;
    SafeValidator messageManager;
    /**
     * The constructor registers this module; onCreate either unregisters it or overrides its
     * animation ids from the intent.
     */
    private ActivityModule animation = new ActivityModule();

    /**
     * Registration happens here, before onCreate, so onCreate can still unregister or reconfigure
     * the animation module.
     */
    public SelectGroupActivity()
    {
        register(this.animation);
        register(new VolumeStreamController());
    }

    public void onCreate(Bundle savedInstanceState)
    {
        if (getIntent() != null)
        {
            // With usedefaultanim set, the module is removed entirely and the four animation
            // extras are ignored.
            if (getIntent().getBooleanExtra("com.norvanor.usedefaultanim", false)) {
                unregister(this.animation);
            } else {
                ActivityModule animation = this.animation;
                // -1 marks an absent extra. For example, passing only entercreateanim changes
                // enterCreateAnim and leaves the other three at the module's values.
                int enterCreateAnim = getIntent().getIntExtra("com.norvanor.entercreateanim", -1);
                int enterFinishAnim = getIntent().getIntExtra("com.norvanor.enterfinishanim", -1);
                int exitCreateAnim = getIntent().getIntExtra("com.norvanor.exitcreateanim", -1);
                int exitFinishAnim = getIntent().getIntExtra("com.norvanor.exitfinishanim", -1);
                // Only animations passed in the intent replace the defaults
                if (enterCreateAnim != -1) {
                    animation.enterCreateAnim = enterCreateAnim;
                }
                if (enterFinishAnim != -1) {
                    animation.enterFinishAnim = enterFinishAnim;
                }
                if (exitCreateAnim != -1) {
                    animation.exitCreateAnim = exitCreateAnim;
                }
                if (exitFinishAnim != -1) {
                    animation.exitFinishAnim = exitFinishAnim;
                }
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_share);
        this.emptyView = findViewById(R.id.groups_empty_layout);

        // Injection must come before contactStore is used to build the adapter below.
        getActivityComponent().inject(this);
        // Captured as final for the click listener; it decides both the toolbar layout and what a
        // row tap does.
        final boolean onlyOne = getIntent().getBooleanExtra("com.norvanor.onlyone", false);
        getIntent().getSerializableExtra("com.norvanor.source");

        this.toolbar = ((ButtonToolbar)findViewById(R.id.button_toolbar));
        this.toolbar.setTitle(getTitle().toString());
        this.toolbarController = new ToolbarStyler(this, this.toolbar);
        this.toolbarController.applyToolbarTheme();
        ((TextView)findViewById(R.id.toolbar_title_button)).setTextColor(ContextCompat.getColor(this, R.color.black));
        if (onlyOne)
        {
            // No send button here, since a row tap returns the result directly.
            this.toolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY);
        }
        else
        {
            this.toolbar.setPositiveButtonLabel(getResources().getString(R.string.send));
            // Send starts disabled; the click listener enables it only while at least one group is
            // selected.
            this.toolbar.setPositiveButtonEnabled(false);
            this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener()
            {
                public final void onClick(View v)
                {
                    Logger.info("mButtonToolbar PositiveButton Clicked", SelectGroupActivity.class);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("com.norvanor.selectedgroupuri", SelectGroupActivity.this.selectedGroupUris);
                    // The caller's URIs and PINs are added only when present, so the result
                    // carries those keys only if the caller supplied some.
                    if ((SelectGroupActivity.this.selectedUris != null) && (SelectGroupActivity.this.selectedUris.size() > 0)) {
                        intent.putStringArrayListExtra("com.norvanor.selecteduris", SelectGroupActivity.this.selectedUris);
                    }
                    if ((SelectGroupActivity.this.selectedPins != null) && (SelectGroupActivity.this.selectedPins.size() > 0)) {
                        intent.putStringArrayListExtra("com.norvanor.selectedpins", SelectGroupActivity.this.selectedPins);
                    }
                    SelectGroupActivity.this.setResult(Activity.RESULT_OK, intent);
                    SelectGroupActivity.this.finish();
                }
            });
        }
        // The negative button cancels in both modes.
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                Logger.info("mButtonToolbar NegativeButton Clicked", SelectGroupActivity.class);
                SelectGroupActivity.this.setResult(Activity.RESULT_CANCELED);
                SelectGroupActivity.this.finish();
            }
        });
        // configureToolbar receives whether the toolbar ended up in back-only mode, together with
        // the cancel listener set just above.
        configureToolbar(this.toolbar, ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY == this.toolbar.getDisplayOption(), this.toolbar.getNegativeButtonOnClickListener());
        // The intent's lists are copied, and an absent extra leaves an empty list, so later code
        // such as onSaveInstanceState can call size() without null checks.
        this.selectedUris = new ArrayList();
        ArrayList<String> containedUris = getIntent().getStringArrayListExtra("com.norvanor.selecteduris");
        if (containedUris != null) {
            this.selectedUris.addAll(containedUris);
        }
        this.selectedPins = new ArrayList();
        ArrayList<String> containedPins = getIntent().getStringArrayListExtra("com.norvanor.selectedpins");
        if (containedPins != null) {
            this.selectedPins.addAll(containedPins);
        }
        this.listView = ((ListView)findViewById(R.id.startchat_target_list));
        if (getIntent().getBooleanExtra("com.norvanor.filterInviteAllowedGroups", false)) {
            // Only groups the user may invite into
            this.adapter = new ContactListAdapter(new FilteredList(this.contactStore.queryGroups())
            {
                public final boolean matches(Object element)
                        throws ObservableException
                {
                    // For example, allowNonAdminToInvite false with isAdmin true keeps the group,
                    // while both false drop it.
                    GroupSettings group = (GroupSettings)element;
                    return (group.allowNonAdminToInvite) || (group.isAdmin);
                }
            });
        } else {
            this.adapter = new ContactListAdapter(this.contactStore.queryGroups());
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                GroupSettings contact = (GroupSettings)SelectGroupActivity.this.adapter.getItem(position);
                if (onlyOne)
                {
                    // In single-select mode nothing else adds to this list, so the result holds
                    // just this one URI before the activity finishes.
                    SelectGroupActivity.this.selectedGroupUris.add(contact.uri);
                    Intent intent = new Intent();

                    intent.putStringArrayListExtra("com.norvanor.selectedgroupuri", SelectGroupActivity.this.selectedGroupUris);
                    if ((SelectGroupActivity.this.selectedUris != null) && (SelectGroupActivity.this.selectedUris.size() > 0)) {
                        intent.putStringArrayListExtra("com.norvanor.selecteduris", SelectGroupActivity.this.selectedUris);
                    }
                    if ((SelectGroupActivity.this.selectedPins != null) && (SelectGroupActivity.this.selectedPins.size() > 0)) {
                        intent.putStringArrayListExtra("com.norvanor.selectedpins", SelectGroupActivity.this.selectedPins);
                    }
                    SelectGroupActivity.this.setResult(Activity.RESULT_OK, intent);
                    SelectGroupActivity.this.finish();
                }
                else
                {
                   // The selection list decides whether the URI is added or removed, and the
                   // row's activated state mirrors it.
                   boolean activated = !SelectGroupActivity.this.selectedGroupUris.contains(contact.uri);
                   view.setActivated(activated);
                   if (activated)
                   {
                       SelectGroupActivity.this.selectedGroupUris.add(contact.uri);
                   }
                   else
                   {
                       SelectGroupActivity.this.selectedGroupUris.remove(contact.uri);
                   }
                   // The title shows the current count. Selecting two groups formats the
                   // select_group_activity_title resource with 2, and deselecting one updates it
                   // to 1.
                   SelectGroupActivity.this.toolbar.setTitle(MessageFormat.format(SelectGroupActivity.this.getResources().
                                                                                    getString(R.string.select_group_activity_title),
                                                                                    new Object[] { Integer.valueOf(SelectGroupActivity.this.selectedGroupUris.size()) }));
                   // Deselecting the last group disables send again, so send is enabled exactly
                   // while the list is non-empty.
                   SelectGroupActivity.this.toolbar.setPositiveButtonEnabled(!SelectGroupActivity.this.selectedGroupUris.isEmpty());
                }
            }
        });
    }

    /**
     * Caches a row's avatar and name views. createView sets it as the view tag and bindView reads
     * it back.
     */
    protected final class ViewHolder
    {
        AvatarView avatar;
        TextView username;
    }

    /**
     * Adapts an observable list of GroupSettings to the ListView, keyed by group URI.
     */
    public final class ContactListAdapter
            extends ObservableValueAdapter
    {
        public ContactListAdapter(Value<List<GroupSettings>> value)
        {
            super(value);
        }

        public final Object getKey(Object element)
        {
            // The group URI serves as the row identity, the same value stored in
            // selectedGroupUris.
            return ((GroupSettings)element).uri;
        }

        public final void bindView(View view, Object element)
                throws ObservableException
        {
            GroupSettings contact = (GroupSettings)element;
            ViewHolder holder = (ViewHolder)view.getTag();
            final String contactName = contact.name;
            try
            {
                holder.avatar.setContent(contact);
                holder.username.setText(contactName);
                holder.username.setTextColor(Color.BLACK);
                // The activated state is read from selectedGroupUris on every bind, so a rebound
                // row still shows whether it is selected.
                view.setActivated(SelectGroupActivity.this.selectedGroupUris.contains(contact.uri));
            }
            catch (NullPointerException e)
            {
                SelectGroupActivity.this.finish();
            }
        }

        public final View createView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a fresh list_item_admin row on each call and tags it with a ViewHolder;
            // bindView casts that tag, so the rows it binds must come from here.
            convertView = LayoutInflater.from(SelectGroupActivity.this).inflate(R.layout.list_item_admin, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.avatar = ((AvatarView)convertView.findViewById(R.id.admin_photo));
            holder.username = ((TextView)convertView.findViewById(R.id.admin_username));
            convertView.setTag(holder);

            return convertView;
        }

        public final int getCount()
        {
            // Toggles the empty view as a side effect whenever the count is asked for: 0 items
            // shows groups_empty_layout, and any other count hides it.
            int count = getItems().size();
            if (SelectGroupActivity.this.emptyView != null) {
                SelectGroupActivity.this.emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
            return count;
        }
    }

    public enum SourceType
    {
        Setting,
        Contact;

        private SourceType() {}
    }

    public void onSaveInstanceState(Bundle savedState)
    {
        // Only non-empty lists are saved, so after an empty list is saved, onRestoreInstanceState
        // finds no key and keeps the empty list made in onCreate.
        if (this.selectedUris.size() > 0) {
            savedState.putStringArrayList("com.norvanor.selecteduris", this.selectedUris);
        }
        if (this.selectedPins.size() > 0) {
            savedState.putStringArrayList("com.norvanor.selectedpins", this.selectedPins);
        }
        super.onSaveInstanceState(savedState);
    }

    public void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        // A field is replaced only when its key is present in the saved state.
        if (savedState.containsKey("com.norvanor.selecteduris")) {
            this.selectedUris = savedState.getStringArrayList("com.norvanor.selecteduris");
        }
        if (savedState.containsKey("com.norvanor.selectedpins")) {
            this.selectedPins = savedState.getStringArrayList("com.norvanor.selectedpins");
        }
    }
}
