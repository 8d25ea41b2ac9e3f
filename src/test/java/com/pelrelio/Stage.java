package com.pelrelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.sync.FamilyPaths;

import java.util.concurrent.Callable;

/**
 * Sets the stand-ins' state that a test starts from, and waits for the app to act on it. The app
 * keeps its state in statics, as a process does, and surefire gives each test class a JVM of its
 * own: a class signs in from the launcher once.
 */
public final class Stage {
    /**
     * Shared by deviceId and email, so two calls in the same nanosecond still differ.
     */
    private static int counter;

    /** A Chromebook id (a "c" and 31 more characters) no other test uses. */
    public static String deviceId() {
        // nanoTime % 1e9 stays below 1,000,000,000; times 100 plus the counter gives at most 11
        // digits, zero-padded to 31. For example, 123456789 and counter 1 give "c", 20 zeros, then
        // 12345678901.
        return String.format("c%031d", System.nanoTime() % 1_000_000_000L * 100 + ++counter);
    }

    public static String email() {
        return "parent" + System.nanoTime() + "_" + ++counter + "@example.org";
    }

    /** An account of the family service, as createParentUser leaves it; returns its uid. */
    public static String parent(String email, String pin) {
        // The password is md5WithSuffix of the email and PIN, so a sign-in must use the same pair.
        FirebaseAuth.getInstance().createAccount(email, AppUtils.md5WithSuffix(email, pin));
        return FirebaseAuth.getInstance().findUserByEmail(email).getUid();
    }

    /** A child's device that has written its node, linked to an account. */
    public static void pairedDevice(String uid, String deviceId, String childName) {
        // The child's name goes under the device's node, and dp/<uid>/de/<id> set to true ties the
        // device to the account.
        FamilyPaths.devicesRef(deviceId).child("givenname").setValue(childName);
        FirebaseDatabase.getInstance().getReference("dp").child(uid).child("de").child(deviceId).setValue(true);
    }

