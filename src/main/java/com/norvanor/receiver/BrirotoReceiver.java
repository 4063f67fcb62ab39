/*
 * Reacts to two service broadcasts. On the started action it starts BrirotoManager with the
 * application context. On the notification action it finds the stored key whose ticket has the
 * largest l() value and sends that key's conversation intent. Keys come from the ticket store's
 * data map and are mapped first to an outgoing token and then to a ticket, so keys, tokens and
 * tickets stay index-aligned.
 */
package com.norvanor.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.BrirotoManager;
import com.norvanor.log.Logger;
import com.norvanor.ui.notifications.NotificationIntents;
import com.norvanor.util.briroto.BrirotoMessages;
import com.norvanor.util.briroto.BrirotoTicketStore;
import com.briroto.android.a.af;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class BrirotoReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        if ("com.briroto.android.hal.service.STARTED".equals(intent.getAction())) {
            BrirotoManager.getInstance().start(context.getApplicationContext());
        } else if ("com.briroto.android.hal.service.NOTIFICATION".equals(intent.getAction())) {
            try {
                // Without a ticket store, nothing is sent.
                final BrirotoTicketStore locationHelper = BrirotoManager.getInstance().locationHelper;
                if (locationHelper != null) {
                    final ArrayList<String> tokens = new ArrayList<String>();
                    final ArrayList<af> tickets = new ArrayList<af>();
                    final ArrayList<String> keys = Collections.list(locationHelper.data.keys());
                    final Iterator<String> keyIterator = keys.iterator();
                    while (keyIterator.hasNext()) {
                        tokens.add(locationHelper.getOutgoingToken(keyIterator.next()));
                    }
                    final Iterator<String> tokenIterator = tokens.iterator();
                    while (tokenIterator.hasNext()) {
                        tickets.add(locationHelper.getTicket(tokenIterator.next()));
                    }
                    // Pick the key whose ticket has the highest value
                    final Iterator<af> ticketIterator = tickets.iterator();
                    // Because highest starts at 0 and the comparison is strict, a ticket whose l()
                    // is 0 or less is never chosen; if none qualifies, bestKey stays null and no
                    // intent is sent. For example, l() values of 3, a null ticket, 7 and 7 pick
                    // the key at index 2, because the later 7 is not greater.
                    int highest = 0;
                    String bestKey = null;
                    while (ticketIterator.hasNext()) {
                        final af ticket = ticketIterator.next();
                        String candidate = bestKey;
                        if (ticket != null) {
                            candidate = bestKey;
                            if (ticket.l() > highest) {
                                final int l = ticket.l();
                                // indexOf finds the ticket's first position in tickets, which is
                                // also its key's position in keys.
                                candidate = keys.get(tickets.indexOf(ticket));
                                highest = l;
                            }
                        }
                        bestKey = candidate;
                    }
                    if (bestKey != null) {
                        NotificationIntents.getConversationIntent(context, BrirotoMessages.toConversationUri(bestKey)).send();
                    }
                }
            }
            catch (NullPointerException ex) {
                // A NullPointerException anywhere in the lookup is logged, and the broadcast ends
                // without sending.
                Logger.error(ex);
            }
            catch (PendingIntent.CanceledException ex) {
                // send() throws this when the pending intent was cancelled; it is only logged.
                Logger.error(ex);
            }
        }
    }
}
