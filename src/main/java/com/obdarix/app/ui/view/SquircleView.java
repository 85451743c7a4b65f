/*
 * An ImageView that shows a tinted squircle image with a pie-shaped wedge erased from it, so the
 * remaining shape reads as a progress gauge. setProgress clamps the value to 0..100, picks the
 * tint by threshold and redraws. onDraw then clears the part of the image that progress has not
 * yet reached.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdarix.app.R;

public class SquircleView extends ImageView {

    private final RectF arcBounds = new RectF();
    private final Rect clipRect = new Rect();
    private final Paint arcPaint = new Paint();

    private int normalColor;
    private int warningColor;
    private int alertColor;
    private float progress = 0f;

    public SquircleView(Context context) {
        super(context);
        init();
    }

    public SquircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A software layer lets the CLEAR paint in onDraw erase pixels the image has already
        // drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        setImageResource(R.drawable.squarcle1);
        normalColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.teal);
        warningColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.mustard);
        alertColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.red);
        setColorFilter(normalColor);

        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress < 0) this.progress = 0;
        if (this.progress > 100f) this.progress = 100f;

        // Tint bands: below 80 is normal, 80 to just under 100 is warning, and 100 or more is
        // alert, so 95 gives warning. Clamping does not change the band, since out-of-range values
        // fall in the end bands either way.
        if (progress < 80f) {
            setColorFilter(normalColor);
        } else if (progress < 100f) {
            setColorFilter(warningColor);
        } else {
            setColorFilter(alertColor);
        }

        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in edit mode, so the layout preview shows the full image.
        if (!isInEditMode()) {
            canvas.getClipBounds(clipRect);

            // Grown by 200px on each side so the wedge drawn from the centre also covers the
            // view's corners.
            arcBounds.set(clipRect.left - 200, clipRect.top - 200, clipRect.right + 200, clipRect.bottom + 200);

            // The sweep is negative, so it runs counterclockwise from 12 o'clock. Progress 25
            // gives -270 degrees and clears everything except the quarter from 12 to 3 o'clock;
            // 100 clears nothing and 0 clears it all.
            float finalDegree = -360.0f + progress * 3.6f;
            canvas.drawArc(arcBounds, -90.0f, finalDegree, true, arcPaint);
        }
    }

}
