/*
 * Shows the selected device's recent blocked-history entries in a list and lets the parent act on
 * each entry through a context menu. onCreate requires a sync session, then loads entries from the
 * local HistoryStore and starts a server sync. startSync and loadBlockedHistory share the syncing
 * flag and the wait dialog. Menu actions open the URL, push it to the allow or block list through
 * FamilySync, show the blocked value, or delete the entry through HistorySync. Each successful
 * push or delete calls startSync, whose success reloads the list. The SyncService listener and the
 * list's context menu are attached in onResume and detached in onPause.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.internetperms.FilterListStore;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.DaysCache;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.HistorySync;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.util.ArrayList;

public class LastBlocksActivity extends AppCompatActivity
    implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        BackKeyListener {

  private ListView lstHistorial;
  /**
   * Rows currently shown. Context menu actions index this list by the menu's adapter position, so
   * it must be the same list the adapter holds.
   */
  private ArrayList<DataFilterHistory> historial;
  private HistoryAdapter adaptador;
  private TextView titulo;
  private MenuItem cargar;
  private MenuItem verbloq;

  /**
   * The whole array is passed as the entry types to filterByTypes. Its first value also serves as
   * the adapter type and as the group id of every context menu item, which onContextItemSelected
   * checks before acting.
   */
  protected int[] groupIds = {4, 1, 2, 3};

  ToolbarUtils.BarClickListener deviceListener =
      new ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() {}

        // Opens the device picker only when more than one phone is known. Errors are ignored so a
        // toolbar tap has no visible effect on failure.
        @Override
        public void onInfoClick() {
          // Devices
          try {
            DeviceSelectDialog dialog = new DeviceSelectDialog(LastBlocksActivity.this);
            if (dialog.hasMultiplePhones()) {
              dialog.show();
            }
          } catch (Exception err) {
          }
        }
      };

  private WaitDialog progressHelper = null;
  private WaitDialogHelper connectionHelper = null;
  /**
   * Stays false until the first onResume, so connection changes reported before then are dropped.
   */
  private boolean resumed = false;

  private SyncService syncSession = null;

  /**
   * Receives SyncService events only while registered, between onResume and onPause.
   */
  SyncListener2 syncListener =
      new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean isOnline) {
          try {
            if (connectionHelper == null || !resumed) {
              return;
            }
            if (!isOnline) {
              connectionHelper.show();
            } else {
              connectionHelper.hide(true);
            }
          } catch (Exception err) {
            // ignored
          }
        }

        @Override
        public void onReady() {
          try {
            // Nothing happens unless a child device is selected. When one is, the title is
            // refreshed, the next pending task is shown and a sync runs.
            if (ToolbarUtils.requireSelected(LastBlocksActivity.this)) {
              updateTitle();

              new SyncTask(LastBlocksActivity.this, SyncMode.SELECTED)
                  .showNext(LastBlocksActivity.this);
              startSync();
            }
          } catch (Exception err) {
          }
        }

        @Override
        public void onReset() {
          try {
            // The unlink dialog is shown with the current session.
            ToolbarUtils.showUnlinkDialog(LastBlocksActivity.this, syncSession);
          } catch (Exception err) {
          }
        }
      };

  /**
   * Puts the selected device's name from PreferenceStore into the toolbar title view.
   */
  private void updateTitle() {
    try {
      String parentName =
          PreferenceStore.getInstance(LastBlocksActivity.this).getHijoNombre(SyncMode.SELECTED);
      ToolbarUtils.setBarText(this, titulo, parentName, false);
    } catch (Exception err) {
    }
  }

  /**
   * Guards startSync against overlapping loads. It is set before the request and cleared in both
   * callbacks, so a failed sync doesn't block later ones.
   */
  private boolean syncing = false;

  private void startSync() {
    if (syncing) {
      return;
    }

    syncing = true;
    // progressHelper is set only when a session exists, so startSync depends on onCreate having
    // created it.
    progressHelper.show();

    HistorySync.loadHistory(
        LastBlocksActivity.this,
        SyncMode.SELECTED,
        new SyncCallback() {
          @Override
          public void onSuccess() {
            try {
              syncing = false;
              loadBlockedHistory();

              // The wait dialog stays up 4000 ms after the reload. loadBlockedHistory also
              // schedules its own delayed hide, so two hides run.
              Handler handler = new Handler();
              handler.postDelayed(
                  new Runnable() {
                    public void run() {
                      try {
                        progressHelper.hide(true);
                      } catch (Exception err) {
                      }
                    }
                  },
                  4000);
            } catch (Exception err) {
            }
          }

          @Override
          public void onFailure() {
            try {
              syncing = false;
              progressHelper.hide(true);
            } catch (Exception err) {
            }
          }
        });
  }

  /**
   * Rebuilds the list from local storage only, with no network call: entries of the selected
   * device within the cached day range, filtered by every type in groupIds. A fresh adapter
   * replaces the old one, so historial and the adapter share the same list.
   */
  public void loadBlockedHistory() {
    try {
      HistoryStore store =
          new HistoryStore(
              this,
              SyncMode.SELECTED,
              1,
              DaysCache.getCachedDays(SyncMode.SELECTED));

      historial = store.filterByTypes(groupIds);
      adaptador = new HistoryAdapter(this, historial, groupIds[0]);
      lstHistorial.setAdapter(adaptador);

      Handler handler = new Handler();
      handler.postDelayed(
          new Runnable() {
            public void run() {
              progressHelper.hide(true);
            }
          },
          4000);
    } catch (Exception e) {
      // On any failure the list is left as it was and the wait dialog is closed at once.
      progressHelper.hide(true);
    }
  }

  @Override
  public void onBackKey() {
    finish();
  }

  /**
   * The back key, the up arrow and the back press all go through here, so the slide-out animation
   * applies to each of them.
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
  public boolean onContextItemSelected(MenuItem item) {
    try {
      // Only items of this screen's group are handled. Items from other groups return false,
      // leaving them to another handler.
      if (item.getGroupId() == groupIds[0]) {
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
          case R.id.mnuAbrir:
            Uri url =
                Uri.parse(
                    historial.get(info.position).getUrl().startsWith("http")
                        ? historial.get(info.position).getUrl()
                        : String.format("http://%s", historial.get(info.position).getUrl()));
            startActivity(new Intent(Intent.ACTION_VIEW, url));
            return true;
          case R.id.mnuAddToWhiteList:
            try {
              // This branch uses the store with list index 0; the block-list branch uses index 1.
              final FilterListStore store = new FilterListStore(this, SyncMode.SELECTED, 0);
              // The URL is normalized before the checks and the push, so "  Foo.com " becomes
              // "foo.com". An empty result, one with an inner space, or one already in the store
              // is not pushed, and nothing else happens in those cases.
              final String url2 = historial.get(info.position).getUrl().toLowerCase().trim();
              boolean blockPush = !url2.equals("");
              if (url2.contains(" ")) {
                blockPush = false;
              }

              if (blockPush && !store.contains(url2)) {
                final ArrayList<String> list = new ArrayList<String>();
                list.add(url2);

                FamilySync.addCategoryEntries(
                    SyncMode.SELECTED,
                    store,
                    null,
                    list,
                    new SyncCallback() {
                      @Override
                      public void onSuccess() {
                        // The local list is changed only after the server push succeeds. On
                        // failure nothing is stored and an error is shown.
                        store.add(url2);
                        store.save();

                        startSync();
                      }

                      @Override
                      public void onFailure() {
                        Toast.makeText(LastBlocksActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                      }
                    });
              }
            } catch (Exception err) {
              Log.d("LastBlocksActivity", err.toString());
            }

            return true;
          // Same flow as the allow-list branch, but on the store with list index 1.
          case R.id.mnuAddToBlackList:
            try {

              final FilterListStore store = new FilterListStore(this, SyncMode.SELECTED, 1);
              final String url2 = historial.get(info.position).getUrl().toLowerCase().trim();
              boolean blockPush = !url2.equals("");
              if (url2.contains(" ")) {
                blockPush = false;
              }

              if (blockPush && !store.contains(url2)) {
                final ArrayList<String> list = new ArrayList<String>();
                list.add(url2.toLowerCase());

                FamilySync.addCategoryEntries(
                    SyncMode.SELECTED,
                    store,
                    null,
                    list,
                    new SyncCallback() {
                      @Override
                      public void onSuccess() {
                        store.add(url2);
                        store.save();

                        startSync();
                      }

                      @Override
                      public void onFailure() {
                        Toast.makeText(LastBlocksActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                      }
                    });
              }
            } catch (Exception err) {
              Log.d("LastBlocksActivity", err.toString());
            }

            return true;
          case R.id.mnuVerBloq:
            try {
              AlertDialog.Builder dialogo = new AlertDialog.Builder(this);

              // The title names the list that caused the block for filter types 1, 2 and 3, and
              // the message is the stored blocked value. For any other type the dialog opens
              // without a title or message.
              switch (historial.get(info.position).getTipoFiltro()) {
                case 1:
                  dialogo.setTitle(
                      String.format(
                          "%s: %s",
                          getString(R.string.internetPermissions_blockedwordtitle),
                          getString(R.string.internetPermissions_blacklisttab)));
                  dialogo
                      .setMessage(historial.get(info.position).getValbloq())
                      .setCancelable(true);
                  break;
                case 2:
                  dialogo.setTitle(
                      String.format(
                          "%s: %s",
                          getString(R.string.internetPermissions_blockedwordtitle),
                          getString(R.string.internetPermissions_weblisttab)));
                  dialogo
                      .setMessage(historial.get(info.position).getValbloq())
                      .setCancelable(true);
                  break;
                case 3:
                  dialogo.setTitle(
                      String.format(
                          "%s: %s",
                          getString(R.string.internetPermissions_blockedwordtitle),
                          getString(R.string.internetPermissions_urllisttab)));
                  dialogo
                      .setMessage(historial.get(info.position).getValbloq())
                      .setCancelable(true);
                  break;
              }

              dialogo.create().show();

            } catch (Exception err) {
              Log.d("Genio", err.toString());
            }
            return true;
          case R.id.mnuDelete:
            // The confirmation reuses the new-entry layout with its input field hidden.
            final Dialog dialogo = new Dialog(this);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            dialogo.setContentView(R.layout.dialogo_nuevoregistro);
            final TextView txtTitulo = (TextView) dialogo.findViewById(R.id.txtTitulo);
            txtTitulo.setText(R.string.confirm);
            final TextView txtMsg = (TextView) dialogo.findViewById(R.id.txtMsg);
            txtMsg.setText(R.string.areyousure);
            final EditText txtRegistro = (EditText) dialogo.findViewById(R.id.nuevoRegistro);
            txtRegistro.setVisibility(View.GONE);

            ImageButton btnOk = (ImageButton) dialogo.findViewById(R.id.btnOk);
            // The row is taken now, so a reload while the dialog is open can't change it.
            final DataFilterHistory entry = historial.get(info.position);
            btnOk.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    dialogo.dismiss();
                    // A fresh store with the same parameters as in loadBlockedHistory is passed to
                    // HistorySync.deleteHistory, along with the entry and the type list.
                    HistoryStore store =
                        new HistoryStore(
                            LastBlocksActivity.this,
                            SyncMode.SELECTED,
                            1,
                            DaysCache.getCachedDays(SyncMode.SELECTED));

                    HistorySync.deleteHistory(
                        LastBlocksActivity.this,
                        SyncMode.SELECTED,
                        store,
                        entry,
                        groupIds,
                        new Toggle() {

                          @Override
                          public void onSuccess() {
                            try {
                              // On success a sync runs, and its success reloads the list.
                              startSync();
                            } catch (Exception err) {
                            }
                          }

                          @Override
                          public boolean onFailure() {
                            return false;
                          }
                        });
                  }
                });
            ImageButton btnCancel = (ImageButton) dialogo.findViewById(R.id.btnCancel);
            DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(btnCancel.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));

            btnCancel.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    dialogo.dismiss();
                  }
                });
            dialogo.show();
            return true;
          default:
            return super.onContextItemSelected(item);
        }
      } else {
        return false;
      }
    } catch (Exception err) {
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Is Login required?
    syncSession = SyncService.requireInstance(this);
    // connectionHelper is created before the session check, so it exists even when the screen
    // returns early.
    connectionHelper = new WaitDialogHelper(this, this);
    // Without a session no views are set up: the screen has finished and the rest is skipped.
    if (syncSession != null) {
      setContentView(R.layout.bloqueadas_tab);
      this.lstHistorial = (ListView) findViewById(R.id.listaBloqueadas); // Obtiene la lista
      progressHelper = new WaitDialog(this, this);

      titulo =
          ToolbarUtils.setupTopBar(
              null,
              LastBlocksActivity.this,
              getString(R.string.analysis_lastblocks),
              deviceListener);

      // Labels
      updateTitle();

      // Only after the connection check succeeds are the wait dialog shown, a server sync started
      // and the local list reloaded.
      SyncUtils.checkConnection(
          this,
          new Toggle() {
            @Override
            public void onSuccess() {
              progressHelper.show();
              startSync();
              loadBlockedHistory();
            }

            @Override
            public boolean onFailure() {
              return false;
            }
          });
    } else return;

    // An empty list with adapter type 2 is attached first. loadBlockedHistory then replaces it
    // with the filtered data and an adapter of type groupIds[0].
    historial = new ArrayList<DataFilterHistory>();
    adaptador = new HistoryAdapter(this, historial, 2);
    lstHistorial.setOnItemClickListener(this);
    lstHistorial.setOnItemLongClickListener(this);
    lstHistorial.setAdapter(adaptador);

    loadBlockedHistory();
  }

  /**
   * Every item joins group groupIds[0], which onContextItemSelected requires. The allow-list and
   * block-list items appear only when getInternetPermsBtn4 is non-zero. The see-block item is
   * always hidden and disabled, and is kept in verbloq.
   */
  @Override
  public void onCreateContextMenu(
      ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    PreferenceStore store = PreferenceStore.getInstance(this);

    menu.add(
        groupIds[0], R.id.mnuAbrir, 0, getString(R.string.analysis_opennav));
    MenuItem whiteList =
        menu.add(
            groupIds[0],
            R.id.mnuAddToWhiteList,
            0,
            getString(R.string.analysis_addtowhitelist));
    MenuItem blackList =
        menu.add(
            groupIds[0],
            R.id.mnuAddToBlackList,
            0,
            getString(R.string.analysis_addtoblacklist));
    verbloq =
        menu.add(
            groupIds[0],
            R.id.mnuVerBloq,
            0,
            getString(R.string.analysis_seeblock));
    menu.add(groupIds[0], R.id.mnuDelete, 0, getString(R.string.delete));

    boolean internet = store.getInternetPermsBtn4(SyncMode.SELECTED) != 0;
    whiteList.setVisible(internet);
    whiteList.setEnabled(internet);
    blackList.setVisible(internet);
    blackList.setEnabled(internet);
    getSeeBlockItem().setEnabled(false);
    getSeeBlockItem().setVisible(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Save and history are hidden, leaving the reload item, which starts a sync.
    getMenuInflater().inflate(R.menu.menu_hist_internet, menu);
    menu.findItem(R.id.mnuGuardar).setVisible(false);
    menu.findItem(R.id.mnuHistorial).setVisible(false);
    cargar = menu.findItem(R.id.mnuCargar);
    cargar.setEnabled(true);
    DrawableCompat.setTint(cargar.getIcon(), ContextCompat.getColor(this, R.color.colorPrimary));

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // If onCreate returned early, progressHelper is null, and the try absorbs the resulting
      // exception.
      progressHelper.hide(true);
    } catch (Exception err) {
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    switch (historial.get(position).getTipoFiltro()) {
      case 1:
      case 2:
      case 3:
        break;
    }
    try {
      // A tap opens the same context menu as a long press. This works only while the list is
      // registered for context menus, between onResume and onPause.
      openContextMenu(view);
    } catch (Exception err) {
    }
  }

  /**
   * Any open context menu is closed first. Returning false leaves the long press unconsumed, so
   * the list then shows its registered context menu.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      closeContextMenu();
    } catch (Exception err) {
    }

    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.mnuCargar:
        // Repeated taps during a running sync are ignored because of the syncing flag.
        startSync();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    try {
      // Undoes the registrations made in onResume, so neither the context menu nor sync events
      // reach a paused screen.
      unregisterForContextMenu(lstHistorial);
      syncSession.removeListener(syncListener);

    } catch (Exception err) {
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      resumed = true;

      registerForContextMenu(lstHistorial);
      ToolbarUtils.fixToolbarLayout(this);
      // When the device is already offline, the connection dialog is shown right away instead of
      // waiting for a change event.
      if (!NetworkMonitor.isOnline(this)) {
        connectionHelper.show();
      }

      syncSession.addListener(syncListener);
    } catch (Exception err) {
    }
  }

  /**
   * Returns the see-block item from the last context menu built, or null before any menu has been
   * built.
   */
  public MenuItem getSeeBlockItem() {
    return verbloq;
  }

  public void setSeeBlockItem(MenuItem verbloq) {
    this.verbloq = verbloq;
  }
}
