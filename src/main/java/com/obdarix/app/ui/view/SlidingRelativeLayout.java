/*
 * A RelativeLayout that can be shifted by a fraction of its own width or height. Each setter
 * stores the fraction and turns it into a translation of size times fraction. If the view has not
 * been sized yet, the setter waits for a one-time pre-draw listener that calls it again after
 * layout. onSizeChanged reapplies both stored fractions, so the shift stays proportional as the
 * view resizes.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obdarix.app.R;

public class SlidingRelativeLayout extends RelativeLayout {

    float xFraction = 0f;
    float yFraction = 0f;

    private ViewTreeObserver.OnPreDrawListener xPreDrawListener = null;
    private ViewTreeObserver.OnPreDrawListener yPreDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of SlidingLayout holds the x fraction and index 1 the y fraction. Zero is the
        // default and is not applied, because it needs no translation.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SlidingLayout, defStyle, 0);
        float xFraction = a.getFloat(0, 0);
        if (xFraction != 0) {
            setXFraction(xFraction);
        }
        float yFraction = a.getFloat(1, 0);
        if (yFraction != 0) {
            setYFraction(yFraction);
        }
        a.recycle();
    }

    /**
     *  Shift the view horizontally by the fraction specified of its width
     *  setXFraction(1) will push it offscreen to the right
     *  setXFraction(-1) will push it offscreen to the left
     */
    public void setXFraction(final float f) {
        xFraction = f;
        final int width = getWidth();
        // A zero width means layout has not run yet. Translating now would always give 0, so the
        // stored fraction is applied later.
        if (width == 0)
        {
            if (xPreDrawListener == null)
            {
                xPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        // The listener removes itself and then calls the setter, which now sees a
                        // real width. The field stays non-null, so repeated calls before layout
                        // share this one listener.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        setXFraction(xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(xPreDrawListener);
            }
        }
        else
        {
            // For example, width 360px and f = 0.25 move the view 90px to the right.
            setTranslationX(width * f);
        }
    }

    public float getXFraction() {
        return xFraction;
    }

    /**
     *  Shift the view vertically by the fraction specified of its height
     *  setYFraction(1) will push it offscreen to the bottom
     *  setYFraction(-1) will push it offscreen to the top
     */
    public void setYFraction(final float f) {
        yFraction = f;
        final int height = getHeight();
        if (height == 0)
        {
            if (yPreDrawListener == null)
            {
                yPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        // Same one-shot pattern as the x listener, re-running setYFraction once
                        // the height is known.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(yPreDrawListener);
            }
        }
        else
        {
            // For example, height 800px and f = -1 move the view up by 800px, its full height.
            setTranslationY(height * f);
        }
    }

    public float getYFraction() {
        return yFraction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only nonzero sizes are reapplied, so the stored fractions track the new size without
        // queuing listeners.
        if (h != 0) setYFraction(yFraction);
        if (w != 0) setXFraction(xFraction);
    }
}
