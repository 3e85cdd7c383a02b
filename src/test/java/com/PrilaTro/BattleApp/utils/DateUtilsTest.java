/*
 * Checks DateUtils against timestamps built as the current UTC time minus whole hours.
 */
package com.PrilaTro.BattleApp.utils;

import static org.junit.Assert.*;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DateUtilsTest {
    /**
     * Joda's toString gives an ISO-8601 timestamp with the UTC offset, so each call returns a
     * string measured against the current clock.
     */
    private static String ago(int hours) {
        return DateTime.now(DateTimeZone.UTC).minusHours(hours).toString();
    }

    @Test
    public void timeSinceCountsTheLargestWholeUnit() {
        assertEquals("3h", DateUtils.getTimeSince(ago(3)));
        // 49 hours is 2 days and 1 hour, so the expected label drops the remainder.
        assertEquals("2d", DateUtils.getTimeSince(ago(49)));
        assertEquals("1yr", DateUtils.getTimeSince(ago(24 * 400)));
    }

    @Test
    public void threeDayRuleAndOrdering() {
        assertTrue(DateUtils.isOlderThanThreeDays(ago(24 * 4)));
        assertFalse(DateUtils.isOlderThanThreeDays(ago(2)));
        assertTrue(DateUtils.isBefore(ago(5), ago(1)));
    }
}
