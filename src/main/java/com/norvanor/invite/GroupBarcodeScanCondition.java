/*
 * Once the scanned user's PIN has resolved, this condition removes any blocked-item entry for that
 * user who has a contact invitation, then sends a group invite that carries an auto-accept hash.
 * test reads the scan text from the SCAN_RESULT extra and only logs text shorter than 28
 * characters. Characters 4 to 12 are the PIN. The whole scan text is the hash, and the group URI
 * and name come from the helper's fields.
 */
package com.norvanor.invite;

import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.ActivityItem.ActivityType;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactEntry;
import com.norvanor.log.Logger;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

public final class GroupBarcodeScanCondition implements Condition {
    final InviteHelper helper;
    final Intent intent;

    public GroupBarcodeScanCondition(InviteHelper helper, Intent intent) {
        this.helper = helper;
        this.intent = intent;
    }

    @Override
    public final boolean test() throws ObservableException {
        BbmdsModel dm = Alaskaki.getDataModel();
        String content = this.intent.getStringExtra("SCAN_RESULT");
        if (TextUtils.isEmpty(content) || content.length() < 28) {
            Logger.warn("Unexpected QR content %s", new Object[]{content});
        } else {
            String pin = content.substring(4, 12);
            List<String> userUriList = new ArrayList();
            ContactEntry contactEntry = dm.getPinToUser(pin);
            // While the PIN lookup is still MAYBE, test returns false and sends nothing. It
            // returns true once the scan is handled, and also after the short-text case has only
            // been logged.
            if (contactEntry.state == TriState.MAYBE) {
                return false;
            }
            for (ActivityItem item : (List<ActivityItem>) (List) this.helper.contacts.get()) {
                if (item.userUri.equals(contactEntry.userUri)) {
                    userUriList.add(contactEntry.userUri);
                }
            }
            InviteHelper.notifyBlockedUsers(userUriList, ActivityType.ContactInvitation);
            InviteHelper.sendAutoAcceptGroupInvite(this.helper, this.helper.groupUri, this.helper.groupName, pin, content);
        }
        return true;
    }
}
