package com.miremex.objectmodel.elements.util;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dates of schedule exceptions as text, in the form yyyy-MM-dd.
 */
public class ScheduleUtils {
    private ScheduleUtils() {
    }

    /**
     * month0 counts from 0, as Calendar and DateTime do.
     */
    public static String getExceptionShortTimeString(int year, int month0, int day) {
        return LocalDate.of(year, month0 + 1, day).toString();
    }

    public static Calendar getExceptionShortTime(String text) {
        LocalDate date = LocalDate.parse(text);
        return new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }
}
