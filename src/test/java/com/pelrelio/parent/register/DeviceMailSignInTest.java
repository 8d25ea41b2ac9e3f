package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;

import com.pelrelio.Stage;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.SyncMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A returning parent's phone that kept no account name: the PIN on page 7 signs in with the paired device's email. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMailSignInTest {

    @Test
    public void thePinSignsInWithThePairedDevicesEmail() throws Exception {
        String email = Stage.email();
        SplashPhoneKid kid = Wizard.pinPage(email, "8642");
        PreferenceStore prefs = PreferenceStore.getInstance(kid);
        // With no account name stored, sign-in falls back to the email saved for the selected
        // device.
        prefs.setAccountName("");
        prefs.setDevicesEmail(SyncMode.SELECTED, email);
        Wizard.enterPin(kid, "8642");
        Stage.waitFor(AuthSession::isLoggedIn);
        assertEquals(email, AuthSession.getEmail());
    }
}
