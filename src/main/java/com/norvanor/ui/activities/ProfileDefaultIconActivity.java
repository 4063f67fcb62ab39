/*
 * Lets the user pick one of the image files stored under the app's default_avatars directory and
 * returns its full path to the caller. onCreate lists the directory once into iconPaths and turns
 * each bare file name into an absolute path. The grid adapter and the click listener both index
 * that same array by position. Picking a cell sets RESULT_OK with the path in the "file" extra and
 * finishes the activity.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.image.ImageUtil;

import java.io.File;

public final class ProfileDefaultIconActivity extends BaliChildActivity {
    SafeValidator validator;
    /**
     * Holds absolute paths, one per grid cell. When the directory can't be listed it is an empty
     * array rather than null, so getCount returns 0 and the grid stays empty.
     */
    private String[] iconPaths;
    private ToolbarStyler toolbarController = null;

    public final class IconAdapter extends BaseAdapter {
        private final Context context;

        public IconAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return ProfileDefaultIconActivity.this.iconPaths.length;
        }

        @Override
        public final Object getItem(int position) {
            return ProfileDefaultIconActivity.this.iconPaths[position];
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, since the paths have no other key.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            // A recycled cell is reused and only a missing one is inflated, but the image is still
            // loaded from its file on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_profile_icon, null);
            }
            ((ImageView) convertView.findViewById(R.id.profile_icon)).setImageDrawable(ImageUtil.createDrawableFromFile(ProfileDefaultIconActivity.this.iconPaths[position]));
            return convertView;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int i = 0;
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        File defaultAvatarDir = new File(getFilesDir(), "default_avatars");
        // File.list returns null when the directory is missing or can't be read, and bare names
        // rather than paths otherwise.
        this.iconPaths = defaultAvatarDir.list();
        if (this.iconPaths == null) {
            this.iconPaths = new String[0];
        } else {
            // Each name gets the directory prefix, so a listed name like a.png becomes the
            // absolute path of default_avatars/a.png under the app's files directory.
            String dirPath = defaultAvatarDir.getAbsolutePath() + File.separator;
            while (i < this.iconPaths.length) {
                this.iconPaths[i] = dirPath + this.iconPaths[i];
                i++;
            }
        }
        setContentView(R.layout.activity_profile_icon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.title_activity_profile_icon));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        this.toolbarController.applyToolbarTheme();
        IconAdapter adapter = new IconAdapter(this);
        GridView iconGrid = (GridView) findViewById(R.id.profile_icons_grid);
        iconGrid.setAdapter(adapter);
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads from the same array as the adapter, so a position maps straight to the
                // icon shown in that cell.
                String iconPath = ProfileDefaultIconActivity.this.iconPaths[position];
                Intent intent = new Intent();
                intent.putExtra("file", iconPath);
                // The caller reads the chosen path from the "file" extra. Leaving without a pick
                // sets no result here.
                ProfileDefaultIconActivity.this.setResult(Activity.RESULT_OK, intent);
                ProfileDefaultIconActivity.this.finish();
            }
        });
    }
}
