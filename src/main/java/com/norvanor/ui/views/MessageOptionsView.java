/*
 * Message option button that combines an icon with two number labels. It inflates its layout into
 * itself, sends taps on both the frame and the icon through one internal handler, and reads the
 * icon, text color, font size and initial value from XML attributes. iconType decides how setValue
 * shows a number: OPTION and TIMER swap between plain and counting icons, and any other type
 * ignores values. switchToTimer moves the view into TIMER mode and swaps which label is visible.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;

public class MessageOptionsView extends FrameLayout {
    private OnClickListener clickListener;
    /**
     * Starts as NOT_INITIALIZED; within this class only switchToTimer changes it.
     */
    public IconType iconType = IconType.NOT_INITIALIZED;
    public ImageView pinImage;
    public TextView pinText;
    public TextView timerText;

    public enum IconType {
        NOT_INITIALIZED,
        OPTION,
        TIMER,
        PRIORITY
    }

    public MessageOptionsView(Context context) {
        super(context);
        initView(null, 0);
    }

    public MessageOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public MessageOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_message_options_layout, this);
        this.pinText = (TextView) findViewById(R.id.ephemeral_picker_pin_text);
        this.pinText.setMovementMethod(null);
        this.timerText = (TextView) findViewById(R.id.message_options_timer_text);
        this.timerText.setMovementMethod(null);
        this.pinImage = (ImageView) findViewById(R.id.ephemeral_picker_pin_image);
        // Taps are ignored while the view is disabled. Otherwise the icon is marked selected
        // first, then the external listener, if any, is called with this view.
        OnClickListener clickHandler = new OnClickListener() {
            public final void onClick(View v) {
                if (MessageOptionsView.this.isEnabled()) {
                    MessageOptionsView.this.pinImage.setSelected(true);
                    if (MessageOptionsView.this.clickListener != null) {
                        MessageOptionsView.this.clickListener.onClick(MessageOptionsView.this);
                    }
                }
            }
        };
        this.pinImage.setOnClickListener(clickHandler);
        // The super call is needed because this class's setOnClickListener only stores the
        // external listener and does not install it.
        super.setOnClickListener(clickHandler);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MessageOptionsView, defStyle, 0);
        try {
            // -1 means no value attribute, and then setValue is not called.
            int value = a.getInt(3, -1);
            if (value != -1) {
                setValue(value);
            }
            // With no attribute, the text is white.
            int textColor = a.getInt(2, Color.WHITE);
            this.pinText.setTextColor(textColor);
            // Falls back to the ephemeral button selector when no icon attribute is given.
            int iconResource = a.getResourceId(0, R.drawable.selector_ephemeral_button);
            this.pinImage.setImageResource(iconResource);
            float fontSize = a.getDimension(1, getContext().getResources().getDimension(R.dimen.fontSizeTimeBombPicker));
            // getDimension already returns pixels, so no
            // further scaling is applied.
            this.pinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } finally {
            a.recycle();
        }
    }

    /**
     * Stores the listener for the internal handler, so it only fires while the view is enabled.
     */
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setValue(int time) {
        // Values are shown only in OPTION or TIMER mode; any other mode leaves the view unchanged.
        if (this.iconType == IconType.OPTION || this.iconType == IconType.TIMER) {
            // Zero or a negative value clears both labels and restores the idle icon; in TIMER
            // mode the icon is also unselected.
            if (time <= 0) {
                this.pinText.setText("");
                this.timerText.setText("");
                this.pinImage.setImageResource(this.iconType == IconType.OPTION ? R.drawable.selector_msg_settings : R.drawable.selector_ephemeral_button);
                if (this.iconType == IconType.TIMER) {
                    setSelected(false);
                }
                return;
            }
            // A positive value goes to both labels, e.g. 30 shows "30", and the counting icon for
            // the current mode is used.
            String valueString = Integer.toString(time);
            this.pinText.setText(valueString);
            this.timerText.setText(valueString);
            this.pinImage.setImageResource(this.iconType == IconType.OPTION ? R.drawable.selector_msg_settings_timer : R.drawable.selector_ephemeral_count_button);
        }
    }

    public void setImageResource(int iconResource) {
        this.pinImage.setImageResource(iconResource);
    }

    /**
     * Only the icon's selected state changes; the frame's own selected state is left alone.
     */
    public void setSelected(boolean pinned) {
        this.pinImage.setSelected(pinned);
    }

    public void setEnabled(boolean enabled) {
        // The enabled state is copied to the icon so its selector matches the frame.
        super.setEnabled(enabled);
        this.pinImage.setEnabled(enabled);
    }

    public final void switchToTimer() {
        // Repeated calls do nothing; the first call shows pinText and hides timerText.
        if (this.iconType != IconType.TIMER) {
            this.iconType = IconType.TIMER;
            this.pinImage.setImageResource(R.drawable.selector_ephemeral_button);
            this.pinText.setVisibility(View.VISIBLE);
            this.timerText.setVisibility(View.GONE);
        }
    }

    public IconType getIconType() {
        return this.iconType;
    }
}
