/*
 * A bottom navigation bar that inflates a row of BottomNavigationItemView children and treats them
 * as mutually exclusive tabs. Each child gets a logical position from positions, reversed under
 * right-to-left layout, plus a shared click listener. The listener selects that child alone,
 * reports its position to the OnMenuSelectedListener and records it in currentPosition.
 * setCurrentItem drives the same path by simulating a click, and the saved instance state carries
 * currentPosition across recreation.
 */
package com.norvanor.bali.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

public class BottomNavigationView extends FrameLayout {
    private ViewGroup itemContainer;
    private OnMenuSelectedListener menuListener;
    public int currentPosition = 0;
    /**
     * Maps each child index to the logical position assigned in init. The constructor replaces
     * this default before init reads it.
     */
    public int[] positions = new int[5];
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View v) {
            // Deselect every sibling before selecting the tapped item
            ViewGroup itemContainer = (ViewGroup) v.getParent();
            if (itemContainer != null) {
                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                    itemContainer.getChildAt(i).setSelected(false);
                }
            }
            v.setSelected(true);
            int currPos = ((BottomNavigationItemView) v).getPosition();
            if (BottomNavigationView.this.menuListener != null) {
                BottomNavigationView.this.menuListener.onItemSelected(currPos);
                // currentPosition only changes when a listener is set; without one the item is
                // still selected visually but the recorded position stays the same.
                BottomNavigationView.this.currentPosition = currPos;
            }
        }
    };

    interface OnMenuSelectedListener {
        void onItemSelected(int i);
    }

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnMenuSelected(OnMenuSelectedListener listener) {
        this.menuListener = listener;
    }

    public final BottomNavigationItemView getItemView(int pos) {
        return (BottomNavigationItemView) this.itemContainer.getChildAt(pos);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (UiUtils.isRtlLayout()) {
            // In right-to-left layout child 0 gets position 4 and child 4 gets position 0, so each
            // logical position keeps its meaning whichever way the row runs.
            this.positions = new int[]{4, 3, 2, 1, 0};
        } else {
            this.positions = new int[]{0, 1, 2, 3, 4};
        }
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_navigation, this);
        this.itemContainer = (ViewGroup) findViewById(R.id.bottom_navigation_item_container);
        // Every child must be a BottomNavigationItemView, and there can be at most five children,
        // the length of positions.
        for (int i = 0; i < this.itemContainer.getChildCount(); i++) {
            ((BottomNavigationItemView) this.itemContainer.getChildAt(i)).setPosition(this.positions[i]);
            this.itemContainer.getChildAt(i).setOnClickListener(this.itemClickListener);
        }
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public void setCurrentItem(int position) {
        // The argument is a child index, not a logical position: in right-to-left layout
        // setCurrentItem(0) clicks the first child and reports position 4. The listener fires just
        // as it would for a user tap.
        this.itemContainer.getChildAt(position).callOnClick();
    }

    @Override // android.view.View
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The super state is nested inside the Bundle so onRestoreInstanceState can unwrap it.
        // Only currentPosition is saved, and no item is reselected on restore.
        Bundle bundle = new Bundle();
        bundle.putInt("BOTTOMNAVIGATIONVIEW_LAST_PAGE", this.currentPosition);
        bundle.putParcelable("BOTTOMNAVIGATIONVIEW_LAST_PARCEL", superState);
        return bundle;
    }

    @Override // android.view.View
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.currentPosition = bundle.getInt("BOTTOMNAVIGATIONVIEW_LAST_PAGE");
            super.onRestoreInstanceState(bundle.getParcelable("BOTTOMNAVIGATIONVIEW_LAST_PARCEL"));
            return;
        }
        // Any state that is not a Bundle goes straight to the superclass, and currentPosition
        // keeps its value.
        super.onRestoreInstanceState(state);
    }
}
