package com.pelrelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.sync.FamilyPaths;

import java.util.concurrent.Callable;

/** Sets the stand-ins' state that a test starts from, and waits for the app to act on it. */
public final class Stage {
    private static int counter;

    /** A Chromebook id (a "c" and 31 more characters) no other test uses. */
    public static String deviceId() {
        return String.format("c%031d", System.nanoTime() % 1_000_000_000L * 100 + ++counter);
    }

    public static String email() {
        return "parent" + System.nanoTime() + "_" + ++counter + "@example.org";
    }

    /** An account of the family service, as createParentUser leaves it; returns its uid. */
    public static String parent(String email, String pin) {
        FirebaseAuth.getInstance().createAccount(email, AppUtils.md5WithSuffix(email, pin));
        return FirebaseAuth.getInstance().findUserByEmail(email).getUid();
    }

    /** A child's device that has written its node, linked to an account. */
    public static void pairedDevice(String uid, String deviceId, String childName) {
        FamilyPaths.devicesRef(deviceId).child("givenname").setValue(childName);
        FirebaseDatabase.getInstance().getReference("dp").child(uid).child("de").child(deviceId).setValue(true);
    }

    /** Runs the main looper until the condition holds, letting the app's background threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition never held");
    }

    public static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
