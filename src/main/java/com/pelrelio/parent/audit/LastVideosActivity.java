/*
 * Shows the selected device's recent history entries of filter type 11 and lets the user open,
 * allow-list, block-list, inspect or delete them through a context menu. onCreate builds the
 * screen only when a sync session exists, then fills the list at once from the local cache and
 * again after the connection check. refreshHistory syncs through FirebaseHistorySync and then
 * calls loadHistory, which rebuilds the adapter from FilterHistoryCache. A SyncListener2 added in
 * onResume and removed in onPause drives the offline dialog, unlinking and reloads. The syncing
 * flag keeps at most one refresh running, and menu actions that change remote data call
 * refreshHistory when they succeed.
 */
package com.pelrelio.parent.audit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.internetperms.FilterListStore;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.ToolbarUtils.BarClickListener;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.DaysCache;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.FirebaseHistorySync;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.util.ArrayList;

public class LastVideosActivity extends androidx.appcompat.app.AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, BackKeyListener {

    /**
     * Set only when a sync session exists, so code that touches it relies on the try/catch blocks
     * when onCreate returned early.
     */
    private ListView listView;
    private MenuItem loadMenuItem;
    private TextView titleView;
    /**
     * The adapter's backing list, which context-menu positions index into. It is replaced together
     * with the adapter in loadHistory so both always refer to the same list.
     */
    private ArrayList<DataFilterHistory> history;
    private HistoryAdapter adapter;
    private MenuItem seeBlockItem;
    /**
     * Covers a running sync. It is shown by refreshHistory and hidden by its callbacks and by
     * loadHistory.
     */
    private WaitDialog loader = null;
    /**
     * The connection dialog, driven by syncListener and onResume and kept apart from loader. It is
     * built before the session check, so it exists even when the screen has no session.
     */
    private WaitDialogHelper progress = null;
    /**
     * Set in onResume. Connection changes reported before then are ignored.
     */
    private boolean resumed = false;
    private SyncService syncSession = null;
    /**
     * True while a FirebaseHistorySync call runs. refreshHistory does nothing while it is set, and
     * both sync callbacks clear it.
     */
    private boolean syncing = false;
    private final int defaultType = 7;
    /**
     * The filter types listed on this screen. The first element is also the context-menu group id
     * and the adapter's duration mode.
     */
    protected int[] filterTypes = {11};
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean online) {
            // Shows progress when offline and hides it when back online, but only after onResume
            // has run and progress exists.
            try {
                if (progress != null && resumed) {
                    if (!online) {
                        progress.show();
                    } else {
                        progress.hide(true);
                    }
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onReset() {
            // A reset of the session offers the unlink dialog bound to the current session.
            try {
                ToolbarUtils.showUnlinkDialog(LastVideosActivity.this, syncSession);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onReady() {
            // Acts only when requireSelected reports a selected device: it updates the title,
            // calls SyncTask.showNext for that device and starts a refresh.
            try {
                if (ToolbarUtils.requireSelected(LastVideosActivity.this)) {
                    updateTitle();
                    new SyncTask(LastVideosActivity.this, SyncMode.SELECTED).showNext(LastVideosActivity.this);
                    refreshHistory();
                }
            } catch (Exception ex) {
            }
        }
    };
    BarClickListener toolbarListener = new BarClickListener() {
        @Override
        public void onTitleClick() {
        }

        @Override
        public void onInfoClick() {
            // The device picker opens only when hasMultiplePhones reports more than one phone, so
            // a single phone leaves the info button with no effect.
            try {
                DeviceSelectDialog dialog = new DeviceSelectDialog(LastVideosActivity.this);
                if (dialog.hasMultiplePhones()) {
                    dialog.show();
                }
            } catch (Exception ex) {
            }
        }
    };

    private void updateTitle() {
        try {
            // The toolbar text becomes the name stored for SyncMode.SELECTED.
            PreferenceStore sp = PreferenceStore.getInstance(this);
            String name = sp.getHijoNombre(SyncMode.SELECTED);
            ToolbarUtils.setBarText(this, titleView, name, false);
        } catch (Exception ex) {
        }
    }

    private void refreshHistory() {
        try {
            // A second call during a running sync returns here without showing the loader again.
            if (!syncing) {
                syncing = true;
                loader.show();
                // onSuccess clears the flag, reloads and hides the loader after 4000 ms. onFailure
                // clears the flag and hides the loader at once, leaving the list as it was.
                FirebaseHistorySync.startSync(this, SyncMode.SELECTED, new SyncCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            syncing = false;
                            // loadHistory posts its own 4000 ms hide of the loader as well.
                            loadHistory();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loader.hide(true);
                                    } catch (Exception ex) {
                                    }
                                }
                            }, 4000);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onFailure() {
                        try {
                            syncing = false;
                            loader.hide(true);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads FilterHistoryCache for the selected device, using the day count from DaysCache, and
     * keeps only filterTypes entries. A new adapter is set instead of notifying the old one.
     * Passing filterTypes[0], which is 11, as the duration mode hides durations.
     */
    public void loadHistory() {
        try {
            String uid = SyncMode.SELECTED;

            FilterHistoryCache store = new FilterHistoryCache(LastVideosActivity.this,
                    uid, DaysCache.getCachedDays(uid));
            history = store.getByTypes(filterTypes);
            adapter = new HistoryAdapter(LastVideosActivity.this, history, filterTypes[0]);
            listView.setAdapter(adapter);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loader.hide(true);
                }
            }, 4000);
        } catch (Exception ex) {
            // Any failure while reading or binding hides the loader immediately instead of after
            // the delay.
            loader.hide(true);
        }
    }

    /**
     * The back key, up navigation and onBackPressed all end in finish, so each gets the slide
     * transition below.
     */
    @Override
    public void onBackKey() {
        finish();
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
     * The list is filled twice: once right away from the local cache through loadHistory, and
     * again after the connection check succeeds and refreshHistory completes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, list and loader are set up only when a sync session exists; else the screen
        // has finished.
        this.syncSession = SyncService.requireInstance(this);
        this.progress = new WaitDialogHelper(this, this);
        if (this.syncSession != null) {
            setContentView(R.layout.todo_tab);
            this.listView = (ListView) findViewById(R.id.listaHistorial);
            this.loader = new WaitDialog(this, this);
            this.titleView = ToolbarUtils.setupTopBar(null, this, getString(R.string.analysis_lastvideos), this.toolbarListener);
            updateTitle();
            // A Toggle whose onSuccess() triggers refreshHistory is handed to the connection check.
            SyncUtils.checkConnection(this, new Toggle() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    refreshHistory();
                }
            });
        } else return;
        this.history = new ArrayList<>();
        // Duration mode 2 hides durations. This adapter gives the list something to show until
        // loadHistory replaces it.
        this.adapter = new HistoryAdapter(this, this.history, 2);
        // Tap and long-press listeners are attached here, while context-menu registration follows
        // the resume/pause cycle.
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setAdapter(this.adapter);
        loadHistory();
    }

    /**
     * Every item uses filterTypes[0] as its group id, which onContextItemSelected checks to ignore
     * items from other menus. The see-block item is always hidden and disabled. The allow and
     * block items are hidden when getInternetPermsBtn4 returns 0 for the selected device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        PreferenceStore sp = PreferenceStore.getInstance(this);
        menu.add(this.filterTypes[0], R.id.mnuAbrir, 0, getString(R.string.analysis_openvideo));

        MenuItem mnuAddToWhiteList = menu.add(this.filterTypes[0], R.id.mnuAddToWhiteList, 0, getString(R.string.analysis_addtowhitelist));
        MenuItem mnuAddToBlackList = menu.add(this.filterTypes[0], R.id.mnuAddToBlackList, 0, getString(R.string.analysis_addtoblacklist));
        MenuItem mnuSeeBlock = menu.add(this.filterTypes[0], R.id.mnuVerBloq, 0, getString(R.string.analysis_seeblock));
        menu.add(this.filterTypes[0], R.id.mnuDelete, 0, getString(R.string.delete));
        setSeeBlockItem(mnuSeeBlock);
        getSeeBlockItem().setEnabled(false);
        getSeeBlockItem().setVisible(false);
        if (sp.getInternetPermsBtn4(SyncMode.SELECTED) == 0) {
            mnuAddToWhiteList.setVisible(false);
            mnuAddToWhiteList.setEnabled(false);
            mnuAddToBlackList.setVisible(false);
            mnuAddToBlackList.setEnabled(false);
        }
    }

    /**
     * Hides the save and history items and leaves only the load item, enabled and tinted, which
     * onOptionsItemSelected turns into a refresh.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hist_internet, menu);
        menu.findItem(R.id.mnuGuardar).setVisible(false);
        menu.findItem(R.id.mnuHistorial).setVisible(false);
        this.loadMenuItem = menu.findItem(R.id.mnuCargar);
        this.loadMenuItem.setEnabled(true);
        androidx.core.graphics.drawable.DrawableCompat.setTint(this.loadMenuItem.getIcon(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
        return true;
    }

    /**
     * loader is null when onCreate returned early, and the catch absorbs that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.loader.hide(true);
        } catch (Exception ex) {
        }
    }

    /**
     * The row comes from AdapterContextMenuInfo.position, used as an index into history. Each
     * handled item returns true, and an exception anywhere returns false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (item.getGroupId() != this.filterTypes[0]) {
                return false;
            }
            final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.mnuAbrir:
                    Uri uri = Uri.parse((this.history.get(menuInfo.position)).getUrl().startsWith("http") ? (this.history.get(menuInfo.position)).getUrl() : String.format("http://%s", (this.history.get(menuInfo.position)).getUrl()));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                case R.id.mnuAddToBlackList:
                    try {
                        // Opened with list type 1 for the block-list item. The URL is lowercased
                        // and trimmed, and nothing happens when it is empty, contains a space, or
                        // is already in the store.
                        final FilterListStore store2 = new FilterListStore(this, SyncMode.SELECTED, 1);
                        final String url2 = (this.history.get(menuInfo.position)).getUrl().toLowerCase().trim();
                        boolean result2 = true;
                        if (url2.equals("")) {
                            result2 = false;
                        }
                        if (url2.contains(" ")) {
                            result2 = false;
                        }
                        if (result2 && !store2.contains(url2)) {
                            ArrayList<String> updates2 = new ArrayList<>();
                            updates2.add(url2);
                            // The local store is changed and saved only after addCategoryEntries
                            // reports success, and then the history is refreshed. On failure a
                            // toast shows the error and the store stays as it was.
                            FamilySync.addCategoryEntries(SyncMode.SELECTED, store2,
                                    null, updates2, new SyncCallback() {
                                        @Override
                                        public void onSuccess() {
                                            store2.add(url2.toLowerCase());
                                            store2.save();
                                            refreshHistory();
                                        }

                                        @Override
                                        public void onFailure() {
                                            Toast.makeText(LastVideosActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    } catch (Exception e3) {
                        try {
                            // A failure is logged and the item still counts as handled.
                            Log.d("LastBlocksActivity", e3.toString());
                        } catch (Exception e4) {
                            return false;
                        }
                    }
                    return true;
                case R.id.mnuAddToWhiteList:
                    try {
                        // Same steps as the block-list branch, with list type 0 for the allow-list
                        // item.
                        final FilterListStore store3 = new FilterListStore(this, SyncMode.SELECTED, 0);
                        final String url3 = (this.history.get(menuInfo.position)).getUrl().toLowerCase().trim();
                        boolean result3 = true;
                        if (url3.equals("")) {
                            result3 = false;
                        }
                        if (url3.contains(" ")) {
                            result3 = false;
                        }
                        if (result3 && !store3.contains(url3)) {
                            ArrayList<String> updates3 = new ArrayList<>();
                            updates3.add(url3);
                            FamilySync.addCategoryEntries(SyncMode.SELECTED, store3,
                                    null, updates3, new SyncCallback() {
                                        @Override
                                        public void onSuccess() {
                                            store3.add(url3.toLowerCase());
                                            store3.save();
                                            refreshHistory();
                                        }

                                        @Override
                                        public void onFailure() {
                                            Toast.makeText(LastVideosActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    } catch (Exception e5) {
                        try {
                            Log.d("LastBlocksActivity", e5.toString());
                        } catch (Exception e6) {
                            return false;
                        }
                    }
                    return true;
                case R.id.mnuDelete:
                    // A confirmation dialog reusing the dialogo_nuevoregistro layout, with its
                    // input field hidden and a transparent, untitled window.
                    final Dialog dialog = new Dialog(this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialogo_nuevoregistro);
                    ((TextView) dialog.findViewById(R.id.txtTitulo)).setText(R.string.confirm);
                    ((TextView) dialog.findViewById(R.id.txtMsg)).setText(R.string.areyousure);
                    ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setVisibility(View.GONE);
                    ImageButton btnOk = (ImageButton) dialog.findViewById(R.id.btnOk);
                    // The entry is taken now, so a reload while the dialog is open can't change it.
                    final DataFilterHistory entry = history.get(menuInfo.position);
                    // OK closes the dialog before starting the removal, so a slow removal leaves
                    // no dialog on screen.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            final String uid = SyncMode.SELECTED;
                            FilterHistoryCache store = new FilterHistoryCache(LastVideosActivity.this,
                                    uid, DaysCache.getCachedDays(uid));

                            // The cache is re-created when OK is pressed so the removal works on
                            // the current stored days. The list is refreshed once the removal
                            // reports back through onSuccess().
                            FirebaseHistorySync.removeHistoryEntry(LastVideosActivity.this,
                                    SyncMode.SELECTED, store, entry, filterTypes, new Toggle() {
                                        @Override
                                        public boolean onFailure() {
                                            return false;
                                        }

                                        @Override
                                        public void onSuccess() {
                                            try {
                                                refreshHistory();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                        }
                    });
                    // Cancel only closes the dialog, so no removal or refresh starts.
                    ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.btnCancel);
                    androidx.core.graphics.drawable.DrawableCompat.setTint(btnOk.getDrawable(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
                    androidx.core.graphics.drawable.DrawableCompat.setTint(btnCancel.getDrawable(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return true;
                case R.id.mnuVerBloq:
                    try {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                        // Types 1, 2 and 3 each get a title naming a different list tab and show
                        // the entry's blocked value as the message. Any other type shows a dialog
                        // with neither.
                        int type = (this.history.get(menuInfo.position)).getTipoFiltro();
                        if (type != 1) {
                            if (type != 2) {
                                if (type == 3) {
                                    builder.setTitle(String.format("%s: %s", getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_urllisttab)));
                                    builder.setMessage((this.history.get(menuInfo.position)).getValbloq()).setCancelable(true);
                                }
                            } else {
                                builder.setTitle(String.format("%s: %s", getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_weblisttab)));
                                builder.setMessage((this.history.get(menuInfo.position)).getValbloq()).setCancelable(true);
                            }
                        } else {
                            builder.setTitle(String.format("%s: %s", getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_blacklisttab)));
                            builder.setMessage((this.history.get(menuInfo.position)).getValbloq()).setCancelable(true);
                        }
                        builder.create().show();
                    } catch (Exception e) {
                        try {
                            Log.d("Genio", e.toString());
                        } catch (Exception e2) {
                            return false;
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.history.get(position).getTipoFiltro();
        try {
            // A plain tap opens the same context menu as a long press, for the tapped row.
            openContextMenu(view);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so the ListView's registered context
        // menu still opens after any open menu is closed.
        try {
            closeContextMenu();
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // Only the load item is handled here. Its refresh is ignored when one is already running.
        if (id != R.id.mnuCargar) {
            return super.onOptionsItemSelected(item);
        }
        refreshHistory();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Undoes what onResume registered, so the listener does not fire while paused. A null
            // session makes this throw, and the catch absorbs it.
            unregisterForContextMenu(this.listView);
            syncSession.removeListener(syncListener);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.resumed = true;
            registerForContextMenu(this.listView);
            ToolbarUtils.fixToolbarLayout(this);
            // When already offline at resume, progress is shown here, because syncListener is
            // added only after this point.
            if (!NetworkMonitor.isOnline(this)) {
                this.progress.show();
            }
            this.syncSession.addListener(this.syncListener);
        } catch (Exception ex) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path shown here, so each one leaves with the same slide animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Holds the see-block item from the most recent context-menu build. It is replaced each time
     * the menu is created.
     */
    public MenuItem getSeeBlockItem() {
        return this.seeBlockItem;
    }

    public void setSeeBlockItem(MenuItem seeBlockItem) {
        this.seeBlockItem = seeBlockItem;
    }
}
