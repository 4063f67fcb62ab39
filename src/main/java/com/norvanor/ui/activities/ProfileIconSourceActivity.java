/*
 * Lets the user pick where a new profile avatar comes from: a gallery pick, a bundled sample
 * picture, or a camera capture from the toolbar. A two-row list built in onCreate sends clicks to
 * itemClickListener, which checks storage permission and starts the gallery or the sample chooser
 * for a result. onActivityResult routes each returned image by request code. Gallery and camera
 * images go through handleImageUri to an edit or crop screen, whose bitmap is then saved as a JPEG
 * and handed to a service. cameraFileUri is shared between the toolbar, the permission callback
 * and the result handler, and it is kept across recreation.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.assetssharing.AvatarIntentKt;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarUtils;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.mod.dp.giffer;
import com.mod.libs.Const;
import com.mod.libs.TTR;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Select image source activity
 */

public final class ProfileIconSourceActivity extends BaliChildActivity {

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_EDIT_IMAGE = 4;
    private static final int REQUEST_CODE_SAMPLE_IMAGE = 2;

    /**
     * Rows shown by the list, in insertion order. The adapter indexes this list directly, so row
     * position equals list index.
     */
    private final List<ProfileIconSourceActivity.Source> sources;
    private ProfileIconSourceActivity.SourceAdapter adapter;
    private ListView sourceList;
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_SELECT = 5;
    private boolean cameraAvailable;
    SafeValidator messages;
    /**
     * Target Uri returned when a camera capture is started. It is read back when the
     * REQUEST_CODE_CAMERA result arrives, so it must survive activity recreation.
     */
    private Uri cameraFileUri = null;
    private ToolbarStyler toolbarHelper = null;

    private TTR sharedVars;

    // Creates a new instance ...
    public ProfileIconSourceActivity() {
        // The sources list and sharedVars are created here rather than in onCreate, so they exist
        // before any lifecycle callback runs.
        super(ViewProfileActivity.class);
        sources = new ArrayList<>();
        sharedVars = new TTR(this);

    }

