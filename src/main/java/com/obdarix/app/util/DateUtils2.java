/*
 * Shared Joda-Time formatters for the app's date and time string shapes, plus a parser that
 * reduces any such string to its calendar date.
 */
package com.obdarix.app.util;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils2 {
    public static final DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter isoDateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    public static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
    public static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm:ss");
    public static final DateTimeFormatter zoneFormat = DateTimeFormat.forPattern("Z");

    public static LocalDate parseDate(String date) {
        // Reads only the first ten characters, so a yyyy-MM-dd HH:mm:ss value and a bare
        // yyyy-MM-dd value parse to the same date; strings shorter than ten characters throw
        // StringIndexOutOfBoundsException.
        return dateFormat.parseLocalDate(date.substring(0, 10));
    }
}
