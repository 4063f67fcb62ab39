/*
 * Turns vCard parser callbacks into a tree of this package's VCardEntry objects. onEntryStarted
 * creates an entry, pushes it on entryStack and makes it current; onPropertyCreated adds each
 * property to the current entry; onEntryEnded consolidates it, hands it to every handler in
 * listeners, links it under its parent and pops it. Handlers must be added to the package-visible
 * listeners list before parsing starts, since the interpreter never registers any itself.
 */
package com.norvanor.util.vcard;

import android.accounts.Account;

import com.android.vcard.VCardEntryHandler;
import com.android.vcard.VCardProperty;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VCardInterpreter
        implements com.android.vcard.VCardInterpreter {
    final List<VCardEntryHandler> listeners;
    private final List<VCardEntry> entryStack;
    private VCardEntry currentEntry;
    private int vcardType;
    private Account account;

    private VCardInterpreter(int vcardType, Account account) {
        this.vcardType = 0;
        this.account = null;
        this.listeners = new ArrayList();
        this.entryStack = new ArrayList();
        this.currentEntry = null;
        this.vcardType = vcardType;
        this.account = account;
    }

    public VCardInterpreter() {
        // vCard type passed to every created entry
        this(-1073741823, null);
    }

    @Override
    public final void onVCardStarted() {
        Logger.debug("Started Interpreter");
        // Listeners are iterated but not notified
        Iterator iterator = this.listeners.iterator();
        VCardEntryHandler listener;
        do {
            if (!iterator.hasNext()) {
                return;
            }
            listener = (VCardEntryHandler) iterator.next();
        } while (true);
    }

    @Override
    public final void onVCardEnded() {

        Logger.debug("Ended Interpreter");
        // Listeners are iterated but not notified
        Iterator iterator = this.listeners.iterator();
        VCardEntryHandler listener;
        do {
            if (!iterator.hasNext()) {
                return;
            }
            listener = (VCardEntryHandler) iterator.next();
        } while (true);
    }

    @Override
    public final void onEntryStarted() {
        Logger.debug("Parsing entry");
        // Every entry gets the type and account held by this interpreter, so all entries from one
        // parse share them.
        this.currentEntry = new VCardEntry(this.vcardType, this.account);
        this.entryStack.add(this.currentEntry);
    }

    @Override
    public final void onEntryEnded() {
        this.currentEntry.consolidateFields();
        // Listeners hear each entry as it ends, so a nested entry is reported before the entry
        // that contains it.
        Iterator<VCardEntryHandler> listeners = this.listeners.iterator();
        while (listeners.hasNext()) {
            VCardEntryHandler listener = listeners.next();
            listener.onEntryCreated(this.currentEntry);
        }
        int size = this.entryStack.size();
        // A nested entry is appended to its parent's children, and the parent becomes current again.
        // Ending a top-level entry leaves currentEntry null.
        if (size > 1) {
            VCardEntry parentEntry = this.entryStack.get(size - 2);
            VCardEntry childEntry = this.currentEntry;
            parentEntry.addChild(childEntry);
            this.currentEntry = parentEntry;
        } else {
            this.currentEntry = null;
        }
        // Removing the last slot pops the entry just ended, keeping the stack depth equal to the
        // number of entries still open.
        this.entryStack.remove(size - 1);
    }

    @Override
    public final void onPropertyCreated(VCardProperty property) {
        Logger.debug("New Property");
        // Requires an open entry: outside an onEntryStarted/onEntryEnded pair currentEntry is null
        // and this call throws NullPointerException.
        this.currentEntry.addProperty(property);
    }
}
