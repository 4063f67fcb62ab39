package com.norvanor.util.vcard;

import android.accounts.Account;

import com.b.a.e_2;
import com.b.a.f_2;
import com.b.a.l;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VCardInterpreter
        implements f_2 {
    final List<e_2> listeners;
    private final List<VCardEntry> entryStack;
    private VCardEntry currentEntry;
    private int vcardType;
    private Account account;

    private VCardInterpreter(int paramInt, Account paramAccount) {
        this.vcardType = 0;
        this.account = null;
        this.listeners = new ArrayList();
        this.entryStack = new ArrayList();
        this.currentEntry = null;
        this.vcardType = paramInt;
        this.account = paramAccount;
    }

    public VCardInterpreter() {
        // vCard type passed to every created entry
        this(-1073741823, null);
    }

    @Override
    public final void a() {
        Logger.debug("Started Interpreter");
        // Listeners are iterated but not notified
        Iterator iterator = this.listeners.iterator();
        e_2 listener;
        do {
            if (!iterator.hasNext()) {
                return;
            }
            listener = (e_2) iterator.next();
        } while (true);
    }

    @Override
    public final void b() {

        Logger.debug("Ended Interpreter");
        // Listeners are iterated but not notified
        Iterator iterator = this.listeners.iterator();
        e_2 listener;
        do {
            if (!iterator.hasNext()) {
                return;
            }
            listener = (e_2) iterator.next();
        } while (true);
    }

    @Override
    public final void c() {
        Logger.debug("Parsing entry");
        // Each started entry becomes current and is pushed on entryStack, so nested entries can
        // find their parent when they end.
        this.currentEntry = new VCardEntry(this.vcardType, this.account);
        this.entryStack.add(this.currentEntry);
    }

    @Override
    public final void d() {
        // Listeners are notified before a nested entry is attached, so they see inner entries
        // before the enclosing one.
        this.currentEntry.a.k = this.currentEntry.a();
        Iterator<e_2> listeners = this.listeners.iterator();
        while (listeners.hasNext()) {
            e_2 listener = (e_2) listeners.next();
            listener.a(this.currentEntry);
        }
        int size = this.entryStack.size();
        // A nested entry is appended to its parent's c list, and the parent becomes current again.
        // Ending a top-level entry leaves currentEntry null.
        if (size > 1) {
            VCardEntry parentEntry = (VCardEntry) this.entryStack.get(size - 2);
            VCardEntry childEntry = this.currentEntry;
            if (parentEntry.c == null) {
                parentEntry.c = new ArrayList();
            }
            parentEntry.c.add(childEntry);
            this.currentEntry = parentEntry;
        } else {
            this.currentEntry = null;
        }
        // Every d() must pair with an earlier c(). An unmatched call finds currentEntry null.
        this.entryStack.remove(size - 1);
    }

    @Override
    public final void a(l property) {
        Logger.debug("New Property");
        // Properties go to the innermost open entry, so a prior c() is required.
        this.currentEntry.a(property);
    }
}
