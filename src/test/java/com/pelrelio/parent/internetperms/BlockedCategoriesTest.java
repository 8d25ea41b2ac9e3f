package com.pelrelio.parent.internetperms;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Blocked categories, from the main screen's "internet permissions": the 15 categories, their info, and the chosen ones written to bl. */
@RunWith(RobolectricTestRunner.class)
public class BlockedCategoriesTest {

    @Test
    public void chosenCategoriesAreWrittenToTheFamilyNode() throws Exception {
        InternetPermsActivity screen = Stage.open(Stage.signedIn(), 0, InternetPermsActivity.class);
        screen.findViewById(R.id.layCategories).performClick();
        Stage.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(15, list.getAdapter().getCount());

        // Each row's info button explains its category.
        list.getChildAt(1).findViewById(R.id.btnInfo).performClick();
        Stage.idle();
        assertEquals(screen.getString(R.string.internetPermissions_blackCat2descrip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Stage.idle();
        dialog.findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> Stage.read(FamilyPaths.familyRef(Stage.device).child("bl")) != null);
        Map<?, ?> bl = (Map<?, ?>) Stage.read(FamilyPaths.familyRef(Stage.device).child("bl"));
        assertEquals(2, bl.size());
        assertEquals(BlockListDialogs.getBlackCategories(screen).get(0).getKey(), bl.get("0"));
    }
}
