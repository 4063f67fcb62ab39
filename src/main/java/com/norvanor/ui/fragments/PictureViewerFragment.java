/*
 * Shows one local picture, named by the picturePath argument, in a zoomable PhotoView loaded with
 * Glide. onCreate reads the path and onCreateView loads it. A tap on the photo runs the host
 * activity's Action when the activity implements it. TIFF paths get a placeholder drawable instead
 * of the file, and the file load skips Glide's disk cache.
 */
package com.norvanor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.base.Action;
import com.norvanor.util.image.ImageUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public final class PictureViewerFragment extends Fragment {
    private String picturePath;
    private PhotoView photoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Missing or empty arguments only log a warning and leave picturePath null for
        // onCreateView; an empty path also only warns.
        if (args == null || args.isEmpty()) {
            Logger.warn("ConversationPictureViewerFragment: arguments are null or empty");
            return;
        }
        this.picturePath = args.getString("picturePath");
        if (TextUtils.isEmpty(this.picturePath)) {
            Logger.warn("ConversationPictureViewerFragment invoked without picture path");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_group_picture_comments, container, false);
        this.photoView = (PhotoView) rootLayout.findViewById(R.id.pic_to_comment);
        // Nothing happens on a tap if the host activity does not implement Action.
        this.photoView.getIPhotoViewImplementation().setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public final void onPhotoTap(View view, float x, float y) {
                FragmentActivity activity = PictureViewerFragment.this.getActivity();
                if (activity instanceof Action) {
                    ((Action) activity).run();
                }
            }
        });
        if (ImageUtil.isTiffFile(this.picturePath)) {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_attach_picture)).into(this.photoView);
        } else {
            // DiskCacheStrategy.NONE keeps Glide from writing this file's data to its disk cache;
            // memory caching is unaffected.
            Glide.with(this).load(new File(this.picturePath)).diskCacheStrategy(DiskCacheStrategy.NONE).into(this.photoView);
        }
        return rootLayout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Alaskaki.getDataModel().refreshVisible();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the drawable so the view no longer holds the loaded image.
        this.photoView.setImageDrawable(null);
    }
}
