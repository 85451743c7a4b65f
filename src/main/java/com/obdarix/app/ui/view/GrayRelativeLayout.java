/*
 * Draws the layout and all its children in gray at half opacity whenever the layout is disabled or
 * setGrayedOut(true) is called. It does this by rendering through a hardware layer whose paint has
 * a color filter; setGrayedOut(false) removes the layer.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GrayRelativeLayout extends RelativeLayout {

    private Paint grayPaint;

    public GrayRelativeLayout(Context context) {
        super(context);
        initPaint();
    }

    public GrayRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GrayRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps colors to gray; postConcat applies the fade after that, halving alpha
        // and leaving RGB unchanged.
        cm.setSaturation(0);
        ColorMatrix fade = new ColorMatrix();
        fade.setScale(1, 1, 1, 0.5f); // fade fake opacity
        cm.postConcat(fade);
        grayPaint = new Paint();
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling grays the layout out and enabling restores it; setGrayedOut can also be called
        // alone, so the gray state can differ from the enabled state.
        setGrayedOut(!enabled);
    }

    public void setGrayedOut(boolean gray) {
        if (gray) {
            // The layer's paint filter is applied when the layer is composited, so every child
            // drawn into it comes out gray.
            setLayerType(LAYER_TYPE_HARDWARE, grayPaint);
        } else {
            setLayerType(LAYER_TYPE_NONE, null);
        }
    }
}
