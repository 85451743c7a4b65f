/*
 * A RelativeLayout that slides down by a fraction of its height minus 56dp, with the fraction
 * taken from the SlidingLayout styleable or from setYFraction. If the view has no height yet, the
 * shift waits for a one-time pre-draw listener. onSizeChanged reapplies the stored fraction
 * whenever the height becomes nonzero.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;

public class ModesRelativeLayout extends RelativeLayout {
    float yFraction = 0f;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public ModesRelativeLayout(Context context) {
        super(context);
    }

    public ModesRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModesRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SlidingLayout, defStyle, 0);
        // This local shadows the field; setYFraction is what stores the value in the field.
        float yFraction = a.getFloat(1, 0);
        if (yFraction != 0) {
            setYFraction(yFraction);
        }
        a.recycle();
    }

    public void setYFraction(final float f) {
        yFraction = f;
        if (getHeight() == 0)
        {
            if (preDrawListener == null)
            {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        // Removing itself first stops it from firing on every frame. The field
                        // stays set, so later zero-height calls do not add a second listener.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
        else
        {
            // For example, height 512px, 56dp = 112px and f = 0.5 give (512 - 112) * 0.5 = 200px.
            // At f = 1 the top 56dp of the view stays inside its original area.
            setTranslationY(getHeight() * f - DisplayUtils.dpToPx(getContext(),56) * f);
        }
    }

    public float getYFraction() {
        return yFraction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h != 0) setYFraction(yFraction);
    }
}
