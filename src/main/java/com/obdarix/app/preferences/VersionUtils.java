package com.obdarix.app.preferences;

/** Compares dotted version names ("1.10.2") part by part, as numbers. */
final class VersionUtils {

    private VersionUtils() {
    }

    /** True when current is at least latest; an unknown latest counts as up to date. */
    static boolean isUpToDate(String current, String latest) {
        if (latest == null) {
            return true;
        }
        String[] a = current == null ? new String[0] : current.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
