/*
 * Keeps one observable CacheEntry per ticket key so that UI code can watch a ticket's status and
 * expiry. getEntry lazily creates the singleton and fills a new entry from any ticket the session
 * already has; otherwise it records a pending lookup and registers the shared listener with the
 * manager. The listener replaces entries as session events arrive, using updateEntry and keyFor,
 * and unregisters itself once pendingCount is back to 0. The entries map, the listening flag and
 * pendingCount are shared between getEntry and the listener.
 */
package com.norvanor.util.briroto;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;
import com.briroto.android.a.af;
import com.briroto.android.a.al;
import com.briroto.android.a.an;
import com.briroto.android.a.j;
import com.briroto.android.a.k;
import com.briroto.android.a.n;
import com.briroto.android.a.w;
import com.google.common.collect.MapMaker;

import java.util.Iterator;
import java.util.Map;

public final class BrirotoLocationCache {
    private static BrirotoLocationCache instance;
    final BrirotoManager app;
    /**
     * Values are weak, so an entry disappears once no caller holds its ObservableValue; a later
     * getEntry for the same key then builds a fresh one.
     */
    final Map<String, ObservableValue<CacheEntry>> entries = new MapMaker().weakValues().concurrencyLevel(1).makeMap();
    /**
     * A single listener instance serves every ticket and the manager; it branches on state and
     * tests bits of eventCode, acting only on the combinations checked below.
     */
    final j listener = new j() {
        @Override
        public final void a(n session, int state, int eventCode, Object object) {
            af ticket;
            if (1 == state) {
                // This branch is the only place where pendingCount goes down, pairing with the
                // increment in getEntry for tickets that are not yet known.
                if ((0x400000 & eventCode) != 0) {
                    Logger.debug("GE.events %d", Integer.valueOf(eventCode));
                    session.a((an) object).a(BrirotoLocationCache.this.listener);
                    BrirotoLocationCache.this.pendingCount--;
                }
            } else if (4 == state) {
                if ((eventCode & 2) != 0) {
                    ticket = (af) object;
                    ticket.b(BrirotoLocationCache.this.listener);
                    String ticketKey = BrirotoLocationCache.this.keyFor(ticket);
                    ObservableValue<CacheEntry> observableValue = BrirotoLocationCache.this.entries.get(ticketKey);
                    // Events for keys that nobody requested are ignored; a matching entry is
                    // replaced by one whose active flag is forced to true regardless of
                    // ticket.i().
                    if (observableValue != null) {
                        CacheEntry newEntry;
                        if (ticket == null) {
                            newEntry = new CacheEntry();
                            newEntry.status = TriState.NO;
                        } else {
                            newEntry = new CacheEntry(ticket, ticketKey);
                        }
                        newEntry.active = true;
                        observableValue.setValue(newEntry);
                    }
                }
                // Either bit rebuilds the entry through updateEntry, where active comes from
                // !ticket.i() instead of being forced.
                if ((eventCode & 0x10) != 0 || (eventCode & 0x4000) != 0) {
                    ticket = (af) object;
                    BrirotoLocationCache.this.updateEntry(BrirotoLocationCache.this.keyFor(ticket), ticket);
                }
            } else if (2 == state && (eventCode & 1) != 0) {
                Logger.debug("GE.events %d", Integer.valueOf(eventCode));
                // Here the event object is the ticket URI; when the session has no ticket for it,
                // the entry becomes status NO instead of staying MAYBE.
                String uri = (String) object;
                ticket = session.v().c(uri);
                if (ticket != null) {
                    ticket.a(BrirotoLocationCache.this.listener);
                    al invite = session.v().b(uri);
                    session.v().a(invite);
                }
                BrirotoLocationCache.this.updateEntry(uri, ticket);
            }
            // Stop listening once no lookups are outstanding
            if (BrirotoLocationCache.this.pendingCount == 0 && BrirotoLocationCache.this.listening) {
                BrirotoLocationCache.this.app.removeListener(BrirotoLocationCache.this.listener);
                BrirotoLocationCache.this.listening = false;
            }
        }
    };
    /**
     * True while the listener is registered with the manager, so getEntry registers it at most
     * once until it is removed.
     */
    boolean listening;
    int pendingCount = 0;

    /**
     * Snapshot of one ticket published through an ObservableValue: MAYBE means not yet resolved,
     * YES means built from a ticket, NO means the lookup came back empty, and isPlaceholder marks
     * entries handed out without location permission or without a session.
     */
    public static final class CacheEntry {
        public boolean active = false;
        public String conversationId = "";
        public long expiresAt;
        public boolean isPlaceholder = false;
        public int sequence;
        public TriState status = TriState.MAYBE;
        public String userId = "";

        public CacheEntry() {
        }

        public CacheEntry(byte placeholder) {
            this.isPlaceholder = true;
        }

        public CacheEntry(af ticket, String conversation) {
            this.status = TriState.YES;
            this.active = !ticket.i();
            this.expiresAt = ticket.n();
            this.sequence = ticket.l();
            this.userId = ticket.a();
            this.conversationId = conversation;
        }

