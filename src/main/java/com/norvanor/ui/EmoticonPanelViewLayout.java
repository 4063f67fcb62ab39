/*
 * Works out the soft keyboard's height from how much shorter this vertical layout is measured than
 * the root view, and reports each change to a KeyboardHeightListener given through
 * setEmoticonInputPanel. The constructor reads the status and navigation bar heights from platform
 * resources and stores the display size in portrait order, so that each measure pass can subtract
 * them. Each layout pass outside the editor also marks activity on a shared ElapsedTimer and
 * starts its tick if it has stopped. Touch interception passes every event to an optional
 * RootTouchListener without consuming it, and exceptions from layout and view removal are logged,
 * not thrown.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvanor.Alaskaki;
import com.norvanor.ElapsedTimer;
import com.norvanor.log.Logger;
import com.norvanor.util.ViewHitTest;

public final class EmoticonPanelViewLayout extends LinearLayout {
    /**
     * Height in pixels of the platform status_bar_height dimension, or 0 when the resource is not
     * found.
     */
    private final int statusBarHeight;
    /**
     * Stays 0 unless the platform reports config_showNavigationBar as true and defines
     * navigation_bar_height.
     */
    private final int navigationBarHeight;
    /**
     * Display size in portrait order: x holds the short side and y the long side, whatever the
     * orientation at construction.
     */
    private final Point screenSize = new Point();
    private KeyboardHeightListener inputPanel;
    /**
     * Last computed keyboard height; the listener is called only when a new value differs from it,
     * so a first result of 0 triggers nothing.
     */
    private int lastKeyboardHeight;
    /**
     * Extra pixels subtracted from the available height before the keyboard height is derived; 0
     * until set.
     */
    private int viewHeightDeduction;
    private RootTouchListener rootTouchListener;

    public EmoticonPanelViewLayout(Context context) {
        this(context, null);
    }

    public EmoticonPanelViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonPanelViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // getIdentifier returns 0 when no such resource exists, which is why each lookup below
        // checks for a value above 0.
        int showNavigation = getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        int height = 0;
        if (showNavigation > 0 && getResources().getBoolean(showNavigation)) {
            int navigationBarHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            height = (navigationBarHeightId > 0) ? getResources().getDimensionPixelSize(navigationBarHeightId) : 0;
        }
        this.navigationBarHeight = height;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        this.statusBarHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;

        ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getSize(screenSize);
        // getSize returns the current orientation's width and height, so in landscape x and y are
        // swapped back into portrait order.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenSize.set(screenSize.y, screenSize.x);
        }
    }

    public final void setEmoticonInputPanel(final KeyboardHeightListener emoticonInputPanel) {
        inputPanel = emoticonInputPanel;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isInEditMode()) {
            // Only a timer whose startedAt is non-zero is touched; lastActivityAt is refreshed on
            // each layout, and the tick is posted once until running is cleared elsewhere.
            final ElapsedTimer timer=Alaskaki.getInstance().conversationPaneTracker;
            if ( timer.startedAt != 0){
                timer.lastActivityAt=System.currentTimeMillis();
                if (!timer.running) {
                    timer.running=true;
                    timer.handler.postDelayed(timer.tickRunnable, timer.intervalMs);
                }
            }
        }

        // Exceptions thrown while laying out children are logged and not rethrown, so this pass may
        // leave children unpositioned.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (final Exception e) {
            Logger.error("EmoticonPanelViewLayout - layout crash", e);
        }
    }

    @Override
    public final void removeAllViews() {
        try {
            super.removeAllViews();
        } catch (final Exception e) {
            Logger.error("EmoticonPanelViewLayout - removing views crash", e);
        }
    }

    @Override
    public final void removeAllViewsInLayout() {
        try {
            super.removeAllViewsInLayout();
        } catch (final Exception e) {
            Logger.error("EmoticonPanelViewLayout - removing all views in layout crash", e);
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Keyboard detection runs only once a listener is set, but super.onMeasure below always
        // runs.
        if (inputPanel != null) {
            int heightSize;
            final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            int keyboardHeight;
            final int orientation = getResources().getConfiguration().orientation;
            // In portrait this is the long side and in landscape the short side, because
            // screenSize is kept in portrait order.
            final int screenHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? screenSize.y : screenSize.x;
            // Drops passes whose width disagrees with the configuration, e.g. portrait on a
            // 1080x2340 screen with a measured width of 2340 or more, which happens while a
            // rotation is still being applied.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && measureWidth <= screenHeight || orientation == Configuration.ORIENTATION_PORTRAIT && measureWidth >= screenHeight) {
                Logger.logGesture("orientation and measurement mismatched, ignore", getClass());
            } else {
                final View rootView = getRootView();
                final int rootViewHeight = rootView.getHeight();
                final int rootViewWidth = rootView.getWidth();
                // Takes the root view's height in the current orientation: the longer root side in
                // portrait, the shorter in landscape.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    heightSize = Math.max(rootViewWidth, rootViewHeight);
                }else{
                    heightSize = Math.min(rootViewWidth, rootViewHeight);
                }
                keyboardHeight = 0;
                // A root that has not been laid out yet has a size of 0, which leaves
                // keyboardHeight at 0.
                if (heightSize > 0) {
                    heightSize -= statusBarHeight;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The navigation bar is subtracted only in portrait.
                        heightSize -= navigationBarHeight;
                    }
                    // Example: portrait root 1080x2340, status bar 63, navigation bar 126,
                    // measured height 1300, no deduction gives 2340 - 63 - 126 - 1300 = 851.
                    keyboardHeight = heightSize - measureHeight - this.viewHeightDeduction;
                }
                // The new value is stored even when no callback follows, so a negative result is
                // remembered but reported to neither method.
                if (lastKeyboardHeight != keyboardHeight) {
                    lastKeyboardHeight = keyboardHeight;
                    // Above 100 px counts as an open keyboard; in portrait 0 to 100 counts as
                    // hidden, while in landscape only exactly 0 does.
                    if (keyboardHeight > 100) {
                        inputPanel.onKeyboardHeight(keyboardHeight);
                    } else if (keyboardHeight >= 0 && orientation == Configuration.ORIENTATION_PORTRAIT || keyboardHeight == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        inputPanel.onKeyboardHidden();
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnRootTouchListener(final RootTouchListener rootTouchListener) {
        this.rootTouchListener = rootTouchListener;
    }

    /**
     * Called for every event dispatched through this layout to its children; the listener only
     * observes, and the super result decides interception.
     */
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (rootTouchListener != null) {
            rootTouchListener.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Used on the next measure pass; no new layout is requested here.
     */
    public final void setViewHeightDeduction(final int viewHeightDeduction) {
        this.viewHeightDeduction = viewHeightDeduction;
    }

    public interface KeyboardHeightListener {
        /**
         * Receives only heights above 100 px.
         */
        void onKeyboardHeight(int windowKeyboardHeight);

        void onKeyboardHidden();
    }

    /**
     * Reports press down and press up for each gesture, and a tap when the finger lifts within the
     * long-press timeout, has moved less than 30 px vertically and ends inside the view given to
     * the constructor. Example: down at y 400 at 1000 ms, up at y 420 at 1200 ms inside the view
     * with a 500 ms timeout gives a tap. Horizontal movement is not checked.
     */
    public static abstract class RootTouchListener implements OnTouchListener {
        private final View view;
        private long downTime;
        private float downY;

        public RootTouchListener(final View view) {
            this.view = view;
        }

        public abstract void onPressDown();

        public abstract void onPressUp();

        public abstract void onTap();

        public boolean onTouch(final View view, final MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                onPressDown();
                this.downY = ev.getY();
                this.downTime = ev.getEventTime();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                onPressUp();
                float by = Math.abs(ev.getY() - this.downY);
                // The hit test uses raw screen coordinates against the constructor's view, not the
                // view passed to onTouch.
                if (ev.getEventTime() - this.downTime < ViewConfiguration.getLongPressTimeout() && by < 30.0f && ViewHitTest.isPointInView((int) ev.getRawX(), (int) ev.getRawY(), this.view)) {
                    onTap();
                }
            }
            // Returning false never consumes the event, so normal dispatch continues.
            return false;
        }
    }
}
