/*
 * Fills the account label on the consent screen. test returns false until the local user's profile
 * exists, then writes the profile's raw name when it is non-empty and returns true.
 */
package com.norvanor;

import android.text.TextUtils;

import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.util.TriState;
import com.norvanor.d.text.ConversationText;

final class SdkInterfaceBbidLabelCondition implements Condition {
    final SdkInterfaceActivity activity;
    final LinkifyTextView bbidLabel;

    SdkInterfaceBbidLabelCondition(SdkInterfaceActivity activity, LinkifyTextView bbidLabel) {
        this.activity = activity;
        this.bbidLabel = bbidLabel;
    }

    @Override
    public final boolean test() throws ObservableException {
        UserProfile user = Alaskaki.getDataModel().getUser(Alaskaki.getDataModel().getLocalUri());
        if (user.getExists() != TriState.YES) {
            return false;
        }
        String bbid = ConversationText.rawName(user);
        // An empty name leaves the label's existing text but still counts as done.
        if (!TextUtils.isEmpty(bbid)) {
            this.bbidLabel.setText(bbid);
        }
        return true;
    }
}
