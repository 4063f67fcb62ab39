/*
 * Lists items of three kinds, user bundles, activity updates and groups, from a subclass-supplied
 * loader, with a contextual action mode for selecting rows. Subclasses supply the loader, a row
 * key, a resolver used when binding, and onItemsLoaded. onItemsLoaded receives items from two
 * places: the confirmation dialog, and contactsCheckTask once every item's user or group state is
 * known. onCreateView has to run before the lifecycle and menu callbacks, since it creates
 * listView, toolbarHelper and the dialog they use. BaseBlockedAdapter is an inner class, so each
 * adapter belongs to one fragment and reads its state while binding.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.models.AttachmentBundle;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.ObservableValueAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BlockedListFragment<T, K> extends Fragment implements ContextualMenuHandler.ContextualMenuCallback<T> {
    /**
     * Items acted on by the check task and the confirmation dialog; null or empty makes the check
     * finish at once without calling onItemsLoaded.
     */
    protected ArrayList<T> items;
    protected ListView listView;
    /**
     * Reports done (true) when there is nothing to check, when a user or group is not found, or
     * after delivering the items; reports not done (false) while any state is still pending or
     * some items were not accepted.
     */
    protected ConditionalMonitor contactsCheckTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            // Also counts as done when the fragment is not added, so a detached fragment never
            // calls onItemsLoaded from here.
            if (BlockedListFragment.this.items == null || BlockedListFragment.this.items.size() == 0 || !BlockedListFragment.this.isAdded()) {
                return true;
            }
            UserProfile blockedContactsUser;
            // Cleared first because an earlier run may have stopped partway after adding some
            // items.
            BlockedListFragment.this.selectedItems.clear();
            for (T item : BlockedListFragment.this.items) {
                if (item instanceof AttachmentBundle) {
                    blockedContactsUser = Alaskaki.getDataModel().getUser(((AttachmentBundle) item).name);
                    // MAYBE means the profile is still loading, so the check reports not done; NO
                    // ends the check as done without delivering anything.
                    switch (blockedContactsUser.shareState) {
                        case MAYBE:
                            return false;
                        case NO:
                            Logger.warn("No user found for Uri %s", blockedContactsUser.uri);
                            return true;
                        case YES:
                            BlockedListFragment.this.selectedItems.add(item);
                            break;
                        default:
                            break;
                    }
                } else if (item instanceof ActivityItem) {
                    blockedContactsUser = Alaskaki.getDataModel().getUser(((ActivityItem) item).userUri);
                    switch (blockedContactsUser.shareState) {
                        case MAYBE:
                            return false;
                        case NO:
                            Logger.warn("No user found for Uri %s", blockedContactsUser.uri);
                            return true;
                        case YES:
                            BlockedListFragment.this.selectedItems.add(item);
                            break;
                        default:
                            break;
                    }
                } else if (item instanceof GroupSettings) {
                    // Groups are judged by their own visibility state rather than a user lookup.
                    switch (((GroupSettings) item).visibility) {
                        case MAYBE:
                            return false;
                        case NO:
                            Logger.warn("No group found for Uri %s", ((GroupSettings) item).uri);
                            return true;
                        case YES:
                            BlockedListFragment.this.selectedItems.add(item);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Items of other types, or in other states, are never added, so the sizes differ and
            // the check stays unsatisfied. Example: three items, two resolved to YES and one of
            // another type, give 3 against 2.
            if (BlockedListFragment.this.items.size() != BlockedListFragment.this.selectedItems.size()) {
                return false;
            }
            // onItemsLoaded receives the selectedItems list itself, which is cleared right after
            // it returns, so an implementation that keeps the items must copy them.
            BlockedListFragment.this.onItemsLoaded(BlockedListFragment.this.selectedItems);
            BlockedListFragment.this.selectedItems.clear();
            return true;
        }
    };
    /**
     * Scratch list refilled by contactsCheckTask on each run.
     */
    protected ArrayList<T> selectedItems = new ArrayList<>();
    protected ContextualMenuHandler<T> toolbarHelper;
    /**
     * Asks before the selection stored in items leaves the blocked list; confirming hands it to
     * onItemsLoaded. Built in onCreateView.
     */
    protected AlertDialog confirmDeleteDialog;

    /**
     * Value holding the item list that the adapter observes.
     */
    abstract Value<List<T>> createLoader();

    /**
     * Row identity, reached through BlockedContactsAdapter.getKey.
     */
    abstract K getItemKey(T t);

    abstract void onItemsLoaded(List<T> list);

    /**
     * Called for each row in bindView. Its result picks which of the three row fillings applies;
     * any other result leaves the row as inflated.
     */
    abstract Object resolveItem(T t) throws ObservableException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_blocked_contacts, container, false);
        BlockedContactsAdapter blockedContactsAdapter = new BlockedContactsAdapter(this, getActivity(), createLoader());
        ListView blockedContactsListView = (ListView) layout.findViewById(R.id.blocked_items_list);
        blockedContactsListView.addFooterView(new View(getActivity()));
        blockedContactsListView.setAdapter(blockedContactsAdapter);
        // empty_layout is shown instead of the list when the adapter has no rows.
        blockedContactsListView.setEmptyView(layout.findViewById(R.id.empty_layout));
        Logger.logLifecycle("onCreateView", BlockedListFragment.class);
        this.listView = blockedContactsListView;
        // Ties the action mode to this list and toolbar; this fragment receives the handler's menu
        // and click callbacks.
        this.toolbarHelper = new ContextualMenuHandler<>(getActivity(), this, this.listView, R.id.main_toolbar);
        this.confirmDeleteDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.blocked_list_remove_confirm)
                .setPositiveButton(R.string.remove, (dialog, which) -> onItemsLoaded(this.items))
                .setNegativeButton(R.string.cancel, null)
                .create();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logLifecycle("onActivityCreated", BlockedListFragment.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any open selection when the fragment pauses.
        this.toolbarHelper.finishActionMode();
    }

    @Override
    public void onDetach() {
        this.toolbarHelper.finishActionMode();
        this.toolbarHelper.release();
        super.onDetach();
    }

    @Override
    public final void populateMenu(ActionMode mode, Menu menu, ArrayList<T> checkedItems) {
        // Clearing first keeps repeated calls from stacking menu items. Inflation needs both an
        // active mode and the handler; zero checked items switch to single choice, and one or more
        // switch to multiple.
        menu.clear();
        if (mode != null && this.toolbarHelper != null) {
            mode.getMenuInflater().inflate(R.menu.blocked_contacts_select_more, menu);
            if (checkedItems.size() <= 0) {
                this.toolbarHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else {
                this.toolbarHelper.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }
        }
    }

    @Override
    public final void onItemClicked(T item) {
        // A plain row click closes any open action mode.
        if (this.toolbarHelper != null) {
            this.toolbarHelper.finishActionMode();
        }
    }

    /**
     * Row adapter over the loader's list. As an inner class, it reads the enclosing fragment's
     * state and calls its resolveItem; subclasses supply getKey.
     */
    public abstract class BaseBlockedAdapter<V> extends ObservableValueAdapter<T, V> {
        protected final Context context;

        public BaseBlockedAdapter(Context context, Value<List<T>> items) {
            super(items);
            this.context = context;
        }

        @Override
        protected final View createView(int i, View view, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing the passed view, using the
            // application instance instead of the context field.
            View convertView = LayoutInflater.from(Alaskaki.getInstance()).inflate(R.layout.list_item_blocked_invite, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.item_subtitle);
            holder.avatarView = (AvatarView) convertView.findViewById(R.id.item_avatar);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected final void bindView(View view, T item) throws ObservableException {
            // Rows stay unbound while the fragment is not added, is hidden or is detached; the
            // activity used below relies on this check.
            if (BlockedListFragment.this.isAdded() && !BlockedListFragment.this.isHidden() && !BlockedListFragment.this.isDetached()) {
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                Object resolved = BlockedListFragment.this.resolveItem(item);
                String displayName;
                if (resolved instanceof AttachmentBundle) {
                    AttachmentBundle attachmentBundle = (AttachmentBundle) resolved;
                    UserProfile profile = Alaskaki.getDataModel().getUser(attachmentBundle.name);
                    // The name starts as the profile's raw name and is replaced by a matching
                    // local contact's display name for anyone other than the self user.
                    displayName = ConversationText.rawName(profile);
                    if (ConversationText.isNotSelf(profile.uri)) {
                        LocalContact contact = ConversationText.findConversationForContact(profile);
                        if (contact != null) {
                            displayName = contact.displayName;
                        }
                    }
                    holder.nameView.setText(displayName);
                    holder.avatarView.setContent(profile);
                    holder.subtitleView.setText(ConversationText.firstAliasValue(profile));
                } else if (resolved instanceof ActivityItem) {
                    ActivityItem activityItem = (ActivityItem) resolved;
                    UserProfile profile = Alaskaki.getDataModel().getUser(activityItem.userUri);
                    displayName = ConversationText.rawName(profile);
                    if (ConversationText.isNotSelf(profile.uri)) {
                        LocalContact contact = ConversationText.findConversationForContact(profile);
                        if (contact != null) {
                            displayName = contact.displayName;
                        }
                    }
                    holder.nameView.setText(displayName);
                    holder.avatarView.setContent(profile);
                    TextView textView = holder.subtitleView;
                    Activity activity = BlockedListFragment.this.getActivity();
                    // Activity types outside the five listed leave the subtitle blank.
                    String updateDescription = "";
                    switch (activityItem.type) {
                        case RecentUpdateAvatar:
                            updateDescription = activity.getString(R.string.blocked_update_type_display_picture);
                            break;
                        case RecentUpdatePersonalMessage:
                            updateDescription = activity.getString(R.string.blocked_update_type_status);
                            break;
                        case RecentUpdateDisplayName:
                            updateDescription = activity.getString(R.string.blocked_update_type_display_name);
                            break;
                        case SharedPhoto:
                            updateDescription = activity.getString(R.string.blocked_update_type_post_picture);
                            break;
                        case NowPlaying:
                            updateDescription = activity.getString(R.string.blocked_update_type_music);
                            break;
                        default:
                            break;
                    }
                    textView.setText(updateDescription);
                } else if (resolved instanceof GroupSettings) {
                    GroupSettings group = (GroupSettings) resolved;
                    holder.nameView.setText(group.name);
                    holder.subtitleView.setText(R.string.blocked_group_update_subtitle);
                    holder.avatarView.setContent(group);
                }
            }
        }

        /**
         * Holds the three row views in the row's tag so bindView reads them without lookups.
         */
        protected final class ItemViewHolder {
            TextView nameView;
            TextView subtitleView;
            AvatarView avatarView;
        }
    }
}
