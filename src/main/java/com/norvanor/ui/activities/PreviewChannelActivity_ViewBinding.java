/*
 * Connects PreviewChannelActivity's optional owner-card views and its chat-now click to a given
 * view tree, and undoes that in unbind. The constructor writes all four fields from the source it
 * is given, so each new binding replaces what an earlier one set. unbind nulls those fields and
 * detaches the click listener.
 */
package com.norvanor.ui.activities;

import android.support.v7.widget.ViewStubCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;

public class PreviewChannelActivity_ViewBinding<T extends com.norvanor.ui.activities.PreviewChannelActivity>
    implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View chatNowView;

  public PreviewChannelActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // These views are optional (the activity binds its content, the header and the inflated owner
    // stub in turn, and null-checks each field): a missing view leaves a null field.
    target.viewStubChatBot = Utils.findOptionalViewAsType(source, R.id.view_stub_preview_channel_header_bot, "field 'viewStubChatBot'", ViewStubCompat.class);
    target.channelRepresentativeName = Utils.findOptionalViewAsType(source, R.id.channel_representative_name, "field 'channelRepresentativeName'", InlineImageTextView.class);
    target.channelRepresentativeLabel = Utils.findOptionalViewAsType(source, R.id.channel_representative_description, "field 'channelRepresentativeLabel'", InlineImageTextView.class);
    target.channelRepresentativeAvatar = Utils.findOptionalViewAsType(source, R.id.channel_representative_avatar, "field 'channelRepresentativeAvatar'", AvatarView.class);

    View view;
    view = source.findViewById(R.id.layout_chat_now);
    // Without this view no listener is set and chatNowView stays null.
    if (view != null) {
      chatNowView = view;
      // The debouncing listener drops repeated clicks that arrive before the first has been
      // handled, then forwards to chatNowOnClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(final View p0) {
          target.chatNowOnClick();
        }
      });
    }
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }

    target.viewStubChatBot = null;
    target.channelRepresentativeName = null;
    target.channelRepresentativeLabel = null;
    target.channelRepresentativeAvatar = null;


    if (chatNowView != null) {
      chatNowView.setOnClickListener(null);
      chatNowView = null;
    }

    this.target = null;
  }
}
