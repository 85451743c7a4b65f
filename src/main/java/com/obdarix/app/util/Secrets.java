/*
 * Holds an API-level check and builds a key string by Base64-decoding two constant parts and
 * joining them.
 */
package com.obdarix.app.util;

import android.os.Build;
import android.util.Base64;

public class Secrets {
    public static final boolean isLollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static String getKey() {
        String part1 = "MGM1MmM0Y2JmNjQzNTI0ZTdiNzcxNmQ4ZjY0YWRlMTJiNDZkNTBjZWFjNTQxNTc4ODEx";
        String part2 = "YjY3ZGYzYTdlOWU2NjlmMTlhNmRlYjY4NTM3ODYxYTZiMGEzZTQxYTI3YjFlYzcwMDIzOTc5YWU5MGEyZjA0MTRhOTI3MTZhNWRjYjM=";

        // Each part is decoded on its own, and its bytes become text in the platform's default
        // charset.
        return new String(Base64.decode(part1, Base64.NO_WRAP)) + new String(Base64.decode(part2, Base64.NO_WRAP));
    }
}
