/*
 * Shows the comments on one group list and posts new ones. onCreate requires a non-empty "listUri"
 * extra, then titles the toolbar with the list's name and fills a transcript-mode ListView through
 * CommentsAdapter over the list's comments query. The EmoticonInputPanel's send action posts the
 * typed text as a GroupListDiscuss request and clears the field; its other actions return null or
 * do nothing. onResume dispatches a read for the list's comment notification key, onPause
 * dispatches with null, and onDestroy tears down the panel, input and avatar loader.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupListCommentEntity;
import com.norvanor.group.GroupService.Requests.GroupListDiscuss;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContextAwareLayout;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.EmoticonPanelViewLayout;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.BrirotoPanel;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.SendEditText;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageFetcher;

/**
 * For use with groups list.
 */

public class GroupListsCommentActivity extends BaliGroupActivity {
    protected GroupStore listManager;
    SafeValidator messageStore;

    /**
     * Read from the intent in onCreate; used for the title, the comments query, the notification
     * key and each posted comment.
     */
    private String listUri;

    private SendEditText messageInput;
    private EmoticonInputPanel emoticonPanel;
    private CommentsAdapter commentsAdapter;
    private TextView noCommentView;
    /**
     * Created in onCreate and shared by every row's avatar view; flushed and detached in
     * onDestroy.
     */
    private ImageFetcher avatarLoader;

    private ToolbarStyler toolbarHelper = null;

