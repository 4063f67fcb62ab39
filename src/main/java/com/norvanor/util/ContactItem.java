package com.norvanor.util;

import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.util.cloud.CloudUser;

/**
 * One row of a contact search: either a local contact (user) or a cloud directory entry
 * (cloudUser). Two items are equal when they stand for the same contact or directory entry.
 */
public final class ContactItem {
    public enum ContactType {
        CONTACT,
        CLOUD_USER
    }

    public final ContactType type;
    public final UserProfile user;
    public final CloudUser cloudUser;

    public ContactItem(UserProfile user) {
        this.type = ContactType.CONTACT;
        this.user = user;
        this.cloudUser = null;
    }

    public ContactItem(CloudUser cloudUser) {
        this.type = ContactType.CLOUD_USER;
        this.user = null;
        this.cloudUser = cloudUser;
    }

    public String getName() {
        if (type == ContactType.CONTACT) {
            return ConversationText.displayName(user);
        }
        return StringUtils.isEmpty(cloudUser.displayName) ? cloudUser.email : cloudUser.displayName;
    }

    public String getEmail() {
        return type == ContactType.CONTACT ? user.emailAddress : cloudUser.email;
    }

    public long getRegId() {
        return type == ContactType.CONTACT ? user.regId : cloudUser.regId;
    }

    /** The contact's first PIN, or the directory entry's PIN once known; "" when there is none. */
    public String getPin() {
        if (type == ContactType.CONTACT) {
            return user.pins.isEmpty() ? "" : user.pins.get(0);
        }
        return cloudUser.pin;
    }

    /** The contact's URI, or that of the user the directory entry is linked to; "" when none. */
    public String getUri() {
        if (type == ContactType.CONTACT) {
            return user.uri;
        }
        return cloudUser.linkedUser == null ? "" : cloudUser.linkedUser.uri;
    }

    public String getKey() {
        return type == ContactType.CONTACT ? "contact:" + user.uri : "cloud:" + cloudUser.userId + ":" + cloudUser.regId + ":" + cloudUser.email;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContactItem && getKey().equals(((ContactItem) other).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
