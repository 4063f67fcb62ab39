/*
 * Builds a chat compose bar from an inflated layout: a text field with emoticon, send and voice
 * buttons, optional attachment buttons, a pane that previews a pending attachment, and a lower
 * pane that holds one panel at a time or gives way to the soft keyboard. Styled attributes read
 * once in the constructor decide which of these pieces appear. Two observable monitors started at
 * the end of the constructor keep the send/voice flipper and the timer icon in step with the
 * hasText, attachmentShown and timebombState values, and release stops them again. setLowerPanel
 * does most switching of lowerPanelMode: it hides or shows the IME, fills the lower pane and tells
 * the visibility listener, while keyboard callbacks from EmoticonPanelViewLayout also change the
 * mode and the shared panel height. Host code gets clicks and supplies panels through
 * ActionListener.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Sticker;
import com.norvanor.log.Logger;
import com.norvanor.thirdparty.android.widget.BbmViewFlipper;
import com.norvanor.ui.views.EphemeralPicker;
import com.norvanor.ui.views.MessageOptionsView;
import com.norvanor.ui.views.VoiceRecorderButton;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.ViewVisibilityUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * View that renders the text input field and attachment mechanisms.
 * <p>
 * This view consists of the following areas, ordered from top to bottom:
 * - The attachment view for the attachment that we are sending.
 * - The text input area
 *     - The emoticon button (optional)
 *     - The main text input area
 *     - The send button / voice recorder button (optional)
 * - The row of extra attachments (optional)
 * - Below it, the lower panel is positioned.
 *   It contains one of the following:
 *      - Nothing (hidden)
 *      - Keyboard (e.g. after a click on the main text input)
 *      - Emoticon picker (pressing the emoticon button)
 *      - Timebomb picker
 *      - Briroto view
 *      - Attachment panel
 */
