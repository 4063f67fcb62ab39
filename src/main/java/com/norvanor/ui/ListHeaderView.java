/*
 * A list section header with a left label, a right label and a contacts upload switch with its own
 * label, all inflated from view_list_header into the header itself. The switch starts from the
 * stored "icerberg_upload_allowed" preference and passes every change to
 * Alaskaki.getInstance().setIcebergUploadAllowed. It turns itself back off when the contacts
 * permission is not granted. Styled attributes decide at construction whether each label is shown,
 * and getContextMenuInfo reports the id set by setContextMenuId.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.util.PermissionUtils;

import java.util.Locale;

public final class ListHeaderView extends LinearLayout {
    private final SwitchCompat allowPykSwitch;
    private final TextView allowPykLabel;
    private long contextMenuId = -1L;
    private final TextView leftLabel;
    private final TextView rightLabel;

    /**
     * Carries the header's id to whoever handles the context menu; the id is -1 when none was set.
     */
    public static final class ListHeaderContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public long menuId;

        public ListHeaderContextMenuInfo(long menuId) {
            this.menuId = menuId;
        }
    }

    public ListHeaderView(Context context) {
        this(context, null);
    }

    public ListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_list_header, this, true);
        this.leftLabel = (TextView) findViewById(R.id.label);
        this.rightLabel = (TextView) findViewById(R.id.count);
        this.allowPykSwitch = (SwitchCompat) findViewById(R.id.allow_pyk_switch);
        this.allowPykLabel = (TextView) findViewById(R.id.allow_pyk_label);
        this.allowPykSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(Alaskaki.getInstance()).getBoolean("icerberg_upload_allowed", false));
        this.allowPykSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Requires the view to be created with an Activity context; any other context
                // fails this cast.
                Activity activity = (Activity) ListHeaderView.this.allowPykSwitch.getContext();
                // switching on needs the contacts permission
                if (isChecked && !PermissionUtils.checkOrRequestPermission(activity, "android.permission.READ_CONTACTS", 15, R.string.rationale_read_contacts)) {
                    button.setChecked(false);
                    // isChecked is reset as well, so the value stored below matches the reverted
                    // switch.
                    isChecked = false;
                }
                Alaskaki.getInstance().setIcebergUploadAllowed(isChecked);
            }
        });
        // Styleable indexes 2 and 3 are the show flags for the left and right labels and default
        // to shown; indexes 0 and 1 hold the label texts.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListHeaderView, defStyle, 0);
        try {
            if (a.getBoolean(2, true)) {
                setLeftLabel(a.getString(0));
            } else {
                this.leftLabel.setVisibility(View.GONE);
            }
            if (a.getBoolean(3, true)) {
                setRightLabel(a.getString(1));
            } else {
                this.rightLabel.setVisibility(View.GONE);
            }
        } finally {
            // The TypedArray is recycled even when reading it throws.
            a.recycle();
        }
    }

    public final void setLeftLabel(String value) {
        // Skips setText when the label already shows exactly this value.
        if (!this.leftLabel.getText().equals(value)) {
            this.leftLabel.setText(value);
        }
    }

    public final void setRightLabel(String value) {
        if (!this.rightLabel.getText().equals(value)) {
            this.rightLabel.setText(value);
        }
    }

    public final void setRightLabel(int value) {
        // Formats with the default locale, so the digits follow that locale and 12 may appear in
        // non-Latin digits.
        String text = String.format(Locale.getDefault(), "%d", new Object[]{Integer.valueOf(value)});
        if (!this.rightLabel.getText().equals(text)) {
            this.rightLabel.setText(text);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public final void setRightLabelViewVisibility(int value) {
        this.rightLabel.setVisibility(value);
    }

    public final TextView getLeftLabel() {
        return this.leftLabel;
    }

    public final TextView getRightLabel() {
        return this.rightLabel;
    }

    public final void setAllowPykVisible(boolean visible) {
        // The switch and its label always share visibility.
        int labelVisibility = View.GONE;
        int switchVisibility = visible ? View.VISIBLE : View.GONE;
        this.allowPykSwitch.setVisibility(switchVisibility);
        if (visible) {
            labelVisibility = View.VISIBLE;
        }
        this.allowPykLabel.setVisibility(labelVisibility);
    }

    public final void setContextMenuId(long id) {
        this.contextMenuId = id;
    }

    @Override
    public final ListHeaderContextMenuInfo getContextMenuInfo() {
        // Builds a new info object on each call, holding the current id.
        return new ListHeaderContextMenuInfo(this.contextMenuId);
    }
}
