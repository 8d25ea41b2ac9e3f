/*
 * Shows the selected device's browsing history, read from a local HistoryStore and refreshed
 * through HistorySync2, and lets the user act on each row through a context menu. A sync starts
 * once the connection check passes or the sync service reports ready. When it succeeds,
 * loadHistory rebuilds the adapter from the store, and the syncing flag stops startSync from
 * beginning a second sync while one is running. Row actions (open, add to a filter list, show the
 * blocking rule, delete) update remote and local state and then call startSync so the list is
 * reloaded. The context menu and the sync listener are attached in onResume and detached in
 * onPause.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import com.pelrelio.sync.HistorySync2;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.util.ArrayList;

public class LastNavigationsActivity extends androidx.appcompat.app.AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BackKeyListener {
	// Variables
	private ArrayList<DataFilterHistory> history;
	private final int daysRange = 7;
	/**
	 * Used both as the type filter for HistoryStore.filterByTypes and as the group id of every
	 * context menu item; with its single value 0 the block-details item stays hidden.
	 */
	protected int[] groupIds = new int[] {
		0
	};
	private HistoryAdapter adapter;
	private ListView historyList;
	/**
	 * Created in onCreate only when a sync service exists; startSync shows it and the sync
	 * callbacks or loadHistory hide it.
	 */
	private WaitDialog loadingIndicator = null;
	private MenuItem loadItem;
	/**
	 * Lock overlay shown while the device is offline, from onResume and from connection changes.
	 */
	private WaitDialogHelper lockScreen = null;
	private MenuItem blockItem;
	/**
	 * Set in onResume; connection changes toggle the lock overlay only once this is true.
	 */
	private boolean resumed = false;
	private SyncService syncManager = null;
	private TextView titleView;
	/**
	 * Re-entry guard for startSync, cleared by either sync callback.
	 */
	private boolean syncing = false;
	ToolbarUtils.BarClickListener uiListener;
	SyncListener2 syncListener;

	{
		syncListener = new SyncListener2()
		{

			@Override
			public void onReady()
			{
				try
				{
					// Only when a device is selected does it refresh the title, run the next sync
					// task and start a history sync.
					if(ToolbarUtils.requireSelected(LastNavigationsActivity.this))
					{
						updateTitle();
						new SyncTask(LastNavigationsActivity.this, SyncMode.SELECTED).showNext(LastNavigationsActivity.this);
						LastNavigationsActivity.this.startSync();
					}
				}catch(Exception err){}
			}

			@Override
			public void onReset()
			{
				try
				{
					ToolbarUtils.showUnlinkDialog(LastNavigationsActivity.this, syncManager);
				}catch(Exception err){}
			}

			@Override
			public void onConnectionChanged(boolean isConnected)
			{
				try
				{
					// Offline shows the overlay, and reconnecting hides it; nothing happens before
					// the first onResume.
					if(LastNavigationsActivity.this.lockScreen != null && resumed)
					{
						if(!isConnected)
						{
							LastNavigationsActivity.this.lockScreen.show();
						}
						else LastNavigationsActivity.this.lockScreen.hide(true);
					}
				}catch(Exception err){}
			}
		};

		uiListener = new ToolbarUtils.BarClickListener()
		{
			@Override
			public void onInfoClick()
			{
				try
				{
					DeviceSelectDialog devDialog = new DeviceSelectDialog(LastNavigationsActivity.this);

					// With a single linked phone there is nothing to switch to, so the picker is
					// shown only for several.
					if(devDialog.hasMultiplePhones())
						devDialog.show();
				}catch(Exception e){}
			}

			@Override
			public void onTitleClick()
			{

			}
		};
	}

	/**
	 * Puts the stored name of the selected device into the toolbar; any failure leaves the title
	 * unchanged.
	 */
	private void updateTitle()
	{
		try
		{
			String phoneName = PreferenceStore.getInstance(this).getHijoNombre(SyncMode.SELECTED);
			ToolbarUtils.setBarText(LastNavigationsActivity.this, titleView, phoneName, false);

		}catch(Exception err) {}
	}

	private void startSync()
	{
		// A second call while a sync is in flight returns at once, so repeated taps on the load
		// item or several row actions start only one sync.
		if(syncing)
			return;

		syncing = true;

		loadingIndicator.show();

		HistorySync2.syncHistory(this, SyncMode.SELECTED, new SyncCallback()
		{
			@Override
			public void onFailure()
			{
				try
				{
					// On failure the list keeps its old rows; clearing the flag lets the next
					// request retry.
					syncing = false;
					loadingIndicator.hide(true);

				}catch(Exception err){}
			}

			@Override
			public void onSuccess()
			{
				try
				{
					syncing = false;

					// Rebuilds the list from the store that the sync just filled.
					loadHistory();

					// The indicator stays up for 4000 ms after the reload; loadHistory posts the
					// same delayed hide.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								loadingIndicator.hide(true);
							}catch(Exception err){}
						}
					}, 4000);
				}catch(Exception err){}
			}
		});

	}

	public void loadHistory()
	{
		try
		{
			HistoryStore hist;

			// The day count comes from DaysCache for the selected device, so the list spans
			// whatever range was last cached.
			hist = new HistoryStore(this, SyncMode.SELECTED, 0, DaysCache.getCachedDays(SyncMode.SELECTED));

			// With groupIds {0}, only entries of type 0 are kept.
			history = hist.filterByTypes(groupIds);

			// A new adapter is built each time, so any scroll position is lost on reload.
			adapter = new HistoryAdapter(this, history, groupIds[0]);

			historyList.setAdapter(adapter);

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					loadingIndicator.hide(true);
				}
			}, 4000);
		}catch(Exception err)
		{
			// On any load error the indicator is hidden at once instead of after the delay.
			loadingIndicator.hide(true);
		}
	}

	@Override
	public void onBackKey()
	{
		finish();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish so the slide animation replaces the default exit transition;
		// every exit path here goes through this method.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		finish();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		final AdapterView.AdapterContextMenuInfo info;
		final FilterListStore wl;
		final String url;

		try
		{
			// Items from other groups belong to other menus and are passed on as not handled.
			if(item.getGroupId() != this.groupIds[0])
				return false;

			// info.position is the row index in history, as both lists share order.
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

			switch(item.getItemId())
			{
				case R.id.mnuAbrir:
					url = this.history.get(info.position).getUrl().startsWith("http") ? this.history.get(info.position).getUrl() : String.format("http://%s",
                            this.history.get(info.position).getUrl()
                    );

					final Uri u = Uri.parse(url);

					final Intent i = new Intent(Intent.ACTION_VIEW, u);

					startActivity(i);

					return true;
				case R.id.mnuAddToWhiteList:
					try
					{
						// List type 0 here and 1 in the black list branch select which
						// FilterListStore is opened.
						wl = new FilterListStore(this, SyncMode.SELECTED, 0);
						// Lowercased and trimmed, so "  Site.COM " becomes "site.com"; an empty
						// value or one with an inner space is rejected below.
						url = this.history.get(info.position).getUrl().toLowerCase().trim();

						boolean isValid = !url.equals("");

						if(url.contains(" "))
							isValid = false;

						// An entry already in the list is skipped, so duplicates are never sent.
						if(isValid && !wl.contains(url))
						{
							ArrayList<String> lst = new ArrayList<>();
							lst.add(url.toLowerCase());
							// The remote add runs first; the local list is changed only in
							// onSuccess, so a failed request leaves both sides unchanged.
							FamilySync.addCategoryEntries(SyncMode.SELECTED, wl, null, lst, new SyncCallback()
							{
								@Override
								public void onFailure()
								{
								}

								@Override
								public void onSuccess()
								{
									wl.add(url);
									wl.save();

									// The resync reloads the rows after the list change.
									startSync();
								}
							});
						}
					}catch(Exception e){Log.d("LastNavigationsActivity", e.toString());}

					return true;
				case R.id.mnuAddToBlackList:
					try
					{
						wl = new FilterListStore(this, SyncMode.SELECTED, 1);
						url = this.history.get(info.position).getUrl().toLowerCase().trim();

						boolean isValid = !url.equals("");

						if(url.contains(" "))
							isValid = false;

						if(isValid && !wl.contains(url))
						{
							ArrayList<String> lst = new ArrayList<>();
							lst.add(url.toLowerCase());
							FamilySync.addCategoryEntries(SyncMode.SELECTED, wl, null, lst, new SyncCallback()
							{
								@Override
								public void onFailure()
								{
								}

								@Override
								public void onSuccess()
								{
									wl.add(url);
									wl.save();

									startSync();
								}
							});
						}
					}catch(Exception e){Log.d("LastNavigationsActivity", e.toString());}

					return true;
				case R.id.mnuVerBloq:
					try
					{
						androidx.appcompat.app.AlertDialog.Builder bldr = new androidx.appcompat.app.AlertDialog.Builder(this);

						// The filter type of the row picks the tab name in the title: 1 black
						// list, 2 web list, 3 URL list, each showing the blocked value as the
						// message.
						switch(this.history.get(info.position).getTipoFiltro())
						{
							case 1:
								bldr.setTitle(String.format("%s: %s",
                                        getString(R.string.internetPermissions_blockedwordtitle),
										getString(R.string.internetPermissions_blacklisttab)));
								bldr.setMessage(this.history.get(info.position).getValbloq()).setCancelable(true);
								break;
							case 2:
								bldr.setTitle(String.format("%s: %s",
                                        getString(R.string.internetPermissions_blockedwordtitle),
										getString(R.string.internetPermissions_weblisttab)));
								bldr.setMessage(this.history.get(info.position).getValbloq()).setCancelable(true);
								break;
							case 3:
								bldr.setTitle(String.format("%s: %s",
                                        getString(R.string.internetPermissions_blockedwordtitle),
										getString(R.string.internetPermissions_urllisttab)));
								bldr.setMessage(this.history.get(info.position).getValbloq()).setCancelable(true);
								break;
						}

						// For any other type the dialog is shown without title or message.
						bldr.create().show();
					}
					catch (Exception localException) {
						try {
							Log.d("Genio", localException.toString());
						} catch (Exception localException1) {
							return false;
						}
					}

					return true;
				case R.id.mnuDelete:
					// The confirmation reuses the new-entry dialog layout with its text field
					// hidden.
					final Dialog dialog = new Dialog(this);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.dialogo_nuevoregistro);

					TextView txtTitulo = (TextView)dialog.findViewById(R.id.txtTitulo);
					txtTitulo.setText(R.string.confirm);

					TextView txtMsg = (TextView)dialog.findViewById(R.id.txtMsg);
					txtMsg.setText(R.string.areyousure);

					EditText nuevoRegistro = (EditText)dialog.findViewById(R.id.nuevoRegistro);
					nuevoRegistro.setVisibility(View.GONE);

					ImageButton btnOk = (ImageButton)dialog.findViewById(R.id.btnOk);
					// The row is taken now, so a reload while the dialog is open can't change it.
					final DataFilterHistory h = LastNavigationsActivity.this.history.get(info.position);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
							// A fresh store is opened on confirm so the delete works on current
							// data, not the list loaded earlier.
							HistoryStore history = new HistoryStore(LastNavigationsActivity.this, SyncMode.SELECTED, 0, DaysCache.getCachedDays(SyncMode.SELECTED));

							// After the delete, the onSuccess callback starts a fresh sync so the
							// list reflects the change.
							HistorySync2.deleteHistoryEntry(LastNavigationsActivity.this, SyncMode.SELECTED, history, h, groupIds, new Toggle()
							{
								@Override
								public boolean onFailure()
								{
									return false;
								}

								@Override
								public void onSuccess()
								{
									try
									{
										startSync();
									}catch(Exception err){}
								}
							});
						}
					});
					ImageButton btnCancel = (ImageButton)dialog.findViewById(R.id.btnCancel);
					androidx.core.graphics.drawable.DrawableCompat.setTint(btnOk.getDrawable(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
					androidx.core.graphics.drawable.DrawableCompat.setTint(btnCancel.getDrawable(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.show();

					return true;
				default:
					return super.onContextItemSelected(item);
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null result means no sync service is available, and the rest of onCreate is skipped.
		this.syncManager = SyncService.requireInstance(this);

		this.lockScreen = new WaitDialogHelper(this, this);

		// The layout and views are only set up when a sync service exists. Without one, the
		// screen has finished and the rest is skipped.
		if(this.syncManager != null)
		{
			setContentView(R.layout.todo_tab);
			this.historyList = ((ListView)findViewById(R.id.listaHistorial));

			// Built here so that startSync and loadHistory, which call it without null checks,
			// only run after it exists.
			this.loadingIndicator = new WaitDialog(this, this);

			this.titleView = ToolbarUtils.setupTopBar(null, this, getString(R.string.analysis_browsinghistory), uiListener);

			// set toolbar title
			updateTitle();

			// The first sync and reload run only after the connection check succeeds; on failure
			// the local rows from loadHistory below remain.
			SyncUtils.checkConnection(this, new Toggle()
			{
				@Override
				public boolean onFailure()
				{
					return false;
				}

				@Override
				public void onSuccess()
				{
					LastNavigationsActivity.this.startSync();
					LastNavigationsActivity.this.loadHistory();
				}
			});

		}
		else return;

		this.history = new ArrayList();

		// Placeholder adapter with type 2 until loadHistory swaps in one built for groupIds[0].
		this.adapter = new HistoryAdapter(this, this.history, 2);

		this.historyList.setOnItemClickListener(this);
		this.historyList.setOnItemLongClickListener(this);
		this.historyList.setAdapter(this.adapter);

		// Shows cached rows right away, before any sync finishes.
		loadHistory();
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		PreferenceStore prefs = PreferenceStore.getInstance(this);

		// All items share groupIds[0], which onContextItemSelected checks before acting.
		menu.add(this.groupIds[0], R.id.mnuAbrir, 0, getString(R.string.analysis_opennav));
		MenuItem whiteList = menu.add(this.groupIds[0], R.id.mnuAddToWhiteList, 0, getString(R.string.analysis_addtowhitelist));
		MenuItem blackList = menu.add(this.groupIds[0], R.id.mnuAddToBlackList, 0, getString(R.string.analysis_addtoblacklist));
		MenuItem blockItem = menu.add(this.groupIds[0], R.id.mnuVerBloq, 0, getString(R.string.analysis_seeblock));
		menu.add(this.groupIds[0], R.id.mnuDelete, 0, getString(R.string.delete));

		setBlockItem(blockItem);

		// With groupIds[0] equal to 0 this takes the else branch and hides the block-details item.
		if (this.groupIds[0] > 0) {
			getBlockItem().setEnabled(true);
			getBlockItem().setVisible(true);
		} else {
			getBlockItem().setEnabled(false);
			getBlockItem().setVisible(false);
		}

		// When this preference is 0 the two list items are hidden, so only open and delete remain.
		if(prefs.getInternetPermsBtn4(SyncMode.SELECTED) == 0)
		{
			whiteList.setVisible(false);
			whiteList.setEnabled(false);
			blackList.setVisible(false);
			blackList.setEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_hist_internet, menu);

		// The shared menu layout has save and history items that this screen hides; only the load
		// item stays.
		menu.findItem(R.id.mnuGuardar).setVisible(false);
		menu.findItem(R.id.mnuHistorial).setVisible(false);
		MenuItem menuCargar = menu.findItem(R.id.mnuCargar);
		this.loadItem = menuCargar;
		menuCargar.setEnabled(true);

		androidx.core.graphics.drawable.DrawableCompat.setTint(this.loadItem.getIcon(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			this.loadingIndicator.hide(true);
		} catch (Exception localException) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		this.history.get(position).getTipoFiltro();

		try
		{
			// A short tap opens the same context menu as a long press, since the list is
			// registered for it in onResume.
			openContextMenu(view);
		} catch (Exception localException) {}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		try
		{
			// Returning false leaves the long press unconsumed, so the list still shows the
			// registered context menu.
			closeContextMenu();
		} catch (Exception localException) {}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != R.id.mnuCargar)
		{
			return super.onOptionsItemSelected(item);
		}

		// The load item starts a sync; the guard in startSync ignores it while one is running.
		startSync();

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// Undoes what onResume registered, so events reach only a visible screen.
			unregisterForContextMenu(this.historyList);
			syncManager.removeListener(syncListener);
		}catch(Exception err){}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			this.resumed = true;
			registerForContextMenu(this.historyList);
			ToolbarUtils.fixToolbarLayout(this);

			// The overlay is shown here because no connection-change event arrives for a state
			// that already exists.
			if (!NetworkMonitor.isOnline(this))
			{
				lockScreen.show();
			}

			syncManager.addListener(syncListener);
		}catch(Exception err)
		{
		}

	}

	/**
	 * Holds the block-details item from the most recent context menu.
	 */
	public MenuItem getBlockItem()
	{
		return this.blockItem;
	}

	public void setBlockItem(MenuItem blockItem)
	{
		this.blockItem = blockItem;
	}
}
