/*
 * Lets the user choose a channel avatar from the gallery or from a camera menu item, and returns
 * the chosen image path to the caller. Tapping the one list entry launches the gallery; the camera
 * item starts image capture and keeps the returned Uri in cameraUri. cameraUri is saved and
 * restored with the instance state, so it is still there when the capture result arrives after the
 * activity is recreated. onActivityResult turns request codes 0, 1 and 2 into an "imageUrl" extra
 * on an intent naming NewChannelActivity and finishes with result code 10.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Activity that lets the user pick a channel avatar from the gallery or the camera.
 */
public class SetChannelAvatarActivity extends BaliChildActivity {
    @Inject
    SafeValidator messageStore;
    /**
     * Set by startImageCapture with request code 1, saved under "cameraFileUri", and read in
     * onActivityResult when that capture returns.
     */
    private Uri cameraUri = null;
    /**
     * Computed once in onCreate; onPrepareOptionsMenu uses it to show or hide the camera item.
     */
    private boolean cameraAvailable;

    private SourceAdapter adapter;
    private ListView sourceList;
    private AdapterView.OnItemClickListener itemClickListener;
    private final List<AttachSource> sources = new ArrayList<>();
    private ToolbarStyler toolbarHelper = null;

    /**
     * Every source uses the same picture icon; only label and type differ.
     */
    private final class AttachSource {

        public final int iconRes;

        public final String label;

        public final int type;

        public AttachSource(final String label, final int type) {
            this.iconRes = R.drawable.ic_attach_picture;
            this.label = label;
            this.type = type;
        }
    }

    /**
     * Source type.
     */
    static final class SourceType {

        /**
         * The only source type; the click listener checks it before launching the gallery.
         */
        public static final int PICTURE = 1;
    }

    /**
     * Class to hold each list view item field.
     */
    final class AttachViewHolder {

        ImageView icon;

        TextView label;
    }

    /**
     * Adapter for the attachment source list view.
     */
    private final class SourceAdapter extends BaseAdapter implements ListAdapter {

        private final LayoutInflater inflater;

        /**
         * Constructs the attachment source list view adapter.
         *
         * @param context the android {@link Context}
         */
        public SourceAdapter(final Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return sources.size();
        }

        @Override
        public final Object getItem(final int position) {
            return getSource(position);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        /**
         * Gets the attachment source item in the specific position.
         *
         * @param position the position of the item.
         * @return the item at the particular position.
         */
        public final AttachSource getSource(final int position) {
            return sources.get(position);
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            final AttachViewHolder holder;

            // Inflate a new view if needed, otherwise recycle old view.
            View view = convertView;
            if (view == null) {
                holder = new AttachViewHolder();
                view = this.inflater.inflate(R.layout.list_item_attach, parent, false);
                holder.icon = (ImageView) view.findViewById(R.id.attachIcon);
                holder.label = (TextView) view.findViewById(R.id.attachLabel);
                view.setTag(holder);
            } else {
                holder = (AttachViewHolder) view.getTag();
            }

            // Set the values for the text and image for the item in the list.
            final AttachSource source = getSource(position);
            holder.icon.setImageResource(source.iconRes);
            holder.label.setText(source.label);

            return view;
        }
    }

    public SetChannelAvatarActivity() {
        super(NewChannelActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        // The saved capture Uri is restored first, so a camera result that arrives after
        // recreation can still find the file.
        if (savedInstanceState != null) {
            this.cameraUri = savedInstanceState.getParcelable("cameraFileUri");
        }
        setContentView(R.layout.activity_profile_icon_source);

        cameraAvailable = UiUtils.hasCameraFeature(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.select));

        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();


        // Create source list
        this.sources.add(new AttachSource(getResources().getString(R.string.profile_icon_source_picture), SourceType.PICTURE));

        this.adapter = new SourceAdapter(this);

        this.sourceList = (ListView) findViewById(R.id.source_list);
        this.sourceList.setAdapter(this.adapter);
        this.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<? > parent, final View view, final int position, final long id) {
                final int type = SetChannelAvatarActivity.this.adapter.getSource(position).type;

                // The gallery is launched with 0 as its first argument, one of the request codes
                // onActivityResult checks.
                if (type == SourceType.PICTURE) {
                    //show gallery
                    UiUtils.launchGallery(SetChannelAvatarActivity.this, 0, 2);
                }
            }

        };
        this.sourceList.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, and the activity stays open.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, NewChannelActivity.class);
            // Gallery result: the data URI is resolved to a file path; if resolving throws, the
            // error is only logged and the result intent carries no "imageUrl".
            if (requestCode == 0) {
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        try {
                            intent.putExtra("imageUrl", FileTransferUtil.resolveFilePath(this, imageUri));
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                    }
                }
            } else if (requestCode == 1) {
                // Camera result: the captured file is handed to the media scanner, and its path is
                // passed on.
                ImageUtil.scanMediaFile(this, cameraUri);
                intent.putExtra("imageUrl", cameraUri.getPath());
            } else if (requestCode == 2) {

                // Code 2 takes a single selected file from the result data and passes on its path
                // when one exists.
                final Uri pickedUri = UiUtils.getSingleSelectedFileUri(data);
                if (pickedUri != null) {
                    intent.putExtra("imageUrl", pickedUri.getPath());
                }
            }

            // Result code 10 is sent even when no "imageUrl" extra was added.
            setResult(10, intent);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending capture Uri across recreation; it is null when no capture was started.
        outState.putParcelable("cameraFileUri", this.cameraUri);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.profile_icon_source_menu_items, menu);
        toolbarHelper.applyCameraMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        if (menu != null) {
            // Show the camera item only when a camera is available
            final MenuItem cameraMenuItem = menu.findItem(R.id.button_camera);
            if (cameraMenuItem != null) {
                // The camera item is hidden on devices without a camera feature.
                cameraMenuItem.setVisible(cameraAvailable);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean resultOfSuperClass;
        switch (item.getItemId()) {
            case R.id.button_camera:
                // Request code 1 must match the camera branch in onActivityResult.
                this.cameraUri = UiUtils.startImageCapture(this, 1);
                resultOfSuperClass = true;
                break;
            default:
                Logger.warn("Unexpected other menu selected");
                resultOfSuperClass = super.onOptionsItemSelected(item);
                break;
        }

        return resultOfSuperClass;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode=" + requestCode
                + " " + PermissionUtils.describePermissionResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays mean the request was interrupted, so nothing is done.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.info("empty permissions and/or grantResults");

        } else if (requestCode == 23
                || requestCode == 29) {

            // For either request code 23 or 29, a full grant restarts image capture; a denial
            // shows the camera rationale for 23 and the storage rationale for 29.
            if (PermissionUtils.allPermissionsGranted(grantResults)) {
                cameraUri = UiUtils.startImageCapture(this, 1);

            } else if (requestCode == 23) {
                PermissionUtils.showPermissionRationale(this, Manifest.permission.CAMERA, R.string.rationale_camera_denied);
            } else {
                PermissionUtils.showPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.rationale_write_external_storage_denied);
            }
        }
    }
}
