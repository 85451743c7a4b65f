/*
 * Fits one line of text to the view's width by lowering its text size. resize reruns whenever the
 * width, the text or the minimum changes. Each time it measures the text from the largest size
 * downward in 1 px steps until the text fits or reaches minTextSize.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text, down to the minimum size, until it fits its width.
 */
public class AutoResizeTextView extends TextView {

    private final float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout becomes the upper bound. Because the minimum starts equal to
        // it, nothing shrinks until setMinTextSize is called.
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
        setSingleLine();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resize(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resize(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize(getWidth());
    }

    private void resize(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Skips the fit while the view has no width yet or no text size.
        if (maxTextSize == 0 || available <= 0) return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(getText().toString()) > available) {
            // From 40 px with a minimum of 12.5, the steps go 39, 38, … 13, then 12.5.
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        // The size is set in pixels, the unit measureText worked in, so it is not scaled again.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
