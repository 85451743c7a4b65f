/*
 * Shifts the layout down by a fraction of its height minus 56 dp, using the fraction from the
 * styled attribute or from setYFraction. When the fraction arrives before the view has a height,
 * it is stored and a one-shot pre-draw listener applies it later. onSizeChanged applies it again
 * whenever the new height is nonzero.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;

public class CravingLinearLayout extends LinearLayout {

    /**
     * Holds the last requested fraction; both the pre-draw listener and onSizeChanged read it from
     * here.
     */
    float yFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public CravingLinearLayout(Context context) {
        super(context);
    }

    public CravingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CravingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayout,
                defStyle, 0);
        // attribute at index 1 of the SlidingLayout styleable
        float yFraction = typedArray.getFloat(1, 0);
        // Zero is the default, so nothing is applied and no listener is registered.
        if (yFraction != 0) {
            setYFraction(yFraction);
        }
        typedArray.recycle();
    }

    public void setYFraction(final float fraction) {
        this.yFraction = fraction;
        if (getHeight() == 0) {
            // Only one listener gets added; later calls made before layout just update yFraction,
            // which the listener reads when it fires, so the latest value wins.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs once; returning true lets
                        // the pending draw go ahead.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // If 56 dp is 168 px, then height 800 and fraction 0.5 give (800 - 168) * 0.5 = 316
            // px.
            float translationY = getHeight() * fraction - DisplayUtils.dpToPx(getContext(), 56) * fraction;
            setTranslationY(translationY);
        }
    }

    public float getYFraction() {
        return this.yFraction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h != 0) {
            setYFraction(yFraction);
        }
    }
}
