/*
 * Stateless conversions between raw device readings and display or protocol values: twist codes
 * and their range, rates, battery percent, logarithmic and rounded values, and four-byte
 * little-endian timestamps counted from 2000. Several methods log a warning through Logger when
 * they clamp out-of-range input.
 */
package com.obdarix.app.util;

public class DeviceMath {
    private static final String TAG = DeviceMath.class.getSimpleName();

    private DeviceMath() {}

    /** Maps a twist value to a value clamped to 3000..5000, warning when out of range */
    public static int clampTwist(int twist) {
        // Each code step above 64 adds 100, e.g. 70 gives 3600 and 84 gives 5000; the warning logs
        // the value before clamping.
        final int minRcig = 3000, maxRcig = 5000;

        int rcigOut = minRcig + (twist - 64) * 100;
        if (rcigOut < minRcig) {
            Logger.warning(TAG, "twist value " + rcigOut);
            rcigOut = minRcig;
        }
        if (rcigOut > maxRcig) {
            Logger.warning(TAG, "twist value " + rcigOut);
            rcigOut = maxRcig;
        }
        return rcigOut;
    }

    public static byte[] encodeTwist(int rcig) {
        // Reverses clampTwist with rounding, e.g. 3600 gives 350/100 + 67 = 70, then the code is
        // kept within 64..84.
        byte twist = (byte) ((rcig + 50 - 3300) / 100 + 67);
        if (twist > 84) {
            Logger.warning(TAG, "twist value " + Integer.toHexString(twist));
            twist = 84;
        } else if (twist < 64) {
            Logger.warning(TAG, "twist value " + Integer.toHexString(twist));
            twist = 64;
        }
        return new byte[] { twist };
    }

    public static double computeRate(int duraMs, int intervalMs, int volt) {
        return computeRateScaled(duraMs, intervalMs, volt, 150d);
    }

    private static double computeRateScaled(int duraMs, int intervalMs, int volt, final double maxResult) {
        double duraMsDbl = duraMs / 1000d;
        // Durations become seconds: 2000 ms over a 1000 ms interval at volt 3000 gives sqrt(4/1) *
        // (3/150) = 0.04.
        return Math.sqrt(duraMsDbl * duraMsDbl / (intervalMs / 1000d)) * (volt / 1000d / maxResult);
    }

    /** Voltage to percentage, clamped to 0..100 */
    public static int computePercent(int volt, int rcc) {
        final int minVolt = 3300, defaultVolt = 4200;
        // An rcc outside 4000..4400 falls back to 4200 as the full-charge voltage.
        int nomVolt = rcc < 4000 || rcc > 4400 ? defaultVolt : rcc;
        // Exponential curve from minVolt: volt 3300 gives 0, volt 3750 with nominal 4200 gives
        // 40*(e^(50/78)-1) ≈ 36, and full nominal voltage gives 104 before the clamp.
        int percent = (int) Math.round( 40 * (Math.exp((volt - minVolt)*100d/(nomVolt - minVolt)/78d) - 1) );
        if (percent < 0)
            percent = 0;
        return percent <= 100 ? percent : 100;
    }

    public static int voltageToLevel(int volt) {
        // Capped at 3300, e.g. 10 gives 3200 and anything from 20 up gives 3300.
        return Math.min(volt * 10 + 3100, 3300);
    }

    public static int computeLogValue(int value, int intervalMs, int volt) {
        double voltDbl = value / 1000d;
        double powerMaxDbl = voltDbl * (0.1 * voltDbl) / (intervalMs / 1000d);
        // value 1000, interval 1000 and volt 1000 give power 0.1, then 20 + 70*ln(1.1) ≈ 26.67,
        // truncated to 26; zero power yields 20.
        return (int) (20d + 70d * Math.log(powerMaxDbl * (volt / 1000d) + 1));
    }

    /** Linear correction of a capacitance reading, rounded to the nearest multiple of 500 */
    public static int computeCorrection(int capa, int twist) {
        // Since twist is an int, twist 2 adds 1500*0.1 = 150 and every other twist adds the 1050
        // cap; e.g. capa 3000 with twist 2 gives 4917 + 150 = 5067, which rounds to 5000.
        double x1 = (int) (3.3448 * capa - 5116.6) + 1500 * Math.min(0.7, Math.abs(twist - 2.1));
        return (((int) x1) + 250) / 500 * 500;
    }

    public static int computeScaledValue(int value, int max) {
        final int scale = 500;
        // value 2000 over max 1000 gives 4000 + 250, divided down to 8 blocks of 500, so 4000; max
        // 0 throws ArithmeticException.
        return (value * value / max + scale / 2) / scale * scale;
    }

    public static int geometricMean(int a, int b) {
        // Truncates, so 4 and 9 give 6 but 2 and 3 give 2.
        return (int) Math.sqrt(a * b);
    }

    private static final int BACKUP_EPOCH = 946684800; // 2000/01/01 00:00:00 UTC, in unix seconds

    /**
     * Writes (unixTime - 2000/01/01) in seconds into sdataBuff[0...3], least significant byte first.
     */
    public static byte[] writeTimestamp(int unixTime, byte[] sdataBuff) {
        // A buffer shorter than four bytes throws ArrayIndexOutOfBoundsException; e.g. 258 seconds
        // past the epoch is written as bytes 02 01 00 00.
        final int seconds = unixTime - BACKUP_EPOCH;
        sdataBuff[0] = (byte) (seconds);
        sdataBuff[1] = (byte) (seconds >>>  8);
        sdataBuff[2] = (byte) (seconds >>> 16);
        sdataBuff[3] = (byte) (seconds >>> 24);
        return sdataBuff;
    }

    /** @return The unix time in seconds */
    public static int readTimestamp(byte[] buffer, int offset) {
        // Reads offset..offset+3 in the order writeTimestamp writes them, so the two round-trip.
        return BACKUP_EPOCH + bytesToInt(buffer[offset], buffer[offset + 1], buffer[offset + 2], buffer[offset + 3]);
    }

    private static int bytesToInt(byte byte0, byte byte1, byte byte2, byte byte3) {
        // byte3 shifted by 24 fills the sign bit, reproducing exactly the int that writeTimestamp
        // split up.
        return toUnsigned(byte0) + (toUnsigned(byte1) << 8) + (toUnsigned(byte2) << 16) + (toUnsigned(byte3) << 24);
    }

    // Java bytes are signed; masking gives the unsigned value 0..255
    private static int toUnsigned(byte value) {
        return value & 0xFF;
    }
}
