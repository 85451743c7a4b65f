/*
 * Stream helpers and a photo-path builder: readBytes drains a stream into a byte array through
 * copyStream, and createImageUri turns a timestamped JPEG path in a folder under the public
 * Pictures directory into a file URI, or null when that folder cannot be made.
 */
package com.obdarix.app.util;

import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static byte[] readBytes(InputStream in) throws IOException {
        // available() only sizes the initial buffer; the copy still reads until end of stream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(in.available());
        copyStream(in, baos);
        return baos.toByteArray();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** Datestamped photo URI */
    public static Uri createImageUri() {
        File file = createImageFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /** Creates a datestamped image file in the public pictures folder. Nullable. */
    private static File createImageFile() {
        // Only missing folders are created; the image file itself is just a path, not created
        // here.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Vaporo");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Logger.debug(TAG, "failed to create directory");
                return null;
            }
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Locale.US keeps the timestamp digits ASCII; two calls in the same second yield the same
        // name.
        return new File(dir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }
}
