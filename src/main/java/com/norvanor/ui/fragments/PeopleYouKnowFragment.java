/*
 * Builds the screen for this setup step from the three collaborators given at construction. The
 * suggestion loader and executor feed a FindFriendsAdapter, which is shown in a single-column grid
 * with sticky headers. The continue button gets whatever clickListener holds when the view is
 * created. The tracker is set separately, by PeopleYouKnowFragment_MembersInjector.
 */
package com.norvanor.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.adapters.trackers.EmptyTrackerOne;
import com.norvanor.invite.InviteHelper;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.ui.adapters.FindFriendsAdapter;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.image.ImageCache;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * The people-you-know step of setup: lists the friends the suggestion loader finds, as the invite
 * step does, and hands the continue button's click to clickListener.
 */
public class PeopleYouKnowFragment extends Fragment {
    // Filled by the injector.
    EmptyTrackerOne tracker;
    public View.OnClickListener clickListener;
    private final TaskExecutor executor;
    private final SuggestionSectionLoader suggestionLoader;
    private final InviteHelper inviteHelper;

    /**
     * The no-argument form, which the platform uses when it recreates a fragment, leaves the
     * executor, loader and invite helper null.
     */
    public PeopleYouKnowFragment() {
        this(null, null, null);
    }

    public PeopleYouKnowFragment(TaskExecutor executor, SuggestionSectionLoader suggestionLoader, InviteHelper inviteHelper) {
        this.executor = executor;
        this.suggestionLoader = suggestionLoader;
        this.inviteHelper = inviteHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setup2_invite_friends_to_bbm, container, false);
        StickyGridHeadersGridView friendsList = (StickyGridHeadersGridView) view.findViewById(R.id.inviteFriendsList);
        friendsList.setNumColumns(1);
        // Each time the view is created, it gets its own image cache with the default config.
        friendsList.setAdapter(new FindFriendsAdapter(getActivity(), this.suggestionLoader, this.executor, ImageCache.create(new ImageCache.Config(), getActivity())));
        // The listener is read here, once, so assigning clickListener after the view exists does
        // not reach the button.
        view.findViewById(R.id.button_continue).setOnClickListener(this.clickListener);
        return view;
    }
}
