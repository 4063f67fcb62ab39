/*
 * Toolbar header for a group that shows its icon, name, member count and description. The groupUri
 * and groupConversationUri values feed memberCountLoader and groupRefresher. In evaluate(),
 * groupRefresher reads both of them and writes into whichever views were found. onFinishInflate
 * binds the views and a click listener that opens the group profile unless setupNonClickable has
 * disabled it. releaseViews detaches the listener, drops the view references, disposes the loader
 * and stops the refresher.
 */
package com.norvanor.bali.ui.main.groups;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.List;

public final class GroupsMainToolbar extends Toolbar {
    /**
     * Set to true in this file whenever the passphrase icon is drawn into the name, and never set
     * back to false here.
     */
    public ObservableValue<Boolean> inlineImageShown = new ObservableValue(Boolean.valueOf(false));
    /**
     * When true, evaluate() leaves the description text untouched instead of writing the group's
     * description.
     */
    private boolean inConversation = false;
    private AvatarView mGroupIcon;
    private InlineImageTextView mGroupName;
    private LinearLayout mGroupNameViewLayout;
    private LinearLayout mGroupToolbar;
    private InlineImageTextView mGroupDescription;
    private TextView mMemberCountView;
    private ObservableValue<String> groupUri = new ObservableValue("");
    private ObservableValue<String> groupConversationUri = new ObservableValue("");
    private ComputedValue<Integer> memberCountLoader = new ComputedValue<Integer>() {
        @Override
        protected final Integer compute() throws ObservableException {
            // An empty group URI gives 0 without a query; otherwise the count is the size of the
            // member list, so a group with five members yields 5.
            return !TextUtils.isEmpty((CharSequence) groupUri.get()) ? Integer.valueOf(((List) Alaskaki.getUiModels().queryGroupMembers((String) groupUri.get()).get()).size()) : Integer.valueOf(0);
        }
    };
    /**
     * Starts true and is only cleared by setupNonClickable; nothing in this file turns it back on.
     */
    private boolean mGroupClickEnabled = true;
    public final ObservableMonitor groupRefresher = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() {
            GroupSettings groupSettings = Alaskaki.getUiModels().getGroup((String) groupUri.get());
            // Groups whose visibility is not TriState.YES leave every view exactly as it was.
            if (groupSettings.visibility == TriState.YES) {
                if (GroupsMainToolbar.this.mGroupIcon != null) {
                    // The chat is fetched even when groupConversationUri is empty; the branch
                    // below decides whether it is used.
                    Chat chat = Alaskaki.getUiModels().getGroupConversation((String) groupConversationUri.get());
                    // Inside an existing group chat the icon carries the chat (topic) decorator;
                    // otherwise the icon uses the group settings alone.
                    if (TextUtils.isEmpty((CharSequence) groupConversationUri.get()) || chat.exists != TriState.YES) {
                        GroupsMainToolbar.this.mGroupIcon.setContent(groupSettings);
                    } else {
                        GroupsMainToolbar.this.mGroupIcon.setContentWithDecorator(groupSettings, false);
                    }
                }
                // The Integer from memberCountLoader is the format argument of the
                // group_header_counter string, so a count of 5 is formatted into that resource's
                // text.
                if (GroupsMainToolbar.this.mMemberCountView != null) {
                    GroupsMainToolbar.this.mMemberCountView.setText(GroupsMainToolbar.this.getContext()
                            .getString(R.string.group_header_counter, GroupsMainToolbar.this.memberCountLoader.get()));
                }
                // Requires the layout to contain id_group_name_view whenever the name view exists,
                // because that layout is used here without a null check.
                if (GroupsMainToolbar.this.mGroupName != null) {
                    // Baseline alignment of the name row follows whether UiUtils.matchesPattern
                    // accepts the group name.
                    if (UiUtils.matchesPattern(groupSettings.name)) {
                        GroupsMainToolbar.this.mGroupNameViewLayout.setBaselineAligned(true);
                    } else {
                        GroupsMainToolbar.this.mGroupNameViewLayout.setBaselineAligned(false);
                    }
                    GroupsMainToolbar.this.mGroupName.setText(groupSettings.name);
                    // The icon is applied after the new name text is set; a later evaluation for
                    // an unprotected group does not reset inlineImageShown.
                    if (Passphrases.isCloudProtectedUser(groupSettings)) {
                        Passphrases.setPassphraseIcon(GroupsMainToolbar.this.getContext(), GroupsMainToolbar.this.mGroupName);
                        GroupsMainToolbar.this.inlineImageShown.setValue(Boolean.valueOf(true));
                    }
                }
                if (GroupsMainToolbar.this.mGroupDescription != null) {
                    // Empty descriptions and conversation mode leave the previous text in place
                    // rather than clearing it, so a view that already holds text stays visible.
                    if (!TextUtils.isEmpty(groupSettings.description) && !GroupsMainToolbar.this.inConversation) {
                        GroupsMainToolbar.this.mGroupDescription.setText(groupSettings.description);
                    }
                    // Visibility follows the text actually in the view, not groupSettings.
                    GroupsMainToolbar.this.mGroupDescription.setVisibility(TextUtils.isEmpty(GroupsMainToolbar.this.mGroupDescription.getText()) ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    public GroupsMainToolbar(Context context) {
        super(context);
    }

    public GroupsMainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupsMainToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Affects only later evaluations; text already written stays until the next refresh.
     */
    public final void setIsInConversation(boolean inConversation) {
        this.inConversation = inConversation;
    }

    public final InlineImageTextView getBarGroupDescription() {
        return this.mGroupDescription;
    }

    public final AvatarView getBarGroupIcon() {
        return this.mGroupIcon;
    }

    public final void setGroupUri(String uri) {
        this.groupUri.setValue(uri);
    }

    /**
     * The URI is set first, then clicks on the container stop opening the group profile.
     */
    public final void setupNonClickable(String uri) {
        setGroupUri(uri);
        this.mGroupClickEnabled = false;
    }

    public final void setGroupConversationUri(String conversationUri) {
        // Selects which group chat decides whether the icon gets the decorator.
        this.groupConversationUri.setValue(conversationUri);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null when the id is absent, and evaluate() checks each of these
        // views before use.
        this.mGroupIcon = (AvatarView) findViewById(R.id.actionbar_group_icon);
        this.mGroupName = (InlineImageTextView) findViewById(R.id.actionbar_group_name);
        this.mGroupDescription = (InlineImageTextView) findViewById(R.id.actionbar_group_description);
        this.mMemberCountView = (TextView) findViewById(R.id.actionbar_group_count);
        this.mGroupToolbar = (LinearLayout) findViewById(R.id.group_toolbar_container);
        if (this.mGroupToolbar != null) {
            // The listener reads groupUri when clicked, so it opens whichever group was set most
            // recently.
            this.mGroupToolbar.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (GroupsMainToolbar.this.mGroupClickEnabled) {
                        GroupUtils.openGroupProfile(GroupsMainToolbar.this.getContext(), (String) GroupsMainToolbar.this.groupUri.get());
                    }
                }
            });
        }
        this.mGroupNameViewLayout = (LinearLayout) findViewById(R.id.id_group_name_view);
    }

    /**
     * Clears references so later evaluations skip those views, disposes the member-count loader
     * and stops the refresher before emptying the layouts.
     */
    public final void releaseViews() {
        if (this.mGroupIcon != null) {
            this.mGroupIcon.recycle();
            this.mGroupIcon.removeAllViewsInLayout();
            this.mGroupIcon = null;
        }
        this.mGroupName = null;
        this.mGroupDescription = null;
        this.mMemberCountView = null;
        // Expects group_toolbar_container to have been found in onFinishInflate, since
        // mGroupToolbar is dereferenced here without a check.
        this.mGroupToolbar.setOnClickListener(null);
        this.memberCountLoader.dispose();
        this.groupRefresher.stop();
        this.mGroupToolbar.removeAllViewsInLayout();
        removeAllViewsInLayout();
    }

    public final InlineImageTextView getBarGroupName() {
        return this.mGroupName;
    }

    public final TextView getMemberCountView() {
        return this.mMemberCountView;
    }
}