    /**
     * Returns false when FreshSharedVar reports the Const.CheckBoxNoCrop key as fresh; otherwise
     * it returns the stored boolean. handleImageUri uses the result to choose between
     * giffer.startEdit and AvatarUtils.startCrop.
     */
    public Boolean GetSwitchCrop() {
        String name = Const.CheckBoxNoCrop;
        Boolean val = false;
        if (!sharedVars.FreshSharedVar(name)) {
            val = sharedVars.GetSharedBool(name);
        }
        return val;
    }
    /**
     * The chosen editor is started under REQUEST_CODE_EDIT_IMAGE. This activity finishes only when
     * the start call returns true. A null Uri or a false return leaves it open, so the user can
     * pick again.
     */
    private void handleImageUri(Uri imageUri) {
        try {
            if (imageUri != null && (
                    GetSwitchCrop() ?
                    giffer.startEdit(this,
                            REQUEST_CODE_EDIT_IMAGE, imageUri, false) : AvatarUtils.startCrop(this,
                            REQUEST_CODE_EDIT_IMAGE, imageUri, false))) {
                finish();
            }
        } catch (IOException e) {
            Logger.logJson(e);
            UiUtils.showToastWithDuration(getApplicationContext(),
                    getResources().getString(R.string.avatar_file_not_support),Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        // The camera Uri is restored before anything else, so that a capture result delivered
        // after recreation still finds its file.
        if (savedInstanceState != null) {
            cameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
        }

        setContentView(R.layout.activity_profile_icon_source);
        // The result is stored for onPrepareOptionsMenu, which uses it to show or hide the camera
        // button.
        cameraAvailable = UiUtils.hasCameraFeature(this);

        Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.select));
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        // PICTURE is added first and SAMPLE second, so they sit at positions 0 and 1. The click
        // listener resolves clicks by position through the adapter.
        sources.add(new ProfileIconSourceActivity.Source(R.drawable.ic_attach_picture, getResources().getString(R.string.profile_icon_source_picture), ProfileIconSourceActivity.SourceType.PICTURE));
        sources.add(new ProfileIconSourceActivity.Source(R.drawable.ic_attach_contacts, getResources().getString(R.string.profile_icon_source_sample_picture), ProfileIconSourceActivity.SourceType.SAMPLE));

        adapter = new ProfileIconSourceActivity.SourceAdapter(this);
        sourceList = (ListView) findViewById(R.id.source_list);
        sourceList. setAdapter(adapter);
        sourceList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraFileUri", cameraFileUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_icon_source_menu_items, menu);
        toolbarHelper.applyCameraMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.button_camera);
            if (item != null) {
                item.setVisible(cameraAvailable);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.button_camera:
                // The returned Uri replaces any earlier one. The matching REQUEST_CODE_CAMERA
                // result reads this value.
                cameraFileUri = UiUtils.startImageCaptureWithFallback(this, REQUEST_CODE_CAMERA);
                handled = true;
                break;
            default:
                Logger.info("Unexpected other menu selected");
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.formatPermissionResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When both arrays are empty, only a warning is logged and no branch runs.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
            // Keep on going
        } else if (requestCode == 23
                || requestCode == 29) {
            if (PermissionUtils.allGranted(grantResults)) {
                cameraFileUri = UiUtils.startImageCaptureWithFallback(this, REQUEST_CODE_CAMERA);
            } else {
                // The request was denied: show a rationale message to the user,
                // depending on which permission was denied
                if (requestCode == 23) {
                    PermissionUtils.showPermissionDenied(this,
                            Manifest.permission.CAMERA,
                            R.string.rationale_camera_denied);
                } else {
                    PermissionUtils.showPermissionDenied(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            R.string.rationale_write_external_storage_denied);
                }
            }
        } else if (requestCode == 34) {
            if (!PermissionUtils.allGranted(grantResults)) {
                Logger.warn("User has denied the required permission: " + permissions[0]);
                // Pick image request is canceled (needs no explicit notification to the user)
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the activity stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    handleImageUri(UiUtils.copyGalleryImageToTemp(data, null));
                    break;

                // The gallery row launches with this code, so picked images arrive here rather
                // than under REQUEST_CODE_PICK_IMAGE.
                case REQUEST_CODE_SELECT:
                    handleImageUri(UiUtils.getSingleSelectedFileUri(data));
                    break;

                // A sample picture skips editing. The "file" extra goes straight into the
                // change-avatar service intent, and then the activity closes.
                case REQUEST_CODE_SAMPLE_IMAGE:
                    Intent launchSampleProfileIntent = AvatarIntentKt.createChangeAvatarIntent(this, data.getStringExtra("file"));
                    startService(launchSampleProfileIntent);
                    finish();
                    break;

                case REQUEST_CODE_CAMERA:
                    // Without storage permission the capture result is dropped. If the user then
                    // grants request code 29, a new capture is started rather than reusing this
                    // result.
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                29,
                                R.string.rationale_write_external_storage_denied);
                    } else {
                        handleImageUri(UiUtils.copyGalleryImageToTemp(data, cameraFileUri));
                    }
                    break;
                case REQUEST_CODE_EDIT_IMAGE:
                    // The edited image comes back as a Bitmap in the "data" extra. It is written
                    // to the transfer directory under a random UUID name, for example
                    // "<transferDir>/3f2a….jpg", so earlier avatars are not overwritten.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap avatarPhotoBitmap = (Bitmap) extras.getParcelable("data");

