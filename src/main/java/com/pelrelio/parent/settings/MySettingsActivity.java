/*
 * Shows the parent's own settings as a swipe-refreshable list. It currently holds one entry,
 * change PIN. Tapping an entry runs a connection check, and on success opens that entry's dialog.
 * The PIN flow collects a PIN twice, sends a matching PIN with
 * FamilyCloudApi.requestParentChangePin, then signs out and closes the task after every server
 * outcome. A SyncListener2 is registered with SyncService while the screen is visible, and the
 * active flag lets connectivity changes show or hide a blocking wait dialog only between onResume
 * and onPause. The header shows the selected child's name and is refreshed on create and whenever
 * sync reports ready.
 */
package com.pelrelio.parent.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.MessageDialog;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.PinDialog;
import com.pelrelio.parent.utils.RequestCallback;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.util.ArrayList;

public class MySettingsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, BackKeyListener {

    /**
     * Type codes that onItemClick compares with an option's priority: 0 leads to the PIN flow and
     * 1 to the parent-name dialog.
     */
    private final int optionPin = 0;
    private final int optionName = 0;
    private final int optionLabel = 1;
    private MessageDialog helper = null;
    public int state = 0x00;
    private ListView optionsList;
    private SyncService syncManager = null;
    private OptionsAdapter adapter;
    /**
     * Created in onCreate only after SyncService is available, so it stays null if onCreate
     * returned early; callbacks that call it depend on that setup having run.
     */
    private WaitDialog loader = null;
    private TextView headerText;
    private ArrayList<AdvancedOptions> options;
    /**
     * Blocking dialog shown while the device is offline and the screen is active.
     */
    private WaitDialogHelper sessionGuard = null;
    /**
     * True from onResume until onPause, so a paused screen does not show or hide sessionGuard on
     * connectivity changes.
     */
    private boolean active = false;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Receives sync events from SyncService between registration and removal; each callback
     * swallows its own exceptions so a failed UI update cannot propagate into the sync code.
     */
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            try {
                // Offline shows the guard and reconnection hides it; nothing happens while the
                // screen is paused or before sessionGuard exists.
                if (sessionGuard != null && active) {
                    if (!isConnected) sessionGuard.show();
                    else sessionGuard.hide(true);
                }
            } catch (Exception ignored1) {
            }
        }

        @Override
        public void onReset() {
            try {
                ToolbarUtils.showUnlinkDialog(MySettingsActivity.this, syncManager);
            } catch (Exception ignored1) {
            }
        }

        @Override
        public void onReady() {
            // When sync is ready, the header is refreshed first, then the next SyncTask for the
            // selected device is shown, then the list is rebuilt.
            try {
                updateHeader();
                new SyncTask(MySettingsActivity.this, SyncMode.SELECTED).showNext(MySettingsActivity.this);
                loadOptions();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Title taps are ignored; the info button opens the device picker only when more than one
     * phone is available, so a single-device account gets no dialog.
     */
    ToolbarUtils.BarClickListener deviceListener = new ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() {
        }

        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog deviceDialog = new DeviceSelectDialog(MySettingsActivity.this);
                if (deviceDialog.hasMultiplePhones()) deviceDialog.show();
            } catch (Exception ignored1) {
            }
        }
    };

    /**
     * finishAffinity closes this activity and every activity below it in the task with the same
     * affinity; it runs 500 ms after a PIN change outcome, or right away from onResume when the
     * stored flag is set.
     */
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                finishAffinity();

            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Created during activity construction on the main thread, so posted runnables run on the main
     * looper.
     */
    private final Handler handler = new Handler();

    /**
     * Builds a titleless, cancelable dialog from a layout, prefilled with the stored parent name
     * for the selected device; OK runs a connection check and Cancel dismisses it.
     */
    private void showParentNameDialog() {

        try {
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            Dialog mConfirm = new Dialog(this);
            try {
                // If the window cannot be obtained or styled, the error is logged and the dialog
                // is still shown with its default background.
                Window window = mConfirm.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex) {
                Log.d("MySettingsActivity", Log.getStackTraceString(ex));

            }

            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            mConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mConfirm.setCancelable(true);
            mConfirm.setContentView(R.layout.dialogo_username);
            TextView txtTitle = mConfirm.findViewById(R.id.txtTitulo);
            TextView txtMsg = mConfirm.findViewById(R.id.txtMsg);
            final EditText nameField = mConfirm.findViewById(R.id.nuevoRegistro);
            try {
                // A failed lookup of the stored name is only logged, leaving the field empty.
                nameField.setText(prefs.getKeyParentName(SyncMode.SELECTED));
            } catch (Exception ex) {
                Log.d("MySettingsActivity", Log.getStackTraceString(ex));

            }


            txtTitle.setVisibility(View.GONE);
            txtMsg.setText(R.string.settings_msgchangeparentname);
            final ImageButton btnSend = mConfirm.findViewById(R.id.btnOk);
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On success the loader is shown and the trimmed text is read; an empty or
                    // whitespace-only entry returns right away.
                    SyncUtils.checkConnection(MySettingsActivity.this, new Toggle() {
                        @Override
                        public boolean onFailure() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {
                            loader.show();
                            String value = nameField.getText().toString().trim();
                            if (value.equals("")) {//Texto vacio?
                                return;
                            }

                        }
                    });

                }
            });

            final ImageButton btnCancel = mConfirm.findViewById(R.id.btnCancel);
            // Both buttons use the same colorPrimary tint.
            DrawableCompat.setTint(btnSend.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(btnCancel.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mConfirm.dismiss();
                }
            });
            mConfirm.show();

        } catch (Exception ignored) {
        }

    }

    /**
     * Chains three PinDialog steps. Finishing step 1 opens step 2, step 2 delivers the first PIN
     * through onMessage, and step 3 delivers the confirmation. Example: 1234 then 1234 calls
     * savePin; 1234 then 1243 shows an error toast and sends nothing.
     */
    private void showChangePinDialog() {

        final PinDialog pinDialog = new PinDialog(this);
        pinDialog.showPinDialog(1, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onFinish() {
                pinDialog.showPinDialog(2, new RequestCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onMessage(final String firstPin) {
                        pinDialog.showPinDialog(3, new RequestCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onMessage(String message) {
                                // String.equals is an exact comparison, so any differing
                                // character, including whitespace, counts as a mismatch.
                                if (firstPin.equals(message)) { //La confirmacion del PIN fue correcta
                                    savePin(message);
                                } else {
                                    Toast.makeText(MySettingsActivity.this, getString(R.string.assistant_pinerror), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }


    /**
     * Pull-to-refresh path: with no connection it only stops the spinner; with a connection it
     * also hides the loader and rebuilds the list.
     */
    private void refreshSettings() {

        SyncUtils.checkConnection(MySettingsActivity.this, new Toggle() {
            @Override
            public boolean onFailure() {
                refreshLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void onSuccess() {

                loader.hide(true);
                refreshLayout.setRefreshing(false);
                loadOptions();
            }
        });


    }

    /**
     * The loader is shown before the connection check so progress is visible at once; when the
     * check fails it is hidden again.
     */
    private void savePin(final String pin) {

        loader.show();

        SyncUtils.checkConnection(MySettingsActivity.this, new Toggle() {
            @Override
            public boolean onFailure() {
                // onFailure runs when the connection check fails. The loader is hidden on the UI
                // thread unless the activity is already finishing.
                if (!isFinishing()) {
                    // Posting through runOnUiThread keeps the dialog update on the main thread
                    // whichever thread the check reports from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.hide(true);
                        }
                    });
                }
                return false;
            }

            @Override
            public void onSuccess() {


                // Sends the new PIN for the stored account and the selected device. Five outcomes
                // (failure, success, limit reached, invalid PIN, missing account) all show the
                // loader, sign out if logged in and exit after 500 ms. onCodeExpired also stores
                // the PIN locally and sets the start flag first.
                FamilyCloudApi.requestParentChangePin(MySettingsActivity.this, PreferenceStore.getInstance(MySettingsActivity.this).getAccountName(), SyncMode.SELECTED, pin, new FamilyCloudApi.ChangePinCallback() {
                    @Override
                    public void onFailure() {

                        // The reply can arrive after the user has left the screen, so it touches
                        // the UI only while the activity is not finishing.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loader.show();
                                    if (AuthSession.isLoggedIn()) {
                                        AuthSession.signOut();
                                    }
                                    // The 500 ms delay lets the loader and sign-out take effect
                                    // before finishAffinity tears down the task.
                                    handler.postDelayed(exitRunnable, 500);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess() {

                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loader.show();
                                    if (AuthSession.isLoggedIn()) {
                                        AuthSession.signOut();
                                    }
                                    handler.postDelayed(exitRunnable, 500);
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
                                    loader.show();
                                    if (AuthSession.isLoggedIn()) {
                                        AuthSession.signOut();
                                    }
                                    handler.postDelayed(exitRunnable, 500);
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
                                    loader.show();
                                    if (AuthSession.isLoggedIn()) {
                                        AuthSession.signOut();
                                    }
                                    handler.postDelayed(exitRunnable, 500);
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
                                    loader.show();
                                    if (AuthSession.isLoggedIn()) {
                                        AuthSession.signOut();
                                    }
                                    handler.postDelayed(exitRunnable, 500);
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
                                    loader.show();
                                    // Saving the PIN and setting the start flag here means any
                                    // later onResume of this screen reads getInicioPhoneKid as
                                    // true and closes the task at once.
                                    PreferenceStore prefs = PreferenceStore.getInstance(MySettingsActivity.this);
                                    prefs.setPin(pin);
                                    prefs.setInicioPhoneKid(true);
                                    if (AuthSession.isLoggedIn()) {
                                        AuthSession.signOut();
                                    }
                                    handler.postDelayed(exitRunnable, 500);
                                }
                            });
                        }
                    }
                });

            }
        });

    }

    /**
     * Puts the selected child's stored name in the toolbar header; any failure leaves the header
     * unchanged.
     */
    private void updateHeader() {
        try {
            String value = PreferenceStore.getInstance(MySettingsActivity.this).getHijoNombre(SyncMode.SELECTED);
            ToolbarUtils.setBarText(this, headerText, value, false);

        } catch (Exception ignored) {
        }

    }

    /**
     * Clears the list, adds the single change-PIN entry and attaches a new adapter with this
     * activity as the click listener. It is called from onCreate, onResume, onReady and refresh.
     * If options is still null because onCreate stopped early, the exception is only logged.
     */
    public void loadOptions() {
        try {

            options.clear();
            options.add(new AdvancedOptions(getString(R.string.settings_changepin), R.drawable.settings_change_pin, 2, optionPin));

            adapter = new OptionsAdapter(this, options);
            optionsList.setAdapter(adapter);
            optionsList.setOnItemClickListener(this);
        } catch (Exception ex) {
            Log.d("MySettingsActivity", Log.getStackTraceString(ex));

        }
    }

    @Override
    public void onBackKey() {
        finish();
    }

    /**
     * Every exit path that calls finish therefore gets the same left-to-right slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireInstance can return null. In that case the method returns before any layout or
        // listener is set, and the try blocks in onResume, onPause and onDestroy absorb the
        // resulting null references.
        syncManager = SyncService.requireInstance(this);
        sessionGuard = new WaitDialogHelper(this, this);
        helper = new MessageDialog(this);

        if (syncManager == null) return;

        try {
            syncManager.addListener(syncListener);

            setContentView(R.layout.activity_ajustes_avanzados);

            // The loader must exist before loadOptions or any callback can use it, so it is
            // created before the list is built.
            loader = new WaitDialog(this, this);
            // Returns the header TextView that updateHeader writes into; deviceListener receives
            // the toolbar taps.
            headerText = ToolbarUtils.setupTopBar(null, this, getString(R.string.settings_yoursettings), deviceListener);

            updateHeader();

            optionsList = findViewById(R.id.listaAjusAvan);
            refreshLayout = findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(this);

            // The list must be allocated before loadOptions clears and fills it.
            options = new ArrayList<>();
            loadOptions();

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Hiding the loader keeps its dialog from outliving the activity, and removing the
            // listener stops sync events reaching a destroyed screen.
            loader.hide(true);
            syncManager.removeListener(syncListener);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // This activity is the click listener for its one list, so clicks from any other
        // AdapterView are ignored.
        if (a != optionsList) return;

        // The adapter's item id, not the raw position, selects the entry in options, so the two
        // must stay aligned when the adapter changes.
        int index = (int) a.getItemIdAtPosition(position);
        // The entry's priority value picks the dialog, using the optionPin and optionLabel codes.
        int type = options.get(index).priority;
        Toggle toggle = null;

        switch (type) {
            case optionPin: {
                toggle = new Toggle() {

                    @Override
                    public boolean onFailure() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                        showChangePinDialog();
                    }
                };
            }
            break;
            case optionLabel: {
                toggle = new Toggle() {
                    @Override
                    public boolean onFailure() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                        showParentNameDialog();
                    }
                };
            }
            break;
            // Any other type returns without a connection check or dialog.
            default:
                return;
        }

        // The chosen dialog opens only after the connection check passes. Toggle.onSuccess is the
        // connected branch.
        SyncUtils.checkConnection(this, toggle);
    }

    /**
     * Marks the screen inactive, unregisters the sync listener and hides the offline guard, so a
     * paused screen gets no sync callbacks.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            active = false;
            syncManager.removeListener(syncListener);
            sessionGuard.hide(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Order matters: the active flag is set before the offline check so connectivity events count
     * again. Then the list is rebuilt, the listener removed in onPause is registered again, and
     * the task closes if the start flag was stored.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            active = true;
            ToolbarUtils.fixToolbarLayout(this);

            if (!NetworkMonitor.isOnline(this)) sessionGuard.show();
        } catch (Exception ignored) {
        }

        try {
            loadOptions();
            optionsList.setAdapter(adapter);

            syncManager.addListener(syncListener);

            if(PreferenceStore.getInstance(MySettingsActivity.this).getInicioPhoneKid()){
                // handler.post defers the exit until after onResume returns rather than finishing
                // mid-callback.
                handler.post(exitRunnable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Swipe-to-refresh entry point; errors thrown while starting the refresh are swallowed.
     */
    @Override
    public void onRefresh() {
        try {
            refreshSettings();
        } catch (Exception ignored) {
        }
    }
}
