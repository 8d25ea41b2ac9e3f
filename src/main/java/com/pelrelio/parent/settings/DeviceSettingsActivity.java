/*
 * Runs the settings screen for the selected child device, offering erase, save, load, link and
 * unlink actions behind connection checks, PIN prompts and dialogs. Saving registers a one-shot
 * sync listener that turns filter lists, markers, history and planner entries into JSON in
 * PreferenceStore, then asks for a name and writes that JSON to a chosen .esc document; loading
 * reads such a file and uploads it. Linking scans a QR code, calls the cloud API and polls each
 * second until the device appears. Unlinking continues in UnlinkClickListener and its callbacks,
 * which use this activity's progress dialog, handler and finishAffinityTask.
 */
package com.pelrelio.parent.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.internetperms.FilterListStore;
import com.pelrelio.parent.internetperms.MarkersItem;
import com.pelrelio.parent.planner.PlannerGrid;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.MessageDialog;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.PinDialog;
import com.pelrelio.parent.utils.RequestCallback;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.parent.utils.CipherUtils;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.FilterSync;
import com.pelrelio.sync.FirebaseHistorySync;
import com.pelrelio.sync.GeoSync;
import com.pelrelio.sync.HistorySync;
import com.pelrelio.sync.HistorySync2;
import com.pelrelio.sync.PhoneData;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Implements swipe-to-refresh, list item clicks and the back-key callback itself, so each of these
 * is registered by passing this.
 */
public class DeviceSettingsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, BackKeyListener {

    /**
     * Toolbar title view returned by ToolbarUtils.setupTopBar; refreshTitle writes the selected
     * child's name into it.
     */
    private TextView titleView;
    private final SyncMode deviceManager = null;
    /**
     * Code of the device being linked, set from a scanned QR code in onActivityResult; linkDevice,
     * connectDevice and pollDeviceTask all read it, so it must be set before any of them runs.
     */
    private String deviceCode = "";
    private SwipeRefreshLayout refreshLayout;
    private ListView optionsList;
    /**
     * Backing list for optionsAdapter; loadOptions clears and refills it and onItemClick indexes
     * into it, so onCreate must create it before the first loadOptions call.
     */
    private ArrayList<AdvancedOptions> options;
    private OptionsAdapter optionsAdapter;
    /**
     * Filled by readDataFile and passed to FamilySync.uploadFamily straight after a successful
     * read.
     */
    private DataFamily familyData;
    /**
     * Shows the outcome text of link attempts.
     */
    private MessageDialog messageBanner = null;
    public int counter = 0;
    private SyncService syncService = null;
    /**
     * Shared wait dialog, shown at the start of save, load, link and unlink and hidden by their
     * callbacks; UnlinkConfirmCallback also shows it, hence package access.
     */
    WaitDialog progress = null;
    /**
     * Wait dialog tied to connectivity: shown while offline, hidden again when the connection
     * returns.
     */
    private WaitDialogHelper monitor = null;
    /**
     * True between onResume and onPause; connection changes only touch monitor while the screen is
     * in front.
     */
    private boolean active = false;
    /**
     * Posts pollDeviceTask and finishAffinityTask; package access so UnlinkResultCallback can post
     * finishAffinityTask through it.
     */
    final Handler handler = new Handler();
    /**
     * Counts device pickers opened by pollDeviceTask, so the picker opens at most once per
     * activity instance.
     */
    private int shownCount = 0;
    private final int stateIdle = 0;
    private final int stateBusy = 1;

