/*
 * Static helpers that turn Briroto invites into display data: remainingMillis picks a ticket via
 * getActiveTicket and subtracts the session's J() from its n(), formatExpiry turns that into a
 * localized string, getSide picks a border colour, and findName maps an invite back to a sender
 * URI.
 */
package com.norvanor.util.briroto;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.chat.ChatConversation;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.briroto.android.a.af;
import com.briroto.android.a.al;
import com.briroto.android.b.h;
import com.briroto.android.b.i;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class BrirotoHelper {
    /**
     * Up to 0 ms is expired, including the -1 returned when there is no ticket; up to 60000 is
     * under a minute; up to 3600000 gives whole minutes. For 5,400,000 ms the last branch passes 1
     * and "30".
     */
    public static String formatExpiry(al invite) {
        long millisLeft = remainingMillis(invite);
        if (millisLeft <= 0) {
            return Alaskaki.getInstance().getResources().getString(R.string.briroto_expired);
        }
        if (millisLeft <= 60000) {
            return Alaskaki.getInstance().getResources().getString(R.string.briroto_expires_in_less_than_a_minute);
        }
        if (millisLeft <= 3600000) {
            long minutesLeft = TimeUnit.MILLISECONDS.toMinutes(millisLeft);
            // 60,001 to 119,999 ms give exactly one minute and the singular string, while exactly
            // 3,600,000 ms still lands in this branch as 60 minutes.
            if (minutesLeft == 1) {
                return Alaskaki.getInstance().getResources().getString(R.string.briroto_expires_in_min, new Object[]{Long.valueOf(minutesLeft)});
            }
            return Alaskaki.getInstance().getResources().getString(R.string.briroto_expires_in_less_than_an_hour, new Object[]{Long.valueOf(minutesLeft)});
        }
        long hoursLeft = TimeUnit.MILLISECONDS.toHours(millisLeft);
        long minutesLeftInHour = TimeUnit.MILLISECONDS.toMinutes(millisLeft) - TimeUnit.HOURS.toMinutes(hoursLeft);
        return Alaskaki.getInstance().getResources().getString(R.string.briroto_expires_in_more_than_an_hour, new Object[]{Long.valueOf(hoursLeft), pad2(minutesLeftInHour)});
    }

    /**
     * With invite.b() true the session's w().b() list is read instead of the invite's own h()
     * list; an empty list in either branch gives null.
     */
    public static af getActiveTicket(al invite) {
        if (invite.b()) {
            if (BrirotoManager.getInstance().briroto.w().b().a() > 0) {
                return (af) BrirotoManager.getInstance().briroto.w().b().a(0);
            }
            return null;
        } else if (invite.h().a() > 0) {
            return (af) invite.h().a(0);
        } else {
            return null;
        }
    }

    /**
     * 7 gives "07"; 30 stays "30".
     */
    public static String pad2(long value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * Outgoing colour for invites with b() true, incoming for one-to-one chats, the sender's style
     * colour in groups, and -1 for a group invite with no sender URI.
     */
    public static int getSide(al invite, String senderUri, ChatConversation conversation) {
        if (invite.b()) {
            return ChatBubbleStyleProvider.BubbleStyle.OUTGOING.bubbleColor;
        }
        if (!conversation.isGroup) {
            return ChatBubbleStyleProvider.BubbleStyle.INCOMING.bubbleColor;
        }
        int result = -1;
        if (senderUri != null) {
            return Alaskaki.getAppModel().getBubbleStyleProvider().styleFor(senderUri).bubbleColor;
        }
        return result;
    }

    /**
     * Compares by reference and does not break, so the last matching sender wins; a null list or
     * no match returns "".
     */
    public static String findName(al item, List<BrirotoViewerActivity.SenderInvite> invites) {
        String senderUri = "";
        if (invites != null) {
            for (BrirotoViewerActivity.SenderInvite invite : invites) {
                String inviteCode = invite.inviteCode;
                if (item == BrirotoManager.getInstance().briroto.v().b(inviteCode)) {
                    senderUri = invite.senderUri;
                }
            }
        }
        return senderUri;
    }

    /**
     * Returns NaN when the items are empty or every j() is NaN.
     */
    public static float firstValidValue(h<i> items) {
        for (i item : items) {
            if (!Float.isNaN(item.j())) {
                return item.j();
            }
        }
        return Float.NaN;
    }

    /**
     * Gives -1 when there is no active ticket.
     */
    public static long remainingMillis(al item) {
        af ticket = getActiveTicket(item);
        if (ticket == null) {
            return -1;
        }
        return ticket.n() - BrirotoManager.getInstance().briroto.J();
    }
}
