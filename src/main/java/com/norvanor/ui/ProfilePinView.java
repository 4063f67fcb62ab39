/*
 * Shows a PIN on a profile screen, either the user's own or a friend's, and prompts the user to
 * create or buy a custom PIN when none exists. The constructor inflates view_profile_pin into this
 * layout. onFinishInflate looks up each child and wires its clicks. setState then chooses which
 * children are visible for one PinState value. setPin and setTitle change only text, so visibility
 * follows only after the next setState call, and the pin should be set first because several
 * states check whether it is empty. The create, subscription and shop screens are reached from the
 * not-created text through unlockAction, from the friend label and link, and from the free-create
 * title.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.CustomPinCreateActivity;
import com.norvanor.ui.activities.CustomPinSubscriptionActivity;
import com.norvanor.util.UiUtils;

/**
 * Profile PIN view
 * Internally implements a state machine where each state reflects one of the views used to
 * create/display custom pins
 */
public final class ProfilePinView extends LinearLayout {

    /** "Not created" state view **/
    private TextView pinNotCreatedView;
    /** overall pin layout **/
    private View pinLayout;
    /** pin title **/
    private TextView titleView;
    /** text view displaying the pin **/
    private TextView pinTextView;
    /** On click listener for the share pin button **/
    private View.OnClickListener shareClickListener;
    /** The share pin button **/
    private ImageButton sharePinButton;
    /** custom pin label for friends **/
    private TextView friendLabel;
    /** link label for friends **/
    private TextView friendLabelLink;
    /**
     * Shown together with the progress bar, and only in OWN_CUSTOM_PIN_RESTORING.
     */
    private TextView restoringTextView;
    /**
     * Copies the current pin to the clipboard; visible in OWN_PIN,
     * OWN_CUSTOM_PIN_SUBSCRIBED_CREATED and FRIEND_CUSTOM_PIN_NO_ADD.
     */
    private ImageButton copyPinButton;
    /** progress bar shown while restoring **/
    private ProgressBar progressBar;
    /** profile pin icon **/
    private ImageView profileIcon;
    /** current state of the profile view **/
    private PinState state;
    /**
     * Context passed to the constructor; it is used to start every screen and must be an Activity
     * for the copy snackbar, because it is cast there.
     */
    private Context context;
    /** current pin **/
    private String pin = "";

    /**
     * Runs when the not-created text is tapped; isSatisfied both decides and acts, reading the
     * vanity pin entitlement from the data model and starting the matching screen.
     */
    private ConditionalMonitor unlockAction = new ConditionalMonitor() {

        @Override
        protected boolean isSatisfied() throws ObservableException {
            // Stays true for both known entitlement values, even when the shop launch fails and
            // the failure is only logged.
            boolean isSatisfied = true;
            // entitled users go to the subscription screen, others to the create screen or the shop
            BbmdsModel bbmdsModel = Alaskaki.getDataModel();
            BbmdsModel.VanityPinState pinStatus = bbmdsModel.getVanityPinEntitlement();
            if (pinStatus == BbmdsModel.VanityPinState.ENTITLED) {
                // The intent is built with the application context but started from this view's
                // context.
                Intent subscriberIntent = new Intent(Alaskaki.getInstance().getApplicationContext(), CustomPinSubscriptionActivity.class);
                context.startActivity(subscriberIntent);
            } else if (pinStatus == BbmdsModel.VanityPinState.NOT_ENTITLED) {
                // Not entitled: opens the create screen when the free custom pin feature is on,
                // otherwise views the shop item by URI.
                if (UiUtils.isFreeCustomPinEnabled()) {
                    Intent createIntent = new Intent(context, CustomPinCreateActivity.class);
                    context.startActivity(createIntent);
                } else {
                    // If no activity handles the URI, ActivityNotFoundException is caught and only
                    // a warning is logged, so the tap has no visible effect.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bbm://shop/item/custom_pin"));
                    try {
                        context.startActivity(intent);
                    } catch (IllegalStateException exception) {
                        Logger.error(exception);
                    } catch (ActivityNotFoundException exception) {
                        Logger.warn("Unable to launch custom pin");
                    }
                }
            } else {
                // Any other entitlement value, including null, opens nothing and reports to the
                // monitor that the condition is not met.
                isSatisfied = false;
            }
            return isSatisfied;
        }
    };

