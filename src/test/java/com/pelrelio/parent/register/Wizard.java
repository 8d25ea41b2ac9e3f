package com.pelrelio.parent.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wizard's steps as a user takes them, from the launcher to the scan on page 3. */
final class Wizard {

    /**
     * Expects the launcher's pager to hold 11 pages, and waits until kid.state.operation is back
     * to 0 before checking that page 0 shows. Afterwards the pager is on page 3, with its text
     * scrolled to the end.
     */
    static void toScanPage(SplashPhoneKid kid) throws Exception {
        assertEquals(11, kid.pagerAdapter.getCount());
        Stage.waitFor(() -> kid.state.operation == 0);
        assertEquals(0, kid.pager.getCurrentItem());
        // Page 1: both texts accepted and read to the end.
        kid.findViewById(R.id.next).performClick();
        Stage.idle();
        // Each checkbox opens a dialog. Its OK is clicked before the next box is touched, so
        // getLatestDialog always returns the dialog of the box just clicked.
        kid.findViewById(R.id.chTerms).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        kid.findViewById(R.id.chPrivacy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        readPage(kid, 1);
        kid.findViewById(R.id.next).performClick();
        Stage.idle();
        // Page 2: the camera and the location.
        assertEquals(2, kid.pager.getCurrentItem());
        // Both permissions are granted before Next is pressed, since the step to page 3 is
        // asserted right after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        readPage(kid, 2);
        kid.findViewById(R.id.next).performClick();
        Stage.idle();
        assertEquals(3, kid.pager.getCurrentItem());
        readPage(kid, 3);
    }

    /** A returning parent's phone, with the account's email and PIN and a paired device: the launcher shows page 7. */
    static SplashPhoneKid pinPage(String email, String pin) throws Exception {
        String device = Stage.deviceId();
        Stage.pairedDevice(Stage.parent(email, pin), device, "Ana");
        Stage.returningParent(email, pin, device);
        SplashPhoneKid kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        // The launcher reaches page 7 asynchronously, so this waits instead of asserting.
        Stage.waitFor(() -> kid.pager.getCurrentItem() == 7);
        return kid;
    }

    static void enterPin(SplashPhoneKid kid, String pin) throws Exception {
        ((EditText) kid.findViewById(R.id.nuevoRegistro)).setText(pin);
        kid.findViewById(R.id.btnStart).performClick();
        Stage.idle();
    }

    static void readPage(SplashPhoneKid kid, int page) throws Exception {
        // Scrolls the page's welcomeBase view to its end. The page must already have a view,
        // because getView() is dereferenced directly.
        Stage.scrollToEnd(kid.pagerAdapter.getItem(page).getView().findViewById(R.id.welcomeBase));
    }
}
