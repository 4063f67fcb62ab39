/*
 * A message input bar built from an inflated layout: an emoticon button, an image button, a send
 * button and a SendEditText. Text changes feed the textNotEmpty observable, and sendStateObserver
 * reads it to make the send button clickable. setLowerPanel moves between emoticon picker,
 * keyboard and nothing by swapping the contents of an external lower pane, showing or hiding the
 * soft keyboard and setting the window's soft input mode. setCustomLowerPane must supply that pane
 * before any mode change takes effect. Keyboard height callbacks from EmoticonPanelViewLayout and
 * the back key also move the mode.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.ui.EmoticonInputPanel.LowerPanelMode;
import com.norvanor.ui.EmoticonStickerPager.PickerMode;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.UiUtils;

import java.lang.ref.SoftReference;

public class PersonalStatusBar extends LinearLayout implements EmoticonPanelViewLayout.KeyboardHeightListener, EmoticonPicker.EmoticonPickerListener {
    /**
     * Shared by every instance. A value of 0 means no height is known yet; otherwise it holds the
     * largest covered height measured so far.
     */
    private static int cachedLowerPaneHeight = 0;
    public SendEditText messageInput;
    private ActionClickListener actionListener;
    private final ImageView emoticonButton;
    private LowerPanelMode lowerPanelMode = LowerPanelMode.None;
    private FrameLayout lowerPane;
    /**
     * Held softly so the pager can be reclaimed under memory pressure; getEmoticonStickerPager
     * rebuilds it when that happens.
     */
    private SoftReference<EmoticonStickerPager> stickerPagerRef = new SoftReference(null);
    private final ImageView sendButton;
    /**
     * Starts false to match the empty input, so the send button begins unclickable once the
     * observer has evaluated.
     */
    private ObservableValue<Boolean> textNotEmpty = new ObservableValue(Boolean.valueOf(false));
    private final ObservableMonitor sendStateObserver = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            PersonalStatusBar.this.sendButton.setClickable(((Boolean) PersonalStatusBar.this.textNotEmpty.get()).booleanValue());
        }
    };
    private View imageButton;
    // Grow the cached height to the largest keyboard height seen so far
    private final ViewTreeObserver.OnGlobalLayoutListener lowerPaneLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            Rect r = new Rect();
            PersonalStatusBar.this.getWindowVisibleDisplayFrame(r);
            // Covered height is the root height minus the visible frame. For example, a root of
            // 1920 with visible top 72 and bottom 1100 gives 1920 - 1028 = 892, which includes the
            // status bar strip.
            cachedLowerPaneHeight = Math.max(cachedLowerPaneHeight, PersonalStatusBar.this.getRootView().getHeight() - (r.bottom - r.top));
        }
    };

    public interface ActionClickListener {
        void onImageClicked();

        void onSendClicked();
    }

    public PersonalStatusBar(Context context) {
        this(context, null);
    }

    public PersonalStatusBar(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PersonalStatusBar(Context context, AttributeSet attr, int theme) {
        super(context, attr, theme);
        // The layout is inflated straight into this view, so the findViewById calls below locate
        // its children.
        LayoutInflater.from(context).inflate(R.layout.view_personal_status_bar, this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.emoticonButton = (ImageView) findViewById(R.id.personal_status_bar_emoticon_button);
        this.emoticonButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (PersonalStatusBar.this.lowerPanelMode == LowerPanelMode.Emoticon) {
                    PersonalStatusBar.this.setLowerPanel(LowerPanelMode.Keyboard);
                } else {
                    PersonalStatusBar.this.setLowerPanel(LowerPanelMode.Emoticon);
                }
            }
        });
        this.imageButton = findViewById(R.id.personal_status_bar_image_button);
        this.imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (PersonalStatusBar.this.actionListener != null) {
                    PersonalStatusBar.this.actionListener.onImageClicked();
                }
            }
        });
        this.sendButton = (ImageView) findViewById(R.id.personal_status_bar_send_button);
        this.sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (PersonalStatusBar.this.actionListener != null) {
                    PersonalStatusBar.this.actionListener.onSendClicked();
                }
            }
        });
        this.messageInput = (SendEditText) findViewById(R.id.personal_status_bar_input_text);
        // Pressing D-pad left or right from the input moves focus back to this focusable bar.
        this.messageInput.setNextFocusLeftId(getId());
        this.messageInput.setNextFocusRightId(getId());
        this.messageInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View input, MotionEvent event) {
                // Returning false leaves the touch to the EditText.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing on the input asks for keyboard mode before the EditText handles the
                    // touch.
                    PersonalStatusBar.this.setLowerPanel(LowerPanelMode.Keyboard);
                }
                return false;
            }
        });
        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Any character, including whitespace, counts as non-empty.
                PersonalStatusBar.this.textNotEmpty.setValue(Boolean.valueOf(!s.toString().isEmpty()));
            }
        });
        MaxLengthTextWatcher.attach(this.messageInput, 160);
        resetButtons();
        // Started at the end of construction, once sendButton and the text watcher are in place,
        // because evaluate reads both.
        this.sendStateObserver.start();
    }

    private int getLowePaneHeight() {
        // With no measurement yet, this falls back to the dimension resource read through
        // Alaskaki.getInstance().
        if (cachedLowerPaneHeight == 0) {
            cachedLowerPaneHeight = (int) Alaskaki.getInstance().getResources().getDimension(R.dimen.input_panel_emoticon_picker_and_quick_share_pane_height);
        }
        // Keep a single registration of the height listener
        this.lowerPane.getViewTreeObserver().removeGlobalOnLayoutListener(this.lowerPaneLayoutListener);
        this.lowerPane.getViewTreeObserver().addOnGlobalLayoutListener(this.lowerPaneLayoutListener);
        return cachedLowerPaneHeight;
    }

    private void resetButtons() {
        this.emoticonButton.setSelected(false);
        this.sendButton.setSelected(false);
    }

    @Override
    public final void onEmoticonSelected(String emoticon) {
        EmoticonPicker.insertEmoticon(this.messageInput, emoticon);
    }

    private EmoticonStickerPager getEmoticonStickerPager() {
        // Returns the cached pager when it still exists. Otherwise it builds a full-size one,
        // registers this bar as its emoticon listener and caches it again.
        EmoticonStickerPager pager = this.stickerPagerRef.get();
        if (pager != null) {
            return pager;
        }
        pager = new EmoticonStickerPager(getContext());
        pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.getEmoticonPicker().setEmoticonPickerListener(this);
        this.stickerPagerRef = new SoftReference(pager);
        return pager;
    }

    public void setOnActionClickedListener(ActionClickListener listener) {
        this.actionListener = listener;
    }

    /**
     * Returns whether a panel was open, so callers such as the back key handling can tell whether
     * anything was consumed.
     */
    public final boolean dismissLowerPanel() {
        if (this.lowerPanelMode == LowerPanelMode.None) {
            return false;
        }
        setLowerPanel(LowerPanelMode.None);
        return true;
    }

    public LowerPanelMode getLowerPanelMode() {
        return this.lowerPanelMode;
    }

    public void setLowerPanel(LowerPanelMode newMode) {
        // A call with the current mode does nothing. The context must be an Activity, or the cast
        // throws. Without a lower pane the request is ignored and the mode stays unchanged.
        if (this.lowerPanelMode != newMode) {
            Activity activity = (Activity) getContext();
            if (activity != null && this.lowerPane != null) {
                // When UiUtils reports a soft keyboard for this activity, a Keyboard request turns
                // into None, and the keyboard branch below does not run.
                if (newMode == LowerPanelMode.Keyboard && UiUtils.hasSoftKeyboard(activity)) {
                    newMode = LowerPanelMode.None;
                }
                Logger.debug("Personal status Bar EmotionInputPanel mode: " + newMode.toString());
                LowerPanelMode prevMode = this.lowerPanelMode;
                this.lowerPanelMode = newMode;
                // Leaving either keyboard mode restarts input on the field and hides the soft
                // keyboard before the new mode is applied.
                if (prevMode == LowerPanelMode.Keyboard || prevMode == LowerPanelMode.KeyboardShowing) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                    imm.restartInput(this.messageInput);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                // Both buttons are deselected first, so only the emoticon branch leaves its button
                // selected.
                resetButtons();
                switch (newMode) {
                    case Emoticon:
                        this.emoticonButton.setSelected(true);
                        // The pane is emptied first because the cached pager may already be in it,
                        // and adding a view that still has a parent throws.
                        this.lowerPane.removeAllViews();
                        this.lowerPane.setVisibility(View.VISIBLE);
                        this.messageInput.requestFocus();
                        if (this.lowerPane != null) {
                            EmoticonStickerPager pager = getEmoticonStickerPager();
                            pager.setPickerMode(PickerMode.STICKERS_DISABLED_EMOTICON_DEFAULT);
                            pager.setMonitorState(false);
                            this.lowerPane.addView(pager);
                        }
                        // getLowePaneHeight also re-registers the layout listener, so later
                        // keyboard measurements keep growing the cached height.
                        this.lowerPane.getLayoutParams().height = getLowePaneHeight();
                        // The window does not resize while the
                        // picker is shown.
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        return;
                    case Keyboard:
                        this.lowerPane.setVisibility(View.GONE);
                        this.messageInput.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) activity.getSystemService("input_method");
                        mgr.restartInput(this.messageInput);
                        mgr.showSoftInput(this.messageInput, 0);
                        // The mode is recorded as KeyboardShowing rather than Keyboard.
                        // onKeyboardHeight switches it to Keyboard once the keyboard is measured.
                        this.lowerPanelMode = LowerPanelMode.KeyboardShowing;
                        // Resize mode shrinks the window above the keyboard.
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        return;
                    case None:
                        this.lowerPane.setVisibility(View.GONE);
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back closes an open panel first and is consumed, before the IME sees
        // it.
        if (((InputMethodManager) getContext().getSystemService("input_method")).isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && (this.lowerPanelMode != LowerPanelMode.None)) {
            dismissLowerPanel();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public final void onKeyboardHeight(int keyboardHeight) {
        // The height value itself is unused. The mode is set directly, without setLowerPanel, so
        // the keyboard is neither restarted nor hidden; only the pane is hidden.
        if (this.lowerPanelMode != LowerPanelMode.Keyboard) {
            this.lowerPanelMode = LowerPanelMode.Keyboard;
            this.lowerPane.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onKeyboardHidden() {
        // Only the Keyboard mode reacts, so a hide callback while in Emoticon or KeyboardShowing
        // mode leaves the state as it is.
        if (this.lowerPanelMode == LowerPanelMode.Keyboard) {
            setLowerPanel(LowerPanelMode.None);
        }
    }

    public SendEditText getMessageInput() {
        return this.messageInput;
    }

    /**
     * Must be called before setLowerPanel can take effect. The pane's existing layout params are
     * changed in place, so it needs them already set.
     */
    public void setCustomLowerPane(FrameLayout lowerPane) {
        this.lowerPane = lowerPane;
        // Sizing is skipped in the layout editor, where the getLowePaneHeight path is not run.
        if (!isInEditMode()) {
            this.lowerPane.getLayoutParams().height = getLowePaneHeight();
        }
        this.lowerPane.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch that reaches the pane itself, so those touches do not fall
                // through to views beneath it.
                return true;
            }
        });
    }
}
