package com.pelrelio.parent.audit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The history kept is whole days: the cutoff is midnight UTC, DaysCache's days ago, at any hour of the day. */
public class CutoffTest {

    @Test
    public void theCutoffIsMidnightOfTheFirstKeptDay() {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String first = day.format(new Date(System.currentTimeMillis() - 7 * 86400_000L));
        assertEquals(first + "000000", HistoryStore.getCutoffStamp(7));
        assertEquals(first, HistoryStore.getCutoffDate(7));
        assertEquals(first + "000000", FilterHistoryCache.formatTimestamp(7));
        assertEquals(first, FilterHistoryCache.formatDate(7));
    }
}
