/*
 * Renders a bubble for a live location share whose text and buttons depend on location permission,
 * recall state and a cached entry for the share. bindContent looks up that entry by an id derived
 * from the message's rich content and picks a state: permission denied, loading, expired, or
 * active with a countdown. Each state shows or hides the action button and its divider together
 * and installs or clears click listeners on the expire-time text, button and icon. Those listeners
 * read the message field, so they act on the message bound most recently. Incoming shares open a
 * viewer activity; outgoing ones start a new request through the conversation activity.
 */
package com.norvanor.messages.viewholders;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMBrirotoView;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.norvanor.ui.base.PermissionResultListener;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.TextContextHolder;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.briroto.BrirotoLocationCache;
import com.norvanor.util.briroto.BrirotoMessages;

import java.util.Collections;
import java.util.List;

public final class BrirotoViewHolder extends MessageViewHolder {
    private BBMBrirotoView brirotoView;
    private final BbmdsModel store;
    /**
     * Set at the start of bindContent and read later by the click listeners.
     */
    Message message;

    public BrirotoViewHolder(Activity activity, boolean showAvatar, BbmdsModel store) {
        super(activity, showAvatar);
        this.store = store;
    }

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
        brirotoView = new BBMBrirotoView(getActivity());
        // Whole-view click and long-click handlers are installed only when avatars are hidden.
        if (!showAvatar) {
            final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    // A null view is not consumed; otherwise the bubble flashes, the context menu
                    // opens, and returning true consumes the long press.
                    if (view == null) {
                        return false;
                    }
                    bubble.flashPressed();
                    getActivity().openContextMenu(view);
                    return true;
                }
            };
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    bubble.flashPressed();
                    // Opens message status for the currently bound message's id.
                    Passphrases.openMessageStatus(getActivity(), message.getId());
                }
            };

            brirotoView.setOnLongClickListener(longClickListener);
            brirotoView.setOnClickListener(clickListener);
        }
        return brirotoView;
    }

    @Override
    public final void bindContent(DecoratedMessage message) throws ObservableException {
        this.message = message.message;
        if (this.message.sharing != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
        } else if (this.message.recallStatus == Message.RecallStatus.Failed) {
            final Message failedMessage = message.message;
            final TextView expireTime = brirotoView.getExpireTime();
            if (Message.MessageType.Ping == failedMessage.type) {
                expireTime.setText(getActivity().getResources().getString(R.string.conversation_ping));
            } else if (Message.MessageType.Broadcast != failedMessage.type && Message.RecallStatus.Unspecified != failedMessage.recallStatus) {
                expireTime.setText(ConversationText.getMessageText(expireTime.getContext(), Alaskaki.getDataModel(), failedMessage));
            } else {
                expireTime.setText(failedMessage.message);
            }
            setButtonVisibility(View.GONE);
        } else {
            brirotoView.getExpireTime().setVisibility(View.VISIBLE);
            // This check is for coarse location, while the denied-state click asks for fine
            // location under code 38.
            if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showPermissionDenied();
            } else {
                if (brirotoView.getExpireTime() != null) {
                    // getEntry(...).get() yields the current cache entry for the derived id, or
                    // null, which is handled next.
                    final BrirotoLocationCache.CacheEntry cacheEntry = BrirotoLocationCache
                            .getEntry(BrirotoMessages.getBrirotoId(store.getTextMessageContext(this.message.textMessageContextId))).get();
                    // A missing or placeholder entry is shown the same way as a permission denial,
                    // including the click that requests permission.
                    if (cacheEntry == null || cacheEntry.isPlaceholder) {
                        showPermissionDenied();
                    } else if (cacheEntry.status == TriState.MAYBE) {
                        brirotoView.getExpireTime().setText(getActivity().getString(R.string.briroto_loading));
                        setButtonVisibility(View.GONE);
                    } else if (cacheEntry.status == TriState.NO) {
                        showExpired();
                    } else {
                        // Time left is expiresAt minus the session's J() value; for example
                        // expiresAt 600000 and J() 540000 give 60000, which passes the check
                        // below.
                        final long offset = BrirotoManager.getInstance().session.J();
                        final long timeLeft = cacheEntry.expiresAt - offset;
                        // The countdown shows only for a non-zero sequence, an entry that is not
                        // active and positive time left; otherwise the share is drawn as expired.
                        if (cacheEntry.sequence != 0 && !cacheEntry.active && timeLeft > 0) {
                            // J() is read again, so the displayed value can differ slightly from
                            // timeLeft; e.g. 60000 divided by SECOND_IN_MILLIS is formatted as 60
                            // seconds.
                            final long timeLeftMillis = cacheEntry.expiresAt - BrirotoManager.getInstance().session.J();
                            brirotoView.getExpireTime()
                                    .setText(TimeFormatter.formatSeconds(getActivity(), timeLeftMillis / DateUtils.SECOND_IN_MILLIS));
                            if (this.message.incoming) {
                                setButtonVisibility(View.VISIBLE);
                                brirotoView.getBrirotoButton().setTextColor(getActivity().getResources().getColor(R.color.medium_blue));

                            } else {
                                setButtonVisibility(View.GONE);
                                String conversationUri = ConversationText.conversationUri(this.message.conversationId);
                                // For outgoing shares the conversation URI is mapped to the
                                // entry's conversationId only when no token is stored yet, so an
                                // existing token is never replaced.
                                if (!BrirotoManager.getInstance().locationHelper.hasOutgoingToken(conversationUri)) {
                                    BrirotoManager.getInstance().locationHelper.setOutgoingToken(conversationUri, cacheEntry.conversationId);
                                }
                            }
                            brirotoView.getExpireTime().setClickable(true);

                            setLocationClickListener(cacheEntry, false);
                        } else {
                            showExpired();
                            // Re-attaches a listener to the expire text and icon that showExpired
                            // just cleared; the true flag leaves the button without one.
                            setLocationClickListener(cacheEntry, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the denied text, hides the button, and makes both the expire text and the button check
     * or request fine location with code 38. The registered handler reacts only to a denial, by
     * showing the rationale.
     */
    private void showPermissionDenied() {
        brirotoView.getExpireTime().setText(getActivity().getString(R.string.briroto_permission_denied_bubble));
        setButtonVisibility(View.GONE);
        final View.OnClickListener requestPermission = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtils
                        .checkOrRequestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION,
                                38,
                                R.string.rationale_access_location)) {
                    // The cast requires the hosting activity to be a ConversationActivity.
                    ConversationActivity activity = (ConversationActivity) getActivity();
                    activity.registerResultHandler(38, new PermissionResultListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            if (requestCode == 38 && !PermissionUtils.allPermissionsGranted(grantResults)) {
                                PermissionUtils.showRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION,
                                        R.string.rationale_access_location_denied);
                            }
                        }
                    });
                }
            }
        };
        brirotoView.getExpireTime().setOnClickListener(requestPermission);
        brirotoView.getBrirotoButton().setOnClickListener(requestPermission);
    }

    @Override
    public final void recycle() {
        // Resets the location label to its default text for the next bind.
        brirotoView.getLocationLabel()
                .setText(getActivity().getResources().getString(R.string.briroto_follow_my_location_in_real_time_on_a_map));
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final ImageView getStatusIcon() {
        return brirotoView.getMessageStatus();
    }

    @Override
    public final TextView getDateView() {
        return brirotoView.getMessageDate();
    }

    @Override
    public final List<TextView> getTextViews() {
        return Collections.<TextView>singletonList(brirotoView.getLocationLabel());
    }

    /**
     * One listener is shared by the expire text, button and icon; when the boolean flag is true
     * the button is left untouched, whatever the flag's name says.
     */
    private void setLocationClickListener(final BrirotoLocationCache.CacheEntry cacheEntry, final boolean disableExpireTimeClickListener) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("ContextPhoto Clicked", TextContextHolder.class);
                // Incoming shares open the viewer with the conversation URI and the entry's
                // conversationId under request code 9 when availability passes, or show a toast
                // otherwise; outgoing ones start a new request.
                if (message.incoming) {
                    BrirotoManager.getInstance();
                    if (BrirotoManager.isBrirotoAvailable(getActivity())) {
                        final Intent intent = new Intent(getActivity(), BrirotoViewerActivity.class);
                        intent.putExtra("EXTRA_CONV_URI", ConversationText.conversationUri(message.conversationId));
                        intent.putExtra("EXTRA_SELECTED_CODE", cacheEntry.conversationId);
                        getActivity().startActivityForResult(intent, 9);
                    } else {
                        UiUtils.showToast(getActivity(), getActivity().getString(R.string.google_play_services_are_not_available));
                    }
                } else {
                    final ConversationActivity conversationActivity = (ConversationActivity) getActivity();
                    conversationActivity.startBrirotoRequest();
                }

            }
        };
        if (brirotoView.getExpireTime() != null) {
            brirotoView.getExpireTime().setOnClickListener(clickListener);
        }
        if (brirotoView.getBrirotoButton() != null && !disableExpireTimeClickListener) {
            brirotoView.getBrirotoButton().setOnClickListener(clickListener);
        }
        if (brirotoView.getBrirotoIcon() != null) {
            brirotoView.getBrirotoIcon().setOnClickListener(clickListener);
        }
    }

    /**
     * Clears the button and text listeners first. Incoming shares also clear the icon and show the
     * button with a different text color, while outgoing ones hide the button and make the icon
     * start a new request.
     */
    private void showExpired() {
        brirotoView.getExpireTime().setText(getActivity().getString(R.string.briroto_expired));
        brirotoView.getBrirotoButton().setOnClickListener(null);
        brirotoView.getExpireTime().setOnClickListener(null);
        if (this.message.incoming) {
            brirotoView.getBrirotoIcon().setOnClickListener(null);
            setButtonVisibility(View.VISIBLE);
            brirotoView.getBrirotoButton()
                    .setTextColor(getActivity().getResources().getColor(R.color.new_chat_bubble_quote_border_color));
        } else {
            View.OnClickListener startMapNewRequestOnClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((ConversationActivity) getActivity()).startBrirotoRequest();

                }
            };
            brirotoView.getBrirotoIcon().setOnClickListener(startMapNewRequestOnClick);
            setButtonVisibility(View.GONE);
        }
    }

    @Override
    public final List<View> getViews() {
        return Collections.<View>singletonList(bubble.container);
    }

    /**
     * Button and divider are always toggled together.
     */
    private void setButtonVisibility(final int visibility) {
        brirotoView.getBrirotoButton().setVisibility(visibility);
        brirotoView.getBrirotoDivider().setVisibility(visibility);
    }
}
