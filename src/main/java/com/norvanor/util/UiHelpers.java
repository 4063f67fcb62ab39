/*
 * Small UI helpers: picking an initial letter for a name, showing the outer circle contacts tip
 * popup, and resolving a number to a contact's user id.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.d.text.ConversationText;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.widget.TechTipView;

/**
 * User Interface Helper methods for simple common functionality that can be shared across many User Interface classes.
 */
public final class UiHelpers
{
    public static char firstLetterUpper(String name)
    {
        // A space is returned for null or empty input and for names with no letter in them.
        // Otherwise the first letter anywhere in the name is upper-cased, so "12abc" gives 'A'.
        char firstLetter = ' ';
        if (!TextUtils.isEmpty(name))
        {
            for (char c : name.toCharArray())
            {
                if (Character.isLetter(c))
                {
                    firstLetter = Character.toUpperCase(c);
                    break;
                }
            }
        }

        return firstLetter;
    }

    public static TechTipView showOuterCircleContactsTip(Context context,
            View anchorView)
    {
        TechTipView techTipView = new TechTipView(context,
                R.layout.view_tech_tip_outer_circle_contacts_tab);
        // Dismissing the tip records it as shown in the default preferences, which apply writes
        // asynchronously.
        techTipView.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                SharedPreferences.Editor editor = Alaskaki.getDefaultPreferences().edit();
                editor.putBoolean("has_shown_outer_circle_contacts_tab_tip", true);
                editor.apply();
            }
        });
        techTipView.show(anchorView);
        // The shown view is returned so the caller can keep a handle on it or dismiss it.
        return techTipView;
    }

    public static long lookupUserId(String uiNumber)
    {
        // The result is 0 for an empty number or when no contact is found under that name;
        // otherwise it is the contact's regId.
        long userId = 0;
        if (!TextUtils.isEmpty(uiNumber))
        {
            LocalContact localContact = ConversationText.findConversationByName(uiNumber);
            if (localContact != null)
            {
                userId = localContact.regId;
            }
        }

        return userId;
    }
}