    /** Runs the main looper until the condition holds, letting the app's background threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds, up to 50 s of looper time and 10 s of real sleep, before the test
        // fails.
        for (int i = 0; i < 1000; i++) {
            // idleFor moves the paused looper's clock forward, running posted and delayed tasks
            // such as FamilyCloudApi's callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) return;
            // The real sleep gives background threads, which the looper's clock does not drive,
            // time to post their answers.
            Thread.sleep(10);
        }
        fail("condition never held");
    }

    /** A returning parent's phone: the account and the paired device are in the prefs of an earlier session. */
    public static void returningParent(String email, String pin, String deviceId) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.pelrelio.parent.PreferenceStore prefs = com.pelrelio.parent.PreferenceStore.getInstance(app);
        prefs.setAccountName(email);
        prefs.setPin(pin);
        com.pelrelio.sync.SyncMode mode = new com.pelrelio.sync.SyncMode(app);
        mode.addDevice(deviceId, "");
        mode.selectDevice(deviceId);
    }

    /** From the launcher: a returning parent signs in with the PIN on page 7; returns the main screen that opens. */
    public static com.pelrelio.parent.Main2Activity signInFromLauncher(String pin) throws Exception {
        final com.pelrelio.parent.register.SplashPhoneKid splash =
                org.robolectric.Robolectric.buildActivity(com.pelrelio.parent.register.SplashPhoneKid.class).setup().get();
        idle();
        ((android.widget.EditText) splash.findViewById(com.pelrelio.fbirisparental.R.id.nuevoRegistro)).setText(pin);
        splash.findViewById(com.pelrelio.fbirisparental.R.id.btnStart).performClick();
        final android.content.Intent[] next = new android.content.Intent[1];
        // The array carries the started Intent out of the lambda, which can only capture
        // effectively final locals.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Robolectric records the Intent but starts nothing, so the main screen is built from it
        // here.
        com.pelrelio.parent.Main2Activity main = org.robolectric.Robolectric.buildActivity(com.pelrelio.parent.Main2Activity.class, next[0]).setup().get();
        idle();
        return main;
    }

    /** The paired device of signedIn(). */
    public static String device;

    /** A returning parent with one paired device ("Ana") signs in from the launcher; returns the main screen. */
    public static com.pelrelio.parent.Main2Activity signedIn() throws Exception {
        String email = email();
        device = deviceId();
        // The account and the device's node come before the prefs and the sign-in, so the launcher
        // finds them.
        pairedDevice(parent(email, "1212"), device, "Ana");
        returningParent(email, "1212", device);
        return signInFromLauncher("1212");
    }

    /** A node of the database stand-in now. */
    public static Object read(com.google.firebase.database.DatabaseReference ref) {
        return com.google.firebase.database.FirebaseDatabase.getInstance().read(ref);
    }

    /** The number of children of a node, 0 when it is missing. */
    public static int count(com.google.firebase.database.DatabaseReference ref) {
        Object node = read(ref);
        // The cast expects a node with children; a leaf value throws ClassCastException.
        return node == null ? 0 : ((java.util.Map<?, ?>) node).size();
    }

    /** The number of requests on the signed-in device. */
    public static int requests() {
        return count(com.pelrelio.sync.FamilyPaths.ntRef(device));
    }

    /** The action code of the newest request on the signed-in device. */
    public static long lastRequest() {
        java.util.Map<?, ?> nt = (java.util.Map<?, ?>) read(com.pelrelio.sync.FamilyPaths.ntRef(device));
        // Takes the request whose key sorts last as a string, and reads its "ac" value as a Long.
        // A missing or empty node throws instead of returning.
        return (Long) ((java.util.Map<?, ?>) nt.get(new java.util.TreeMap<>(nt).lastKey())).get("ac");
    }

    /** Opens the main screen's option at a position, as a tap does, and starts the screen that it asks for. */
    public static <T extends android.app.Activity> T open(com.pelrelio.parent.Main2Activity main, int option, Class<T> screen) throws Exception {
        // The ListView is the content frame's first child because onCreate makes it the whole
        // content view.
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // This suits only options that start a screen. The geolocation row starts none, so the
        // intent below would be null.
        list.performItemClick(list.getChildAt(option), option, option);
        android.content.Intent intent = shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Scrolls a wizard page to its end, as the user's finger does; the frame that reports it is the device's part. */
    public static void scrollToEnd(android.view.View scrollView) throws Exception {
        scrollView.scrollTo(0, 10000);
        // ViewTreeObserver listeners hear of the scroll only through dispatchOnScrollChanged,
        // which is not public, so it is called by reflection.
        java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scrollView.getViewTreeObserver());
        idle();
    }

    /** Answers the scanner that the activity started, as the camera's scan does. */
    public static void scan(android.app.Activity activity, String code) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(com.google.zxing.client.android.CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult finds the request code of the started intent and delivers RESULT_OK with
        // the code to onActivityResult.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("codeqr", code));
        idle();
    }

    /** Types into the latest dialog's text field and taps its OK button. */
    public static void answerDialog(String text) throws Exception {
        // Only the newest dialog is used; without a nuevoRegistro field and a btnOk, the next
        // lines throw NullPointerException.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.pelrelio.fbirisparental.R.id.nuevoRegistro)).setText(text);
        dialog.findViewById(com.pelrelio.fbirisparental.R.id.btnOk).performClick();
        idle();
    }

    /** The phone loses its network, as its connectivity callbacks tell the app. */
    public static void dropNetwork() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The assert ensures the app registered a callback; otherwise the loss would go unnoticed.
        org.junit.Assert.assertFalse(shadowOf(cm).getNetworkCallbacks().isEmpty());
        // onLost receives null as its Network.
        for (android.net.ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(null);
    }

    /** Whether a screen shows its wait dialog (for the network or for an answer). */
    public static boolean waits(android.app.Activity screen) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && c != screen) c = ((android.content.ContextWrapper) c).getBaseContext();
            // A wait dialog has a txtMsg view and no btnOk; message dialogs with an OK button
            // don't count.
            if (c == screen && d.isShowing() && d.findViewById(com.pelrelio.fbirisparental.R.id.txtMsg) != null
                    && d.findViewById(com.pelrelio.fbirisparental.R.id.btnOk) == null) return true;
        }
        return false;
    }

    public static void idle() throws Exception {
        // A fixed 30 rounds, with no condition to stop early: 1.5 s of looper time and 300 ms of
        // real sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
