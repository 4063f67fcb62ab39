/*
 * Connects the invite activity to its views. It finds the contact grid and the continue button in
 * the given root, routes grid item clicks and debounced button clicks to the activity's handlers,
 * and removes those listeners again in unbind.
 */
package com.norvanor.setup;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public final class PykInviteFriendsActivity_ViewBinding implements Unbinder {
  private PykInviteFriendsActivity target;

  private View inviteFriendsListView;
  private View continueButtonView;

  public PykInviteFriendsActivity_ViewBinding(final PykInviteFriendsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the message names the field and method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.inviteFriendsList, "field 'inviteFriendsList' and method 'onItemInviteFriendListClick'");
    target.inviteFriendsList = Utils.castView(view, R.id.inviteFriendsList, "field 'inviteFriendsList'", StickyGridHeadersGridView.class);
    inviteFriendsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the parent and position are forwarded; the row view and row id are dropped.
        target.onItemInviteFriendListClick(p0, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_continue, "method 'clickContinue'");
    continueButtonView = view;
    // DebouncingOnClickListener ignores a second click that arrives in quick succession, so
    // Continue does not launch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.clickContinue();
      }
    });
  }

  @Override
  public final void unbind() {
    PykInviteFriendsActivity target = this.target;
    // A second unbind fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Listeners are cleared so the views stop calling into the activity after unbinding.
    target.inviteFriendsList = null;

    ((AdapterView<?>) inviteFriendsListView).setOnItemClickListener(null);
    inviteFriendsListView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    this.target = null;
  }
}
