// Stand-in for Confluence's DateFormatter: formats dates for one user's time zone and locale.
package com.atlassian.confluence.core;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    private final TimeZone timeZone;
    private final Locale locale;

    public DateFormatter(TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone;
        this.locale = locale;
    }

    /** The date in the locale's FULL style, e.g. "Tuesday, 4 March 2025". */
    public String formatDateFull(Date date) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL, locale);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
