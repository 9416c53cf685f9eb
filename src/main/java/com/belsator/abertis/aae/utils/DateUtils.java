package com.belsator.abertis.aae.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers, in the device's time zone.
 */
public class DateUtils {

    /**
     * Midnight of the day; month 1-12. Lenient: day 32 of January is 1 February.
     */
    public static Date convert(int year, int month, int day) throws ParseException {
        return new SimpleDateFormat("yyyy-M-d").parse(year + "-" + month + "-" + day);
    }

    /**
     * The moment given in text parts, month 1-12.
     */
    public static Date convert(String year, String month, String day, String hour, String minute,
                               String second) throws ParseException {
        return new SimpleDateFormat("yyyy-M-d H:m:s").parse(
                year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
    }

    /**
     * "dd/MM/yyyy"; empty for null.
     */
    public static String getDay(Date date) {
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * "HH:mm"; empty for null.
     */
    public static String getHour(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm").format(date);
    }
}
