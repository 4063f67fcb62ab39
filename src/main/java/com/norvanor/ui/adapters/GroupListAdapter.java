/*
 * Shows groups and groups being restored in one alphabetical RecyclerView list, with a border
 * marking the selected row. itemLoader builds the list of GroupKey from two UI-model queries:
 * groups and group restore statuses. dataObserver watches that list, redraws everything when its
 * contents change, and toggles emptyView. GroupViewHolder binds each key by its kind, looking up
 * the current GroupSettings or GroupRestoreInfo for the key's uri. The superclass turns on stable
 * ids, so getItemId builds each row id from the key's kind and uri.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.group.GroupRestoreInfo;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore.GroupKey;
import com.norvanor.ui.SquaredObservingImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GroupListAdapter extends SelectableRecyclerAdapter {
    /**
     * Optional; when it is set, dataObserver shows it for an empty list and hides it otherwise.
     */
    public View emptyView;
    public ObservableMonitor dataObserver = new ObservableMonitor((byte) 0) {
        // Starts empty, so the first evaluation that finds any items triggers a redraw.
        private List<GroupKey> lastItems = new ArrayList();

        @Override
        protected final void evaluate() throws ObservableException {
            // isLoaded returns true while either query is still pending, so this body runs only
            // once both queries have settled.
            if (!GroupListAdapter.this.itemLoader.isLoaded()) {
                // The size is read before the comparison and only decides the empty view below.
                int size = GroupListAdapter.this.itemLoader.getItems().size();
                // Any change in the items (added, removed, renamed or replaced) triggers a full
                // redraw.
                if (!GroupListAdapter.this.itemLoader.getItems().equals(this.lastItems)) {
                    GroupListAdapter.this.notifyDataSetChanged();
                }
                // Remembering the list lets the next evaluation skip the redraw when nothing
                // changed. The comparison uses List.equals, which compares element by element.
                this.lastItems = GroupListAdapter.this.itemLoader.getItems();
                // The empty view shows only once loading
                // is done and the list is empty.
                if (GroupListAdapter.this.emptyView != null) {
                    if (size > 0) {
                        GroupListAdapter.this.emptyView.setVisibility(View.GONE);
                    } else {
                        GroupListAdapter.this.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    ReadOnlyDerivedList<GroupKey> itemLoader = new ReadOnlyDerivedList<GroupKey>() {
        @Override
        protected final List<GroupKey> compute() {
            // Groups are added first and restore entries second, and the sort below merges them.
            List<GroupKey> ret = new ArrayList();
            for (GroupSettings group : Alaskaki.getUiModels().queryGroups().getItems()) {
                ret.add(new GroupKey(group));
            }
            for (GroupRestoreInfo restoreInfo : Alaskaki.getUiModels().queryGroupRestoreStatuses().getItems()) {
                ret.add(new GroupKey(restoreInfo));
            }
            if (!ret.isEmpty()) {
                // Sorts by name ignoring case, so "alpha", "Beta", "gamma" keep that order
                // whatever their kind. Collections.sort is stable, so for equal names the group
                // stays ahead of the restore entry.
                Collections.sort(ret, new Comparator<GroupKey>() {
                    @Override
                    public final int compare(GroupKey lhs, GroupKey rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
            }
            return ret;
        }

        @Override
        public final boolean isLoaded() {
            // True while either query reports pending; dataObserver acts only when this is false.
            return Alaskaki.getUiModels().queryGroupRestoreStatuses().isPending() || Alaskaki.getUiModels().queryGroups().isPending();
        }
    };

    @Override
    public final Object getItem(int x0) {
        // Returns the same key as getGroupKey, typed as Object for the raw superclass.
        return getGroupKey(x0);
    }

    public GroupListAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public final GroupKey getGroupKey(int position) {
        return (GroupKey) this.itemLoader.getItems().get(position);
    }

    @Override
    public final long getItemId(int position) {
        GroupKey item = (GroupKey) this.itemLoader.getItems().get(position);
        // Kind and uri are joined into one string before hashing, so the same uri under the two
        // kinds gives two different strings.
        return (long) (item.kind + item.uri).hashCode();
    }

    @Override
    public final int getItemCount() {
        return this.itemLoader.getItems().size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row has type 0, so AdapterViewHolder's type check always matches and the row is
        // always bound directly.
        return 0;
    }

    @Override
    public final ItemBinder<GroupKey> createItemHolder(ViewGroup parent, int viewType) {
        // A new binder for each holder, because a GroupViewHolder keeps the views of exactly one
        // row.
        return new GroupViewHolder();
    }

    protected final class GroupViewHolder implements ItemBinder<GroupKey> {
        private SquaredObservingImageView avatar;
        private TextView nameView;
        private View selectionBorder;

        @Override
        public final void bind(GroupKey item, int position) throws ObservableException {
            switch (item.kind) {
                case GROUP:
                    // Settings are looked up by uri when binding, so the row shows current values
                    // rather than anything stored in the key.
                    GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(item.uri);
                    this.nameView.setText(groupSettings.name);
                    // A group with no members yet shows the in-progress image. Otherwise a custom
                    // icon takes priority, and without one the icon number picks an entry from
                    // group_icons.
                    if (Alaskaki.getUiModels().queryGroupMembers(groupSettings.uri).getItems().size() <= 0) {
                        this.avatar.setObservableImage((int) R.drawable.group_restore_in_progress);
                    } else if (groupSettings.customIcon.isEmpty()) {
                        TypedArray avatarImages = Alaskaki.getInstance().getResources().obtainTypedArray(R.array.group_icons);
                        // The icon field is an index into group_icons; an index with no resource
                        // yields 0.
                        this.avatar.setObservableImage(avatarImages.getResourceId((int) groupSettings.icon, 0));
                        // A TypedArray has to be recycled once its values are read.
                        avatarImages.recycle();
                    } else {
                        this.avatar.setObservableImage(groupSettings.customIcon);
                    }
                    // INVISIBLE keeps the border's space, so the
                    // row does not shift when selection changes.
                    this.selectionBorder.setVisibility(GroupListAdapter.this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
                    return;
                case GROUP_RESTORE:
                    GroupRestoreInfo restoreInfo = Alaskaki.getUiModels().getGroupRestoreStatus(item.uri);
                    // An empty name falls back to the groups_unknown_name string.
                    if (restoreInfo.name.isEmpty()) {
                        this.nameView.setText(R.string.groups_unknown_name);
                    } else {
                        this.nameView.setText(restoreInfo.name);
                    }
                    // With a null status, the avatar is not set here.
                    if (restoreInfo.status != null) {
                        switch (restoreInfo.status) {
                            case RecoveryFailedSuggestManualRetry:
                                this.avatar.setObservableImage((int) R.drawable.group_restore_retry);
                                break;
                            case RecoveryFailed:
                                this.avatar.setObservableImage((int) R.drawable.group_restore_unrecoverable);
                                break;
                            case ProtectedGroupRequiresJoin:
                                this.avatar.setObservableImage((int) R.drawable.group_restore_protected);
                                break;
                            case NegotiatingReEntryWithDevice:
                            case SharedGroupRecoveryRequestSent:
                            case RecoverySuccessful:
                            // Negotiation, request-sent, successful and any other status all share
                            // the in-progress image.
                            default:
                                this.avatar.setObservableImage((int) R.drawable.group_restore_in_progress);
                                break;
                        }
                    }
                    this.selectionBorder.setVisibility(GroupListAdapter.this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
                    return;
                default:
                    // Kinds other than the two handled above only get their selection border
                    // updated.
                    this.selectionBorder.setVisibility(GroupListAdapter.this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
                    return;
            }
        }

        @Override
        public final View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_item_group, parent, false);
            // The views are cached on the binder so bind does not search the layout each time,
            // which means createView has to run before bind.
            this.avatar = (SquaredObservingImageView) view.findViewById(R.id.group_avatar);
            this.nameView = (TextView) view.findViewById(R.id.group_name);
            this.selectionBorder = view.findViewById(R.id.selection_border);
            view.setClickable(true);
            return view;
        }

        @Override
        public final void recycle() {
            // Clears the avatar so a reused row does not keep the previous group's image.
            this.avatar.clear();
        }
    }
}
