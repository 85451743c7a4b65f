// Stand-in for simple-crop-image's CropImage activity (not served): crops the centre of "image-path" to the aspect, scales it to a circle of outputX x outputY (the app asks "circleCrop"), writes it back as PNG and returns the path.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the centred region at once and finishes without showing any screen, whereas the library's
 * activity lets the user move and resize the crop box and confirm it before it saves.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int ax = in.getIntExtra("aspectX", source.getWidth()), ay = in.getIntExtra("aspectY", source.getHeight());
        int w = Math.min(source.getWidth(), source.getHeight() * ax / ay), h = w * ay / ax;
        int outX = in.getIntExtra("outputX", w), outY = in.getIntExtra("outputY", h);
        Rect src = new Rect((source.getWidth() - w) / 2, (source.getHeight() - h) / 2, (source.getWidth() + w) / 2, (source.getHeight() + h) / 2);
        Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawOval(0, 0, outX, outY, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, src, new Rect(0, 0, outX, outY), paint);
        try (FileOutputStream os = new FileOutputStream(path)) {
            out.compress(Bitmap.CompressFormat.PNG, 90, os);
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