    public GroupListsCommentActivity() {
        super(GroupListsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        listManager = Alaskaki.getUiModels();

        listUri = getIntent().getStringExtra("listUri");
        // When the URI is null or empty the check reports failure and onCreate returns before any
        // view or adapter is set up.
        if (UiUtils.finishIfFalse(this, listUri != null && !listUri.isEmpty(),
                "No list URI specified in Intent")) {
            return;
        }

        setContentView(R.layout.activity_group_lists_comment);
        EmoticonPanelViewLayout viewRoot = (EmoticonPanelViewLayout) findViewById(R.id.viewRoot);

        avatarLoader = GroupUtils.createAvatarRequest(this);

        /* Set up the ActionBar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        // groupUri comes from the base activity; together with listUri it selects the list whose
        // name becomes the title.
        setupToolbarWithTitle(toolbar, listManager.getGroupList(listUri, groupUri).name);

        noCommentView = (TextView) findViewById(R.id.list_no_comment_text);

        /* Get the emoticon panel set up */
        emoticonPanel = (EmoticonInputPanel) findViewById(R.id.emoticon_input_panel);
        // panelListener is a field initialised at construction, so it exists before onCreate hands
        // it to the panel.
        emoticonPanel.setOnActionClickedListener(panelListener);
        viewRoot.setEmoticonInputPanel(emoticonPanel);

        // The input is taken from the panel, so onSendClicked reads the same field the user types
        // into.
        messageInput = emoticonPanel.getMessageInput();

        /* Switch to the regular message Edit Text */
        noCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("mNoCommentView Clicked", GroupListsCommentActivity.class);
                emoticonPanel.closeLowerPanel();
            }
        });

        ListView commentList = (ListView) findViewById(R.id.list_comment_list);
        // ALWAYS_SCROLL moves the list to the newest comment whenever the adapter's data changes.
        commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        commentsAdapter = new CommentsAdapter();
        commentList.setAdapter(commentsAdapter);
        // With no comments noCommentView is shown instead, and tapping it closes the panel's lower
        // area.
        commentList.setEmptyView(noCommentView);
        // Jumps to the last comment, e.g. five comments selects position 4.
        commentList.setSelection(commentsAdapter.getCount() - 1);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Tapping any comment closes the lower panel and makes the text input visible
                // again.
                emoticonPanel.closeLowerPanel();
                messageInput.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The views are never set up when onCreate bailed out early
        if (messageInput != null) {
            messageInput.setOnFocusChangeListener(null);
            messageInput.setOnKeyListener(null);
            messageInput = null;
        }
        if (emoticonPanel != null) {
            emoticonPanel.setStickerPickerListener(null);
            emoticonPanel.setOnCartClickedListener(null);
            emoticonPanel.release();
            emoticonPanel.removeAllViews();
            emoticonPanel = null;
        }
        if (avatarLoader != null) {
            avatarLoader.flushCache();
            avatarLoader.clearActivity(this);
            avatarLoader = null;
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        Alaskaki.getNotificationManager().dispatchRead(
null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Key built from listUri and "groupListComments", so reads are dispatched for this list's
        // comments.
        Alaskaki.getNotificationManager().dispatchRead(
                GroupUtils.getGroupIgnoreNotificationKey(listUri, "groupListComments"));
    }

    /**
     * Adapter over the observable comments query for listUri; getKey gives each comment's
     * messageId as its identity.
     */
    public final class CommentsAdapter extends ObservableValueAdapter {
        public CommentsAdapter() {
            super(listManager.queryGroupListComments(listUri));
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(GroupListsCommentActivity.this).inflate(
                    R.layout.list_item_group_pic_comment, parent, false);

            // The holder is stored as the view's tag so bindView reaches the subviews without
            // looking them up again.
            CommentHolder holder = new CommentHolder();
            holder.avatar = (AvatarView) view.findViewById(R.id.comment_avatar);
            holder.name = (InlineImageTextView) view.findViewById(R.id.comment_name);
            holder.message = (InlineImageTextView) view.findViewById(R.id.comment_message);
            holder.date = (TextView) view.findViewById(R.id.comment_date);
            view.setTag(holder);

            return view;
        }

        @Override
        public final Object getKey(Object item) {
            GroupListCommentEntity model = (GroupListCommentEntity) item;
            return model.messageId;
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            GroupListCommentEntity model = (GroupListCommentEntity) item;
            CommentHolder holder = (CommentHolder) view.getTag();

            Alaskaki.getAppModel();
            // The avatar's contact and the shown name both come from the sender's URI, looked up
            // in the same store that onCreate assigned to listManager.
            Contact contact = Alaskaki.getUiModels().getGroupContact(model.senderUri);

            holder.avatar.setGroupContent(contact, avatarLoader);
            holder.name.setText(listManager.getGroupContact(model.senderUri).displayName);

            holder.message.setText(model.message);
            // Formats the comment's timestamp with the application context.
            holder.date.setText(String.valueOf(TimeFormatter.format(getApplicationContext(),
                    model.timestamp)));
        }

        protected final class CommentHolder {
            AvatarView avatar;
            InlineImageTextView name;
            InlineImageTextView message;
            TextView date;
        }
    }

    private final EmoticonInputPanel.ActionListener panelListener = new EmoticonInputPanel.ActionListener() {
        @Override
        public final void onSendClicked() {
            // Empty input sends nothing; e.g. "hi" sends GroupListDiscuss(listUri, "hi") and then
            // clears the field for the next comment.
            if (messageInput.length() > 0) {
                listManager.sendRequest(new GroupListDiscuss(listUri,
                        messageInput.getText().toString()));
                messageInput.setText("");
            }
        }

        // This screen offers no extra panels: every panel factory returns null, and every other
        // action does nothing except onPictureClicked, which returns true.
        @Override
        public final BrirotoPanel createBrirotoPanel() {
            return null;
        }

        @Override
        public final boolean onPictureClicked() {
            return true;
        }

        @Override
        public final void onCameraClicked() {
        }

        @Override
        public final ContextAwareLayout createAttachmentPanel() {
            return null;
        }

        @Override
        public final void onFileClicked() {
        }

        @Override
        public final ContextAwareLayout createMorePanel() {
            return null;
        }

        @Override
        public final void onDropboxClicked() {
        }

        @Override
        public final void onGroupEventClicked() {
        }

        @Override
        public final void onGroupListClicked() {
        }
    };
}
