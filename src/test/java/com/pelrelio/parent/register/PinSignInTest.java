package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.sync.AuthSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A returning parent's PIN on page 7: a wrong one is counted, the right one opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PinSignInTest {

    @Test
    public void aWrongPinIsCountedAndTheRightOneOpensTheMainScreen() throws Exception {
        SplashPhoneKid kid = Wizard.pinPage(Stage.email(), "2468");

        // Compared with the starting count, so the test holds whatever number of attempts is
        // allowed.
        int attempts = kid.remainingAttempts;
        Wizard.enterPin(kid, "1111");
        assertFalse(AuthSession.isLoggedIn());
        assertEquals(attempts - 1, kid.remainingAttempts);
        // A wrong PIN shows the error but keeps the wizard open.
        assertEquals(View.VISIBLE, kid.findViewById(R.id.txtError).getVisibility());
        assertFalse(kid.isFinishing());

        // A wrong PIN before it does not block the right one.
        Wizard.enterPin(kid, "2468");
        Stage.waitFor(() -> shadowOf(kid).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthSession.isLoggedIn());
    }
}
