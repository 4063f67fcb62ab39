/*
 * Shows one group picture in a zoomable PhotoView, found by the group and picture URIs passed as
 * fragment arguments. onCreate reads the two URIs. onCreateView inflates the layout and forwards
 * photo taps to the host activity. The load monitor is started in onResume and stopped in onPause;
 * it fetches the picture entity from the UI models and hands its local file to Glide. Animated
 * GIFs load at their own size, and other images are scaled into a box of screen width by a fixed
 * dimension height. onDestroy drops the drawable.
 */
package com.norvanor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.log.Logger;
import com.norvanor.ui.base.Action;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public final class GroupPictureCommentsFragment extends Fragment {
    private String groupUri;
    private GroupPictureEntity groupPicture;
    private LinearLayout rootLayout;
    private PhotoView pictureView;
    private String pictureUri;
    /**
     * Monitor whose evaluate looks up the picture entity, stores it in groupPicture and starts the
     * image load; it is started in onResume and stopped in onPause.
     */
    private final ObservableMonitor loadTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() {
            Alaskaki.getInstance();
            GroupPictureCommentsFragment.this.groupPicture = Alaskaki.getUiModels().getGroupPicture(GroupPictureCommentsFragment.this.pictureUri, GroupPictureCommentsFragment.this.groupUri);
            // Loading happens only when the entity reports existence as YES and the view is still
            // alive; in any other case evaluate leaves the view as it is.
            if (GroupPictureCommentsFragment.this.groupPicture.exists == TriState.YES && !ImageUtil.isViewDestroyed(GroupPictureCommentsFragment.this.pictureView)) {
                String filePath = GroupPictureCommentsFragment.this.groupPicture.picturePath;
                // An empty path means there is no local file yet, so nothing is loaded.
                if (!filePath.isEmpty()) {
                    // GIFs get no size override or fitCenter, unlike the static-image path below;
                    // disk caching is off in both paths.
                    if (ImageUtil.isAnimatedGifFile(filePath)) {
                        File file = new File(filePath);
                        Glide.with(GroupPictureCommentsFragment.this.pictureView.getContext()).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(GroupPictureCommentsFragment.this.pictureView);
                        // Returning here keeps the static-image load below from also targeting the
                        // view.
                        return;
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    GroupPictureCommentsFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenWidth = metrics.widthPixels;
                    // The load is bounded to screen width by this dimension; for example, a 1080
                    // px wide screen and a 600 px dimension give override(1080, 600), and
                    // fitCenter scales the image to fit inside that box while keeping its aspect
                    // ratio.
                    int maxHeight = GroupPictureCommentsFragment.this.getResources().getDimensionPixelSize(R.dimen.group_picture_comment_top_comment_container_height);
                    File file = new File(filePath);
                    Glide.with(GroupPictureCommentsFragment.this.pictureView.getContext()).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(screenWidth, maxHeight).fitCenter().into(GroupPictureCommentsFragment.this.pictureView);
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments both URIs stay null, and the monitor later passes those nulls to
        // getGroupPicture.
        Bundle arguments = getArguments();
        if (arguments == null || arguments.isEmpty()) {
            Logger.warn("GroupPictureCommentsFragment: arguments are null or empty");
            return;
        }
        // groupUri is checked first; when it is empty, pictureUri is never read. Each check only
        // logs a warning, and the fragment is still created.
        this.groupUri = arguments.getString("groupUri");
        if (TextUtils.isEmpty(this.groupUri)) {
            Logger.warn("GroupPictureCommentsFragment invoked without group uri");
            return;
        }
        this.pictureUri = arguments.getString("pictureUri");
        if (TextUtils.isEmpty(this.pictureUri)) {
            Logger.warn("GroupPictureCommentsFragment invoked without group picture uri");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_picture_comments, container, false);
        this.rootLayout = (LinearLayout) rootView.findViewById(R.id.fragment_group_picture_comments_root);
        this.pictureView = (PhotoView) this.rootLayout.findViewById(R.id.pic_to_comment);
        // Taps on the photo run the host's Action when the activity implements it; with any other
        // host, taps do nothing.
        this.pictureView.getIPhotoViewImplementation().setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public final void onPhotoTap(View view, float x, float y) {
                FragmentActivity activity = GroupPictureCommentsFragment.this.getActivity();
                if (activity instanceof Action) {
                    ((Action) activity).run();
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.loadTask.start();
        // The unread summary is posted on every resume, after the load monitor starts.
        Alaskaki.getNotificationManager().postUnreadSummary();
    }

    @Override
    public final void onPause() {
        // The monitor is stopped before super.onPause, so no load starts once the fragment is
        // pausing.
        this.loadTask.stop();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the drawable releases the image held by the view; pictureView is assigned in
        // onCreateView.
        this.pictureView.setImageDrawable(null);
    }
}
