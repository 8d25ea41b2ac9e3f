/*
 * Lets a parent choose how the selected child device may use the internet, and edit the lists that
 * go with that choice. refreshList builds a grid of mode buttons from the flags in
 * PreferenceStore. Tapping a button sends the new mode through one of the apply*Mode methods, and
 * every send ends by re-enabling the grid, resetting clickBusy and calling onSyncStop. onSyncStop
 * closes the wait dialog and reloads the visible list tab. The grid and clickBusy together act as
 * a one-send-at-a-time lock; waitDialog belongs to showWaitDialog and dismissWaitDialog. onResume
 * and onPause add and remove the connection listener, and onDestroy removes the sync listeners.
 */
package com.pelrelio.parent.internetperms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.devices.MenuAdapter;
import com.pelrelio.parent.lists.BlacklistFragment;
import com.pelrelio.parent.lists.ListTabFragment;
import com.pelrelio.parent.lists.UrlListFragment;
import com.pelrelio.parent.lists.WhitelistFragment;
import com.pelrelio.parent.lists.WordListFragment;
import com.pelrelio.parent.planner.PlannerActivity;
import com.pelrelio.parent.planner.PlannerGrid;
import com.pelrelio.parent.pleaselisten.PleaseListenActivity;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.HelpOverlayView;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.FilterSync;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

/**
 * The activity is passed as the listener to FilterSync and FamilySync, and handles item clicks for
 * both the mode grid and the categories dialog list, so each callback here can be reached from
 * either sync class or either view.
 */
public class InternetPermsActivity extends androidx.appcompat.app.AppCompatActivity implements SyncListener, AdapterView.OnItemClickListener, BackKeyListener, ResultCallback
{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TabsAdapter pagerAdapter = null;
	private TextView barText;
	private TextView titleText;
	/**
	 * These buttons are static, so every instance shares them and they hold the views from
	 * whichever instance ran onCreate last; other classes can reach them through the class name.
	 */
	public static FloatingActionButton addButton;
	public static FloatingActionButton favButton;
	public static FloatingActionButton editFavButton;

	/**
	 * The buttons map to these values as follows: block (Btn1) gives modeC = 2, free (Btn2) gives
	 * modeA = 0 and school (Btn3) gives modeB = 1; custom (Btn4) uses the literal 3 throughout.
	 */
	private final int modeA = 0;
	private final int modeB = 1;
	private final int modeC = 2;
	private GridView gridView;
	private ArrayList<Elementos> elements;
	private PlannerGrid scheduleHelper;
	private MenuAdapter scheduleAdapter;
	private LinearLayout touchLayout;
	private Dialog waitDialog;
	private SyncService syncManager;
	private WaitDialogHelper waitHelper;
	private boolean isResumed;
	private LinearLayout yourFilterLayout;
	private LinearLayout infoLayout;
	private TextView titleFilterText;
	private TextView schoolFilterText;
	private LinearLayout schoolFilterLayout;
	private ListView categoriesList;
	private ArrayList<CategoriesItem> categoryItems;
	private CategoriesAdapter categoriesAdapter;
	private TextView categoriesText;
	private LinearLayout categoriesLayout;
	private WaitDialog connectionHelper;
	private TextView toolbarTitle;
	/**
	 * The list tab to reload after a sync. It is set through setCurrentFragment and read by
	 * onSyncStop and refreshList; while it is null, nothing is reloaded.
	 */
	private ListTabFragment currentFragment = null;
	private String whitelistTitle = "";
	private String blacklistTitle = "";
	private String weblistTitle = "";
	private String urllistTitle = "";
	private LinearLayout filterAndCatsLayout;
	private View divider;
	/**
	 * Zero means no mode send is in flight. onItemClick raises it before a send, and every
	 * completion path sets it back to 0 together with gridView.setEnabled(true).
	 */
	private int clickBusy = 0;
	private LinearLayout buttonsLayout;
	private TextView rightNotification;
	private TextView leftNotification;
	private LinearLayout notificationLayout;
	private View baseLayout = null;

	/**
	 * Registered in onResume and removed in onPause, so these callbacks only arrive while the
	 * activity is in the foreground. Each callback swallows its own exceptions.
	 */
	SyncListener2 syncStateListener = new SyncListener2()
	{
		@Override
		public void onConnectionChanged(boolean online)
		{
			try
			{
				// isResumed is checked again because a change can still be delivered between
				// onPause starting and the listener being removed.
				if (InternetPermsActivity.this.waitHelper != null && InternetPermsActivity.this.isResumed)
				{
					if (!online)
					{
						InternetPermsActivity.this.waitHelper.show();
					} else
					{
						InternetPermsActivity.this.waitHelper.hide(true);
					}
				}
			} catch (Exception e)
			{
			}
		}

		@Override
		public void onReset()
		{
			try
			{
				ToolbarUtils.showUnlinkDialog(InternetPermsActivity.this, InternetPermsActivity.this.syncManager);
			} catch (Exception e)
			{
			}
		}

		@Override
		public void onReady()
		{
			try
			{
				// Nothing below runs unless requireSelected passes. When it does, the planner grid
				// is rebuilt and the sync listeners are registered again for the selected device
				// before checkPendingMode re-sends any pending mode.
				if (ToolbarUtils.requireSelected(InternetPermsActivity.this))
				{
					showProfileName();
					scheduleHelper = new PlannerGrid(InternetPermsActivity.this,SyncMode.SELECTED);

					FilterSync.addListener(InternetPermsActivity.this,SyncMode.SELECTED,InternetPermsActivity.this);
					FamilySync.registerListener(InternetPermsActivity.this,SyncMode.SELECTED, InternetPermsActivity.this);
					new SyncTask(InternetPermsActivity.this,SyncMode.SELECTED).showNext(InternetPermsActivity.this);

					checkPendingMode();
				}
			} catch (Exception e)
			{
			}
		}
	};