    /**
     * The state field starts at OWN_CUSTOM_PIN_NOT_SUBSCRIBED, but no visibility is applied until
     * setState is called.
     */
    public ProfilePinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.state = PinState.OWN_CUSTOM_PIN_NOT_SUBSCRIBED;
        // Android calls onFinishInflate only when this view itself is inflated from XML; if the
        // view is built in code, the child fields stay null and the null checks in setState,
        // setPin and setTitle skip them.
        LayoutInflater.from(context).inflate(R.layout.view_profile_pin, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pinLayout = findViewById(R.id.custom_pin_layout);

        pinNotCreatedView = (TextView) findViewById(R.id.pin_not_created_textview);
        pinNotCreatedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the entitlement check and the screen launch held in unlockAction.
                unlockAction.start();
            }
        });

        restoringTextView = (TextView) findViewById(R.id.pin_restoring_textview);

        titleView = (TextView) findViewById(R.id.pin_title_label);

        pinTextView = (TextView) findViewById(R.id.pin_textview);

        // Share Button
        sharePinButton = (ImageButton) findViewById(R.id.share_pin_button);
        sharePinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the listener at click time, so setShareButtonClickListener can be called
                // after inflation; while it is null, taps do nothing.
                if (shareClickListener != null) {
                    shareClickListener.onClick(v);
                }
            }
        });

        // Copy Button
        copyPinButton = (ImageButton) findViewById(R.id.copy_pin_button);
        copyPinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is copied while the pin is empty.
                if (pinTextView != null && !pin.isEmpty()) {
                    // The own PIN is copied in upper case, so "ab12cd34" becomes "AB12CD34";
                    // custom and friend pins are copied exactly as stored.
                    String displayPin = (state == PinState.OWN_PIN) ? pin.toUpperCase() : pin;
                    ClipData dataToCopy = ClipData.newPlainText("simple text", displayPin);
                    UiUtils.setClipboardData(context, dataToCopy);
                    UiUtils.showSnackbarWithDuration((Activity) context, context.getResources().getString(R.string.pin_copied), -1);
                }
            }
        });

        profileIcon = (ImageView) findViewById(R.id.profile_pin_icon_view);

        // friend view
        friendLabel = (TextView) findViewById(R.id.custom_pin_friend_label);

        // free cpin feature, update the text
        if (UiUtils.isFreeCustomPinEnabled()) {
            // The free feature flag is read only once, here, so the friend label keeps whichever
            // text and click behaviour it had at inflation.
            friendLabel.setText(R.string.custom_pin_friends_ad_text_v2);
            friendLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            friendLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent createIntent = new Intent(getContext(), CustomPinCreateActivity.class);
                    context.startActivity(createIntent);
                }
            });
        }

        friendLabelLink = (TextView) findViewById(R.id.custom_pin_friend_label_link);
        // Unlike the friend label, the link reads the free flag on every tap: it opens the create
        // screen when the flag is on, otherwise the shop URI, with the same logged fallbacks as
        // unlockAction.
        friendLabelLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UiUtils.isFreeCustomPinEnabled()) {
                    Intent createIntent = new Intent(context, CustomPinCreateActivity.class);
                    context.startActivity(createIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bbm://shop/item/custom_pin"));
                    try {
                        context.startActivity(intent);
                    } catch (IllegalStateException exception) {
                        Logger.error(exception);
                    } catch (ActivityNotFoundException exception) {
                        Logger.warn("Unable to launch custom pin");
                    }
                }
            }
        });

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.custom_pin_progress);
    }

    /**
     * Set the title of the view. Note - does not force state.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Set the pin text. Note - does not force state.
     */
    public void setPin(String text) {
        // The pin is stored only when the text view exists, so a call made before inflation is
        // lost and the copy button sees an empty pin.
        if (pinTextView != null) {
            pin = text;
            pinTextView.setText(pin);
        }
    }

    /**
     * Set the share button click listener
     */
    public void setShareButtonClickListener(OnClickListener listener) {
        // The share button's own handler reads this field on each tap.
        shareClickListener = listener;
    }

    /**
     * Set the state, which also determines which fields are visible
     */
    public void setState(PinState state) {

        // Stored before any view changes, so getState and the copy button see the new state even
        // in the branch that leaves the views as they are.
        this.state = state;

        Logger.info("ProfilePinViewsetting profile state:" + state.toString());
        // Reset the title to its default text, color and no click action
        if (titleView != null) {
            // Every state first restores the default title text and colour and removes the title's
            // click action, undoing the free-create title that only the fall-through branch sets.
            setTitle(context.getString(R.string.custom_pin_activity_title));
            titleView.setOnClickListener(null);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.profile_header_field_desc_color));
        }
        switch (this.state) {
            case DISABLE:
                // DISABLE hides every child.
                setViewVisible(pinLayout, View.GONE);
                setViewVisible(titleView, View.GONE);
                setViewVisible(pinTextView, View.GONE);
                setViewVisible(copyPinButton, View.GONE);
                setViewVisible(sharePinButton, View.GONE);
                setViewVisible(pinNotCreatedView, View.GONE);
                setViewVisible(friendLabel, View.GONE);
                setViewVisible(friendLabelLink, View.GONE);
                setViewVisible(restoringTextView, View.GONE);
                setViewVisible(progressBar, View.GONE);
                setViewVisible(profileIcon, View.GONE);
                break;

            case OWN_CUSTOM_PIN_NOT_SUBSCRIBED:
                setViewVisible(pinLayout, View.GONE);
                setViewVisible(titleView, View.GONE);
                setViewVisible(pinLayout, View.GONE);
                setViewVisible(pinTextView, View.GONE);
                setViewVisible(copyPinButton, View.GONE);
                setViewVisible(sharePinButton, View.GONE);
                // The not-created text appears only when the pin is empty and the free feature is
                // off. For example, pin "" with the feature off shows it, while any non-empty pin
                // hides it.
                setViewVisible(pinNotCreatedView, TextUtils.isEmpty(pin) && !UiUtils.isFreeCustomPinEnabled() ? View.VISIBLE : View.GONE);
                setViewVisible(friendLabel, View.GONE);
                setViewVisible(friendLabelLink, View.GONE);
                setViewVisible(restoringTextView, View.GONE);
                setViewVisible(progressBar, View.GONE);
                setViewVisible(profileIcon, View.GONE);
                break;

            // The own PIN and a created custom PIN share one layout: title, pin, copy and share
            // are all visible.
            case OWN_PIN:
            case OWN_CUSTOM_PIN_SUBSCRIBED_CREATED:
                setViewVisible(titleView, View.VISIBLE);
                setViewVisible(pinLayout, View.VISIBLE);
                setViewVisible(pinTextView, View.VISIBLE);
                setViewVisible(copyPinButton, View.VISIBLE);
                setViewVisible(sharePinButton, View.VISIBLE);
                setViewVisible(pinNotCreatedView, View.GONE);
                setViewVisible(friendLabel, View.GONE);
                setViewVisible(friendLabelLink, View.GONE);
                setViewVisible(restoringTextView, View.GONE);
                setViewVisible(progressBar, View.GONE);
                setViewVisible(profileIcon, View.GONE);
                break;

            // Same as the own-PIN layout except that the share button is hidden.
            case FRIEND_CUSTOM_PIN_NO_ADD:
                setViewVisible(titleView, View.VISIBLE);
                setViewVisible(pinTextView, View.VISIBLE);
                setViewVisible(copyPinButton, View.VISIBLE);
                setViewVisible(pinLayout, View.VISIBLE);
                setViewVisible(sharePinButton, View.GONE);
                setViewVisible(pinNotCreatedView, View.GONE);
                setViewVisible(friendLabel, View.GONE);
                setViewVisible(friendLabelLink, View.GONE);
                setViewVisible(restoringTextView, View.GONE);
                setViewVisible(progressBar, View.GONE);
                setViewVisible(profileIcon, View.GONE);
                break;

            // Only the restoring text and the progress bar are visible.
            case OWN_CUSTOM_PIN_RESTORING:
                setViewVisible(titleView, View.GONE);
                setViewVisible(pinLayout, View.GONE);
                setViewVisible(pinTextView, View.GONE);
                setViewVisible(copyPinButton, View.GONE);
                setViewVisible(sharePinButton, View.GONE);
                setViewVisible(pinNotCreatedView, View.GONE);
                setViewVisible(friendLabel, View.GONE);
                setViewVisible(friendLabelLink, View.GONE);
                setViewVisible(restoringTextView, View.VISIBLE);
                setViewVisible(progressBar, View.VISIBLE);
                setViewVisible(profileIcon, View.GONE);
                break;

            case OWN_CUSTOM_PIN_SUBSCRIBED_NOT_CREATED:
                // log and keep the current views if a cpin already exists
                if (!TextUtils.isEmpty(pin)) {
                    Logger.warn("ProfilePinViewtry to show cpin not created view when cpin is not null");
                    break;
                }
                // fall through when no cpin exists
            default:
                // Reached by falling through from OWN_CUSTOM_PIN_SUBSCRIBED_NOT_CREATED with an
                // empty pin; the not-created text is set in one of the two branches below.
                setViewVisible(titleView, View.GONE);
                setViewVisible(pinLayout, View.VISIBLE);
                setViewVisible(pinTextView, View.GONE);
                setViewVisible(copyPinButton, View.GONE);
                setViewVisible(sharePinButton, View.GONE);
                setViewVisible(friendLabel, View.GONE);
                setViewVisible(friendLabelLink, View.GONE);
                setViewVisible(restoringTextView, View.GONE);
                setViewVisible(progressBar, View.GONE);
                setViewVisible(profileIcon, View.GONE);
                // free cpin feature, if enabled show clickable title instead of not created link textview
                if (UiUtils.isFreeCustomPinEnabled()) {
                    setViewVisible(titleView, View.VISIBLE);
                    setViewVisible(pinNotCreatedView, View.GONE);

                    if (titleView != null) {
                        setViewVisible(pinLayout, View.VISIBLE);
                        titleView.setText(R.string.custom_pin_free_create);
                        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
                        titleView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rereads the flag on each tap and falls back to the shop URI if
                                // the feature has been turned off since setState ran.
                                if (UiUtils.isFreeCustomPinEnabled()) {
                                    Intent createIntent = new Intent(context, CustomPinCreateActivity.class);
                                    context.startActivity(createIntent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bbm://shop/item/custom_pin"));
                                    try {
                                        context.startActivity(intent);
                                    } catch (IllegalStateException exception) {
                                        Logger.error(exception);
                                    } catch (ActivityNotFoundException exception) {
                                        Logger.warn("Unable to launch custom pin");
                                    }
                                }


                            }
                        });
                    }
                } else {
                    // When the not-created view is missing, pinLayout stays visible with the title
                    // hidden, as set above.
                    if (pinNotCreatedView != null) {
                        setViewVisible(pinLayout, View.GONE);
                        setViewVisible(titleView, View.GONE);
                        setViewVisible(pinNotCreatedView, View.VISIBLE);
                        pinNotCreatedView.setText(Alaskaki.getInstance().getString(R.string.custom_pin_not_subscribed));
                    }
                }
                break;
        }
    }

    /**
     * Get the state
     * @return PinState
     */
    public PinState getState() {
        return state;
    }

    /**
     * Skips null views, so setState works before inflation and with layouts that lack some
     * children.
     */
    private static void setViewVisible(View view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    /**
     * State enumerator
     *
     */
    public static enum PinState {
        OWN_PIN,
        OWN_CUSTOM_PIN_NOT_SUBSCRIBED,
        /**
         * Shows the create or not-subscribed prompt only while the pin is empty.
         */
        OWN_CUSTOM_PIN_SUBSCRIBED_NOT_CREATED,
        OWN_CUSTOM_PIN_SUBSCRIBED_CREATED,
        /** Performing a restore operation **/
        OWN_CUSTOM_PIN_RESTORING,
        /**
         * A friend's pin: it can be copied but not shared.
         */
        FRIEND_CUSTOM_PIN_NO_ADD,
        /** Hides all views **/
        DISABLE,
    }
}
