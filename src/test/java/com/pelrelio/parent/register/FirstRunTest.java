package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.Stage;
import com.pelrelio.cloud.FamilyCloudService;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new parent's first run, from the launcher: the wizard, the terms, the scan, the email, the mailed PIN and the link. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void newParentPairsTheScannedChromebookAndReachesTheMainScreen() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        FamilyPaths.devicesRef(device).child("givenname").setValue("Ana");
        SplashPhoneKid kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        Wizard.toScanPage(kid);
        // Page 3: the scan asks a signed-out parent for an email first; an invalid one asks again.
        kid.findViewById(R.id.nextScan).performClick();
        Stage.idle();
        Dialog first = ShadowDialog.getLatestDialog();
        Stage.answerDialog("not-an-email");
        // An invalid email opens a new dialog instance, not the same one left showing.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Stage.answerDialog(email);

        // A code that isn't a Chromebook id is refused, and the scanner is asked again.
        Stage.scan(kid, "not-a-chromebook");
        // The scanner stays open after the refusal, so the next scan is still received.
        assertEquals(kid.getString(R.string.assistant_invalidqr), ShadowToast.getTextOfLatestToast());
        Stage.scan(kid, device);

        // A new email: the service mails a PIN, which the parent types on page 5.
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 5 && FamilyCloudService.getInstance().mailedPin(email) != null);
        Wizard.readPage(kid, 5);
        kid.findViewById(R.id.next).performClick();
        Stage.idle();
        String pin = FamilyCloudService.getInstance().mailedPin(email);
        Stage.answerDialog(pin);

        // The account is made and the watched device gets linked to it.
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 4);
        String uid = FirebaseAuth.getInstance().findUserByEmail(email).getUid();
        // The link is stored as Boolean TRUE under dp/<uid>/de/<device>.
        assertEquals(Boolean.TRUE, FirebaseDatabase.getInstance().read(FirebaseDatabase.getInstance().getReference("dp").child(uid).child("de").child(device)));

        // The last page signs the parent in with the PIN; as at every start, the PIN opens the main screen.
        for (View v : kid.pagerAdapter.getItem(4).getView().getTouchables()) {
            if (v instanceof android.widget.Button) v.performClick();
        }
        Stage.waitFor(() -> AuthSession.isLoggedIn() && kid.pager.getCurrentItem() == 7);
        // After page 4 the family node holds age 2, as a Long.
        assertEquals(2L, Stage.read(FamilyPaths.familyRef(device).child("age")));
        assertEquals(email, AuthSession.getEmail());
        ((android.widget.EditText) kid.findViewById(R.id.nuevoRegistro)).setText(pin);
        kid.findViewById(R.id.btnStart).performClick();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent; getNextStartedActivity removes it
        // from the queue, so it can be read only once.
        Stage.waitFor(() -> (next[0] = shadowOf(kid).getNextStartedActivity()) != null);
        assertEquals(Main2Activity.class.getName(), next[0].getComponent().getClassName());
    }
}
