/*
 * Picasso calls transform on each loaded bitmap and uses key to tell cached results apart. The
 * transform crops to the centre square, paints a white disc over it, then paints the picture as a
 * smaller disc inside, leaving a white ring borderPx wide.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: crops a picture to a circle with a white border of the given width in dp.
 */
public class PictureTransformation implements Transformation {

    private final int borderPx;

    public PictureTransformation(int borderDp, Context context) {
        borderPx = DisplayUtils.dpToPx(context, borderDp);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 400×300 source, size is 300 and the square starts at x=50, y=0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r - borderPx, paint);
        // createBitmap can return the source itself when the crop covers all of it, so this check
        // avoids recycling it twice.
        if (square != source) {
            square.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The border width is part of the key, so different borders are cached separately.
        return "circle" + borderPx;
    }
}
