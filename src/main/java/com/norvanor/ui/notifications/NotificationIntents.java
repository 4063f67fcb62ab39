/*
 * Static factories for the PendingIntents that notifications use to open a main-screen section, a
 * one-to-one conversation or the in-call screen. The conversation and call factories return null
 * for a null id; the section factory takes no id.
 */
package com.norvanor.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.norvanor.R;
import com.norvanor.setup.SetupLifecycleListener;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.voice.activities.InCallActivity;

public final class NotificationIntents {
    /**
     * Opens MainActivity on the given section. With request code 0 and FLAG_CANCEL_CURRENT, a new
     * section intent cancels an earlier one, because the two differ only in extras, which intent
     * matching ignores.
     */
    public static PendingIntent getSectionIntent(Context context, int sectionId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("active_section", sectionId);
        intent.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent getConversationIntent(Context context, String id) {
        if (id == null) {
            return null;
        }
        // The conversation opens above MainActivity on the chats section, so Back returns to the
        // chats list.
        Intent fragmentIntent = new Intent(context, ConversationActivity.class);
        fragmentIntent.putExtra("conversation_uri", id);
        fragmentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent sectionIntent = new Intent(context, MainActivity.class);
        sectionIntent.putExtra("active_section", R.id.slide_menu_item_main_chats);
        sectionIntent.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        sectionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(sectionIntent);
        stackBuilder.addNextIntent(fragmentIntent);
        // The id's hashCode is the request code, so each conversation keeps its own PendingIntent.
        // Ids with equal hash codes share one, and FLAG_UPDATE_CURRENT then replaces its extras.
        return stackBuilder.getPendingIntent(id.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getCallIntent(Context context, String userId) {
        if (userId == null) {
            return null;
        }
        Intent intent = new Intent(context, InCallActivity.class);
        intent.putExtra("user_uri", userId);
        intent.putExtra(SetupLifecycleListener.checkSetupAction, false);
        // Request code 0 with FLAG_CANCEL_CURRENT: a new call intent cancels the previous one, so
        // only the newest user URI is delivered.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
