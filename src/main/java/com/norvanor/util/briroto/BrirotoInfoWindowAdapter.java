/*
 * Supplies the info window for Briroto markers on a Google map. The marker title is looked up as
 * an invite, falling back to the session's no-argument v().a() invite, and a freshly inflated view
 * shows the sender's avatar inside a coloured border, the invite's c() text and the expiry string
 * from BrirotoHelper. The sender list and conversation passed to the constructor decide which
 * avatar and colour appear.
 */
package com.norvanor.util.briroto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.chat.ChatConversation;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.briroto.android.a.al;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public final class BrirotoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;
    private final ChatConversation conversation;
    private final List<BrirotoViewerActivity.SenderInvite> invites;

    public BrirotoInfoWindowAdapter(Context context, List<BrirotoViewerActivity.SenderInvite> invites, ChatConversation conversation) {
        this.context = context;
        this.invites = invites;
        this.conversation = conversation;
    }

    /**
     * Both overrides build the same view from the marker's title.
     */
    @Override
    public final View getInfoWindow(Marker marker) {
        return buildView(findInvite(marker.getTitle()));
    }

    @Override
    public final View getInfoContents(Marker marker) {
        return buildView(findInvite(marker.getTitle()));
    }

    /**
     * When v().a(info) finds nothing, the no-argument v().a() result is used instead.
     */
    private static al findInvite(String info) {
        al invite = BrirotoManager.getInstance().briroto.v().a(info);
        if (invite == null) {
            return BrirotoManager.getInstance().briroto.v().a();
        }
        return invite;
    }

    private View buildView(al invite) {
        // A new view is inflated with no parent on every call, so no view is shared between
        // markers.
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_briroto_info_windows_adapter, null);
        AvatarView avatar = (AvatarView) view.findViewById(R.id.briroto_info_windows_adapter_avatar);
        LinearLayout avatarBorder = (LinearLayout) view.findViewById(R.id.briroto_info_windows_adapter_avatar_border);
        InlineImageTextView name = (InlineImageTextView) view.findViewById(R.id.briroto_info_windows_adapter_name);
        TextView expire = (TextView) view.findViewById(R.id.briroto_info_windows_adapter_expire);
        String user = BrirotoHelper.findName(invite, this.invites);
        // The self user is shown only when no sender matched and the invite equals the fallback
        // v().a() invite; any other invite looks up the user by findName's result, which may be
        // "".
        if (user.isEmpty() && invite.equals(BrirotoManager.getInstance().briroto.v().a())) {
            avatar.setContent(Alaskaki.getDataModel().getSelfUser());
        } else {
            avatar.setContent(Alaskaki.getDataModel().getUser(user));
        }
        avatarBorder.setBackgroundResource(BrirotoHelper.getSide(invite, BrirotoHelper.findName(invite, this.invites), this.conversation));
        name.setText(invite.c());
        expire.setText(BrirotoHelper.formatExpiry(invite));
        return view;
    }
}
