package com.pelrelio.parent.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.SyncMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** The rules that the planner, "please listen" and the internet permissions read from the schedule. */
@RunWith(RobolectricTestRunner.class)
public class PlannerRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesFillTheirCellsAndMalformedOnesAreSkipped() {
        // Each entry is prefix_day_hour@@@@value: "li_2_09@@@@3" gives listen value 3 on day 2 at
        // hour 9, and "mn_" entries feed the mode of use.
        PlannerGrid grid = new PlannerGrid(context, "c1", new ArrayList<>(Arrays.asList(
                "li_2_09@@@@3", "mn_2_09@@@@1", "li_4_10@@@@-1", "li_5", "mn_x_01@@@@2", "xx_1_01@@@@2")));
        assertTrue(grid.hasListen(2, 9));
        assertEquals(3, grid.getListenValue(2, 9));
        assertTrue(grid.hasModeOfUse(2, 9));
        assertEquals(1, grid.getModeValue(2, 9));
        // A negative value is no entry, and the other hours of the day stay empty.
        assertFalse(grid.hasListen(4, 10));
        assertFalse(grid.hasModeOfUse(2, 10));
        assertFalse(grid.hasListen(1, 1));
        // Malformed entries fill no cell but stay in the raw list, so all six remain.
        assertEquals(6, grid.getEntries().size());
    }

    @Test
    public void aRowWithoutStartIsFoundAndRemovedFromItsList() {
        PlannerData row = new PlannerData(-1, 2, "", "", null, null, 0, 0);
        ArrayList<PlannerData> rows = new ArrayList<>(Arrays.asList(row));
        assertTrue(rows.contains(row));
        // contains and remove rely on equals, which must cope with null and with a row whose start
        // is -1.
        assertFalse(row.equals(null));
        assertTrue(rows.remove(row));
    }

    @Test
    public void aPauseKeepsThePlannerOffUntilItsEnd() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // isPlannerEnabled reads the preferences of the selected device.
        SyncMode.SELECTED = "c2";
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // State 0 is a pause that ends at the stored UTC time; state 1 keeps the planner off even
        // once that time has passed.
        prefs.setPlannerForGenioraState("c2", 0);
        prefs.setPlannerForGenioraEnd("c2", utc.format(new Date(System.currentTimeMillis() + 3600_000L)));
        assertFalse(PlannerActivity.isPlannerEnabled(context));
        prefs.setPlannerForGenioraEnd("c2", utc.format(new Date(System.currentTimeMillis() - 3600_000L)));
        assertTrue(PlannerActivity.isPlannerEnabled(context));
        prefs.setPlannerForGenioraState("c2", 1);
        assertFalse(PlannerActivity.isPlannerEnabled(context));
    }
}
