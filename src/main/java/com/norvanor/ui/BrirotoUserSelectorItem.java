/*
 * A row view that shows either one al value, with avatar, name and duration, updated and speed
 * lines, or a placeholder for the "all" choices. The type field picks the mode: setUser switches
 * it to 1, setType sets 0 or 2 and clears the user, and setExpanded reads it to decide which lines
 * are visible. setUser rereads the texts from the value and BrirotoHelper on each call, so callers
 * call it again with the same value to refresh them.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.chat.UserProfile;
import com.norvanor.util.briroto.BrirotoHelper;
import com.briroto.android.a.af;
import com.briroto.android.a.al;

import java.util.concurrent.TimeUnit;

public class BrirotoUserSelectorItem extends SingleChildLayout {
    private final LayoutInflater inflater;
    private LinearLayout avatarBorder;
    private AvatarView avatar;
    private InlineImageTextView displayName;
    private TextView durationView;
    private TextView updatedView;
    private TextView speedView;
    private al user;
    /**
     * Starts at 1, so setExpanded shows the duration line even before any setUser.
     */
    private int type = 1;

    public BrirotoUserSelectorItem(Context context) {
        this(context, (AttributeSet)null);
    }

    public BrirotoUserSelectorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrirotoUserSelectorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inflater = LayoutInflater.from(context);
        View v = this.inflater.inflate(R.layout.view_briroto_user_selector_item, this);
        this.avatarBorder = (LinearLayout)v.findViewById(R.id.briroto_user_selector_item_avatar_border);
        this.avatar = (AvatarView)v.findViewById(R.id.briroto_user_selector_item_avatar);
        this.displayName = (InlineImageTextView)v.findViewById(R.id.briroto_user_selector_item_display_name);
        this.durationView = (TextView)v.findViewById(R.id.briroto_user_selector_item_duration);
        this.updatedView = (TextView)v.findViewById(R.id.briroto_user_selector_item_updated);
        this.speedView = (TextView)v.findViewById(R.id.briroto_user_selector_item_speed);
    }

    /**
     * The avatar is reloaded only for a different instance, while the four texts below are
     * rewritten on every call. name must not be null, since isEmpty is called on it.
     */
    public final void setUser(al user, String name) {
        if(this.user != user) {
            this.user = user;
            this.type = 1;
            // An empty name for the value equal to the session's v().a() shows the self user's
            // avatar; otherwise the profile is looked up by name.
            if(name.isEmpty() && user.equals(BrirotoManager.getInstance().briroto.v().a())) {
                Alaskaki.getInstance();
                this.avatar.setContent(Alaskaki.getDataModel().getSelfUser());
            } else {
                Alaskaki.getInstance();
                UserProfile userProfile = Alaskaki.getDataModel().getUser(name);
                this.avatar.setContent(userProfile);
            }
        }

        this.displayName.setText(this.user.c());
        this.durationView.setText(BrirotoHelper.formatExpiry(this.user));
        this.updatedView.setText(this.getUpdatedText(this.user, this.getContext()));
        this.speedView.setText(this.getSpeedText(this.user, this.getContext()));
    }

    /**
     * Age in milliseconds is the session's J() minus e().n(). It shows seconds under a minute,
     * minutes under an hour, hours with padded minutes under a day and days beyond, and the n/a
     * text when the age is zero or negative, getActiveTicket gives null, i() is false or e() is
     * null.
     */
    private String getUpdatedText(al user, Context context) {
        af ticket = BrirotoHelper.getActiveTicket(user);
        if(ticket != null && ticket.i() && user.e() != null) {
            long updated = BrirotoManager.getInstance().briroto.J() - user.e().n();
            if(updated <= 0L) {
                return context.getString(R.string.briroto_user_selector_item_updated_na);
            } else if(updated < 60000L) {
                return context.getString(R.string.briroto_user_selector_item_updated_s_ago, new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(updated))});
            } else if(updated < 3600000L) {
                return context.getString(R.string.briroto_user_selector_item_updated_m_ago, new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(updated))});
            } else if(updated < 86400000L) {
                // For 5,400,000 ms, toHours gives 1 and toMinutes gives 90, so minutes is 90 - 60
                // = 30 and the text gets 1 and pad2(30).
                long hours = TimeUnit.MILLISECONDS.toHours(updated);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(updated) - TimeUnit.HOURS.toMinutes(hours);
                return context.getString(R.string.briroto_user_selector_item_updated_h_m, new Object[]{Long.valueOf(hours), BrirotoHelper.pad2(minutes)});
            } else {
                return context.getString(R.string.briroto_user_selector_item_updated_d_ago, new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toDays(updated))});
            }
        } else {
            return context.getString(R.string.briroto_user_selector_item_updated_na);
        }
    }

    /**
     * Uses the same guard as getUpdatedText; a NaN from e().k() also gives the n/a text.
     */
    private String getSpeedText(al user, Context context) {
        af ticket = BrirotoHelper.getActiveTicket(user);
        if(ticket != null && ticket.i() && user.e() != null) {
            float speed = user.e().k();
            return !Float.isNaN(speed)?context.getString(R.string.briroto_user_selector_item_speed, new Object[]{Float.valueOf(speed)}):context.getString(R.string.briroto_user_selector_item_speed_na);
        } else {
            return context.getString(R.string.briroto_user_selector_item_speed_na);
        }
    }

    /**
     * Drops the user, shows the groups icon and clears the border; types 0 and 2 set the two "all"
     * labels, while other values keep the previous name text.
     */
    public final void setType(int type) {
        this.user = null;
        this.type = type;
        this.avatar.setContent(this.getResources().getDrawable(R.drawable.ic_navigationbar_groups));
        this.avatarBorder.setBackgroundResource(0);
        // Runs after type is stored, so the detail lines hide for every type except 1.
        this.setExpanded(false);
        switch(this.type) {
            case 0:
                this.displayName.setText(this.getResources().getString(R.string.briroto_user_selector_item_all_user_currently_sharing));
                break;
            case 2:
                this.displayName.setText(this.getResources().getString(R.string.briroto_user_selector_item_view_all_user_currently_sharing));
        }

    }

    /**
     * -1 leaves the current border unchanged.
     */
    public void setColor(int resId) {
        if(resId != -1) {
            this.avatarBorder.setBackgroundResource(resId);
        }
    }

    public al getUser() {
        return this.user;
    }

    public int getType() {
        return this.type;
    }

    /**
     * In type 1 duration always shows and v toggles the updated and speed lines; in any other type
     * all three are gone whatever v is.
     */
    public void setExpanded(boolean v) {
        if(this.type == 1) {
            this.durationView.setVisibility(View.VISIBLE);
            this.updatedView.setVisibility(v?View.VISIBLE:View.GONE);
            this.speedView.setVisibility(v?View.VISIBLE:View.GONE);
        } else {
            this.updatedView.setVisibility(View.GONE);
            this.durationView.setVisibility(View.GONE);
            this.speedView.setVisibility(View.GONE);
        }

    }
}
