/*
 * Formats a Calendar's instant with a SimpleDateFormat pattern, using the default locale for month
 * and day names; a new formatter is built on every call.
 */
package com.garveria.contracker.format;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {

    public static String format(Calendar calendar, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }
}
