/*
 * Lets the user pick images, and optionally a video, from device storage in a grid, and returns
 * their paths to the calling activity. Setup waits until onResume sees the storage write
 * permission granted. It then builds the adapter, grid, toolbar and a two-entry mode spinner once,
 * guarded by inited. The adapter is the shared state: the grid click listener opens albums or
 * toggles selections in it, loadTask reads its selection and albumMode to redraw the toolbar
 * through updateViews, and the send listener turns its selected items into the result intent. The
 * spinner position is restored from default shared preferences on the first resume and saved on
 * pause when it has changed.
 */
package com.norvanor.util.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class ImagePickerActivity extends BaliChildActivity
    implements AdapterView.OnItemSelectedListener {
  /**
   * Package-private so the members injector can assign it.
   */
  SafeValidator messageStore;
  private ButtonToolbar toolbar;
  private TextView titleView;
  private TextView subtitleView;
  Spinner modeSpinner;
  private GridView gridView;
  ImagePickerAdapter adapter;
  private boolean includeVideo = false;
  private SharedPreferences prefs;
  /**
   * Capped to 1 by the single_selection extra; values above 1 turn on the adapter's multiSelect
   * and allow the "attach" label.
   */
  private int maxSelection = 10;
  private ToolbarStyler toolbarHelper = null;
  /**
   * Spinner position read from preferences during setup; onPause writes the preference only when
   * the current position differs from it.
   */
  private int savedMode;
  /**
   * Number of selected items as last counted by loadTask; drives the subtitle, the send button and
   * its label.
   */
  private int itemCount;
  /**
   * Keeps the one-time setup in onResume from running again on later resumes; set only after the
   * permission check has passed.
   */
  private boolean inited;
  /**
   * Title shown outside an album, kept in step with the spinner's mode.
   */
  private String currentTitle;

  // Refreshes the selection count and the toolbar whenever the adapter's state changes.
  private ObservableMonitor loadTask = new ObservableMonitor((byte) 0) {
    @Override
    public final void evaluate() throws ObservableException {
      // Counts zero while the adapter has no selection object.
      if (adapter.selected != null) {
        itemCount = adapter.selected.getItems().size();
      } else {
        itemCount = 0;
      }
      boolean albumOpened = adapter.albumMode.get().booleanValue();
      updateViews(albumOpened);
    }
  };

  private View.OnClickListener sendClickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      // Each video overwrites videoPath, so only the last selected video is returned, and videos
      // never go into all_path.
      List<ImagePickerItem> selected = adapter.selected.getItems();
      String videoPath = null;
      ArrayList<String> imagePaths = new ArrayList<>();
      for (ImagePickerItem item : selected) {
        if (item.isVideo()) {
          videoPath = item.path;
          Logger.info("Found a video to share");
          continue;
        }
        imagePaths.add(item.path);
        Logger.info("Found a image to share");
      }
      // all_path is always set, even as an empty array when only a video was chosen.
      String[] paths = imagePaths.toArray(new String[imagePaths.size()]);
      Intent intent = new Intent().putExtra("all_path", paths);
      // video_path is added only when a video with a non-empty path was found.
      if (!TextUtils.isEmpty(videoPath)) {
        Logger.info("Added image paths to the intent");
        intent.putExtra("video_path", videoPath);
      }
      // The caller receives RESULT_OK and the activity closes straight away.
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  };

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ImagePickerAdapter pickerAdapter = adapter;
      // A null shownItems means the grid is showing the album list, so the position indexes
      // albumNames.
      if (pickerAdapter.shownItems == null) {
        // An album was tapped in the album list: show its contents.
        pickerAdapter.shownItems = pickerAdapter.albums.get(pickerAdapter.albumNames.get(position));
        pickerAdapter.notifyDataSetChanged();
        pickerAdapter.albumMode.setValue(Boolean.valueOf(true));
      } else {
        // A null item, or a cell with no holder or checkbox, leaves the click without effect.
        ImagePickerItem item = pickerAdapter.getItemAt(position);
        if (item != null) {
          ImagePickerAdapter.ViewHolder holder = (ImagePickerAdapter.ViewHolder) view.getTag();
          if (holder != null && holder.checkbox != null) {
            // toggleSelection returns the item's new state, and both the item flag and the cell
            // views are set from it.
            boolean selected = pickerAdapter.toggleSelection(item);
            item.isSelected = selected;
            holder.checkbox.setChecked(selected);
            holder.background.setVisibility(selected ? View.VISIBLE : View.GONE);
          }
        }
      }
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection runs after super.onCreate and before any view is set up.
    getActivityComponent().inject(this);
    setContentView(R.layout.imagepicker);
    Intent intent = getIntent();
    if (intent != null) {
      // A true single_selection extra limits the picker to one item, which later turns multiSelect
      // off.
      if ((intent.hasExtra("single_selection")) && (intent.getBooleanExtra("single_selection", false))) {
        this.maxSelection = 1;
      }
      // include_video is honoured only on Jelly Bean MR2 or later; on older versions videos stay
      // excluded.
      if ((UiUtils.isJellyBeanMr2OrLater()) && (intent.hasExtra("include_video"))) {
        this.includeVideo = intent.getBooleanExtra("include_video", false);
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Logger.debug("ImagePickerActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describeResults(permissions, grantResults));
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Empty permission and result arrays are logged and otherwise ignored.
    if ((permissions.length == 0) && (grantResults.length == 0)) {
      Logger.warn("empty permissions and/or grantResults");
      return;
    }
    // Request code 34 matches the request made in onResume; if any permission in it was denied,
    // the denial dialog is shown with the same code.
    if ((requestCode == 34) && (!PermissionUtils.allGranted(grantResults)))
      PermissionUtils.showPermissionDeniedDialog(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied, 34, new PermissionUtils.PermissionCallback(this));
  }

  @Override
  public final void onBackPressed() {
    // resetSelection(false) returning true consumes the back press. The activity closes only when
    // it returns false or no adapter exists yet, as before the permission is granted.
    if (this.adapter == null || !this.adapter.resetSelection(false))
      super.onBackPressed();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Without the permission, a request is made and nothing is built or started; a later resume
    // after the grant does the setup.
    if (PermissionUtils.hasOrRequestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 34, R.string.rationale_write_external_storage, new PermissionUtils.PermissionCallback(this))) {
      if (!this.inited) {
        ImageCache.Config cacheConfig = new ImageCache.Config();
        // The thumbnail memory cache gets 0.125, one eighth, of the share that
        // setMemCacheSizePercent controls.
        cacheConfig.setMemCacheSizePercent(0.125F);
        this.adapter = new ImagePickerAdapter(this, this.maxSelection, ImageCache.create(cacheConfig, this), this.includeVideo);
        this.adapter.multiSelect = this.maxSelection > 1;
        this.gridView = ((GridView) findViewById(R.id.gridGallery));
        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setEmptyView(findViewById(R.id.empty_view));
        this.subtitleView = ((TextView) findViewById(R.id.toolbar_subtitle));
        this.modeSpinner = ((Spinner) findViewById(R.id.imagepicker_spinner));
        this.toolbar = ((ButtonToolbar) findViewById(R.id.button_toolbar));
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyButtonToolbarStyle(this.toolbar, true);
        this.modeSpinner.setBackgroundResource(R.drawable.ic_light_arrow_down);
        this.subtitleView.setTextColor(ContextCompat.getColor(this, R.color.black));
        this.toolbar.setPositiveButtonLabel(getResources().getString(R.string.send));
        // Disabled until loadTask reports at least one selected item.
        this.toolbar.setPositiveButtonEnabled(false);
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // The negative button resets the selection with true, unlike the back press, which
            // uses false.
            adapter.resetSelection(true);
          }
        });
        this.toolbar.setPositiveButtonOnClickListener(this.sendClickListener);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            onBackPressed();
          }
        });
        // Positions 0 and 1 are what the preference stores, so this order must stay stable for
        // saved modes to map correctly.
        List<String> modes = new ArrayList<>(2);
        modes.add(0, Alaskaki.getInstance().getString(R.string.Albums));
        modes.add(1, Alaskaki.getInstance().getString(R.string.all_images));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.nav_spinner_item, modes) {
          @Override
          public final View getView(int position, View convertView, ViewGroup parent) {
            // The collapsed spinner shows no text, only its arrow background; the toolbar title
            // shows the mode instead.
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText("");
            return view;
          }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.nav_spinner_dropdown_item);
        this.modeSpinner.setAdapter(spinnerAdapter);
        this.modeSpinner.setOnItemSelectedListener(this);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.savedMode = this.prefs == null ? 0 : this.prefs.getInt("imagepicker_mode", 0);
        // A stored value outside the list, e.g. 5 with two modes, falls back to 0 (Albums).
        if (this.savedMode < 0 || this.savedMode >= modes.size())
          this.savedMode = 0;
        this.modeSpinner.setSelection(this.savedMode);
        this.titleView = this.toolbar.getTitleView();
        if (this.titleView != null)
          this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              if (modeSpinner != null) {
                modeSpinner.performClick();
              }
            }
          });
        this.currentTitle = Alaskaki.getInstance().getString(R.string.Albums);
        // First draw with itemCount still 0: subtitle hidden, send disabled.
        updateViews(false);
        this.inited = true;
      }
      // Started on every granted resume and stopped in onPause, so toolbar updates run only while
      // the activity is in the foreground.
      this.loadTask.start();
    }
  }

  @Override
  public final void onPause() {
    // Stops toolbar updates before the mode is saved and the activity is paused.
    this.loadTask.stop();
    if ((this.prefs != null) && (this.modeSpinner != null)) {
      int i = this.modeSpinner.getSelectedItemPosition();
      // Skips the preference write when the mode is unchanged since it was loaded.
      if (this.savedMode != i) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("imagepicker_mode", i);
        editor.apply();
      }
    }
    super.onPause();
  }

  @Override
  public final void onDestroy() {
    // The grid is detached from the adapter before the adapter's data is cleared.
    if (this.gridView != null)
      this.gridView.setAdapter(null);
    if (this.adapter != null) {
      ImagePickerAdapter pickerAdapter = this.adapter;
      Logger.debug("ImagePickerAdapter.clear: have " + pickerAdapter.pendingTasks.size() + " tasks in map to clear");
      // Pending tasks not yet cancelled are cancelled with interruption; null or already-cancelled
      // entries are only logged. The map is then emptied.
      if (pickerAdapter.pendingTasks.size() > 0) {
        for (AsyncTask task : pickerAdapter.pendingTasks.values()) {
          if (task != null && !task.isCancelled()) {
            Logger.verbose("ImagePickerAdapter.clear: will cancel task=" + task);
            task.cancel(true);
            continue;
          }
          Logger.verbose("ImagePickerAdapter.clear: already cancelled task=" + task);
        }
        pickerAdapter.pendingTasks.clear();
      }
      pickerAdapter.thumbnailCache.clear();
      pickerAdapter.albums.clear();
      if (pickerAdapter.shownItems != null) {
        pickerAdapter.shownItems.clear();
      }
      if (pickerAdapter.selected != null) {
        pickerAdapter.selected.clear();
      }
      pickerAdapter.notifyDataSetChanged();
    }
    super.onDestroy();
  }

  // Inside an album the title is the album's name; otherwise it is the selected mode.
  private void updateViews(boolean albumOpened) {
    // The count is formatted with the default locale's number format, e.g. 3 shows as "3", and the
    // subtitle is hidden at zero.
    if (this.itemCount > 0) {
      NumberFormat numberFormat = NumberFormat.getNumberInstance();
      this.subtitleView.setText(StringUtils.formatNumber(String.valueOf(this.itemCount), numberFormat));
      this.subtitleView.setVisibility(View.VISIBLE);
    } else {
      this.subtitleView.setVisibility(View.GONE);
    }
    // The mode spinner is hidden while an album's contents are shown.
    this.modeSpinner.setVisibility(!albumOpened ? View.VISIBLE : View.GONE);
    String title;
    if (albumOpened) {
      ImagePickerAdapter pickerAdapter = this.adapter;
      // Uses the first shown item's album name, so an opened album is expected to hold at least
      // one item.
      title = pickerAdapter.shownItems != null ? pickerAdapter.shownItems.get(0).albumName : null;
    } else {
      title = this.currentTitle;
    }
    this.toolbar.setTitle(title);
    boolean showBackDone;
    // The default display option is used only at the top level with a selection. For example,
    // albumOpened false and itemCount 3 gives the default option and no up arrow. Inside an album,
    // or with nothing selected, back/done and the up arrow are shown.
    if (!albumOpened && this.itemCount > 0) {
      showBackDone = false;
    } else {
      showBackDone = true;
    }
    this.toolbar.setPositiveButtonEnabled(this.itemCount > 0);
    this.toolbar.setDisplayOption(showBackDone ? ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_DONE : ButtonToolbar.DisplayOption.DISPLAY_OPTION_DEFAULT);
    // "attach" appears only in multi-select with exactly one item. With maxSelection 10, one item
    // shows attach and two show send; single-selection always shows send.
    this.toolbar.setPositiveButtonLabel(this.maxSelection > 1 && this.itemCount == 1 ? getResources().getString(R.string.attach)
        : getResources().getString(R.string.send));
    if (this.titleView != null) {
      this.titleView.setClickable(!albumOpened);
    }
    if (getSupportActionBar() != null)
      getSupportActionBar().setDisplayHomeAsUpEnabled(showBackDone);
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Callbacks that arrive without a view are ignored.
    if (view != null) {
      // The mode is matched by its label text against the string resources rather than by
      // position, so a label matching neither leaves the adapter unchanged.
      String selectedMode = String.valueOf(this.modeSpinner.getSelectedItem());
      if (selectedMode.equals(Alaskaki.getInstance().getString(R.string.Albums))) {
        this.currentTitle = Alaskaki.getInstance().getString(R.string.Albums);
        this.adapter.setAlbumMode(true);
      } else if (selectedMode.equals(Alaskaki.getInstance().getString(R.string.all_images))) {
        this.currentTitle = Alaskaki.getInstance().getString(R.string.all_images);
        this.adapter.setAlbumMode(false);
      }
      this.toolbar.setTitle(this.currentTitle);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
