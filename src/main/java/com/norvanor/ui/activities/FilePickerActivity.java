/*
 * Lets the user browse external storage and pick a file, or, in save mode, pick a folder and type
 * a file name to save under. Every directory level is a new instance of this activity, started for
 * result with the folder path as an extra. A chosen path goes back through setResult, and each
 * parent relays it in onActivityResult and finishes, so the stack unwinds level by level. Static
 * fields set on the launch without a path extra (mode, root, sort choice, image loaders, grid cell
 * size) are shared by all nested levels. Directory contents go into a list adapter and a grid
 * adapter that share sorting, and a background task searches the tree below the current folder by
 * name prefix.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.log.Logger;
import com.norvanor.media.MediaUtils;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.HeaderSpinnerAdapter;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.NestedActivityModule;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.dialogs.InputDialog;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.FileUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends BaliChildActivity {

    /**
     * These static fields are shared by every nested picker level. Most are reset only on a launch
     * that has no path extra, so a choice made at one level, such as the view mode or sort order,
     * carries into the levels opened from it.
     */
    private static boolean listMode = true;
    private static boolean saveMode = false;
    private static String rootPath;
    private static String suggestedFileName = "";
    private static String conversationUri = "";
    /**
     * Holds one of the 1-based SortType constants; onResume subtracts one to get the spinner
     * position, so BY_NAME (1) selects position 0.
     */
    private static int sortType = SortType.BY_NAME;
    private static boolean sortAscending = true;
    /**
     * Both adapters are created again in every onCreate and replace these references;
     * loadCurrentDirectory and SearchTask always fill both with the same files.
     */
    private static FileListAdapter listAdapter;
    private static GridAdapter gridAdapter;
    /**
     * Pixel width of one grid cell, computed on first launch; GridAdapter also uses it as the cell
     * height so that thumbnails are square.
     */
    private static int gridItemWidth;
    /**
     * Built on first launch and flushed in onDestroy; list thumbnails are requested at the list
     * icon size and grid thumbnails at gridItemWidth.
     */
    private static ImageFetcher listImageLoader;
    private static ImageFetcher gridImageLoader;

    private GridView fileGrid;
    private ListHeaderView pathHeader;
    private LinearLayout sortingControls;
    private Spinner sortTypeSpinner;
    private Spinner sortOrderSpinner;
    private EditText filenameInput;
    /**
     * At most one search runs at a time: a new query, onPause and onDestroy all cancel a task that
     * has not finished.
     */
    private SearchTask searchTask;

    /**
     * Folder shown by this level: the path extra for nested levels, or rootPath on first launch.
     */
    String currentPath;

    private ToolbarStyler menuController;
    private ButtonToolbar toolbar;

    SafeValidator messageStore;
    /**
     * True when this level shows the storage root; it picks the transition module, hides the path
     * header and shows the type filter.
     */
    private boolean atRoot = false;

    // do not fire an asynctask load when spinner creation event is fired
    private boolean sortTypeChanged = false;
    private boolean sortOrderChanged = false;

    @Override
    public void onCreate(final Bundle bundle) {
        // A path extra means this level was opened by openDirectory. Its absence marks the first
        // launch, which resets the shared static state.
        final String startingPath = getIntent().getStringExtra("extra_current_path");
        if (startingPath != null) {
            currentPath = startingPath;
        } else { // First Launch.
            sortType = SortType.BY_NAME;
            sortAscending = true;
            listMode = true;
            saveMode = getIntent().getBooleanExtra("extra_save_mode", false);
            conversationUri = getIntent().getStringExtra("extra_conversation_uri");

            if (saveMode) {
                suggestedFileName =
                        getIntent().getStringExtra("extra_save_suggested_filename");
            }

            // Read-only storage is accepted too. finish() does not return from onCreate, so setup
            // continues with currentPath unset, and loadCurrentDirectory then skips the empty
            // path.
            final String externalState = Environment.getExternalStorageState();
            if (externalState.equals(Environment.MEDIA_MOUNTED)
                    || externalState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                rootPath = Environment.getExternalStorageDirectory().toString();
                currentPath = rootPath;
            } else {
                finish();
            }
            // We need square grid images so derive grid item height/width from the available display width
            final int displayWidth = getResources().getDisplayMetrics().widthPixels;
            final int gridColumnCount = getResources().getInteger(R.integer.file_picker_grid_column_count);
            final int gridSpacing = getResources().getDimensionPixelSize(R.dimen.file_picker_grid_item_spacing);
            // Leaves room for the gaps between columns only; for example, a width of 1080 px, 3
            // columns and a 12 px spacing give (1080 - 24) / 3 = 352 px per cell, and integer
            // division drops any remainder.
            gridItemWidth = (displayWidth - (gridSpacing * (gridColumnCount - 1))) / gridColumnCount;

            final int listImageSize = getResources().getDimensionPixelSize(R.dimen.file_picker_list_item_icon_size);
            listImageLoader = new ImageFetcher(this, listImageSize);
            final ImageCache.Config listCacheConfig = new ImageCache.Config();
            listImageLoader.setCacheParams(listCacheConfig);

            final ImageCache.Config gridCacheConfig = new ImageCache.Config();
            gridCacheConfig.setMemCacheSizePercent(0.25f);
            gridImageLoader = new ImageFetcher(this, gridItemWidth);
            gridImageLoader.setCacheParams(gridCacheConfig);
        }
        // TextUtils.equals accepts null and compares the strings exactly, so a path that differs
        // from rootPath only by a trailing separator does not count as the root.
        atRoot = TextUtils.equals(rootPath, currentPath);
        // The listeners are set anew before super.onCreate: the transition module for this level,
        // then the toolbar transition and NFC handler the constructors registered. Injection
        // relies on the component, so it comes after super.onCreate.
        clearListeners();
        register(atRoot
                ? new ActivityModule()
                : new NestedActivityModule());

        register(toolbarState);
        register(new NfcBeamSetupHandler());
        super.onCreate(bundle);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_file_picker);

        // Both adapters start empty; onResume fills them through loadCurrentDirectory.
        listAdapter = new FileListAdapter(this);
        gridAdapter = new GridAdapter(this);
        final Spinner fileTypeSelection = (Spinner) findViewById(R.id.type_filter);
        filenameInput = (EditText) findViewById(R.id.filename_input);

        // Save mode shows the name input with the suggested name. Browse mode at the root hides it
        // and builds the shortcut spinner. Neither branch runs for nested browse levels, so there
        // the input keeps the visibility given by the layout.
        if (saveMode) {
            filenameInput = (EditText) findViewById(R.id.filename_input);
            filenameInput.setVisibility(View.VISIBLE);
            if (suggestedFileName != null) {
                filenameInput.setText(suggestedFileName);
            }
        } else if (atRoot) {
            filenameInput.setVisibility(View.GONE);
            // A LinkedHashMap keeps insertion order, so spinner position n matches keys.get(n):
            // the SD card entry if one was found, then the names at array indices 3, 2, 1 and 0,
            // then index 4. A name equal to an earlier key would overwrite that value but keep its
            // original position.
            final LinkedHashMap<String, String> typeSelectorMap = new LinkedHashMap<>();
            final List<String> names =
                    Arrays.asList(getResources().getStringArray(R.array.file_picker_filter_type_list));
            typeSelectorMap.putAll(findSdCardPaths(getResources().getString(R.string.file_picker_sd_card_label)));
            typeSelectorMap.put(names.get(3),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());
            typeSelectorMap.put(names.get(2),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString());
            typeSelectorMap.put(names.get(1),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            typeSelectorMap.put(names.get(0),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
            // Last entry has no path; it is the initial selection
            typeSelectorMap.put(names.get(4), null);
            final List<String> keys = new ArrayList<>(typeSelectorMap.keySet());
            final HeaderSpinnerAdapter spinnerAdapter =
                    new HeaderSpinnerAdapter(this, getString(R.string.file_picker_type), keys);
            fileTypeSelection.setAdapter(spinnerAdapter);
            fileTypeSelection.setOnItemSelectedListener(new
                    HeaderSpinnerAdapter.SpinnerSelectionListener(spinnerAdapter, new
                    HeaderSpinnerAdapter.OnPositionSelectedListener() {
                        @Override
                        public void onPositionSelected(int position) {
                            // The last entry maps to null, so selecting it, as the initial
                            // selection below does, opens nothing.
                            final String selectedStuffAtRoot = typeSelectorMap.get(keys.get(position));
                            if (selectedStuffAtRoot != null) {
                                openDirectory(selectedStuffAtRoot);
                            }
                        }
                    }));
            // Starts on the last position, the entry without a path, so creating the spinner does
            // not navigate anywhere.
            fileTypeSelection.setSelection(fileTypeSelection.getAdapter().getCount() - 1);
        }
        sortingControls = (LinearLayout) findViewById(R.id.sorting_controls);
        // Spinner positions index SortType.getValues(), so the sort type array must list name,
        // date, extension and size in that order; a fifth entry would index past the four values
        // and throw.
        final List<String> extentions = Arrays.asList(getResources().getStringArray(R.array.file_picker_sort_types));
        final HeaderSpinnerAdapter sortTypeAdapter =
                new HeaderSpinnerAdapter(this, getString(R.string.file_picker_sort), extentions);
        final List<String> orders = Arrays.asList(getResources().getStringArray(R.array.file_picker_sort_order));
        final HeaderSpinnerAdapter orderAdapter =
                new HeaderSpinnerAdapter(this, getString(R.string.file_picker_order), orders);

        sortTypeSpinner = (Spinner) findViewById(R.id.sort_type_spinner);
        sortTypeSpinner.setAdapter(sortTypeAdapter);
        sortTypeSpinner.setOnItemSelectedListener(
                new HeaderSpinnerAdapter.SpinnerSelectionListener(sortTypeAdapter,
                        new HeaderSpinnerAdapter.OnPositionSelectedListener() {
                            @Override
                            public void onPositionSelected(final int position) {
                                // The first callback after the flag is reset only records the
                                // value; later ones re-sort. This keeps selections made by code
                                // from sorting again.
                                sortType = SortType.getValues()[position];
                                if (sortTypeChanged) {
                                    refreshFileList();
                                }
                                sortTypeChanged = true;
                            }
                        }));

        sortOrderSpinner = (Spinner) findViewById(R.id.sort_order_spinner);
        sortOrderSpinner.setAdapter(orderAdapter);
        sortOrderSpinner.setOnItemSelectedListener(
                new HeaderSpinnerAdapter.SpinnerSelectionListener(orderAdapter,
                        new HeaderSpinnerAdapter.OnPositionSelectedListener() {
                            @Override
                            public void onPositionSelected(final int position) {
                                // Position 0 means ascending; any other position means descending.
                                sortAscending = (position == 0);
                                if (sortOrderChanged) {
                                    refreshFileList();
                                }
                                sortOrderChanged = true;
                            }
                        }));

        fileGrid = (GridView) findViewById(R.id.files);
        fileGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                                            final int position, final long id) {
                        // Both adapters hold the same files, so the clicked position resolves the
                        // same way in list and grid mode.
                        final File file = (File) fileGrid.getAdapter().getItem(position);
                        final String filePath = file.getPath();
                        // The video check runs before the directory test, so it applies to every
                        // tapped entry, and a refused entry neither opens nor returns.
                        final boolean videoAllowed = getIntent().getBooleanExtra("extra_allow_video", true);
                        if (!videoAllowed && MediaUtils.hasVideoTrack(filePath)) {
                            UiUtils.showSnackbarDefault(
                                    FilePickerActivity.this,
                                    getString(R.string.attach_video_time_message_snackbar));
                            return;
                        }
                        // A folder pushes a new picker level; a file ends the picker with its
                        // path.
                        if (file.isDirectory()) {
                            openDirectory(filePath);
                        } else {
                            returnSelectedFile(filePath);
                        }
                    }
                });

        pathHeader = (ListHeaderView) findViewById(R.id.path);

        // The path header is anchored below the toolbar that is made visible, since the layout's
        // other toolbar is hidden.
        findViewById(R.id.toolbar_picker).setVisibility(View.GONE);
        findViewById(R.id.new_toolbar_picker).setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams pathHeaderParams =
                (RelativeLayout.LayoutParams) findViewById(R.id.path).getLayoutParams();
        pathHeaderParams.addRule(RelativeLayout.BELOW, R.id.new_toolbar_picker);

        toolbar = (ButtonToolbar) findViewById(R.id.new_button_toolbar);
        menuController = new ToolbarStyler(this, toolbar);
        menuController.applyButtonToolbarStyle(toolbar, true);

        if (saveMode) {
            // Without a path (storage not mounted) save-mode setup stops here, before the negative
            // button listener and configureToolbar are set.
            if (TextUtils.isEmpty(currentPath)) {
                return;
            }
            toolbar.setTitle(getResources().getString(R.string.save));
            toolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_CANCEL_DONE);
            toolbar.setPositiveButtonEnabled(true);
            toolbar.setPositiveButtonLabel("");
            toolbar.setNegativeButtonLabel("");
            toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Logger.logGesture("headerActionBar Positive Button Clicked", FilePickerActivity.class);
                    // The name is appended to currentPath with a separator. The overwrite check
                    // matches it exactly against the entries the active adapter now holds, which
                    // are search results while a search is shown. The cast works in both modes
                    // because GridAdapter extends FileListAdapter.
                    final String fileName = filenameInput.getText().toString();
                    if (!TextUtils.isEmpty(fileName)) {
                        if (((FileListAdapter) fileGrid.getAdapter()).hasFileNamed(fileName)) {
                            // Returns the path only if the user confirms the overwrite; cancelling
                            // leaves the picker open.
                            final InfoDialog confirmation = InfoDialog.newInstance(true);
                            confirmation.setTitle(R.string.file_picker_overwrite_dialog_title)
                                    .setFirstInfo(R.string.file_picker_overwrite_dialog_text).setNegativeText(R.string.cancel)
                                    .setPositiveText(R.string.ok).positiveListener =
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final android.content.DialogInterface dialog, final int which) {
                                            returnSelectedFile(currentPath + File.separator + fileName);
                                            dialog.dismiss();
                                        }
                                    };
                            confirmation.showDialog(FilePickerActivity.this);
                        } else {
                            returnSelectedFile(currentPath + File.separator + fileName);
                        }
                    } else {
                        // An empty name shows an error dialog with only a negative OK button, and
                        // nothing is returned.
                        final InfoDialog errorMessage = InfoDialog.newInstance(false);
                        final InfoDialog errorInfo = errorMessage.setTitle(R.string.file_picker_save_error_dialog_title)
                                .setFirstInfo(R.string.file_picker_save_error_dialog_text);
                        errorInfo.showPositive = false;
                        errorInfo.setNegativeText(R.string.ok);
                        errorMessage.showDialog(FilePickerActivity.this);
                    }
                }
            });
        } else {
            toolbar.setTitle(getResources().getString(R.string.file_picker_select_file));
            toolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY);
        }

        // Restarts the conversation screen with FLAG_ACTIVITY_CLEAR_TOP, which closes activities
        // stacked above an existing instance, including picker levels. The saved conversation URI
        // is passed back, and this level reports RESULT_CANCELED.
        toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("headerActionBar Negative Button Clicked", FilePickerActivity.class);
                final Intent intent = new Intent(FilePickerActivity.this, ConversationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("conversation_uri", conversationUri);
                startActivity(intent);
                setResult(RESULT_CANCELED);
            }
        });

        // The second argument is true only in browse mode, where the toolbar shows just a back
        // button.
        configureToolbar(toolbar,
                toolbar.getDisplayOption() == ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY,
                toolbar.getNegativeButtonOnClickListener());

    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask delivers to onCancelled instead of onPostExecute, so results from
        // a task that was still running never reach the adapters.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loaders are static and shared across levels, so destroying any level flushes the
        // caches of all of them.
        if (listImageLoader != null) {
            listImageLoader.flushCache();
        }
        if (gridImageLoader != null) {
            gridImageLoader.flushCache();
        }
        if (searchTask != null) {
            if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                searchTask.cancel(true);
            }
            searchTask = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED, for example from backing out of a child level, is ignored, and this
        // level stays open on its folder.
        if (resultCode == RESULT_OK) {
            // Request 0 comes from openDirectory: a deeper level chose a path, so this level
            // passes it up and finishes, and the chain unwinds one level at a time. Only the path
            // extra is copied into the relayed result.
            if (requestCode == 0) {
                final Intent intent = new Intent();
                intent.putExtra("extra_selected_file_path", data.getStringExtra("extra_selected_file_path"));
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 1) {
                final String newPath = data.getStringExtra("extra_selected_file_path");
                final File newFile = new File(newPath);
                if (newFile.isFile()) {
                    returnSelectedFile(newPath);
                } else {
                    openDirectory(newPath);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listing only starts when storage permission is already held; otherwise the request is
        // made with code 32, which onRequestPermissionsResult matches.
        if (PermissionUtils.checkOrRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 32,
                R.string.rationale_write_external_storage, new PermissionUtils.PermissionCallback(this))) {
            loadCurrentDirectory();
            updateViewMode();
            // Flags are cleared before the spinners are set to the saved values, so the callbacks
            // these selections trigger only record the values.
            sortOrderChanged = false;
            sortTypeChanged = false;
            sortTypeSpinner.setSelection(sortType - 1);
            sortOrderSpinner.setSelection(sortAscending ? 0 : 1);
            // loadCurrentDirectory leaves both adapters sorted by name ascending; this re-sorts
            // the adapter currently on the grid with the saved sort type and order.
            refreshFileList();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {

        Logger.debug("FilePickerActivity.onRequestPermissionsResult: requestCode=" + requestCode + " "
                + PermissionUtils.formatPermissionResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both arrays come back empty when the permission request was interrupted, and then there
        // is nothing to act on.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
            return;
        }

        if (requestCode == 32) {
            // A denial shows the rationale again with the same request code, so a retry also comes
            // back here.
            if (!PermissionUtils.allGranted(grantResults)) {
                PermissionUtils.showDeniedRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        R.string.rationale_write_external_storage_denied, 32, new PermissionUtils.PermissionCallback(this));
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Save mode shows only the add-folder action; browse mode shows search, the view toggle
        // and sort. Each item is checked for null, so a menu without one of them still works.
        if (menu != null) {
            final MenuItem search = menu.findItem(R.id.file_search_menu);
            final MenuItem addFolder = menu.findItem(R.id.file_picker_addfolder);
            final MenuItem gridView = menu.findItem(R.id.file_picker_gridview);
            final MenuItem sort = menu.findItem(R.id.file_picker_sort);
            if (search != null) {
                search.setVisible(!saveMode);
                search.setEnabled(!saveMode);
            }
            if (addFolder != null) {
                addFolder.setVisible(saveMode);
                addFolder.setEnabled(saveMode);
            }
            if (gridView != null) {
                gridView.setVisible(!saveMode);
                gridView.setEnabled(!saveMode);
                // The toggle names the mode it switches to: in list mode it offers the grid, and
                // in grid mode the list.
                gridView.setTitle(getResources().getString(listMode
                        ? R.string.file_picker_grid
                        : R.string.file_picker_list));
                gridView.setIcon(getResources().getDrawable(listMode
                        ? R.drawable.ic_grid
                        : R.drawable.ic_list));
            }
            if (sort != null) {
                sort.setVisible(!saveMode);
                sort.setEnabled(!saveMode);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.file_picker_select_menu, menu);
        // The inflated menu is kept on the styler so that it can reach the search item.
        menuController.novendenaryMenu = menu;
        // Color Search Icon
        if (menuController.novendenaryMenu != null) {
            final MenuItem search = menuController.novendenaryMenu.findItem(R.id.file_search_menu);
            if (search != null) {
                search.setIcon(R.drawable.ic_light_search);
            }
        }
        // Prepare SearchView
        final MenuItem item = menu.findItem(R.id.file_search_menu);
        // The search item's action view must be the support SearchView, or this cast fails.
        final SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(item);
        // Collapsing reloads the directory listing, replacing any search results in the adapters.
        // Both callbacks return true.
        android.support.v4.view.MenuItemCompat.setOnActionExpandListener(item, new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                loadCurrentDirectory();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                return true;
            }
        });
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // searching is driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Every keystroke cancels a search still running and starts a new one with the
                // trimmed query. For example, typing "re" then "rep" cancels the "re" task and
                // searches "rep". An empty query, or storage that is not mounted, restores the
                // directory listing.
                final boolean emptyQuery = TextUtils.isEmpty(query);
                if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                }
                if (!emptyQuery && UiUtils.isExternalStorageMounted(Environment.getExternalStorageState())) {
                    searchTask = new SearchTask();
                    searchTask.execute(query.trim());
                } else {
                    loadCurrentDirectory();
                }
                return true;
            }
        });
        // The search field starts collapsed each time the menu is created.
        searchView.onActionViewCollapsed();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            // Action Bar Actions
            case R.id.file_picker_addfolder:
                // The dialog is pre-filled with a default folder name that the user can edit.
                final InputDialog inputDialog = InputDialog.getPositiveButton();
                inputDialog.setTitle(R.string.file_picker_add_folder);
                inputDialog.setInputText(getString(R.string.file_picker_new_folder));
                inputDialog.setNegativeText(R.string.cancel);
                inputDialog.setPositiveText(R.string.add);
                inputDialog.positiveListener = new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final android.content.DialogInterface dialog, final int which) {
                        if (TextUtils.isEmpty(currentPath)) {
                            UiUtils.showToastWithDuration(getApplicationContext(),
                                    getResources().getString(R.string.filetransfer_abort_filenotfound),
                                    Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        } else {
                            // The folder is created directly under the current one with the typed
                            // name. The listing is reloaded after the attempt, so the new folder
                            // shows up if mkdir succeeded.
                            final File newDirectory = new File(currentPath
                                    + File.separator + inputDialog.getInputText());
                            newDirectory.mkdir();
                            dialog.dismiss();
                            loadCurrentDirectory();
                        }
                    }
                };
                inputDialog.showDialog(this);
                break;
            case R.id.file_picker_gridview:
                // listMode is static, so the chosen view also applies to levels opened afterwards.
                listMode = !listMode;
                updateViewMode();
                break;
            case R.id.file_picker_sort:
                // The sort item only shows or hides the sorting controls; sorting itself happens
                // in the spinner callbacks.
                final int visibility = sortingControls.getVisibility();
                sortingControls.setVisibility(visibility == View.VISIBLE
                        ? View.GONE
                        : View.VISIBLE);
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    private void openDirectory(final String dirPath) {
        // Hides the sort controls before the new level opens, so they are closed when the user
        // comes back to this level.
        sortingControls.setVisibility(View.GONE);
        // Only the path and the video flag are forwarded; save mode, root and sort settings reach
        // the new level through the static fields. Request code 0 is matched in onActivityResult.
        final Intent intent = new Intent(this, FilePickerActivity.class);
        intent.putExtra("extra_current_path", dirPath);
        final boolean videoAllowed = getIntent().getBooleanExtra("extra_allow_video", true);
        intent.putExtra("extra_allow_video", videoAllowed);
        startActivityForResult(intent, 0);
    }

    private void refreshFileList() {
        ((FileListAdapter) fileGrid.getAdapter()).sortFiles(sortType, sortAscending);
        sortingControls.setVisibility(View.GONE);
    }

    private void returnSelectedFile(final String pathName) {
        final Intent intent = new Intent();
        intent.putExtra("extra_selected_file_path", pathName);
        final Intent pickerIntent = getIntent();
        // The transfer id comes from this level's own intent, and a missing id is passed on as
        // null.
        final String uuid = pickerIntent.getStringExtra("extra_active_file_transfert_id");
        intent.putExtra("extra_active_file_transfert_id", uuid);
        setResult(RESULT_OK, intent);
        finish();
    }

    final void loadCurrentDirectory() {
        if (!TextUtils.isEmpty(currentPath)) {
            pathHeader.setLeftLabel(currentPath);
            // Clears any search count on the right. The header stays hidden at the root, where the
            // path is already known.
            pathHeader.setVisibility(atRoot ? View.GONE : View.VISIBLE);
            pathHeader.setRightLabel(null);
            View filterButton = findViewById(R.id.type_filter);
            if (filterButton != null) {
                filterButton.setVisibility(!saveMode && atRoot ? View.VISIBLE : View.GONE);
            }
            final File path = new File(currentPath);
            // A path that is not a directory leaves the adapters as they were. A folder that
            // cannot be listed yields null from listFiles, which setFiles treats as empty.
            if (path.isDirectory()) {
                final File[] filesArray = path.listFiles();
                final List<File> files = filesArray != null
                        ? Arrays.asList(filesArray)
                        : null;
                listAdapter.setFiles(files);
                gridAdapter.setFiles(files);
            }
        }
    }

    private void updateViewMode() {
        // List mode uses one column with no spacing or padding. Grid mode takes its column count
        // from resources and uses the item spacing as both vertical gap and padding, matching the
        // gridItemWidth calculation.
        final int cols = listMode
                ? 1
                : getResources().getInteger(R.integer.file_picker_grid_column_count);
        fileGrid.setNumColumns(cols);
        final int vSpace = getResources().getDimensionPixelSize(R.dimen.file_picker_grid_item_spacing);
        fileGrid.setVerticalSpacing(listMode ? 0 : vSpace);
        final int padding = listMode ? 0 : vSpace;
        fileGrid.setPadding(padding, padding, padding, padding);
        fileGrid.setAdapter(listMode ? listAdapter : gridAdapter);
        // Rebuilds the menu so that the view toggle's title and icon follow the new mode.
        invalidateOptionsMenu();
    }

    /**
     * The constants start at 1 and VALUES keeps the spinner order. getValues returns a copy, so
     * callers cannot reorder the shared array.
     */
    static final class SortType {
        public static final int BY_NAME = 1;
        public static final int BY_DATE = 2;
        public static final int BY_EXTENSION = 3;
        public static final int BY_SIZE = 4;

        private static final int[] VALUES = new int[] {BY_NAME, BY_DATE, BY_EXTENSION, BY_SIZE};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected SortType() {
        }
    }

    /**
     * Inner class, so it can reach gridItemWidth, gridImageLoader and the activity used for date
     * formatting; it reuses the parent's file list, sorting and name lookup.
     */
    private final class GridAdapter extends FileListAdapter {

        public GridAdapter(final Context c) {
            super(c);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            GridViewHolder holder;
            final File file = (File) getItem(position);
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.list_item_file_picker_grid, parent, false);
                holder = new GridViewHolder();
                holder.iconView = (ImageView) v.findViewById(R.id.icon);
                holder.nameView = (TextView) v.findViewById(R.id.name);
                holder.detailsView = (TextView) v.findViewById(R.id.details);
                v.setTag(holder);
                // Inflating with the GridView as parent gives AbsListView params. The square
                // height is set only when a cell is inflated, and recycled cells keep it.
                final AbsListView.LayoutParams layoutParams =
                        (AbsListView.LayoutParams) v.getLayoutParams();
                layoutParams.height = gridItemWidth;
            } else {
                v = convertView;
                holder = (GridViewHolder) v.getTag();
            }
            holder.nameView.setText(file.getName());
            if (file.isDirectory()) {
                holder.iconView.setImageResource(R.drawable.file_picker_grid_folder);
                // The item count comes from File.list(), so an unreadable folder shows zero items.
                final int count = countItems(file);
                holder.detailsView.setText(context.getResources().getQuantityString(
                        R.plurals.file_picker_items,
                        count,
                        count));
            } else {
                if (FileUtils.isImage(file.getPath())) {
                    // Image thumbnails load through the shared grid loader, keyed by the
                    // URI-encoded path; other files get a fixed icon chosen by FileUtils.
                    gridImageLoader.loadImage(Uri.encode(file.getPath()), holder.iconView);
                } else {
                    holder.iconView.setImageResource(FileUtils.getFileIcon(file.getPath()));
                }
                // Details combine the last-modified date (year, date, abbreviated month) and the
                // formatted size, separated by a comma.
                holder.detailsView.setText(
                        DateFormatUtils.formatDateTime(FilePickerActivity.this, file.lastModified(),
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH)
                                + ", "
                                + FileUtils.formatFileSize(context, file.length()));
            }
            return v;
        }

        final class GridViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView detailsView;
        }
    }

    /**
     * Static nested class holding its own copy of the file list. Rows are views recycled through a
     * holder stored in the view tag.
     */
    public static class FileListAdapter extends BaseAdapter {

        protected final List<File> files = new ArrayList<>();
        protected final Context context;

        public FileListAdapter(final Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(final int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ListViewHolder holder;
            final File file = (File) getItem(position);
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.list_item_file_picker_list, parent, false);
                holder = new ListViewHolder();
                holder.iconView = (ImageView) v.findViewById(R.id.icon);
                holder.folderNameView = (TextView) v.findViewById(R.id.folder_name);
                holder.fileNameView = (TextView) v.findViewById(R.id.filename_input);
                holder.dateView = (TextView) v.findViewById(R.id.date);
                holder.sizeView = (TextView) v.findViewById(R.id.size);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ListViewHolder) v.getTag();
            }
            // Rows are recycled, so the optional text views are hidden on every bind and then
            // shown again for the kind of entry being drawn.
            holder.folderNameView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            // Folders show their name and item count, the count appearing in the size view; files
            // show name, date and size.
            if (file.isDirectory()) {
                holder.folderNameView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.file_picker_list_folder);
                holder.folderNameView.setText(file.getName());
                final int count = countItems(file);
                holder.sizeView.setText(context.getResources().getQuantityString(
                        R.plurals.file_picker_items,
                        count,
                        count));
            } else {
                final String filePath = file.getPath();
                if (!TextUtils.isEmpty(filePath)) {
                    // TIFF is tested before the generic image check, so TIFF files get a fixed
                    // picture icon instead of a thumbnail.
                    if (ImageUtil.isTiffFile(filePath)) {
                        holder.iconView.setImageResource(R.drawable.filetype_pic);
                    } else if (FileUtils.isImage(filePath)) {
                        if (v.getContext() != null
                                && v.getContext().getResources() != null) {
                            // getDimension returns pixels as a float, truncated here to a whole
                            // size for the square thumbnail request.
                            final int size = (int) v.getContext().getResources()
                                    .getDimension(R.dimen.file_picker_list_item_icon_size);
                            listImageLoader.loadImageSized(Uri.encode(file.getPath()),
                                    holder.iconView, size, size);
                        } else {
                            listImageLoader.loadImageSized(Uri.encode(file.getPath()),
                                    holder.iconView, holder.iconView.getWidth(), holder.iconView.getHeight());
                        }
                    } else {
                        holder.iconView.setImageResource(FileUtils.getFileIcon(filePath));
                    }
                    holder.fileNameView.setVisibility(View.VISIBLE);
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.fileNameView.setText(file.getName());
                    holder.dateView.setText(
                            DateFormatUtils.formatDateTime(context, file.lastModified(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                    // Add file info to the view
                    holder.sizeView.setText(FileUtils.formatFileSize(context, file.length()));
                }
            }
            return v;
        }

        /**
         * The incoming list is copied, and null is treated as empty. The result is always sorted
         * by name ascending, whatever sort the user chose, and observers are notified through
         * sortFiles.
         */
        public final void setFiles(final List<File> files) {
            this.files.clear();
            if (files != null) {
                this.files.addAll(files);
            }
            sortFiles(SortType.BY_NAME, true);
        }

        public final void sortFiles(final int sortType, boolean ascending) {
            // Collections.sort is stable, so entries that compare equal keep their previous order;
            // after setFiles that is name order, so date or size ties stay alphabetical.
            Collections.sort(files, new FileComparator(sortType, ascending));
            notifyDataSetChanged();
        }

        /**
         * File.list() returns null for an unreadable folder or a non-directory, which counts as
         * zero.
         */
        protected static int countItems(final File file) {
            final int count;
            final String[] files = file.list();
            if (files != null) {
                count = files.length;
            } else {
                count = 0;
            }
            return count;
        }

        /**
         * The match is exact and case-sensitive through TextUtils.equals, and it covers only the
         * entries now in the adapter.
         */
        protected final boolean hasFileNamed(final String name) {
            boolean result = false;
            for (final File file : files) {
                if (TextUtils.equals(file.getName(), name)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Folders always come before files, and the order setting flips only the comparison within
         * each kind. For example, descending by size gives all folders first, each by size, then
         * files from largest to smallest.
         */
        private final class FileComparator implements Comparator<Object> {

            private final int sortType;
            private final boolean ascending;

            public FileComparator(final int sortType, final boolean ascending) {
                this.sortType = sortType;
                this.ascending = ascending;
            }

            @Override
            public int compare(final Object x, final Object y) {
                final File fileOne = (File) x;
                final File fileTwo = (File) y;
                int result = 0;
                if (fileOne.isDirectory() && fileTwo.isFile()) {
                    result = -1;
                } else if (fileOne.isFile() && fileTwo.isDirectory()) {
                    result = 1;
                } else {
                    switch (sortType) {
                        case SortType.BY_NAME:
                            // Names compare ignoring case, so "b.txt" sorts before "C.txt" when
                            // ascending.
                            result = fileOne.getName().compareToIgnoreCase(fileTwo.getName());
                            break;
                        case SortType.BY_DATE:
                            result = Long.valueOf(fileOne.lastModified())
                                    .compareTo(fileTwo.lastModified());
                            break;
                        case SortType.BY_EXTENSION:
                            // Guava returns the text after the last dot, or an empty string when
                            // there is none, so files without an extension sort first when
                            // ascending.
                            result = com.google.common.io.Files.getFileExtension(fileOne.getName())
                                    .compareToIgnoreCase(com.google.common.io.Files.getFileExtension(fileTwo.getName()));
                            break;
                        case SortType.BY_SIZE:
                            result = Long.valueOf(fileOne.length())
                                    .compareTo(fileTwo.length());
                            break;
                        // An unknown sort type compares every pair as equal, so the stable sort
                        // leaves the order unchanged.
                        default:
                            break;
                    }
                    if (!ascending) {
                        result *= -1;
                    }
                }
                return result;
            }
        }

        /**
         * Our own view holder class so we don't have to run findViewById calls over and over.
         */
        final class ListViewHolder {
            ImageView iconView;

            TextView folderNameView;
            TextView fileNameView;
            TextView dateView;
            TextView sizeView;
        }
    }

    private final class SearchTask extends AsyncTask<String, Void, Object> {

        /**
         * Reused across runs of one task; doInBackground clears it first. onPostExecute hands the
         * same list to both adapters, which copy it.
         */
        private final List<File> results = new ArrayList<>();

        @Override
        protected Object doInBackground(final String[] searchQueries) {
            final String searchQuery = searchQueries[0];
            results.clear();
            // Starts from currentPath as read on the background thread and searches every
            // subfolder below it.
            collectMatches(new File(currentPath), searchQuery, results);
            return results;
        }

        @Override
        protected void onPostExecute(final Object result) {
            @SuppressWarnings("unchecked") final List<File> listResult = (List<File>) result;
            super.onPostExecute(listResult);
            // Shows the number of matches next to the path; setFiles then sorts the matches by
            // name.
            pathHeader.setRightLabel(getString(R.string.file_search_result, listResult.size()));
            listAdapter.setFiles(listResult);
            gridAdapter.setFiles(listResult);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The header is shown even at the root, so the searching and result labels can be
            // seen.
            pathHeader.setVisibility(View.VISIBLE);
            View filterButton = findViewById(R.id.type_filter);
            if (filterButton != null) {
                filterButton.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.type_filter).setVisibility(View.GONE);
            pathHeader.setRightLabel(getString(R.string.file_search_searching));
        }

        /**
         * Recursive depth-first walk: any entry whose lower-cased name starts with the lower-cased
         * query is added. A matching folder is added and also searched, so "rep" matches both a
         * "Reports" folder and "report.pdf" inside it. Null or unlistable folders are skipped.
         */
        private void collectMatches(final File dir, final String query, final List<File> matches) {
            if (dir != null) {
                final File[] files = dir.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        if (file.getName().toLowerCase().startsWith(query.toLowerCase())) {
                            matches.add(file);
                        }
                        if (file.isDirectory()) {
                            collectMatches(file, query, matches);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at most one entry, keyed by the SD card label. The fixed candidate paths are tried
     * in order, and the first one that can be listed wins; the mount table is read only if none
     * can.
     */
    private static LinkedHashMap<String, String> findSdCardPaths(final String sdCardString) {
        final LinkedHashMap<String, String> names = new LinkedHashMap<>();
        final ArrayList<String> paths = new ArrayList<>();
        paths.add("/mnt/extSdCard/");
        paths.add("/mnt/external_sd/");
        paths.add("/storage/extSdCard/");
        paths.add("/storage/external_SD/");
        paths.add("/storage/ext_sd/");
        paths.add("/storage/removable/sdcard1/");
        paths.add("/storage/sdcard0/external_sdcard/");
        paths.add("/mnt/sdcard/external_sd/");
        paths.add("/storage/sdcard1/");
        paths.add("/mnt/media_rw/sdcard1/");
        paths.add("/removable/microsd/");
        paths.add("/mnt/emmc/");

        for (int i = 0; i < paths.size(); i++) {
            final File testFile = new File(paths.get(i));
            if (testFile.listFiles() != null) {
                names.put(sdCardString, paths.get(i));
                break;
            }
        }
        // Runs the mount command with stderr merged into stdout. Any exception is logged, leaving
        // the output empty or partial, and parsing then proceeds on whatever was read.
        if (names.size() <= 0) {
            String result = "";
            try {
                final ProcessBuilder mountBuilder = new ProcessBuilder();
                mountBuilder.command("mount");
                mountBuilder.redirectErrorStream(true);
                final Process process = mountBuilder.start();
                // The whole output is read, in chunks of up to 1024 bytes, before the process is waited for.
                final InputStream in = process.getInputStream();
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    final String line = new String(buffer, 0, read);
                    result = result + line;
                }
                in.close();
                process.waitFor();
            } catch (final Exception e) {
                Logger.logJson(e);
            }

            // Keeps lines without "asec" that mention vold, one of the listed file systems and rw,
            // in any case. For example, in "/dev/block/vold/179:33 /storage/sdcard1 vfat rw 0 0"
            // the device token contains vold and is skipped, and "/storage/sdcard1" is tested.
            final String[] mountLines = result.split("\n");
            for (final String line : mountLines) {
                final boolean isMountLine =
                        !line.toLowerCase(Locale.US).contains("asec")
                                && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*");
                if (isMountLine) {
                    final String[] elements = line.split(" ");
                    for (final String element : elements) {
                        if (element.startsWith("/")
                                && !element.toLowerCase(Locale.US).contains("vold")) {
                            final File file = new File(element);
                            // The token must be a listable folder other than the primary external
                            // storage directory. Every match goes under the same key, so the last
                            // qualifying token wins.
                            if (file.listFiles() != null && !file.getPath()
                                    .equals(Environment.getExternalStorageDirectory().toString())) {
                                names.put(sdCardString, element);
                            }
                        }
                    }
                }
            }
        }
        return names;
    }

}
