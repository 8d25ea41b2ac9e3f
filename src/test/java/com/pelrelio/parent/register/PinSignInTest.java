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

/** A returning parent's PIN on page 7: a wrong one is counted, the right one opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PinSignInTest {

    private static void enter(SplashPhoneKid kid, String pin) throws Exception {
        ((EditText) kid.findViewById(R.id.nuevoRegistro)).setText(pin);
        kid.findViewById(R.id.btnStart).performClick();
        Stage.idle();
    }

    @Test
    public void aWrongPinIsCountedAndTheRightOneOpensTheMainScreen() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        Stage.pairedDevice(Stage.parent(email, "2468"), device, "Ana");
        Stage.returningParent(email, "2468", device);
        SplashPhoneKid kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 7);

        int attempts = kid.remainingAttempts;
        enter(kid, "1111");
        assertFalse(AuthSession.isLoggedIn());
        assertEquals(attempts - 1, kid.remainingAttempts);
        assertEquals(View.VISIBLE, kid.findViewById(R.id.txtError).getVisibility());
        assertFalse(kid.isFinishing());

        enter(kid, "2468");
        Stage.waitFor(() -> shadowOf(kid).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthSession.isLoggedIn());
    }
}
