package com.norvanor.chat;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.Contact;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.io.File;

/**
 * The avatar of a group member: the messaging user's avatar when the member is a shared contact,
 * otherwise the picture the group holds for the member; absent when there is neither.
 */
public final class AvatarHelper {
    private AvatarHelper() {
    }

    public static Optional<Value<DrawableHolder>> getAvatar(Resources resources, ActiveMember member) throws ObservableException {
        Contact contact = Alaskaki.getUiModels().getGroupContact(member.uri);
        if (contact.regId != 0) {
            Optional<UserProfile> user = ConversationText.loadContactById(contact.regId);
            if (user.isPresent() && user.get().shareState == TriState.YES) {
                return Optional.of(Alaskaki.getDataModel().getAvatarForUser(user.get()));
            }
        }
        if (!TextUtils.isEmpty(contact.avatar)) {
            return Optional.fromNullable(ImageUtil.loadAvatarImage(new File(contact.avatar), resources));
        }
        return Optional.absent();
    }
}
