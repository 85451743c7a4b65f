/*
 * A RelativeLayout that caps its measured width at a maximum read from the MaxWidthViewGroup
 * styleable. It narrows the incoming width spec before the normal measure pass runs.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obdarix.app.R;

public class MaxWidthRelativeLayout extends RelativeLayout {

    private final int maxWidth;

    public MaxWidthRelativeLayout(Context context) {
        super(context);
        // Zero turns the cap off in onMeasure, so a layout built in code has no limit.
        maxWidth = 0;
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthViewGroup);
        maxWidth = styledAttrs.getDimensionPixelSize(0, Integer.MAX_VALUE);
        styledAttrs.recycle();
    }

    /**
     * Limits the measured width to the configured maximum width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a 1080px spec with maxWidth 600 is remeasured at 600px in the same mode. A
        // cap of zero, or one at or above the spec, leaves the spec unchanged.
        if (maxWidth > 0 && maxWidth < width) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
