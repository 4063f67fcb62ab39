/*
 * Setup screen where the user enters a display name and can add a photo. Each edit to the name
 * invalidates the options menu, and isNextEnabled lets the user move on once the name is not
 * empty. The photo button opens a reused chooser whose two choices lead to the camera or the
 * gallery, each guarded by a runtime permission. When a permission is missing it is requested, and
 * onRequestPermissionsResult repeats the chosen action once the permission is granted.
 */
package com.norvanor.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class ProfileSetupActivity extends SetupBaseActivity {
    AlertDialog photoDialog;

    @BindView(R.id.etDisplayName)
    EditText mEtDisplayName;

    final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mEtDisplayName must be bound here, before the subscription below reads it.
        getActivityComponent().inject(this);
        ButterKnife.bind(this);
        this.disposables.add(RxTextView.textChanges(this.mEtDisplayName).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object text) throws Exception {
                ProfileSetupActivity.this.invalidateOptionsMenu();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Ends the text-change subscription before the activity is destroyed.
        this.disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A showing chooser is dismissed on pause; the same dialog object is kept and shown again
        // on the next tap.
        if (this.photoDialog != null && this.photoDialog.isShowing()) {
            this.photoDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected final boolean isNextEnabled() {
        return !TextUtils.isEmpty(this.mEtDisplayName.getText());
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.activity_profile_setup_title);
    }

    @Override
    protected final void initContent() {
        setContentView(R.layout.activity_profile_setup);
    }

    @OnClick
    public void photoButtonClicked() {
        UiUtils.hideSoftKeyboardAndClearFocus(this, true);
        String[] items = getResources().getStringArray(R.array.add_photo_from_options);
        // Built on first use and reused afterwards, so the items read above only matter for the
        // first build.
        if (this.photoDialog == null) {
            this.photoDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The order in add_photo_from_options must match: index 0 is the camera, index
                    // 1 the gallery, and any other index does nothing.
                    switch (which) {
                        case 0:
                            ProfileSetupActivity.this.captureImageFromCamera();
                            return;
                        case 1:
                            ProfileSetupActivity.this.pickImageFromGallery();
                            return;
                        default:
                            return;
                    }
                }
            }).create();
        }
        this.photoDialog.show();
    }

    private void pickImageFromGallery() {
        // With read access, the image pick intent starts under request code 1001 if some app can
        // handle it; otherwise only a warning is logged. Without access, the permission is
        // requested with code 35, and a grant comes back through onRequestPermissionsResult, which
        // calls this method again.
        if (PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            Intent pickImageIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickImageIntent.setType("image/*");
            if (pickImageIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pickImageIntent, 1001);
                return;
            } else {
                Logger.warn("ProfileSetupActivity: Can not resolve an activity for picking image");
                return;
            }
        }
        PermissionUtils.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 35, R.string.rationale_write_external_storage);
    }

    private void captureImageFromCamera() {
        // Same pattern for the camera: request code 1000 for the capture, and permission code 23
        // for the retry.
        if (PermissionUtils.hasPermission(this, "android.permission.CAMERA")) {
            Intent captureImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (captureImageIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(captureImageIntent, 1000);
                return;
            } else {
                Logger.warn("ProfileSetupActivity: Can not resolve an activity for capturing image");
                return;
            }
        }
        PermissionUtils.requestPermission(this, "android.permission.CAMERA", 23, R.string.rationale_camera);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays mean the permission request was interrupted; nothing is retried then.
        if (permissions.length == 0 || grantResults.length == 0) {
            Logger.info("empty permissions and/or grantResults");
            return;
        }
        // Only a full grant retries the action. A denial for either code, or an unknown code, does
        // nothing.
        boolean granted = PermissionUtils.allGranted(grantResults);
        if (requestCode == 23) {
            if (granted) {
                captureImageFromCamera();
            }
        } else if (requestCode == 35 && granted) {
            pickImageFromGallery();
        }
    }
}