	/**
	 * Writes the selected device's stored name into the toolbar title view that onCreate got back
	 * from ToolbarUtils.setupTopBar. Failures are ignored, so a missing name leaves the title as
	 * it was.
	 */
	private void showProfileName()
	{
		try
		{
			String selectedName = PreferenceStore.getInstance(InternetPermsActivity.this).getHijoNombre(SyncMode.SELECTED);
			ToolbarUtils.setBarText(InternetPermsActivity.this, toolbarTitle, selectedName, false);
		} catch (Exception e)
		{
		}
	}

	ToolbarUtils.BarClickListener helpListener = new ToolbarUtils.BarClickListener()
	{
		@Override
		public void onTitleClick()
		{
			try
			{
				PreferenceStore S = PreferenceStore.getInstance(InternetPermsActivity.this);
				// This uses the same test as refreshList, which shows the free button only when
				// getDevicesFilterPerms is 0, so the help banner matches the buttons on screen.
				if (S.getDevicesFilterPerms(SyncMode.SELECTED) == 0)
				{
					ToolbarUtils.createBanner(InternetPermsActivity.this, 64, R.array.help_config_4btns, new HelpOverlayView.OnOverlayClickListener()
					{
						@Override
						public void onClick(HelpOverlayView view)
						{

						}
					});
				} else
				{
					ToolbarUtils.createBanner(InternetPermsActivity.this, 64, R.array.help_config_2btns, new HelpOverlayView.OnOverlayClickListener()
					{
						@Override
						public void onClick(HelpOverlayView view)
						{

						}
					});
				}

			} catch (Exception ignored)
			{
			}
		}

		@Override
		public void onInfoClick()
		{
			try
			{
				DeviceSelectDialog dialog = new DeviceSelectDialog(InternetPermsActivity.this);
				// With only one phone there is nothing to choose, so the dialog is built but never
				// shown.
				if (dialog.hasMultiplePhones())
				{
					dialog.show();
				}
			} catch (Exception e1)
			{
			}
		}
	};

	/**
	 * Fetches the device's home filter so the custom mode is sent with the family uid and school
	 * filter; every callback ends by releasing the grid and calling onSyncStop.
	 */
	private void reloadFilter(final int iFilter, final int iAndroid)
	{
		FamilyCloudApi.fetchDeviceHomeFilter(InternetPermsActivity.this, SyncMode.SELECTED, new FamilyCloudApi.HomeProfileCallback()
		{
			@Override
			public void onProfile(Context T, String familyUid, ArrayList<MarkersItem> markers, ArrayList<String> keywords, String language, String schoolFilter, int filterCount)
			{
				// buildFilterMap gets the fetched family uid and school filter, with an empty
				// second argument; the fifth argument passed to applyAgeMode is 1, the same value
				// applySchoolMode uses.
				Map<String,Object> familyMap = FamilySync.buildFilterMap(familyUid,"",schoolFilter);

				FamilySync.applyAgeMode(InternetPermsActivity.this,SyncMode.SELECTED,iFilter,iAndroid,1, familyMap, new Toggle()
				{
					@Override
					public boolean onFailure()
					{
						gridView.setEnabled(true);
						clickBusy = 0;
						onSyncStop();
						return false;
					}

					@Override
					public void onSuccess()
					{
						// onSuccess waits 500 ms before releasing the grid, while onFailure releases
						// it at once and returns false.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								clickBusy = 0;
								gridView.setEnabled(true);
								onSyncStop();
							}
						}, 500);
					}
				});
			}

