/*
 * Drives a paged wizard in which the user accepts terms and privacy, grants camera and location
 * permission, scans a device's QR code and links that device to an account through FamilyCloudApi,
 * AuthSession and SyncService. One integer, state.operation, selects the step. updateButtons
 * renders the controls for it, both next handlers act on it, and permission and activity results
 * branch on it. Network callbacks set it and then move the pager with goToPage. A Firebase value
 * listener on the scanned serial, re-registered every 10 seconds by TimeoutRunnable, triggers the
 * link check, and openMainActivity hands over to Main2Activity in a cleared task. Serial, mail,
 * PIN, operation, authDone and the network and mail-PIN waits survive recreation through the
 * saved-instance bundle.
 */
package com.pelrelio.parent.register;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.Main2Activity;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.ConnectivityListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.FamilyPaths;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.Reloadable;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Locale;

/**
 * Registered with AuthSession in onCreate as both Reloadable and BackKeyListener. clear and reload
 * are the Reloadable entry points, and each decides from the stored devices, the entered PIN and
 * the stored inicio flag whether to open the main screen, keep waiting or show the error page 7.
 */
public class SplashPhoneKid extends AppCompatActivity implements Reloadable, BackKeyListener {
    private final int startStep = 0;
    private final int endStep = 0;
    /**
     * True while the pager has its light background, false after onPageScrolled made it
     * transparent while scrolling past page 7. The flag lets that listener call setBackgroundColor
     * only when the state changes instead of on every scroll frame.
     */
    public boolean pageTransparent = true;
    public CustomViewPager pager;
    public ImageButton skipButton;

    public ImageButton nextButton;
    public Button nextScanButton;
    public Button doneButton;
    /**
     * Counts back presses. Outside a network wait the first press only shows the exit toast and
     * any later press leaves; nothing in this class resets it.
     */
    public int backPressCount = 0;
    public LinearLayout indicatorLayout;
    public WelcomeAdapter pagerAdapter;
    private RelativeLayout buttonLayout;
    /**
     * Serial read from the scanned QR code once AppUtils.isChromebookId accepts it, and empty
     * until then. checkAndRouteState treats this, the mail and the PIN all being empty as a fresh
     * start.
     */
    private String mScanSerial = "";
    /**
     * Account mail used for every cloud call and sign-in. It is filled from the stored account
     * name, from the authAccount result extra, or from the mail stored for the selected device,
     * and it is saved across recreation.
     */
    String mAccountMail = "";
    /**
     * PIN typed by the user, kept only as long as a flow needs it: showPinDialog, goToStepOne and
     * the PIN-step routing in checkAndRouteState clear it. Sign-in calls send
     * AppUtils.md5WithSuffix of mail and PIN rather than this value.
     */
    String mPinEnter = "";
    /**
     * Restored from the saved bundle. When it is true, checkAndRouteState jumps to operation 15
     * and the PIN page, and clear skips the error page.
     */
    boolean waitingMailPin=false;
    /**
     * Wait dialog, shown by showLoading and hidden by hideProgress.
     */
    private WaitDialog loadingHelper = null;
    private Dialog sosDialog = null;
    /**
     * Offline indicator, shown by hideLoadingIfWaiting and onConnectionChanged while resumed, and
     * hidden by hideLoader and showLoading.
     */
    private WaitDialogHelper progressHelper=null;
    /**
     * Attempts left before reload finishes the activity; reload decrements it and showErrorMessage
     * picks its text from it. Starting at 4, the first failure leaves 3 (no text), then 2
     * (wrongpin2), then 1 (wrongpin3), and the fourth reaches 0 and finishes.
     */
    public int remainingAttempts = 4;
    /**
     * SyncService obtained or created by createSessionIfMissing. checkAndRouteState takes a
     * non-null value to mean a session was already set up during this activity's life.
     */
    private SyncService sessionManager=null;

    /**
     * Outcome of FamilyCloudApi.checkDeviceHome: 1 from onPinInvalid, 2 from onCodeExpired, 3 from
     * onAccountMissing, and -1 before any. onRegistrationResult and later submitPin both branch on
     * it, so the PIN entered afterwards goes to the flow matching the earlier outcome.
     */
    private int codigoregistro = -1;
    private int wrongPinCount = 0;
    /**
     * Static, so the value set by the last checkDeviceHome outcome (true for pin invalid, false
     * for account missing or code expired) is shared by every instance of this activity.
     */
    public static boolean sessionActive = false;
    /**
     * The one dialog that dismissOtherDialog and onDestroy know how to close.
     */
    Dialog lastDialog=null;
    /**
     * Firebase reference currently carrying dbValueListener, or null when no watch is registered.
     * startDeviceWatch, onDataChange and onDestroy keep the two in step so the listener is removed
     * from the same reference it was added to.
     */
    private com.google.firebase.database.DatabaseReference dbRef=null;
    private boolean bmodoRegistro = false;
    /**
     * Set by a failed PIN so the next showPinDialog shows the wrong-PIN title. showPinDialog
     * clears it again and arms finishPinDialog.
     */
    boolean bWrongPinInfo = false;
    /**
     * Once the wrong-PIN title has been shown, a further failed PIN finishes the activity instead
     * of reopening the dialog. The first failure shows the dialog again; the second ends the
     * screen.
     */
    boolean finishPinDialog = false;

    /**
     * Single holder of the wizard's flags. onSaveInstanceState keeps only operation,
     * waitingNetwork and authDone from it, so the readiness and acceptance flags start false again
     * after recreation.
     */
    final PhoneKidState state = new PhoneKidState();
    /**
     * state.operation selects the step: -1 before the intro shows, 0 intro (page 0), 6 back to the
     * intro, 13 terms and privacy (page 1), 1 permissions (page 2), 2 scan (page 3), 3 and 4 scan
     * start for logged-in and logged-out users, 5, 14 and 15 PIN entry (page 5), 7 and 8 set
     * alongside startDeviceWatch, 9 already linked, 16 serial check (page 6), and 10 and 17 error
     * page 7.
     */
    class PhoneKidState {
        /**
         * Guards openMainActivity so Main2Activity is started at most once per instance.
         */
        public boolean mainOpened = false;
        /**
         * True between onResume and onPause. Unless forced, showLoading and the offline indicator
         * only appear while this is set.
         */
        public boolean resumed = false;
        /**
         * Set when a connection check fails during mail verification or clear.
         * connectivityListener, sessionListener and resumeWaitingNetwork retry opening the main
         * screen once online, and a back press exits at once while it is set.
         */
        public boolean waitingNetwork = false;
        /**
         * Set once an auth outcome has been handled; the retry loop in retryHandler branches on
         * it.
         */
        public boolean authDone = false;
        /**
         * Stops requestCameraAndLocation from issuing a second permission request until
         * onRequestPermissionsResult clears it.
         */
        public boolean permissionRequested = false;
        /**
         * Stops a second CaptureActivity launch until its result, request code 1010, clears the
         * flag in onActivityResult.
         */
        public boolean cameraRequested = false;
        public int operation = -1;
        /**
         * The readiness flags from here are set from the page fragment's checkbox through
         * updateStepFlag, each for its own operation. updateButtons shows the next control, and
         * advanceByStep acts, only when the current step's flag is true.
         */
        public boolean nextScanEnabled = false;
        public boolean cameraStepEnabled = false;
        public boolean stepOneDone = false;
        public boolean stepFiveReady = false;
        public boolean stepNineReady = false;
        public boolean sosEnabled = false;
        public boolean stepSixteenReady = false;
        /**
         * Acceptance flags are set only by the OK button of the terms and privacy dialogs. They
         * are cleared by the dialogs' cancel buttons or by re-entering page 1 through goToStepTwo.
         */
        public boolean termsAccepted = false;
        public boolean privacyAccepted = false;

        private PhoneKidState() {
        }
    }
    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so the page
     * changes, timeouts, polling and exit loop posted here all run on the UI thread.
     */
    private final android.os.Handler handler = new android.os.Handler();


