package com.pelrelio.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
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

/** Requests and their notifications, from the app's start: a returning parent signs in. */
@RunWith(RobolectricTestRunner.class)
public class RequestSyncTest {

    @Test
    public void requestsBecomeSnackbarsNamingTheParentAndOldOnesAreDeleted() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        // 4321 is this account's PIN, and the launcher sign-in below uses it.
        String uid = Stage.parent(email, "4321");
        Stage.pairedDevice(uid, device, "Ana");
        Stage.returningParent(email, "4321", device);
        Main2Activity main = Stage.signInFromLauncher("4321");
        // Another parent's change, and one of this parent's from two hours ago.
        RequestSync.pushRequest(device, 5, "someone-else", "");
        Map<String, Object> old = new HashMap<>();
        // 2 * 3600_000L = 7,200,000 ms, two hours before now.
        old.put("ti", System.currentTimeMillis() - 2 * 3600_000L);
        old.put("ac", 8);
        // The request carries this parent's own uid, so only its age gets it deleted.
        old.put("pu", AuthSession.getUid());
        old.put("ms", "");
        FamilyPaths.ntRef(device).child("old").setValue(old);
        // The old request is deleted from the node, not just skipped when shown.
        Stage.waitFor(() -> FirebaseDatabase.getInstance().read(FamilyPaths.ntRef(device).child("old")) == null);

        new SyncTask(main, device).showNext(main);
        Stage.idle();
        TextView text = main.findViewById(R.id.snackbar_text);
        assertEquals("Another parent changed Internet permissions", text.getText().toString());
        // The old request is neither kept nor shown.
        new SyncTask(main, device).showNext(main);
        assertNull(new SyncTask(main, device).nextUnread());

        // Code 1 from this parent's own uid is worded as "You turned on…".
        RequestSync.pushRequest(device, 1, AuthSession.getUid(), "");
        Stage.idle();
        new SyncTask(main, device).showNext(main);
        Stage.waitFor(() -> main.findViewById(R.id.snackbar_text) != null
                && ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString().equals("You turned on Please listen"));
    }
}
