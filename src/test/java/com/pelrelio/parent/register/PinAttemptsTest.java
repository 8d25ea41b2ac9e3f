package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.sync.AuthSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A returning parent's wrong PINs on page 7: the last attempt closes the wizard. */
@RunWith(RobolectricTestRunner.class)
public class PinAttemptsTest {

    private static void enter(SplashPhoneKid kid, String pin) throws Exception {
        ((EditText) kid.findViewById(R.id.nuevoRegistro)).setText(pin);
        kid.findViewById(R.id.btnStart).performClick();
        Stage.idle();
    }

    @Test
    public void theLastAttemptClosesTheWizard() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        Stage.pairedDevice(Stage.parent(email, "1357"), device, "Leo");
        Stage.returningParent(email, "1357", device);
        SplashPhoneKid kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 7);
        while (kid.remainingAttempts > 1) {
            enter(kid, "0000");
            assertFalse(kid.isFinishing());
        }
        assertEquals(kid.getString(R.string.assistant_wrongpin3), ((TextView) kid.findViewById(R.id.txtError)).getText().toString());
        enter(kid, "0001");
        assertEquals(0, kid.remainingAttempts);
        assertTrue(kid.isFinishing());
        assertNull(shadowOf(kid).getNextStartedActivity());
    }
}
