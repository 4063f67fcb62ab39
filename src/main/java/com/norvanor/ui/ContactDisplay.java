/*
 * Binds a group, identified by contactId, to an avatar, a text view and a tap action. The title
 * comes from a computed value of the group's settings, and taps open the group's default
 * conversation.
 */
package com.norvanor.ui;

import android.content.Context;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupSettings;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;

public final class ContactDisplay extends ContentBinder
{
    final String contactId;
    /**
     * Computed value that reads the group settings for contactId; getTitle reads the group through
     * it.
     */
    private ComputedValue<GroupSettings> contactLoader = new ComputedValue<GroupSettings>()
    {
        @Override
        protected GroupSettings compute() throws ObservableException
        {
            return Alaskaki.getUiModels().getGroup(ContactDisplay.this.contactId);
        }
    };


    public ContactDisplay(String contactId)
    {
        this.contactId = contactId;
    }


    @Override
    public void applyToAvatar(MultiAvatarView avatarView)
    {
        // An empty or null id skips the avatar, so it keeps whatever content it had before.
        if (!TextUtils.isEmpty(contactId))
        {
            avatarView.setContent(Alaskaki.getUiModels().getGroup(contactId));
        }
    }


    @Override
    public void applyToText(InlineImageTextView textView)
    {
        textView.setText(getTitle());
    }


    @Override
    public String getTitle()
    {
        GroupSettings value = contactLoader.get();
        // Returns an empty title until the group has loaded and reads YES.
        return value != null && value.visibility == TriState.YES ? value.name : "";
    }


    @Override
    public void applyContext(Context context)
    {
        GroupUtils.openDefaultConversation(context, contactId);
    }
}
