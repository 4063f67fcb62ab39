/*
 * Shows a preview of a message that a partner app asks to post as the user's personal message, and
 * broadcasts it when the user taps send. onCreate binds the views, enters the loading state and
 * builds the toolbar. It then checks the appId and message extras, and any failure ends in an
 * error dialog. For a valid request it starts a condition that watches the partner app's state,
 * then reveals the preview or shows an error once the trust level is settled; the user's name,
 * avatar and the current time fill the preview straight away. The send button calls sendMessage,
 * which reads the text back from the preview view.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.PartnerAppTracker;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

public class ShareToFeedActivity extends BaliChildActivity {
    private TextView addedBy;
    private ImageView partnerIcon;
    private TextView partnerName;
    private View progressBar;
    private View shareContentContainer;
    private LinkifyTextView shareText;
    private TextView shareDisplayName;
    private TextView shareDate;
    private AvatarView userAvatar;
    private View loadingContainer;
    private View infoContainer;
    private TextView promptView;
    private TextView loadingText;

    /**
     * Sends exactly what shareText displays. onCreate set that to the message wrapped in double
     * quotes, so a message hi is broadcast with both quote marks included. When shareText is null
     * nothing is sent, but the activity still finishes. Unlike the cancel button, this path sets
     * no result before finishing.
     */
    public void sendMessage(View v) {
        String text;
        if (this.shareText != null) {
            text = this.shareText.getText().toString();
            BbmdsModel model = Alaskaki.getDataModel();
            model.sendRequest(BbmdsModel.DefaultModel.personalMessageBroadcast(text));
        }
        finish();
        showLoading();
    }

    /**
     * Hides the loading container before the dialog is shown. Cancelling the dialog
     * finishes the activity.
     */
    private void showErrorDialog(int errorDialogRes) {
        this.loadingContainer.setVisibility(View.GONE);
        PartnerAppUtils.showCancelableDialog(this, getString(R.string.partner_app_invalid_request_dialog), getString(errorDialogRes), new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                ShareToFeedActivity.this.finish();
            }
        });
    }

    /**
     * Shows the progress state and keeps the info and share content laid out but
     * invisible. Those two views are revealed once the partner app checks out.
     */
    private void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.loadingText.setText(R.string.sticker_store_store_loading);
        this.loadingContainer.setVisibility(View.VISIBLE);
        this.promptView.setVisibility(View.VISIBLE);
        this.infoContainer.setVisibility(View.INVISIBLE);
        this.shareContentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId;
        boolean hasToolbar = false;
        // setContentView must come before every findViewById below. Each lookup is kept in a field
        // so the toolbar callbacks, the partner condition and sendMessage can reach the views
        // later.
        setContentView(R.layout.activity_share_to_feed);
        this.addedBy = (TextView) findViewById(R.id.pa_added_by);
        this.shareContentContainer = findViewById(R.id.pa_share_content_container);
        this.loadingText = (TextView) findViewById(R.id.pa_loading_container_text);
        this.progressBar = findViewById(R.id.pa_progress_bar);
        this.loadingContainer = findViewById(R.id.pa_loading_container);
        this.promptView = (TextView) findViewById(R.id.pa_prompt);
        this.infoContainer = findViewById(R.id.pa_info_container);
        this.partnerIcon = (ImageView) findViewById(R.id.partner_app_icon);
        this.partnerName = (TextView) findViewById(R.id.partner_app_name);
        this.userAvatar = (AvatarView) findViewById(R.id.user_avatar);
        this.shareText = (LinkifyTextView) findViewById(R.id.share_text);
        this.shareDisplayName = (TextView) findViewById(R.id.share_display_name);
        this.shareDate = (TextView) findViewById(R.id.share_date);
        // Entering the loading state before any check means an early error dialog finds
        // loadingContainer already bound and visible, ready for showErrorDialog to hide it.
        showLoading();
        ButtonToolbar buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        if (buttonToolbar != null) {
            buttonToolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_DEFAULT);
            buttonToolbar.setTitle(getResources().getString(R.string.share));
            buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Logger.info("buttonToolbar Negative Button Clicked", ShareToFeedActivity.class);
                    // Cancelling reports RESULT_CANCELED to the caller.
                    ShareToFeedActivity.this.setResult(Activity.RESULT_CANCELED);
                    ShareToFeedActivity.this.finish();
                }
            });
            buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.send));
            buttonToolbar.setPositiveButtonEnabled(true);
            buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Logger.info("buttonToolbar positive Button Clicked", ShareToFeedActivity.class);
                    ShareToFeedActivity.this.sendMessage(view);
                }
            });
            // hasToolbar becomes true only when a toolbar exists. Without a toolbar there is no send
            // button, so the request ends in an error dialog.
            hasToolbar = true;
        }
        if (!hasToolbar) {
            showErrorDialog(R.string.filetransfer_abort_generalfailure);
            return;
        }
        // Both extras come from the launching intent. appId is checked first, so a request that
        // lacks both gets the not-registered message rather than the invalid-request one.
        final String message = getIntent().getExtras().getString("message");
        appId = getIntent().getExtras().getString("appId");
        if (TextUtils.isEmpty(appId)) {
            showErrorDialog(R.string.partner_app_not_registered_dialog_title);
        } else if (TextUtils.isEmpty(message)) {
            showErrorDialog(R.string.partner_app_invalid_request_dialog);
        } else {
            // The tracker is bound to the partner's appId here. appId is reused further down to
            // hold the local user's URI, after the tracker already has the partner id.
            final PartnerAppTracker partnerAppTracker = new PartnerAppTracker(appId);
            // Satisfied once the partner app's trust level is known.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    AppInfo partnerAppInfo = partnerAppTracker.getState();
                    // While the trust level is MAYBE, the test returns false and touches no views.
                    // Once it holds any other value, one of the three outcomes below is shown and
                    // true is returned, whichever branch ran.
                    if (partnerAppInfo.trustLevel != TriState.MAYBE) {
                        if (partnerAppInfo.trustLevel == TriState.NO) {
                            ShareToFeedActivity.this.showErrorDialog(R.string.partner_app_not_registered_dialog_title);
                        } else if (partnerAppInfo.isRegistered) {
                            ShareToFeedActivity.this.addedBy.setText(ShareToFeedActivity.this.getString(R.string.list_item_edit_added_by, new Object[]{""}));
                            // Showing infoContainer and shareContentContainer here ends the
                            // INVISIBLE state that showLoading set, and hiding loadingContainer
                            // removes the progress view.
                            ShareToFeedActivity.this.loadingContainer.setVisibility(View.GONE);
                            ShareToFeedActivity.this.infoContainer.setVisibility(View.VISIBLE);
                            ShareToFeedActivity.this.shareContentContainer.setVisibility(View.VISIBLE);
                            // The icon and the name are replaced only when the partner info
                            // supplies a non-empty value; otherwise the views keep what the layout
                            // gave them.
                            if (!TextUtils.isEmpty(partnerAppInfo.imagePath)) {
                                ShareToFeedActivity.this.partnerIcon.setImageDrawable(ImageUtil.createDrawableFromFile(partnerAppInfo.imagePath));
                            }
                            if (!TextUtils.isEmpty(partnerAppInfo.displayName)) {
                                ShareToFeedActivity.this.partnerName.setText(partnerAppInfo.displayName);
                            }
                        } else {
                            ShareToFeedActivity.this.showErrorDialog(R.string.partner_app_not_registered_dialog_title);
                        }
                        return true;
                    }
                    return false;
                }
            });
            // The preview is filled right after the condition starts, without waiting for the
            // partner check. It stays in the invisible container until the check reveals it, or it
            // is never seen if an error dialog follows.
            if (this.shareText != null) {
                this.shareText.setText("\"" + message + "\"");
            }
            BbmdsModel model = Alaskaki.getDataModel();
            appId = model.getLocalUri();
            UserProfile userProfile = model.getUser(appId);
            this.shareDisplayName.setText(ConversationText.rawName(userProfile));
            // The date shown is the current time when the screen is created, not a time carried by
            // the request.
            this.shareDate.setText(DateFormatUtils.formatTimestamp(this, System.currentTimeMillis(), 1));
            this.userAvatar.setContent(userProfile);
        }
    }
}
