/*
 * Checks data against an expected MD5 hex string: verifyMd5 rejects empty input, md5Hex computes a
 * 32-character lowercase digest, and compareDigests matches the two ignoring case.
 */
package com.obdarix.app.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private final static String TAG = Md5Utils.class.getSimpleName();

    public static boolean verifyMd5(String md5String, byte[] md5Data) {
        if (!TextUtils.isEmpty(md5String) && md5Data != null) {
            final String actualMd5 = md5Hex(md5Data);
            // A null from md5Hex, returned when MD5 is unavailable, makes the comparison return
            // false.
            return compareDigests(md5String, actualMd5);
        } else {
            Logger.error(TAG, "MD5 string empty or data null");
            return false;
        }
    }

    private static boolean compareDigests(String provided, String actual) {
        if (actual == null) {
            Logger.error(TAG, "calculatedDigest null");
            return false;
        }

        Logger.verbose(TAG, "Calculated digest: " + actual);
        Logger.verbose(TAG, "Provided digest: " + provided);

        return actual.equalsIgnoreCase(provided);
    }

    public static String md5Hex(byte[] data) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.errorWithThrowable(TAG, "Exception while getting digest", e);
            return null;
        }

        digest.update(data);
        final byte[] hash = digest.digest();
        // BigInteger drops leading zero digits, so %32s pads to 32 with spaces that then become
        // zeros, e.g. a digest starting with byte 0x0a keeps its leading 0.
        return String.format("%32s", new BigInteger(1, hash).toString(16)).replace(' ', '0');
    }
}
