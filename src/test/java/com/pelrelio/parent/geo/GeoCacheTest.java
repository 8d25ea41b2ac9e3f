package com.pelrelio.parent.geo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The stored positions keep only the last days that DaysCache gives, whatever their date's day of the month. */
@RunWith(RobolectricTestRunner.class)
public class GeoCacheTest {

    @Test
    public void positionsOlderThanTheKeptDaysArePruned() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMddHHmmss");
        key.setTimeZone(TimeZone.getTimeZone("UTC"));
        String recent = key.format(new Date(System.currentTimeMillis() - 3600_000L));
        GeoCache cache = new GeoCache(context, "c9", false, 7);
        GeoItem old = new GeoItem("20200125120000", "20200125120000");
        old.setFecha("25-01-2020 - 12:00:00");
        GeoItem now = new GeoItem(recent, recent);
        now.setFecha("01-01-2099 - 00:00:00");
        cache.add(old);
        cache.add(now);
        cache.save(context, "c9");

        assertEquals(1, new GeoCache(context, "c9", true, 7).getSortedItems().size());
        assertEquals(recent, new GeoCache(context, "c9", true, 7).getSortedItems().get(0).getKey());
    }
}
