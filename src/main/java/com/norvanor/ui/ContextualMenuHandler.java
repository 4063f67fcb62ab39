package com.norvanor.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.StringUtils;

import java.util.ArrayList;

/**
 * The ContextualMenuHandler Class helps AbsListView (ListView, GridView) handle a long-press event
 *
 */
public final class ContextualMenuHandler<T> {

    /**
     * State of the handler
     */
    static final class HandlerState {

        /**
         * No action mode. Clicks go to callback.onItemClicked.
         */
        public static final int IDLE = 1;
        /**
         * A long press was received and the mode is about to start.
         */
        public static final int PENDING = 2;
        /**
         * Set by another handler whose action mode is running. This list's clicks then only undo
         * the check they made.
         */
        public static final int ACTIVE = 3;
        /**
         * This handler's action mode is running.
         */
        public static final int STARTED = 4;

        private static final int[] ALL_STATES = new int[] {
                IDLE,
                PENDING,
                ACTIVE,
                STARTED
        };

        protected HandlerState() {
        }
    }

    /**
     * Callback interface for communication between the ListView Activity and the ContextualMenuHandler.
     *
     * @param <T> Type Parameter used for returning values from the AbsListView
     */
    public interface ContextualMenuCallback<T> {

        /**
         * Must populate the menu with any values/icons as normally done with Callback's onCreateActionMode
         * @param mode ActionMode provided in Callback's onCreateActionMode
         * @param menu Menu provided in Callback's onCreateActionMode
         * @param checkedItems checked items at the time of population
         */
        void populateMenu(ActionMode mode, Menu menu, ArrayList<T> checkedItems);

        /**
         * Handle item click via ActionBar within Activity
         * @param menuItem item clicked
         * @param checkedItems items at the time of action item click
         * @return true if the action should finish mode, false otherwise
         */
        boolean handleItemClick(MenuItem menuItem, ArrayList<T> checkedItems);

        /**
         * Define an action to take when an item, in non-ContextualMenu mode, is clicked.
         * @param itemSelected The item selected
         */
        void onItemClicked(T itemSelected);

        /**
         * Converts the return type to a String representing the title of the action mode
         * @param checkedItem the type put in
         * @return String representing title of item
         */
        String toTitle(T checkedItem);

    }

    /**
     * A Wrapper class for AbsListViews which allows it handler to easily access the AbsListView.
     *
     * @param <T> Type Parameter used for returning values from the List
     */
    public interface ContextualMenuList<T> {

        /**
         * Marks the specified range of items as checked.
         * @param low the lowest position from which items should be checked
         * @param high the highest position to which items will be checked
         */
        void checkRange(int low, int high);

        void setChoiceMode(int mode);

        int getChoiceMode();

        /**
         * Returns true if the item from the given position is enabled in the ListView
         *
         * @param position item's position
         */
        boolean isItemEnabled(int position);

        void setOnItemClickListener(AdapterView.OnItemClickListener listener);

        void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

        /**
         * Returns the item checked at a given position
         *
         * @param position position of the item in AbsListView
         * @return the item checked
         */
        T getItemAt(int position);

        int getCheckedItemCount();

        /**
         * @return a list of the visible items checked.
         */
        ArrayList<T> getCheckedItems();

        void setItemChecked(int position, boolean checked);

        void clearAllChecked();

        void clearChoices();

        void invalidateViews();
    }

    int state;
    View decorView;

    public int checkedPosition;

