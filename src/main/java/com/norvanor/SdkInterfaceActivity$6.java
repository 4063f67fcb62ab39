package com.norvanor;

import android.text.TextUtils;

import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.util.TriState;
import com.norvanor.d.text.ConversationText;

/**
 * Fills the bbid label. test() stays false until the local user's shareState is YES, then sets the
 * label and returns true to stop watching.
 */
final class SdkInterfaceActivity$6 implements Condition {
    final SdkInterfaceActivity this$0;
    final LinkifyTextView val$bbid;

    SdkInterfaceActivity$6(SdkInterfaceActivity this$0, LinkifyTextView linkifyTextView) {
        this.this$0 = this$0;
        this.val$bbid = linkifyTextView;
    }

    @Override
    public final boolean test() throws ObservableException {
        boolean hasBBID = false;
        UserProfile p = Alaskaki.getDataModel().getUser(Alaskaki.getDataModel().getLocalUri());
        if (p.getExists() != TriState.YES) {
            return false;
        }
        String bbid = ConversationText.rawName(p);
        // An empty name leaves the label unchanged but still counts as done.
        if (!TextUtils.isEmpty(bbid)) {
            this.val$bbid.setText(bbid);
        }
        hasBBID = true;
        return hasBBID;
    }
}
