/*
 * Adds two things to a RecyclerView: pinch-to-zoom of a text scale factor, and a deferred switch
 * to stack-from-end. The constructor turns off change animations, derives the scale bounds from
 * font size dimensions relative to the default size, and registers a ScaleGestureDetector and a
 * scroll listener. Every touch event goes to the detector first. Each pinch step multiplies the
 * stored factor, and setScaleFactor clamps the result before publishing it through the observable
 * that getScaleFactor returns. Setting stackFromEndPending turns on stack-from-end at the next
 * idle scroll state, keeping the first visible item at the same top offset.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.norvanor.R;
import com.norvanor.async.Value;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.ObservableValue;

public class BbmBubbleListView extends RecyclerView
{
    /**
     * Starts at 1.0, the default font size; a value of 0.75 would mean three quarters of it.
     */
    private final ObservableValue<Float> scaleFactorState = new ObservableValue<>( 1.0F );
    private float minScale;
    private float maxScale;
    /**
     * Set by callers; the scroll listener clears it once it has applied stack-from-end.
     */
    public boolean stackFromEndPending = false;
    final ScaleGestureDetector scaleDetector;

    public BbmBubbleListView( final Context context )
    {
        this( context , null );
    }

    public BbmBubbleListView( final Context context , final AttributeSet attrs )
    {
        this( context , attrs , 0 );
    }

    public BbmBubbleListView( final Context context , final AttributeSet attrs , final int defStyle )
    {
        super( context , attrs , defStyle );
        // Turning off change animations on a SimpleItemAnimator makes updated items rebind in
        // place without a cross-fade.
        final RecyclerView.ItemAnimator animator = this.getItemAnimator();
        if( animator instanceof SimpleItemAnimator )
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        final int actual_default = context.getResources().getDimensionPixelSize( R.dimen.fontSizeDefault );
        MessageViewHelper.setSizeScale( actual_default );
        final int fontMin = context.getResources().getDimensionPixelSize( R.dimen.fontSizeMinimum );
        // The float cast avoids integer division, which would yield 0 for a smaller minimum. With
        // 12, 16 and 24 pixels for the minimum, default and maximum, the bounds are 0.75 and 1.5.
        this.minScale = (float) fontMin / actual_default;
        final int fontMax = context.getResources().getDimensionPixelSize( R.dimen.fontSizeMaximum );
        this.maxScale = (float) fontMax / actual_default;
        this.scaleDetector = new ScaleGestureDetector( context , new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public final boolean onScale( final ScaleGestureDetector detector )
            {
                // getScaleFactor is relative to the previous step, so multiplying by the stored
                // value accumulates the pinch: a stored 1.2 and a step of 1.05 give 1.26 before
                // clamping.
                BbmBubbleListView.this.setScaleFactor(
                                detector.getScaleFactor() * (Float) BbmBubbleListView.this.scaleFactorState.getValue() );
                // Returning true tells the detector this step was handled, so the next step's
                // factor is measured from this point.
                return true;
            }

            @Override
            public final boolean onScaleBegin( final ScaleGestureDetector detector )
            {
                // Returning true lets the detector go on to report onScale steps for this gesture.
                return true;
            }

            @Override
            public final void onScaleEnd( final ScaleGestureDetector detector )
            {
            }
        } );

        this.addOnScrollListener( new RecyclerView.OnScrollListener()
        {
            @Override
            public final void onScrollStateChanged( final RecyclerView recyclerView , final int newState )
            {
                super.onScrollStateChanged( recyclerView , newState );
                // Waiting for SCROLL_STATE_IDLE keeps the layout change from interrupting a drag
                // or fling in progress.
                if( BbmBubbleListView.this.stackFromEndPending && (newState == SCROLL_STATE_IDLE) )
                {
                    BbmBubbleListView.this.setStackFromEnd( true );
                    BbmBubbleListView.this.stackFromEndPending = false;
                }
            }
        } );

    }

    @Override
    public boolean onTouchEvent( final MotionEvent ev )
    {
        this.scaleDetector.onTouchEvent( ev );
        // While a pinch is in progress the event is consumed and the list does not scroll;
        // otherwise normal RecyclerView handling applies.
        return this.scaleDetector.isInProgress() ? true : super.onTouchEvent( ev );
    }

    public Value<Float> getScaleFactor()
    {
        return this.scaleFactorState;
    }

    public void setScaleFactor( final float scaleFactor )
    {
        // Clamps into the bounds: with a maximum of 1.5, a request of 2.0 stores 1.5.
        this.scaleFactorState.setValue( Math.max( this.minScale , Math.min( this.maxScale , scaleFactor ) ) );
    }

    /**
     * Changes the stack-from-end mode of a LinearLayoutManager, restoring the top offset of the
     * anchor item afterwards when that item is laid out.
     */
    public void setStackFromEnd( final boolean stackFromEnd )
    {
        final RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        if( (layoutManager != null) && (layoutManager instanceof LinearLayoutManager) )
        {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Nothing happens when the mode already matches or the layout manager is missing or
            // not linear.
            if( linearLayoutManager.getStackFromEnd() != stackFromEnd )
            {
                // The first visible item's top is read before switching, because the switch lays
                // the list out again; scrollToPositionWithOffset then returns that item to the
                // same offset. With no visible item the position is RecyclerView.NO_POSITION, no
                // view is found, and only the mode changes.
                final int position = linearLayoutManager.findFirstVisibleItemPosition();
                final View view = linearLayoutManager.findViewByPosition( position );
                if( view != null )
                {
                    final int top = view.getTop();
                    linearLayoutManager.setStackFromEnd( stackFromEnd );
                    linearLayoutManager.scrollToPositionWithOffset( position , top );
                }
                else
                    linearLayoutManager.setStackFromEnd( stackFromEnd );
            }
        }
    }
}
