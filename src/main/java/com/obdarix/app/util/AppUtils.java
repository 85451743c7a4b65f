/*
 * Static helpers shared across the app: hex encoding of bytes, packing and formatting of a
 * two-hex-digit version code, SHA-256 hashing, locale and package version lookup, coarse
 * relative-date text, and name ordering that depends on whether CJK characters appear. toHex and
 * sha256Hex both go through toHexWithCase. formatVersionString goes through parseVersionCode and
 * then formatVersionCode. formatTimeAgo fixes two flags of formatTimeSpan, and joinNames relies on
 * containsCjk. isUsOrJpCode and isUsOrJpProfile share COUNTRY_PATTERN, so changing it changes
 * both.
 */
package com.obdarix.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obdarix.app.R;
import com.obdarix.app.profile.Identity;

import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * This class is a bucket for static helper methods.
 */
public class AppUtils {
    /**
     * Lookup tables indexed by a nibble value 0..15; toHexWithCase picks one by its flag, while
     * toSpacedHex always uses the lower-case table.
     */
    public static final char[] HEX_DIGITS_UPPER =
            new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
                         'A', 'B', 'C', 'D', 'E', 'F' };
    public static final char[] HEX_DIGITS_LOWER =
            new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
                         'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Case-insensitive and used with matches(), so the whole code must be us or jp in any case:
     * "US" and "Jp" match, but "usa" does not.
     */
    static final Pattern COUNTRY_PATTERN = Pattern.compile("(?i)us|jp");
    /**
     * Log tag passed to Logger when SHA-256 is unavailable.
     */
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private AppUtils() { }

    public static String toHex(byte[] bytes) {
        return toHexWithCase(bytes, false);
    }

    /**
     * Builds two chars per byte, high nibble first, so the result is twice the input length; an
     * empty array gives an empty string.
     */
    public static String toHexWithCase(byte[] bytes, boolean upper) {
        char[] digits = upper ? HEX_DIGITS_UPPER : HEX_DIGITS_LOWER;
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 becomes 255 and prints as
            // ff instead of indexing the table with a negative value.
            int b = bytes[i] & 0xff;
            chars[2 * i] = digits[b >>> 4];
            chars[2 * i + 1] = digits[b & 0xf];
        }
        return new String(chars);
    }

    /**
     * Writes each byte as two lower-case hex digits followed by a dot, then overwrites the last
     * dot with a space, so {0x0a, 0xff} gives "0a.ff ".
     */
    public static String toSpacedHex(byte[] bytes) {
        char[] digits = HEX_DIGITS_LOWER;
        char[] chars = new char[3 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            chars[3 * i] = digits[b >>> 4];
            chars[3 * i + 1] = digits[b & 0xf];
            chars[3 * i + 2] = '.';
        }
        chars[chars.length - 1] = ' ';
        return new String(chars);
    }

    public static String formatVersionCode(int versionCode)
    {
        // An even version code is an "a" build, an odd one a "b" build.
        // So 0x14 is 1.4 (a) and 0x15 is 1.4 (b).
        final String ab = (versionCode % 2 == 0) ? "a" : "b";
        // An odd code is stepped down to the even one before conversion, so 0x15 prints the same
        // digits as 0x14. Only the first two hex digits are read, so 0x123 gives 1.2.
        String versionHex = Integer.toHexString( versionCode % 2 == 0 ? versionCode : versionCode - 1 );
        char patchMajor = versionHex.charAt( 0 );
        char minorHigher = versionHex.charAt( 1 );
        return "" + patchMajor + "." + minorHigher + " (" + ab + ")";
    }

    public static String formatVersionString( String version )
    {
        // Round trip through the packed code: "1.5" parses to 0x15, which is odd, so the result is
        // "1.4 (b)".
        return formatVersionCode( parseVersionCode( version) );
    }

    /**
     * Unlike formatVersionCode, this does not step odd codes down, so 0x15 gives "1.5" with no
     * letter.
     */
    public static String formatVersionPrefix( int versionCode )
    {
        String versionHex = Integer.toHexString( versionCode );
        char patchMajor = versionHex.charAt( 0 );
        char minorHigher = versionHex.charAt( 1 );
        return "" + patchMajor + "." + minorHigher;
    }

    /**
     * Only the characters at index 0 and 2 are read and joined as hex, so the separator can be any
     * char and the letters a-f are accepted; "2.b" gives 0x2b.
     */
    public static int parseVersionCode( String version )
    {
        // "1.4" becomes 0x14
        return Integer.parseInt( String.valueOf( version.charAt( 0 ) ) + String.valueOf( version.charAt( 2 ) ), 16 );
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 64 lower-case hex
     * chars. Null is returned only when the runtime lacks SHA-256, after the error is logged.
     */
    public static String sha256Hex(String cleartext) {
        String digestHex;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(cleartext.getBytes());
            byte[] digestBytes = digest.digest();
            digestHex = AppUtils.toHexWithCase(digestBytes, false);
        } catch (NoSuchAlgorithmException nsae) {
            Logger.errorWithThrowable(TAG, "No algorithm", nsae);
            digestHex = null;
        }
        return digestHex;
    }

    /**
     * Each part falls back on its own, so a locale with language fr and no country gives fr_US,
     * and an empty locale gives en_US.
     */
    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return (language.isEmpty() ? "en" : language)
                + "_" + (country.isEmpty() ? "US" : country);
    }

    /**
     * Reads this app's own package info; "?" is returned if the package manager cannot find the
     * package.
     */
    public static String getVersionName( Context context )
    {
        String versionName;
        try
        {
            versionName = context.getPackageManager().
                    getPackageInfo( context.getPackageName(), 0 ).versionName;
        }
        catch( PackageManager.NameNotFoundException nnfe )
        {
            versionName = "?";
        }
        return versionName;
    }

    /**
     * Same lookup as getVersionName, but reads the integer versionCode field and returns 0 when
     * the package is not found.
     */
    public static int getVersionCode( Context context )
    {
        int versionCode;
        try
        {
            versionCode = context.getPackageManager().
                    getPackageInfo( context.getPackageName(), 0 ).versionCode;
        }
        catch( PackageManager.NameNotFoundException nnfe )
        {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Relative text for a past or future date, with weeks allowed and the long string forms.
     */
    public static String formatTimeAgo(LocalDate dateTime, Context context) {
        return formatTimeSpan(dateTime, context, true, false);
    }

    public static String formatTimeSpan(LocalDate start, Context context,
                                        boolean includeWeeks, boolean useSingularAbbrev) {
        // Uses the largest unit whose count exceeds one, falling back to days.
        String ret;
        // Counts run from start to today in the default time zone, so a future start gives
        // negative counts; every branch prints the absolute value.
        LocalDate end = new LocalDate();

        int y = Years.yearsBetween(start, end).getYears();
        // Exactly one year falls through to months, so a start 18 months back reads as 18 months,
        // not 1 year.
        if (Math.abs(y) > 1) {
            if (useSingularAbbrev) {
                ret = context.getString(R.string.years_short, Math.abs(y));
            } else {
                ret = context.getString(R.string.years_long, Math.abs(y));
            }
        } else {
            int m = Months.monthsBetween(start, end).getMonths();
            if (Math.abs(m) > 1) {
                if (useSingularAbbrev) {
                    ret = context.getString(R.string.months_short, Math.abs(m));
                } else {
                    ret = context.getString(R.string.months_long, Math.abs(m));
                }
            } else {
                int w = Weeks.weeksBetween(start, end).getWeeks();
                // With includeWeeks false, or a span of at most one week, days are used. A start
                // 10 days back with weeks allowed has w=1, so the text counts 10 days.
                if (includeWeeks && (Math.abs(w) > 1)) {
                    if (useSingularAbbrev) {
                        ret = context.getString(R.string.weeks_short, Math.abs(w));
                    } else {
                        ret = context.getString(R.string.weeks_long, Math.abs(w));
                    }
                } else {
                    int d = Math.abs(Days.daysBetween(start, end).getDays());
                    if (useSingularAbbrev) {
                        ret = context.getString(R.string.days_short, d);
                    } else {
                        // Only the long day form uses a plurals resource, which picks singular or
                        // plural by d; every other form passes the count to a plain string.
                        ret = context.getResources().getQuantityString(R.plurals.days_long, d, d);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Scans UTF-16 chars one at a time and stops at the first one in a listed block; null or empty
     * input gives false.
     */
    public static boolean containsCjk(CharSequence cs) {
        boolean ret = false;
        if (cs != null) {
            int len = cs.length();
            for (int idx = 0; idx < len; idx++) {
                char c = cs.charAt(idx);
                Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block)
                        || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block)
                        || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)
                        || Character.UnicodeBlock.HIRAGANA.equals(block)
                        || Character.UnicodeBlock.KATAKANA.equals(block)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

	/**
	 * CJK names are written family name first with no space; other names are given name, a space,
	 * then family name. A null part becomes empty, so a lone first name keeps a trailing space and
	 * two nulls give a single space.
	 */
	public static String joinNames(String firstName, String lastName) {
        String name = null;
        if (AppUtils.containsCjk(firstName) || AppUtils.containsCjk(lastName)) {
            name = (lastName == null ? "" : lastName) + (firstName == null ? "" : firstName);
        } else {
            name = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
        }
        return name;
	}

    /**
     * Matches against COUNTRY_PATTERN; a null code gives false instead of reaching the matcher.
     */
    public static boolean isUsOrJpCode(String countryCode) {
        return (countryCode != null && COUNTRY_PATTERN.matcher(countryCode).matches());
    }

    /**
     * Applies the same rule to the profile's country; a null profile or a null country gives
     * false.
     */
    public static boolean isUsOrJpProfile(Identity profile) {
        return profile != null
                && (profile.getCountry() != null && COUNTRY_PATTERN.matcher(profile.getCountry()).matches());
    }

    /**
     * Takes chars 4 to 7 of the canonical form, which are the last four hex digits of the first
     * group, so 123e4567-... gives 4567.
     */
    public static String shortUuid(UUID uuid) {
        return uuid.toString().substring(4,8).toLowerCase(Locale.US);
    }
}
