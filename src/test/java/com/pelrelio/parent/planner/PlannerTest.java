package com.pelrelio.parent.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The weekly planner, from the main screen's "digital wellbeing": the grid, add, delete and pause. */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

    /**
     * Reads one key of the family node's schedule, whose values are strings.
     */
    private static Object sc(String key) {
        return Stage.read(FamilyPaths.familyRef(Stage.device).child("sc").child(key));
    }

    @Test
    public void theWeekIsFilledAddedToClearedAndPaused() throws Exception {
        PlannerActivity screen = Stage.open(Stage.signedIn(), 4, PlannerActivity.class);

        // The family node's schedule, as another parent left it, fills the grid's list.
        FamilyPaths.familyRef(Stage.device).child("sc").child("li_3_10").setValue("4");
        Stage.idle();
        // A schedule key and its value join into one grid entry: li_3_10 with "4" becomes
        // "li_3_10@@@@4".
        assertTrue(new PlannerGrid(screen, Stage.device).getEntries().contains("li_3_10@@@@4"));

        // Monday's column, a "please listen" message and a navigation mode for it.
        screen.findViewById(R.id.txtLun).performClick();
        screen.findViewById(R.id.btn_item_float_add).performClick();
        Stage.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView listen = picker.findViewById(R.id.listaAcc);
        listen.performItemClick(listen.getChildAt(2), 2, 2);
        GridView modes = picker.findViewById(R.id.listaOpc);
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        picker.findViewById(R.id.btnOk).performClick();
        // The listen choice lands at li_0_08 and the mode reaches mn_0_23, so one column covers
        // the day's later hours.
        Stage.waitFor(() -> "2".equals(sc("li_0_08")));
        assertEquals("1", sc("mn_0_23"));
        Stage.idle();
        assertEquals(8L, Stage.lastRequest());

        // Delete the selected column, after confirming.
        screen.findViewById(R.id.txtLun).performClick();
        screen.findViewById(R.id.btn_item_float_delete).performClick();
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Only the selected column is cleared; the day 3 entry written above survives.
        Stage.waitFor(() -> sc("li_0_08") == null);
        assertNull(sc("mn_0_23"));
        assertEquals("4", sc("li_3_10"));

        // With one whole day selected, "select all" selects the whole week.
        screen.findViewById(R.id.txtMar).performClick();
        // The whole week follows: day 6 hour 23, day 0 hour 0 and day 1 hour 12 all get mode "0".
        screen.activarTodoTodo(null);
        screen.findViewById(R.id.btn_item_float_add).performClick();
        Stage.idle();
        picker = ShadowDialog.getLatestDialog();
        modes = picker.findViewById(R.id.listaOpc);
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        picker.findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> "0".equals(sc("mn_6_23")));
        assertEquals("0", sc("mn_0_00"));
        assertEquals("0", sc("mn_1_12"));

        // Pause for 30 minutes.
        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.mnuActivate, 0);
        Stage.idle();
        Dialog pause = ShadowDialog.getLatestDialog();
        ListView durations = pause.findViewById(R.id.listaOpc);
        assertEquals(4, durations.getAdapter().getCount());
        // Item 1 of the four durations is 30 minutes.
        durations.performItemClick(durations.getChildAt(1), 1, 1);
        pause.findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> Stage.read(FamilyPaths.familyRef(Stage.device).child("sa")) != null);
        Map<?, ?> sa = (Map<?, ?>) Stage.read(FamilyPaths.familyRef(Stage.device).child("sa"));
        java.text.SimpleDateFormat stamp = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        // g1 and g2 are parsed in the same zone, so their difference holds in any zone: 1,800,000
        // ms / 60000 = 30.
        long minutes = (stamp.parse((String) sa.get("g2")).getTime() - stamp.parse((String) sa.get("g1")).getTime()) / 60000;
        assertEquals(30, minutes);
        assertEquals(0L, sa.get("gs"));
        // The planner state reaches the preferences through sync, so it is awaited.
        Stage.waitFor(() -> !PlannerActivity.isPlannerEnabled(screen));
    }
}