    /**
     * Action codes compared against each option's priority in onItemClick; loadOptions passes one
     * of them as the last constructor argument of each list entry.
     */
    private final int actionErase = 0;
    private final int actionLoad = 1;
    private final int actionSave = 2;
    private final int actionLink = 3;
    private final int actionUnlink = 4;
    /**
     * Listener on SyncService, added in onCreate and onResume and removed in onPause and
     * onDestroy. Each handler swallows its exceptions so a sync event cannot crash the screen.
     */
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean connected) {
            try {
                // Acts only while resumed and once monitor exists: offline shows the wait dialog,
                // online hides it.
                if (monitor != null && active) {
                    if (!connected) {
                        monitor.show();
                    } else {
                        monitor.hide(true);
                    }
                }
            } catch (Exception unused) {
            }
        }

        @Override
        public void onReset() {
            try {
                // The service reported a reset, so the toolbar's unlink dialog is shown for the
                // current service.
                ToolbarUtils.showUnlinkDialog(DeviceSettingsActivity.this, syncService);
            } catch (Exception unused) {
            }
        }

        @Override
        public void onReady() {
            try {
                // Once sync is ready, the title, the next SyncTask item and the option list are
                // rebuilt from the freshly synced data.
                refreshTitle();
                new SyncTask(DeviceSettingsActivity.this, SyncMode.SELECTED).showNext(DeviceSettingsActivity.this);
                loadOptions();
            } catch (Exception unused) {
            }
        }
    };

    /**
     * Save step used when getInternetPermsBtn4 returns 1: onItemClick registers it with
     * FamilySync, and its onRefresh builds the snapshot to be written.
     */
    private final SyncListener deviceListener = new SyncListener() {
        @Override
        public void onSyncStart() {
        }

        @Override
        public void onRefresh() {
            try {
                if (!isFinishing()) {
                    PreferenceStore preferenceStore = PreferenceStore.getInstance(DeviceSettingsActivity.this);
                    // Unregisters itself first, so a later refresh does not rebuild the profile
                    // and reopen the name dialog.
                    FamilySync.removeListener(deviceListener);
                    // Filter stores 0 to 5 of the selected device feed this snapshot;
                    // familyListener reads stores 6 to 11 instead.
                    FilterListStore filterListStore = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 0);
                    FilterListStore filterListStore2 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 1);
                    FilterListStore filterListStore3 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 2);
                    FilterListStore filterListStore4 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 3);
                    FilterListStore filterListStore5 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 4);
                    FilterListStore filterListStore6 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 5);
                    ArrayList<String> firstList = filterListStore.getList();
                    ArrayList<String> secondList = filterListStore2.getList();
                    ArrayList<String> thirdList = filterListStore3.getList();
                    ArrayList<String> fourthList = filterListStore4.getList();
                    ArrayList<String> fifthList = filterListStore5.getList();
                    ArrayList<MarkersItem> markers = filterListStore6.getMarkers();
                    PlannerGrid plannerGrid = new PlannerGrid(DeviceSettingsActivity.this, SyncMode.SELECTED);
                    // The list from store 4 goes first, ahead of stores 0 to 3, followed by the
                    // markers from store 5, the family history and the planner entries; the order
                    // has to match DataFamily's constructor.
                    DataFamily dataFamily = new DataFamily(fifthList, firstList, secondList, thirdList, fourthList, markers, preferenceStore.getFamilyHistory(SyncMode.SELECTED), plannerGrid.getEntries());
                    // Only fields carrying Gson's @Expose are written; readDataFile parses with
                    // the same setting, so both sides see the same fields.
                    String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(dataFamily);
                    // This stored JSON is what writeDataFile reads back once showEmailDialog and
                    // the document creator return.
                    preferenceStore.setProfileData(SyncMode.SELECTED, json);
                    // Hides the progress dialog and asks for a file name, which leads to
                    // createDataFile.
                    showEmailDialog();
                }
            } catch (Exception e) {
                Log.e("AdvancedMainActivity", e.toString());
            }
        }

        @Override
        public void onError() {
        }

        @Override
        public void onSyncStop() {
        }

    };
    /**
     * Same save step as deviceListener, used when getInternetPermsBtn4 is not 1: registered with
     * FilterSync and reading filter stores 6 to 11 instead of 0 to 5.
     */
    private final SyncListener familyListener = new SyncListener() {
        @Override
        public void onSyncStart() {
        }

        @Override
        public void onRefresh() {
            try {
                if (!isFinishing()) {
                    PreferenceStore preferenceStore = PreferenceStore.getInstance(DeviceSettingsActivity.this);
                    // Removed from FilterSync, where onItemClick registered it, before any other
                    // work so it runs once per save.
                    FilterSync.removeListener(familyListener);
                    FilterListStore filterListStore = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 6);
                    FilterListStore filterListStore2 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 7);
                    FilterListStore filterListStore3 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 8);
                    FilterListStore filterListStore4 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 9);
                    FilterListStore filterListStore5 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 10);
                    FilterListStore filterListStore6 = new FilterListStore(DeviceSettingsActivity.this, SyncMode.SELECTED, 11);
                    ArrayList<String> firstList = filterListStore.getList();
                    ArrayList<String> secondList = filterListStore2.getList();
                    ArrayList<String> thirdList = filterListStore3.getList();
                    ArrayList<String> fourthList = filterListStore4.getList();
                    ArrayList<String> fifthList = filterListStore5.getList();
                    ArrayList<MarkersItem> markers = filterListStore6.getMarkers();
                    PlannerGrid plannerGrid = new PlannerGrid(DeviceSettingsActivity.this, SyncMode.SELECTED);
                    DataFamily dataFamily = new DataFamily(fifthList, firstList, secondList, thirdList, fourthList, markers, preferenceStore.getFamilyHistory(SyncMode.SELECTED), plannerGrid.getEntries());
                    String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(dataFamily);
                    preferenceStore.setProfileData(SyncMode.SELECTED, json);
                    showEmailDialog();
                }
            } catch (Exception e) {
                Log.e("AdvancedMainActivity", e.toString());
            }

        }

        @Override
        public void onError() {
        }

        @Override
        public void onSyncStop() {
        }

    };
    /**
     * Toolbar callbacks handed to setupTopBar; the info button opens the device picker, but only
     * when more than one phone is known.
     */
    ToolbarUtils.BarClickListener devicesDialogListener = new ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() {

        }

        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog deviceSelectDialog = new DeviceSelectDialog(DeviceSettingsActivity.this);
                if (deviceSelectDialog.hasMultiplePhones()) {
                    deviceSelectDialog.show();
                }
            } catch (Exception unused) {
            }
        }
    };
    /**
     * Closes this activity and every activity below it in the same task through finishAffinity;
     * posted from onResume and from UnlinkResultCallback after the app has been reset.
     */
    final Runnable finishAffinityTask = new Runnable() {
        @Override
        public void run() {
            try {
                finishAffinity();
            } catch (Exception unused) {
            }

        }
    };
    /**
     * Runs every second after a link request until SyncMode knows deviceCode or the activity is
     * finishing. When the device is there it selects it, calls FamilySync.setAge with 2 for that
     * code, asks the main screen to refresh, hides progress and, the first time only, offers the
     * device picker.
     */
    private final Runnable pollDeviceTask = new Runnable() {
        @Override
        public void run() {
            try {
                SyncMode syncMode = new SyncMode(DeviceSettingsActivity.this);
                if (syncMode.exists(DeviceSettingsActivity.this.deviceCode)) {
                    syncMode.selectDevice(DeviceSettingsActivity.this.deviceCode);
                    FamilySync.setAge(DeviceSettingsActivity.this.deviceCode, 2);
                    PreferenceStore.getInstance(DeviceSettingsActivity.this).setNeedRefreshMain(true);
                    dismissProgress();
                    // shownCount stops the picker from opening again if polling is started a
                    // second time.
                    if (shownCount == 0) {
                        shownCount++;
                        DeviceSelectDialog deviceSelectDialog = new DeviceSelectDialog(DeviceSettingsActivity.this);
                        if (deviceSelectDialog.hasMultiplePhones()) {
                            deviceSelectDialog.show();
                        }
                    }
                } else if (!DeviceSettingsActivity.this.isFinishing()) {
                    // Not there yet: re-posts itself one second later, the same delay every link
                    // callback uses for the first run.
                    DeviceSettingsActivity.this.handler.postDelayed(DeviceSettingsActivity.this.pollDeviceTask, 1000);
                }
            } catch (Exception e) {
                Log.d("AdvancedMainActivity", e.toString());
            }
        }
    };

    /**
     * Returns true when any non-null entry is checked; null slots, such as slot 0 in
     * showEraseDialog, are skipped. Example: {null, unchecked, checked} gives true, {null,
     * unchecked, unchecked} gives false.
     */
    private boolean anyChecked(CheckedTextView[] checkedTextViewArr) {
        for (CheckedTextView checkedTextView : checkedTextViewArr)
            if (checkedTextView != null && checkedTextView.isChecked())
                return true;
        return false;
    }

    /**
     * Asks the cloud API about the scanned code for the signed-in account. Limit reached, success,
     * invalid PIN and server busy each hide progress, show a message and start pollDeviceTask;
     * missing account, expired code and failure fall back to connectDevice. Every callback is
     * ignored once the activity is finishing.
     */
    private void linkDevice() {
        showProgress();
        // The stored account name is sent together with deviceCode.
        PreferenceStore instance = PreferenceStore.getInstance(this);
        try {
            FamilyCloudApi.checkDeviceHome(this, instance.getAccountName(), this.deviceCode, new FamilyCloudApi.CheckHomeCallback() {
                @Override
                public void onLimitReached() {
                    try {
                        if (!isFinishing()) {
                            // runOnUiThread runs the block at once when already on the main thread
                            // and otherwise queues it there, so UI work is safe from any callback
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissProgress();
                                        // Limit reached shows the same message as onSuccess and
                                        // still polls, so the screen waits for the device in both
                                        // cases.
                                        messageBanner.showMessage(getResources().getString(R.string.assistant_msglinkenabled, AppUtils.getChromebookLabel(DeviceSettingsActivity.this)));
                                        handler.postDelayed(pollDeviceTask, 1000);
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }

                @Override
                public void onPinInvalid() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissProgress();
                                        // Invalid PIN shows the second link message but still
                                        // starts polling.
                                        messageBanner.showMessage(getResources().getString(R.string.assistant_msglinkenabled2));
                                        handler.postDelayed(pollDeviceTask, 1000);
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissProgress();
                                        messageBanner.showMessage(getResources().getString(R.string.assistant_msglinkenabled, AppUtils.getChromebookLabel(DeviceSettingsActivity.this)));
                                        handler.postDelayed(pollDeviceTask, 1000);
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }

                @Override
                public void onAccountMissing() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Missing account, expired code and plain failure all
                                        // retry through the direct link call in connectDevice.
                                        connectDevice();
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }

                @Override
                public void onCodeExpired() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        connectDevice();
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        connectDevice();
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }

                @Override
                public void onServerBusy() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissProgress();
                                        // Server busy shows the third link message; polling still
                                        // runs, so the device can appear later.
                                        messageBanner.showMessage(getResources().getString(R.string.assistant_msglinkenabled3));
                                        handler.postDelayed(pollDeviceTask, 1000);
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("AdvancedMainActivity", ex.toString());
        }
    }

    /**
     * Opens the system file creator with request code 1. The name always ends in .esc: "backup"
     * becomes "backup.esc", "backup.esc" stays as it is, and an empty name becomes ".esc". The
     * starting folder is set only when a URI is passed.
     */
    private void createDataFile(Uri initialUri, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/octet-stream");
        if (!fileName.endsWith(".esc")) {
            fileName = fileName + ".esc";
        }
        // Only a suggested name; the user can change it, which is why onActivityResult checks the
        // final name again through getFileName.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        if (initialUri != null)
            intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
        // Request code 1 sends the created document to writeDataFile in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Reports a bad data file. With saving true it shows the save message and a cancel button, and
     * OK reopens the file creator with an empty name; with saving false the cancel button is
     * hidden and OK just closes the dialog.
     */
    private void showDataInvalid(final boolean saving) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(getString(saving ? R.string.settings_msgsavedatainvalid : R.string.settings_msgloaddatainvalid));
        ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
        ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
        imageButton2.setVisibility(saving ? View.VISIBLE : View.GONE);
        DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(imageButton2.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (saving) {
                    createDataFile(null, "");
                }
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rechecks the connection: success hides the progress dialog, stops the swipe spinner and
     * rebuilds the options; failure only stops the spinner. Called by the swipe gesture and by
     * UnlinkResultCallback, hence package access.
     */
    final void refreshData() {
        SyncUtils.checkConnection(this, new Toggle() {
            @Override
            public boolean onFailure() {
                try {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshLayout.setRefreshing(false);
                                } catch (Exception e) {
                                    Log.e("AdvancedMainActivity", e.toString());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("AdvancedMainActivity", e.toString());
                }
                return false;
            }

            @Override
            public void onSuccess() {
                try {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // progress is hidden here as well because refreshData also
                                    // ends an unlink that UnlinkConfirmCallback started with
                                    // progress shown.
                                    progress.hide(true);
                                    refreshLayout.setRefreshing(false);
                                    DeviceSettingsActivity.this.loadOptions();
                                } catch (Exception e) {
                                    Log.e("AdvancedMainActivity", e.toString());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("AdvancedMainActivity", e.toString());
                }
            }
        });
    }

    /**
     * Final confirmation before erasing; each flag is 1 to erase and 0 to keep. OK checks the
     * connection and only on success clears browser history (local path, logged request and synced
     * copy) and/or unsubscribes location; if the check fails, the dialog stays open.
     */
    private void confirmErase(final int eraseHistory, final int eraseLocation) {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("AdvancedMainActivity", Log.getStackTraceString(ex));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialogo_nuevoregistro);
        ((TextView) dialog.findViewById(R.id.txtTitulo)).setText(R.string.confirm);
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(R.string.areyousure);
        ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SyncUtils.checkConnection(DeviceSettingsActivity.this, new Toggle() {
                    @Override
                    public boolean onFailure() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                        if (eraseHistory == 1) {
                            HistorySync.clearPath(SyncMode.SELECTED);
                            HistorySync2.logRequest(SyncMode.SELECTED);
                            FirebaseHistorySync.clearSyncedHistory(SyncMode.SELECTED);
                        }
                        if (eraseLocation == 1) {
                            GeoSync.unsubscribe(SyncMode.SELECTED);
                        }
                        // The dialog closes only after the erase calls have been issued.
                        dialog.dismiss();
                    }
                });
            }
        });
        ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
        DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(imageButton2.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown after writeDataFile returns true; OK, back or a tap outside closes it.
     */
    private void showSaveSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(getString(R.string.settings_msgsavedataok));
        ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
        DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the "_display_name" column of the first row for the picked document; returns an empty
     * string when the query gives no cursor or no rows, which isEscFile then rejects.
     */
    private String getFileName(Uri uri) {
        String str = "";
        Cursor query = getContentResolver().query(uri, null, null, null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    str = query.getString(query.getColumnIndex("_display_name"));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading the column throws.
                query.close();
            }
        }
        return str;
    }

    /**
     * Hides progress and ignores any error, such as progress not having been created yet.
     */
    private void dismissProgress() {
        try {
            progress.hide(true);
        } catch (Exception unused) {
        }
    }

    /**
     * endsWith is case-sensitive, so "data.ESC" is rejected.
     */
    private boolean isEscFile(String str) {
        return str.endsWith(".esc");
    }

    /**
     * Direct link path. If SyncMode already knows deviceCode it only selects it; otherwise it
     * shows progress, checks the connection and calls FamilyCloudApi.linkDevice. Success and limit
     * reached show a message and start polling, already linked only starts polling, and failure
     * just hides progress.
     */
    private void connectDevice() {
        SyncMode syncMode = new SyncMode(this);
        if (!syncMode.exists(this.deviceCode)) {
            showProgress();
            SyncUtils.checkConnection(this, new Toggle() {
                @Override
                public boolean onFailure() {
                    try {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissProgress();
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AdvancedMainActivity", e.toString());
                    }
                    return false;
                }

                @Override
                public void onSuccess() {
                    // Runs only after a good connection check; each result is applied on the UI
                    // thread unless the activity is finishing.
                    FamilyCloudApi.linkDevice(DeviceSettingsActivity.this, deviceCode, new FamilyCloudApi.LinkCallback() {
                        @Override
                        public void onFailure() {
                            try {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dismissProgress();
                                            } catch (Exception e) {
                                                Log.e("AdvancedMainActivity", e.toString());
                                            }
                                        }
                                    });
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                Log.e("AdvancedMainActivity", e.toString());
                                return;
                            }
                        }

                        @Override
                        public void onLimitReached() {
                            try {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dismissProgress();
                                                // Limit reached here shows the same second message
                                                // that linkDevice uses for an invalid PIN.
                                                messageBanner.showMessage(getResources().getString(R.string.assistant_msglinkenabled2));
                                                handler.postDelayed(pollDeviceTask, 1000);
                                            } catch (Exception e) {
                                                Log.e("AdvancedMainActivity", e.toString());
                                            }
                                        }
                                    });
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                Log.e("AdvancedMainActivity", e.toString());
                                return;
                            }
                        }

                        @Override
                        public void onSuccess() {
                            try {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dismissProgress();
                                                messageBanner.showMessage(getResources().getString(R.string.assistant_msglinkenabled, AppUtils.getChromebookLabel(DeviceSettingsActivity.this)));
                                                handler.postDelayed(pollDeviceTask, 1000);
                                            } catch (Exception e) {
                                                Log.e("AdvancedMainActivity", e.toString());
                                            }
                                        }
                                    });
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                Log.e("AdvancedMainActivity", e.toString());
                                return;
                            }

                        }

                        @Override
                        public void onAlreadyLinked() {
                            try {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Already linked: progress stays visible until
                                                // pollDeviceTask hides it once the device shows up.
                                                handler.postDelayed(pollDeviceTask, 1000);
                                            } catch (Exception e) {
                                                Log.e("AdvancedMainActivity", e.toString());
                                            }
                                        }
                                    });
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                Log.e("AdvancedMainActivity", e.toString());
                                return;
                            }
                        }

                    });
                }
            });
            return;
        }
        // Device already known: selecting it is enough and no progress is shown.
        syncMode.selectDevice(this.deviceCode);
    }

    /**
     * Loads a DataFamily from the picked file into familyData and returns whether one was parsed.
     * The file is first read as a Java-serialized String holding JSON; if that throws, it is
     * reopened and read as encrypted text. A null parse result gives false, and any failure in the
     * text path also gives false.
     */
    private boolean readDataFile(Uri uri) {
        ObjectInputStream objectInputStream = null;
        boolean valid = true;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            // Deserialization is limited to java.lang.String: any other class, or a proxy, raises
            // InvalidClassException, which leads into the text path below.
            objectInputStream = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in data file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in data file");
                }
            };
            // If this read works but Gson returns null, valid becomes false without trying the
            // text form.
            String json = objectInputStream.readObject().toString();
            this.familyData = (DataFamily) new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, new TypeToken<DataFamily>() {
            }.getType());
            valid = this.familyData != null;
        } catch (Exception e) {
            // Not a serialized object: read the file as encrypted text instead
            try {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                    }
                }
                // Reopened because the failed object read has already consumed the first stream.
                inputStream = getContentResolver().openInputStream(uri);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = bufferedReader.readLine();
                String text = "";
                // Joins lines with the system line separator: "ab" and "cd" give "ab" + separator
                // + "cd". While text is still empty no separator is added, so leading empty lines
                // are dropped.
                while (line != null) {
                    if (!text.equals("")) {
                        line = text + System.lineSeparator() + line;
                    }
                    text = line;
                    line = bufferedReader.readLine();
                }
                // Uses the same key bytes as writeDataFile, so files written there with encrypted
                // true decrypt here.
                String decrypt = CipherUtils.decrypt("Xy.zz.yx.key.".getBytes(), text);
                this.familyData = (DataFamily) new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(decrypt, new TypeToken<DataFamily>() {
                }.getType());
                valid = this.familyData != null;
            } catch (Exception e2) {
                valid = false;
            }
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the other
            // close.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
        }
        return valid;
    }

    /**
     * Called from the save listeners; it hides the progress dialog started in onItemClick and asks
     * for a file name. OK with a non-blank name passes the trimmed text to createDataFile ("  kids
     * " becomes "kids", then "kids.esc") and closes the dialog; a blank name leaves it open.
     */
    private void showEmailDialog() {
        try {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.hide(true);
                            final Dialog dialog = new Dialog(DeviceSettingsActivity.this);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.dialogo_email);
                            ((TextView) dialog.findViewById(R.id.txtTitulo)).setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.txtMsg)).setText(getString(R.string.settings_msgsavedata));
                            final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                            ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                            imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override // android.view.View.OnClickListener
                                public void onClick(View view) {
                                    try {
                                        if (editText.getText().toString().trim().length() > 0) {
                                            String trim = editText.getText().toString().trim();
                                            createDataFile(null, trim);
                                            dialog.dismiss();
                                            return;
                                        }
                                    } catch (Exception e) {
                                        // Any error closes the dialog so it is not left open in a
                                        // broken state.
                                        try {
                                            if (dialog != null)
                                                dialog.dismiss();
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            });
                            ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
                            DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(DeviceSettingsActivity.this, R.color.colorPrimary));
                            DrawableCompat.setTint(imageButton2.getDrawable(), ContextCompat.getColor(DeviceSettingsActivity.this, R.color.colorPrimary));
                            imageButton2.setOnClickListener(new View.OnClickListener() {
                                @Override // android.view.View.OnClickListener
                                public void onClick(View view) {
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            Log.e("AdvancedMainActivity", e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("AdvancedMainActivity", e.toString());
        }
    }

    /**
     * Lets the user choose location and/or browser history to erase. Array slots 1 and 2 hold the
     * two boxes and slot 0 stays null. OK closes this dialog and asks for the PIN before
     * confirmErase runs.
     */
    private void showEraseDialog() {
        PreferenceStore.getInstance(this);
        final CheckedTextView[] checkedTextViewArr = new CheckedTextView[3];
        checkedTextViewArr[0] = null;
        checkedTextViewArr[1] = null;
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("AdvancedMainActivity", Log.getStackTraceString(ex));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialogo_borrardatos);
        final ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.lay2);
        LinearLayout linearLayout2 = (LinearLayout) dialog.findViewById(R.id.layBorr);
        final CheckedTextView geoCheck = (CheckedTextView) dialog.findViewById(R.id.reestablecerPhoneKid);
        geoCheck.setText(getString(R.string.settings_erasegeo));
        geoCheck.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The box is toggled by hand, then OK's enabled state is recomputed from both
                // boxes.
                geoCheck.setChecked(!geoCheck.isChecked());
                imageButton.setEnabled(anyChecked(checkedTextViewArr));
            }
        });
        checkedTextViewArr[1] = geoCheck;
        final CheckedTextView historyCheck = (CheckedTextView) dialog.findViewById(R.id.reestablecerEscritorio);
        historyCheck.setText(getString(R.string.settings_erasebrowserhistory));
        historyCheck.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                historyCheck.setChecked(!historyCheck.isChecked());
                imageButton.setEnabled(anyChecked(checkedTextViewArr));
            }
        });
        checkedTextViewArr[2] = historyCheck;
        // OK starts disabled, so nothing can be erased until a box is ticked.
        imageButton.setEnabled(false);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
                new PinDialog(DeviceSettingsActivity.this).showPinDialog(0, new RequestCallback() {
                    @Override
                    public void onFinish() {
                        // Flags are read from the boxes after the PIN step and turned into 1 or 0;
                        // confirmErase is skipped when both are 0.
                        int eraseHistory = historyCheck != null && historyCheck.isChecked() ? 1 : 0;
                        int eraseLocation = geoCheck.isChecked() ? 1 : 0;
                        if (eraseHistory != 0 || eraseLocation != 0) {
                            confirmErase(eraseHistory, eraseLocation);
                        }

                    }

                    @Override
                    public void onMessage(String message) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }
                });
            }
        });
        ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
        DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(imageButton2.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the system file picker with request code 2; onActivityResult then checks for the .esc
     * name and calls readDataFile.
     */
    private void openDataFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/octet-stream");
        if (uri != null)
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);
        startActivityForResult(intent, 2);
    }

    /**
     * Reached from the link option after its connection check; it only opens showLinkDialog.
     */
    private void showLinkConfirm() {
        showLinkDialog();
    }

    /**
     * Checks the connection, asks for the PIN, then opens the unlink dialog. lastDevice is true
     * when SyncMode does not hold more than one device, which makes the dialog offer deleting the
     * user too.
     */
    private void confirmUnlink() {
        SyncUtils.checkConnection(this, new Toggle() {
            @Override
            public boolean onFailure() {
                return false;
            }

            @Override
            public void onSuccess() {
                new PinDialog(DeviceSettingsActivity.this).showPinDialog(0, new RequestCallback() {
                    @Override
                    public void onFinish() {
                        showUnlinkDialog(!new SyncMode(DeviceSettingsActivity.this).moreThanOne());
                    }

                    @Override
                    public void onMessage(String message) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }
                });
            }
        });
    }

    /**
     * Writes the profile JSON stored by the save listeners to the chosen document, opened in "w"
     * mode. encrypted true writes the CipherUtils output as UTF-8 text; false writes a
     * Java-serialized String, the other form readDataFile accepts. onActivityResult passes true.
     * IO errors return false; other exceptions reach the caller's catch.
     */
    private boolean writeDataFile(Uri uri, boolean encrypted) {
        try {
            ParcelFileDescriptor openFileDescriptor = getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(openFileDescriptor.getFileDescriptor());
            String profileData = PreferenceStore.getInstance(this).getProfileData(SyncMode.SELECTED);
            if (encrypted) {
                String encrypt = CipherUtils.encrypt("Xy.zz.yx.key.".getBytes(), profileData);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                outputStreamWriter.write(encrypt);
                // Closing the writer flushes its buffered text before the file stream below is
                // closed.
                outputStreamWriter.close();
            } else {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(profileData);
                objectOutputStream.close();
            }
            fileOutputStream.close();
            openFileDescriptor.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the ZXing capture screen with request code 1010; onActivityResult reads the scanned
     * text from the "codeqr" extra. A failed launch is ignored and the screen stays as it was.
     */
    private void startQrScan() {
        try {
            startActivityForResult(new Intent(this, CaptureActivity.class), 1010);
        } catch (Exception unused) {

        }
    }

    /**
     * Errors are ignored, for example when progress has not been created yet.
     */
    private void showProgress() {
        try {
            progress.show();
        } catch (Exception unused) {
        }
    }


    /**
     * Puts the selected child's name into the toolbar; called on create and whenever sync reports
     * ready.
     */
    private void refreshTitle() {
        try {
            String childName = PreferenceStore.getInstance(this).getHijoNombre(SyncMode.SELECTED);
            ToolbarUtils.setBarText(this, titleView, childName, false);
        } catch (Exception unused) {
        }

    }

    /**
     * Back key from BackKeyListener closes the screen through finish, which adds the slide
     * animation.
     */
    @Override
    public void onBackKey() {
        finish();
    }

    /**
     * Rebuilds the option rows for the selected device. Erase, save and load are added first and
     * only when getDevicesKindHome returns 1; link and unlink are always added. Example: kind 1
     * gives five rows, any other value gives two. A new adapter is set each time.
     */
    public void loadOptions() {
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
            // Cleared first so repeated calls from onResume, onReady and refreshData do not stack
            // duplicate rows.
            options.clear();
            if (1 == preferenceStore.getDevicesKindHome(SyncMode.SELECTED)) {
                options.add(new AdvancedOptions(getString(R.string.settings_erasedata), R.drawable.settings_erase_data, 2, actionErase));
                options.add(new AdvancedOptions(getString(R.string.settings_savedata), R.drawable.settings_save_config, 2, actionSave));
                options.add(new AdvancedOptions(getString(R.string.settings_loaddata), R.drawable.settings_load_config, 2, actionLoad));
            }
            options.add(new AdvancedOptions(getString(R.string.settings_link, AppUtils.getChromebookLabel(this)), R.drawable.add_device, 2, actionLink));
            options.add(new AdvancedOptions(getString(R.string.settings_unlink, AppUtils.getChromebookLabel(this)), R.drawable.settings_unlink, 2, actionUnlink));
            optionsAdapter = new OptionsAdapter(this, this.options);
            optionsList.setAdapter(optionsAdapter);
            optionsList.setOnItemClickListener(this);
        } catch (Exception e) {
            Log.d("AdvancedMainActivity", Log.getStackTraceString(e));
        }
    }

    /**
     * Confirms linking, naming the device label; OK starts the QR scan and closes the dialog,
     * cancel only closes it.
     */
    public void showLinkDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialogo_nuevoregistro);
            ((TextView) dialog.findViewById(R.id.txtTitulo)).setText(R.string.confirm);
            ((TextView) dialog.findViewById(R.id.txtMsg)).setText(getString(R.string.devices_areyousurelink, AppUtils.getChromebookLabel(this)));
            ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setVisibility(View.GONE);
            final ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The scan starts before the dialog closes; its result comes back to
                    // onActivityResult with code 1010.
                    startQrScan();
                    dialog.dismiss();
                }
            });
            ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
            DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(imageButton2.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            imageButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception unused) {
        }
    }

    /**
     * Back, up and the back-key callback all end here, so the slide animation runs after
     * super.finish.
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

    /**
     * Builds the unlink dialog. The delete-user text and checkbox are visible only when lastDevice
     * is true; UnlinkClickListener gets lastDevice and the checkbox and reads them when OK is
     * pressed.
     */
    public void showUnlinkDialog(boolean lastDevice) {
        try {
            final Dialog dialog = new Dialog(this);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex) {
                Log.d("AdvancedMainActivity", Log.getStackTraceString(ex));
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialogo_unlink);
            TextView textView = (TextView) dialog.findViewById(R.id.txtDeleteUser);
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.chDeleteUser);
            if (lastDevice) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            checkBox.setVisibility(!lastDevice ? View.GONE : View.VISIBLE);
            ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
            imageButton.setOnClickListener(new UnlinkClickListener(this, dialog, lastDevice, checkBox));
            ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.btnCancel);
            DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(imageButton2.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            imageButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Handles the three launched screens: request 1 (document created for saving), 1010 (QR scan)
     * and 2 (document picked for loading); only RESULT_OK is processed. Save and load accept only
     * names ending in .esc. A save name without .esc, a load name without it, or a failed read all
     * reach showDataInvalid(false); a failed write just returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1) {
                    if (intent == null)
                        return;

                    Uri data = intent.getData();
                    if (isEscFile(getFileName(data))) {
                        // true selects the encrypted text format.
                        if (writeDataFile(data, true)) {
                            showSaveSuccess();
                        }
                        return;
                    }
                } else if (requestCode == 1010) {
                    if (resultCode == RESULT_OK) {
                        String code = intent.getStringExtra("codeqr");
                        if (code != null) {
                            // Codes that AppUtils.isChromebookId rejects are ignored.
                            if (AppUtils.isChromebookId(this, code)) {

                                // Stored before linkDevice so its callbacks and pollDeviceTask
                                // work with this code.
                                deviceCode = code;
                                SyncMode syncMode = new SyncMode(this);
                                boolean linked = false;
                                // Case-insensitive match of the code against each known device's
                                // snumber; only an unknown code starts linkDevice.
                                for (PhoneData phoneData : syncMode.getList()) {
                                    if (phoneData.snumber.equalsIgnoreCase(this.deviceCode)) {
                                        linked = true;
                                    }
                                }
                                if (!linked) {
                                    linkDevice();
                                    return;
                                }
                                return;
                            }
                            return;
                        }

                        return;
                    }
                } else if (requestCode != 2) {
                    return;
                } else {
                    if (intent == null) {
                        Toast.makeText(this, "Fichero null", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Uri data2 = intent.getData();
                    if (data2 == null)
                        return;

                    if (isEscFile(getFileName(data2))) {
                        // familyData, filled by readDataFile, is uploaded for the selected device;
                        // progress stays up until the upload reports back.
                        if (readDataFile(data2)) {
                            progress.show();
                            FamilySync.uploadFamily(this, SyncMode.SELECTED, familyData, new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    progress.hide(true);
                                    return false;
                                }

                                @Override
                                public void onSuccess() {
                                    try {
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.hide(true);
                                                        final Dialog dialog = new Dialog(DeviceSettingsActivity.this);
                                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                        dialog.setContentView(R.layout.dialog_message);
                                                        dialog.setCanceledOnTouchOutside(true);
                                                        // setCancelable(false) comes after
                                                        // setCanceledOnTouchOutside(true), so back and
                                                        // outside taps do not close this dialog; only OK
                                                        // does.
                                                        dialog.setCancelable(false);
                                                        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(getString(R.string.settings_msgloaddataok));
                                                        ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                                                        DrawableCompat.setTint(imageButton.getDrawable(), ContextCompat.getColor(DeviceSettingsActivity.this, R.color.colorPrimary));
                                                        imageButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialogInterface) {
                                                                dialogInterface.dismiss();
                                                            }
                                                        });
                                                        dialog.show();
                                                    } catch (Exception e) {
                                                        Log.d("AdvancedMainActivity", e.toString());
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        return;
                                    } catch (Exception e) {
                                        Log.e("AdvancedMainActivity", e.toString());
                                        return;
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
                // Reached by a non-.esc save name, a non-.esc load name or an unreadable load
                // file.
                showDataInvalid(false);
            } catch (Exception ex) {
                Log.d("AdvancedMainActivity", ex.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Setup happens only when SyncService.requireInstance returns a service; otherwise no layout
     * is set. options must exist before loadOptions runs, because loadOptions clears it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        syncService = SyncService.requireInstance(this);
        monitor = new WaitDialogHelper(this, this);
        messageBanner = new MessageDialog(this);
        if (syncService != null) {
            try {
                syncService.addListener(syncListener);
                setContentView(R.layout.activity_ajustes_avanzados);
                progress = new WaitDialog(this, this);
                titleView = ToolbarUtils.setupTopBar(null, this, getString(R.string.settings_devicesettings, AppUtils.getChromebookLabel(DeviceSettingsActivity.this)), devicesDialogListener);
                refreshTitle();
                optionsList = (ListView) findViewById(R.id.listaAjusAvan);
                refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
                refreshLayout.setOnRefreshListener(this);
                options = new ArrayList<AdvancedOptions>();
                loadOptions();
            } catch (Exception unused) {
            }
        }

    }

    /**
     * Each removal has its own try, so one failure (for example progress never created) still lets
     * the others run; the save listeners are removed here in case their sync never refreshed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            progress.hide(true);
            syncService.removeListener(syncListener);
        } catch (Exception unused) {
        }
        try {
            FamilySync.removeListener(deviceListener);
        } catch (Exception unused) {
        }
        try {
            FilterSync.removeListener(familyListener);
        } catch (Exception unused) {
        }
    }

    /**
     * Maps the clicked row to an action code through the option's priority. Erase, link and unlink
     * build a Toggle and continue only after a successful connection check; load opens the file
     * picker at once, and save shows progress and registers one of the two save listeners.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == optionsList) {
            // The index comes from the adapter's item id for that position, not from the position
            // itself.
            int index = (int) adapterView.getItemIdAtPosition(position);
            final int action = options.get(index).priority;

            Toggle toggle = null;
            if (action != actionErase) {
                if (action == actionLoad) {
                    try {
                        openDataFile(null);
                    } catch (Exception ex) {
                        Log.d("AdvancedMainActivity", ex.toString());
                    }
                } else if (action == actionSave) {
                    try {
                        progress.show();
                        PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
                        // 1 picks FamilySync with deviceListener; any other value picks FilterSync
                        // with familyListener.
                        if (preferenceStore.getInternetPermsBtn4(SyncMode.SELECTED) == 1) {
                            FamilySync.registerListener(this, SyncMode.SELECTED, deviceListener);
                        } else {
                            FilterSync.addListener(this, SyncMode.SELECTED, familyListener);
                        }
                    } catch (Exception ex) {
                        Log.d("AdvancedMainActivity", ex.toString());
                    }
                } else if (action == actionLink) {
                    toggle = new Toggle() {
                        @Override
                        public boolean onFailure() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {
                            showLinkConfirm();
                        }
                    };
                } else if (action == actionUnlink) {
                    toggle = new Toggle() {
                        @Override
                        public boolean onFailure() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {
                            confirmUnlink();

                        }
                    };
                }
            } else {
                toggle = new Toggle() {
                    @Override
                    public boolean onFailure() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                        showEraseDialog();
                    }
                };
            }
            if (toggle != null) {
                // Actions that built a toggle run only once the connection check succeeds.
                SyncUtils.checkConnection(DeviceSettingsActivity.this, toggle);
            }
        }

    }

    /**
     * Marks the screen inactive, detaches the sync listener and hides the offline dialog; onResume
     * restores all three.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            active = false;
            syncService.removeListener(syncListener);
            monitor.hide(true);
        } catch (Exception unused) {
        }
    }

    /**
     * Shows the offline dialog if there is no network, rebuilds the options and re-adds the sync
     * listener. If getInicioPhoneKid is set, as UnlinkResultCallback does after a full reset, the
     * whole task is closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            active = true;
            ToolbarUtils.fixToolbarLayout(this);
            if (!NetworkMonitor.isOnline(this)) {
                monitor.show();
            }
        } catch (Exception unused) {
        }
        try {
            loadOptions();
            // Re-applies optionsAdapter, which loadOptions has just replaced.
            optionsList.setAdapter(optionsAdapter);
            syncService.addListener(syncListener);
            if (PreferenceStore.getInstance(this).getInicioPhoneKid()) {
                handler.post(finishAffinityTask);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Swipe-to-refresh entry point; refreshData's callbacks stop the spinner.
     */
    @Override
    public void onRefresh() {
        try {
            refreshData();
        } catch (Exception unused) {
        }
    }
}
