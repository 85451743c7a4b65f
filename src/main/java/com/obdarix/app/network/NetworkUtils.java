/*
 * Shared networking helpers. It offers a connectivity check used by ConnectivityReceiver, a
 * blocking HTTP GET that buffers a whole response body in memory, and an email-format check. It
 * also holds single Google HTTP client transport and Gson JSON factory instances, created when the
 * class loads.
 */
package com.obdarix.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import com.obdarix.app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * Created once at class load and shared by every caller of these static fields.
     */
    public static final com.google.api.client.http.HttpTransport transport = new com.google.api.client.http.javanet.NetHttpTransport();
    public static final com.google.api.client.json.JsonFactory jsonFactory = com.google.api.client.json.gson.GsonFactory.getDefaultInstance();
    public static final String tag = NetworkUtils.class.getSimpleName();

    /**
     * True only when an active network exists and reports connected; no active network, or one
     * still connecting, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocks the calling thread, so it must run off the Android main thread. It returns the whole
     * body for HTTP 200 and null for any other status, while I/O failures propagate as
     * IOException. The connection is disconnected in every case by the finally block.
     */
    public static byte[] downloadUrl(String urlStr) throws IOException {
        Logger.info(tag, "Downloading " + urlStr);
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            InputStream is = con.getInputStream();
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                Logger.info(tag, "Response OK " + urlStr);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read signals the end of the stream.
                while ((len = is.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
                bos.close();
                return bos.toByteArray();

            } else {
                Logger.info(tag, "Response NOT OK " + urlStr);
                return null;
            }
        } finally {
            con.disconnect();
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
