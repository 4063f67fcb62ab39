/*
 * Waits until a contact's PIN resolves either to an existing user or to no user, then calls
 * onComplete, which subclasses supply. The check reports satisfied only once onComplete has fired.
 */
package com.norvanor.util.monitor;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.UserProfile;
import com.norvanor.group.Contact;
import com.norvanor.util.TriState;
import com.google.common.base.Optional;

public abstract class KeyCheckAction extends ConditionalMonitor {
    private final Contact contact;
    private final BbmdsModel model;

    @Override
    protected final boolean isSatisfied() throws ObservableException {
        ContactEntry entry = this.model.getPinToUser(this.contact.pin);
        // YES completes only when the user profile also exists, and NO completes at once. Any
        // other state, or a profile that does not exist yet, returns false and leaves the check
        // unsatisfied.
        switch (entry.exists) {
            case YES:
                UserProfile p = this.model.getUser(entry.userUri);
                if (p.getExists() == TriState.YES) {
                    Optional.fromNullable(p);
                    onComplete();
                    return true;
                }
                break;
            case NO:
                Optional.absent();
                onComplete();
                return true;
            default:
                break;
        }
        return false;
    }

    public KeyCheckAction(Contact contact, BbmdsModel model) {
        this.contact = contact;
        this.model = model;
    }

    public abstract void onComplete();
}
