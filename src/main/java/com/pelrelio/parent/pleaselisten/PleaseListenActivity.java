/*
 * Lets a parent pick one "please listen" activity, or a shutdown or restart action, for the
 * selected child device, and shows how long the current one has left. A tap in either grid goes
 * through onItemClick, which keeps at most one item active. It then goes to applySelection, which
 * either sends an immediate period through scheduleFromNow or opens showDurationDialog, whose
 * choice reaches scheduleSession. Both of those convert local start and end times to UTC strings
 * and hand them to FamilySync.setListen. onRefresh rebuilds both item lists through loadItems from
 * the stored value, start and end, runs a CountDownTimer over the time left, and disables every
 * item while the planner's hasListen reports the current day and hour. onCreate builds the views
 * and registers with FamilySync after a connection check, onResume posts the refresh and attaches
 * the sync listener, and onPause undoes both and stops the timer.
 */
package com.pelrelio.parent.pleaselisten;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.planner.PlannerActivity;
import com.pelrelio.parent.planner.PlannerGrid;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PleaseListenActivity extends AppCompatActivity implements SyncListener, AdapterView.OnItemClickListener, BackKeyListener {
    /**
     * Grid of the eight activity items, positions 0 to 7, filled by loadItems.
     */
    private GridView gridOptions;
    /**
     * Grid of the two device actions, with shutdown at position 0 and restart at position 1.
     */
    private GridView gridAccessories;

    /**
     * Backing list for gridOptions; loadItems clears it and refills it in a fixed order with the
     * option numbers 3 to 10 as the last constructor argument, so position plus 3 gives the option
     * an item matches.
     */
    private ArrayList<Elementos> listenItems;
    /**
     * Backing list for gridAccessories, refilled by loadItems with option numbers 11 and 12;
     * showDurationDialog checks its positions 0 and 1 to choose the confirmation dialog.
     */
    private ArrayList<Elementos> accessoryItems;

    /**
     * Both adapters are recreated on every loadItems call and notified at the end of onRefresh;
     * they stay null until the first refresh.
     */
    private ImageMenuAdapter optionsAdapter;
    private ImageMenuAdapter accessoryAdapter;

    /**
     * Captured in onCreateOptionsMenu, all hidden there; onItemClick reads them, so they must
     * exist before a grid tap or that handler ends in its catch.
     */
    private MenuItem saveMenuItem;
    private MenuItem timeMenuItem;
    private MenuItem loadMenuItem;

    /**
     * Icon given to the save item when an item is tapped off while the load item is visible.
     */
    private Drawable defaultIcon;
    /**
     * countdownText shows the remaining time written by the CountDownTimer; statusText is the
     * label beside it, either the time-left or the scheduler-active text.
     */
    private TextView countdownText;
    private TextView statusText;

    /**
     * Bar holding statusText and countdownText; shown while a period runs or the planner is
     * active, hidden otherwise.
     */
    private LinearLayout notificationLayout;
    /**
     * Toolbar title view set up in onCreate and filled with the selected child's name by
     * updateTitle.
     */
    private TextView titleView;

    /**
     * Planner for the selected mode; onRefresh reloads its entries and asks whether the current
     * day and hour are covered. onReady replaces it with a new instance.
     */
    private PlannerGrid scheduleManager;
    /**
     * At most one timer runs: every path that starts or drops a timer cancels the previous one
     * first, and onPause also sets this back to null.
     */
    private CountDownTimer countDownTimer = null;

    // Helpers
    private WaitDialog progressHelper = null;
    private View baseView = null;
    /**
     * Built together with the activity, so it is bound to the main thread's looper; it is used
     * only to post and remove refreshTask.
     */
    private final Handler handler = new Handler();

    /**
     * Null when SyncService.requireInstance returned null in onCreate; the add and remove listener
     * calls in onResume and onPause then throw and are caught.
     */
    private SyncService syncClient = null;
    /**
     * Offline overlay, shown when the connection drops while resumed and hidden when it returns or
     * in onPause.
     */
    private WaitDialogHelper inactivityMonitor = null;
    /**
     * True between onResume and onPause; onConnectionChanged checks it so the overlay is never
     * raised for a paused screen.
     */
    private boolean isResumed = false;

    /**
     * Connection and lifecycle callbacks from syncClient, attached in onResume and detached in
     * onPause, so they only reach the activity while it is in front.
     */
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            try {
                // Changes are ignored unless resumed; the monitor covers the screen while offline,
                // and hide(true) removes it when the link is back.
                if (inactivityMonitor != null && isResumed) {
                    if (!isConnected) {
                        inactivityMonitor.show();
                    } else {
                        inactivityMonitor.hide(true);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onReset() {
            try {
                // A reset opens the unlink dialog from ToolbarUtils for this activity and the sync
                // client.
                ToolbarUtils.showUnlinkDialog(PleaseListenActivity.this, syncClient);
            } catch (Exception e) {
            }
        }

        @Override
        public void onReady() {
            try {
                // Only when requireSelected passes does the activity refresh its title, rebuild
                // the planner and register again, so the screen follows the currently selected
                // device.
                if (ToolbarUtils.requireSelected(PleaseListenActivity.this)) {
                    updateTitle();
                    scheduleManager = new PlannerGrid(PleaseListenActivity.this, SyncMode.SELECTED);

                    FamilySync.registerListener(PleaseListenActivity.this, SyncMode.SELECTED, PleaseListenActivity.this);
                    new SyncTask(PleaseListenActivity.this, SyncMode.SELECTED).showNext(PleaseListenActivity.this);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Toolbar callbacks passed to setupTopBar in onCreate; a title tap does nothing.
     */
    ToolbarUtils.BarClickListener titleListener = new ToolbarUtils.BarClickListener() {

        @Override
        public void onTitleClick() {

        }

        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog dialog = new DeviceSelectDialog(PleaseListenActivity.this);
                // The device chooser opens only when hasMultiplePhones returns true; otherwise the
                // info tap has no effect.
                if (dialog.hasMultiplePhones()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Posted by onResume and removed in onPause; it forwards to onRefresh through runOnUiThread,
     * which runs the refresh at once when already on the UI thread.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onRefresh();
                        } catch (Exception ex) {
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    };

    // Item state 10 marks an activated item, 9 a deactivated one.
    private void setItemsEnabled(boolean enabled) {
        // Every item in both grids gets the enabled flag, and any active item is switched off in
        // both its state and its view whatever the flag is; onRefresh therefore re-activates the
        // stored item after calling this with true.
        for (int i = 0; i < listenItems.size(); i++) {
            listenItems.get(i).setEnabled(enabled);
            if (listenItems.get(i).getState() == 10) {
                listenItems.get(i).setState(9);
                try {
                    // getChildViewAt can return null or a view that is not on screen; the catch
                    // keeps one failed view from stopping the loop.
                    getChildViewAt(i, gridOptions).setActivated(false);
                } catch (Exception ex) {
                }
            }
        }
        for (int i = 0; i < accessoryItems.size(); i++) {
            accessoryItems.get(i).setEnabled(enabled);
            if (accessoryItems.get(i).getState() == 10) {
                accessoryItems.get(i).setState(9);
                try {
                    getChildViewAt(i, gridAccessories).setActivated(false);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Maps Calendar's Sunday=1 through Saturday=7 to a Monday-based index: Monday 2-2=0, Saturday
     * 7-2=5, and Sunday 1-2=-1 becomes 6. onRefresh passes the result as the day to hasListen.
     */
    public static int getDayOfWeekIndex() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        return day < 0 ? 6 : day;
    }

    /**
     * Hour of day in the device time zone, 0 to 23, used as the hour argument to hasListen.
     */
    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * groupType is the tapped item's code and becomes the option that scheduleSession sends; index
     * selects the activity item whose text and icon head the duration list.
     */
    private void showDurationDialog(final int groupType, final int index) {
        try {
            // Stays true when the dialog has both buttons, which switches the list to
            // pick-then-confirm; false makes a row tap schedule at once.
            boolean duration = true;
            // An active shutdown or restart item gets a yes/no confirmation instead of a duration
            // list; index is not used on this path.
            if (accessoryItems.get(0).getState() == 10 ||
                    accessoryItems.get(1).getState() == 10) {
                // Dialog comprobación para apagar el dispositivo
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);

                dialog.setContentView(R.layout.dialogo_nuevoregistro);
                TextView title = (TextView) dialog.findViewById(R.id.txtTitulo);
                title.setText(R.string.confirm);
                TextView message = (TextView) dialog.findViewById(R.id.txtMsg);
                message.setText(R.string.areyousure);

                // The shared layout's text field is hidden because this confirmation asks for no
                // input.
                EditText nuevoRegistro = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                nuevoRegistro.setVisibility(View.GONE);

                ImageButton botonOk = (ImageButton) dialog.findViewById(R.id.btnOk);
                botonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // Type 1 makes scheduleSession end the period 60 seconds after now,
                            // and groupType is sent as the option. Example: confirming at 10:00:00
                            // local sends an end of 10:01:00 local, converted to UTC.
                            scheduleSession(1, 0, groupType);
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

                ImageButton botonCancel = (ImageButton) dialog.findViewById(R.id.btnCancel);

                DrawableCompat.setTint(botonOk.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));

                DrawableCompat.setTint(botonCancel.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));

                botonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // Cancel rebuilds the grids from stored values, so the item that the
                            // tap activated returns to its stored state.
                            dialog.dismiss();
                            onRefresh();
                        } catch (Exception e) {
                        }
                    }
                });

                dialog.show();
            } else {
                // For an activity item, the dialog lists every entry of AppUtils.TIMEOUT_CHOICES
                // under the item's text and icon.
                final Dialog dialog = new Dialog(PleaseListenActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_escuchame);

                TextView title = (TextView) dialog.findViewById(R.id.txtListenTitle);
                ImageView preview = (ImageView) dialog.findViewById(R.id.imgListenPreview);

                ImageButton botonCancel = (ImageButton) dialog.findViewById(R.id.btnCancel);
                final ImageButton botonOk = (ImageButton) dialog.findViewById(R.id.btnOk);

                if (botonCancel != null) {
                    botonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            onRefresh();
                        }
                    });

                }
                // The confirm step needs both buttons; if either is missing, the dialog falls back
                // to a list where a tap schedules directly.
                if (botonCancel == null || botonOk == null) duration = false;
                // With the confirm step, the back key cannot close the dialog, so its buttons are
                // the only way out; without it, a back press cancels and the cancel listener
                // refreshes.
                dialog.setCancelable(!duration);

                Elementos item = listenItems.get(index);
                if (title != null)
                    title.setText(item.getText());
                if (preview != null)
                    preview.setImageResource(item.getIcon());

                TextView selectDuration = (TextView) dialog.findViewById(R.id.txtSelectDuration);
                selectDuration.setVisibility(View.GONE);


                // Rows start at 9 when a confirm step follows, so nothing is preselected; without
                // that step they start at 10. The adapter also receives the duration flag.
                int activateState = 10;
                if(duration){
                    activateState=9;
                }
                ArrayList<Elementos> durations = new ArrayList<Elementos>();
                // One row per timeout choice in the same order, so a row position is also an index
                // into TIMEOUT_CHOICES.
                for (int i = 0; i < AppUtils.TIMEOUT_CHOICES.length; i++) {
                    Elementos option = null;
                    int t = AppUtils.TIMEOUT_CHOICES[i];
                    // Values are minutes: under 60 shows minutes, Integer.MAX_VALUE shows the
                    // no-limit text, and anything else shows whole hours by integer division.
                    // Examples: 30 gives 30 with the minutes label, 60 gives 1 hour, 150 gives 2
                    // with the hour label.
                    if (t < 60) {
                        String accessory = String.format("%d %s", t, getString(R.string.pleaselisten_min));
                        option = new Elementos(accessory, 0, activateState);
                    } else if (t == Integer.MAX_VALUE) {
                        String options = getString(R.string.pleaselisten_notimelimit);
                        option = new Elementos(options, 0, activateState);
                    } else {
                        int listenTo = t / 60;
                        if (listenTo == 1) {
                            String durationLabel = String.format("1 %s", getString(R.string.pleaselisten_hour));
                            option = new Elementos(durationLabel, 0, activateState);
                        } else {
                            String durationLabel = String.format("%d %s", listenTo, getString(R.string.pleaselisten_hour));
                            option = new Elementos(durationLabel, 0, activateState);
                        }
                    }

                    durations.add(option);
                }



                ListenMenuAdapter adapter = new ListenMenuAdapter(this, durations,duration);

                ListView list = (ListView) dialog.findViewById(R.id.listaOpc);
                list.setAdapter(adapter);

                if (botonOk != null) {
                    // OK stays disabled until the list listener below marks a row.
                    botonOk.setEnabled(false);
                    botonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Takes the first row at state 10; its position picks the minutes from
                            // TIMEOUT_CHOICES, and type 0 adds them to now. If no row is at 10,
                            // the dialog stays open.
                            for (int i = 0; i < durations.size(); i++) {
                                if(durations.get(i).getState() == 10){
                                    dialog.dismiss();
                                    int minutes = AppUtils.TIMEOUT_CHOICES[i];
                                    scheduleSession(0, minutes, groupType);
                                    break;
                                }
                            }
                        }
                    });
                }

                final boolean selectWithOk = duration;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        try {
                            if (selectWithOk) {
                                // Marks only the tapped row at 10 and every other row at 9,
                                // redraws the list and enables OK, so confirming sends exactly one
                                // choice.
                                for (int i = 0; i < durations.size(); i++) {
                                    int state = 9;
                                    if (i == pos) {
                                        state = 10;
                                    }
                                    durations.get(i).setState(state);
                                }
                                adapter.notifyDataSetChanged();
                                botonOk.setEnabled(true);
                            } else {
                                // In the tap-to-schedule mode the row position indexes
                                // TIMEOUT_CHOICES directly; for example, position 2 sends the
                                // third choice as minutes.
                                dialog.dismiss();
                                int minutes = AppUtils.TIMEOUT_CHOICES[pos];
                                scheduleSession(0, minutes, groupType);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

                dialog.show();
                // Widens the shown dialog's window to the screen width, with the height fitting
                // its content.
                dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

                // A cancel, possible only when setCancelable(true) was applied above, restores the
                // grids the same way the Cancel button does.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        onRefresh();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the selected child's name from the preferences into the toolbar title; on failure the
     * title is left as it was.
     */
    private void updateTitle() {
        try {
            PreferenceStore instance = PreferenceStore.getInstance(this);
            String childName = instance.getHijoNombre(SyncMode.SELECTED);
            ToolbarUtils.setBarText(this, titleView, childName, false);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSyncStop() {
        try {
            // A stop hides the wait dialog; when onCreate skipped setup, progressHelper is null
            // and the catch absorbs the call.
            progressHelper.hide(true);
        } catch (Exception ee) {
        }
    }

    @Override
    public void onBackKey() {
        this.finish();
    }

    /**
     * itemIndex 0 means the activity grid and anything else the accessory grid; index is the
     * tapped position and groupType its code. onItemClick has already flipped the item's state, so
     * 9 means the tap turned it off and 10 that it turned it on.
     */
    public void applySelection(int index, int groupType, int itemIndex) {
        try {
            if (itemIndex == 0) {
                if (index == 0) {
                    // Position 0 swaps its icon both ways and writes no preference flag; the other
                    // activity positions change the icon only when turned on and store a flag
                    // before opening the dialog.
                    if (listenItems.get(0).getState() == 9) {
                        (listenItems.get(0)).setIcon(R.drawable.acenar2);
                        // A tap that turns an item off calls scheduleFromNow, which sends option 0
                        // with an end of now plus the stored listen time.
                        scheduleFromNow();
                    } else {
                        (listenItems.get(0)).setIcon(R.drawable.acenar);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 1) {
                    if (listenItems.get(1).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(1)).setIcon(R.drawable.adormir);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        // Stores 1 for the selected mode through this position's own setter
                        // (numbered 1 to 7 for positions 1 to 7, and 10 and 11 for the two
                        // accessories) before the dialog opens.
                        instance.setBtnPleaseListen1(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 2) {
                    if (listenItems.get(2).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(2)).setIcon(R.drawable.aestudiar);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen2(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 3) {
                    if (listenItems.get(3).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(3)).setIcon(R.drawable.lavardientes);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen3(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 4) {
                    if (listenItems.get(4).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(4)).setIcon(R.drawable.vamonos);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen4(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 5) {
                    if (listenItems.get(5).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(5)).setIcon(R.drawable.aducharse);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen5(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 6) {
                    if (listenItems.get(6).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(6)).setIcon(R.drawable.hablar);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen6(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 7) {
                    if (listenItems.get(7).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        (listenItems.get(7)).setIcon(R.drawable.deporte);
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen7(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }
            } else {
                // The accessory grid follows the same on/off rule without icon changes; an
                // activation reaches showDurationDialog, which finds this accessory active and
                // asks for confirmation.
                if (index == 0) {
                    if (accessoryItems.get(0).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen10(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }

                if (index == 1) {
                    if (accessoryItems.get(1).getState() == 9) {
                        scheduleFromNow();
                    } else {
                        PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
                        instance.setBtnPleaseListen11(SyncMode.SELECTED, 1);
                        showDurationDialog(groupType, index);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds both lists from scratch for the stored option: 3 to 10 select an activity, 11 or 12
     * an accessory, and any other value selects nothing. The matching activity gets its selected
     * icon and state 10 only when durationSet is true, otherwise 9, and every other item gets the
     * alternate icon and 9. Returns option minus 2 for an activity (1 to 8), the option itself for
     * an accessory, and 0 when nothing matches or an exception occurs. Example: option 5 gives the
     * study item at position 2 its selected icon and returns 3.
     */
    public int loadItems(int option, boolean durationSet) {
        int activateState = 10;
        if(!durationSet){
            activateState=9;
        }
        try {
            PreferenceStore instance = PreferenceStore.getInstance(getApplicationContext());
            listenItems.clear();
            accessoryItems.clear();
            int activeAdvice = 0;

            if (option == 3) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_lunchtime), R.drawable.acenar, activateState,3));
                activeAdvice=1;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_lunchtime), R.drawable.acenar2,9,3));
                activeAdvice=0;
            }

            if (option == 4) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_resttime), R.drawable.adormir,activateState,4));
                activeAdvice=2;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_resttime), R.drawable.adormir2,9,4));
            }

            if (option == 5) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_studytime), R.drawable.aestudiar,activateState,5));
                activeAdvice=3;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_studytime), R.drawable.aestudiar2,9,5));
            }

            if (option == 6) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_brushteeth), R.drawable.lavardientes,activateState,6));
                activeAdvice=4;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_brushteeth), R.drawable.lavardientes2,9,6));
            }

            if (option == 7) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_timetoleave), R.drawable.vamonos,activateState,7));
                activeAdvice=5;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_timetoleave), R.drawable.vamonos2,9,7));
            }

            if (option == 8) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_bathtime), R.drawable.aducharse,activateState,8));
                activeAdvice=6;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_bathtime), R.drawable.aducharse2,9,8));
            }

            if (option == 9) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_timetotalk), R.drawable.hablar,activateState,9));
                activeAdvice=7;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_timetotalk), R.drawable.hablar2,9,9));
            }

            if (option == 10) {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_playtime), R.drawable.deporte,activateState,10));
                activeAdvice=8;
            } else {
                listenItems.add(new Elementos(getString(R.string.pleaselisten_playtime), R.drawable.deporte2,9,10));
            }

            // Each call attaches fresh adapters and makes this activity the click listener on both
            // grids, so the grids show the rebuilt lists.
            optionsAdapter = new ImageMenuAdapter(this, listenItems);
            gridOptions.setOnItemClickListener(this);
            gridOptions.setAdapter(optionsAdapter);

            if (option == 11) {
                // A matched accessory is set to 10 whatever durationSet is, and it keeps the same
                // icon either way.
                accessoryItems.add(new Elementos(getString(R.string.pleaselisten_shutdown), R.drawable.apagar, 10,11));
                activeAdvice = 11;
            } else {
                accessoryItems.add(new Elementos(getString(R.string.pleaselisten_shutdown), R.drawable.apagar,9,11));
            }

            if (option == 12) {
                accessoryItems.add(new Elementos(getString(R.string.pleaselisten_restart), R.drawable.restart, 10,12));
                activeAdvice = 12;
            } else {
                accessoryItems.add(new Elementos(getString(R.string.pleaselisten_restart), R.drawable.restart, 9,12));
            }

            accessoryAdapter = new ImageMenuAdapter(this, accessoryItems);
            gridAccessories.setOnItemClickListener(this);
            gridAccessories.setAdapter(accessoryAdapter);



            return activeAdvice;
        } catch (Exception ex) {
        }

        // Reached only when something above threw; callers then see no active item.
        return 0;
    }

    @Override
    public void onRefresh() {
        try {
            PreferenceStore instance = PreferenceStore.getInstance(this);
            // With the planner off, an empty entry list is loaded into the planner.
            if (PlannerActivity.isPlannerEnabled(this)) {
                ArrayList<String> plannerItems = instance.getPlannerForGenioraList(SyncMode.SELECTED);
                scheduleManager.loadEntries(plannerItems);
            } else {
                scheduleManager.loadEntries(new ArrayList<String>());
            }

            int day = getDayOfWeekIndex();
            int hour = getCurrentHour();
            // When the planner covers the current day and hour, loadItems(-1) matches nothing, so
            // every item is inactive; all items are disabled, and the bar shows the scheduler text
            // without a countdown.
            if (scheduleManager.hasListen(day, hour)) {
                loadItems(-1, false);
                setItemsEnabled(false);

                notificationLayout.setVisibility(View.VISIBLE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                statusText.setText(getString(R.string.digitalwellbeing_scheduleractive));
                countdownText.setVisibility(View.GONE);
                countdownText.setText("");
            } else {
                countdownText.setVisibility(View.VISIBLE);
                // Stored option and the period's start and end as yyyyMMddHHmmss strings, parsed
                // as UTC to match the strings that scheduleSession and scheduleFromNow send.
                int option = instance.getPleaseListenValue(SyncMode.SELECTED);
                String end = instance.getPleaseListenEnd(SyncMode.SELECTED);
                String start = instance.getPleaseListenStart(SyncMode.SELECTED);
                SimpleDateFormat fr = new SimpleDateFormat("yyyyMMddHHmmss");
                fr.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Convert String timestamps to actual times.
                Date dl = new Date();
                Date dl2 = new Date();
                // A ParseException leaves both dates at the moment they were created, and a failed
                // start also skips parsing the end, so the computed duration comes out near zero.
                try {
                    dl = fr.parse(start);
                    dl2 = fr.parse(end);
                } catch (ParseException p) {
                    p.printStackTrace();
                }

                // fl uses the device time zone, so formatting the UTC-parsed dates gives local
                // wall-clock strings. Example: an end of 143000 UTC on a UTC+2 device becomes
                // 163000 here.
                SimpleDateFormat fl = new SimpleDateFormat("yyyyMMddHHmmss");
                String start2 = fl.format(dl);
                String end2 = fl.format(dl2);

                // The current local time is written out and read back field by field, so cal holds
                // the same wall-clock second as c; cal2 is built the same way from the local end
                // string.
                Calendar c = Calendar.getInstance();

                String now = String.format("%04d%02d%02d%02d%02d%02d",
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, Integer.parseInt(now.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(now.substring(4, 6)) - 1);
                cal.set(Calendar.DATE, Integer.parseInt(now.substring(6, 8)));
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(now.substring(8, 10)));
                cal.set(Calendar.MINUTE, Integer.parseInt(now.substring(10, 12)));
                cal.set(Calendar.SECOND, Integer.parseInt(now.substring(12, 14)));

                Calendar cal2 = Calendar.getInstance();
                cal2.set(Calendar.YEAR, Integer.parseInt(end2.substring(0, 4)));
                cal2.set(Calendar.MONTH, Integer.parseInt(end2.substring(4, 6)) - 1);
                cal2.set(Calendar.DATE, Integer.parseInt(end2.substring(6, 8)));
                cal2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end2.substring(8, 10)));
                cal2.set(Calendar.MINUTE, Integer.parseInt(end2.substring(10, 12)));
                cal2.set(Calendar.SECOND, Integer.parseInt(end2.substring(12, 14)));

                Date d = cal.getTime();
                Date d2 = cal2.getTime();

                // Milliseconds left in the period, negative once the end has passed. Example: a
                // local end of 16:30:00 with now at 16:20:00 gives 600000, a 10-minute countdown.
                long duration = d2.getTime() - d.getTime();

                // A positive duration lets loadItems mark the stored item at 10; otherwise it is
                // rebuilt inactive but still returns its number for the check below.
                int listenOption = loadItems(option, duration > 0);
                if(duration>0){
                    // setItemsEnabled(true) enables every item but also resets the state loadItems
                    // just set, so the stored item is set to 10 again right after.
                    setItemsEnabled(true);
                    try {
                        // listenOption is 1-based, so subtracting 1 gives the list position; 11 and
                        // 12 are the accessories. For 0 the lookup fails and the catch leaves
                        // every state unchanged.
                        if (listenOption > 10) accessoryItems.get(listenOption - 11).setState(10);
                        else listenItems.get(listenOption - 1).setState(10);
                    }catch (Exception ex){}
                }
                // The bar and timer start when the period has not ended and an item was stored; a
                // duration of 0 gives a timer that calls onFinish at once.
                if (duration >= 0 && listenOption > 0) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.pleaselisten_timeleft));
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    // Ticks every second over the remaining milliseconds; onFinish switches the
                    // item off when the period runs out.
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        public void onTick(long millisUntilFinished) {
                            try {
                                // Splits the remaining time into hours, minutes and seconds.
                                // Example: 3,725,000 ms is 3725 s, which becomes 62 min 5 s and
                                // then 1 h 2 min 5 s, shown as "01:02:05"; 45,000 ms shows "45".
                                long seconds = millisUntilFinished / 1000;
                                long minutes = seconds / 60;
                                seconds = seconds % 60;
                                long hours = minutes / 60;
                                minutes = minutes % 60;

                                String frm = "";
                                // More than 23 hours left is shown as the no-time-limit text,
                                // which covers very long or open-ended periods.
                                if (hours > 23) {
                                    frm = getString(R.string.pleaselisten_notimelimit);
                                } else if (hours > 0) {
                                    frm = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                                } else {
                                    if (minutes > 0) {
                                        frm = String.format("%02d:%02d", minutes, seconds);
                                    } else
                                        frm = String.format("%02d", seconds);
                                }

                                countdownText.setText(frm);
                            } catch (Exception ex) {
                            }
                        }

                        public void onFinish() {
                            try {
                                // At the end the bar is hidden, and every active item in both
                                // grids goes to 9 with its view deactivated; the stored values are
                                // not touched here.
                                notificationLayout.setVisibility(View.GONE);
                                for (int i = 0; i < listenItems.size(); i++) {
                                    if (listenItems.get(i).getState() == 10) {
                                        listenItems.get(i).setState(9);
                                        try{
                                            getChildViewAt(i, gridOptions).setActivated(false);
                                        }catch (Exception ex){}
                                    }
                                }
                                for (int i = 0; i < accessoryItems.size(); i++) {
                                    if (accessoryItems.get(i).getState() == 10) {
                                        accessoryItems.get(i).setState(9);
                                        try{
                                            getChildViewAt(i, gridAccessories).setActivated(false);
                                        }catch (Exception ex){}
                                        countDownTimer.cancel();
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }.start();
                } else {
                    // When the period has expired or nothing is stored, the bar is hidden and any
                    // running timer is stopped.
                    notificationLayout.setVisibility(View.GONE);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }

            // Redraws both grids so the state changes made above become visible.
            if (optionsAdapter != null) {
                optionsAdapter.notifyDataSetChanged();
            }

            if (accessoryAdapter != null) {
                accessoryAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }

        try {
            // Runs whether or not the refresh succeeded, so the wait dialog is hidden even after a
            // failure.
            progressHelper.hide(true);
        } catch (Exception ee) {
        }
    }

    /**
     * Sends a period for option 0 that starts now and lasts the stored listen time in minutes;
     * applySelection calls it when a tap turns an item off. The request is built only in onSuccess
     * of SyncUtils.checkConnection.
     */
    public void scheduleFromNow() {
        try {
            SyncUtils.checkConnection(PleaseListenActivity.this, new Toggle() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    //Calculate current time
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, hence the +1 to write months as 01 to 12.
                    String now = String.format("%04d%02d%02d%02d%02d%02d",
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

                    //Calculate the ending time from the stored listen time
                    c.add(Calendar.MINUTE, PreferenceStore.getInstance(PleaseListenActivity.this.getApplicationContext()).getPleaseListenTime(SyncMode.SELECTED));
                    String end = String.format("%04d%02d%02d%02d%02d%02d",
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

                    // fl parses in the device zone and fr formats in UTC, turning the local
                    // strings into UTC ones. Example: 10:00:00 on a UTC+2 device with a stored
                    // time of 30 sends a start of 080000 and an end of 083000.
                    SimpleDateFormat fr = new SimpleDateFormat("yyyyMMddHHmmss");
                    SimpleDateFormat fl = new SimpleDateFormat("yyyyMMddHHmmss");
                    fr.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Convert String timestamps to actual times.
                    Date dl = new Date();
                    Date dl2 = new Date();

                    // On a ParseException, both dates fall back to the moment they were created,
                    // so the start and end that are sent nearly coincide.
                    try {
                        dl = fl.parse(now);
                        dl2 = fl.parse(end);
                    } catch (ParseException p) {
                        p.printStackTrace();
                    }


                    now = fr.format(dl);
                    end = fr.format(dl2);
                    FamilySync.setListen(SyncMode.SELECTED, now, end, 0);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Type 0 ends the period duration minutes from now and any other type ends it 60 seconds from
     * now; option is the item code passed to setListen. Like scheduleFromNow, it runs only after a
     * successful connection check.
     */
    public void scheduleSession(final int type, final int duration, final int option) {
        try {
            SyncUtils.checkConnection(PleaseListenActivity.this, new Toggle() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    //Calculate current time
                    Calendar c = Calendar.getInstance();
                    String now = String.format("%04d%02d%02d%02d%02d%02d",
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

                    // Example: type 0 with a duration of 15 at 10:00:00 local gives 10:15:00, and
                    // type 1 gives 10:01:00, both before the UTC conversion below.
                    if (type == 0) {
                        c.add(Calendar.MINUTE, duration);
                    } else {
                        c.add(Calendar.SECOND, 60
                        );
                    }

                    String end = String.format("%04d%02d%02d%02d%02d%02d",
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

                    SimpleDateFormat fr = new SimpleDateFormat("yyyyMMddHHmmss");
                    SimpleDateFormat fl = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Same conversion as in scheduleFromNow: the local strings are parsed in the
                    // device zone and reformatted in UTC.
                    fr.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Convert String timestamps to actual times.
                    Date dl = new Date();
                    Date dl2 = new Date();

                    try {
                        dl = fl.parse(now);
                        dl2 = fl.parse(end);
                    } catch (ParseException p) {
                        p.printStackTrace();
                    }


                    now = fr.format(dl);
                    end = fr.format(dl2);
                    FamilySync.setListen(SyncMode.SELECTED, now, end, option);
                }
            });
        } catch (Exception ex) {
        }
    }

    public MenuItem getSaveMenuItem() {
        return saveMenuItem;
    }

    public MenuItem getLoadMenuItem() {
        return loadMenuItem;
    }

    public MenuItem getTimeMenuItem() {
        return timeMenuItem;
    }

    public Drawable getDefaultIcon() {
        return defaultIcon;
    }

    /**
     * Returns the grid's own child for positions from the first visible one to first plus
     * getCount() minus 1, and otherwise a view built by the adapter. The upper bound uses the
     * adapter count, so a position past the last laid-out child goes to getChildAt, which returns
     * null there; callers wrap their calls in try/catch.
     */
    public View getChildViewAt(int index, GridView grid) {
        try {
            final int firstListItemPosition = grid.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + grid.getCount() - 1;

            if (index < firstListItemPosition || index > lastListItemPosition) {
                return grid.getAdapter().getView(index, null, grid);
            } else {
                final int childIndex = index - firstListItemPosition;
                return grid.getChildAt(childIndex);
            }
        } catch (Exception ee) {
            return null;
        }
    }

    public void setSaveMenuItem(MenuItem saveMenuItem) {
        this.saveMenuItem = saveMenuItem;
    }

    public void setLoadMenuItem(MenuItem loadMenuItem) {
        this.loadMenuItem = loadMenuItem;
    }

    public void setTimeMenuItem(MenuItem timeMenuItem) {
        this.timeMenuItem = timeMenuItem;
    }

    @Override
    public void onSyncStart() {
        try {
            progressHelper.hide(true);
        } catch (Exception ee) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation on every exit, including back, up and onBackKey.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Up closes the screen through finish and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        boolean guardar = getSaveMenuItem().isEnabled();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Nothing is set up when SyncService.requireInstance returns null, and every later callback
     * then relies on its try/catch. The wait dialog is shown before registering and is hidden in
     * onSyncFinished, onRefresh or onSyncStop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        syncClient = SyncService.requireInstance(this);
        // The offline overlay is created even when syncClient is null.
        inactivityMonitor = new WaitDialogHelper(this, this);
        if (syncClient != null) {
            try {
                // Layout, wait dialog and toolbar are set up together; a failure is logged, and
                // setup continues with the view lookups below.
                setContentView(R.layout.activity_hazme_caso);
                baseView = findViewById(R.id.baseLayout);
                progressHelper = new WaitDialog(this, this);

                titleView = ToolbarUtils.setupTopBar(null, this, getString(R.string.mainmenu_pleaselisten), titleListener);
                updateTitle();
            } catch (Exception ee) {
                Log.d("ListentomeActivity", Log.getStackTraceString(ee));
            }

            notificationLayout = (LinearLayout) findViewById(R.id.layNotification);
            statusText = (TextView) findViewById(R.id.leftNotification);
            countdownText = (TextView) findViewById(R.id.rightNotification);

            gridOptions = (GridView) findViewById(R.id.listaOpc);
            gridAccessories = (GridView) findViewById(R.id.listaAcc);

            listenItems = new ArrayList<Elementos>();
            accessoryItems = new ArrayList<Elementos>();

            // Created here so onRefresh can use the planner before onReady replaces it.
            scheduleManager = new PlannerGrid(this, SyncMode.SELECTED);

            // The activity grid's height is fixed at 620 dp converted to pixels.
            ViewGroup.LayoutParams lp = gridOptions.getLayoutParams();
            lp.height = ToolbarUtils.dpToPx(620.0F, PleaseListenActivity.this);
            gridOptions.setLayoutParams(lp);

            try {
                SyncUtils.checkConnection(this, new Toggle() {
                    @Override
                    public boolean onFailure() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                        // Passes this activity as the SyncListener for the selected mode after
                        // raising the wait dialog; onDestroy removes it again.
                        progressHelper.show();
                        FamilySync.registerListener(PleaseListenActivity.this, SyncMode.SELECTED, PleaseListenActivity.this);
                    }
                });
            } catch (Exception e) {
                Log.d("Genio", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hazmecaso, menu);
        // All three items are stored hidden; with the load item hidden, onItemClick hides and
        // disables the save item whenever an item is tapped off.
        setLoadMenuItem(menu.findItem(R.id.mnuCargar).setVisible(false));
        setTimeMenuItem(menu.findItem(R.id.mnuTime).setVisible(false));
        setSaveMenuItem(menu.findItem(R.id.mnuGuardar).setVisible(false));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Hides the wait dialog and removes this activity from the FamilySync listeners.
            progressHelper.hide(true);
            FamilySync.removeListener(this);
        } catch (Exception ee) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Taps on disabled views are ignored.
            if (view.isEnabled()) {
                // Only one button can be clicked at the same time.
                if (parent == gridOptions) {
                    // The view's activated flag, not the item state, decides whether this tap
                    // turns the item on or off; turning it on first switches off any active item
                    // in both grids.
                    if (!view.isActivated()) {
                        for (int i = 0; i < listenItems.size(); i++) {
                            if (listenItems.get(i).getState() == 10) {
                                listenItems.get(i).setState(9);
                                try {
                                    getChildViewAt(i, gridOptions).setActivated(false);
                                } catch (Exception ex) {
                                }
                            }
                        }

                        for (int i = 0; i < accessoryItems.size(); i++) {
                            if (accessoryItems.get(i).getState() == 10) {
                                accessoryItems.get(i).setState(9);
                                try {
                                    getChildViewAt(i, gridAccessories).setActivated(false);
                                } catch (Exception ex) {
                                }
                            }
                        }

                        view.setActivated(true);
                        listenItems.get(position).setState(10);
                    } else {
                        view.setActivated(false);
                        listenItems.get(position).setState(9);

                        // When turning off with the load item hidden, as onCreateOptionsMenu
                        // leaves it, the save item is hidden and disabled; otherwise it gets the
                        // default icon and stays enabled.
                        if (!getLoadMenuItem().isVisible()) {
                            getSaveMenuItem().setEnabled(false);
                            getSaveMenuItem().setVisible(false);
                        } else {
                            getSaveMenuItem().setIcon(getDefaultIcon());
                            getSaveMenuItem().setEnabled(true);
                        }
                    }

                    // applySelection receives the item's code as groupType and reads the state
                    // just set to choose between scheduleFromNow and the dialog.
                    applySelection(position, listenItems.get(position).code, 0);
                } else if (parent == gridAccessories) {
                    // Same toggle for the accessory grid, clearing the accessories first and then
                    // the activities.
                    if (!view.isActivated()) {
                        for (int i = 0; i < accessoryItems.size(); i++) {
                            if (accessoryItems.get(i).getState() == 10) {
                                accessoryItems.get(i).setState(9);
                                try {
                                    getChildViewAt(i, gridAccessories).setActivated(false);
                                } catch (Exception ex) {
                                }
                            }
                        }

                        for (int i = 0; i < listenItems.size(); i++) {
                            if (listenItems.get(i).getState() == 10) {
                                listenItems.get(i).setState(9);
                                try {
                                    getChildViewAt(i, gridOptions).setActivated(false);
                                } catch (Exception ex) {
                                }
                            }
                        }

                        view.setActivated(true);
                        accessoryItems.get(position).setState(10);
                    } else {
                        view.setActivated(false);
                        accessoryItems.get(position).setState(9);

                        if (!getLoadMenuItem().isVisible()) {
                            getSaveMenuItem().setEnabled(false);
                            getSaveMenuItem().setVisible(false);
                        } else {
                            getSaveMenuItem().setIcon(getDefaultIcon());
                            getSaveMenuItem().setEnabled(true);
                        }
                    }

                    applySelection(position, accessoryItems.get(position).code, 1);
                }
                // Clears the time item's icon after any tap on an enabled view.
                getTimeMenuItem().setIcon(null);
            }
        } catch (
                Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Drops a pending refresh so it does not run while the screen is paused.
            handler.removeCallbacks(refreshTask);
        }catch (Exception ex){

        }

        try {
            // Stops the countdown; the refresh posted by onResume starts a new one from the stored
            // times.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }catch (Exception ex){}

        try {
            // isResumed is cleared first so onConnectionChanged cannot raise the overlay again;
            // the listener is detached after the overlay is hidden.
            isResumed = false;
            inactivityMonitor.hide(true);
            syncClient.removeListener(syncListener);
        }catch (Exception ex){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Queues the refresh on the main handler instead of calling it directly, so it runs
            // after onResume returns.
            handler.post(refreshTask);
        }catch (Exception ex){}

        try {
            isResumed = true;
            ToolbarUtils.fixToolbarLayout(this);
            // Shows the overlay at once when the device is already offline, before the listener is
            // attached.
            if (!NetworkMonitor.isOnline(this)) {
                inactivityMonitor.show();
            }
            syncClient.addListener(syncListener);
        }catch (Exception ex){}
    }

    @Override
    public void onError() {
        try {
            // An error raises the wait dialog again; as with the other progress calls, the catch
            // absorbs it when onCreate skipped setup.
            progressHelper.show();
        } catch (Exception ignored) {

        }
    }
}
