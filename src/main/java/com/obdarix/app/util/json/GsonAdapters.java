/*
 * Registers Joda-time JSON adapters on a caller's GsonBuilder, either all six at once or one at a
 * time. Each register method rejects a null builder with NullPointerException and adds a fresh
 * adapter keyed by one of the Type constants. It then returns the same builder, so calls can be
 * chained before create(). Registration is by exact type, so subclasses of these classes are not
 * covered.
 */
package com.obdarix.app.util.json;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import java.lang.reflect.Type;

/**
 * This is a bucket for static constants and methods.
 *
 */
public class GsonAdapters {
    /**
     * Each Type is captured by an anonymous TypeToken subclass, which keeps the generic class for
     * registerTypeAdapter. This constant holds DateMidnight, DURATION_TYPE holds DateTime and
     * TEXT_TYPE holds Interval.
     */
    public static final Type PERIOD_TYPE = new TypeToken<org.joda.time.DateMidnight>() { }.getType();
    public static final Type DURATION_TYPE = new TypeToken<org.joda.time.DateTime>() { }.getType();
    public static final Type LOCAL_DATE_TYPE = new TypeToken<LocalDate>() { }.getType();
    public static final Type DATE_TIME_TYPE = new TypeToken<LocalDateTime>() { }.getType();
    public static final Type LOCAL_TIME_TYPE = new TypeToken<LocalTime>() { }.getType();
    public static final Type TEXT_TYPE = new TypeToken<Interval>() { }.getType();

    /**
     * Registers in a fixed order; the check here makes a null builder fail before anything is
     * registered, though each helper checks again.
     */
    public static GsonBuilder registerAll(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }

        registerPeriodAdapter(builder);
        registerDurationAdapter(builder);
        registerLocalDateAdapter(builder);
        registerDateTimeAdapter(builder);
        registerLocalTimeAdapter(builder);
        registerTextAdapter(builder);

        return builder;
    }

    public static GsonBuilder registerPeriodAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        // The Type passed here decides which values Gson hands to the adapter, so a constant and
        // its adapter must be changed together.
        builder.registerTypeAdapter(PERIOD_TYPE, new PeriodAdapter());
        return builder;
    }

    public static GsonBuilder registerDurationAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        builder.registerTypeAdapter(DURATION_TYPE, new DurationAdapter());
        return builder;
    }

    public static GsonBuilder registerLocalDateAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        builder.registerTypeAdapter(LOCAL_DATE_TYPE, new LocalDateAdapter());
        return builder;
    }

    public static GsonBuilder registerDateTimeAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        // DateTimeAdapter converts LocalDateTime, the class held by DATE_TIME_TYPE.
        builder.registerTypeAdapter(DATE_TIME_TYPE, new DateTimeAdapter());
        return builder;
    }

    public static GsonBuilder registerLocalTimeAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        builder.registerTypeAdapter(LOCAL_TIME_TYPE, new LocalTimeAdapter());
        return builder;
    }

    public static GsonBuilder registerTextAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        // TextAdapter converts Interval, the class held by TEXT_TYPE.
        builder.registerTypeAdapter(TEXT_TYPE, new TextAdapter());
        return builder;
    }
}