			@Override
			public void onLimitReached()
			{
				// When the limit is reached, no fetched values are available, so the map is built
				// from SyncMode.SELECTED with two empty strings, as applyFreeMode and
				// applyBlockMode do, and the custom mode is still sent.
				Map<String,Object> familyMap = FamilySync.buildFilterMap(SyncMode.SELECTED,"","");
				FamilySync.applyAgeMode(InternetPermsActivity.this,SyncMode.SELECTED,iFilter,iAndroid,1, familyMap, new Toggle()
				{
					@Override
					public boolean onFailure()
					{
						gridView.setEnabled(true);
						clickBusy = 0;
						onSyncStop();
						return false;
					}

					@Override
					public void onSuccess()
					{
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								clickBusy = 0;
								gridView.setEnabled(true);
								onSyncStop();
							}
						}, 500);
					}
				});
			}

			@Override
			public void onFailure()
			{
				gridView.setEnabled(true);
				clickBusy = 0;
				onSyncStop();
			}
		});
	}

	/**
	 * Sends the custom mode. When filter perms are 0 and the school filter is off for this mode,
	 * it sends at once with an empty-valued map. Otherwise it goes through reloadFilter so that
	 * the school filter fetched from the cloud is included. The first argument is the mode active
	 * before the tap; the second is the target.
	 */
	private void applyFilterMode(final int iFilter, final int iAndroid)
	{
		PreferenceStore S = PreferenceStore.getInstance(InternetPermsActivity.this);
		if (S.getDevicesFilterPerms(SyncMode.SELECTED) == 0 && !S.isSchoolFilterForYourFilter(SyncMode.SELECTED))
		{
			Map<String,Object> familyMap = FamilySync.buildFilterMap(SyncMode.SELECTED,"","");
			FamilySync.applyAgeMode(InternetPermsActivity.this,SyncMode.SELECTED,iFilter,iAndroid,1, familyMap, new Toggle()
			{
				@Override
				public boolean onFailure()
				{
					gridView.setEnabled(true);
					clickBusy = 0;
					onSyncStop();
					return false;
				}

				@Override
				public void onSuccess()
				{
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clickBusy = 0;
							gridView.setEnabled(true);
							onSyncStop();
						}
					}, 500);
				}
			});
		}else{
			reloadFilter(iFilter,iAndroid);
		}
	}

	/**
	 * Same as the direct branch of applyFilterMode, except the fifth argument to applyAgeMode is 0
	 * instead of 1.
	 */
	private void applyFreeMode(final int iFilter, final int iAndroid)
	{
		Map<String,Object> familyMap = FamilySync.buildFilterMap(SyncMode.SELECTED,"","");
		FamilySync.applyAgeMode(InternetPermsActivity.this,SyncMode.SELECTED,iFilter,iAndroid,0, familyMap, new Toggle()
		{
			@Override
			public boolean onFailure()
			{
				gridView.setEnabled(true);
				clickBusy = 0;
				onSyncStop();
				return false;
			}

			@Override
			public void onSuccess()
			{
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickBusy = 0;
						gridView.setEnabled(true);
						onSyncStop();
					}
				}, 500);
			}
		});
	}

	/*
	 * Función para aplicar filtro escólar + configuración
	 */
	private void applySchoolMode(final int iFilter, final int iAndroid)
	{
		// Unlike reloadFilter, this fetches the full home profile. buildProfileMap packs the
		// markers, keywords, language, school filter, filter count and iAndroid into the map that
		// is sent.
		FamilyCloudApi.fetchDeviceHomeProfile(InternetPermsActivity.this, SyncMode.SELECTED, new FamilyCloudApi.HomeProfileCallback()
		{
			@Override
			public void onProfile(Context T, String familyUid, ArrayList<MarkersItem> markers, ArrayList<String> keywords, String language, String schoolFilter, int filterCount)
			{
				Map<String,Object> familyMap = FamilySync.buildProfileMap(InternetPermsActivity.this, familyUid,markers,keywords,language,schoolFilter,filterCount,iAndroid);
				FamilySync.applyAgeMode(InternetPermsActivity.this,SyncMode.SELECTED,iFilter,iAndroid,1, familyMap, new Toggle()
				{
					@Override
					public boolean onFailure()
					{
						gridView.setEnabled(true);
						clickBusy = 0;
						onSyncStop();
						return false;
					}

					@Override
					public void onSuccess()
					{
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								clickBusy = 0;
								gridView.setEnabled(true);
								onSyncStop();
							}
						}, 500);
					}
				});
			}

			@Override
			public void onLimitReached()
			{
				// The dialog is built on the UI thread because this callback does not assume it is
				// running there; if the activity is finishing, no dialog is shown.
				if (!isFinishing())
				{
					InternetPermsActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							final Dialog dialog = new Dialog(InternetPermsActivity.this);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.dialog_message);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setCancelable(true);
							TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
							txtMsg.setText(getString(R.string.settings_nofilter));
							ImageButton btnOk = (ImageButton) dialog.findViewById(R.id.btnOk);
							androidx.core.graphics.drawable.DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(InternetPermsActivity.this, R.color.colorPrimary));
							// Tapping OK runs the release steps and then dismiss, which fires the
							// dismiss listener and runs them a second time. The steps only set
							// state, and dismissWaitDialog's null check turns the second dismiss
							// into a no-op.
							btnOk.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									clickBusy = 0;
									gridView.setEnabled(true);
									onSyncStop();
									dialog.dismiss();
								}
							});
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									clickBusy = 0;
									gridView.setEnabled(true);
									onSyncStop();
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
				}
			}

			@Override
			public void onFailure()
			{
				gridView.setEnabled(true);
				clickBusy = 0;
				onSyncStop();
			}
		});
	}

	/**
	 * Sends the block mode; the fifth argument to applyAgeMode is 2, and the map is built from
	 * SyncMode.SELECTED with empty strings.
	 */
	private void applyBlockMode(final int iFilter, final int iAndroid)
	{
		Map<String,Object> familyMap = FamilySync.buildFilterMap(SyncMode.SELECTED,"","");
		FamilySync.applyAgeMode(InternetPermsActivity.this,SyncMode.SELECTED,iFilter,iAndroid,2, familyMap, new Toggle()
		{
			@Override
			public boolean onFailure()
			{
				gridView.setEnabled(true);
				clickBusy = 0;
				onSyncStop();
				return false;
			}

			@Override
			public void onSuccess()
			{
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickBusy = 0;
						gridView.setEnabled(true);
						onSyncStop();
					}
				}, 500);
			}
		});
	}

	/**
	 * The field is set to null after dismissing so the next showWaitDialog builds a new dialog and
	 * onSyncStop does not dismiss it twice.
	 */
	private void dismissWaitDialog()
	{
		try
		{
			if (waitDialog != null)
			{
				waitDialog.dismiss();
				waitDialog = null;
			}
		} catch (Exception ignored)
		{
		}
	}

	/**
	 * Re-sends whichever mode its flag marks as active, checking Btn1 to Btn4 in order so that the
	 * first flag set wins. For example, if only Btn4 is 1, it calls applyFilterMode(3,3). Here the
	 * previous mode and the target are the same value.
	 */
	private void restoreSelectedMode()
	{
		PreferenceStore S = PreferenceStore.getInstance(this);
		if (S.getInternetPermsBtn1(SyncMode.SELECTED) == 1)
		{
			applyBlockMode(modeC,2);
		} else if (S.getInternetPermsBtn2(SyncMode.SELECTED) == 1)
		{
			applyFreeMode(modeA,modeA);
		} else if (S.getInternetPermsBtn3(SyncMode.SELECTED) == 1)
		{
			applySchoolMode(modeB,1);
		} else if (S.getInternetPermsBtn4(SyncMode.SELECTED) == 1)
		{
			applyFilterMode(3,3);
		}
	}

	/**
	 * Adds the four list fragments in a fixed order: whitelist, blacklist, word list, URL list.
	 * Positions 0 to 3 in the tab and page listeners in onCreate depend on this order to pick each
	 * title.
	 */
	private void setupPager(ViewPager V)
	{
		pagerAdapter = new TabsAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new WhitelistFragment(), getString(R.string.internetPermissions_whitelisttab));
		pagerAdapter.addFragment(new BlacklistFragment(), getString(R.string.internetPermissions_blacklisttab));
		pagerAdapter.addFragment(new WordListFragment(), getString(R.string.internetPermissions_weblisttab));
		pagerAdapter.addFragment(new UrlListFragment(), getString(R.string.internetPermissions_urllisttab));
		V.setAdapter(pagerAdapter);
	}

	/**
	 * Does nothing unless isResumed is true, because a dialog cannot be shown on a paused or
	 * stopped window. Any dialog already open is dismissed first, so at most one is on screen. The
	 * dialog cannot be cancelled by the user, so only dismissWaitDialog, called through
	 * onSyncStop, onSyncStart or onDestroy, closes it.
	 */
	private void showWaitDialog()
	{
		try
		{
			if (isResumed)
			{
				if (waitDialog != null)
				{
					waitDialog.dismiss();
				}
				waitDialog = new Dialog(this);
				waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				waitDialog.setContentView(R.layout.dialog_waitnetwork);
				TextView txt = (TextView) waitDialog.findViewById(R.id.txtMsg);
				txt.setText(getString(R.string.mensDialogProgressLoad));
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Handles a change in the device's filter permissions that has not been applied yet. The flag
	 * is cleared before anything is sent, so a later call, for example another onReady, does not
	 * send the mode again. Nothing happens when filter perms are 0.
	 */
	private void checkPendingMode()
	{
		try
		{
			PreferenceStore S = PreferenceStore.getInstance(this);
			if (S.getDevicesFilterPermsChange(SyncMode.SELECTED))
			{
				S.setDevicesFilterPermsChange(SyncMode.SELECTED,false);

				if (S.getDevicesFilterPerms(SyncMode.SELECTED) != 0)
				{
					// onError only opens the wait dialog; skipping it when one is already showing
					// keeps the existing dialog instead of replacing it.
					if (waitDialog == null || !waitDialog.isShowing())
					{
						InternetPermsActivity.this.onError();
					}

					// The current mode comes from the first button flag set, in Btn1 to Btn4
					// order. If no flag is set, mode stays -1, which no case matches, so nothing
					// is sent. For example, Btn2 = 1 gives mode 0 and the call
					// applyFilterMode(0,3).
					int mode = -1;

					if (S.getInternetPermsBtn1(SyncMode.SELECTED) == 1)
					{
						mode = modeC;
					} else if (S.getInternetPermsBtn2(SyncMode.SELECTED) == 1)
					{
						mode = modeA;
					} else if (S.getInternetPermsBtn3(SyncMode.SELECTED) == 1)
					{
						mode = modeB;
					}
					else if (S.getInternetPermsBtn4(SyncMode.SELECTED) == 1)
					{
						mode = 3;
					}

					// Only the free and custom modes are re-sent here, both through applyFilterMode
					switch (mode)
					{
					// modeA is allowed as a case label because a final int field initialised with
					// a constant expression is a compile-time constant in Java.
					case modeA:
					case 3:
						applyFilterMode(mode,3);
						break;
					}
				}

			}

		} catch (Exception E)
		{
			// Any exception while reading flags or sending closes the wait dialog through
			// onSyncStop.
			InternetPermsActivity.this.onSyncStop();
		}
	}

	/**
	 * The fragment and title lists are filled only through addFragment, so index i of each always
	 * belongs to the same tab. getItem hands back the instances created in setupPager rather than
	 * creating new ones.
	 */
	public static class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter
	{
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabsAdapter(FragmentManager _fm)
		{
			// The 1 passed to FragmentPagerAdapter selects the behaviour where only the current
			// fragment is resumed.
			super(_fm, 1);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}
	}

	/**
	 * The shared end point of every send path, and also a SyncListener callback. It can be called
	 * from any thread, so the work is posted to the UI thread. It reloads the visible list tab and
	 * closes the wait dialog; if the activity is finishing, it does nothing.
	 */
	@Override
	public void onSyncStop()
	{
		try
		{
			if (!isFinishing())
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (pagerAdapter != null)
							{
								if (currentFragment != null)
								{
									currentFragment.reloadItems();
								}
							}
							dismissWaitDialog();
						} catch (Exception E)
						{
							Log.e("Inp", E.toString());
						}
					}
				});
			}
		} catch (Exception E)
		{
		}
	}

	@Override
	public void onBackKey()
	{
		finish();
	}

	/**
	 * Called by the sync side when data changes. The grid is rebuilt on the UI thread through
	 * refreshList, and exceptions are logged instead of thrown.
	 */
	@Override
	public void onRefresh()
	{
		try
		{
			if (!isFinishing())
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							refreshList();
						} catch (Exception E)
						{
							Log.e("Int", E.toString());
						}
					}
				});
			}
		} catch (Exception E)
		{
		}
	}

	/**
	 * Forwards the added entries to FamilySync.addCategoryEntries with a null last argument and
	 * always returns false.
	 */
	@Override
	public boolean onRulesAdded(Dialog B, String rulesFile, int listID, FilterListStore listBlock,FilterListStore listAllow, ArrayList<String> addedContent)
	{
		FamilySync.addCategoryEntries(rulesFile,listBlock,listAllow,addedContent,null);
		return false;
	}

	@Override
	public boolean onConfirmed(String rulesFile, int listID, FilterListStore listBlock, FilterListStore listAllow,ArrayList<String> addedContent)
	{
		FamilySync.updateCategory(InternetPermsActivity.this,rulesFile,listBlock,listAllow,addedContent);
		return false;
	}

	/**
	 * Rebuilds the screen from the stored flags. Planner entries are loaded only when the planner
	 * is enabled. If the planner sets a mode of use for the current weekday and hour, the buttons
	 * are hidden and a scheduler notice is shown instead. Otherwise the grid gets block, free
	 * (only when filter perms are 0), school and custom, each holding its stored state. For
	 * example, filter perms 0 gives four items in four columns, and any other value gives three
	 * items in three columns.
	 */
	@SuppressLint("ResourceAsColor")
	public void refreshList()
	{
		PreferenceStore S = PreferenceStore.getInstance(this);
		elements.clear();

		ArrayList<String> entriesArray = PlannerActivity.isPlannerEnabled(this) ? S.getPlannerForGenioraList(SyncMode.SELECTED) : new ArrayList<>();

		scheduleHelper.loadEntries(entriesArray);

		int dayOfWeek = PleaseListenActivity.getDayOfWeekIndex();
		int timeOfDay = PleaseListenActivity.getCurrentHour();

		if (!scheduleHelper.hasModeOfUse(dayOfWeek,timeOfDay))
		{
			notificationLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);

			elements.add(new Elementos(getString(R.string.internetPermissionsBtn1), R.drawable.mainmenu_navigationmodes_old, S.getInternetPermsBtn1(SyncMode.SELECTED)));
			if (S.getDevicesFilterPerms(SyncMode.SELECTED) == 0)
			{
				elements.add(new Elementos(getString(R.string.internetPermissionsBtn2), R.drawable.navigationmodes_mode_free, S.getInternetPermsBtn2(SyncMode.SELECTED)));
			}
			elements.add(new Elementos(getString(R.string.internetPermissionsBtn3), R.drawable.navigationmodes_mode_school, S.getInternetPermsBtn3(SyncMode.SELECTED)));
			elements.add(new Elementos(getString(R.string.internetPermissionsBtn4), R.drawable.navigationmodes_custom_mode, S.getInternetPermsBtn4(SyncMode.SELECTED)));

			// The caption shows the first active mode in Btn1 to Btn4 order, or "-" when no flag
			// is set.
			if (S.getInternetPermsBtn1(SyncMode.SELECTED) == 1)
			{
				titleFilterText.setText(getString(R.string.internetPermissionsBtn1));
			} else if (S.getInternetPermsBtn2(SyncMode.SELECTED) == 1)
			{
				titleFilterText.setText(getString(R.string.internetPermissionsBtn2));
			} else if (S.getInternetPermsBtn3(SyncMode.SELECTED) == 1)
			{
				titleFilterText.setText(getString(R.string.internetPermissionsBtn3));
			} else if (S.getInternetPermsBtn4(SyncMode.SELECTED) == 1)
			{
				titleFilterText.setText(getString(R.string.internetPermissionsBtn4));
			} else
			{
				titleFilterText.setText("-");
			}

			// A non-empty stored school filter marks the school-filter row as active with the
			// accent colour; an empty one greys it out.
			if (!S.getFamilySchoolFilter(SyncMode.SELECTED).equalsIgnoreCase(""))
			{
				schoolFilterText.setText(getString(R.string.internetPermissions_plusschoolfilteract));
				// From API 23, getColor resolves the resource; below it, the resources do.
				if (Build.VERSION.SDK_INT >= 23)
				{
					schoolFilterText.setTextColor(getColor(R.color.colorAccent));
				} else
				{
					schoolFilterText.setTextColor(getResources().getColor(R.color.colorAccent));
				}
				schoolFilterLayout.setActivated(true);
			} else
			{
				schoolFilterText.setText(getString(R.string.internetPermissions_plusschoolfilter));
				if (Build.VERSION.SDK_INT >= 23)
				{
					schoolFilterText.setTextColor(getColor(R.color.grey_400));
				} else
				{
					schoolFilterText.setTextColor(getResources().getColor(R.color.grey_400));
				}
				schoolFilterLayout.setActivated(false);
			}

			// List id 4 is the same store that openBlackCategories edits, so the categories row
			// turns active once at least one category is saved there.
			FilterListStore store = new FilterListStore(this,SyncMode.SELECTED,4);
			if (store.getList().size() == 0)
			{
				categoriesText.setText(getString(R.string.internetPermissions_categoriesnone));
				if (Build.VERSION.SDK_INT >= 23)
				{
					categoriesText.setTextColor(getColor(R.color.grey_400));
				} else
				{
					categoriesText.setTextColor(getResources().getColor(R.color.grey_400));
				}
				categoriesLayout.setActivated(false);
			} else
			{
				categoriesText.setText(getString(R.string.internetPermissions_categories));
				if (Build.VERSION.SDK_INT >= 23)
				{
					categoriesText.setTextColor(getColor(R.color.colorAccent));
				} else
				{
					categoriesText.setTextColor(getResources().getColor(R.color.colorAccent));
				}
				categoriesLayout.setActivated(true);
			}

			if (S.getDevicesFilterPerms(SyncMode.SELECTED) == 0)
			{
				gridView.setNumColumns(4);
			} else
			{
				gridView.setNumColumns(3);
			}

			// The add button and your-filter panel appear only when the custom mode is active. The
			// favourites button is only ever hidden here.
			if (S.getInternetPermsBtn4(SyncMode.SELECTED) == 1)
			{
				yourFilterLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			} else
			{
				yourFilterLayout.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				favButton.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
			}
		} else
		{
			infoLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
			yourFilterLayout.setVisibility(View.GONE);
			notificationLayout.setVisibility(View.VISIBLE);
			leftNotification.setText(getString(R.string.digitalwellbeing_scheduleractive));
			rightNotification.setVisibility(View.GONE);
			rightNotification.setText("");
			addButton.setVisibility(View.GONE);
		}

		// A new adapter is created on each refresh, so the grid always reflects the elements list
		// that was just rebuilt.
		scheduleAdapter = new MenuAdapter(this, elements, 10);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(scheduleAdapter);
		if (currentFragment != null)
		{
			currentFragment.reloadItems();
		}
	}

	/**
	 * Closes the wait dialog as soon as a sync begins, not only when it stops.
	 */
	@Override
	public void onSyncStart()
	{
		try
		{
			dismissWaitDialog();
		} catch (Exception e)
		{
		}
	}

	/**
	 * Fragments report themselves here, and the stored one is what onSyncStop and refreshList
	 * reload.
	 */
	public void setCurrentFragment(ListTabFragment frg)
	{
		try
		{
			currentFragment = frg;
			ToolbarUtils.fixToolbarLayout(this);
		} catch (Exception E)
		{
		}
	}

	/**
	 * Takes a View so it can serve as a click handler. The wait dialog opens first. When filter
	 * perms are 0, it toggles the school filter used with the custom mode: turning it off clears
	 * the flag and sends an empty school filter, and turning it on fetches the home filter first.
	 * With any other perms value, it only shows a message saying the filter is not allowed.
	 */
	@SuppressLint("ResourceAsColor")
	public void enableSchoolFilter(View V)
	{
		onError();
		final PreferenceStore S = PreferenceStore.getInstance(this);
		if (S.getDevicesFilterPerms(SyncMode.SELECTED) == 0)
		{
			if (S.isSchoolFilterForYourFilter(SyncMode.SELECTED))
			{
				S.setSchoolFilterForYourFilter(SyncMode.SELECTED, false);
				FamilySync.updateSchoolFilter(this, SyncMode.SELECTED,"");
			} else
			{
				FamilyCloudApi.fetchDeviceHomeFilter(InternetPermsActivity.this, SyncMode.SELECTED, new FamilyCloudApi.HomeProfileCallback()
				{
					@Override
					public void onProfile(Context T, String familyUid, ArrayList<MarkersItem> markers, ArrayList<String> keywords, String language, String schoolFilter, int filterCount)
					{
						// The flag is set before the send, so the stored preference says the
						// filter is on even while the send is still in progress.
						S.setSchoolFilterForYourFilter(SyncMode.SELECTED, true);
						FamilySync.setSchoolFilter(InternetPermsActivity.this,familyUid,"",schoolFilter, new Toggle()
						{
							@Override
							public boolean onFailure()
							{
								return false;
							}

							@Override
							public void onSuccess()
							{
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run()
									{
										onSyncStop();
									}
								}, 500);
							}
						});
					}

					@Override
					public void onLimitReached()
					{
						if (!isFinishing())
						{
							InternetPermsActivity.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// onSyncStop is scheduled before the flag is reset and the
									// message is built, so the wait dialog closes about 500 ms
									// later whether or not the user reads the message.
									final Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											onSyncStop();
										}
									}, 500);
									S.setSchoolFilterForYourFilter(SyncMode.SELECTED, false);
									final Dialog dialog = new Dialog(InternetPermsActivity.this);
									dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									dialog.setContentView(R.layout.dialog_message);
									dialog.setCanceledOnTouchOutside(true);
									dialog.setCancelable(true);
									TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
									txtMsg.setText(getString(R.string.settings_nofilter));
									ImageButton btnOk = (ImageButton) dialog.findViewById(R.id.btnOk);
									androidx.core.graphics.drawable.DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(InternetPermsActivity.this, R.color.colorPrimary));
									btnOk.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											dialog.dismiss();
										}
									});
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
									{
										@Override
										public void onDismiss(DialogInterface dialog)
										{
											dialog.dismiss();
										}
									});
									dialog.show();
								}
							});
						}
					}

					@Override
					public void onFailure()
					{
						onSyncStop();
					}
				});
			}
		} else
		{
			final Dialog dialog2 = new Dialog(this);
			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog2.setContentView(R.layout.dialog_message);
			dialog2.setCanceledOnTouchOutside(true);
			dialog2.setCancelable(true);
			TextView txtMsg = (TextView) dialog2.findViewById(R.id.txtMsg);
			txtMsg.setText(getString(R.string.internetPermissions_nofilterallowed));
			ImageButton btnOk = (ImageButton) dialog2.findViewById(R.id.btnOk);
			androidx.core.graphics.drawable.DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
			// Both OK and the dismiss listener call onSyncStop, so the wait dialog opened at the
			// start of this method closes whichever way the message is closed.
			btnOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSyncStop();
					dialog2.dismiss();
				}
			});
			dialog2.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					onSyncStop();
					dialog.dismiss();
				}
			});
			dialog2.show();
		}
	}

	/**
	 * The slide animation is set right after super.finish so it applies to the transition that
	 * finish starts. Every exit path here goes through finish.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * A markerIndex of exactly 100 toggles the marker, and any other index updates its
	 * description; the method always returns false.
	 */
	@Override
	public boolean onMarkerSaved(Context T, String rulesFile, int listID, int markerIndex, MarkersItem markerItem)
	{
		if(markerIndex == 100){
			FamilySync.toggleMarker(T,rulesFile,listID,markerItem);
		}else{
			FamilySync.updateMarkerDescription(T,rulesFile,listID,markerItem);
		}
		return false;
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
		// finish is called after super so that the slide transition set in finish is applied.
		super.onBackPressed();
		finish();
	}

	/**
	 * If SyncService has no instance, the layout is never set and the method ends, leaving every
	 * view field null. Otherwise it finds the views, starts a connection check, builds the four
	 * tabs, links tabs and pages, and then may re-send the stored custom mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		syncManager = SyncService.requireInstance(this);
		waitHelper = new WaitDialogHelper(this, this);
		connectionHelper = new WaitDialog(this, this);
		whitelistTitle = getString(R.string.internetPermissions_whitelisttab);
		blacklistTitle = getString(R.string.internetPermissions_blacklisttab);
		weblistTitle = getString(R.string.internetPermissions_weblisttab);
		urllistTitle = getString(R.string.internetPermissions_urllisttab);

		if (syncManager != null)
		{
			setContentView(R.layout.activity_config);

			baseLayout = this.findViewById(R.id.baseLayout);

			titleFilterText = (TextView) findViewById(R.id.txtTitleFilter);
			schoolFilterText = (TextView) findViewById(R.id.txtSchoolFilter);
			categoriesText = (TextView) findViewById(R.id.txtCategories);
			addButton = (FloatingActionButton) findViewById(R.id.floatBtnAdd);
			favButton = (FloatingActionButton) findViewById(R.id.floatBtnFav);
			editFavButton = (FloatingActionButton) findViewById(R.id.floatBtnEditFav);
			addButton.setVisibility(View.GONE);
			favButton.setVisibility(View.GONE);
			editFavButton.setVisibility(View.GONE);

			// setupTopBar receives a null toolbar. The title view it returns is the one
			// showProfileName and the sync listener write the device name into.
			final androidx.appcompat.widget.Toolbar dialog = null;

			PreferenceStore S = PreferenceStore.getInstance(getApplicationContext());
			toolbarTitle = ToolbarUtils.setupTopBar(dialog, this, getString(R.string.mainmenu_internetpermissions), helpListener);
			showProfileName();

			gridView = (GridView) findViewById(R.id.listaConfig);
			touchLayout = (LinearLayout) findViewById(R.id.layoutTouch);
			schoolFilterLayout = (LinearLayout) findViewById(R.id.laySchoolFilter);
			categoriesLayout = (LinearLayout) findViewById(R.id.layCategories);
			yourFilterLayout = (LinearLayout) findViewById(R.id.layoutYourFilter);
			filterAndCatsLayout = (LinearLayout) findViewById(R.id.layFilterAndCats);
			divider = findViewById(R.id.divider3);
			buttonsLayout = (LinearLayout) findViewById(R.id.layBtns);
			infoLayout = (LinearLayout) findViewById(R.id.layoutInfo);
			scheduleHelper = new PlannerGrid(this,SyncMode.SELECTED);
			notificationLayout = (LinearLayout) findViewById(R.id.layNotification);
			leftNotification = (TextView) findViewById(R.id.leftNotification);
			rightNotification = (TextView) findViewById(R.id.rightNotification);
			elements = new ArrayList<>();
			waitDialog = null;

			try
			{
				// The wait dialog and the sync listeners are only set up once checkConnection
				// calls onSuccess; onFailure returning false takes no action.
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
						InternetPermsActivity.this.showWaitDialog();

						FilterSync.addListener(InternetPermsActivity.this,SyncMode.SELECTED,InternetPermsActivity.this);
						FamilySync.registerListener(InternetPermsActivity.this,SyncMode.SELECTED, InternetPermsActivity.this);
					}
				});
			} catch (Exception e3)
			{
				Log.d("INTERNET_PERMISSION", Log.getStackTraceString(e3));
			}

			viewPager = (ViewPager) findViewById(R.id.viewpager);
			// With four pages, a limit of 4 keeps every list fragment alive while the user
			// switches tabs.
			viewPager.setOffscreenPageLimit(4);
			barText = (TextView) findViewById(R.id.txtBarra);
			setupPager(viewPager);
			tabLayout = (TabLayout) findViewById(R.id.tabs2);
			viewPager.setCurrentItem(0);
			titleText = (TextView) findViewById(R.id.txtTitle);
			tabLayout.setScrollPosition(0, 0, true);
			titleText.setText(whitelistTitle);

			// A tap on a tab moves the pager, and a page swipe moves the tab indicator. Both
			// listeners set the same title for positions 0 to 3, so the title is the same either
			// way.
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{

				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{

				}

				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					if (tab.getPosition() == 0)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(0);
						tabLayout.setScrollPosition(0, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(whitelistTitle);
					} else if (tab.getPosition() == 1)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(1);
						tabLayout.setScrollPosition(1, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(blacklistTitle);
					} else if (tab.getPosition() == 2)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(2);
						tabLayout.setScrollPosition(2, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(weblistTitle);
					} else if (tab.getPosition() == 3)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(3);
						tabLayout.setScrollPosition(3, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(urllistTitle);
					} else
					{
						tabLayout.setScrollPosition(tabLayout.getSelectedTabPosition(), 0, true);
						titleText.setVisibility(View.VISIBLE);
					}
				}
			});
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageScrollStateChanged(int position)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					if (position == 0)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						tabLayout.setScrollPosition(0, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(whitelistTitle);
					} else if (position == 1)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						tabLayout.setScrollPosition(1, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(blacklistTitle);
					} else if (position == 2)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						tabLayout.setScrollPosition(2, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(weblistTitle);
					} else if (position == 3)
					{
						tabLayout.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						barText.setVisibility(View.VISIBLE);
						tabLayout.setScrollPosition(3, 0, true);
						titleText.setVisibility(View.VISIBLE);
						titleText.setText(urllistTitle);
					} else
					{
						tabLayout.setScrollPosition(tabLayout.getSelectedTabPosition(), 0, true);
						titleText.setVisibility(View.VISIBLE);
					}
				}
			});

			// The tab layout's first child is the strip that holds the tab views; each tab gets a
			// left and right margin of 15 pixels.
			for (int i = 0; i < this.tabLayout.getTabCount(); i++)
			{
				View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
				p.setMargins(15, 0, 15, 0);
				tab.requestLayout();
			}

			// On startup the custom mode is re-sent when a permission change is pending (the flag
			// is consumed here), or when filter perms are non-zero and the school filter is empty.
			// In every other case the method returns without sending. For example, Btn4 = 1, no
			// pending change, perms 2 and an empty school filter lead to restoreSelectedMode and
			// then reloadFilter. With the free mode active, checkPendingMode decides instead.
			if (S.getInternetPermsBtn4(SyncMode.SELECTED) == 1)
			{
				if (S.getDevicesFilterPermsChange(SyncMode.SELECTED))
				{
					S.setDevicesFilterPermsChange(SyncMode.SELECTED,false);
				} else if (S.getDevicesFilterPerms(SyncMode.SELECTED) == 0 || !S.getFamilySchoolFilter(SyncMode.SELECTED).equalsIgnoreCase(""))
				{
					return;
				}

				// isResumed is set here because onResume has not run yet, and showWaitDialog does
				// nothing while it is false.
				this.isResumed = true;
				showWaitDialog();
				restoreSelectedMode();
			} else if (S.getInternetPermsBtn2(SyncMode.SELECTED) == 1)
			{
				checkPendingMode();
			}
		}
	}

	/**
	 * Closes any open wait dialog and unregisters this activity from both sync classes that
	 * onCreate and onReady registered it with.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try{
			dismissWaitDialog();

			FamilySync.removeListener(this);
			FilterSync.removeListener(this);

		}catch (Exception E){

		}
	}

	/**
	 * Runs only after a successful connection check. For the grid, the tapped button is found by
	 * its label rather than by position, because position 1 is the free button only when it is
	 * shown. Only a button whose state is 0, meaning not already active, sends anything. For
	 * example, with free active, tapping block calls applyBlockMode(0, 2).
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, View v, final int position, long id)
	{
		try
		{
			// Grid de botones
			final PreferenceStore S = PreferenceStore.getInstance(InternetPermsActivity.this);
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
					// clickBusy together with the grid's enabled state makes a second tap do
					// nothing until the pending send calls back.
					if (parent == gridView)
					{
						if (clickBusy == 0)
						{
							clickBusy++;
							if (gridView.isEnabled())
							{
								boolean modeApplied = false;
								try
								{
									gridView.setEnabled(false);
									int mode = -1;
									if (S.getInternetPermsBtn1(SyncMode.SELECTED) == 1)
									{
										mode = modeC;
									} else if (S.getInternetPermsBtn2(SyncMode.SELECTED) == 1)
									{
										mode = modeA;
									} else if (S.getInternetPermsBtn3(SyncMode.SELECTED) == 1)
									{
										mode = modeB;
									}
									else if (S.getInternetPermsBtn4(SyncMode.SELECTED) == 1)
									{
										mode = 3;
									}
									if (elements.get(position).getText().equals(getString(R.string.internetPermissionsBtn1)))
									{
										if (elements.get(position).getState() == 0)
										{
											onError();
											applyBlockMode(mode,modeC);
											modeApplied = true;
										}
									}
									if (elements.get(position).getText().equals(getString(R.string.internetPermissionsBtn2)))
									{
										if (elements.get(position).getState() == 0)
										{
											onError();
											applyFreeMode(mode,0);
											modeApplied = true;
										}
									}
									if (elements.get(position).getText().equals(getString(R.string.internetPermissionsBtn3)))
									{
										if (elements.get(position).getState() == 0)
										{
											onError();
											applySchoolMode(mode,modeB);
											modeApplied = true;
										}
									}
									if (elements.get(position).getText().equals(getString(R.string.internetPermissionsBtn4)))
									{
										if (elements.get(position).getState() == 0)
										{
											onError();
											applyFilterMode(mode,3);
											modeApplied = true;
										}
									}
								} catch (Exception E)
								{
									InternetPermsActivity.this.onSyncStop();
									gridView.setEnabled(true);
									clickBusy = 0;
								}

								// Nothing was sent, so the grid is released here instead of in a callback
								if (!modeApplied)
								{
									gridView.setEnabled(true);
									clickBusy = 0;
								}
							}
						}
					} else if (parent == categoriesList)
					{
						// Each tap flips a category's action: 6 becomes 5, and any other value
						// becomes 6. The change stays in categoryItems until OK in
						// openBlackCategories saves it.
						try
						{
							clickBusy = 0;
							if (categoryItems.get(position).getAccion() == 6)
							{
								categoryItems.get(position).setAccion(5);
							} else
							{
								categoryItems.get(position).setAccion(6);
							}
							categoriesAdapter.notifyDataSetInvalidated();

							InternetPermsActivity.this.invalidateOptionsMenu();
						} catch (Exception E)
						{
							gridView.setEnabled(true);
							onSyncStop();
						}
					}
				}
			});

		} catch (Exception E)
		{
			Log.d("INTERNET_PERMS", Log.getStackTraceString(E));
		}
	}

	/**
	 * Clearing isResumed stops showWaitDialog and the connection callback from opening dialogs,
	 * and removing the listener stops connection events until onResume adds it again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			isResumed = false;
			waitHelper.hide(true);
			syncManager.removeListener(syncStateListener);
		} catch (Exception ignored)
		{
		}
	}

	/**
	 * The network is checked right away so an offline device is shown without waiting for a
	 * connection change event.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			isResumed = true;
			ToolbarUtils.fixToolbarLayout(this);

			if (!NetworkMonitor.isOnline(this))
			{
				waitHelper.show();
			}
			syncManager.addListener(syncStateListener);
		} catch (Exception E)
		{

		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Shows every category, with the ones already saved in list id 4 marked. The dialog cannot be
	 * cancelled, so it closes only through OK, which saves the marks through
	 * FamilySync.applyCategoryItems, or Cancel, which drops them. categoriesList is replaced on
	 * each open so onItemClick can recognise taps from this dialog's list.
	 */
	public void openBlackCategories(View V)
	{
		final Dialog dialog = new Dialog(this);
		try
		{
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e3)
		{
			Log.d("INTERNET_PERMS", Log.getStackTraceString(e3));
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialogo_permisos);

		ImageButton OK = (ImageButton) dialog.findViewById(R.id.btnOk);
		ImageButton CANCEL = (ImageButton) dialog.findViewById(R.id.btnCancel);
		androidx.core.graphics.drawable.DrawableCompat.setTint(OK.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
		androidx.core.graphics.drawable.DrawableCompat.setTint(CANCEL.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));

		TextView text1 = (TextView) dialog.findViewById(R.id.txtMsg3);

		categoriesList = (ListView) dialog.findViewById(R.id.list);

		Button DELETE = (Button) dialog.findViewById(R.id.btnDelete);
		if (DELETE != null)
		{
			DELETE.setVisibility(View.INVISIBLE);
		}

		categoryItems = new ArrayList<>();
		categoryItems.clear();

		final FilterListStore store = new FilterListStore(this, SyncMode.SELECTED, 4);
		ArrayList<String> selectedCategories = store.getList();
		ArrayList<CategoriesItem> categoriesArray = BlockListDialogs.getBlackCategories(this);
		categoryItems = BlockListDialogs.markBlackCategories(categoriesArray, selectedCategories);

		categoriesAdapter = new CategoriesAdapter(this, categoryItems, 4);
		categoriesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		categoriesList.setOnItemClickListener(this);
		categoriesList.setAdapter(categoriesAdapter);
		invalidateOptionsMenu();
		categoriesAdapter.notifyDataSetInvalidated();

		OK.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("ResourceAsColor")
			public void onClick(View v)
			{
				FamilySync.applyCategoryItems(SyncMode.SELECTED,store,categoryItems);
				dialog.dismiss();
			}
		});
		CANCEL.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		View.OnClickListener noListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		};
		dialog.show();
	}

	/**
	 * Used before each send as a busy signal: it only opens the wait dialog, which the send's
	 * completion path later closes through onSyncStop.
	 */
	@Override
	public void onError()
	{
		try
		{
			showWaitDialog();
		} catch (Exception e)
		{
		}
	}
}
