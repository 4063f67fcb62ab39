/*
 * Lets the user apply one image as their avatar, as a contact's photo or as the device wallpaper.
 * onCreate takes the image path from the launching intent, builds the option list and adapter, and
 * can finish early by applying the avatar straight from the intent's data. The imagePath field is
 * shared state: the click listener and onActivityResult both read it. Choosing a contact goes
 * through a WRITE_CONTACTS check, the contacts picker and onActivityResult. That last step decodes
 * and downscales the image, compresses it and writes it as the contact's photo row in one batch.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarUtils;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Activity that lets the user set an image as the profile picture, a contact picture or the wallpaper.
 */
public class SetAsActivity extends BaliChildActivity {
    @Inject
    SafeValidator messageStore;
    /**
     * Serves two roles: the option type for the avatar entry, and the request code given to
     * AvatarUtils.applyAvatar and matched in onActivityResult.
     */
    private static final int AVATAR_EXTERNAL_PICKER = 1;
    /**
     * Both the option type for the contact entry and the request code for the contacts picker
     * started in pickContact; the wallpaper entry uses the literal 3 instead.
     */
    private static final int CONTACT_NUMBER = 2;
    /**
     * Filled once in onCreate and read by OptionAdapter, so its order is the order of rows on
     * screen.
     */
    private final List<OptionItem> options = new ArrayList<>();
    private OptionAdapter adapter;
    /**
     * Local file path of the image to apply; it may stay null when the intent carries neither data
     * nor "extra_image_path", which the click handlers check with TextUtils.isEmpty.
     */
    private String imagePath;
    // Used to obtain model for the user
    private final BbmdsModel userSession = Alaskaki.getDataModel();
    private ToolbarStyler toolbarHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_set_as);

        Intent intent = getIntent();
        // The data URI branch needs both a "mimeType" extra and a data URI; any other intent falls
        // back to the "extra_image_path" extra.
        if (intent != null && intent.getStringExtra("mimeType") != null && intent.getData() != null) {
            // The path is set before trying applyAvatar so the other options still have a file to
            // use if the direct attempt does not finish the flow; it is named after the local pin
            // in the transfer directory.
            imagePath = FileTransferUtil.getTransferDir(this) + File.separator + userSession.getLocalPin() + ".jpg";
            try {
                // When applyAvatar reports success, onCreate returns at once, so the toolbar,
                // option list and adapter are never set up for this instance.
                if (AvatarUtils.applyAvatar(this, AVATAR_EXTERNAL_PICKER, intent.getData(), true)) {
                    return;
                }
            } catch (IOException e) {
                // An unsupported file only shows a toast; setup then goes on and the user can pick
                // another option.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.avatar_file_not_support), Toast.LENGTH_SHORT).show();
                Logger.error(e);
            }
        } else {
            imagePath = getIntent().getStringExtra("extra_image_path");
        }

        if (imagePath != null && imagePath.startsWith("file://") && imagePath.length() > 7) {
            Logger.debug("SetAsActivity.onCreate: removing file:// prefix from mImagePath=" + imagePath);
            imagePath = imagePath.substring(7);
        }
        Logger.debug("SetAsActivity.onCreate: mImagePath=" + imagePath);

        ButtonToolbar mButtonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        mButtonToolbar.setTitle(getResources().getString(R.string.setas_activity_title));
        toolbarHelper = new ToolbarStyler(this, mButtonToolbar);
        toolbarHelper.applyButtonToolbarStyle(mButtonToolbar, true);
        // Back-only mode, whose negative button cancels the activity with RESULT_CANCELED through
        // the listener below.
        mButtonToolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY);
        mButtonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("mButtonToolbar NegativeButton Clicked", SetAsActivity.class);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Hands the same back-only flag and cancel listener to the base activity's toolbar setup,
        // so both paths behave alike.
        configureToolbar(
                mButtonToolbar,
                mButtonToolbar.getDisplayOption() == ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY,
                mButtonToolbar.getNegativeButtonOnClickListener());

        // The avatar option is always present and always first.
        options.add(new OptionItem(AVATAR_EXTERNAL_PICKER, R.drawable.ic_set_as_bbm_picture, R.string.setas_activity_item_bbm_picture));

        final Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // The contact option is added only if at least one installed activity answers a contact
        // pick; without it, wallpaper moves from position 2 to position 1.
        List<ResolveInfo> resolveInfos = this.getPackageManager().queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            options.add(new OptionItem(CONTACT_NUMBER, R.drawable.ic_set_as_contact_picture, R.string.setas_activity_item_contact_picture));
        }

        // The wallpaper type 3 must match the literal case in itemClickListener.
        options.add(new OptionItem(3, R.drawable.ic_set_as_wallpaper, R.string.setas_activity_item_wallpaper));

        adapter = new OptionAdapter(this);

        ListView activityList = (ListView) findViewById(R.id.activity_set_as_list);
        // footer to create margin at the bottom
        activityList.addFooterView(new View(this));
        activityList.setAdapter(adapter);
        activityList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Dispatches on the option's type rather than its position, because the list positions change
     * with whether the contact option exists.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<? > parent, final View view, final int position, final long id) {
            int typeId = adapter.getOption(position).type;
            switch (typeId) {
                case AVATAR_EXTERNAL_PICKER:
                    try {
                        Logger.info("set as bbm pic OnItemClick", SetAsActivity.class);
                        if (!TextUtils.isEmpty(imagePath)) {
                            // The activity closes only when applyAvatar returns true; otherwise it
                            // stays open on the option list.
                            if (AvatarUtils.applyAvatar(SetAsActivity.this, AVATAR_EXTERNAL_PICKER, Uri.fromFile(new File(imagePath)), false)) {
                                finish();
                            }
                        } else {
                            // With no image path there is nothing to apply, so a not-found toast
                            // is shown and the activity closes.
                            UiUtils.showToastWithDuration(getApplicationContext(), getResources().getString(R.string.filetransfer_abort_filenotfound),
                                    Toast.LENGTH_SHORT);
                            finish();
                        }
                    } catch (IOException e) {
                        String errorMsg = getResources().getString(R.string.avatar_file_not_support);
                        UiUtils.showToastWithDuration(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
                        Logger.error(e);
                    }
                    break;
                case CONTACT_NUMBER:
                    Logger.info("set contact picture onClick", SetAsActivity.class);
                    // Uses request code 25; when the permission is not yet held, the flow goes on
                    // in onRequestPermissionsResult, which also calls pickContact once it is
                    // granted.
                    if (PermissionUtils.checkPermissionWithRationale(SetAsActivity.this, Manifest.permission.WRITE_CONTACTS,
                            25, R.string.rationale_write_contacts_image)) {
                        pickContact();
                    }
                    break;
                case 3:
                    try {
                        Logger.info("set as wallpaper OnItemClick", SetAsActivity.class);
                        if (!TextUtils.isEmpty(imagePath)) {
                            // The file is streamed into WallpaperManager, and the finally block
                            // closes the stream even if setStream throws.
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(SetAsActivity.this);
                            File file = new File(imagePath);
                            FileInputStream stream = new FileInputStream(file);
                            try {
                                wallpaperManager.setStream(stream);
                            } finally {
                                stream.close();
                            }
                            UiUtils.showToast(SetAsActivity.this, getString(R.string.setas_activity_picture_set_as_wallpaper));
                        } else {
                            UiUtils.showToastWithDuration(SetAsActivity.this, getString(R.string.filetransfer_abort_filenotfound), Toast.LENGTH_SHORT);
                        }
                        // Runs after success or after the empty-path toast; an IOException such as
                        // a missing file skips it, so the activity stays open after the error
                        // toast.
                        finish();
                    } catch (IOException e) {
                        Logger.debug("Unable to set as wallpaper");
                        UiUtils.showToastWithDuration(SetAsActivity.this, getString(R.string.filetransfer_abort_filenotfound), Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode=" + requestCode
                + " " + PermissionUtils.describePermissionResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays mean the permission request was interrupted, so nothing is done.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.info("empty permissions and/or grantResults");

        } else if (requestCode == 25) {
            if (PermissionUtils.allPermissionsGranted(grantResults)) {
                pickContact();
            } else {
                PermissionUtils.requestPermissionWithRationale(SetAsActivity.this, Manifest.permission.WRITE_CONTACTS,
                        25, R.string.rationale_write_contacts_image);
            }
        }
    }

    /**
     * Starts the system contact picker with CONTACT_NUMBER as the request code; if no contacts app
     * exists the error is only logged and the activity stays open.
     */
    private void pickContact() {
        try {
            Intent contactpickerIntent = new Intent(Intent.ACTION_PICK);
            contactpickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(contactpickerIntent, CONTACT_NUMBER);
        } catch (ActivityNotFoundException e) {
            Logger.error(e, "No contacts app installed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, or a result without data, closes the activity before a
        // request code is even checked.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        if (data == null) {
            finish();
            return;
        }

        // Reads a bitmap under the "data" extra and saves it as the avatar; a save failure only
        // shows a toast, and the activity closes either way.
        if (requestCode == AVATAR_EXTERNAL_PICKER) {
            final Bundle extras = data.getExtras();
            if (extras != null) {

                final Bitmap bmp = extras.getParcelable("data");
                try {
                    AvatarUtils.saveAvatarBitmap(SetAsActivity.this, bmp);
                } catch (final Exception e) {
                    Logger.error(e);
                    UiUtils.showToastWithDuration(getApplicationContext(), getResources().getString(R.string.avatar_file_not_support), Toast.LENGTH_SHORT);
                }
            }
            finish();

        } else if (requestCode == CONTACT_NUMBER) {
            // Writing the contact photo needs the permission to modify contacts
            if (!PermissionUtils.hasPermission(SetAsActivity.this, Manifest.permission.WRITE_CONTACTS)) {
                // Without the permission nothing is written and the activity is left open.
                Logger.info("BBM does not have permission to modify Contacts");
            } else {
                // Get the Uri of the selected contact
                Uri contactUri = data.getData();

                // Create decoding options
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The low-quality options are applied before the scaled decode, so they hold for
                // both the single decode and the retry loop.
                if (ImageUtil.isLowQualityEnabled()) {
                    opts = ImageUtil.applyLowQualityOptions(opts);
                }

                // Load the size of the selected picture to bounds.outWidth and
                // bounds.outHeight, without having to load the actual image
                // into memory
                Logger.debug("SetAsActivity.onActivityResult: mImagePath=" + imagePath);
                // Bounds come from imagePath, the image this activity was opened with, not from
                // anything on the picked contact.
                final BitmapFactory.Options bounds = ImageUtil.getOrientedImageBounds(imagePath);

                final int width = bounds.outWidth;
                final int height = bounds.outHeight;

                Bitmap bitmap = null;

                // Zero or negative dimensions mean the file could not be read as an image, so the
                // activity logs and closes.
                if (width > 0 && height > 0) {
                    final Context ctx = getApplicationContext();
                    final int size = ImageUtil.getContactPhotoMaxSize(ctx);
                    // Only images wider or taller than the contact photo limit are downscaled;
                    // smaller ones are decoded as they are.
                    if (width > size || height > size) {
                        final int newWidth;
                        final int newHeight;
                        // The shorter side is set to the limit and the longer one scaled to keep
                        // the aspect ratio; with a limit of 720, a 3000x4000 image gives newWidth
                        // 720 and newHeight 720*4000/3000 = 960, using integer division.
                        if (width < height) {
                            newWidth = size;
                            newHeight = (newWidth * height) / width;
                        } else {
                            newHeight = size;
                            newWidth = (newHeight * width) / height;
                        }

                        // The start sample size is derived from the original and target
                        // dimensions; the decoded bitmap may still be larger than the target.
                        opts.inSampleSize = ImageUtil.calculateInSampleSize(new Point(width, height), new Point(newWidth, newHeight));
                        // Up to five decode attempts: a successful call, even one returning null,
                        // breaks out, while each OutOfMemoryError raises the sample size by one
                        // and tries again.
                        for (int i = 0; i < 5; i++) {
                            Logger.debug("SetAsActivity.onActivityResult: about to scale." + " i=" + i + " opts.inSampleSize=" + opts.inSampleSize
                                    + " width=" + width + " newWidth=" + newWidth + " height=" + height + " newHeight=" + newHeight + " contactPhotoSize=" + size);
                            try {
                                bitmap = BitmapFactory.decodeFile(imagePath, opts);
                                break;
                            } catch (OutOfMemoryError e) {
                                Logger.debug(e, "Failed to decode i=" + i + " opts.inSampleSize=" + opts.inSampleSize + " width=" + width + " newWidth="
                                        + newWidth + " height=" + height + " newHeight=" + newHeight + " contactPhotoSize=" + size);
                            }

                            // Reached only after an OutOfMemoryError, since every other outcome
                            // breaks out of the loop first.
                            opts.inSampleSize++;
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(imagePath, opts);
                    }
                    // A null bitmap, from a failed decode or five out-of-memory attempts, ends the
                    // flow without closing the activity.
                    if (bitmap == null) {
                        Logger.info("Failed to decode opts.inSampleSize=" + opts.inSampleSize + " width=" + width + " height=" + height + " contactPhotoSize=" + size);
                        return;
                    }
                } else {
                    Logger.warn("Failed to decode " + imagePath + " width=" + width + " height=" + height);
                    finish();
                    return;
                }

                Logger.debug("SetAsActivity.onActivityResult: about to compress." + " height=" + bitmap.getHeight() + " width=" + bitmap.getWidth() + " byteCount="
                        + (bitmap.getByteCount()));

                byte[] avatarBytes;
                try {
                    // The compressed bytes become the contact's photo; a null, empty or failed
                    // result returns early and leaves the activity open.
                    avatarBytes = ImageUtil.compressBitmapToByteArray(getApplicationContext(), bitmap);
                    if (avatarBytes == null || avatarBytes.length == 0) {
                        Logger.info("Failed to compress image");
                        return;
                    }
                    Logger.debug("SetAsActivity.onActivityResult: compressed to bytes len=" + avatarBytes.length);
                } catch (IOException e) {
                    Logger.warn(e, "Failed to compress image");
                    return;
                }

                final ContentResolver cr = getContentResolver();

                // Three lookups in turn: the picked contact's _ID, then its first raw contact,
                // then that raw contact's photo row in the Data table.
                Cursor cursor = cr.query(contactUri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Selected contact ID
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    cursor.close();

                    // Only the first raw contact of the picked contact is used, so the photo is
                    // written to that one raw contact.
                    cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.CONTACT_ID + "=?",
                            new String[]{String.valueOf(contactId)}, null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        long rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                        cursor.close();

                        // The -1 values mark that no photo row exists; photoRow serves only as
                        // that flag, while existingPhotoId selects the row to update.
                        int photoRow = -1;
                        long existingPhotoId = -1;
                        cursor = cr.query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                                new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                                null
                        );

                        if (cursor != null) {
                            final int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

                            if (cursor.moveToFirst()) {
                                // Both values come from the same _ID column of the first photo
                                // row, once as int and once as long.
                                photoRow = cursor.getInt(idIdx);
                                existingPhotoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
                            }
                            cursor.close();

                            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();


                            // An existing photo row is overwritten in place; otherwise a new photo
                            // Data row is inserted for the raw contact and marked super primary.
                            if (photoRow >= 0) {
                                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                .withSelection(BaseColumns._ID + "=?", new String[]{String.valueOf(existingPhotoId)})
                                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarBytes)
                                                .build()
                                );
                            } else {
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                                .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarBytes)
                                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                                .build()
                                );
                            }

                            try {
                                // The batch runs against the contacts provider authority; any
                                // failure is only logged and the activity still closes below.
                                cr.applyBatch(ContactsContract.AUTHORITY, ops);
                            } catch (Exception e) {
                                Logger.warn(e, "Unable to save to Database");
                            }
                        }
                    }
                }
                // Closes the activity after the write attempt, and also when any of the three
                // lookups returned a null cursor.
                finish();
            }
        }
    }

    /**
     * Class that holds option information.
     */
    public final class OptionItem {
        /**
         * Matched against the cases in itemClickListener; iconRes and labelRes are resource ids
         * resolved in OptionAdapter.getView.
         */
        final int type;
        final int iconRes;
        final int labelRes;

        /**
         * Constructor with required parameter.
         *
         * @param type     the type of option.
         * @param iconRes  the drawable resources of the option icon.
         * @param labelRes the string resources of the option label.
         */
        public OptionItem(final int type, final int iconRes, final int labelRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    /**
     * Adapter for the options list view.
     */
    public final class OptionAdapter extends BaseAdapter implements ListAdapter {
        /**
         * Shows the outer activity's options list directly, so rows follow its order and size at
         * the time each method is called.
         */
        private final LayoutInflater inflater;

        /**
         * Constructor with required parameter.
         *
         * @param context {@link Context}
         */
        public OptionAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return options.size();
        }

        @Override
        public final Object getItem(final int position) {
            return getOption(position);
        }

        @Override
        public final long getItemId(final int position) {
            // Row ids are just positions, which stay stable because options is not changed after
            // onCreate.
            return position;
        }

        /**
         * Gets the option item in the specific position.
         *
         * @param position the position of the item.
         * @return the item at the particular position.
         */
        public final OptionItem getOption(final int position) {
            return options.get(position);
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parentView) {
            final ViewHolder holder;

            // Inflate a new view if needed, otherwise recycle old view.
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.list_item_set_as, parentView, false);
                holder.icon = (ImageView) view.findViewById(R.id.list_item_set_as_icon);
                holder.label = (TextView) view.findViewById(R.id.list_item_set_as_option);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Set the values for the text and image for the item in the list.
            final OptionItem item = getOption(position);

            // Icon and label are resolved again on every bind, because a recycled row can show a
            // different option.
            holder.icon.setImageDrawable(getResources().getDrawable(item.iconRes));
            holder.label.setText(getResources().getString(item.labelRes));

            return view;
        }

        /**
         * Stored on each row view with setTag, so recycled rows skip the findViewById lookups.
         */
        private final class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }
}
