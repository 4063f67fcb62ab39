/*
 * Shows a list of system messages in an expandable list view as one group: a header row that sums
 * them up, with the individual messages as its children. Callers fill the public messages list and
 * then call notifyDataSetChanged, which passes onChanged to every registered observer. The view
 * then asks for counts, ids and rows through the ExpandableListAdapter callbacks. With two or more
 * messages the header shows a count and a chevron and expands into one child per message. With one
 * message the header shows that message itself and reports no children.
 */
package com.norvanor.ui.messages;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.chat.SystemMessage;
import com.norvanor.util.SystemMessageUtil;

import java.util.ArrayList;
import java.util.List;

public final class SystemMessageAdapter implements ExpandableListAdapter {
    /**
     * The only group id is 0. The array's length fixes the group count at one, and getGroupId
     * indexes into it.
     */
    public static final int[] groupIds = {0};

    /**
     * Observers are kept in registration order. Registering the same observer again is ignored, so
     * each one is notified once per change.
     */
    private List<DataSetObserver> observers = new ArrayList<>();
    /**
     * Backing data that callers change directly. After any change they must call
     * notifyDataSetChanged so attached views query counts and rows again.
     */
    public List<SystemMessage> messages = new ArrayList<>();

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than added.
        if (observer != null) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            if (observers.contains(observer)) {
                observers.remove(observer);
            }
        }
    }

    /**
     * Called by the owner after changing messages. It sends onChanged to each registered observer
     * in registration order.
     */
    public final void notifyDataSetChanged() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    @Override
    public final int getGroupCount() {
        return groupIds.length;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // An unknown group yields null and so zero children. A single message also reports zero
        // children, because the header row already shows it. For example, list sizes 0, 1 and 3
        // give 0, 0 and 3.
        List<SystemMessage> messages = (List<SystemMessage>) getGroup(groupPosition);
        if (messages == null) {
            return 0;
        } else if (messages.size() > 1) {
            return messages.size();
        } else {
            return 0;
        }
    }

    @Override
    public final Object getGroup(int groupPosition) {
        // Only position 0 maps to the messages list. Any other position returns null, which the
        // count, child and id lookups treat as an empty group.
        if (groupPosition == 0) {
            return this.messages;
        } else {
            return null;
        }
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        List<SystemMessage> messages = (List<SystemMessage>) getGroup(groupPosition);
        // An unknown group or an out-of-range child returns Integer 0 instead of a message, so
        // callers must check the type before treating the result as a SystemMessage.
        if (messages == null || childPosition >= messages.size()) {
            return Integer.valueOf(0);
        } else {
            return messages.get(childPosition);
        }
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Positions past the end of groupIds give -1.
        if (groupPosition < groupIds.length) {
            return groupIds[groupPosition];
        } else {
            return -1;
        }
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        List<SystemMessage> messages = (List<SystemMessage>) getGroup(groupPosition);
        if (messages == null) {
            return -1;
        } else {
            // The child id is the hash of the message's id string, not its position, so a message
            // keeps its id when the list is reordered.
            SystemMessage message = messages.get(childPosition);
            if (message == null) {
                return -1;
            } else {
                return message.id.hashCode();
            }
        }
    }

    @Override
    public final boolean hasStableIds() {
        // True because getChildId derives ids from message ids rather than from positions.
        return true;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is supplied; otherwise the supplied view is rebound
        // in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_system_message, null);
        }
        Resources resources = parent.getContext().getResources();
        TextView titleTextView = (TextView) convertView.findViewById(R.id.system_message_title);
        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.system_message_avatar);
        ImageView chevron = (ImageView) convertView.findViewById(R.id.system_message_chevron);
        // Summary mode. The message count fills the format string, and the expanded and collapsed
        // states use different strings. For example, with 3 messages the count 3 goes into
        // whichever string applies.
        if (this.messages.size() > 1) {
            if (isExpanded) {
                titleTextView.setText(String.format(resources.getString(R.string.system_message_new_bbm_system_message_title), this.messages.size()));
            } else {
                titleTextView.setText(String.format(resources.getString(R.string.system_message_new_bbm_system_message_tap_to_view), this.messages.size()));
            }
            avatarImage.setImageResource(R.drawable.ic_bbm);
            avatarImage.setBackgroundResource(R.drawable.background_system_message);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER);
            chevron.setVisibility(View.VISIBLE);
            // The chevron's activated state follows the expansion state, so its drawable can
            // reflect open or closed.
            chevron.setActivated(isExpanded);
            for (SystemMessage message : messages) {
                if (!message.isRead) {
                    break;
                }
            }
        } else {
            // Single-message mode. The header shows the first message's display text and icon.
            // When the list is empty, the text and icon are left untouched.
            if (messages.size() > 0) {
                SystemMessage systemMessage = messages.get(0);
                titleTextView.setText(SystemMessageUtil.getDisplayText(systemMessage, true));
                // If loading the icon throws, the default partner icon is shown instead.
                try {
                    SystemMessageUtil.loadIcon(systemMessage, avatarImage);
                } catch (Exception e) {
                    avatarImage.setImageResource(R.drawable.system_message_default_partner_icon);
                }
            }
            // The chevron is hidden because getChildrenCount reports no children in this mode.
            chevron.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_system_message, null);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.system_message_title);
        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.system_message_avatar);
        // childPosition indexes messages directly. This matches getChildrenCount, which reports
        // messages.size() for the only group.
        SystemMessage message = messages.get(childPosition);
        Resources resources = parent.getContext().getResources();
        titleTextView.setText(SystemMessageUtil.getDisplayText(message, true));
        try {
            SystemMessageUtil.loadIcon(message, avatarImage);
        } catch (Exception e) {
            // The fallback icon also clears any background and switches to CENTER_CROP, so it
            // fills the avatar area.
            avatarImage.setImageResource(R.drawable.system_message_default_partner_icon);
            avatarImage.setBackgroundResource(0);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return convertView;
    }

    @Override
    public final void onGroupExpanded(int groupPosition) {
        //if no implementation then do nothing
    }

    @Override
    public final void onGroupCollapsed(int groupPosition) {
        //if no implementation then do nothing
    }

    @Override
    public final long getCombinedChildId(long groupId, long childId) {
        // Joins the decimal forms of both ids and hashes the resulting string, widening the int
        // hash to long. For example, group 0 and child 42 hash the string "042".
        return ("" + groupId + childId).hashCode();
    }

    @Override
    public final long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEmpty() {
        // Empty whenever messages is empty, even though getGroupCount still reports one group.
        return messages.isEmpty();
    }
}
