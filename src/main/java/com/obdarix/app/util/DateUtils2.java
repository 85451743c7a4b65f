package com.obdarix.app.util;

import g.a.a.u;
import g.a.a.e.a_2;
import g.a.a.e.d_2;

public class DateUtils2 {
    public static final d_2 dateTimeFormat = a_2.a("yyyy-MM-dd HH:mm:ss");
    public static final d_2 isoDateTimeFormat = a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    public static final d_2 dateFormat = a_2.a("yyyy-MM-dd");
    public static final d_2 timeFormat = a_2.a("HH:mm:ss");
    public static final d_2 zoneFormat = a_2.a("Z");

    public static u parseDate(String date) {
        return dateFormat.b(date.substring(0, 10));
    }
}
