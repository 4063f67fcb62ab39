/*
 * Binds the three option rows of the decline-invitation layout to
 * DeclineInvitationDialog.onOptionClicked, each passing its InvitationOption constant: IGNORE 0,
 * BLOCK 1, MARK_SPAM 2. The source view must hold all three ids. unbind clears the listeners and
 * the references and may run only once.
 */
package com.norvanor.ui.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

/**
 * ButterKnife binding of DeclineInvitationDialog: each option row reports its index.
 */
public class DeclineInvitationDialog_ViewBinding implements Unbinder {
    private DeclineInvitationDialog target;
    private View ignoreView;
    private View blockView;
    private View spamView;

    @UiThread
    public DeclineInvitationDialog_ViewBinding(final DeclineInvitationDialog target, View source) {
        this.target = target;
        // findRequiredView throws if the id is missing from source; the last argument names the
        // bound method in that error.
        ignoreView = Utils.findRequiredView(source, R.id.decline_invitation_ignore, "method 'onOptionClicked'");
        // ButterKnife's debouncing listener ignores a click that arrives right after one it has
        // just handled.
        ignoreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptionClicked(DeclineInvitationDialog.InvitationOption.IGNORE);
            }
        });
        blockView = Utils.findRequiredView(source, R.id.decline_invitation_block, "method 'onOptionClicked'");
        blockView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptionClicked(DeclineInvitationDialog.InvitationOption.BLOCK);
            }
        });
        spamView = Utils.findRequiredView(source, R.id.decline_invitation_mark_spam, "method 'onOptionClicked'");
        spamView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptionClicked(DeclineInvitationDialog.InvitationOption.MARK_SPAM);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        // Removing the listeners detaches the anonymous listeners, which hold the target, from the
        // views.
        ignoreView.setOnClickListener(null);
        ignoreView = null;
        blockView.setOnClickListener(null);
        blockView = null;
        spamView.setOnClickListener(null);
        spamView = null;
    }
}