    /**
     * Registered with NetworkMonitor in onCreate and removed in onDestroy. On reconnect it hides
     * the offline indicator and, if a network wait was pending, clears it and resumes by ensuring
     * a session and opening the main screen. On loss it swaps the wait dialog for the offline
     * indicator.
     */
    ConnectivityListener connectivityListener=new ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            try {
                if (isConnected) {
                    hideLoader();
                    if (state.waitingNetwork) {
                        state.waitingNetwork = false;
                        showLoading(false);
                        createSessionIfMissing();
                        openMainActivity();
                    }
                } else {
                    hideLoadingIfWaiting();
                }
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * Returns true only when no SyncService instance existed and a new one was built. It returns
     * false when one existed or an exception was swallowed. Callers such as clear, finishLinking
     * and checkAndRouteState open the main screen themselves only on false.
     */
    final boolean createSessionIfMissing() {
        boolean decime = false;
        try {
            sessionManager = SyncService.getInstance(this);
            if (sessionManager == null) {
                sessionManager = new SyncService(this);
                decime = true;
            }
            // The listener is attached whether the service was found or created, so
            // sessionListener's onReady and onConnectionChanged reach this activity in both cases.
            sessionManager.addListener(sessionListener);
        } catch (Exception e) {
        }
        return decime;
    }

    /**
     * Entry to scanning from the scan page. A logged-in user gets operation 3, the stored account
     * name becomes the mail, and the camera check follows. A logged-out user gets operation 4 and
     * a connection check with EmailDialogCallback. onRequestPermissionsResult starts the scanner
     * for either operation once the camera is granted.
     */
    public void startScan() {
        if (AuthSession.isLoggedIn()) {
            state.operation = 3;
            updateButtons();
            mAccountMail = PreferenceStore.getInstance(this).getAccountName();
            requestCameraPermission();
        } else {
            state.operation = 4;
            updateButtons();
            startSubscriptionCheck();
        }
    }

    /**
     * Operation 16 on page 6. It opens the main screen only when a non-empty mail is stored for
     * the scanned serial; otherwise the user stays on page 6 and can press next again.
     */
    private void checkDeviceSerial() {
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        state.operation = 16;
        goToPage(6);
        String mail = prefs.getDevicesEmailActive(mScanSerial);
        if (!mail.equals("")) {
            new SyncMode(this).requestInitDevice(this);
            openMainActivity();
        }
    }

    /**
     * Called after a valid QR code. A logged-in user links the device directly through
     * fetchDeviceStatus; otherwise startRegistration first asks the server about the serial and
     * account.
     */
    private void linkScannedDevice() {
        try {
            if (AuthSession.isLoggedIn()) {
                state.operation = 5;
                fetchDeviceStatus();
            } else {
                startRegistration();
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Asks FamilyCloudApi.checkDeviceHome about the mail and scanned serial while the wait dialog
     * shows. Success, limit reached and server busy start the device watch and show pages 9, 8 and
     * 10 under operation 7, and failure shows the connection error. Pin invalid, account missing
     * and code expired set codigoregistro to 1, 3 and 2 and route through onRegistrationResult.
     */
    private void startRegistration() {
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        state.operation = 5;
        showLoading(true);
        try {
            FamilyCloudApi.checkDeviceHome(this, mAccountMail, mScanSerial, new FamilyCloudApi.CheckHomeCallback() {
                @Override
                public void onSuccess() {
                    // Every callback here skips its UI work once the activity is finishing, and
                    // runs that work through runOnUiThread because it touches views and the pager.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                startDeviceWatch();
                                state.operation = 7;
                                goToPage(9);
                                updateButtons();
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                state.operation = 7;
                                updateButtons();
                                SyncUtils.showConnectionError(SplashPhoneKid.this);
                            }
                        });
                    }
                }

                @Override
                public void onLimitReached() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                startDeviceWatch();
                                state.operation = 7;
                                goToPage(8);
                                updateButtons();
                            }
                        });
                    }
                }

                @Override
                public void onPinInvalid() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Pin invalid stores the inicio flag as true.
                                // sessionListener.onReady, doneClickListener and clear later read
                                // that flag to show error page 7 rather than open the main screen.
                                // Code 1 then starts mail verification.
                                codigoregistro = 1;
                                prefs.setInicioPhoneKid(true);
                                sessionActive = true;
                                onRegistrationResult();
                            }
                        });
                    }
                }

                @Override
                public void onAccountMissing() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Account missing and code expired store the inicio flag as false
                                // and send the user to the PIN page. The PIN entered there goes to
                                // retryAuthWithMail through submitPin.
                                codigoregistro = 3;
                                prefs.setInicioPhoneKid(false);
                                sessionActive = false;
                                onRegistrationResult();
                            }
                        });
                    }
                }

                @Override
                public void onCodeExpired() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codigoregistro = 2;
                                prefs.setInicioPhoneKid(false);
                                sessionActive = false;
                                onRegistrationResult();
                            }
                        });
                    }
                }

                @Override
                public void onServerBusy() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                startDeviceWatch();
                                state.operation = 7;
                                goToPage(10);
                                updateButtons();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Hands over to the main screen. When SyncMode.requestInitDevice returns a non-empty device
     * id, it selects that device, calls isHijoRegisteredDone for it and stays here. Only an empty
     * id, with no earlier hand-over, starts Main2Activity.
     */
    final void openMainActivity() {
        try {
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            SyncMode modo = new SyncMode(SplashPhoneKid.this);
            String activeDeviceId = modo.requestInitDevice(this);
            if (!activeDeviceId.equals("")) {
                updateButtons();
                modo.selectDevice(activeDeviceId);
                prefs.isHijoRegisteredDone(activeDeviceId);
            } else if (!state.mainOpened) {
                state.mainOpened = true;
                // Clears the SyncService pause flag and makes sure a session exists before
                // Main2Activity starts.
                SyncService.setPaused(false);
                createSessionIfMissing();
                Intent intent = new Intent(SplashPhoneKid.this, Main2Activity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so back from
                // Main2Activity cannot return to this wizard; finish ends this instance as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    private final SyncListener syncListener = new SyncListener() {
        @Override
        public void onSyncStop() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onSyncStart() {

        }

        @Override
        public void onRefresh() {

        }
    };

    private final SyncListener2 sessionListener = new SyncListener2() {
        // With a non-empty device id, an unregistered device keeps the wait dialog up. A
        // registered device with the inicio flag false shows page 4 and opens the main screen;
        // with the flag true it goes to operation 17 on page 7. With an empty id, the flag false
        // opens the main screen (after page 4 unless already handed over), and the flag true goes
        // to page 7.
        @Override
        public void onReady() {
            hideProgress();
            PreferenceStore prefs = PreferenceStore.getInstance(SplashPhoneKid.this);
            SyncMode modo = new SyncMode(SplashPhoneKid.this);
            String activeDeviceId = modo.requestInitDevice(SplashPhoneKid.this);

            if (!activeDeviceId.equals("")) {
                updateButtons();
                modo.selectDevice(activeDeviceId);
                if (!prefs.isHijoRegisteredDone(activeDeviceId)) {
                    showLoading(true);
                    return;
                }
                else {
                    if (!prefs.getInicioPhoneKid()) {
                        goToPage(4);
                        openMainActivity();
                        return;
                    }
                    else {
                        hideProgress();
                        state.operation = 17;
                        goToPage(7);
                    }
                }
            } else {
                if (!prefs.getInicioPhoneKid()) {
                    if (!state.mainOpened) {
                        goToPage(4);
                    }

                    openMainActivity();
                    return;
                } else {
                    goToPage(7);
                    state.operation = 17;
                }
            }
            // Reached only by the two branches that chose operation 17 on page 7; every other
            // branch returns earlier.
            hideControls();
            showErrorMessage();
        }

        @Override
        public void onReset() {

        }

        // Acts only while resumed. Offline swaps the wait dialog for the offline indicator. Online
        // hides the indicator and, when a network wait is pending, ensures a session and opens the
        // main screen.
        @Override
        public void onConnectionChanged(boolean isOnline) {
            if (state.resumed) {
                if (!isOnline) {
                    loadingHelper.hide(true);
                    progressHelper.show();
                } else {
                    progressHelper.hide(true);
                    if (state.waitingNetwork) {
                        createSessionIfMissing();
                        openMainActivity();
                    }
                }
            }
        }
    };

    /**
     * Returns true whenever a network wait was pending, whether or not the network is back, so
     * onResume skips refreshState. When online it clears the wait and opens the main screen;
     * otherwise it shows the offline indicator. It returns false when no wait was pending or an
     * exception was swallowed.
     */
    private boolean resumeWaitingNetwork() {
        try {
            if (state.waitingNetwork) {
                if (NetworkMonitor.isOnline(this)) {
                    state.waitingNetwork = false;
                    createSessionIfMissing();
                    openMainActivity();
                } else {
                    hideLoadingIfWaiting();
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Makes the same decision as sessionListener.onReady, on demand. An unregistered device also
     * gets SyncService.updateDevices(true) and the wait dialog, and a set inicio flag shows error
     * page 7. Every other case falls through to openMainActivity.
     */
    private final View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateButtons();
            PreferenceStore prefs = PreferenceStore.getInstance(SplashPhoneKid.this);
            SyncMode modo = new SyncMode(SplashPhoneKid.this);
            String activeDeviceId = modo.requestInitDevice(SplashPhoneKid.this);
            if (!activeDeviceId.equals("")) {
                modo.selectDevice(activeDeviceId);
                if (!prefs.isHijoRegisteredDone(activeDeviceId)) {
                    final SyncService instance = SyncService.getInstance(SplashPhoneKid.this);
                    if (instance != null) {
                        instance.updateDevices(true);
                    }
                    showLoading(true);
                    return;
                }
                else {
                    if (prefs.getInicioPhoneKid()) {
                        goToPage(7);
                        hideControls();
                        showErrorMessage();
                        return;
                    }
                }
            } else {
                if (prefs.getInicioPhoneKid()) {
                    goToPage(7);
                    hideControls();
                    showErrorMessage();
                    return;
                }
            }
            openMainActivity();
        }
    };

    /**
     * Pager's onBeforeRequest callback; it closes the activity through salir.
     */
    private void onSkipClicked() {
        salir(skipButton);
    }

    /**
     * Runs on every resume that had no pending network wait.
     */
    private void refreshState() {
        checkAndRouteState();
    }

    /**
     * Pager's onRequest callback. Unlike nextClickListener, each step advances only when its
     * readiness flag is set. For example, at operation 2 with nextScanEnabled false nothing
     * happens, and operation 13 needs the checkbox plus both dialogs accepted before moving to the
     * camera step. Operations without a case are ignored.
     */
    private void advanceByStep() {
        switch (state.operation) {
            case 0:
                goToStepTwo();
                break;
            case 1:
                if (state.cameraStepEnabled)
                    requestCameraAndLocation();
                break;
            case 2:
                if (state.nextScanEnabled)
                    proceedToLink();
                break;
            case 5:
                if (state.stepFiveReady) requestPin();
                break;
            case 8:
                if (state.sosEnabled) onSosRequested();
                break;
            case 9:
                if (state.stepNineReady) noopStep();
                break;
            case 11:
                if (state.sosEnabled) resetToStart();
                break;
            case 13:
                if (state.stepOneDone && state.termsAccepted && state.privacyAccepted) {
                    goToCameraStep();
                }
                break;
            case 15:
                requestPin();
                break;
            case 16:
                if (state.stepSixteenReady) checkDeviceSerial();
                break;
        }
    }

    /**
     * Runs finishLinking; onStop removes any pending post of it.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                finishLinking();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Shared by the next and next-scan buttons. It acts on operation without rechecking readiness
     * flags and relies on updateButtons hiding these buttons until the step is ready. Operations 3
     * and 10 ignore the press, and any operation without a case moves the pager one page forward.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (state.operation) {
                case 0:
                    goToStepTwo();
                    break;
                case 13:
                    if (state.stepOneDone && state.termsAccepted && state.privacyAccepted) {
                        goToCameraStep();
                    }
                    // falls through to the camera step
                case 1:
                    requestCameraAndLocation();
                    break;
                case 2:
                    proceedToLink();
                    break;
                case 3:
                case 10:
                    break;
                case 5:
                case 14:
                case 15:
                    requestPin();
                    break;
                // Operation 6 returns to the intro page, and onPageChanged then sets operation 0
                // when page 0 is selected.
                case 6:
                    goToPage(0);
                    updateButtons();
                    break;
                // Operation 7 leaves the wizard, signing out first when logged in.
                case 7:
                    exitOrStopService();
                    break;
                case 8:
                    onSosRequested();
                    break;
                case 11:
                    resetToStart();
                    break;
                case 16:
                    checkDeviceSerial();
                    break;
                default:
                    goToPage(pager.getCurrentItem() + 1);
                    break;
            }
        }
    };

    /**
     * Forces operation 3 so that the permission result lands in the scanner branch of
     * onRequestPermissionsResult. Below LOLLIPOP the scanner starts without a check. Otherwise a
     * missing CAMERA grant triggers a request with code 10001 and returns, and a present grant
     * starts the scanner at once.
     */
    private void requestCameraPermission() {
        try {
            state.operation = 3;
            updateButtons();
            int hasPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                launchQrScanner();
                return;
            } else if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10001);
                return;
            } else {
                launchQrScanner();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for one permission per call, camera before fine location, and moves to the scan page
     * once both are held. Each grant returns through onRequestPermissionsResult, which clears
     * permissionRequested and calls this again while operation is 1. Trace: neither granted asks
     * for the camera; after that grant it asks for location (code 1003); after that grant both
     * checks pass and goToStepThree runs. A denial leaves the user on the page.
     */
    private void requestCameraAndLocation() {
        try {
            if (state.cameraStepEnabled && !state.permissionRequested) {
                state.permissionRequested = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10001);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                } else {
                    // Cleared here because no request is outstanding when both permissions are
                    // already held, so a later call can ask again.
                    state.permissionRequested = false;
                    goToStepThree();
                }
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", Log.getStackTraceString(e));
        }
    }

    /**
     * Used by submitPin when codigoregistro is 1. After a connection check it calls
     * FamilyCloudApi.createParentUser with mail, PIN and serial. Already exists and limit reached
     * start the watch and show page 8 under operation 7. Code expired starts the watch under
     * operation 8 without moving the pager. Invalid PIN reopens the PIN dialog or finishes, server
     * busy falls back to retryAuthWithMail, failure shows the connection error, and the rest only
     * hide the wait dialog.
     */
    private void startDeviceLinking() {
        SyncUtils.checkConnection(SplashPhoneKid.this, new Toggle() {
            @Override
            public boolean onFailure() {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }
                return false;
            }

            @Override
            public void onSuccess() {
                FamilyCloudApi.createParentUser(SplashPhoneKid.this, mAccountMail, mPinEnter,
                        mScanSerial, new FamilyCloudApi.CreateUserCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onServerBusy() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Server busy falls back to signing in with the mail and PIN,
                                    // which links the device through fetchDeviceStatus on success.
                                    retryAuthWithMail();
                                }
                            });
                        }
                    }

                    @Override
                    public void onQuotaExceeded() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAlreadyExists() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    startDeviceWatch();
                                    state.operation = 7;
                                    goToPage(8);
                                    updateButtons();
                                }
                            });
                        }
                    }

                    @Override
                    public void onLimitReached() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    startDeviceWatch();
                                    state.operation = 7;
                                    goToPage(8);
                                    updateButtons();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    state.operation = 7;
                                    updateButtons();
                                    SyncUtils.showConnectionError(SplashPhoneKid.this);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAccountMissing() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPinInvalid() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    bWrongPinInfo = true;
                                    state.operation = 5;
                                    // A second wrong PIN, after the dialog already showed the
                                    // wrong-PIN title, ends the activity.
                                    if (finishPinDialog) {
                                        finish();
                                    } else {
                                        showPinDialog();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCodeExpired() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    state.operation = 8;
                                    startDeviceWatch();
                                    updateButtons();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void onSosRequested() {
        showSosDialog(true);
    }

    /**
     * Opens PIN page 5 with the PIN cleared. Callers set operation (5 or 15) first, and that value
     * decides what the PIN dialog's OK button does later.
     */
    final void goToStepOne() {
        mPinEnter = "";
        hideProgress();
        goToPage(5);
        updateButtons();
    }

    /**
     * Shows terms page 1 under operation 13. Arriving from another page resets the checkbox and
     * both acceptances so they must be given again; staying on page 1 keeps them.
     */
    private void goToStepTwo() {
        try {
            if (pager.getCurrentItem() != 1) {
                goToPage(1);
                state.stepOneDone = false;
                state.termsAccepted = false;
                state.privacyAccepted = false;
            }
            state.operation = 13;
            updateButtons();
        } catch (Exception e) {
            Log.d("Genio", Log.getStackTraceString(e));
        }
    }

    /**
     * Shows permissions page 2 under operation 1, resetting cameraStepEnabled when arriving from
     * another page.
     */
    private void goToCameraStep() {
        try {
            if (pager.getCurrentItem() != 2) {
                goToPage(2);
                state.cameraStepEnabled = false;
            }
            state.operation = 1;
            updateButtons();
        } catch (Exception e) {
            Log.d("Genio", Log.getStackTraceString(e));
        }
    }

    /**
     * Shows scan page 3 under operation 2, resetting nextScanEnabled when arriving from another
     * page.
     */
    private void goToStepThree() {
        try {
            if (pager.getCurrentItem() != 3) {
                goToPage(3);
                state.nextScanEnabled = false;
            }
            state.operation = 2;
            updateButtons();
        } catch (Exception e) {
            Log.d("Genio", Log.getStackTraceString(e));
        }
    }

    /**
     * Final step after the server reports the device already linked: page 4 with the controls
     * hidden. With the inicio flag false it calls createSessionIfMissing, asks ensureStarted only
     * when that found an existing service, and signs in only if ensureStarted also returns false.
     * A newly created service or a true ensureStarted skips the sign-in.
     */
    private void finishLinking() {
        try {
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            goToPage(4);
            hideControls();
            hideProgress();
            updateButtons();
            if (!prefs.getInicioPhoneKid() && !createSessionIfMissing()
                    && !SyncService.getInstance(this).ensureStarted()) {
                String mail = mAccountMail;
                // The password sent is AppUtils.md5WithSuffix of mail and PIN, the same derivation
                // every sign-in and reauthentication in this class uses.
                AuthSession.signIn(this, mail, AppUtils.md5WithSuffix(mail, mPinEnter));
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", Log.getStackTraceString(e));
        }
    }

    /**
     * Followed by startScan, which switches operation to 3 or 4 and refreshes the buttons again.
     */
    private void proceedToLink() {
        updateButtons();
        startScan();
    }

    private void requestPin() {
        showPinDialog();
    }

    /**
     * Operation 0 is set before the posted page change, and onPageChanged for page 0 keeps it at
     * 0.
     */
    private void resetToStart() {
        state.operation = 0;
        goToPage(0);
    }

    /**
     * Watches the scanned serial's record through FamilyPaths.devicesRef. Each call replaces any
     * earlier listener with a fresh registration and arms a 10 second timeout that calls this
     * method again. The listener is therefore re-registered every 10 seconds until onDataChange
     * sees the serial. Nothing happens while the serial is empty.
     */
    final void startDeviceWatch() {
        try {
            bmodoRegistro = true;
            if (!mScanSerial.equals("")) {
                com.google.firebase.database.Query currentRef = dbRef;
                if (currentRef != null) {
                    currentRef.removeEventListener(dbValueListener);
                    dbRef = null;
                }
                // dbRef is null at this point on every path, so a new listener is always added.
                if (dbRef == null) {
                    dbRef = FamilyPaths.devicesRef(mScanSerial);
                    dbRef.addValueEventListener(dbValueListener);
                }
                // Removing first keeps at most one pending timeout; without it, each call would
                // stack another 10 second retry.
                handler.removeCallbacks(TimeoutRunnable);
                handler.postDelayed(TimeoutRunnable, 10000);
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Fires 10 seconds after the last registration or error and restarts the watch.
     */
    private final Runnable TimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                startDeviceWatch();
            } catch (Exception ex) {
                Log.d("SplashPhonekid", ex.toString());
            }
        }
    };

    /**
     * onCancelled fires when the listener fails at the server or is refused by the database rules.
     * When mail and PIN are known, it re-arms the timeout and renews authentication, refreshing
     * the token when logged in or reauthenticating with the hashed credentials otherwise. The
     * retried watch then runs with fresh authentication; the reauthentication callbacks do
     * nothing.
     */
    private final com.google.firebase.database.ValueEventListener dbValueListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError result) {
            try {
                if (!mAccountMail.equals("") && !mPinEnter.equals("")) {
                    handler.removeCallbacks(TimeoutRunnable);
                    handler.postDelayed(TimeoutRunnable, 10000);
                    if(AuthSession.isLoggedIn()){
                        AuthSession.refreshToken();
                    } else {
                        AuthSession.reauthenticate(SplashPhoneKid.this, mAccountMail,
                                AppUtils.md5WithSuffix(mAccountMail, mPinEnter),
                                new Toggle() {
                                    @Override
                                    public boolean onFailure() {
                                        return false;
                                    }

                                    @Override
                                    public void onSuccess() {}
                        });

                    }
                }
            } catch (Exception e) {
            }
        }

        // Reacts only when the snapshot's key equals the scanned serial: it cancels the timeout,
        // asks the server about the link through fetchDeviceStatus, and detaches the listener. Any
        // exception, such as from a null key, re-arms the timeout so the watch is retried in 10
        // seconds.
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot data) {
            try {
                String alias = data.getKey();
                if (alias.equals(mScanSerial)) {
                    handler.removeCallbacks(TimeoutRunnable);
                    fetchDeviceStatus();
                    if (dbRef != null) {
                        dbRef.removeEventListener(dbValueListener);
                        dbRef = null;
                    }
                }
            } catch (Exception e) {
                handler.removeCallbacks(TimeoutRunnable);
                handler.postDelayed(TimeoutRunnable, 10000);
            }
        }
    };

    /**
     * Asks FamilyCloudApi.linkDevice about the scanned serial after a connection check. Success
     * and limit reached restart the watch and show page 8 under operation 7, and when the watch
     * sees the record, onDataChange calls this method again. The cycle repeats until the server
     * answers already linked (operation 9, then finishLinking) or fails (connection error,
     * operation 7).
     */
    private void fetchDeviceStatus() {
        try {
            hideProgress();
            showLoading(true);
            SyncUtils.checkConnection(SplashPhoneKid.this, new Toggle() {
                @Override
                public boolean onFailure() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                    return false;
                }

                @Override
                public void onSuccess() {
                    FamilyCloudApi.linkDevice(SplashPhoneKid.this, mScanSerial,
                            new FamilyCloudApi.LinkCallback() {
                        @Override
                        public void onSuccess() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        startDeviceWatch();
                                        state.operation = 7;
                                        goToPage(8);
                                        updateButtons();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLimitReached() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        startDeviceWatch();
                                        state.operation = 7;
                                        goToPage(8);
                                        updateButtons();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAlreadyLinked() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        state.operation = 9;
                                        hideProgress();
                                        finishLinking();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        state.operation = 7;
                                        updateButtons();
                                        SyncUtils.showConnectionError(SplashPhoneKid.this);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    private void noopStep() {
    }

    /**
     * A logged-in user is signed out, and exitRunnable is posted to finish once the session
     * reports logged out; otherwise the activity finishes now. Used by the skip button, by next at
     * operation 7, and by onPause at operation 7.
     */
    private void exitOrStopService() {
        if (AuthSession.isLoggedIn()) {
            AuthSession.signOut();
            handler.post(exitRunnable);
        } else {
            finish();
        }
    }

    /**
     * Posts the page change, so it runs after the current callback and after any state.operation
     * change the caller makes in the same call; an unchanged page is skipped. The change fires
     * onPageSelected, and onPageChanged then rewrites operation for pages 0, 2 and 3. Callers
     * therefore set the matching value (0, 1 or 2) or accept the rewrite.
     */
    final void goToPage(final int target) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int current = pager.getCurrentItem();
                if (target != current) pager.setCurrentItem(target, true);
            }
        });
    }

    /**
     * Polls every 100 ms, calling signOut again each time, until AuthSession reports logged out,
     * then finishes.
     */
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (AuthSession.isLoggedIn()) {
                    AuthSession.signOut();
                    handler.postDelayed(exitRunnable, 100);
                } else {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Called by the fragment's onEmailChecked with the checkbox state. It stores that state in the
     * flag of the current operation and refreshes the buttons only when the value changes.
     * Operations 8 and 11 share sosEnabled, operation 13 updates both stepOneDone and
     * cameraStepEnabled, and operations without a case ignore the call.
     */
    private void updateStepFlag(boolean enabled) {
        try {
            switch (state.operation) {
                case 1:
                    if (state.cameraStepEnabled != enabled) {
                        state.cameraStepEnabled = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (state.nextScanEnabled != enabled) {
                        state.nextScanEnabled = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
                case 5:
                    if (state.stepFiveReady != enabled) {
                        state.stepFiveReady = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
                case 8:
                    if (state.sosEnabled != enabled) {
                        state.sosEnabled = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
                case 9:
                    if (state.stepNineReady != enabled) {
                        state.stepNineReady = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
                case 11:
                    if (state.sosEnabled != enabled) {
                        state.sosEnabled = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
                case 13:
                    if (state.stepOneDone != enabled) {
                        state.stepOneDone = enabled;
                        updateButtons();
                    }
                    // the camera step flag follows as well
                    if (state.cameraStepEnabled != enabled) {
                        state.cameraStepEnabled = enabled;
                        updateButtons();
                    }
                    break;
                case 16:
                    if (state.stepSixteenReady != enabled) {
                        state.stepSixteenReady = enabled;
                        updateButtons();
                        break;
                    } else {
                        break;
                    }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes the screen on resume. With serial, mail and PIN all empty and a session manager
     * present, a logged-in user is handed to clear. With no manager, a logged-in user is marked
     * authDone and sent to error operation 10 (devices stored, inicio flag set), the main screen
     * (devices stored, flag clear) or signed out (no devices), and the page then follows
     * operation. With any of the three set, only the buttons refresh.
     */
    private void checkAndRouteState() {
        try {
            if (mScanSerial.equals("") && mAccountMail.equals("") && mPinEnter.equals("")) {
                if (sessionManager != null) {
                    if (AuthSession.isLoggedIn()) {
                        clear();
                    }
                } else {
                    if (AuthSession.isLoggedIn()) {
                        state.authDone = true;
                        if (!new SyncMode(SplashPhoneKid.this).isEmpty()) {
                            if (PreferenceStore.getInstance(this).getInicioPhoneKid()) {
                                state.operation = 10;
                            } else {
                                boolean decime = createSessionIfMissing();
                                if (!decime) {
                                    openMainActivity();
                                }
                            }
                        } else {
                            AuthSession.signOut();
                        }
                    }
                    // Operation -1 hides everything, and 2 seconds later retryHandler moves it to
                    // 0 and checks again after 1 second. Operation 0 shows page 0 and polls after
                    // 5 seconds.
                    if (state.operation == -1) {
                        hideControls();
                        handler.removeCallbacks(retryHandler);
                        handler.postDelayed(retryHandler, 2000);
                    } else if (state.operation == 0) {
                        goToPage(0);
                        hideControls();
                        handler.removeCallbacks(retryHandler);
                        handler.postDelayed(retryHandler, 5000);
                    } else if (state.operation == 13) {
                        goToPage(1);
                        updateButtons();
                    } else if (state.operation == 1) {
                        goToPage(2);
                        updateButtons();
                    } else if (state.operation == 2) {
                        goToPage(3);
                        updateButtons();
                    } else if (state.operation == 5 || state.operation == 14) {
                        goToPage(5);
                        updateButtons();
                    } else if (state.operation == 10) {
                        goToPage(7);
                        hideControls();
                        showErrorMessage();
                    } else if (state.operation == 6) {
                        hideControlsNow();
                        updateButtons();
                    }
                }
            } else {
                if (state.operation == 0 || state.operation == 2) {
                    updateButtons();
                } else if (state.operation == 5 || state.operation == 14) {
                    // A PIN typed before the pause is not reused; returning to a PIN step needs a
                    // new entry.
                    mPinEnter = "";
                    updateButtons();
                } else if (state.operation == 6) {
                    hideControls();
                }
            }
            // Runs after both branches, so a pending mail PIN always ends on the PIN page under
            // operation 15.
            if (waitingMailPin) {
                state.operation = 15;
                goToStepOne();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Polling loop posted by checkAndRouteState and cancelled in onPause and reload. At operation
     * 0 with authDone set, it re-checks every second until no network wait remains and the user is
     * logged out, then refreshes the buttons. Without authDone, it waits 5 more seconds while
     * devices are stored and the inicio flag is clear; otherwise clear runs when logged in and
     * reload when not. Operation -1 becomes 0 and is checked after 1 second, and any other
     * operation stops the loop.
     */
    private final Runnable retryHandler = new Runnable() {
        @Override
        public void run() {
            try {
                switch (state.operation) {
                    case 0:
                        if (state.authDone) {
                            if (!state.waitingNetwork && !AuthSession.isLoggedIn()) {
                                updateButtons();
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                        } else {
                            SyncMode mode = new SyncMode(SplashPhoneKid.this);
                            PreferenceStore prefs = PreferenceStore.getInstance(SplashPhoneKid.this);
                            boolean puedeInicio = true;
                            if (prefs.getInicioPhoneKid() || mode.isEmpty()) {
                                puedeInicio = false;
                            }
                            if (puedeInicio) {
                                handler.postDelayed(this, 5000);
                            } else if(AuthSession.isLoggedIn()) {
                                clear();
                            } else {
                                reload();
                            }
                        }
                        break;
                    case -1:
                        state.operation = 0;
                        handler.postDelayed(this, 1000);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Hides the offline indicator first, so at most this wait dialog is visible. The dialog
     * appears only while resumed unless bForce is true, which most network flows here pass.
     */
    final void showLoading(boolean bForce) {
        try {
            hideLoader();
            if (state.resumed || bForce) {
                loadingHelper.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps a connection check around SignInCallback, which takes the mail before the serial, the
     * reverse of this method's parameter order.
     */
    private void requestDeviceUnlock(String ScanSerial, String accountMail, boolean send) {
        try {
            SyncUtils.checkConnection(SplashPhoneKid.this, new SignInCallback(this, accountMail, ScanSerial, send));
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Works like requestDeviceUnlock but with SignUpCallback; showPinDialog uses it for operations
     * 14 and 15.
     */
    private void requestPinReset(String ScanSerial, String accountMail, boolean send) {
        try {
            SyncUtils.checkConnection(SplashPhoneKid.this, new SignUpCallback(this, accountMail, ScanSerial, send));
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Started for codigoregistro 1. Offline, it marks a network wait and authDone and shows the
     * offline indicator, so connectivityListener or onResume resumes later. Online, it calls
     * FamilyCloudApi.requestNewParentPin for the mail and serial. Success and limit reached start
     * the watch on page 8 under operation 7, failure shows the connection error, and pin invalid
     * or code expired send the user to the PIN page under operation 5.
     */
    private void startMailVerification() {
        try {
            SyncUtils.checkConnection(SplashPhoneKid.this, new Toggle() {
                @Override
                public boolean onFailure() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.waitingNetwork = true;
                                hideLoadingIfWaiting();
                                state.authDone = true;
                            }
                        });
                    }
                    return false;
                }

                @Override
                public void onSuccess() {
                    FamilyCloudApi.requestNewParentPin(SplashPhoneKid.this, mAccountMail, mScanSerial,
                            new FamilyCloudApi.NewPinCallback() {
                        @Override
                        public void onSuccess() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        startDeviceWatch();
                                        state.operation = 7;
                                        goToPage(8);
                                        updateButtons();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLimitReached() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        startDeviceWatch();
                                        state.operation = 7;
                                        goToPage(8);
                                        updateButtons();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        state.operation = 7;
                                        updateButtons();
                                        SyncUtils.showConnectionError(SplashPhoneKid.this);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onPinInvalid() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        state.operation = 5;
                                        goToStepOne();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCodeExpired() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        state.operation = 5;
                                        goToStepOne();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Maps codigoregistro to the next step. For example, account missing gives 3, which sends the
     * user to the PIN page under operation 5; the PIN entered there reaches submitPin, whose case
     * 3 calls retryAuthWithMail. Any other value does nothing.
     */
    private void onRegistrationResult() {
        try {
            switch (codigoregistro) {
                case 1:
                    startMailVerification();
                    break;
                case 2:
                    state.operation = 5;
                    goToStepOne();
                    break;
                case 3:
                    state.operation = 5;
                    goToStepOne();
                    break;
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Hides the offline indicator (progressHelper); hideProgress is the method that hides the wait
     * dialog.
     */
    private void hideLoader() {
        try {
            progressHelper.hide(true);
        } catch (Exception e) {
        }
    }

    /**
     * Builds 8 indicator circles, one per page 0 to 7, with 5 dp of horizontal padding converted
     * to pixels and rounded. At density 2.0 that is (int)(10.0 + 0.5) = 10 px; at 2.625 it is
     * (int)(13.125 + 0.5) = 13 px. The final onPageChanged(0) colours the circles and also sets
     * operation 0 unless it is still -1.
     */
    private void setupIndicators() {
        try {
            LinearLayout cirLayout = findViewById(R.id.circles);
            indicatorLayout = cirLayout;
            float density = getResources().getDisplayMetrics().density;
            int padding = (int) ((5.0f * density) + 0.5f);
            for (int x = 0; x < 8; x++) {
                ImageView circle = new ImageView(this);
                circle.setImageResource(R.drawable.ic_swipe_indicator2_white_18dp);
                circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                circle.setAdjustViewBounds(true);
                circle.setPadding(padding, 0, padding, 0);
                cirLayout.addView(circle);
            }
            onPageChanged(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps operation in step with swipes or posted page changes. Page 0 sets 0 unless operation
     * is still -1, page 2 sets 1, and page 3 sets 2, clearing the step's readiness flag only when
     * the operation actually changes. For positions below 9, the current circle gets the active
     * colour on page 0 and the other colour on pages 1 to 7, and the rest get the previous colour.
     * On page 8 no circle matches, so all show the previous colour.
     */
    private void onPageChanged(int position) {
        try {
            switch (position) {
                case 0:
                    if (state.operation != -1) state.operation = 0;
                    break;
                case 2:
                    if (state.operation != 1) {
                        state.operation = 1;
                        state.cameraStepEnabled = false;
                    }
                    break;
                case 3:
                    if (state.operation != 2) {
                        state.operation = 2;
                        state.nextScanEnabled = false;
                    }
                    break;
            }
            int i;
            if (position < 9) {
                for (i = 0; i < 8; i++) {
                    ImageView circle = (ImageView) this.indicatorLayout.getChildAt(i);
                    if (i == position) {
                        if (i < 1) {
                            circle.setColorFilter(getResources().getColor(R.color.colorSplashActive));
                        } else {
                            circle.setColorFilter(getResources().getColor(R.color.colorSplashOther));
                        }
                    } else {
                        circle.setColorFilter(getResources().getColor(R.color.colorSplashPrevious));
                    }
                }
            }
            updateButtons();
        } catch (Exception ex) {
        }
    }

    /**
     * Opened by the welcome listener's onPrevious. A non-cancelable dialog shows the four privacy
     * strings as HTML. OK checks the privacy box of the fragment at adapter index 1 and records
     * the acceptance; Cancel unchecks the box and clears it. Either way the state changes only
     * when the fragment is non-null, and the dialog then closes.
     */
    private void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("SplashPhonekid", Log.getStackTraceString(ex));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogo_termsandprivacy);
        TextView msg1 = (TextView) dialog.findViewById(R.id.txtMsg3);
        msg1.setVisibility(View.GONE);
        String textodescarga = getResources().getString(R.string.textprivacy1)
                + getResources().getString(R.string.textprivacy2)
                + getResources().getString(R.string.textprivacy3)
                + getResources().getString(R.string.textprivacy4);
        WebView html = (WebView) dialog.findViewById(R.id.webviewHtml);
        // Empty base and history URLs: the HTML comes only from the concatenated string resources,
        // read as UTF-8.
        html.loadDataWithBaseURL("", textodescarga, "text/html", "UTF-8", "");
        ImageButton Aceptar = (ImageButton) dialog.findViewById(R.id.btnOk);
        Aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AssistantInfoFragment frag = (AssistantInfoFragment) pagerAdapter.getItem(1);
                    if (frag != null) {
                        frag.setPrivacyChecked(true);
                        state.privacyAccepted = true;
                        updateButtons();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        ImageButton Cancelar = (ImageButton) dialog.findViewById(R.id.btnCancel);
        DrawableCompat.setTint(Aceptar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(Cancelar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        Cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AssistantInfoFragment frag = (AssistantInfoFragment) pagerAdapter.getItem(1);
                    if (frag != null) {
                        frag.setPrivacyChecked(false);
                        state.privacyAccepted = false;
                        updateButtons();
                    }
                    dialog.dismiss();
                } catch (Exception e2) {
                }
            }
        });
        Cancelar.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * Opened by the welcome listener's onFinish. It is the same dialog as showPrivacyDialog, built
     * from the two terms strings, with OK and Cancel setting termsAccepted and the fragment's
     * terms box.
     */
    private void showTermsDialog() {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("SplashPhonekid", Log.getStackTraceString(ex));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogo_termsandprivacy);
        TextView msg1 = (TextView) dialog.findViewById(R.id.txtMsg3);
        msg1.setVisibility(View.GONE);
        String textodescarga = getResources().getString(R.string.textterms)
                + getResources().getString(R.string.textterms2);
        WebView html = (WebView) dialog.findViewById(R.id.webviewHtml);
        html.loadDataWithBaseURL("", textodescarga, "text/html", "UTF-8", "");
        ImageButton Aceptar = (ImageButton) dialog.findViewById(R.id.btnOk);
        Aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AssistantInfoFragment frag = (AssistantInfoFragment) pagerAdapter.getItem(1);
                    if (frag != null) {
                        frag.setTermsChecked(true);
                        state.termsAccepted = true;
                        updateButtons();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        ImageButton Cancelar = (ImageButton) dialog.findViewById(R.id.btnCancel);
        DrawableCompat.setTint(Aceptar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(Cancelar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        Cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AssistantInfoFragment frag = (AssistantInfoFragment) pagerAdapter.getItem(1);
                    if (frag != null) {
                        frag.setTermsChecked(false);
                        state.termsAccepted = false;
                        updateButtons();
                    }
                    dialog.dismiss();
                } catch (Exception e2) {
                }
            }
        });
        Cancelar.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * Renders the controls for the current operation. The next-scan button is hidden first and
     * reappears only at operation 2 once scanning is enabled. Paging mode 2 is used only at
     * operation 13, and 0 everywhere else. Operations 3 and 4 break out of the switch and hide
     * only the next button; operations without a case (6, 10, 14, 17 and others) change only the
     * paging mode. Exceptions, such as from views not yet bound, are swallowed.
     */
    final void updateButtons() {
        ImageButton btn;
        try {
            nextScanButton.setVisibility(View.GONE);
            switch (state.operation) {
                case -1:
                    pager.setPagingEnabled(0);
                    nextButton.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                    return;
                case 0:
                    pager.setPagingEnabled(0);
                    nextButton.setVisibility(View.VISIBLE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 1:
                    pager.setPagingEnabled(0);
                    if (state.cameraStepEnabled) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                    indicatorLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 2:
                    pager.setPagingEnabled(0);
                    if (state.nextScanEnabled) {
                        nextScanButton.setVisibility(View.VISIBLE);
                    }
                    nextButton.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 3:
                case 4:
                    pager.setPagingEnabled(0);
                    btn = nextButton;
                    break;
                case 5:
                    pager.setPagingEnabled(0);
                    if (state.stepFiveReady) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                    indicatorLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 7:
                    pager.setPagingEnabled(0);
                    nextButton.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 8:
                    pager.setPagingEnabled(0);
                    if (state.sosEnabled) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                    indicatorLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 9:
                    pager.setPagingEnabled(0);
                    nextButton.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 11:
                    pager.setPagingEnabled(0);
                    if (state.sosEnabled) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                    indicatorLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 13:
                    pager.setPagingEnabled(2);
                    if (state.stepOneDone && state.termsAccepted && state.privacyAccepted) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                    // Pushes the stored acceptances back into the fragment's boxes, so they match
                    // the flags after the page is rebuilt.
                    AssistantInfoFragment frag = (AssistantInfoFragment) pagerAdapter.getItem(1);
                    frag.setTermsChecked(state.termsAccepted);
                    frag.setPrivacyChecked(state.privacyAccepted);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 15:
                    pager.setPagingEnabled(0);
                    nextButton.setVisibility(View.VISIBLE);
                    indicatorLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                case 16:
                    pager.setPagingEnabled(0);
                    if (state.stepSixteenReady) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                    indicatorLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                    return;
                default:
                    pager.setPagingEnabled(0);
                    return;
            }
            btn.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    private void hideControlsNow() {
        hideControls();
    }

    /**
     * Hides the indicator, next and skip controls; the next-scan button is left to updateButtons.
     */
    final void hideControls() {
        try {
            indicatorLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the wait dialog (loadingHelper); an exception, as when the helper is not yet created,
     * is swallowed.
     */
    final void hideProgress() {
        try {
            loadingHelper.hide(true);
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the wait dialog for the offline indicator; the indicator appears only while resumed.
     */
    final void hideLoadingIfWaiting() {
        try {
            hideProgress();
            if (state.resumed) {
                progressHelper.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills error page 7: it closes the tracked dialog, re-enables the start button and query
     * layout that initEnterPin disabled, and hides the spinner. The text comes from
     * remainingAttempts: 2 shows wrongpin2, 1 shows wrongpin3, and any other value (4 or 3 early
     * on) hides it. Each view is checked for null, so a layout without it is skipped.
     */
    private void showErrorMessage() {
        try {
            dismissOtherDialog(null);
            LinearLayout queryLayout = (LinearLayout) findViewById(R.id.queryLayout);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.indeterminateBar);
            Button btnStart = (Button) findViewById(R.id.btnStart);
            if (btnStart != null) {
                btnStart.setEnabled(true);
            }
            if (queryLayout != null) {
                queryLayout.setEnabled(true);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            TextView TxtError = (TextView) findViewById(R.id.txtError);
            if (TxtError != null) {
                switch (remainingAttempts) {
                    case 1:
                        TxtError.setText(getString(R.string.assistant_wrongpin3));
                        TxtError.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        TxtError.setText(getString(R.string.assistant_wrongpin2));
                        TxtError.setVisibility(View.VISIBLE);
                        break;
                    default:
                        TxtError.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Passing null closes and forgets any tracked dialog; passing the tracked dialog itself leaves
     * it open.
     */
    final void dismissOtherDialog(Dialog currentDialog) {
        try {
            if (lastDialog != currentDialog) {
                if (lastDialog != null) {
                    lastDialog.dismiss();
                }
                lastDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the soft keyboard using the decor view's application window token, then sets the
     * window to keep the keyboard hidden when it regains focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reloadable callback, also called by checkAndRouteState and retryHandler for a logged-in
     * user. Accounts whose email ends with the suffix below get an update-app dialog, and the
     * activity closes. For others with stored devices and a PIN, the PIN is stored and the main
     * screen opened. With stored devices and no PIN, a clear inicio flag leads to a connection
     * check and the main screen, and a set flag leads to the error page unless a mail PIN is
     * pending. Without stored devices, only the buttons refresh.
     */
    @Override
    public void clear() {
        hideProgress();
        if (!AuthSession.getEmail().endsWith("@managed.example")) {
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            if (!new SyncMode(this).isEmpty()) {
                if (!mPinEnter.equals("")) {
                    showLoading(false);
                    // The main screen opens here only when createSessionIfMissing found an
                    // existing service.
                    if (!createSessionIfMissing()) {
                        openMainActivity();
                    }
                    prefs.setPin(mPinEnter);
                    prefs.setIsNewUser(false);
                } else {
                    dismissOtherDialog(null);
                    if (!prefs.getInicioPhoneKid()) {
                        SyncUtils.checkConnection(this, new Toggle() {
                            @Override
                            public boolean onFailure() {
                                state.waitingNetwork = true;
                                hideLoadingIfWaiting();
                                state.authDone = true;
                                return false;
                            }

                            @Override
                            public void onSuccess() {
                                state.waitingNetwork = false;
                                showLoading(false);
                                if (!createSessionIfMissing()) {
                                    openMainActivity();
                                }
                                state.authDone = true;

                            }
                        });
                        // authDone is set inside the callbacks instead, because the check
                        // completes later.
                        return;
                    } else if (!waitingMailPin) {
                        goToPage(7);
                        hideControls();
                        showErrorMessage();
                    }
                }
            } else {
                updateButtons();
            }
            state.authDone = true;
            return;
        }
        Dialog dialogObsoleto = new Dialog(SplashPhoneKid.this);
        dialogObsoleto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogObsoleto.setContentView(R.layout.dialog_message);
        dialogObsoleto.setCanceledOnTouchOutside(true);
        dialogObsoleto.setCancelable(true);
        ((TextView) dialogObsoleto.findViewById(R.id.txtMsg)).setText(getString(R.string.updateapp));
        ImageButton Aceptar = (ImageButton) dialogObsoleto.findViewById(R.id.btnOk);
        DrawableCompat.setTint(Aceptar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        // The OK button and every other way of closing the dialog clear the stored account and
        // mark the user new before finishing, so the account is gone however the dialog ends.
        Aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore prefs = PreferenceStore.getInstance(SplashPhoneKid.this);
                prefs.clearAccount();
                prefs.setIsNewUser(true);
                SplashPhoneKid.this.finish();
            }
        });
        dialogObsoleto.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    PreferenceStore prefs = PreferenceStore.getInstance(SplashPhoneKid.this);
                    prefs.clearAccount();
                    prefs.setIsNewUser(true);
                    finish();
                } catch (Exception e) {
                }
            }
        });
        dialogObsoleto.show();
    }

    /**
     * Does nothing; back presses are handled by onBackPressed.
     */
    @Override
    public void onBackKey() {
    }

    /**
     * Runs a connection check whose outcome is handled by EmailDialogCallback.
     */
    final void startSubscriptionCheck() {
        SyncUtils.checkConnection(this, new EmailDialogCallback(this));
    }

    /**
     * Both the permission result and the activity result may call this. The guard stops a second
     * CaptureActivity until the 1010 result clears it.
     */
    public void launchQrScanner() {
        if (!state.cameraRequested) {
            state.cameraRequested = true;
            state.operation = 3;
            Intent qrIntent = new Intent(this, CaptureActivity.class);
            startActivityForResult(qrIntent, 1010);
        }
    }

    /**
     * Replaces any open PIN dialog with a fresh one and clears the PIN. The title is the normal
     * prompt, or the wrong-PIN text when bWrongPinInfo was set, which also arms finishPinDialog.
     * Input is numeric; OK accepts exactly 4 characters and routes by operation, and anything else
     * reopens the dialog. Any exception while building the dialog finishes the activity.
     */
    public void showPinDialog() {
        try {
            hideProgress();
            updateButtons();
            dismissPinDialog();
            mPinEnter = "";
            pinDialog = new Dialog(this);
            pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pinDialog.setCancelable(false);
            pinDialog.setContentView(R.layout.dialogo_nuevoregistro);
            final TextView msgTit = (TextView) pinDialog.findViewById(R.id.txtTitulo);
            if (!bWrongPinInfo) {
                msgTit.setText(R.string.assistant_enteryourpin);
            } else {
                bWrongPinInfo = false;
                msgTit.setText(R.string.assistant_wrongpin3);
                finishPinDialog = true;
            }

            TextView msg1 = (TextView) pinDialog.findViewById(R.id.txtMsg);
            msg1.setVisibility(View.GONE);
            final EditText nuevoRegistro = (EditText) pinDialog.findViewById(R.id.nuevoRegistro);
            nuevoRegistro.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            nuevoRegistro.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageButton Aceptar = (ImageButton) pinDialog.findViewById(R.id.btnOk);
            Aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String thePin = nuevoRegistro.getText().toString();
                    // The dialog is dismissed and forgotten before the input is handled, so a
                    // reopen through showPinDialog starts clean and dismissPinDialog does not
                    // touch it.
                    pinDialog.dismiss();
                    pinDialog = null;
                    try {
                        // Example: 123 or 12345 reopens the dialog, while 1234 is stored, the
                        // keyboard hidden and the wait dialog shown.
                        if (thePin.length() == 4) {
                            mPinEnter = nuevoRegistro.getText().toString();
                            hideKeyboard(SplashPhoneKid.this);
                            showLoading(true);
                            // Operation 14 resets the PIN for the scanned serial and mail with
                            // send true, and 15 for the selected device and stored account name
                            // with send false. Any other operation goes to submitPin.
                            if (state.operation == 14) {
                                requestPinReset(mScanSerial, mAccountMail, true);
                            } else if (state.operation == 15) {
                                requestPinReset(SyncMode.SELECTED, PreferenceStore.getInstance(SplashPhoneKid.this).getAccountName(), false);
                            } else {
                                submitPin();
                            }
                            return;
                        }
                        wrongPinCount++;
                        showPinDialog();
                    } catch (Exception e) {
                        mPinEnter = "";
                    }
                }
            });
            ImageButton Cancelar = (ImageButton) pinDialog.findViewById(R.id.btnCancel);
            DrawableCompat.setTint(Aceptar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(Cancelar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            Cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        pinDialog.dismiss();
                        pinDialog = null;
                        mPinEnter = "";
                    } catch (Exception e2) {
                    }
                }
            });
            pinDialog.show();
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Sets operation 5, shows the wait dialog, and picks the flow from the checkDeviceHome
     * outcome. Code 1 creates the parent user through startDeviceLinking, and 2 and 3 sign in
     * through retryAuthWithMail. Any other value, including -1, starts nothing and leaves the wait
     * dialog showing.
     */
    final void submitPin() {
        state.operation = 5;
        showLoading(true);
        try {
            switch (codigoregistro) {
                case 1:
                    startDeviceLinking();
                    return;
                case 2:
                    retryAuthWithMail();
                    return;
                case 3:
                    retryAuthWithMail();
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            Log.d("SplashPhonekid", ex.toString());
        }
    }

    /**
     * Reauthenticates with the hashed mail and PIN. Failure follows the same wrong-PIN path as
     * createParentUser's invalid PIN. Success hides the controls, stores the mail and PIN, and
     * links the scanned serial through fetchDeviceStatus.
     */
    private void retryAuthWithMail() {
        final PreferenceStore prefs = PreferenceStore.getInstance(this);
        try {
            AuthSession.reauthenticate(this, mAccountMail, AppUtils.md5WithSuffix(mAccountMail, mPinEnter), new Toggle() {
                @Override
                public boolean onFailure() {
                    hideProgress();
                    bWrongPinInfo = true;
                    state.operation = 5;
                    if (finishPinDialog) {
                        finish();
                    } else {
                        showPinDialog();
                    }
                    return false;
                }

                @Override
                public void onSuccess() {
                    hideControls();
                    prefs.setAccountName(mAccountMail);
                    prefs.setPin(mPinEnter);
                    fetchDeviceStatus();
                }
            });
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }

    /**
     * Layout click handler. It stores the PIN, calls FamilySync.setAge for the scanned serial with
     * 2, ensures a session, and signs in only when ensureStarted returns false.
     */
    public void doGotoMain(View view) {
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        prefs.setPin(mPinEnter);
        FamilySync.setAge(mScanSerial, 2);
        createSessionIfMissing();
        if (!SyncService.getInstance(SplashPhoneKid.this).ensureStarted()) {
            AuthSession.signIn(this, mAccountMail, AppUtils.md5WithSuffix(mAccountMail, mPinEnter));
        }
    }

    /**
     * Layout click handler for the PIN field on page 7. It disables the button and query layout
     * and reads the trimmed PIN. The mail is the stored account name, or the mail stored for the
     * device when that is empty, and the serial is SyncMode.SELECTED; then it signs in.
     * showErrorMessage re-enables the controls on the error page, and an exception re-enables them
     * at once.
     */
    public void initEnterPin(View view) {
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        // The static guard is released in finally as soon as this synchronous part ends, so it
        // blocks re-entry only while signIn is being started.
        if (!pinInputBusy) {
            pinInputBusy = true;
            try {
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                Button btn2 = (Button) view;
                LinearLayout queryLayout = (LinearLayout) findViewById(R.id.queryLayout);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.indeterminateBar);
                try {
                    if (btn2 != null) {
                        btn2.setEnabled(false);
                    }
                    queryLayout.setEnabled(false);
                    showLoading(false);
                    TextInputEditText edNuevoRegistro = (TextInputEditText) findViewById(R.id.nuevoRegistro);
                    mPinEnter = edNuevoRegistro.getText().toString().trim();
                    mAccountMail = prefs.getAccountName();
                    mScanSerial = SyncMode.SELECTED;
                    if (mAccountMail.equals("")) {
                        mAccountMail = prefs.getAccountMailForDevice(mScanSerial);
                    }
                    AuthSession.signIn(SplashPhoneKid.this, mAccountMail, AppUtils.md5WithSuffix(mAccountMail, mPinEnter));
                } catch (Exception e2) {
                    Log.d("SplashPhonekid", Log.getStackTraceString(e2));
                    if (btn2 != null) {
                        btn2.setEnabled(true);
                    }
                    queryLayout.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            } finally {
                pinInputBusy = false;
            }
        }
    }

    /**
     * Shows the wait dialog and, once a connection check passes, requests a device unlock for the
     * selected device and the given mail with send false. A failed check only hides the dialog.
     */
    public void sendPinToMail(final String Mail, boolean bOrigenMdm) {
        showLoading(true);
        SyncUtils.checkConnection(SplashPhoneKid.this, new Toggle() {
            @Override
            public boolean onFailure() {
                hideProgress();
                return false;
            }

            @Override
            public void onSuccess() {
                requestDeviceUnlock(SyncMode.SELECTED, Mail, false);
            }
        });
    }

    /**
     * Opens at most one SOS dialog: the null check and the dismiss listener that resets the field
     * stop a second one from stacking. The typed email is compared with the stored account name,
     * or, when that is empty, with the signed-in email or else mAccountMail. A match sends the PIN
     * to that mail; a mismatch replaces the dialog with an error message that has only an OK
     * button.
     */
    public void showSosDialog(boolean bOrigenMdm) {
        if (sosDialog == null) {
            hideProgress();
            final PreferenceStore prefs = PreferenceStore.getInstance(this);
            sosDialog = new Dialog(SplashPhoneKid.this);
            sosDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sosDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sosDialog.setCancelable(true);
            sosDialog.setContentView(R.layout.dialogo_sos);
            ((TextView) sosDialog.findViewById(R.id.txtTitulo)).setVisibility(View.GONE);
            ((TextView) sosDialog.findViewById(R.id.txtMsg)).setText(R.string.assistant_pinsent);
            final EditText txtCorreo = (EditText) sosDialog.findViewById(R.id.edCorreo);
            final ImageButton OkButton = (ImageButton) sosDialog.findViewById(R.id.btnOk);
            OkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String cualmail = prefs.getAccountName().trim();
                        if (cualmail.equals("")) {
                            if (AuthSession.isLoggedIn()) {
                                cualmail = AuthSession.getEmail();
                            } else {
                                cualmail = mAccountMail;
                            }
                        }
                        if (txtCorreo.getText().toString().toLowerCase().trim().equalsIgnoreCase(cualmail)) {
                            sosDialog.dismiss();
                            sendPinToMail(cualmail, bOrigenMdm);
                            return;
                        }
                        sosDialog.dismiss();
                        final Dialog dialog = new Dialog(SplashPhoneKid.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialogo_sos);
                        ((TextView) dialog.findViewById(R.id.txtTitulo)).setText(R.string.error);
                        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(R.string.assistant_mailerror);
                        ((EditText) dialog.findViewById(R.id.edCorreo)).setVisibility(View.GONE);
                        ImageButton OkButton2 = (ImageButton) dialog.findViewById(R.id.btnOk);
                        OkButton2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        });
                        ImageButton Cancelar2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
                        DrawableCompat.setTint(OkButton2.getDrawable(), ContextCompat.getColor(SplashPhoneKid.this, R.color.colorPrimary));
                        DrawableCompat.setTint(Cancelar2.getDrawable(), ContextCompat.getColor(SplashPhoneKid.this, R.color.colorPrimary));
                        Cancelar2.setVisibility(View.GONE);
                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton Cancelar = (ImageButton) sosDialog.findViewById(R.id.btnCancel);
            DrawableCompat.setTint(OkButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(Cancelar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            Cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sosDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            sosDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sosDialog = null;
                }
            });
            sosDialog.show();
        }
    }


    /**
     * Runs after onStart. restoreState already ran from onCreate with the same bundle, so values
     * set in between are overwritten by the saved ones.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);

    }

    /**
     * Keys must match onSaveInstanceState. Missing keys give empty strings, false, and operation 0
     * rather than the field's initial -1.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mScanSerial = savedInstanceState.getString("scanSerial", "");
            mAccountMail = savedInstanceState.getString("accountMail", "");
            mPinEnter = savedInstanceState.getString("pinEnter", "");
            state.waitingNetwork = savedInstanceState.getBoolean("waitnetwork", false);
            state.authDone = savedInstanceState.getBoolean("authdone", false);
            state.operation = savedInstanceState.getInt("operation", 0);
            waitingMailPin = savedInstanceState.getBoolean("waitmailpin", false);
        }
    }

    /**
     * During a network wait, back leaves at once. Otherwise the first press only shows a short
     * toast (duration 0 is Toast.LENGTH_SHORT), and the next one leaves.
     */
    @Override
    public void onBackPressed() {
        if (!state.waitingNetwork) {
            if (backPressCount == 0) {
                backPressCount++;
                String message = getString(R.string.mainmenu_touchtoexit);
                int duration = 0;
                Toast.makeText(this, message, duration).show();
                return;
            }
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the wizard; fields are reset and then overwritten by any saved bundle. The welcome
     * listener sends onFinish to the terms dialog, onPrevious to the privacy dialog and
     * onEmailChecked to updateStepFlag. Both wait helpers exist before anything can show them,
     * next and next-scan share one click listener, the pager's ActionCallback maps onBeforeRequest
     * to closing and onRequest to advanceByStep, and page selection drives onPageChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_phone_kid);
        Locale lang = Locale.getDefault();
        lang.getISO3Language();

        mScanSerial = "";
        mAccountMail = "";
        mPinEnter = "";
        waitingMailPin = false;
        restoreState(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);

        pager = (CustomViewPager) findViewById(R.id.pager);
        pagerAdapter = new WelcomeAdapter(getSupportFragmentManager(), new WelcomeListener() {
            @Override
            public void onFinish() {
                showTermsDialog();
            }

            @Override
            public void onPrevious() {
                showPrivacyDialog();
            }

            @Override
            public void onEmailChecked(boolean checked) {
                updateStepFlag(checked);
            }
        });
        pager.setPagingEnabled(0);
        pager.setAdapter(pagerAdapter);
        loadingHelper = new WaitDialog(this, this);
        progressHelper = new WaitDialogHelper(this, this);
        if (Build.VERSION.SDK_INT >= 23) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        }
        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOrStopService();
            }
        });
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(nextClickListener);
        nextScanButton = findViewById(R.id.nextScan);
        nextScanButton.setOnClickListener(nextClickListener);
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(doneClickListener);
        pager.setListener(new ActionCallback() {
            @Override
            public void onBeforeRequest() {
                onSkipClicked();
            }

            @Override
            public void onRequest() {
                advanceByStep();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Past page 7 the pager background becomes transparent, and anywhere else it
                // returns to the light material colour; pageTransparent makes each switch happen
                // once per change.
                if (position == 7 && positionOffset > 0.0f) {
                    if (pageTransparent) {
                        pager.setBackgroundColor(0);
                        pageTransparent = false;
                    }
                } else if (!pageTransparent) {
                    pager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                    pageTransparent = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });

        NetworkMonitor.addListener(connectivityListener);
        NetworkMonitor.register(this);
        // Runs after the buttons are bound, because its onPageChanged(0) ends in updateButtons,
        // which would otherwise fail silently inside its catch.
        this.setupIndicators();

        // AuthSession is initialised and this activity registered as its listener last, after all
        // views and helpers exist.
        AuthSession.init(this);
        AuthSession.addListener(this, this);
    }

    /**
     * Undoes the registrations made in onCreate, cancels the device watch, and dismisses the
     * tracked dialog. When no device is stored, the user is marked new.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            pager.setListener(null);
        } catch (Exception e) {
        }
        try {
            NetworkMonitor.removeListener(connectivityListener);
        } catch (Exception e) {
        }

        AuthSession.removeListener(this);
        // The device watch of the waiting step ends with the screen.
        handler.removeCallbacks(TimeoutRunnable);
        if (dbRef != null) dbRef.removeEventListener(dbValueListener);

        if (sessionManager != null) {
            sessionManager.removeListener(sessionListener);
        }
        if (pager != null) pager.clearOnPageChangeListeners();
        try {
            if (lastDialog != null) {
                lastDialog.dismiss();
            }
        } catch (Exception e) {
        }
        SyncMode mode = new SyncMode(this);
        if (mode.isEmpty()) PreferenceStore.getInstance(this).setIsNewUser(true);

    }

    /**
     * Marks the activity paused, so unforced loading and the offline indicator stop appearing, and
     * cancels the retry polling, which checkAndRouteState restarts on resume. It also hides both
     * indicators and closes the PIN and info dialogs. Leaving at operation 7 signs out and
     * finishes through exitOrStopService.
     */
    @Override
    public void onPause() {
        super.onPause();
        state.resumed = false;

        try {
            handler.removeCallbacks(retryHandler);
        } catch (Exception e) {
        }
        try {
            hideProgress();
            hideLoader();
            dismissPinDialog();
            dismissInfoDialog();
            if (state.operation == 7) {
                exitOrStopService();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Request codes are not checked; state.operation decides. permissionRequested is cleared first
     * so requestCameraAndLocation can ask again. At operation 1 a first grant continues the
     * camera-then-location chain, and at 3 or 4 a grant starts the scanner. A denial or empty
     * result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            state.permissionRequested = false;
            if (state.operation == 1) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestCameraAndLocation();
                    }
                }
            } else if ((state.operation == 3 || state.operation == 4) && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchQrScanner();
            }

        } catch (Exception ex) {
            Log.d("SplashPhonekid", "excepion", ex);
        }
    }

    /**
     * Closes and forgets the PIN dialog, swallowing any error from dismiss.
     */
    private void dismissPinDialog() {
        try {
            if (pinDialog != null) {
                pinDialog.dismiss();
                pinDialog = null;
            }
        } catch (Exception e) {

        }
    }

    private void dismissInfoDialog() {
        try {
            if (infoDialog != null) {
                infoDialog.dismiss();
                infoDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Saves the same keys restoreState reads, including the typed PIN; readiness and acceptance
     * flags are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("scanSerial", mScanSerial);
        outState.putString("accountMail", mAccountMail);
        outState.putString("pinEnter", mPinEnter);
        outState.putBoolean("waitnetwork", state.waitingNetwork);
        outState.putBoolean("authdone", state.authDone);
        outState.putInt("operation", state.operation);
        outState.putBoolean("waitmailpin", waitingMailPin);
        super.onSaveInstanceState(outState);

    }

    /**
     * resumed is set before anything else, so showLoading and the offline indicator behave as
     * visible. A pending network wait is handled by resumeWaitingNetwork; otherwise the offline
     * indicator is hidden and checkAndRouteState routes the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        state.resumed = true;
        try {
            if (!resumeWaitingNetwork()) {
                hideLoader();
                refreshState();
            }
        } catch (Exception e) {
            Log.d("SplashPhonekid", e.toString());
        }
    }


    /**
     * Controls start hidden on every start, and the routing run by onResume shows the ones the
     * step needs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        hideControls();

    }

    /**
     * Closes and forgets the SOS dialog and drops any pending checkRunnable.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (sosDialog != null) {
                sosDialog.dismiss();
                sosDialog = null;
            }
        } catch (Exception ex2) {
        }
        try {
            handler.removeCallbacks(checkRunnable);

        } catch (Exception ex2) {
        }

    }

    /**
     * Reloadable callback, also run by retryHandler for a logged-out user. Without stored devices,
     * it wipes the stored account name and PIN and marks the user new. With stored devices, it
     * counts a failed attempt: polling stops and remainingAttempts drops by one. At 0 the activity
     * finishes; otherwise operation 17 shows page 7 with the matching error text.
     */
    @Override
    public void reload() {
        state.authDone = true;
        SyncMode mode = new SyncMode(this);
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        prefs.getAccountName();
        if (mode.isEmpty()) {
            prefs.setAccountName("");
            prefs.setPin("");
            prefs.setIsNewUser(true);
            hideProgress();
        } else {
            handler.removeCallbacks(retryHandler);
            hideProgress();
            remainingAttempts--;
            if (remainingAttempts<=0) {
                finish();
                return;
            }
            state.operation=17;
            goToPage(7);
            hideControls();
            showErrorMessage();
        }
    }

    /**
     * Layout click handler that opens the SOS dialog.
     */
    public void recoverPin(View view) {
        showSosDialog(false);
    }

    /**
     * Layout click handler showing a confirmation that reuses the PIN layout with its title and
     * input hidden. OK shows the wait dialog and requests a device unlock for the scanned serial
     * and mail with send true; Cancel only closes.
     */
    public void recoverPinRegister(View view) {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("SplashPhonekid", Log.getStackTraceString(ex));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialogo_nuevoregistro);
        ((TextView) dialog.findViewById(R.id.txtTitulo)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(R.string.assistant_pinforgotten);
        ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setVisibility(View.GONE);
        ImageButton Aceptar = (ImageButton) dialog.findViewById(R.id.btnOk);
        Aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadingHelper.show();
                requestDeviceUnlock(mScanSerial, mAccountMail, true);
            }
        });
        ImageButton Cancelar = (ImageButton) dialog.findViewById(R.id.btnCancel);
        DrawableCompat.setTint(Aceptar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(Cancelar.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        Cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Layout click handler that returns to the scan page; operation 2 matches what onPageChanged
     * sets for page 3.
     */
    public void retryQr(View view) {
        try {

            state.operation=2;
            goToPage(3);
            updateButtons();

        } catch (Exception ex) {
        }
    }

    public void salir(View view) {
        finish();
    }

    /**
     * Hides the wait dialog and refreshes the buttons before handling the result. Request 11 takes
     * the authAccount extra as the mail, then asks for the camera or starts the scanner; a cancel
     * returns to the scan step, and other result codes do nothing. Request 1010 clears the scanner
     * guard and handles the scanned code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        hideProgress();
        updateButtons();
        switch (requestCode) {
            case 11:
                try {
                    if (resultCode == RESULT_OK) {
                        mAccountMail = intent.getStringExtra("authAccount");
                        int hasPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                        // Below API 21 no runtime check is made, and control reaches the
                        // launchQrScanner call after this if-chain.
                        if (Build.VERSION.SDK_INT < 21) {
                        } else if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10001);
                            return;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    launchQrScanner();
                                }
                            });
                            return;
                        }
                    } else if (resultCode != RESULT_CANCELED) {
                        return;
                    } else {
                        state.operation=2;
                        updateButtons();
                        return;
                    }
                    launchQrScanner();
                    return;
                } catch (Exception ex) {
                    Log.d("Genio", ex.toString());
                    return;
                }
            case 1010:
                try {
                    state.cameraRequested = false;
                    if (resultCode == RESULT_OK) {
                        // A non-null codeqr accepted by AppUtils.isChromebookId becomes the serial
                        // and starts linking, while a rejected code shows a toast first. A
                        // cancelled scan or a missing extra returns to operation 2.
                        String serial = intent.getStringExtra("codeqr");
                        if (serial != null) {
                            if (AppUtils.isChromebookId(this, serial)) {
                                mScanSerial = serial;
                                linkScannedDevice();
                                return;
                            }
                            Toast.makeText(this, getString(R.string.assistant_invalidqr), Toast.LENGTH_SHORT).show();
                            // scan again after an invalid code
                            launchQrScanner();
                            return;
                        }
                    }
                    state.operation = 2;
                    updateButtons();
                    return;
                } catch (Exception ex2) {
                    Log.d("Genio", ex2.toString());
                    return;
                }


            default:
                return;
        }
    }

    /**
     * Static, so the guard is shared by every instance of this activity.
     */
    private static boolean pinInputBusy = false;
    /**
     * Current PIN entry dialog, or null when none is open. showPinDialog, its buttons,
     * dismissPinDialog and onPause keep it in step.
     */
    private Dialog pinDialog =null;
    private Dialog infoDialog =null;

}
