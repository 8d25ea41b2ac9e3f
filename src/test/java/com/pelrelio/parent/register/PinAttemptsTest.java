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

/** A returning parent's wrong PINs on page 7: the last attempt closes the wizard. */
@RunWith(RobolectricTestRunner.class)
public class PinAttemptsTest {

    @Test
    public void theLastAttemptClosesTheWizard() throws Exception {
        SplashPhoneKid kid = Wizard.pinPage(Stage.email(), "1357");
        // Wrong PINs down to the last attempt leave the wizard open.
        while (kid.remainingAttempts > 1) {
            Wizard.enterPin(kid, "0000");
            assertFalse(kid.isFinishing());
        }
        // Before the last attempt, the error shows its own warning text.
        assertEquals(kid.getString(R.string.assistant_wrongpin3), ((TextView) kid.findViewById(R.id.txtError)).getText().toString());
        Wizard.enterPin(kid, "0001");
        assertEquals(0, kid.remainingAttempts);
        assertTrue(kid.isFinishing());
        // Closing the wizard starts no other screen.
        assertNull(shadowOf(kid).getNextStartedActivity());
    }
}