        @Override
        public final int hashCode() {
            // Uses every field that equals compares except conversationId, which keeps equal
            // entries hashing equally; the booleans use 1231/1237, as Boolean.hashCode does.
            int result = ((this.sequence + 31) * 31) + (this.status == null ? 0 : this.status.hashCode());
            result = (result * 31) + ((int) (this.expiresAt ^ (this.expiresAt >>> 32)));
            result = (result * 31) + (this.userId != null ? this.userId.hashCode() : 0);
            result = (result * 31) + (this.active ? 1231 : 1237);
            return (result * 31) + (this.isPlaceholder ? 1231 : 1237);
        }

        @Override
        public final boolean equals(Object other) {
            if (!(other instanceof CacheEntry)) {
                return false;
            }
            CacheEntry that = (CacheEntry) other;
            return this.sequence == that.sequence && this.status == that.status && this.expiresAt == that.expiresAt && this.active == that.active && this.isPlaceholder == that.isPlaceholder && TextUtils.equals(this.userId, that.userId) && TextUtils.equals(this.conversationId, that.conversationId);
        }
    }

    private BrirotoLocationCache(BrirotoManager app) {
        this.app = app;
        this.listening = false;
    }

    /**
     * Without coarse location permission, or with no session, each call returns a new placeholder
     * that is not cached; otherwise every caller shares one cached ObservableValue per ticket id.
     */
    public static Value<CacheEntry> getEntry(String ticketId) {
        if (instance == null) {
            instance = new BrirotoLocationCache(BrirotoManager.getInstance());
        }
        BrirotoLocationCache cache = instance;
        ObservableValue<CacheEntry> value;
        if (!PermissionUtils.hasPermission(Alaskaki.getInstance().getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION")) {
            value = new ObservableValue<>(new CacheEntry((byte) 0));
        } else {
            value = cache.entries.get(ticketId);
            if (value == null) {
                n session = cache.app.briroto;
                if (session != null) {
                    // The ticket is looked up through v().c() first and then through w().b(); when
                    // one is found the entry starts as YES and the listener is attached to the
                    // ticket at once.
                    af ticket = session.v().c(ticketId);
                    if (ticket == null) {
                        ticket = session.w().b(ticketId);
                    }
                    CacheEntry entry;
                    if (ticket == null) {
                        entry = new CacheEntry();
                    } else {
                        entry = new CacheEntry(ticket, ticketId);
                        ticket.a(cache.listener);
                        al invite = session.v().b(ticketId);
                        session.v().a(invite);
                    }
                    value = new ObservableValue<>(entry);
                    cache.entries.put(ticketId, value);
                    if (ticket == null) {
                        // Ticket not known yet: listen for it to arrive
                        if (!cache.listening) {
                            cache.listening = true;
                            cache.app.addListener(cache.listener);
                        }
                        // Each unknown id is counted once here; listening ends only after the
                        // listener's state-1 branch has brought the count back to 0.
                        cache.pendingCount++;
                        BrirotoManager manager = cache.app;
                        k invite;
                        if (manager.briroto != null) {
                            invite = manager.briroto.a(ticketId);
                        } else {
                            invite = null;
                        }
                        if (invite != null) {
                            invite.a(cache.listener);
                        }
                    }
                } else {
                    value = new ObservableValue<>(new CacheEntry((byte) 0));
                }
            }
        }
        return value;
    }

    // Finds the key of a ticket, falling back to the cached entry holding the same ticket id
    final String keyFor(af ticket) {
        String conversationId = "";
        // Scans ticket.k() from the last element backwards and returns the first non-empty h(), so
        // later elements take priority.
        for (int i = ticket.k().a() - 1; i >= 0; i--) {
            conversationId = ((w) ticket.k().a(i)).h();
            if (!TextUtils.isEmpty(conversationId)) {
                return conversationId;
            }
        }
        Iterator<Map.Entry<String, ObservableValue<CacheEntry>>> entryIterator = this.entries.entrySet().iterator();
        Iterator<String> keyIterator = this.entries.keySet().iterator();
        // Otherwise the cached entries are walked for one whose userId equals ticket.a(); the key
        // returned is the one keyIterator yields at the same step.
        while (entryIterator.hasNext()) {
            conversationId = keyIterator.next();
            if (entryIterator.next().getValue().get().userId.equals(ticket.a())) {
                return conversationId;
            }
        }
        // When nothing matches, "" is returned.
        return "";
    }

    /**
     * Only keys already in the map are updated, so events for unrequested tickets are dropped; a
     * null ticket publishes a NO entry.
     */
    final void updateEntry(String ticketKey, af ticket) {
        ObservableValue<CacheEntry> observableValue = this.entries.get(ticketKey);
        if (observableValue != null) {
            CacheEntry newEntry;
            if (ticket == null) {
                newEntry = new CacheEntry();
                newEntry.status = TriState.NO;
            } else {
                newEntry = new CacheEntry(ticket, ticketKey);
            }
            observableValue.setValue(newEntry);
        }
    }
}
