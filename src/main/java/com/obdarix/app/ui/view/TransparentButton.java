/*
 * A compat button whose elevation outline, on API 21 and later, follows its background's shape
 * with a configurable alpha that controls how dark the shadow is. Each constructor applies the
 * outline after the superclass has set up the view.
 */
package com.obdarix.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.obdarix.app.R;

public class TransparentButton extends AppCompatButton {

    public TransparentButton(Context context) {
        super(context);
        applyOutline(context, null);
    }

    public TransparentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyOutline(context, attrs);
    }

    public TransparentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyOutline(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyOutline(Context context, AttributeSet attrs) {
        // Outline providers exist only from API 21, so older versions keep the default outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransparentButton);
            // The first TransparentButton attribute gives the outline alpha, 0.33 when it is
            // unset.
            final float alpha = a.getFloat(0, 0.33f);
            a.recycle();

            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The background drawable's outline is copied, so the button needs a
                    // background whenever the outline is requested.
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(alpha);
                }
            });
        }
    }
}
