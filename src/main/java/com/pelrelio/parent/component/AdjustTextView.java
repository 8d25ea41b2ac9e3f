package com.pelrelio.parent.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shrinks the text size so the whole text fits in the available width.
 * The minimum text size cannot be set by attribute or style; set it at
 * runtime with <code>textView.setMinTextSize( someSize );</code>
 */
public class AdjustTextView extends AppCompatTextView {

    private final Paint paint;
    private float minTextSize;
    private float maxTextSize;

    public AdjustTextView( Context context, AttributeSet attributes ) {
        super( context, attributes );
        this.paint = new Paint();
        this.maxTextSize = this.getTextSize();
    }

    /**
     * Binary search on the text size so that aText fits the width minus horizontal padding. Each
     * call searches the whole range between the minimum and the view's first text size.
     */
    private void fitTextToWidth( final String aText, final int aWidth ) 
    {
    	try {
	        if ( aWidth <= 0 || null == aText || aText.length() == 0 ) {
	            return;
	        }
	
	        final int targetWidth = aWidth - this.getPaddingLeft() - this.getPaddingRight();
	        if (this.getPaint()==null) return;
	        this.paint.set( this.getPaint() );
	        float minSize = this.minTextSize, maxSize = this.maxTextSize;
	        // binary search between the minimum and maximum text size
	        while (( maxSize - minSize ) > 0.5f)
	        {
	            final float currentSize = ( maxSize + minSize ) / 2;
	            this.paint.setTextSize( currentSize );
	            if ( this.paint.measureText( aText ) >= targetWidth ) {
	            	maxSize = currentSize; // too big
	            } else {
	            	minSize = currentSize; // too small            	
	            }
	        }
	
	        // The size is given in pixels because the bounds come from getTextSize, which returns
	        // pixels.
	        this.setTextSize( TypedValue.COMPLEX_UNIT_PX, minSize );
    	} catch (Exception ex) {
    	}
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom) {
        super.onLayout( changed, left, top, right, bottom );
        try {
	        this.fitTextToWidth( this.getText().toString(), this.getWidth() );
        } catch (Exception ex) {
        }
        
    }

    @Override
    protected void onSizeChanged( int width, int height, int oldwidth, int oldheight ) {
        // Only a change in width affects the fit; changes in height alone are ignored.
        if ( width != oldwidth ) 
        {
        	try {
        		this.fitTextToWidth( this.getText().toString(), width );
	        } catch (Exception ex) {
	        }
        }
    }

    @Override
    protected void onTextChanged( final CharSequence text, final int start, final int before, final int after ) {
    	try {
    		this.fitTextToWidth( text.toString(), this.getWidth() );
    	} catch (Exception ex) {
    	}
    }

    public void setMinTextSize( final float aMinTextSize ) {
        this.minTextSize = aMinTextSize;
    }

}
