/*
 * Limits its children's drawing to the layout's width and to its height plus clipY, which setClipY
 * updates before requesting a redraw. For example, with height 200 and clipY -50, children draw
 * only in rows 0 to 150.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClippingRelativeLayout extends RelativeLayout {

    private int clipY;

    public ClippingRelativeLayout(Context context) {
        super(context);
    }

    public ClippingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rectangle is rebuilt on every dispatch, so a new clipY takes effect on the next
        // draw.
        canvas.clipRect(new Rect(0, 0, getWidth(), getHeight() + clipY));
        super.dispatchDraw(canvas);
    }

    public void setClipY(int y) {
        clipY = y;
        invalidate();
    }
}
