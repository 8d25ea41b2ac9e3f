package com.pelrelio.parent.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.parent.internetperms.InternetPermsActivity;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyPaths;
import com.pelrelio.sync.SyncMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device list from the main screen's bar: linking a scanned Chromebook, choosing a device, and the picker of every screen's bar. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @Test
    public void aScannedChromebookIsLinkedListedAndChosen() throws Exception {
        Main2Activity main = Stage.signedIn();
        String first = Stage.device, second = Stage.deviceId();
        FamilyPaths.devicesRef(second).child("givenname").setValue("Leo");
        main.findViewById(R.id.bar_top_infoview).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SelectDeviceActivity list = Robolectric.buildActivity(SelectDeviceActivity.class, open).setup().get();
        Stage.idle();
        ListView devices = list.findViewById(R.id.listaDisp);
        assertEquals(1, devices.getAdapter().getCount());

        // The link dialog, then the scanner; a code that isn't a Chromebook id links nothing.
        list.findViewById(R.id.btn_item_float_add).performClick();
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.idle();
        Stage.scan(list, "not-a-chromebook");
        assertEquals(1, new SyncMode(list).getDevices().size());
        list.findViewById(R.id.btn_item_float_add).performClick();
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.idle();
        Stage.scan(list, second);
        Stage.waitFor(() -> new SyncMode(list).getDevices().contains(second));
        Stage.waitFor(() -> Stage.read(com.google.firebase.database.FirebaseDatabase.getInstance().getReference("dp")
                .child(AuthSession.getUid()).child("de").child(second)) != null);
        Stage.waitFor(() -> devices.getAdapter().getCount() == 2);

        // Touching a device selects it.
        int at = ((com.pelrelio.sync.PhoneData) devices.getAdapter().getItem(0)).getSnumber().equals(first) ? 0 : 1;
        devices.performItemClick(devices.getChildAt(at), at, at);
        Stage.idle();
        assertEquals(first, SyncMode.SELECTED);

        // With two devices, each screen's bar opens the picker, and its choice becomes the selected device.
        InternetPermsActivity screen = Stage.open(main, 0, InternetPermsActivity.class);
        screen.findViewById(R.id.bar_top_infoview).performClick();
        Stage.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DeviceSelectDialog);
        ListView choices = picker.findViewById(R.id.listaDisp);
        choices.performItemClick(choices.getChildAt(1 - at), 1 - at, 1 - at);
        Stage.idle();
        assertEquals(second, SyncMode.SELECTED);
    }
}
