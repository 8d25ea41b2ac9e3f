package com.pelrelio.parent.internetperms;

import static org.junit.Assert.assertEquals;

import com.pelrelio.Stage;
import com.pelrelio.cloud.FamilyCloudService;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The school filter for the parent's own filter, from the main screen's "internet permissions". */
@RunWith(RobolectricTestRunner.class)
public class SchoolFilterTest {

    @Test
    public void theHomeSchoolFilterIsSwitchedOnAndOff() throws Exception {
        InternetPermsActivity screen = Stage.open(Stage.signedIn(), 0, InternetPermsActivity.class);
        // Set after the screen opens; the toggle reads the profile only when it is clicked.
        FamilyCloudService.getInstance().setHomeProfile(Stage.device, new ArrayList<>(), new ArrayList<>(), "base1", "school1", 1);
        android.widget.GridView grid = screen.findViewById(R.id.listaConfig);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Stage.idle();

        // The first click copies the home profile's school filter into the family node.
        screen.findViewById(R.id.laySchoolFilter).performClick();
        Stage.waitFor(() -> "school1".equals(Stage.read(FamilyPaths.familyRef(Stage.device).child("schoolfilter"))));
        // Lets the first write settle, so the second click sees the filter switched on.
        Stage.idle();
        screen.findViewById(R.id.laySchoolFilter).performClick();
        // Switching off leaves an empty string rather than removing the key.
        Stage.waitFor(() -> "".equals(Stage.read(FamilyPaths.familyRef(Stage.device).child("schoolfilter"))));
    }
}
