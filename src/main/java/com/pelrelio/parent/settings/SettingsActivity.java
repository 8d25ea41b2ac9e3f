/*
 * Shows the settings menu as a four-entry list and routes taps: the first three entries go through
 * SyncUtils.checkConnection with a Toggle whose onSuccess opens another activity or the help page,
 * while the about entry opens a local dialog. onCreate builds the list only when
 * SyncService.requireInstance returns a service, and it registers syncListener; onResume registers
 * it again and onPause and onDestroy remove it. The active flag, true only between onResume and
 * onPause, decides whether connection events may show or hide the offline dialog. Pull-to-refresh
 * checks the connection and then rebuilds the list.
 */
package com.pelrelio.parent.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, BackKeyListener {
    /**
     * These ids are passed as the last AdvancedOptions argument in reloadOptions and are matched
     * against each option's priority in onItemClick; because they are added in order 0 to 3 they
     * also equal the list positions.
     */
    private final int ITEM_YOUR_SETTINGS = 0;
    private final int ITEM_DEVICE_SETTINGS = 1;
    private final int ITEM_HELP = 2;
    private final int ITEM_ABOUT = 3;
    private OptionsAdapter adaptador;

    private ArrayList<AdvancedOptions> options;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private SyncService syncManager = null;
    /**
     * Wait dialog that refreshDevices hides once the connection check succeeds and onDestroy hides
     * on teardown.
     */
    private WaitDialog syncHelper = null;
    /**
     * Offline dialog, shown when the device is offline on resume or a disconnect event arrives,
     * and hidden on reconnect or pause.
     */
    private WaitDialogHelper serviceMonitor = null;

    private TextView titleView;
    private boolean active = false;

    /**
     * On failure only the refresh spinner stops; on success the wait dialog is hidden as well and
     * the list is rebuilt.
     */
    private void refreshDevices() {
        SyncUtils.checkConnection(this, new Toggle() {
            @Override
            public boolean onFailure() {
                refreshLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void onSuccess() {
                syncHelper.hide(true);
                refreshLayout.setRefreshing(false);
                reloadOptions();
            }
        });
    }

    /**
     * Fills the about dialog with the installed version name, the store page line built from the
     * package name and underlined terms and privacy links that open their own dialogs.
     */
    private void showAboutDialog() {
        final Dialog d = new Dialog(this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_acercade);

        TextView txtV = d.findViewById(R.id.txtV);
        TextView txtWeb = d.findViewById(R.id.txtWeb);
        TextView txtPS = d.findViewById(R.id.txtPS);
        TextView txtMsgTerms = d.findViewById(R.id.txtTerms);
        TextView txtMsgPrivacy = d.findViewById(R.id.txtPrivacy);
        TextView txtMarca = d.findViewById(R.id.txtMarca);
        TextView txtFunc = d.findViewById(R.id.txtFunc);

        // Stays empty if the package lookup fails, in which case the store line ends with an empty
        // id and the version text keeps its layout default.
        String pckg = "";
        try {
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            txtV.setText(String.format("%s: %s", this.getString(R.string.settings_version), pinfo.versionName));
            pckg = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txtWeb.setText(this.getString(R.string.settings_weblink));
        txtPS.setText(String.format("%s: https://play.google.com/store/apps/details?id=%s", this.getString(R.string.settings_seeinplaystore), pckg));

        final String strMsgTerms = this.getString(R.string.settings_msgterms);
        final String strMsgPrivacy = this.getString(R.string.settings_msgprivacy);

        SpannableString spanMsgTerms = new SpannableString(strMsgTerms);
        // The underline spans the full string length so the whole label reads as a link.
        spanMsgTerms.setSpan(new UnderlineSpan(), 0, strMsgTerms.length(), 0);
        txtMsgTerms.setText(spanMsgTerms);

        SpannableString spanMsgPrivacy = new SpannableString(strMsgPrivacy);
        spanMsgPrivacy.setSpan(new UnderlineSpan(), 0, strMsgPrivacy.length(), 0);
        txtMsgPrivacy.setText(spanMsgPrivacy);

        txtMsgTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTerms();
            }
        });

        txtMsgPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicy();
            }
        });

        txtMarca.setText(this.getString(R.string.settings_trademark, "iRiS"));
        txtFunc.setText(this.getString(R.string.settings_licensedfunctions));

        // Cancelable, so the back key can close it, unlike the terms and privacy dialogs.
        d.setCancelable(true);
        d.show();
        // Dismissing the dialog sets the activity again as the list's item click listener.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listView.setOnItemClickListener(SettingsActivity.this);
            }
        });
    }

    private void openDeviceSettings() {
        Intent motivo = new Intent(this, DeviceSettingsActivity.class);
        this.startActivity(motivo);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the help page in whatever app handles ACTION_VIEW; any exception, for example when no
     * app can handle the intent, is logged and the screen stays as it is.
     */
    private void openHelpPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://vendor.example/redirections/?kind=help&product=iris&role=3"));

            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Log.d("SettingsActivity", e.toString());
        }
    }

    private void openMySettings() {
        Intent motivo = new Intent(this, MySettingsActivity.class);
        this.startActivity(motivo);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds the HTML from four string resources and loads it into the WebView. The dialog is not
     * cancelable and its cancel button is hidden, so the OK button is the only way to close it.
     */
    private void showPrivacyPolicy() {
        final Dialog d = new Dialog(this);
        try {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("SettingsActivity", Log.getStackTraceString(ex));
        }
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);
        d.setContentView(R.layout.dialogo_termsandprivacy);

        TextView txtMsg2 = d.findViewById(R.id.txtMsg3);
        txtMsg2.setVisibility(View.GONE);
        WebView webView = d.findViewById(R.id.webviewHtml);
        String text = getResources().getString(R.string.textprivacy1) +
                getResources().getString(R.string.textprivacy2) +
                getResources().getString(R.string.textprivacy3) +
                getResources().getString(R.string.textprivacy4);
        webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");

        ImageButton btnOk = d.findViewById(R.id.btnOk);
        ImageButton btnCancel = d.findViewById(R.id.btnCancel);

        Drawable btnOKDrawable = btnOk.getDrawable();
        Drawable btnCancelDrawable = btnCancel.getDrawable();
        DrawableCompat.setTint(btnOKDrawable, ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(btnCancelDrawable, ContextCompat.getColor(this, R.color.colorPrimary));

        btnCancel.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Same layout and button handling as showPrivacyPolicy, but the HTML is made of the two terms
     * string parts.
     */
    private void showTerms() {
        final Dialog d = new Dialog(this);
        try {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.d("SettingsActivity", Log.getStackTraceString(ex));
        }
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);
        d.setContentView(R.layout.dialogo_termsandprivacy);

        TextView txtMsg2 = d.findViewById(R.id.txtMsg3);
        txtMsg2.setVisibility(View.GONE);
        WebView webView = d.findViewById(R.id.webviewHtml);
        String text = getResources().getString(R.string.textterms) +
                getResources().getString(R.string.textterms2);
        webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");

        ImageButton btnOk = d.findViewById(R.id.btnOk);
        ImageButton btnCancel = d.findViewById(R.id.btnCancel);

        Drawable btnOKDrawable = btnOk.getDrawable();
        Drawable btnCancelDrawable = btnCancel.getDrawable();
        DrawableCompat.setTint(btnOKDrawable, ContextCompat.getColor(this, R.color.colorPrimary));
        DrawableCompat.setTint(btnCancelDrawable, ContextCompat.getColor(this, R.color.colorPrimary));

        btnCancel.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Puts the name stored for the SyncMode.SELECTED entry into the toolbar title; on any
     * exception the title is left as it was.
     */
    private void updateTitle() {
        try {
            String nombre = PreferenceStore.getInstance(this).getHijoNombre(SyncMode.SELECTED);

            ToolbarUtils.setBarText(this, titleView, nombre, false);

        } catch (Exception ignore) {
        }
    }

    /**
     * Clears and refills the list instance that onItemClick reads from, then attaches a new
     * adapter and click listener. It runs from onCreate, onResume, a successful refresh and
     * onReady. If options is still null because onCreate stopped early, the resulting exception is
     * caught and logged.
     */
    public void reloadOptions() {
        try {
            options.clear();

            // The third argument is 2 for all four entries, so none of the adapter's check-mark or
            // disabled branches apply to these rows.
            options.add(new AdvancedOptions(this.getString(R.string.settings_yoursettings), R.drawable.open_devices, 2, ITEM_YOUR_SETTINGS));
            // The label text comes from AppUtils.getChromebookLabel and is filled into the device
            // settings string.
            options.add(new AdvancedOptions(this.getString(R.string.settings_devicesettings, AppUtils.getChromebookLabel(this)), R.drawable.supervision_history, 2, ITEM_DEVICE_SETTINGS));
            options.add(new AdvancedOptions(getString(R.string.settings_help), R.drawable.info_advanced, 2, ITEM_HELP));
            options.add(new AdvancedOptions(getString(R.string.settings_about, "iRiS"), R.drawable.settings_about, 2, ITEM_ABOUT));

            adaptador = new OptionsAdapter(this, options);
            listView.setAdapter(adaptador);
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            Log.d("SettingsActivity", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onBackKey() {
        finish();
    }

    /**
     * Every close path goes through here, so the reverse slide animation is applied whenever this
     * screen is finished.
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

    /**
     * The listener is registered before the layout is set, and options is created before
     * reloadOptions because reloadOptions clears it. Any exception in this block is swallowed,
     * leaving the screen only partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no service is returned, none of the views or helpers except serviceMonitor are set
        // up; later lifecycle methods then fail inside their own catch blocks.
        syncManager = SyncService.requireInstance(this);
        serviceMonitor = new WaitDialogHelper(this, this);

        if (syncManager != null) {
            try {
                PreferenceStore.getInstance(this);

                syncManager.addListener(syncListener);
                setContentView(R.layout.activity_ajustes_avanzados);
                syncHelper = new WaitDialog(this, SettingsActivity.this);
                titleView = ToolbarUtils.setupTopBar(null,this, this.getString(R.string.mainmenu_settings), titleListener);

                updateTitle();

                listView = findViewById(R.id.listaAjusAvan);
                refreshLayout = findViewById(R.id.swipeRefreshLayout);
                refreshLayout.setOnRefreshListener(this);

                options = new ArrayList<>();
                reloadOptions();

            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the wait dialog and unregisters the listener; if onCreate left these null, the
        // exception is swallowed.
        try {
            this.syncHelper.hide(true);
            this.syncManager.removeListener(syncListener);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on the settings list are handled; the check guards against calls from another
        // AdapterView.
        if (parent == listView) {
            // ArrayAdapter reports the position as the item id, so itemID indexes options
            // directly; for example a tap on the third row gives 2, whose priority is ITEM_HELP.
            int itemID = (int) parent.getItemIdAtPosition(position);

            // Stays null only for the about entry, which returns early without a connection check.
            Toggle t = null;
            switch (options.get(itemID).priority) {
                case ITEM_YOUR_SETTINGS:
                    t = new Toggle() {
                        // In every branch the failure callback does nothing beyond returning
                        // false.
                        @Override
                        public boolean onFailure() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {
                            openMySettings();
                        }
                    };
                    break;

                case ITEM_DEVICE_SETTINGS:
                    t = new Toggle() {
                        @Override
                        public boolean onFailure() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {
                            openDeviceSettings();
                        }
                    };
                    break;

                case ITEM_ABOUT:
                    showAboutDialog();
                    return;

                case ITEM_HELP:
                    t = new Toggle() {
                        @Override
                        public boolean onFailure() {
                            return false;
                        }

                        @Override
                        public void onSuccess() {
                            openHelpPage();
                        }
                    };
                    break;
            }

            if(t != null) {
                // The chosen action runs only from the Toggle's onSuccess, after the connection
                // check.
                SyncUtils.checkConnection(this, t);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cleared first so connection events stop affecting the offline dialog once the screen
            // is paused.
            this.active = false;
            this.syncManager.removeListener(syncListener);
            this.serviceMonitor.hide(true);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumed: connection changes show or hide the offline dialog from now on.
            this.active = true;
            ToolbarUtils.fixToolbarLayout(this);

            // A connection event only fires on change, so an existing offline state has to be
            // checked and shown here.
            if (!NetworkMonitor.isOnline(this)) {
                this.serviceMonitor.show();
            }
        } catch (Exception ignore) {
        }
        // This block is separate so a failure in the toolbar or network check does not skip
        // rebuilding the title and list.
        try {
            updateTitle();
            reloadOptions();
            listView.setAdapter(adaptador);

            // Pairs with the removal in onPause so the listener only receives events while the
            // screen is in the foreground.
            this.syncManager.addListener(syncListener);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRefresh() {
        try {
            refreshDevices();
        } catch (Exception ignore) {
        }
    }

    /**
     * Listener for SyncService events. A connection change shows or hides the offline dialog only
     * while active is true and the dialog exists. A reset shows the unlink dialog, and onReady
     * refreshes the title, starts a SyncTask for the selected entry and rebuilds the list.
     */
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean connected) {
            try {
                if (serviceMonitor == null || !active) {
                    return;
                }

                if (!connected) {
                    serviceMonitor.show();
                } else {
                    serviceMonitor.hide(true);
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onReset() {
            try {
                ToolbarUtils.showUnlinkDialog(SettingsActivity.this, syncManager);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onReady() {
            try {
                updateTitle();
                final SyncTask t = new SyncTask(SettingsActivity.this, SyncMode.SELECTED);
                t.showNext(SettingsActivity.this);
                reloadOptions();
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Title taps do nothing; tapping info opens the device picker only when hasMultiplePhones
     * reports more than one phone.
     */
    ToolbarUtils.BarClickListener titleListener = new ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() {
        }

        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog d = new DeviceSelectDialog(SettingsActivity.this);

                if (d.hasMultiplePhones()) {
                    d.show();
                }
            } catch (Exception ignore) {
            }
        }
    };
}
