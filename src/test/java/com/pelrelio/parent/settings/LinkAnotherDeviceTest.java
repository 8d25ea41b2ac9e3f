package com.pelrelio.parent.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyPaths;
import com.pelrelio.sync.SyncMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Device settings' "link another Chromebook": the scan, the link, then the new device selected in the filter mode. */
@RunWith(RobolectricTestRunner.class)
public class LinkAnotherDeviceTest {

    @Test
    public void theScannedChromebookIsLinkedAndSelected() throws Exception {
        com.pelrelio.parent.Main2Activity main = Stage.signedIn();
        String second = Stage.deviceId();
        // The second device's node gets its name before it is linked.
        FamilyPaths.devicesRef(second).child("givenname").setValue("Leo");
        SettingsActivity settings = Stage.open(main, 3, SettingsActivity.class);
        ListView rows = settings.findViewById(R.id.listaAjusAvan);
        // Row 1 opens device settings.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DeviceSettingsActivity screen = Robolectric.buildActivity(DeviceSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Stage.idle();
        ListView options = screen.findViewById(R.id.listaAjusAvan);
        int link = 0;
        while (!((TextView) options.getChildAt(link).findViewById(R.id.txtOpc2)).getText().toString().startsWith("Link")) link++;
        options.performItemClick(options.getChildAt(link), link, link);
        Stage.idle();
        // A dialog comes before the scan, and its OK starts the scan.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.idle();
        Stage.scan(screen, second);

        Stage.waitFor(() -> FirebaseDatabase.getInstance().read(FirebaseDatabase.getInstance().getReference("dp")
                .child(AuthSession.getUid()).child("de").child(second)) != null);
        // The newly linked device becomes the selected one, replacing the device from signedIn.
        Stage.waitFor(() -> second.equals(SyncMode.SELECTED));
        Stage.waitFor(() -> Long.valueOf(2).equals(Stage.read(FamilyPaths.familyRef(second).child("age"))));
        // Two devices: the one from Stage.signedIn and the one just linked.
        assertEquals(2, new SyncMode(screen).getDevices().size());

        // The network drops while the screen is open: it waits for the network.
        org.junit.Assert.assertFalse(Stage.waits(screen));
        Stage.dropNetwork();
        Stage.waitFor(() -> Stage.waits(screen));
    }
}
