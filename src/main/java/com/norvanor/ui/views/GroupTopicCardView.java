/*
 * Shows a group's chat topics as a card. topicLoader turns each group chat into a two-string pair
 * of URI and subject, and topicsTask renders up to defaultColumns of them as rows posted to the
 * container. The title shows the total topic count, and view more appears when there are more
 * topics than rows. Tapping a row opens that conversation; view more opens the group's chat list.
 * The task starts on attach when a group URI is set, and on detach it is stopped and the loader
 * invalidated.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.Chat;
import com.norvanor.ui.activities.GroupChatListActivity;
import com.norvanor.util.GroupUtils;

import java.util.ArrayList;
import java.util.List;

public final class GroupTopicCardView extends GroupCardView {
    private final ObservableMonitor topicsTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // An empty result clears the rows, cancels pending runnables, shows 0 and hides view
            // more.
            if (GroupTopicCardView.this.topicLoader.getItems().isEmpty()) {
                GroupTopicCardView.this.titleNum.setText("0");
                for (Runnable runnable : GroupTopicCardView.this.runnables) {
                    GroupTopicCardView.this.container.removeCallbacks(runnable);
                }
                GroupTopicCardView.this.container.removeAllViews();
                GroupTopicCardView.this.viewMoreButton.setVisibility(View.GONE);
                return;
            }
            GroupTopicCardView.this.setVisibility(View.VISIBLE);
            List<List<String>> items = new ArrayList();
            if (!GroupTopicCardView.this.runnables.isEmpty()) {
                for (Runnable runnable : GroupTopicCardView.this.runnables) {
                    GroupTopicCardView.this.container.removeCallbacks(runnable);
                }
            }
            // Copies topics until defaultColumns are collected, e.g. 5 topics with 3 columns give
            // 3 rows.
            for (List<String> topic : GroupTopicCardView.this.topicLoader.getItems()) {
                items.add(topic);
                if (items.size() == CardView.defaultColumns) {
                    break;
                }
            }
            if (!items.isEmpty()) {
                // Existing rows are cleared only when there are new rows to post.
                GroupTopicCardView.this.container.removeAllViews();
                for (List<String> item : items) {
                    // Index 0 is the chat URI and index 1 its subject, as built in topicLoader.
                    Runnable runnable = new GroupTopicItemRunnable(item.get(0), item.get(1));
                    GroupTopicCardView.this.runnables.add(runnable);
                    GroupTopicCardView.this.container.post(runnable);
                }
                // The count covers the full topic list, not just the rows shown.
                String num = String.valueOf(GroupTopicCardView.this.topicLoader.size());
                GroupTopicCardView.this.titleNum.setText(num);
                GroupTopicCardView.this.viewMoreButton.setVisibility(GroupTopicCardView.this.topicLoader.size() > CardView.defaultColumns ? View.VISIBLE : View.GONE);
            }
        }
    };
    /**
     * Each entry is a two-element list of uri and subject, in the order the group chats are
     * returned.
     */
    final DerivedList<List<String>> topicLoader = new DerivedList<List<String>>() {
        @Override
        protected List<List<String>> compute() throws ObservableException {
            List<List<String>> computed = new ArrayList();
            for (Chat chat : Alaskaki.getUiModels().getGroupChats(GroupTopicCardView.this.getGroupUri()).getItems()) {
                List<String> lst = new ArrayList();
                lst.add(chat.uri);
                lst.add(chat.subject);
                computed.add(lst);
            }
            return computed;
        }
    };

    /**
     * Captures one topic's id and title for a row built later, when the runnable runs.
     */
    private final class GroupTopicItemRunnable implements Runnable {
        private String topicId;
        private String topicTitle;

        public GroupTopicItemRunnable(String topicId, String topicTitle) {
            this.topicId = topicId;
            this.topicTitle = topicTitle;
        }

        public final void run() {
            int i = View.VISIBLE;
            // Builds no row when the loader has no items by the time the runnable runs.
            if (GroupTopicCardView.this.topicLoader.getItems() != null) {
                View itemView = ((Activity) GroupTopicCardView.this.getContext()).getLayoutInflater().inflate(R.layout.profile_card_view_common_item, GroupTopicCardView.this.container, false);
                ImageView iv = (ImageView) itemView.findViewById(R.id.card_view_icon);
                TextView listNameTV = (TextView) itemView.findViewById(R.id.card_view_title);
                View findViewById = itemView.findViewById(R.id.card_view_item_divider);
                // The divider uses isAllowed with the total topic count and the rows already in
                // the container.
                if (!GroupTopicCardView.isAllowed(GroupTopicCardView.this.topicLoader.getItems().size(), GroupTopicCardView.this.container.getChildCount())) {
                    i = View.GONE;
                }
                findViewById.setVisibility(i);
                iv.setImageResource(R.drawable.ic_menu_start_chat);
                listNameTV.setText(this.topicTitle);
                itemView.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        // Opens the conversation named by the chat URI captured for this row.
                        GroupUtils.openGroupConversation(GroupTopicCardView.this.getContext(), GroupTopicCardView.this.getGroupUri(), GroupTopicItemRunnable.this.topicId);
                    }
                });
                GroupTopicCardView.this.container.addView(itemView);
            }
        }
    }

    public GroupTopicCardView(Context context) {
        super(context);
    }

    public GroupTopicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupTopicCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onViewMore() {
        if (getContext() != null && !TextUtils.isEmpty(getGroupUri())) {
            Intent intent = new Intent(getContext(), GroupChatListActivity.class);
            intent.putExtra("groupUri", getGroupUri());
            // An existing chat list is brought
            // forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
        }
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!(TextUtils.isEmpty(getGroupUri()) || this.topicsTask.running)) {
            this.topicsTask.start();
        }
        this.title.setText(R.string.groups_profile_topics);
    }

    protected final void onDetachedFromWindow() {
        // Stops the task only if it is running, then invalidates the loader before the superclass
        // detach.
        if (this.topicsTask.running) {
            this.topicsTask.stop();
        }
        this.topicLoader.invalidate();
        super.onDetachedFromWindow();
    }
}
