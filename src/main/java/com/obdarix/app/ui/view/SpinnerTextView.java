/*
 * A focusable TextView drawn with the spinner background, whose tint follows touches. It uses the
 * theme's colorControlNormal at rest and colorControlActivated while pressed. onTouchEvent
 * switches currentColor on down, up and cancel, and when a move leaves the view. applyColorFilter
 * then paints the background in that colour, and the default touch handling still runs afterwards.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obdarix.app.R;

public class SpinnerTextView extends TextView {

    private final Rect hitRect = new Rect();
    private int normalColor;
    private int activatedColor;
    private int currentColor;

    public SpinnerTextView(Context context) {
        super(context);
        init();
    }

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

        normalColor = resolveThemeColor(R.attr.colorControlNormal);
        activatedColor = resolveThemeColor(R.attr.colorControlActivated);

        setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.abc_spinner_mtrl_am_alpha));
        currentColor = normalColor;
        applyColorFilter();
    }

    /**
     * A colour given inline in the theme resolves to integer data and is returned as is. A value
     * that resolves to a string, such as a colour state list file, is loaded through its resource
     * id. Anything else, or an attribute that fails to resolve, yields 0.
     */
    int resolveThemeColor(int attrId) {
        TypedValue value = new TypedValue();
        Resources.Theme resolvedTheme = getContext().getTheme();
        if (resolvedTheme.resolveAttribute(attrId, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_INT &&
                    value.type <= TypedValue.TYPE_LAST_INT) {
                return value.data;
            } else if (value.type == TypedValue.TYPE_STRING) {
                return android.support.v4.content.ContextCompat.getColor(getContext(), value.resourceId);
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pressed state
            if (currentColor != activatedColor) {
                currentColor = activatedColor;
                applyColorFilter();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clicked or cancelled the press
            if (currentColor != normalColor) {
                currentColor = normalColor;
                applyColorFilter();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Check if still in bounds
            if (currentColor != normalColor) {
                getHitRect(hitRect);
                // The hit rect is in parent coordinates, so the touch point is shifted by the
                // view's position before testing. A finger sliding off the view restores the
                // normal tint while the gesture continues.
                if (!hitRect.contains(Math.round(getX() + event.getX()), Math.round(getY() + event.getY()))) {
                    currentColor = normalColor;
                    applyColorFilter();
                }
            }
        }
        // Returning the parent's result leaves click and press handling unchanged.
        return super.onTouchEvent(event);
    }

    private void applyColorFilter() {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with currentColor.
        getBackground().setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
    }

}
