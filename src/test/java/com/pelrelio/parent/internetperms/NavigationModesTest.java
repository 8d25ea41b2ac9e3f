package com.pelrelio.parent.internetperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.pelrelio.Stage;
import com.pelrelio.cloud.FamilyCloudService;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The navigation mode grid, from the main screen's "internet permissions": each mode writes the family node and a request. */
@RunWith(RobolectricTestRunner.class)
public class NavigationModesTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> family() {
        // The whole family node as a map; whole numbers in it read back as Long.
        return (Map<String, Object>) Stage.read(FamilyPaths.familyRef(Stage.device));
    }

    @Test
    public void blockFreeSchoolAndCustomModesReachTheFamilyNode() throws Exception {
        com.pelrelio.parent.Main2Activity main = Stage.signedIn();
        ArrayList<MarkersItem> favourites = new ArrayList<>(Arrays.asList(new MarkersItem("school.org", "School", 5, 2)));
        // The home profile has to exist before the school mode is picked, since that mode copies
        // it.
        FamilyCloudService.getInstance().setHomeProfile(Stage.device, favourites, new ArrayList<>(Arrays.asList("games.com")), "base1", "school1", 1);
        InternetPermsActivity screen = Stage.open(main, 0, InternetPermsActivity.class);
        GridView grid = screen.findViewById(R.id.listaConfig);
        assertEquals(4, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Stage.idle();
        // Each mode click writes filterkind and sends one request, so the count grows by one per
        // click.
        assertEquals(2L, family().get("filterkind"));
        assertEquals(1, Stage.requests());

        // School mode takes the device's home profile.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // School and custom modes both write 1; the school mode is told apart by the profile
        // fields copied below.
        Stage.waitFor(() -> Long.valueOf(1).equals(family().get("filterkind")));
        Stage.idle();
        assertEquals("school1", family().get("schoolfilter"));
        assertEquals("base1", family().get("basefilter"));
        // Lists come back as maps keyed by index strings, so the first entry is under "0".
        assertEquals("games.com", ((Map<?, ?>) family().get("bl")).get("0"));
        assertEquals("school.org", ((Map<?, ?>) ((Map<?, ?>) family().get("marked")).get("0")).get("url"));
        assertEquals(2, Stage.requests());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Stage.idle();
        assertEquals(0L, family().get("filterkind"));
        assertEquals(3, Stage.requests());

        // The screen's buttons follow the family node: the custom mode shows the lists' add button.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Stage.idle();
        assertEquals(1L, family().get("filterkind"));
        assertEquals(4, Stage.requests());
        assertTrue(screen.findViewById(R.id.floatBtnAdd).isShown());
    }
}