    Activity activity;
    public ContextualMenuList<T> list;
    ContextualMenuCallback<T> callback;
    ContextualMenuHandler blockingHandler;
    ActionMode actionMode;
    /**
     * Status bar colour captured at construction, restored when the mode ends. It stays null below
     * API 21.
     */
    Integer statusBarColor;

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            callback.populateMenu(mode, menu, getCheckedItems());
            boolean result = true;
            // An empty menu aborts the mode. Returning false cancels it, and state is reset so the
            // next long press starts over.
            if (menu.size() == 0) {
                state = HandlerState.IDLE;
                checkedPosition = -1;
                actionMode = null;
                result = false;
            } else {
                state = HandlerState.STARTED;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(Alaskaki.getInstance().getResources().getColor(R.color.actionmode_background_dark));
                }
            }
            return result;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean result = false;
            actionMode = mode;
            if (blockingHandler != null) {
                // Puts the other handler into ACTIVE so its list cannot start a mode alongside
                // this one.
                blockingHandler.setActionModeActive(true);
            }
            if (list != null && state == HandlerState.STARTED) {
                result = true;
                // Unchecking the last item ends the mode.
                if (list.getCheckedItemCount() == 0) {
                    if (mode != null) {
                        mode.finish();
                        state = HandlerState.IDLE;
                    }
                } else {
                    callback.populateMenu(mode, menu, getCheckedItems());
                    // Posted with a delay so the tint is applied to the menu views built from the
                    // menu just populated.
                    decorView.postDelayed(new ActionModeColorUpdater(ContextualMenuHandler.this, ContextCompat.getColor(activity, R.color.white)
                    ), 50);

                }
            }
            return result;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (list != null) {
                boolean finishActionMode = callback.handleItemClick(item, getCheckedItems());

                if (finishActionMode) {
                    finishActionMode();
                }
            }
            // The click is always consumed, even after release().
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ContextualMenuHandler.this.onDestroyActionMode(mode);
        }
    };

    /**
     * Clears every check, restores the status bar and frees the blocking handler. It runs whenever
     * the mode is destroyed, including after a cancelled long press.
     */
    private void onDestroyActionMode(ActionMode mode) {
        if (mode != null) {
            mode.finish();
            state = HandlerState.IDLE;
            // Clears the tag so inflateMenu re-inflates for the next mode, since it compares the
            // tag by identity.
            mode.setTag(null);
        }
        checkedPosition = -1;

        if (list != null) {
            list.clearAllChecked();
            list.clearChoices();
            list.invalidateViews();
        }

        state = HandlerState.IDLE;
        checkedPosition = -1;
        actionMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarColor != null) {
            activity.getWindow().setStatusBarColor(statusBarColor);
        }

        if (blockingHandler != null) {
            blockingHandler.setActionModeActive(false);
        }
    }

    /**
     * Drops the activity, callback and list listeners. After this the click handlers see a null
     * list and do nothing.
     */
    public void release() {
        activity = null;
        blockingHandler = null;

        if (list != null) {
            list.setOnItemClickListener(null);
            list.setOnItemLongClickListener(null);
            list = null;
        }

        callback = null;
    }

    /**
     * Constructor for ContextualMenuHandler class
     *
     * @param activity     the Activity where the AbsListView resides
     * @param callback     the Interface that Activity implements to handle Long-pressed items
     * @param listview     the AbsListView instance in the Activity
     * @param toolbarResId The id of the toolbar to attach the context menu to.
     */
    public ContextualMenuHandler(Activity activity, ContextualMenuCallback<T> callback, AbsListView listview,
                                 final int toolbarResId) {
        final String callerClassName = activity.getClass().getCanonicalName();
        final AbsListView listView = listview;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Saved before any action mode recolours the bar.
            statusBarColor = activity.getWindow().getStatusBarColor();
        }

        ContextualMenuList<T> listWrapper = new ContextualMenuList<T>() {

            @Override
            public void checkRange(final int low, final int high) {
                // Checking is deferred to the next pass of the calling thread's looper, so this
                // must be called on a looper thread. The range is inclusive, so low=2 and high=4
                // checks three rows.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = low; i <= high; i++) {
                            listView.setItemChecked(i, true);
                        }
                        if (actionMode != null && state != HandlerState.IDLE) {
                            actionMode.invalidate();
                        }
                    }
                });
            }

            @Override
            public void setChoiceMode(int adapterChoiceMode) {
                listView.setChoiceMode(adapterChoiceMode);
            }

            @Override
            public int getChoiceMode() {
                return listView.getChoiceMode();
            }

            @Override
            public boolean isItemEnabled(int position) {
                ListAdapter adapter = (ListAdapter)listView.getAdapter();
                return adapter.isEnabled(position);
            }

            @Override
            public void setItemChecked(int position, boolean adapterValue) {
                listView.setItemChecked(position, adapterValue);
            }

            @Override
            public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
                listView.setOnItemLongClickListener(listener);
            }

            @Override
            public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
                listView.setOnItemClickListener(listener);
            }

            /**
             * For UI elements it can happen that the application (logic layer)
             * tries to access elements of the data array of the listView/tableView
             * but in the meantime the listView/tableView changed and index is out of range.
             * This method will provide a safe way to access elements of the data array.
             *
             * @param position - index into the list
             * @return T - item at the provided index
             */
            @SuppressWarnings("unchecked")
            @Override
            public T getItemAt(int position) {
                // Returns null instead of throwing when the adapter is missing or the index is out
                // of range; the out-of-range case is reported to Crashlytics.
                T result = null;
                if (listView.getAdapter() == null) {
                    Logger.debug("IBbmContextualMenuList#getItemAtPosition(int): adapter retrieved from the AbsListView is null");
                    return null;
                }


                if (position >= 0 && position < ((ListAdapter)listView.getAdapter()).getCount()) {
                    result = (T) listView.getItemAtPosition(position);
                } else {
                    // log the out of range index instead of throwing
                    final String msg = "IBbmContextualMenuList#getItemAtPosition(pos): IndexOutOfBoundsException thrown in Activity: " +
                            callerClassName + ". Invalid index: " + position;
                    Crashlytics.logException(new IndexOutOfBoundsException(msg + ", size is: " + ((ListAdapter)listView.getAdapter()).getCount()));
                }

                return result;
            }

            @Override
            public int getCheckedItemCount() {
                return listView.getCheckedItemCount();
            }

            @Override
            public ArrayList<T> getCheckedItems() {
                ArrayList<T> checkedItem = new ArrayList<T>();
                if (listView != null) {
                    // The array can hold false entries for unchecked rows, and rows whose item
                    // can't be resolved are left out.
                    SparseBooleanArray spArray = listView.getCheckedItemPositions();
                    if (spArray != null) {
                        for (int iCounter = 0; iCounter < spArray.size(); iCounter++) {
                            int key = spArray.keyAt(iCounter);
                            if (spArray.valueAt(iCounter)) {
                                T singleItem = getItemAt(key);

                                if (singleItem != null) {
                                    checkedItem.add(singleItem);
                                }
                            }
                        }

                    }
                }
                return checkedItem;

            }

            @Override
            public void clearAllChecked() {
                // Unchecks only the positions the list has recorded.
                SparseBooleanArray spArray = listView.getCheckedItemPositions();
                if (spArray != null) {
                    for (int iCounter = 0; iCounter < spArray.size(); iCounter++) {
                        int key = spArray.keyAt(iCounter);
                        listView.setItemChecked(key, false);
                    }
                }
            }

            @Override
            public void clearChoices() {
                listView.clearChoices();
            }

            @Override
            public void invalidateViews() {
                listView.invalidateViews();
            }
        };

        this.callback = callback;
        this.activity = activity;
        this.checkedPosition = -1;
        this.list = listWrapper;
        // Stays NONE until the first long press switches it to SINGLE.
        this.list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        this.state = HandlerState.IDLE;
        this.decorView = this.activity.getWindow().getDecorView();

        this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean longClickHandled = (list != null);

                if (list == null) {
                    longClickHandled = false;
                } else if (state == HandlerState.ACTIVE) {
                    // Another handler's mode is running: consume the long press without starting one.
                    longClickHandled = true;
                } else {
                    // A second long press during a running mode keeps the current choice mode.
                    if (state != HandlerState.STARTED) {
                        state = HandlerState.PENDING;
                        ContextualMenuHandler.this.list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    }

                    // The mode is attached to this toolbar, not the activity.
                    Toolbar toolbar = (Toolbar)ContextualMenuHandler.this.activity.findViewById(toolbarResId);

                    if (!list.isItemEnabled(position)) {
                        state = HandlerState.IDLE;
                        //consume the event to disallow Long Clicks on disabled list items
                        longClickHandled = true;

                    } else if (!isSameAsChecked(position)) {
                        //don't start the action mode if the user attempts to select a new type of list item
                        longClickHandled = true;
                    } else {
                        checkedPosition = position;
                        ContextualMenuHandler.this.list.setItemChecked(position, true);
                        // Starts a new mode, or refreshes the running one so its menu reflects the
                        // new check.
                        if (state != HandlerState.STARTED) {
                            toolbar.startActionMode(actionModeCallback);
                        } else if (actionMode != null) {
                            actionMode.invalidate();
                        }
                        longClickHandled = true;
                    }
                }
                return longClickHandled;
            }

        });

        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list != null) {
                    // Plain click. The row is unchecked again in case SINGLE mode left it checked.
                    if (state == HandlerState.IDLE) {
                        list.setItemChecked(position, false);

                        if (ContextualMenuHandler.this.callback != null) {
                            ContextualMenuHandler.this.callback.onItemClicked(list.getItemAt(position));
                        }
                    } else if (isSameAsChecked(position) && state != HandlerState.ACTIVE) {
                        if (actionMode != null) {
                            if (list.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE && position == checkedPosition || !isSameAsChecked(position)) {
                                actionMode.finish();
                            } else {
                                checkedPosition = position;
                                actionMode.invalidate();
                            }
                        }
                    } else {
                        // Other rows, or any row while another handler is active: undo the check.
                        // In single mode the original row is checked again.
                        list.setItemChecked(position, false);
                        if (list.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
                            list.setItemChecked(checkedPosition, true);
                        }
                    }
                }
            }

        });

    }

    /**
     * A null target is ignored and the previous one is kept.
     */
    public void setBlockingHandler(ContextualMenuHandler target) {
        if (target == null) {
            Logger.info("blockOtherBbmContextualMenuHandler target is null");
        } else {
            blockingHandler = target;
        }
    }

    /**
     * Ignored while this handler is PENDING or STARTED, so another handler cannot override a mode
     * this one owns.
     */
    public void setActionModeActive(boolean active) {
        if (isActionModeActive()) {
            Logger.warn("should not change the action mode status when handler has been in action mode");
        } else {
            state = active ? HandlerState.ACTIVE : HandlerState.IDLE;
        }
    }

    public boolean isActionModeActive() {
        // True only for PENDING and STARTED. ACTIVE belongs to another handler's mode.
        return state != HandlerState.ACTIVE && state != HandlerState.IDLE;
    }

    /**
     * Sets the HandlerList's choice mode to be one of {@link AbsListView#CHOICE_MODE_NONE},
     * {@link AbsListView#CHOICE_MODE_SINGLE}, or {@link AbsListView#CHOICE_MODE_MULTIPLE}.
     *
     * @param mode The ListView's choice mode
     */
    public void setChoiceMode(int mode) {
        list.setChoiceMode(mode);
    }

    /**
     * Rows match when callback.toTitle gives equal strings. It returns true when nothing is
     * checked, after release, or when either item can't be resolved. Two null titles match; one
     * null title does not.
     */
    boolean isSameAsChecked(int position) {
        boolean result = true;
        if ((checkedPosition != -1) && (callback != null)) {
            try {
                T first = list.getItemAt(position);
                T second = list.getItemAt(checkedPosition);
                if ((first == null) || (second == null)) {
                    // treat missing items as matching
                    return result;
                }
                String firstTitle = this.callback.toTitle(first);
                String secondTitle = this.callback.toTitle(second);
                result = firstTitle == secondTitle;
                if (firstTitle != null && secondTitle != null) {
                    result = firstTitle.equals(secondTitle);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.debug(e, "Index out of bounds: pos=" + position);
                result = false;
            }
        }
        return result;
    }

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title) && actionMode != null && state != HandlerState.IDLE) {
            // Inflated with no parent, since it becomes the mode's custom view.
            View view = LayoutInflater.from(activity).inflate(R.layout.actionmode_header, null);

            ((InlineImageTextView) view.findViewById(R.id.actionmode_name)).setText(title);

            actionMode.setCustomView(view);
        }
    }

    /**
     * Force-close the ActionMode if it exists and is not IDLE
     */
    public void finishActionMode() {
        if (actionMode != null && state != HandlerState.IDLE) {
            actionMode.finish();
        }
    }

    /**
     * @return the list of checked items
     */
    public ArrayList<T> getCheckedItems() {
        return list.getCheckedItems();
    }

    /**
     * @param menuIds - menu item ids provided to populate contextual menu
     * @param actionMode - action mode accompanying contextual menu
     * @param menu - menu (provided by action host) to inflate the menu item(s) in
     */
    public static void inflateMenu(Integer[] menuIds, ActionMode actionMode, Menu menu) {
        if (menuIds != null) {
            if (actionMode != null) {
                if (menu != null) {
                    if (actionMode.getTag() != menuIds) {
                        MenuInflater inflater = actionMode.getMenuInflater();
                        if (inflater != null) {
                            // Cleared first so re-inflation does not duplicate items.
                            menu.clear();

                            for (Integer menuId : menuIds) {
                                inflater.inflate(menuId, menu);
                            }

                            actionMode.setTag(menuIds);
                        }
                    }
                }
            }
        }
    }

}
