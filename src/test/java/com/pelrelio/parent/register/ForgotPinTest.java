package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.pelrelio.Stage;
import com.pelrelio.cloud.FamilyCloudService;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.sync.AuthSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Forgot PIN on page 7: the account's email gets a new PIN, which becomes the account's and signs the parent in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPinTest {

    @Test
    public void theMailedPinReplacesTheForgottenOne() throws Exception {
        String email = Stage.email();
        SplashPhoneKid kid = Wizard.pinPage(email, "9876");

        // Another email than the account's is refused with the mail error.
        kid.recoverPin(null);
        Dialog sos = ShadowDialog.getLatestDialog();
        ((EditText) sos.findViewById(R.id.edCorreo)).setText("someone@example.org");
        sos.findViewById(R.id.btnOk).performClick();
        Stage.idle();
        // The mail error reuses the dialog with the email field hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.edCorreo).getVisibility());

        kid.recoverPin(null);
        sos = ShadowDialog.getLatestDialog();
        ((EditText) sos.findViewById(R.id.edCorreo)).setText(email);
        sos.findViewById(R.id.btnOk).performClick();
        // A matching email mails a new PIN and moves the wizard to page 5.
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 5);
        String pin = FamilyCloudService.getInstance().mailedPin(email);
        assertNotNull(pin);

        kid.findViewById(R.id.next).performClick();
        Stage.idle();
        Stage.answerDialog(pin);
        Stage.waitFor(AuthSession::isLoggedIn);
        // The new PIN becomes the account password through md5WithSuffix(email, pin).
        assertTrue(FirebaseAuth.getInstance().hasPassword(email, AppUtils.md5WithSuffix(email, pin)));
        Stage.waitFor(() -> shadowOf(kid).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());
    }
}
