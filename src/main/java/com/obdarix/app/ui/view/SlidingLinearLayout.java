/*
 * A LinearLayout that can be shifted by a fraction of its own width or height. Each setter stores
 * the fraction and applies it as a translation of size times fraction. If the matching size is
 * still zero, the setter instead registers a one-time pre-draw listener that calls it again after
 * layout. onSizeChanged reapplies both stored fractions, so the shift follows size changes.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.obdarix.app.R;

public class SlidingLinearLayout extends LinearLayout {

    float xFraction = 0f;
    float yFraction = 0f;

    private ViewTreeObserver.OnPreDrawListener xPreDrawListener = null;
    private ViewTreeObserver.OnPreDrawListener yPreDrawListener = null;

    public SlidingLinearLayout(Context context) {
        super(context);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of SlidingLayout is the x fraction and index 1 the y fraction. A value of zero
        // is the default and is skipped because it needs no translation.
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

    public void setXFraction(final float f) {
        xFraction = f;
        final int width = getWidth();
        if (width == 0)
        {
            if (xPreDrawListener == null)
            {
                xPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        // The listener removes itself before reapplying, so it runs once. Its
                        // field stays non-null, so no second listener is added while one is
                        // pending or after it has run.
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
            // For example, width 400px and f = -0.5 give a translation of -200px.
            setTranslationX(width * f);
        }
    }

    public float getXFraction() {
        return xFraction;
    }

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
            // For example, height 600px and f = 1 move the view down by 600px.
            setTranslationY(height * f);
        }
    }

    public float getYFraction() {
        return yFraction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only nonzero sizes are reapplied; a zero size would produce no shift and would queue a
        // listener instead.
        if (h != 0) setYFraction(yFraction);
        if (w != 0) setXFraction(xFraction);
    }
}
