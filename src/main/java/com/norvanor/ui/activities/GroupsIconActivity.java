/*
 * Lets the user pick a group icon from a fixed grid of drawable resources, or supply a picture
 * from the camera or a picker and crop it. Tapping a grid cell puts the icon's resource id and
 * position on the launching intent, sets result code 200 and finishes. Camera and picker results
 * go to a crop screen (request 4). The crop output is returned as a file path under
 * "picture_location" with result code 300. cameraFileUri holds the capture target between starting
 * the camera and its result, and it survives recreation through the saved instance state.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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
import android.widget.GridView;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

public final class GroupsIconActivity extends BaliChildActivity {
    private GridView iconGrid;
    SafeValidator messageStore;
    private IconAdapter iconAdapter;
    private Uri cameraFileUri = null;
    private boolean cameraAvailable;
    private ToolbarStyler toolbarHelper = null;

    /**
     * getItem and getItemId carry no data, so the grid's click listener resolves the icon from the
     * position alone.
     */
    public final class IconAdapter extends BaseAdapter {
        private final int count;
        private final LayoutInflater inflater;

        /**
         * count is the number of entries in the group_icons array.
         */
        public IconAdapter(Context context, int count) {
            this.count = count;
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused; only a missing one is inflated, with no parent.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_group_icon, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.group_icon);
            // The typed array is obtained and recycled on every call. getResourceId returns 0 when
            // the entry at position has no resource.
            TypedArray icons = GroupsIconActivity.this.getResources().obtainTypedArray(R.array.group_icons);
            imageView.setImageDrawable(GroupsIconActivity.this.getResources().getDrawable(icons.getResourceId(position, 0)));
            icons.recycle();
            return convertView;
        }

        @Override
        public final int getCount() {
            return this.count;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_groups_icon);
        if (bundle != null) {
            // Restoring the capture target here lets a camera result that arrives after recreation
            // still find its file.
            this.cameraFileUri = (Uri) bundle.getParcelable("cameraFileUri");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.toolbarHelper = new ToolbarStyler(this, toolbar);
        this.toolbarHelper.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.title_activity_profile_icon));
        // onPrepareOptionsMenu reads this flag to hide the camera action on devices without a
        // camera.
        this.cameraAvailable = UiUtils.hasCameraFeature(this);
        TypedArray icons = getResources().obtainTypedArray(R.array.group_icons);
        // The length is read before recycling and fixes the grid's cell count.
        int length = icons.length();
        icons.recycle();
        this.iconAdapter = new IconAdapter(this, length);
        this.iconGrid = (GridView) findViewById(R.id.group_icons_grid);
        this.iconGrid.setAdapter(this.iconAdapter);
        this.iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The launching intent itself is reused as the result data.
                Intent intent = GroupsIconActivity.this.getIntent();
                TypedArray icons = GroupsIconActivity.this.getResources().obtainTypedArray(R.array.group_icons);
                intent.putExtra("group_icon_resource_id", icons.getResourceId(position, 0));
                intent.putExtra("group_icon_position", position);
                icons.recycle();
                // Result code 200 marks a built-in icon choice; 300 marks a supplied picture.
                GroupsIconActivity.this.setResult(200, intent);
                GroupsIconActivity.this.finish();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.iconGrid != null) {
            // The grid's child views and focus are cleared and the references dropped when the
            // screen is destroyed.
            this.iconGrid.removeAllViewsInLayout();
            this.iconGrid.clearFocus();
            this.iconGrid = null;
        }
        if (this.iconAdapter != null) {
            this.iconAdapter = null;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        // An existing cameraFileUri is replaced only when the bundle holds a non-null one.
        if (!(bundle == null || bundle.getParcelable("cameraFileUri") == null)) {
            this.cameraFileUri = (Uri) bundle.getParcelable("cameraFileUri");
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Nothing is saved when no capture is pending, so the restore step then leaves the field
        // alone.
        if (this.cameraFileUri != null) {
            bundle.putParcelable("cameraFileUri", this.cameraFileUri);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describeResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays are only warned about and trigger no action.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else if (requestCode == 23 || requestCode == 29) {
            if (PermissionUtils.allGranted(grantResults)) {
                this.cameraFileUri = UiUtils.startImageCapture(this, 2);
            } else if (requestCode == 23) {
                PermissionUtils.explainDenied(this, "android.permission.CAMERA", R.string.rationale_camera_denied);
            } else {
                PermissionUtils.explainDenied(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
            }
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Without a camera, the camera item is both hidden and disabled so it cannot be triggered.
        if (!this.cameraAvailable) {
            MenuItem cameraItem = menu.findItem(R.id.groups_add_camera);
            if (cameraItem != null) {
                cameraItem.setVisible(false);
                cameraItem.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.groups_avatar_menu, menu);
        ToolbarStyler toolbarStyler = this.toolbarHelper;
        // The menu is stored on the styler, and the camera and add-picture items get light icons
        // when present.
        toolbarStyler.tredenaryMenu = menu;
        Menu styledMenu = toolbarStyler.tredenaryMenu;
        if (styledMenu != null) {
            MenuItem cameraItem = styledMenu.findItem(R.id.groups_add_camera);
            if (cameraItem != null) {
                cameraItem.setIcon(R.drawable.ic_light_camera);
            }
        }
        styledMenu = toolbarStyler.tredenaryMenu;
        if (styledMenu != null) {
            MenuItem addPictureItem = styledMenu.findItem(R.id.groups_add_picture);
            if (addPictureItem != null) {
                addPictureItem.setIcon(R.drawable.ic_light_add);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.groups_add_camera:
                // Request 2 is the camera capture; the returned uri is the file that
                // onActivityResult later scans and crops.
                this.cameraFileUri = UiUtils.startImageCapture(this, 2);
                break;
            case R.id.groups_add_picture:
                // The picker may report back under request 1 or 5, and onActivityResult handles
                // both.
                UiUtils.pickPicture(this, 1, 5);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result but RESULT_OK is ignored and the screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            // Request 1 copies the picked gallery image to a temporary file and crops that copy.
            if (requestCode == 1) {
                startCrop(UiUtils.copyGalleryImageToTemp(intent, null));
            } else if (requestCode == 2) {
                // Request 2 reads the stored capture target, so the media scan and crop depend on
                // cameraFileUri surviving recreation.
                uri = this.cameraFileUri;
                ImageUtil.scanMediaFile(getApplicationContext(), uri);
                startCrop(uri);
            } else if (requestCode == 5) {
                startCrop(UiUtils.getSingleSelectedFileUri(intent));
            } else if (requestCode == 4) {
                // Request 4 is the crop result. Without a "data" bitmap, the intent's action
                // string is treated as the image uri and converted to a file path.
                Bundle extras = intent.getExtras();
                if (extras == null || !intent.hasExtra("data")) {
                    if (intent.getAction() != null) {
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("picture_location", ImageUtil.getFilePathFromUri(this, Uri.parse(intent.getAction())));
                        setResult(300, resultIntent);
                    }
                } else {
                    // A returned bitmap is compressed to a new JPEG file, and that file's path is
                    // returned.
                    Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                    if (bitmap != null) {
                        try {
                            String path = ImageUtil.createImageFilePath(getApplicationContext(), false);
                            ImageUtil.compressJpegImage(bitmap, path, true);
                            Intent resultIntent = getIntent();
                            resultIntent.putExtra("picture_location", path);
                            setResult(300, resultIntent);
                        } catch (Exception e) {
                            // The failure is logged and the screen still finishes below.
                            Logger.logJson(e);
                        }
                    }
                }
                // The crop result always closes the screen; if no result was set above, the caller
                // gets the default cancelled result.
                finish();
            }
        }
    }

    /**
     * A null uri starts no crop. The crop writes its output back over the source uri, with scaling
     * on, and reports under request 4.
     */
    private void startCrop(Uri uri) {
        if (uri != null) {
            com.cropimage.CropImageOptions cropRequest = new com.cropimage.CropImageOptions(uri);
            cropRequest.outputUri = uri;
            cropRequest.scale = true;
            startActivityForResult(cropRequest.createIntent(this), 4);
        }
    }
}
