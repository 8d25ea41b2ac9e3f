package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent whose account exists pairs a Chromebook on a new phone: the PIN signs in and links the device. */
@RunWith(RobolectricTestRunner.class)
public class ExistingParentTest {

    @Test
    public void theAccountsPinLinksTheScannedChromebook() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        // The account already exists with this PIN, so no PIN is mailed later.
        String uid = Stage.parent(email, "5555");
        FamilyPaths.devicesRef(device).child("givenname").setValue("Ana");
        SplashPhoneKid kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        Wizard.toScanPage(kid);
        // The camera was taken back after page 2: the email asks for it again, and granting it opens the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        kid.findViewById(R.id.nextScan).performClick();
        Stage.idle();
        Stage.answerDialog(email);
        assertEquals(Manifest.permission.CAMERA, shadowOf(kid).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the grant result is delivered by
        // hand.
        kid.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Stage.scan(kid, device);

        // An existing account goes straight to page 5, where the account's own PIN is typed.
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 5);
        Wizard.readPage(kid, 5);
        kid.findViewById(R.id.next).performClick();
        Stage.idle();
        Stage.answerDialog("5555");
        // The link is the device's key under dp/<uid>/de.
        Stage.waitFor(() -> FirebaseDatabase.getInstance().read(FirebaseDatabase.getInstance().getReference("dp").child(uid).child("de").child(device)) != null);
        Stage.waitFor(() -> shadowOf(kid).peekNextStartedActivity() != null);
        assertEquals(email, AuthSession.getEmail());
        // A known account skips pages 4 and 7 and opens the main screen at once.
        assertEquals(Main2Activity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());
    }
}