public final class EmoticonInputPanel extends LinearLayout
        implements EmoticonPanelViewLayout.KeyboardHeightListener, EmoticonPicker.EmoticonPickerListener {

    /**
     * Height of the lower pane, shared by every instance because it is static; 0 means not loaded
     * yet, getPanelHeight then fills it from a dimension resource, and onKeyboardHeight overwrites
     * it with the measured keyboard height, clamped to a minimum.
     */
    private static int cachedPanelHeight;
    /**
     * Row of extra attachment buttons; shown only when attribute 2 enables it, hidden while the
     * Emoticon panel is open and made visible again when that panel is left under the
     * keepEmoticonPanelOpen or sticker-and-row condition.
     */
    public final View extendedRow;
    private final VoiceRecorderButton voiceButton;
    /**
     * Child 0 holds the voice recorder button and child 1 the send button; the constructor and
     * resetVoiceSend pin it to child 1 when voice send is off.
     */
    public final BbmViewFlipper voiceSendFlipper;
    public final ImageButton dropboxButton;
    public final ImageButton groupEventButton;
    public final ImageButton groupListButton;
    private final View container;
    public final View timebombDivider;
    public final MessageOptionsView optionsButton;
    public final ImageButton priorityButton;
    public final ImageButton brirotoButton;
    public final ImageButton fileButton;
    /**
     * Not final because release sets it to null.
     */
    public MessageOptionsView timebombButton;
    /**
     * When set, leaving the Emoticon panel restores the extended row and the normal pane height,
     * as also happens when both the sticker picker and the attachment row are enabled.
     */
    public boolean keepEmoticonPanelOpen = false;
    /**
     * Read by sendButtonUpdater; while false the flipper is never moved to the voice child.
     */
    public boolean voiceSendEnabled = false;
    public boolean attachmentRowEnabled = false;
    /**
     * Host callbacks; may be null, and most call sites check for that before calling.
     */
    ActionListener actionListener;
    /**
     * True when the field holds any characters, spaces included; drives the send/voice flipper,
     * the picker mode of the emoticon pager and the label of the timer panel's button.
     */
    ObservableValue<Boolean> hasText;
    /**
     * True between showAttachmentView and hideAttachmentView; read by sendButtonUpdater,
     * isAttachmentVisible and the Emoticon and Timebomb cases of setLowerPanel.
     */
    ObservableValue<Boolean> attachmentShown;
    /**
     * Listener that will be notified about the voice recording events.
     */
    private VoiceRecorderButton.RecordingListener voiceRecordingListener;
    /**
     * Told after each mode change made through setLowerPanel whether the lower pane area is now in
     * use.
     */
    private LowerPanelVisibilityListener lowerPanelVisibilityListener;
    /**
     * Current use of the area below the field. KeyboardShowing is set after setLowerPanel asks for
     * the soft input, and Keyboard is set once onKeyboardHeight reports the keyboard.
     */
    private LowerPanelMode lowerPanelMode = LowerPanelMode.None;
    /**
     * Starts from attribute 1; decides whether the emoticon pager offers stickers and, together
     * with attachmentRowEnabled, whether the extended row comes back after the Emoticon panel
     * closes.
     */
    private boolean hasStickerPicker = false;
    /**
     * Host-built panel currently placed in the lower pane for Briroto or Attachment mode; it is
     * deactivated before another host panel takes its place.
     */
    private ContextAwareLayout activeLowerView;
    /**
     * Weak so that only the attachment pane keeps the view alive; isAttachmentVisible reads its
     * image view through it.
     */
    private WeakReference<AttachmentView> attachmentViewRef;
    /**
     * Newline-on-Enter override flag; the key listener lets Enter reach the field only when this
     * and the setup config flag are both true.
     */
    private boolean keyboardEnterAsNewLine = false;
    /**
     * Mirrors the last setAttachmentShowing call; while true, setSendButtonClickable keeps the
     * send button clickable whatever the text.
     */
    private boolean attachmentShowing = false;
    /**
     * True while messageOptionsFlipper shows child 1, the row of message options.
     */
    private boolean optionsFlipped = false;
    /**
     * Chooses between the options-icon role and the timer or priority role of optionsButton in
     * updateOptionsButton.
     */
    private boolean showOptionsIcon = false;
    private boolean emoticonButtonVisible = true;
    /**
     * When true, starting a voice recording clears any timer value.
     */
    private boolean timeBombAllowed = true;
    /**
     * Observable priority flag toggled by the priority button and cleared by resetOptions.
     */
    private MutableValue<Boolean> highPriority = new MutableValue<>(false);
    private ImageButton clearButton;
    /**
     * Soft so the pager can be reclaimed under memory pressure; getEmoticonStickerPager rebuilds
     * it when the reference has been cleared.
     */
    private SoftReference<EmoticonStickerPager> emoticonStickerPagerRef = new SoftReference<>(null);
    private StickerPicker.StickerPickerListener stickerPickerListener = null;
    private View.OnClickListener onCartClickedListener = null;
    private final ImageButton cameraButton;
    public final ImageButton moreButton;
    private final ImageButton pictureButton;
    private SendEditText messageInput;
    private final ImageView emoticonButton;
    private final ImageView sendButton;
    private final BbmViewFlipper messageOptionsFlipper;
    private final FrameLayout attachmentPane;
    private final FrameLayout lowerPane;
    /**
     * Starts at NoValueSet; the constructor moves it to Hide when attribute 3 is false.
     */
    private ObservableValue<TimebombState> timebombState = new ObservableValue<>(TimebombState.NoValueSet);
    /**
     * Keeps hasText current and recomputes whether the send button is enabled after every edit.
     */
    private TextWatcher messageTextWatcher = new TextWatcher() {

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // hasText uses the raw text but the send check uses the trimmed text, so a field of
            // only spaces sets hasText true while the send button stays disabled unless a visible
            // attachment is showing.
            hasText.setValue(!TextUtils.isEmpty(s.toString()));
            final boolean enable = (attachmentShowing && isAttachmentVisible()) || !StringUtils.trim(s.toString()).isEmpty();
            sendButton.setEnabled(enable);
            sendButton.setClickable(enable);
        }
    };
    /**
     * Shared by timebombButton and by optionsButton while the latter shows the timer icon; the
     * action depends on the current timebomb state.
     */
    private View.OnClickListener timebombOrOptionsClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View v) {
            // Both usable states toggle the timer panel; opening goes through ephemeralCheck,
            // which waits for the entitlement to be known before acting.
            if (timebombState.get() == TimebombState.NoValueSet || timebombState.get() == TimebombState.ValueSet) {
                if (lowerPanelMode == LowerPanelMode.Timebomb) {
                    setLowerPanel(LowerPanelMode.Keyboard);
                } else {
                    ephemeralCheck.start();
                }
            } else if (timebombState.get() == TimebombState.OtherPartyUnSupported) {
                UiUtils.showToastFromResource(R.string.ephemeral_picker_disabled);
            } else if (timebombState.get() == TimebombState.EnterpriseDisabled) {
                Passphrases.showEntitlementDialog((Activity) getContext(), BbmdsModel.FeatureKey.EPHEMERAL);
            } else {
                // reset the clicked state on gray out
                v.setSelected(false);
            }
        }
    };
    /**
     * Flips the observable priority flag and the selected state of the priority button.
     */
    private View.OnClickListener priorityClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View v) {
            setHighPriority(!highPriority.getValue());
        }
    };
    /**
     * Flips messageOptionsFlipper between its two children, picking slide directions from the new
     * state, e.g. moving to child 1 slides the new child in from the bottom and the old one out at
     * the top.
     */
    private View.OnClickListener optionsClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View v) {
            optionsFlipped = !optionsFlipped;
            messageOptionsFlipper.setInAnimation(getContext(), optionsFlipped ? R.anim.slide_in_bottom : R.anim.slide_in_top);
            messageOptionsFlipper.setOutAnimation(getContext(), optionsFlipped ? R.anim.slide_out_top : R.anim.slide_out_bottom);
            messageOptionsFlipper.setDisplayedChild(!optionsFlipped ? 0 : 1);
            optionsButton.setSelected(optionsFlipped);
        }
    };
    /**
     * Timer length passed to setTimebombState (minutes, by its parameter name); -1 marks no value.
     */
    private int timebombCount = -1;

    public EmoticonInputPanel(Context context) {
        this(context, null);
    }

    public EmoticonInputPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads attributes, inflates the layout, looks up every view and wires listeners, then starts
     * the monitors only after all the views they touch are assigned.
     */
    public EmoticonInputPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Default layout; attribute 10 may name another one, which must contain the same view ids
        // since every lookup below relies on them.
        int viewId = R.layout.view_bbm_input_panel;

        // The numeric indices refer to positions in R.styleable.EmoticonInputPanel and
        // must follow that array's order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EmoticonInputPanel, defStyle, 0);
        // Any exception while reading the layout id leaves the default layout in place.
        try {
            viewId = a.getResourceId(10, viewId);
        } catch (Exception e) {
            /* ignore */
        }

        // Inflating into this view makes the children reachable by findViewById below.
        LayoutInflater.from(context).inflate(viewId, this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        attachmentPane = (FrameLayout) findViewById(R.id.attachment_pane);
        lowerPane = (FrameLayout) findViewById(R.id.lower_pane);
        // Skipped in the layout editor preview, so the static height cache is not filled there.
        if (!isInEditMode()) {
            // set initial height
            lowerPane.getLayoutParams().height = getPanelHeight(getContext());
        }

        // consume all touch events
        lowerPane.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                // Returning true stops touches on the lower pane from reaching views behind it.
                return true;
            }
        });

        emoticonButton = (ImageView) findViewById(R.id.emoticon_button);
        // Created before the monitors start, since both monitors read these values.
        hasText = new ObservableValue<>(false);
        attachmentShown = new ObservableValue<>(false);

        sendButton = (ImageView) findViewById(R.id.send_button);
        voiceButton = (VoiceRecorderButton) findViewById(R.id.voice_button);
        voiceSendFlipper = (BbmViewFlipper) findViewById(R.id.voice_send_Flipper);
        messageOptionsFlipper = (BbmViewFlipper) findViewById(R.id.message_options_flipper);
        timebombButton = (MessageOptionsView) findViewById(R.id.timebomb_button);
        timebombDivider = findViewById(R.id.timebomb_button_divider);
        pictureButton = (ImageButton) findViewById(R.id.attach_picture);
        cameraButton = (ImageButton) findViewById(R.id.attach_camera);
        brirotoButton = (ImageButton) findViewById(R.id.attach_briroto);
        fileButton = (ImageButton) findViewById(R.id.attach_file);
        moreButton = (ImageButton) findViewById(R.id.attach_more);
        dropboxButton = (ImageButton) findViewById(R.id.attach_dropbox);
        groupEventButton = (ImageButton) findViewById(R.id.attach_group_event);
        groupListButton = (ImageButton) findViewById(R.id.attach_group_list);
        extendedRow = findViewById(R.id.extended_row);
        priorityButton = (ImageButton) findViewById(R.id.message_priority_button);
        optionsButton = (MessageOptionsView) findViewById(R.id.message_options_button);
        container = findViewById(R.id.container);

        emoticonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                if (lowerPanelMode == LowerPanelMode.Emoticon) {
                    setLowerPanel(LowerPanelMode.Keyboard);
                } else {
                    setLowerPanel(LowerPanelMode.Emoticon);
                }
            }
        });

        // While recording, the emoticon button and text field are hidden, the flipper is stretched
        // to full width and the attachment buttons are disabled; finishing or cancelling reverses
        // each of these steps and then tells the outer listener.
        voiceButton.setListener(new VoiceRecorderButton.RecordingListener() {

            @Override
            public final void onRecordingStarted() {
                ViewVisibilityUtils.setViewVisibility(emoticonButton, View.GONE);
                ViewVisibilityUtils.setViewVisibility(messageInput, View.GONE);
                setVoiceSendLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // A new recording clears any timer value when time bombs are allowed.
                if (timeBombAllowed) {
                    setTimebombState(TimebombState.NoValueSet, -1);
                }
                if (voiceRecordingListener != null) {
                    voiceRecordingListener.onRecordingStarted();
                }
                setAttachmentBtnClick(false);
            }

            @Override
            public final void onRecordingFinished(File audioFile) {
                // Only logs the unexpected null; the steps below run anyway.
                if (messageInput == null) {
                    Crashlytics.logException(new RuntimeException("Called onFinishedRecording while messageInput is null"));
                }
                ViewVisibilityUtils.setViewVisibility(emoticonButton, View.VISIBLE);
                ViewVisibilityUtils.setViewVisibility(messageInput, View.VISIBLE);

                setVoiceSendLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                if (voiceRecordingListener != null) {
                    voiceRecordingListener.onRecordingFinished(audioFile);
                }
                setAttachmentBtnClick(true);
            }

            private void setVoiceSendLayoutParams(LayoutParams layoutParams) {
                if (voiceSendFlipper != null) {
                    voiceSendFlipper.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onRecordingCancelled() {
                ViewVisibilityUtils.setViewVisibility(emoticonButton, View.VISIBLE);
                ViewVisibilityUtils.setViewVisibility(messageInput, View.VISIBLE);

                setVoiceSendLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                if (voiceRecordingListener != null) {
                    voiceRecordingListener.onRecordingCancelled();
                }
                setAttachmentBtnClick(true);
            }

            @Override
            public final void onPermissionRequired(String text) {
                // Asks the host to build its more panel before passing the permission request on;
                // the returned panel is not used here.
                actionListener.createMorePanel();
                if (voiceRecordingListener != null) {
                    voiceRecordingListener.onPermissionRequired(text);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                if (actionListener != null) {
                    actionListener.onSendClicked();
                }
            }
        });
        // The timer button begins in its timer form with the state-dependent click handler.
        timebombButton.setOnClickListener(timebombOrOptionsClickListener);
        timebombButton.switchToTimer();

        optionsButton.setOnClickListener(optionsClickListener);
        priorityButton.setOnClickListener(priorityClickListener);
        pictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // The lower panel is closed before the host opens its own picture picker.
                closeLowerPanel();
                if (actionListener != null) {
                    actionListener.onPictureClicked();
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // Without a camera, a snackbar is shown and the lower panel stays as it is.
                if (!UiUtils.hasCameraFeature(getContext())) {
                    UiUtils.showSnackbarWithDuration((Activity) getContext(), getResources().getString(R.string.msg_no_camera_detected), Snackbar.LENGTH_SHORT);
                } else {
                    closeLowerPanel();
                    if (actionListener != null) {
                        actionListener.onCameraClicked();
                    }
                }
            }
        });
        brirotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // The Briroto panel toggles only when requestPermission returns true. Otherwise
                // nothing opens.
                if (PermissionUtils.requestPermission((Activity) getContext(), "android.permission.ACCESS_FINE_LOCATION", 31,
                        R.string.rationale_access_location)) {
                    // A second press on the button returns to the keyboard instead of reopening
                    // the panel.
                    if (lowerPanelMode == LowerPanelMode.Briroto) {
                        setLowerPanel(LowerPanelMode.Keyboard);
                    } else {
                        setLowerPanel(LowerPanelMode.Briroto);
                    }
                }
            }
        });
        fileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                closeLowerPanel();
                if (actionListener != null) {
                    actionListener.onFileClicked();
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // The more button toggles the Attachment panel the same way: a second press
                // returns to Keyboard mode.
                if (lowerPanelMode == LowerPanelMode.Attachment) {
                    setLowerPanel(LowerPanelMode.Keyboard);
                } else {
                    setLowerPanel(LowerPanelMode.Attachment);
                }
            }
        });
        dropboxButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                closeLowerPanel();
                if (actionListener != null) {
                    actionListener.onDropboxClicked();
                }
            }
        });
        groupListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                closeLowerPanel();
                if (actionListener != null) {
                    actionListener.onGroupListClicked();
                }
            }
        });
        groupEventButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(final View v) {
                closeLowerPanel();
                if (actionListener != null) {
                    actionListener.onGroupEventClicked();
                }
            }
        });

        CharSequence hintText;
        // Assigned only here, after the listeners above that refer to it have been created; they
        // run later, by which time it is set.
        messageInput = (SendEditText) findViewById(R.id.message_input_text);
        // keyboardEnterAsNewLine is still false at this point;
        // setKeyboardEnterAsNewLineOverrideAllowed updates field and flag later.
        messageInput.setKeyboardEnterAsNewLineOverrideAllowed(keyboardEnterAsNewLine);
        // Left and right focus moves point back to this panel instead of leaving it.
        messageInput.setNextFocusLeftId(getId());
        messageInput.setNextFocusRightId(getId());
        messageInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                // Touching the field on ACTION_DOWN switches to Keyboard mode, closing any other
                // lower panel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setLowerPanel(LowerPanelMode.Keyboard);
                }
                // returning true would prevent the onClick from being called
                return false;
            }
        });
        messageInput.setOnKeyListener(new View.OnKeyListener() {

            /**
             * Intercept the Enter key press to send the message.
             */
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both down and up so it never reaches the field, and sending
                // fires only on ACTION_DOWN, so one press sends once; with the newline override
                // and config both on, the down event returns false and reaches the field while the
                // up event is still consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //We should send message on keyboard enter, unless we are overriding that behaviour and we have enter as new line enabled
                        if (keyboardEnterAsNewLine && Alaskaki.getSetupConfig().isKeyboardEnterAsNewLine()) {
                            return false;
                        }
                        if (actionListener != null) {
                            actionListener.onSendClicked();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Index use by this code: 9 hint, 3 timer shown, 1 sticker picker, 0 voice send, 11
        // emoticon button, 2 attachment row, 12 container background, 13 send icon, and 4 to 8 the
        // picture, camera, briroto, file and more buttons.
        try {
            hintText = a.getText(9);
            messageInput.setHint(hintText);

            // With attribute 3 absent or false the timer is hidden, and the monitors then hide the
            // options controls unless the options icon is requested.
            if (!a.getBoolean(3, false)) {
                timebombState.setValue(TimebombState.Hide);
            }

            hasStickerPicker = a.getBoolean(1, false);

            voiceSendEnabled = a.getBoolean(0, false);

            // Hide VoiceRecorderButton if voiceSend is not enabled.
            if (!voiceSendEnabled) {
                // Showing child 1 shows the send button in place of the voice button.
                voiceSendFlipper.setDisplayedChild(1);
            }

            emoticonButtonVisible = a.getBoolean(11, true);
            emoticonButton.setVisibility(emoticonButtonVisible ? View.VISIBLE : View.GONE);

            messageInput.addTextChangedListener(messageTextWatcher);

            attachmentRowEnabled = a.getBoolean(2, false);
            extendedRow.setVisibility(attachmentRowEnabled ? View.VISIBLE : View.GONE);

            // The background attribute may be a drawable or a plain color; when no drawable comes
            // back it is read as a color with 0 as default.
            if (a.hasValue(12)) {
                Drawable drawable = a.getDrawable(12);
                if (drawable != null) {
                    ViewCompat.setBackground(container, drawable);
                } else {
                    container.setBackgroundColor(a.getColor(12, 0));
                }
            }

            if (a.hasValue(13)) {
                Drawable drawable = a.getDrawable(13);
                if (drawable != null) {
                    sendButton.setImageDrawable(drawable);
                }
            }

            // The per-button flags apply only when the row is enabled; otherwise the buttons keep
            // their layout visibility inside the hidden row.
            if (attachmentRowEnabled) {
                boolean hasCameraOption = a.getBoolean(5, false);
                boolean hasPictureOption = a.getBoolean(4, false);
                boolean hasBrirotoOption = a.getBoolean(6, false);
                boolean hasFileOption = a.getBoolean(7, false);
                boolean hasMoreOption = a.getBoolean(8, false);
                pictureButton.setVisibility(hasPictureOption ? View.VISIBLE : View.GONE);
                cameraButton.setVisibility(hasCameraOption ? View.VISIBLE : View.GONE);
                brirotoButton.setVisibility(hasBrirotoOption ? View.VISIBLE : View.GONE);
                fileButton.setVisibility(hasFileOption ? View.VISIBLE : View.GONE);
                moreButton.setVisibility(hasMoreOption ? View.VISIBLE : View.GONE);
            }
        } finally {
            // Recycled in finally so the typed array is returned even if a read throws.
            a.recycle();
        }

        // Clears the selected look of every toggle button before the first mode change.
        resetButtonSelection();

        sendButtonUpdater.start();
        timebombIconUpdater.start();
    }

    /**
     * Stops any recording in progress and clears the pressed look of the record control.
     */
    public final void resetVoiceRecorder() {
        VoiceRecorderButton button = voiceButton;
        button.stopRecording(true);
        button.btnRecord.setPressed(false);
    }

    /**
     * Enables or disables the options button and the attachment buttons together; voice recording
     * turns them off while it runs.
     */
    private void setAttachmentBtnClick(boolean value) {
        optionsButton.setEnabled(value);
        cameraButton.setEnabled(value);
        pictureButton.setEnabled(value);
        brirotoButton.setEnabled(value);
        fileButton.setEnabled(value);
        moreButton.setEnabled(value);
        groupEventButton.setEnabled(value);
        groupListButton.setEnabled(value);
    }

    /**
     * Stops both monitors, detaches listeners, hides the keyboard and drops timebombButton and
     * messageInput; afterwards, methods that use those two fields, such as setTimebombState or
     * setAttachmentShowing, find null.
     */
    public final void release() {
        sendButtonUpdater.stop();
        timebombIconUpdater.stop();

        if (clearButton != null) {
            clearButton.setOnClickListener(null);
            clearButton = null;
        }

        if (timebombButton != null) {
            timebombButton.setOnClickListener(null);
            timebombButton.removeAllViewsInLayout();
            timebombButton = null;
        }

        setVoiceRecordingListener(null);

        // The keyboard is hidden while the field still has a window token, before the reference is
        // dropped.
        if (messageInput != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

            messageInput.removeTextChangedListener(messageTextWatcher);
            messageInput.setOnTouchListener(null);
            messageInput = null;
        }
    }

    /**
     * Any exception from removing child views is logged and swallowed instead of reaching the
     * caller.
     */
    @Override
    public final void removeAllViews() {
        try {
            super.removeAllViews();
        } catch (Exception e) {
            Logger.error(e, "EmoticonInputPanel - removing views crash");
        }
    }

    /**
     * Same guard as removeAllViews, for the in-layout variant.
     */
    @Override
    public final void removeAllViewsInLayout() {
        try {
            super.removeAllViewsInLayout();
        } catch (Exception e) {
            Logger.error(e, "EmoticonInputPanel - removing all views in layout crash");
        }
    }

    /**
     * Loads the resource height only while the cache is 0, so a value stored by onKeyboardHeight
     * is kept from then on.
     */
    private static int getPanelHeight(final Context context) {
        if (cachedPanelHeight == 0) {
            cachedPanelHeight = (int) context.getResources().getDimension(R.dimen.input_panel_emoticon_picker_and_quick_share_pane_height);
        }
        return cachedPanelHeight;
    }

    /**
     * setLowerPanel calls this before selecting the one button that belongs to the new mode.
     */
    private void resetButtonSelection() {
        emoticonButton.setSelected(false);
        voiceButton.setSelected(false);
        sendButton.setSelected(false);
        timebombButton.setSelected(false);
        brirotoButton.setSelected(false);
        moreButton.setSelected(false);
        dropboxButton.setSelected(false);
        groupEventButton.setSelected(false);
        groupListButton.setSelected(false);
    }

    /**
     * Called by the emoticon picker; the code goes into the message field through
     * EmoticonPicker.insertEmoticon.
     */
    @Override
    public final void onEmoticonSelected(final String code) {
        // insert the selected emoticon code
        EmoticonPicker.insertEmoticon(messageInput, code);
    }

    /**
     * Null or empty code does nothing; otherwise the Emoticon panel opens and a sticker search
     * starts. Holding the pager in a local keeps the soft reference alive, so setLowerPanel adds
     * this same instance.
     */
    public final void searchEmoticons(String code) {
        EmoticonStickerPager emoticonStickerPager = getEmoticonStickerPager();
        if (!TextUtils.isEmpty(code)) {
            setLowerPanel(LowerPanelMode.Emoticon);
            if (emoticonStickerPager != null) {
                // replace any running search with one for the new code
                EmoticonStickerPager.StickerSearch stickerSearch = emoticonStickerPager.stickerSearch;
                // Any running search is stopped before the new monitor replaces it.
                if (stickerSearch.monitor != null) {
                    stickerSearch.monitor.stop();
                }
                stickerSearch.monitor = stickerSearch.new SearchMonitor(code);
                stickerSearch.monitor.start();
            }
        }
    }

    /**
     * Keeps the panel flag and the field's own override flag equal; needs messageInput, so not
     * usable after release.
     */
    public final void setKeyboardEnterAsNewLineOverrideAllowed(boolean allow) {
        keyboardEnterAsNewLine = allow;
        messageInput.setKeyboardEnterAsNewLineOverrideAllowed(allow);
    }

    public final void setStickerPickerListener(StickerPicker.StickerPickerListener listener) {
        stickerPickerListener = listener;
    }

    public final void setOnCartClickedListener(View.OnClickListener listener) {
        onCartClickedListener = listener;
    }

    /**
     * Read the next time the Emoticon panel opens, to choose the picker mode and the pager's
     * monitor state.
     */
    public final void setHasStickerPicker(boolean hasStickerPicker) {
        this.hasStickerPicker = hasStickerPicker;
    }

    /**
     * Opens the sticker panel on the pack just bought in the store.
     */
    public final void onStickerPackPurchased(String packId) {
        // Opening Emoticon mode places the pager in the lower pane, so the lookup below returns
        // that pager; if the mode was already Emoticon, the existing pager is returned.
        setLowerPanel(LowerPanelMode.Emoticon);
        getEmoticonStickerPager().selectStickerPack(packId);
    }

    /**
     * Returns the cached pager or builds one; its forwarding listeners read the panel's listener
     * fields at click time, so listeners set later still take effect.
     */
    private EmoticonStickerPager getEmoticonStickerPager() {
        EmoticonStickerPager pager = emoticonStickerPagerRef.get();
        if (pager == null) {
            pager = new EmoticonStickerPager(getContext());
            pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            pager.getEmoticonPicker().setEmoticonPickerListener(this);
            pager.setStickerPickerListener(new StickerPicker.StickerPickerListener() {

                @Override
                public void onStickerClicked(Sticker sticker, int stickerSize) {
                    if (stickerPickerListener != null) {
                        stickerPickerListener.onStickerClicked(sticker, stickerSize);
                    }
                }
            });
            pager.setOnCartClickedListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (onCartClickedListener != null) {
                        onCartClickedListener.onClick(v);
                    }
                }
            });

            // Only a soft reference is kept here; the lower pane holds the pager strongly while it
            // is shown.
            emoticonStickerPagerRef = new SoftReference<>(pager);
        }
        return pager;
    }

    /**
     * Any earlier attachment view is removed first, so at most one shows; the flags update even
     * when the layout has no attachment pane.
     */
    public final void showAttachmentView(AttachmentView attachmentView) {
        if (attachmentPane != null) {
            attachmentPane.removeAllViews();
            attachmentPane.setVisibility(View.VISIBLE);
            attachmentPane.addView(attachmentView);
            attachmentViewRef = new WeakReference<>(attachmentView);
        }
        attachmentShown.setValue(true);
        setAttachmentShowing(true);
    }

    /**
     * True when no attachment is shown; otherwise true only while the attachment's image view is
     * visible, which callers combine with attachmentShowing to decide whether sending is allowed.
     */
    private boolean isAttachmentVisible() {
        return !isAttachmentShown() || (attachmentViewRef != null && attachmentViewRef.get().imageView.getVisibility() == VISIBLE);
    }

    /**
     * Besides removing the view, clears the flags and resets priority, the options flipper and any
     * timer value through resetOptions.
     */
    public final void hideAttachmentView() {
        if (attachmentPane != null) {
            attachmentPane.removeAllViews();
            attachmentPane.setVisibility(View.GONE);
        }
        attachmentShown.setValue(false);
        // remove the image view so the GC can get it
        attachmentViewRef = null;
        setAttachmentShowing(false);
        resetOptions();
    }

    public final boolean isAttachmentShown() throws ObservableException {
        return attachmentShown.get();
    }

    /**
     * Gives optionsButton its role: with the timer not hidden it toggles the options flipper or
     * acts as the timer button; with the timer hidden it toggles priority or all option controls
     * disappear. The icon-type checks skip work when the role is unchanged.
     */
    private void updateOptionsButton() {
        if (timebombState.get() != TimebombState.Hide) {
            optionsButton.setVisibility(View.VISIBLE);
            timebombDivider.setVisibility(View.VISIBLE);
            if (showOptionsIcon && optionsButton.getIconType() != MessageOptionsView.IconType.OPTION) {
                optionsButton.setOnClickListener(optionsClickListener);
                if (optionsButton.iconType != MessageOptionsView.IconType.OPTION) {
                    optionsButton.iconType = MessageOptionsView.IconType.OPTION;
                    optionsButton.pinImage.setImageResource(R.drawable.selector_msg_settings);
                    optionsButton.pinText.setVisibility(View.VISIBLE);
                    optionsButton.timerText.setVisibility(View.GONE);
                }
                // In the options role the timer lives on timebombButton inside the flipper,
                // enabled unless the state is Disabled.
                timebombButton.setEnabled(timebombState.get() != TimebombState.Disabled);
            } else if (!showOptionsIcon && optionsButton.getIconType() != MessageOptionsView.IconType.TIMER) {
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(timebombOrOptionsClickListener);
                optionsButton.switchToTimer();
                optionsButton.setEnabled(timebombState.get() != TimebombState.Disabled);
                // Switching to the timer role folds the flipper back to child 0 and unselects the
                // button.
                if (optionsFlipped) {
                    optionsFlipped = false;
                    messageOptionsFlipper.setDisplayedChild(0);
                    optionsButton.setSelected(false);
                }
            }
        } else {
            if (showOptionsIcon && optionsButton.getIconType() != MessageOptionsView.IconType.PRIORITY) {
                optionsButton.setEnabled(true);
                optionsButton.setVisibility(View.VISIBLE);
                timebombDivider.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(priorityClickListener);
                if (optionsButton.iconType != MessageOptionsView.IconType.PRIORITY) {
                    optionsButton.iconType = MessageOptionsView.IconType.PRIORITY;
                    optionsButton.pinImage.setImageResource(R.drawable.selector_priority_message);
                    optionsButton.pinText.setVisibility(View.GONE);
                    optionsButton.timerText.setVisibility(View.GONE);
                }
                if (optionsFlipped) {
                    optionsFlipped = false;
                    messageOptionsFlipper.setDisplayedChild(0);
                    optionsButton.setSelected(false);
                }
            } else if (!showOptionsIcon && timebombState.get() == TimebombState.Hide) {
                priorityButton.setVisibility(View.GONE);
                timebombButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.GONE);
                timebombDivider.setVisibility(View.GONE);
                // Marking the icon type uninitialized lets a later options-icon request set up the
                // button again.
                optionsButton.iconType = MessageOptionsView.IconType.NOT_INITIALIZED;
            }
        }
    }

    /**
     * Picks the send or voice child and send clickability from hasText and attachmentShown. The
     * animations are set after the flip, so they shape the next flip: after showing send, the next
     * move back to voice slides in from the top.
     */
    private final ObservableMonitor sendButtonUpdater = new ObservableMonitor((byte) 0) {

        @Override
        protected final void evaluate() throws ObservableException {
            if (hasText.get() || attachmentShown.get()) {
                if (voiceSendEnabled) {
                    voiceSendFlipper.setDisplayedChild(1);
                    voiceSendFlipper.setInAnimation(getContext(), R.anim.slide_in_top);
                    voiceSendFlipper.setOutAnimation(getContext(), R.anim.slide_out_bottom);
                }
                setSendButtonClickable(true);
            } else {
                if (voiceSendEnabled) {
                    voiceSendFlipper.setDisplayedChild(0);
                    voiceSendFlipper.setInAnimation(getContext(), R.anim.slide_in_bottom);
                    voiceSendFlipper.setOutAnimation(getContext(), R.anim.slide_out_top);
                }
                setSendButtonClickable(false);
            }
        }
    };

    /**
     * Draws the timer state on whichever view carries the timer: optionsButton while its icon is
     * TIMER, else timebombButton, which is null after release.
     */
    private final ObservableMonitor timebombIconUpdater = new ObservableMonitor((byte) 0) {

        @Override
        protected final void evaluate() throws ObservableException {
            MessageOptionsView view;
            if (optionsButton.getIconType() == MessageOptionsView.IconType.TIMER) {
                view = optionsButton;
            } else {
                view = timebombButton;
            }

            if (view != null) {
                switch (timebombState.get()) {
                    case Disabled:
                    case EnterpriseDisabled:
                        view.setImageResource(R.drawable.ic_timer_disabled);
                        break;
                    // With no value set the icon is left as it is.
                    case NoValueSet:
                        break;
                    case ValueSet:
                        // Both views get the count, so whichever one carries the timer later shows
                        // the same number.
                        optionsButton.setValue(timebombCount);
                        timebombButton.setValue(timebombCount);
                        break;
                    case OtherPartyUnSupported:
                        view.setImageResource(R.drawable.ic_timed_message);
                        break;
                    default:
                        break;
                }
                // Runs on every evaluation, so a state change such as moving to Hide also lays out
                // the option buttons again.
                updateOptionsButton();
            }
        }
    };

    /**
     * Started from the timer click and stopped by closeLowerPanel; it acts once the entitlement is
     * known.
     */
    private final ConditionalMonitor ephemeralCheck = new ConditionalMonitor() {

        @Override
        protected final boolean isSatisfied() throws ObservableException {
            // Returns false while the entitlement is not known. Once it is known it returns
            // true after acting, either by showing the entitlement dialog or by opening the
            // timebomb panel.
            final BbmdsModel.FeatureEntitlement featureEntitlement =
                    Alaskaki.getDataModel().getFeatureEntitlement(BbmdsModel.FeatureKey.EPHEMERAL.toString());
            if (featureEntitlement.known) {
                if (featureEntitlement.disabled) {
                    Passphrases.showEntitlementDialog((Activity) getContext(), BbmdsModel.FeatureKey.EPHEMERAL);
                    timebombButton.setSelected(false);
                } else {
                    setLowerPanel(LowerPanelMode.Timebomb);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The count is written to both buttons whatever the state; callers pass -1 with NoValueSet to
     * clear it.
     */
    public final void setTimebombState(TimebombState timebombState, int timeOutMinutes) {
        this.timebombState.setValue(timebombState);
        Logger.debug("setTimebombState: %s", timebombState.toString(), getClass());
        timebombCount = timeOutMinutes;
        timebombButton.setValue(timebombCount);
        optionsButton.setValue(timebombCount);
    }

    public final TimebombState getTimebombState() {
        return timebombState.get();
    }

    public final boolean isTimebombValueSet() {
        return timebombState.get() == TimebombState.ValueSet;
    }

    public final int getTimebombCount() {
        return timebombCount;
    }

    public final void setOnActionClickedListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * KeyboardShowing and Keyboard also count as open.
     */
    public final boolean isLowerPanelOpen() {
        return lowerPanelMode != LowerPanelMode.None;
    }

    /**
     * Returns whether anything was closed. Stopping ephemeralCheck keeps a pending entitlement
     * wait from opening the timer panel after the user closed it.
     */
    public final boolean closeLowerPanel() {
        boolean ret = false;
        if (lowerPanelMode != LowerPanelMode.None) {
            setLowerPanel(LowerPanelMode.None);
            ephemeralCheck.stop();
            ret = true;
        }
        return ret;
    }

    public final LowerPanelMode getLowerPanelMode() {
        return lowerPanelMode;
    }

    /**
     * If Briroto is already open, setLowerPanel does nothing and the current view gets the
     * duration. The cast requires the active lower view to be the briroto view.
     */
    public final void setBrirotoWithDuration(int duration) {
        // If the host returns no Briroto panel, activeLowerView may still refer to an earlier host
        // panel.
        setLowerPanel(LowerPanelMode.Briroto);
        if (activeLowerView != null) {
            ((BrirotoPanel) activeLowerView)
                    .setDuration(duration);
        }
    }

    /**
     * With voiceSendEnabled false, sendButtonUpdater no longer flips to the voice child.
     */
    public final void resetVoiceSend() {
        voiceSendEnabled = false;
        voiceSendFlipper.setDisplayedChild(1);
    }

    /**
     * Updates the lower panel of the EmoticonInputPanel.
     *
     * @param newMode New mode to set
     */
    public final void setLowerPanel(LowerPanelMode newMode) {
        // Asking for the current mode does nothing, so repeated requests add no panel twice.
        if (lowerPanelMode != newMode) {
            // The context must be an Activity; its window's soft input mode is changed below.
            final Activity context = (Activity) getContext();
            final boolean hasHardKeyboard;
            if (context != null) {
                // When UiUtils.hasSoftKeyboard reports true, a Keyboard request becomes None.
                if (newMode == LowerPanelMode.Keyboard && UiUtils.hasSoftKeyboard(context)) {
                    newMode = LowerPanelMode.None;
                }
                // hasHardKeyboard holds that same UiUtils.hasSoftKeyboard result; when true, the
                // None case below asks for the soft input itself unless the old mode was a
                // keyboard mode.
                hasHardKeyboard = UiUtils.hasSoftKeyboard(context);
                Logger.debug("EmotionInputPanel.setLowerPanel: new mode=" + newMode + " old mode=" + lowerPanelMode +
                        " hasHardKeyboard=" + hasHardKeyboard + " B=" + Build.BRAND);
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The new mode is stored before the side effects so any re-entrant call from a
                // listener sees it.
                LowerPanelMode oldMode = lowerPanelMode;
                lowerPanelMode = newMode;

                // Close the keyboard and open the emoticon picker & vice versa
                // If the keyboard is toggled with outside touch and keyboard is shown and device has a hard keyboard
                if (oldMode == LowerPanelMode.Keyboard || oldMode == LowerPanelMode.KeyboardShowing) {
                    // Going from keyboard to emoticons restarts the input connection and then
                    // hides the keyboard.
                    if (newMode == LowerPanelMode.Emoticon) {
                        imm.restartInput(messageInput);
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    } else if (newMode != LowerPanelMode.None || !hasHardKeyboard) {
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                } else if (oldMode == LowerPanelMode.Emoticon && (keepEmoticonPanelOpen || hasStickerPicker && attachmentRowEnabled)) {
                    extendedRow.setVisibility(View.VISIBLE);
                    // set height to normal height including extendedRow
                    lowerPane.getLayoutParams().height = getPanelHeight(getContext());
                }

                resetButtonSelection();

                switch (newMode) {
                    case Keyboard:
                        messageInput.requestFocus();
                        imm.restartInput(messageInput);
                        imm.showSoftInput(messageInput, 0);
                        // After the soft input is requested the mode becomes KeyboardShowing;
                        // onKeyboardHeight moves it to Keyboard once the keyboard is measured.
                        lowerPanelMode = LowerPanelMode.KeyboardShowing;
                        // ADJUST_RESIZE lets the window shrink above the keyboard, since the lower
                        // pane is not holding that space.
                        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        break;
                    case None:
                        lowerPane.setVisibility(View.GONE);
                        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        // Example: in Emoticon mode a Keyboard request with hasSoftKeyboard true
                        // becomes None; the old mode is Emoticon, so the pane hides and
                        // showSoftInput is called here.
                        if (hasHardKeyboard && oldMode != LowerPanelMode.Keyboard && oldMode != LowerPanelMode.KeyboardShowing) {
                            imm.showSoftInput(messageInput, 0);
                        }
                        break;
                    case Briroto:
                        prepareLowerPanel(context);
                        // show the briroto UI
                        brirotoButton.setSelected(true);
                        // set the timer to none
                        setTimebombState(TimebombState.NoValueSet, -1);
                        if (actionListener != null) {
                            if (activeLowerView != null) {
                                activeLowerView.deactivate();
                            }
                            // The host may return null, as ActionListenerAdapter does, and then no
                            // panel is added.
                            activeLowerView = actionListener.createBrirotoPanel();
                            if (activeLowerView != null) {
                                lowerPane.addView(activeLowerView);
                                activeLowerView.activate();
                            }
                        }
                        break;
                    case Timebomb:
                        prepareLowerPanel(context);
                        // show the timer UI
                        timebombButton.setSelected(true);
                        // Cancel closes the pane and clears the timer; set time returns to the
                        // keyboard and sends right away when text or an attachment is waiting;
                        // each value change stores the new count as ValueSet.
                        EphemeralPicker ephemeralPicker = new EphemeralPicker(getContext()) {

                            @Override
                            public final void onCancel() {
                                setLowerPanel(LowerPanelMode.None);
                                setTimebombState(TimebombState.NoValueSet, -1);
                            }

                            @Override
                            public final void onSetTime() {
                                setLowerPanel(LowerPanelMode.Keyboard);
                                if (actionListener != null && (hasText.get() || attachmentShown.get())) {
                                    actionListener.onSendClicked();
                                }
                            }

                            @Override
                            public final void onValueChanged(int progress) {
                                setTimebombState(TimebombState.ValueSet, progress);
                            }
                        };
                        // The picker starts at the current count, -1 when none is set.
                        ephemeralPicker.setValue(timebombCount);
                        lowerPane.addView(ephemeralPicker);
                        if (!hasText.get()) {
                            //if there is no text, set button to change to "OK" from "Set Time" to close dialog
                            Button setTimeButton = (Button) ephemeralPicker.findViewById(R.id.ephemeral_picker_set_time);
                            setTimeButton.setText(getResources().getString(R.string.button_ok));
                        }
                        break;

                    case Attachment:
                        prepareLowerPanel(context);
                        moreButton.setSelected(true);
                        if (actionListener != null) {
                            if (activeLowerView != null) {
                                activeLowerView.deactivate();
                            }
                            // The host's new panel replaces the previous one, which was
                            // deactivated just above.
                            activeLowerView = actionListener.createAttachmentPanel();
                            lowerPane.addView(activeLowerView);
                            activeLowerView.activate();
                        }
                        break;
                    case Emoticon:
                        emoticonButton.setSelected(true);
                        lowerPane.removeAllViews();
                        lowerPane.setVisibility(View.VISIBLE);
                        EmoticonStickerPager emoticonStickerPager = getEmoticonStickerPager();
                        // Example: with the sticker picker on, an empty field and no attachment
                        // give STICKERS_ENABLED_STICKERS_DEFAULT; with text present, emoticons
                        // come first; with the sticker picker off, stickers are disabled.
                        emoticonStickerPager.setPickerMode(!hasStickerPicker ? EmoticonStickerPager.PickerMode.STICKERS_DISABLED_EMOTICON_DEFAULT :
                                (hasText.get() || attachmentShown.get()) ? EmoticonStickerPager.PickerMode.STICKERS_ENABLED_EMOTICON_DEFAULT :
                                        EmoticonStickerPager.PickerMode.STICKERS_ENABLED_STICKERS_DEFAULT);
                        emoticonStickerPager.setMonitorState(hasStickerPicker);
                        lowerPane.addView(emoticonStickerPager);
                        extendedRow.setVisibility(View.GONE);
                        // set height to picker height and base height
                        lowerPane.getLayoutParams().height = getPanelHeight(getContext()) + extendedRow.getHeight();
                        // ADJUST_NOTHING stops the window from resizing while the panel holds the
                        // keyboard's space.
                        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        break;

                    default:
                        break;
                }

                if (lowerPanelVisibilityListener != null) {
                    // Reports newMode as it was set on entry, so a Keyboard request reports
                    // visible even after the mode became KeyboardShowing.
                    lowerPanelVisibilityListener.onVisibilityChanged(newMode != LowerPanelMode.None);
                }
            }
        }
    }

    /**
     * Back closes the lower panel before the IME sees it, only while the IME is active and the
     * mode is neither None nor Keyboard; otherwise the event goes to the normal pre-IME dispatch.
     */
    @Override
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean ret = false;

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (isLowerPanelOpen() && lowerPanelMode != LowerPanelMode.Keyboard) {
                    closeLowerPanel();
                    ret = true;
                }
            }
        }

        return ret || super.dispatchKeyEventPreIme(event);
    }

    /**
     * Stores the reported keyboard height, clamped to a minimum, in the static cache and the pane;
     * e.g. with a 200 px minimum, 150 gives 200 and 300 gives 300. Then any other mode becomes
     * Keyboard with the pane hidden, set directly without setLowerPanel, so button states are not
     * reset and the listener is not told.
     */
    @Override
    public final void onKeyboardHeight(final int keyboardHeight) {
        if (cachedPanelHeight != keyboardHeight) {
            final Context context = getContext();
            final int minimumHeight = (int) context.getResources().getDimension(R.dimen.input_panel_lower_panel_min_height);
            if (keyboardHeight > minimumHeight) {
                cachedPanelHeight = keyboardHeight;
            } else {
                cachedPanelHeight = minimumHeight;
            }
            lowerPane.getLayoutParams().height = cachedPanelHeight;
        }

        if (lowerPanelMode != LowerPanelMode.Keyboard) {
            // Leaving the Emoticon panel this way restores the extended row under the same
            // condition as in setLowerPanel.
            if (lowerPanelMode == LowerPanelMode.Emoticon && (keepEmoticonPanelOpen || hasStickerPicker && attachmentRowEnabled)) {
                extendedRow.setVisibility(View.VISIBLE);
            }
            lowerPanelMode = LowerPanelMode.Keyboard;
            lowerPane.setVisibility(View.GONE);
        }
    }

    /**
     * Only Keyboard mode goes back to None here; in KeyboardShowing or a panel mode nothing
     * changes.
     */
    @Override
    public final void onKeyboardHidden() {
        if (lowerPanelMode == LowerPanelMode.Keyboard) {
            setLowerPanel(LowerPanelMode.None);
        }
    }

    /**
     * Empties and shows the lower pane and sets ADJUST_NOTHING so the window keeps its size while
     * a panel fills the space.
     */
    private void prepareLowerPanel(final Activity context) {
        lowerPane.removeAllViews();
        lowerPane.setVisibility(View.VISIBLE);
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public final SendEditText getMessageInput() {
        return messageInput;
    }

    public final boolean getIsHighPriority() throws ObservableException {
        return highPriority.get();
    }

    /**
     * Folds the options flipper back by clicking the options button, clears high priority and its
     * selected looks, re-enables the priority controls, and drops a set timer value; other timer
     * states are kept.
     */
    public final void resetOptions() {
        if (optionsFlipped) {
            optionsButton.callOnClick();
        }
        if (highPriority.getValue()) {
            priorityButton.setSelected(false);
            if (optionsButton.getIconType() == MessageOptionsView.IconType.PRIORITY) {
                optionsButton.setSelected(false);
            }
            highPriority.setValue(false);
        }
        priorityButton.setEnabled(true);
        if (optionsButton.getIconType() == MessageOptionsView.IconType.PRIORITY) {
            optionsButton.setEnabled(true);
        }
        if (timebombState.get() == TimebombState.ValueSet) {
            setTimebombState(TimebombState.NoValueSet, -1);
        }
    }

    /**
     * Applies the new choice at once through updateOptionsButton.
     */
    public final void setUseOptionsIcon(boolean showOptionsIcon) {
        this.showOptionsIcon = showOptionsIcon;
        updateOptionsButton();
    }

    public final void setHighPriority(boolean value) {
        highPriority.setValue(value);
        priorityButton.setSelected(highPriority.getValue());
    }

    /**
     * Only clickability changes here; enabled state is set by the text watcher and
     * setAttachmentShowing. A showing attachment keeps the button clickable even without text.
     */
    public final void setSendButtonClickable(boolean value) {
        if (attachmentShowing) {
            sendButton.setClickable(true);
        } else {
            sendButton.setClickable(value);
        }
    }

    /**
     * Recomputes send enablement with the same rule as the text watcher, reading the current field
     * text; needs messageInput to be set.
     */
    public final void setAttachmentShowing(boolean value) {
        attachmentShowing = value;
        boolean send = (attachmentShowing && isAttachmentVisible()) || !StringUtils.trim(messageInput.getText().toString()).isEmpty();
        sendButton.setEnabled(send);
        sendButton.setClickable(send);
    }

    public final void setLowerPanelVisibilityListener(LowerPanelVisibilityListener listener) {
        lowerPanelVisibilityListener = listener;
    }

    /**
     * Receives the recording events after the panel has updated its own views; null turns this
     * off.
     */
    public final void setVoiceRecordingListener(VoiceRecorderButton.RecordingListener voiceRecordingListener) {
        this.voiceRecordingListener = voiceRecordingListener;
    }

    /**
     * Read when a voice recording starts.
     */
    public final void setTimeBombAllowed(boolean timeBombAllowed) {
        this.timeBombAllowed = timeBombAllowed;
    }

    /**
     * While protected messaging is allowed, the message field shows the protected icon at its
     * start; otherwise it shows none.
     */
    public final void setProtectedAllowed(boolean protectedAllowed) {
        // Only the start drawable is set; passing null for the other three clears any drawables
        // there.
        messageInput.setCompoundDrawables(protectedAllowed ? Passphrases.getProtectedDrawable(getContext(), false) : null, null, null, null);
    }

    /**
     * Host side of the panel: click callbacks plus factories for the panels shown in the lower
     * pane.
     */
    public interface ActionListener {

        /**
         * Called when the user clicks on the Send button or presses Enter.
         */
        void onSendClicked();

        /**
         * Called when the user clicked on the picture attachment button.
         */
        boolean onPictureClicked();

        /**
         * Called when the user clicked on the camera attachment button.
         */
        void onCameraClicked();

        /**
         * Creates the briroto view for the lower panel.
         */
        BrirotoPanel createBrirotoPanel();

        /**
         * Called when the user clicked on the file attachment button.
         */
        void onFileClicked();

        /**
         * Called when the user clicked on the dropbox attachment button.
         */
        void onDropboxClicked();

        /**
         * Called when the user clicked on the group event button.
         */
        void onGroupEventClicked();

        /**
         * Called when the user clicked on the group list attachment button.
         */
        void onGroupListClicked();

        /**
         * Creates the attachment panel for the lower view.
         */
        ContextAwareLayout createAttachmentPanel();

        /**
         * Creates the more panel for the lower view.
         */
        ContextAwareLayout createMorePanel();

        /**
         * Leaves onSendClicked abstract; the factory defaults return null, so Briroto mode with
         * this adapter opens an empty pane.
         */
        abstract class ActionListenerAdapter implements ActionListener {

            @Override
            public boolean onPictureClicked() {
                return false;
            }

            @Override
            public void onCameraClicked() {
            }

            @Override
            public BrirotoPanel createBrirotoPanel() {
                return null;
            }

            @Override
            public void onFileClicked() {
            }

            @Override
            public void onDropboxClicked() {
            }

            @Override
            public void onGroupEventClicked() {
            }

            @Override
            public void onGroupListClicked() {
            }

            @Override
            public ContextAwareLayout createAttachmentPanel() {
                return null;
            }

            @Override
            public ContextAwareLayout createMorePanel() {
                return null;
            }
        }
    }

    public interface LowerPanelVisibilityListener {

        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Keyboard and KeyboardShowing both mean the soft keyboard is in use and the pane is not
     * holding a panel.
     */
    public enum LowerPanelMode {
        Emoticon, Keyboard, Timebomb, None,

        KeyboardShowing, Briroto, VoiceNote,

        Attachment
    }

    /**
     * Hide removes the timer controls, Disabled and Hide leave them inert on click,
     * EnterpriseDisabled opens the entitlement dialog, and OtherPartyUnSupported shows a toast.
     */
    public enum TimebombState {
        Hide, // not visible
        Disabled, // visible but disabled (gray out)
        EnterpriseDisabled, // enterprise disabled ephemeral feature
        NoValueSet, // visible no value set
        ValueSet, // visible with value set
        OtherPartyUnSupported // other party doesn't support ephemeral messaging
    }
}
