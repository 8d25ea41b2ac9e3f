package com.pelrelio.parent.internetperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.GridView;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A device whose school gives filter permissions: no free mode, and the school filter only tells why. */
@RunWith(RobolectricTestRunner.class)
public class FilterPermsTest {

    @Test
    public void filterPermissionsHideFreeModeAndKeepTheSchoolFilter() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        // The permission is written on the device node before pairing, so the screen already finds
        // it when it first opens.
        FamilyPaths.devicesRef(device).child("filterperms").setValue(1);
        Stage.pairedDevice(Stage.parent(email, "1212"), device, "Ana");
        Stage.returningParent(email, "1212", device);
        InternetPermsActivity screen = Stage.open(Stage.signInFromLauncher("1212"), 0, InternetPermsActivity.class);

        GridView grid = screen.findViewById(R.id.listaConfig);
        // With filter permissions the grid shows three modes instead of four, and none of them is
        // the free one.
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertNotFree(screen, (Elementos) grid.getAdapter().getItem(i));
        }
        screen.enableSchoolFilter(null);
        Stage.idle();
        // The school filter only opens a dialog that explains the refusal, and nothing is written.
        assertEquals(screen.getString(R.string.internetPermissions_nofilterallowed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
        assertNull(Stage.read(FamilyPaths.familyRef(device).child("schoolfilter")));
    }

    /**
     * The free mode is recognised by its button label alone.
     */
    private static void assertNotFree(InternetPermsActivity screen, Elementos item) {
        org.junit.Assert.assertNotEquals(screen.getString(R.string.internetPermissionsBtn2), item.getText());
    }
}
