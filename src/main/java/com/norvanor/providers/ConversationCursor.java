/*
 * Presents a list of ConversationListItem objects as a read-only cursor with eight fixed columns,
 * so conversations can be served to content provider consumers. AbstractCursor keeps the position,
 * which selects the item. Each typed getter maps a column index to one field of that item: string
 * columns go through getString and integer columns through getLong. Every value handed out is
 * logged at verbose level along with a number unique to the instance.
 */
package com.norvanor.providers;

import android.content.Context;
import android.database.AbstractCursor;
import android.net.Uri;

import com.norvanor.R;
import com.norvanor.log.Logger;

import java.util.LinkedList;
import java.util.List;

public final class ConversationCursor extends AbstractCursor {
    /**
     * Counts constructed cursors so each instance gets its own number in log lines, starting at 1.
     */
    private static int instanceCount = 0;
    private int cursorId = ++instanceCount;


    // column schema for the Cursor table
    protected final static String[] COLUMN_NAMES = new String[]{
            "_id",
            "timestamp",
            "title",
            "subtitle",
            "preview",
            "avatarIcon",
            "preview_icon",
            "conversation_read"
    };

    // column types for the Cursor table
    protected final static int[] COLUMN_TYPES = new int[]{
            AbstractCursor.FIELD_TYPE_STRING,
            AbstractCursor.FIELD_TYPE_INTEGER,
            AbstractCursor.FIELD_TYPE_STRING,
            AbstractCursor.FIELD_TYPE_STRING,
            AbstractCursor.FIELD_TYPE_STRING,
            AbstractCursor.FIELD_TYPE_STRING,
            AbstractCursor.FIELD_TYPE_STRING,
            AbstractCursor.FIELD_TYPE_INTEGER
    };

    /**
     * Rows of the cursor: list index i is cursor position i. After construction this is never
     * null.
     */
    private List<ConversationListItem> conversations;

    /**
     * Wraps the given conversation list, an empty list is used if it is null.
     */
    public ConversationCursor(Context context, List<ConversationListItem> conversationList) {
        conversations = conversationList;
        // just in case
        if (conversations == null) {
            Logger.error("ContentProviderCursor: NULL conversationList");
            conversations = new LinkedList<ConversationListItem>();
        }

        // update notification URI
        final Uri uri = Uri.parse("content://com.bbm/Conversations");
        // Registers the conversations collection URI, so a change notified on that URI reaches
        // observers of this cursor.
        setNotificationUri(context.getContentResolver(), uri);
    }

    @Override
    public int getCount() {
        Logger.verbose("ContentProviderCursor.getCount: #" + cursorId + " size=" + conversations.size());
        return conversations.size();
    }

    @Override
    public String[] getColumnNames() {
        Logger.verbose("ContentProviderCursor.getColumnNames: #" + cursorId);
        return COLUMN_NAMES;
    }

    @Override
    public int getType(int column) {
        // Indexes outside the schema fall back to the AbstractCursor answer instead of failing on
        // the array.
        if ((column >= 0) && (column < COLUMN_TYPES.length)) {
            return COLUMN_TYPES[column];
        }
        return super.getType(column);
    }

    @Override
    public String getString(int column) {
        String value = null;

        // The cursor must be on a row from 0 to getCount() - 1, or the list lookup throws. Integer
        // columns 1 and 7 and unknown indexes leave the value null.
        final ConversationListItem item = conversations.get(getPosition());
        if (item != null) {
            switch (column) {
                case 0:
                    value = item.primaryKey;
                    break;
                case 2:
                    value = item.title;
                    break;
                case 3:
                    value = item.subtitle;
                    break;
                case 4:
                    value = item.preview;
                    break;
                case 5:
                    // Built from the read flag: the drawable resource id for a read or an unread
                    // chat is appended to the conversations URI. This column is therefore never
                    // null for an existing item.
                    value = "content://com.bbm/Conversations/"
                            + String.valueOf(item.read ? R.drawable.provider_chat_read
                            : R.drawable.provider_chat_unread);
                    break;
                case 6:
                    value = item.previewIcon;
                    break;
            }
        }

        // and log as text what was sent back to provider consumer over IPC
        Logger.verbose("ContentProviderCursor.getString: #" + cursorId + " Col=" + column + " pos=" + getPosition()
                + " val="
                + value
                + " ID="
                + (item != null ? item.primaryKey : null));

        return value;
    }

    @Override
    public short getShort(int column) {
        // Short and int reads are not mapped to any column and always return -1, whatever the
        // column. Integer values come only through getLong.
        return -1;
    }

    @Override
    public int getInt(int column) {
        return -1;
    }

    @Override
    public long getLong(int column) {
        long value = -1;

        // Column 1 gives the timestamp and column 7 the read flag as 1 or 0 (a read item yields
        // 1). Any other column returns -1.
        final ConversationListItem item = conversations.get(getPosition());

        if (item != null) {
            switch (column) {
                case 1:
                    Logger.verbose("ContentProviderCursor.getLong: #" + cursorId + " messageTimestamp=" + item.timestamp
                            + " now="
                            + System.currentTimeMillis()
                            + " ID="
                            + item.primaryKey);
                    value = item.timestamp;
                    break;

                case 7:
                    value = item.read ? 1 : 0;
                    break;

            }
        }

        // and log as text what was sent back to provider consumer over IPC
        Logger.verbose("ContentProviderCursor.getLong: #" + cursorId + " Col=" + column + " pos=" + getPosition()
                + " val="
                + value
                + " ID="
                + (item != null ? item.primaryKey : null));

        return value;
    }

    @Override
    public float getFloat(int column) {
        // Floating point reads are not mapped to any column and always return 0.
        return 0;
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public boolean isNull(int column) {
        // a known string column is reported as null when its value is null
        Logger.verbose("ContentProviderCursor.isNull: #" + cursorId + " " + column);
        // Integer columns are never reported as null; for string columns getString decides.
        // Subtitle (column 3) reads as null whenever the item's subtitle is null, while column 5
        // never does.
        return (column >= 0) && (column < 8)
                && (COLUMN_TYPES[column] == AbstractCursor.FIELD_TYPE_STRING)
                && (getString(column) == null);
    }

}
