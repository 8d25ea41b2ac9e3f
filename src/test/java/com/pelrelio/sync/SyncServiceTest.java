package com.pelrelio.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.parent.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The sync service, from the app's start: a returning parent signs in and SplashPhoneKid creates SyncService. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Main2Activity signedIn(String email, String device) throws Exception {
        String uid = Stage.parent(email, "4321");
        Stage.pairedDevice(uid, device, "Ana");
        Stage.returningParent(email, "4321", device);
        return Stage.signInFromLauncher("4321");
    }

    @Test
    public void signInListsDevicesAndTheirDetailsAndConnectionChangesReachScreens() throws Exception {
        String email = Stage.email(), device = Stage.deviceId(), second = Stage.deviceId();
        Main2Activity main = signedIn(email, device);
        // A second device linked to the account reaches the device list, with its node's details.
        FamilyPaths.devicesRef(second).child("filterperms").setValue(1);
        Stage.pairedDevice(AuthSession.getUid(), second, "Leo");
        Stage.waitFor(() -> new SyncMode(app).getDevices().contains(second));
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // The name given at pairing reaches the preferences asynchronously.
        Stage.waitFor(() -> "Leo".equals(prefs.getHijoNombre(second)));
        assertEquals(1, prefs.getDevicesFilterPerms(second));
        assertTrue(new SyncMode(app).getDevices().contains(device));
        // Adding a second device leaves the first one selected.
        assertEquals(device, SyncMode.SELECTED);

        // The wizard is closed; losing the network still reaches the screens through SyncService.
        final Boolean[] online = {null};
        SyncService.getInstance(app).addListener(new SyncListener2() {
            @Override public void onReset() { }
            @Override public void onConnectionChanged(boolean code) { online[0] = code; }
            @Override public void onReady() { }
        });
        Stage.dropNetwork();
        // false means the connection was lost.
        Stage.waitFor(() -> Boolean.FALSE.equals(online[0]));
        main.finish();
    }
}
