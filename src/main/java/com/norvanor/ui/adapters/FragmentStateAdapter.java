/*
 * Backs a ViewPager with one fragment per page. instantiateItem and destroyItem add and remove
 * fragments in a single transaction that is opened lazily and committed in finishUpdate. When a
 * page is destroyed, its fragment state is saved at that position and applied again when the page
 * is recreated. The item ids recorded per position let notifyDataSetChanged and restoreState move
 * saved states and live fragments to their new positions after the data reorders. saveState and
 * restoreState keep the states, the live fragments and the ids in a Bundle.
 */
package com.norvanor.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class FragmentStateAdapter extends android.support.v4.view.PagerAdapter {
    /**
     * Pending transaction. It is null between finishUpdate and the next instantiateItem or
     * destroyItem.
     */
    private android.support.v4.app.FragmentTransaction curTransaction = null;
    /**
     * The one fragment whose menu and user-visible hint are switched on.
     */
    private android.support.v4.app.Fragment currentPrimary = null;
    /**
     * Indexed by page position. A null slot means the page has no live fragment, and the list is
     * padded with nulls before any set.
     */
    private ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList();
    /**
     * Ids by position as last recorded. An empty array means no ids are recorded yet.
     */
    private long[] itemIds = new long[0];
    private final android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Saved fragment states by page position, with null where nothing was saved.
     */
    private ArrayList<android.support.v4.app.Fragment.SavedState> savedStates = new ArrayList();

    public abstract android.support.v4.app.Fragment getItem(int position);

    public abstract long getItemId(int position);

    public FragmentStateAdapter(android.support.v4.app.FragmentManager fm) {
        this.fragmentManager = fm;
        // This runs before the subclass constructor body, so getCount and getItemId must answer
        // without the subclass's own fields being set.
        ensureItemIds();
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    // Moves saved states and fragments to the new positions of their item ids; items that are gone are dropped.
    private void reconcileItems() {
        long[] itemIds = new long[getCount()];
        int i = 0;
        while (i < itemIds.length) {
            itemIds[i] = getItemId(i);
            i++;
        }
        // If the ids are unchanged, nothing moves.
        if (!Arrays.equals(this.itemIds, itemIds)) {
            ArrayList<android.support.v4.app.Fragment.SavedState> newSavedStates = new ArrayList();
            ArrayList<android.support.v4.app.Fragment> newFragments = new ArrayList();
            // newFragments is sized to the new count up front, while newSavedStates grows only as
            // far as the highest moved state.
            for (int slot = 0; slot < itemIds.length; slot++) {
                newFragments.add(null);
            }
            for (int oldItem = 0; oldItem < this.itemIds.length; oldItem++) {
                // A negative value means the old id is gone, so its state and fragment are not
                // carried over. Example: old ids [7,8,9] and new ids [9,7] turn states [s7,s8,s9]
                // into [s9,s7].
                int newPosition = -2;
                for (int j = 0; j < itemIds.length; j++) {
                    if (this.itemIds[oldItem] == itemIds[j]) {
                        newPosition = j;
                        break;
                    }
                }
                if (newPosition >= 0) {
                    android.support.v4.app.Fragment.SavedState savedState;
                    if (oldItem < this.savedStates.size()) {
                        savedState = this.savedStates.get(oldItem);
                        if (savedState != null) {
                            while (newSavedStates.size() <= newPosition) {
                                newSavedStates.add(null);
                            }
                            newSavedStates.set(newPosition, savedState);
                        }
                    }
                    if (oldItem < this.fragments.size()) {
                        android.support.v4.app.Fragment fragment = this.fragments.get(oldItem);
                        if (fragment != null) {
                            while (newFragments.size() <= newPosition) {
                                newFragments.add(null);
                            }
                            newFragments.set(newPosition, fragment);
                        }
                    }
                }
            }
            this.itemIds = itemIds;
            this.savedStates = newSavedStates;
            this.fragments = newFragments;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Reconciling first means that when the pager reacts to the change, the lists already
        // match the new positions.
        reconcileItems();
        super.notifyDataSetChanged();
    }

    private void ensureItemIds() {
        // Ids are filled only while none are recorded. A count of 0 leaves the array empty, so
        // later calls try again.
        if (this.itemIds.length == 0) {
            int count = getCount();
            if (count > 0) {
                this.itemIds = new long[count];
                for (int i = 0; i < count; i++) {
                    this.itemIds[i] = getItemId(i);
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        android.support.v4.app.Fragment fragment;
        ensureItemIds();
        // A live fragment at this position is returned without being added again.
        if (this.fragments.size() > position) {
            fragment = this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        if (this.savedStates.size() > position) {
            android.support.v4.app.Fragment.SavedState savedState = this.savedStates.get(position);
            if (savedState != null) {
                // This reapplies the state that destroyItem saved for the same position.
                fragment.setInitialSavedState(savedState);
            }
        }
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem later shows the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.fragments.set(position, fragment);
        // The fragment is only queued here. It is not attached until finishUpdate commits.
        this.curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        // State is saved only for a fragment this adapter tracks at the position. The given object
        // is removed in either case.
        if (this.fragments.get(position) != null) {
            // The state is read before the removal is committed, while the fragment is still
            // attached.
            this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(this.fragments.get(position)));
            this.fragments.set(position, null);
        }
        this.curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
        // Hints change only when the primary page actually changes, so repeated calls are cheap.
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.currentPrimary.setMenuVisibility(false);
                this.currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.curTransaction != null) {
            // The transaction is committed even after the host has saved its state. Pending
            // transactions then run at once, so added fragments have views before the pager
            // matches views to objects.
            this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's root view.
        return ((android.support.v4.app.Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Ids are re-read from the current data so the saved ids match the saved positions.
        this.itemIds = new long[getCount()];
        int i = 0;
        while (i < this.itemIds.length) {
            this.itemIds[i] = getItemId(i);
            i++;
        }
        // The array keeps null slots, so each index still equals a page position.
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            android.support.v4.app.Fragment.SavedState[] states = new android.support.v4.app.Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(states);
            state.putParcelableArray("states", states);
        }
        for (i = 0; i < this.fragments.size(); i++) {
            android.support.v4.app.Fragment f = this.fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key is "f" plus the position; restoreState parses the digits after "f".
                this.fragmentManager.putFragment(state, "f" + i, f);
            }
        }
        // Returns null when there are no states and no live fragments.
        if (state != null && this.itemIds.length > 0) {
            state.putLongArray("itemids", this.itemIds);
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            int index;
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Missing ids become an empty array, which only matches a count of 0 when reconciled.
            this.itemIds = bundle.getLongArray("itemids");
            if (this.itemIds == null) {
                this.itemIds = new long[0];
            }
            Parcelable[] fss = bundle.getParcelableArray("states");
            this.savedStates.clear();
            this.fragments.clear();
            if (fss != null) {
                for (Parcelable parcelable : fss) {
                    this.savedStates.add((android.support.v4.app.Fragment.SavedState) parcelable);
                }
            }
            for (String key : bundle.keySet()) {
                // Only fragment keys start with "f"; "states" and "itemids" do not.
                if (key.startsWith("f")) {
                    index = Integer.parseInt(key.substring(1));
                    android.support.v4.app.Fragment f = this.fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (this.fragments.size() <= index) {
                            this.fragments.add(null);
                        }
                        // Restored fragments stay hidden until setPrimaryItem picks one.
                        f.setMenuVisibility(false);
                        this.fragments.set(index, f);
                    }
                }
            }
            // Maps restored entries from their saved ids to the current positions, in case the
            // data changed in between.
            reconcileItems();
        }
    }
}
