/*
 * Hosts the gallery screen as a single fragment and routes activity events to it. Callers build
 * the launch Intent with createIntent, onCreate passes that Intent's extras to
 * GalleryFragment.newInstance, and the fragment is later found by its tag so permission results
 * and back presses reach it.
 */
package com.norvanor.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;

public class GalleryActivity extends BaliWatchedActivity {
    /**
     * Tag used both when the fragment is added in onCreate and when getGalleryFragment looks it
     * up, so the two always agree.
     */
    private final String fragmentTag = "tag_gallery_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_activity);

        // On recreation the fragment manager restores the existing fragment itself, and adding one
        // here as well would stack a second copy.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final GalleryFragment fragment = GalleryFragment.newInstance((intent != null) ? intent.getExtras() : null);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.gallery_container, fragment, fragmentTag)
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results go to the fragment first, and the default handling runs only when no fragment
        // with the tag exists.
        final GalleryFragment fragment = getGalleryFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        final GalleryFragment fragment = getGalleryFragment();
        // goBack handles the press only while the fragment is attached and visible; otherwise the
        // activity's default back behaviour runs.
        if (fragment != null && !fragment.isDetached() && fragment.isVisible()) {
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private GalleryFragment getGalleryFragment() {
        return (GalleryFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Values read by createIntent. returnedPath is always true, and preSelectedFiles is assigned
     * directly after construction.
     */
    public static final class GalleryLaunchOptions {
        final boolean returnedPath;
        final boolean includeVideo;
        final boolean singleSelection;
        public String[] preSelectedFiles;

        public GalleryLaunchOptions(final boolean includeVideo,
                                    final boolean singleSelection) {
            this.returnedPath = true;
            this.includeVideo = includeVideo;
            this.singleSelection = singleSelection;
        }
    }

    public static Intent createIntent(final Activity activity,
                                      final GalleryLaunchOptions options) {
        final Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("returned.path.combine", options.returnedPath);
        intent.putExtra("single_selection", options.singleSelection);
        intent.putExtra("include_video", options.includeVideo);
        // A null or empty array adds no extra at all, so the receiver sees the key as absent.
        if (!(options.preSelectedFiles == null || options.preSelectedFiles.length <= 0)) {
            intent.putExtra("pre_selected_files", options.preSelectedFiles);
        }
        return intent;
    }
}