                        try {
                            String uniqueFileName = FileTransferUtil.getTransferDir(this) + File.separator + java.util.UUID.randomUUID().toString() + ".jpg";
                            ImageUtil.compressJpegImage(avatarPhotoBitmap, uniqueFileName, false);
                            Intent changeAvatarIntent = AvatarIntentKt.createChangeAvatarIntent(this, uniqueFileName);
                            startService(changeAvatarIntent);
                        } catch (Exception e) {
                            Logger.logJson(e);
                        }
                    }
                    // The activity finishes after an edit result even when the extras are missing
                    // or saving failed.
                    finish();
                    break;
            }
        }
    }

    /**
     * Int constants act as the row type and are compared in the click listener's switch. values()
     * returns a copy, so callers cannot change VALUES.
     */
    final static class SourceType {
        public final static int PICTURE = 1;
        public final static int SAMPLE = 2;

        private final static int[] VALUES = new int[]{PICTURE, SAMPLE};

        public static int[] values() {
            return VALUES.clone();
        }

        protected SourceType() {
        }
    }

    /**
     * Holds a row's icon and label views. It is stored as the row view's tag so that recycled rows
     * skip findViewById.
     */
    final class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Immutable description of one row: its drawable, its label and a SourceType value that
     * decides what a click does.
     */
    public final class Source {
        public final int iconResId;
        public final String labelText;
        public final int type;

        public Source(int iconResId, String labelText, int type) {
            this.iconResId = iconResId;
            this.labelText = labelText;
            this.type = type;
        }

    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps directly to the sources list, so adapter order and click behaviour
            // stay in step.
            ProfileIconSourceActivity.Source item = adapter.getSource(position);
            switch (item.type) {
                case ProfileIconSourceActivity.SourceType.PICTURE:
                    // Without storage permission the request is made under code 34 and the click
                    // ends. The gallery is opened only on a later tap after the permission is
                    // granted.
                    if (!PermissionUtils.hasPermission(ProfileIconSourceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtils.requestPermission(ProfileIconSourceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                34,
                                R.string.rationale_read_external_storage);
                        break;
                    }
                    // The argument 1 is passed to launchGallery together with REQUEST_CODE_SELECT,
                    // and the result is read with getSingleSelectedFileUri.
                    UiUtils.launchGallery(ProfileIconSourceActivity.this, 1, REQUEST_CODE_SELECT);
                    break;
                case ProfileIconSourceActivity.SourceType.SAMPLE:
                    // Opens the sample chooser, whose result arrives as REQUEST_CODE_SAMPLE_IMAGE
                    // carrying a "file" path.
                    Intent sampleIntent = new Intent(ProfileIconSourceActivity.this, ProfileDefaultIconActivity.class);
                    startActivityForResult(sampleIntent, REQUEST_CODE_SAMPLE_IMAGE);
            }
        }
    };

    /**
     * Adapter over the outer sources list. Each row inflates list_item_attach, which needs the
     * attachIcon and attachLabel views.
     */
    private final class SourceAdapter extends BaseAdapter implements ListAdapter {
        private final LayoutInflater inflater;

        public SourceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public ProfileIconSourceActivity.Source getSource(int position) {
            return sources.get(position);
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        /**
         * Positions act as ids, since the list's rows never change after onCreate.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getSource(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileIconSourceActivity.ViewHolder holder;
            // A new row is inflated and its views cached only when no recycled view is given.
            // Otherwise the tag holds the ViewHolder set on that earlier inflation.
            if (convertView == null) {
                holder = new ProfileIconSourceActivity.ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_attach, parent, false);

                holder.icon = (ImageView) convertView.findViewById(R.id.attachIcon);
                holder.label = (TextView) convertView.findViewById(R.id.attachLabel);

                convertView.setTag(holder);
            } else {
                holder = (ProfileIconSourceActivity.ViewHolder) convertView.getTag();
            }
            // Icon and label are set on every call, because a recycled row may still show another
            // position's data.
            ProfileIconSourceActivity.Source item = getSource(position);
            holder.icon.setImageResource(item.iconResId);
            holder.label.setText(item.labelText);

            return convertView;
        }
    }
}
