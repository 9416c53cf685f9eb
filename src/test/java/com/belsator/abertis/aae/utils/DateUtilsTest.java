/*
 * Checks that DateUtils.convert takes a one-based month, gives local midnight, and carries an
 * overflowing day into the next month, or the next year when the month is December.
 */
package com.belsator.abertis.aae.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class DateUtilsTest {

    @Test
    public void convertGivesMidnightAndRollsDayOver() throws Exception {
        Calendar c = Calendar.getInstance();
        // clear drops the current time of day, so every expected date is at midnight.
        c.clear();
        c.set(2024, Calendar.FEBRUARY, 1);
        Date first = c.getTime();
        assertEquals(first, DateUtils.convert(2024, 2, 1));
        // Historico asks for day + 1 as the end of the range
        assertEquals(first, DateUtils.convert(2024, 1, 32));
        c.set(2025, Calendar.JANUARY, 1);
        assertEquals(c.getTime(), DateUtils.convert(2024, 12, 32));
    }
}
