package com.pelrelio.parent.geo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The location list, from the main screen's "geolocation": the kept days' positions, each opening a map. */
@RunWith(RobolectricTestRunner.class)
public class LocationListTest {

    private static void position(long millis, double lat, double lon) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd"), time = new SimpleDateFormat("HHmmss");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> at = new HashMap<>();
        at.put("lat", lat);
        at.put("lon", lon);
        FamilyPaths.positionFamilyRef(Stage.device).child(day.format(new Date(millis))).child(time.format(new Date(millis))).setValue(at);
    }

    private static ListView list(android.view.View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof GeoListAdapter) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theKeptDaysPositionsAreListedAndOpenInMaps() throws Exception {
        Main2Activity main = Stage.signedIn();
        long now = System.currentTimeMillis();
        position(now - 3600_000L, 40.4, -3.7);
        position(now - 2 * 86400_000L, 41.4, 2.1);
        position(now - 10 * 86400_000L, 43.3, -1.9);

        ListView options = (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        options.performItemClick(options.getChildAt(5), 5, 5);
        Stage.waitFor(() -> ShadowDialog.getLatestDialog() != null && list(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        android.widget.Adapter positions = list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter();
        assertEquals(2, positions.getCount());

        int at = ((GeoItem) positions.getItem(0)).getLatitud() == 40.4 ? 0 : 1;
        positions.getView(at, null, new android.widget.FrameLayout(main)).findViewById(R.id.imgLogo).performClick();
        Stage.idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView ways = choice.findViewById(R.id.lv);
        ways.performItemClick(null, 0, 0);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://www.google.com/maps/place/40.4,-3.7/@40.4,-3.7,15z", map.getData().toString());
        // A position has one stamp: its interval is zero, whatever the machine's time zone.
        assertEquals("0 seg", ((GeoItem) positions.getItem(at)).getIp());

        // Signing out quits the worker thread that parsed the positions.
        com.pelrelio.sync.AuthSession.signOut();
        Stage.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HandlerThread")));
    }
}
