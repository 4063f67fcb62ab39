/*
 * Draws a colored badge shape behind a centered child text view. The shape is a circle when the
 * measured view is no wider than tall, and otherwise a rounded rectangle with semicircular ends.
 * Every constructor calls applyAttributes, which reads colors, text, font size, bold and fill or
 * stroke options from XML or resource defaults, builds the child and adds default padding.
 * onMeasure stores the view's height and width in textSize and measuredWidth, and dispatchDraw
 * uses those two values to choose and size the shape before drawing the child over it. The setters
 * change colors or flags and invalidate, so the next draw uses the new values.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.norvanor.R;

public class BadgeTextView extends FrameLayout
{
    /**
     * When true, the shape's body is painted in fillColor; when false and a stroke is set, only an
     * outline is drawn.
     */
    private boolean fill = true;
    private int fillColor;
    private String text;
    private boolean stroke = false;
    /**
     * Stroke width in pixels. It stays 0 unless the stroke attribute is true or setStrokeWidth is
     * called, and dispatchDraw skips all stroke drawing while it is not above 0.
     */
    private float strokeWidth = 0;
    private int strokeColor;
    private AppCompatTextView textView;
    /**
     * Holds the view's measured height in pixels, not a font size; onMeasure writes it, and
     * dispatchDraw uses it as the circle diameter and the rectangle height.
     */
    private int textSize;
    /**
     * Passed to TextView.setTextSize(float), which reads it in scaled pixels, so the default is
     * 11sp.
     */
    private int fontSize = 11;
    private int measuredWidth;
    /**
     * A single Paint is reused for every shape, so each drawing step sets its own style and color
     * first; earlier steps leave theirs behind.
     */
    private Paint paint = new Paint();
    private boolean boldText = true;

    public BadgeTextView( final Context context )
    {
        super( context );
        this.applyAttributes( null );
    }

    public BadgeTextView( final Context context , final AttributeSet attrs )
    {
        super( context , attrs );
        this.applyAttributes( attrs );
    }

    public BadgeTextView( final Context context , final AttributeSet attrs , final int defStyleAttr )
    {
        super( context , attrs , defStyleAttr );
        this.applyAttributes( attrs );
    }

    private void applyAttributes( final AttributeSet set )
    {
        // Resource colors serve as defaults, and any attribute that is present replaces them
        // below.
        this.fillColor = this.getResources().getColor( R.color.badge_text_oval_background );
        int textColor = this.getResources().getColor( R.color.whiteText );
        if( set != null )
        {
            // Indices into the BadgeTextView styleable attributes
            final TypedArray ta = this.getContext().obtainStyledAttributes( set ,
                            R.styleable.BadgeTextView , 0 ,
                            0 );
            this.fillColor = ta.getColor( 0 ,
                            this.fillColor );
            this.strokeColor = ta.getColor( 1 ,
                            this.strokeColor );
            textColor = ta.getColor( 2 , textColor );
            this.text = ta.getString( 3 );
            this.fontSize = ta.getInteger( 7 ,
                            this.fontSize );
            this.fill = ta.getBoolean( 4 , true );
            this.stroke = ta.getBoolean( 5 , false );
            this.boldText = ta.getBoolean( 8 , true );
            // The stroke width is read only when stroke is on, so a width given without stroke
            // enabled is ignored and stays 0.
            if( this.stroke )
                this.strokeWidth = ta.getDimension( 6 ,
                                this.strokeWidth );
            // Recycling returns the array to a shared pool, so it must come after the last read.
            ta.recycle();
        }

        this.textView = new AppCompatTextView( this.getContext() );
        this.textView.setTextColor( textColor );
        this.textView.setText( this.text );
        this.textView.setTextSize( this.fontSize );
        // Turning off font padding drops the extra space above and below the glyphs, so the text
        // height, and with it the badge height, follows the glyphs more closely.
        this.textView.setIncludeFontPadding( false );
        if( this.boldText )
            this.textView.setTypeface( Typeface.DEFAULT_BOLD );
        this.paint.setColor( this.fillColor );
        this.paint.setAntiAlias( true );

        final FrameLayout.LayoutParams lay_params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT ,
                        FrameLayout.LayoutParams.WRAP_CONTENT );
        // Centering keeps the text in the middle after onMeasure widens or squares the frame
        // around it.
        lay_params.gravity = Gravity.CENTER;
        this.addView( this.textView , lay_params );
        // Check for padding.. if none was set, use a default padding.
        final boolean hasPadding = (this.getPaddingLeft() == 0) && (this.getPaddingRight() == 0) &&
                        (this.getPaddingTop() == 0) && (this.getPaddingBottom() == 0);
        if( hasPadding )
        {
            // Apply default padding if none was set
            final int padding = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP ,
                            2 , this.getResources().getDisplayMetrics() );
            this.setPadding( padding , padding , padding , padding );
        }
    }

    /**
     * The shape is drawn before super.dispatchDraw so the child text lands on top of it. A 60 by
     * 24 view takes the first branch and gets a rounded rectangle with corner radius 12. A 24 by
     * 24 view takes the circle branches, centered at (12, 12).
     */
    @Override
    protected void dispatchDraw( final Canvas canvas )
    {
        if( this.measuredWidth > this.textSize )
        {
            final RectF r = new RectF( 0 , 0 , this.measuredWidth , this.textSize );
            // Outline only: Style.STROKE centers the stroke on the rectangle's edge, so half of
            // its width falls outside the rectangle.
            if( !this.fill && this.stroke && (this.strokeWidth > 0) )
            {
                this.paint.setStyle( Style.STROKE );
                this.paint.setColor( this.strokeColor );
                this.paint.setStrokeWidth( this.strokeWidth );
                canvas.drawRoundRect( r , this.textSize / 2f , this.textSize / 2f ,
                                this.paint );
            }
            else
            {
                // With both stroke and fill, the stroke is painted as a solid shape and the fill
                // is painted over it, inset by strokeWidth, which leaves a ring in the stroke
                // color. For a height of 24 and a stroke of 2, the fill rectangle shrinks by 2 on
                // each side and its corner radius drops from 12 to 10.
                if( this.stroke && (this.strokeWidth > 0) )
                {
                    this.paint.setStyle( Style.FILL );
                    this.paint.setColor( this.strokeColor );
                    canvas.drawRoundRect( r , this.textSize / 2f , this.textSize / 2f ,
                                    this.paint );
                }
                if( this.fill )
                {
                    this.paint.setStyle( Style.FILL );
                    this.paint.setColor( this.fillColor );
                    // Without a stroke, strokeWidth is 0, so the inset and the radius change do
                    // nothing and the fill covers the whole rectangle.
                    r.inset( this.strokeWidth , this.strokeWidth );
                    canvas.drawRoundRect( r , (this.textSize / 2f) - this.strokeWidth , (this.textSize / 2f) - this.strokeWidth ,
                                    this.paint );
                }
            }
        }
        // Draw circular shape behind the text
        // 1.  Only a stroke, no fill, is to be drawn
        else if( !this.fill && this.stroke && (this.strokeWidth > 0) )
        {
            this.paint.setStyle( Style.STROKE );
            this.paint.setColor( this.strokeColor );
            this.paint.setStrokeWidth( this.strokeWidth );
            // The radius is reduced by half the stroke width because the stroke straddles the
            // path; for a height of 24 and a stroke of 4, the radius is 10 and the outer edge
            // reaches 12, the view's edge.
            canvas.drawCircle( this.textSize / 2f , this.textSize / 2f , (this.textSize / 2f) - (this.paint.getStrokeWidth() / 2f) ,
                            this.paint );
        }
        // 2. Otherwise draw the stroke as a filled circle, if set
        else
        {
            if( this.stroke && (this.strokeWidth > 0) )
            {
                this.paint.setStyle( Style.FILL );
                this.paint.setColor( this.strokeColor );
                canvas.drawCircle( this.textSize / 2f , this.textSize / 2f , this.textSize / 2f , this.paint );
            }
            // 3. Draw the fill inside the stroke
            if( this.fill )
            {
                this.paint.setStyle( Style.FILL );
                this.paint.setColor( this.fillColor );
                // Reducing the fill radius by the full stroke width leaves a ring; for a height of
                // 24 and a stroke of 2, a 2-pixel ring of stroke color surrounds a fill of radius
                // 10.
                canvas.drawCircle( this.textSize / 2f , this.textSize / 2f ,
                                (this.textSize / 2f) - this.strokeWidth , this.paint );
            }
        }
        super.dispatchDraw( canvas );
    }

    /**
     * The first pass measures the padded text at its natural size, and the second forces exact
     * sizes. If the view is narrower than tall and the text has fewer than two characters (empty
     * included), it becomes a square of the height. Otherwise the width grows by a third of the
     * height, so 40 by 24 becomes 48 by 24.
     */
    @Override
    protected void onMeasure( final int widthMeasureSpec , final int heightMeasureSpec )
    {
        super.onMeasure( widthMeasureSpec , heightMeasureSpec );
        this.textSize = this.getMeasuredHeight();
        this.measuredWidth = this.getMeasuredWidth();

        // In the square branch measuredWidth keeps its first-pass value, which is below textSize,
        // so dispatchDraw chooses the circle.
        if( (this.measuredWidth < this.textSize) && (this.textView.getText().length() < 2) )
            super.onMeasure(
                            MeasureSpec.makeMeasureSpec( this.textSize ,
                                            MeasureSpec.EXACTLY ) ,
                            MeasureSpec.makeMeasureSpec( this.textSize ,
                                            MeasureSpec.EXACTLY ) );
        else
        {
            super.onMeasure(
                            MeasureSpec.makeMeasureSpec( this.measuredWidth + (this.textSize / 3) ,
                                            MeasureSpec.EXACTLY ) ,
                            MeasureSpec.makeMeasureSpec( this.textSize ,
                                            MeasureSpec.EXACTLY ) );
            // Read again so dispatchDraw sizes the rounded rectangle to the final, widened width.
            this.measuredWidth = this.getMeasuredWidth();
        }
    }

    public void setText( final String text )
    {
        if( this.textView != null )
        {
            this.textView.setText( text );
            this.textView.invalidate();
        }
    }

    public float getTextSize()
    {
        // The child's size is in pixels, while the fallback fontSize is in scaled pixels.
        return (this.textView != null) ? this.textView.getTextSize() : this.fontSize;
    }

    /**
     * Takes a color resource id, not a color value; the paint picks up the color at the next draw,
     * which invalidate schedules.
     */
    public void setSolidColor( final int colorId )
    {
        this.fillColor = this.getResources().getColor( colorId );
        this.invalidate();
    }

    public void setStrokeColor( final int colorId )
    {
        this.strokeColor = this.getResources().getColor( colorId );
        this.invalidate();
    }

    /**
     * Width in pixels; 0 or less turns off stroke drawing even when stroke is true.
     */
    public void setStrokeWidth( final float width )
    {
        this.strokeWidth = width;
        this.invalidate();
    }

    /**
     * With fill false and a positive-width stroke, only an outline is drawn; with both fill and
     * stroke off, no shape is drawn.
     */
    public void setFill( final boolean fill )
    {
        this.fill = fill;
        this.invalidate();
    }

    public void setStroke( final boolean stroke )
    {
        this.stroke = stroke;
        this.invalidate();
    }
}
