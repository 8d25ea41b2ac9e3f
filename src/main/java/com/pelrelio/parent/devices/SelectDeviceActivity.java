/*
 * Lists devices from SyncMode and lets the user pick one or link a new one through a QR scan. A
 * tapped row selects that device and closes the screen. The add button, or the menu item when
 * there is no button, opens a confirm dialog that starts the scanner; a returned code accepted by
 * AppUtils.isChromebookId becomes scanSerial and goes to selectOrLinkDevice, which either selects
 * a known device or checks the connection, asks FamilyCloudApi to link it and polls once a second
 * until SyncMode lists it. scanSerial survives recreation through the instance state, and
 * syncListener is registered only between onResume and onPause.
 */
package com.pelrelio.parent.devices;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.MessageDialog;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.client.android.CaptureActivity;

public class SelectDeviceActivity extends AppCompatActivity 
		implements AdapterView.OnItemClickListener, BackKeyListener {

	private SyncService syncService = null;
	
	private ListView deviceList = null;
	
	private DeviceAdapter adapter = null;
	
	private TextView selectedText = null;
	
	private MessageDialog messageHelper = null;
	
	private WaitDialog loadingHelper = null;
	
	/**
	 * Source of the rows and of the serial read by position in onItemClick, so it and the adapter
	 * are replaced together, as onReady does through refreshDeviceList.
	 */
	private SyncMode devices = null;

	/**
	 * Serial of the scanned device being linked; empty means none, and a non-empty value restored
	 * in onCreate restarts polling.
	 */
	private String scanSerial = "";

	/**
	 * Created on the main thread, so pollDeviceRunnable and every delayed post run there.
	 */
	private final Handler handler = new Handler();

	private ProgressDialog progressDialog = null;

	private final Dialog pendingDialog = null;

	private FloatingActionButton addButton = null;

	/**
	 * A fresh SyncMode reads the current device set. A known serial is selected at once with no
	 * loading dialog; otherwise the loading dialog stays up through the connection check and link
	 * request, and the link callbacks switch to the UI thread before touching views.
	 */
	private void selectOrLinkDevice() {
		
		SyncMode syncMode = new SyncMode(this);
		if (!syncMode.exists(this.scanSerial)) {
			
			this.showLoading();
			
			SyncUtils.checkConnection(this, new Toggle() {
				
				@Override
				public boolean onFailure() {
					if (!isFinishing()) {
						SelectDeviceActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								SelectDeviceActivity.this.hideLoading();
							}
						});
					}
					return false;
				}
				
				@Override
				public void onSuccess() {

					FamilyCloudApi.linkDevice(SelectDeviceActivity.this, 
						    SelectDeviceActivity.this.scanSerial, new FamilyCloudApi.LinkCallback() {

								@Override
								public void onSuccess() {
									if (!isFinishing()) {
										SelectDeviceActivity.
												this.runOnUiThread(new Runnable() {
											public void run() {

												SelectDeviceActivity.this.hideLoading();
												SelectDeviceActivity.this.messageHelper.showMessage(
													SelectDeviceActivity.this.getResources()
													.getString(R.string.assistant_msglinkenabled2));
												
												// Polling starts one second later and ends only when
												// SyncMode lists the serial; the limit-reached
												// branch below polls the same way with another
												// message.
												SelectDeviceActivity.this.handler
													.postDelayed(pollDeviceRunnable, 1000);
												
											}
										});
									}
								}

								@Override
								public void onLimitReached() {
									if (!isFinishing()) {
										SelectDeviceActivity.
												this.runOnUiThread(new Runnable() {
											public void run() {
												SelectDeviceActivity.this.hideLoading();
												SelectDeviceActivity.this.messageHelper.showMessage(
													SelectDeviceActivity.this
													.getResources().getString(R.string.assistant_msglinkenabled));
												

												SelectDeviceActivity.this.handler
													.postDelayed(pollDeviceRunnable, 1000);

											}
										});
									}
								}

								@Override
								public void onFailure() {
									// On failure only the loading dialog is hidden; scanSerial
									// keeps its value and no polling starts.
									if (!isFinishing()) {
										SelectDeviceActivity.
												this.runOnUiThread(new Runnable() {
											public void run() {
												SelectDeviceActivity.this.hideLoading();
											}
										});
									}
									
								}

								@Override
								public void onAlreadyLinked() {
									if (!isFinishing()) {
										
										// Polls with no message and no runOnUiThread, since the
										// handler posts to the main thread; the loading dialog
										// stays up until the poll finds the device.
										SelectDeviceActivity.this.handler
											.postDelayed(pollDeviceRunnable, 1000);

									}
									
								}
					});
				}
			});
			
		} else {
			// Already known: selected directly, without the refresh flag or closing the screen.
			syncMode.selectDevice(this.scanSerial);
		}

		
	}

	/**
	 * The default keeps scanSerial empty when the bundle has no saved serial.
	 */
	private void restoreScanSerial(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			this.scanSerial = savedInstanceState.getString("scanSerial", "");
		}
	}
	
	private void launchQrScanner() {
		try {
			Intent i = new Intent(this, CaptureActivity.class);
			// Request code 1010 is the one onActivityResult checks.
			startActivityForResult(i, 1010);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onBackKey() {
	}

	/**
	 * Reuses the dialogo_nuevoregistro layout with its text field hidden; OK starts the scanner
	 * and closes the dialog, cancel only closes it. Any failure building the dialog is swallowed,
	 * so nothing is shown.
	 */
	public void showLinkDialog() {
		try {
			final Dialog dialog = new Dialog(this);
	        dialog.getWindow().setBackgroundDrawable(new 
	        		ColorDrawable(android.graphics.Color.TRANSPARENT));
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setCancelable(true);
	        dialog.setContentView(R.layout.dialogo_nuevoregistro);
	        TextView txtTitulo = (TextView)dialog.findViewById(R.id.txtTitulo);
	        txtTitulo.setText(R.string.confirm);
	        TextView txtmsg = (TextView)dialog.findViewById(R.id.txtMsg);
	        txtmsg.setText(getString(R.string.devices_areyousurelink, 
	        		AppUtils.getChromebookLabel(this)));
			EditText nuevoRegistro = (EditText)dialog.findViewById(R.id.nuevoRegistro);
			nuevoRegistro.setVisibility(View.GONE);
	        final ImageButton btnOk = (ImageButton)dialog.findViewById(R.id.btnOk);
	        btnOk.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					SelectDeviceActivity.this.launchQrScanner();
					dialog.dismiss();
				}
	
	        });
	        final ImageButton btnCancel = (ImageButton)dialog.findViewById(R.id.btnCancel);
	        DrawableCompat.setTint(btnOk.getDrawable(), 
	                androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
	        DrawableCompat.setTint(btnCancel.getDrawable(), 
	                androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
	        btnCancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
	
	        });
	        dialog.show();
		} catch (Exception ex) {
		}
	}

	// polls every second until the scanned device shows up, then selects it
	private final Runnable pollDeviceRunnable = new Runnable() {
		
		// Besides selecting, a match flags the main screen for a refresh and hides the loading
		// dialog; there is no limit on tries, and only onDestroy removes a pending run.
		public void run() {
			SyncMode syncMode = new SyncMode(SelectDeviceActivity.this);
			if (syncMode.exists(SelectDeviceActivity.this.scanSerial)) {
				syncMode.selectDevice(SelectDeviceActivity.this.scanSerial);

				PreferenceStore.getInstance(SelectDeviceActivity.this).setNeedRefreshMain(true);
				
				SelectDeviceActivity.this.hideLoading();
				
			} else {
				SelectDeviceActivity.this.handler.postDelayed(this, 1000);
			}	
		}
	};

	@Override
	public void finish() {
		super.finish();
		// The transition is applied after super.finish so the slide replaces the default exit
		// animation.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		this.finish();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, 
				  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1010) {
			if (resultCode == Activity.RESULT_OK) {
				if (resultCode == Activity.RESULT_OK)
				{
					try
					{
						
						// A null data intent throws inside the try and is only logged; a code
						// failing the isChromebookId check is ignored.
						String codeqr = data.getStringExtra("codeqr");
						if (codeqr!=null && AppUtils.
								isChromebookId(this, codeqr)) {
							this.scanSerial = codeqr;
							selectOrLinkDevice();
						}
					}
					catch (Exception e)
					{
						Log.d("Genio", e.toString());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the early return so onDestroy can still call hide on it.
		this.messageHelper = new MessageDialog(this);
		this.syncService = SyncService.requireInstance(this);
		// Without a sync service the method returns before the layout is set, leaving the views
		// and helpers below null.
		if (this.syncService==null) {
			return;
		}
		
		this.scanSerial = "";
		this.progressDialog = null;
		// Restored after the reset on the previous line, so a saved serial wins over the empty
		// default, and its polling starts again.
		this.restoreScanSerial(savedInstanceState);
		if (!this.scanSerial.equals("")) this.handler.postDelayed(pollDeviceRunnable, 1000);
		// The first poll posted above runs at least a second later on this thread, after
		// loadingHelper exists.
		this.loadingHelper = new WaitDialog(this, this);

		PreferenceStore store = 
				PreferenceStore.getInstance(this);
		
		devices = new SyncMode(SelectDeviceActivity.this);

		setContentView(R.layout.activity_elegir_dispositivo);

		addButton = (FloatingActionButton) findViewById(R.id.btn_item_float_add);
		deviceList = 
				(ListView)findViewById(R.id.listaDisp);

		try {
			this.selectedText = ToolbarUtils.createTitleBar(this, 
					store.getHijoNombre(SyncMode.SELECTED));
		} catch (Exception ex) {
			Log.d("Genio", Log.getStackTraceString(ex));
		}
		
		ToolbarUtils.setActionBarElevationDp(this, 0f);

		refreshDeviceList();

		if (this.addButton!=null) {
			this.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectDeviceActivity.this.showLinkDialog();
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_menu_add, menu);
		MenuItem menuItem = menu.findItem(R.id.mnu_add_user);
		DrawableCompat.setTint(menuItem.getIcon(), 
		        androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
		// The menu entry is hidden when the floating add button exists, so only one add control
		// shows.
		if (this.addButton!=null) {
			menuItem.setVisible(false);
		}
		return true;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			messageHelper.hide(true);
		} catch (Exception ex) {
		}
		try {
			// Stops a pending poll so it cannot run against a destroyed activity.
			this.handler.removeCallbacks(pollDeviceRunnable);
		} catch (Exception ex) {
		}
		try {
			if (this.pendingDialog!=null) this.pendingDialog.dismiss();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		
		// Reads the serial at the tapped position from devices; an out-of-range position is
		// swallowed and the screen stays open.
		try {
			String snumber = 
					devices.getList().get(position).getSnumber();
			devices.selectDevice(snumber);
			this.finish();
		} catch (Exception ex) {
		}
						
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.mnu_add_user:
				showLinkDialog();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Paired with addListener in onResume, so sync callbacks reach this screen only while
			// it is in the foreground.
			this.syncService.removeListener(this.syncListener);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.restoreScanSerial(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			PreferenceStore store = 
					PreferenceStore.getInstance(this);
			setTitle(store.getHijoNombre(SyncMode.SELECTED));

			this.syncService.addListener(this.syncListener);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pending serial so a recreated screen can resume polling for it.
		outState.putString("scanSerial", this.scanSerial);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both loading helpers swallow failures, such as a call before loadingHelper is created.
	 */
	private void hideLoading() {
		try {
			this.loadingHelper.hide(true);
		} catch (Exception ex) {
		}
	}

	private void showLoading() {
		try {
			this.loadingHelper.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * onReset shows the unlink dialog; onConnectionChanged does nothing.
	 */
	SyncListener2 syncListener = new SyncListener2() {

		@Override
		public void onReset() {
			try {
				ToolbarUtils.showUnlinkDialog(SelectDeviceActivity.this, syncService);
			} catch (Exception ex) {
			}
		}
		
		@Override
		public void onReady() {
			try {
				PreferenceStore store = PreferenceStore.getInstance(SelectDeviceActivity.this);
				// selectedText is the title view made by createTitleBar in onCreate.
				SelectDeviceActivity.this.selectedText.setText(store.getHijoNombre(SyncMode.SELECTED));

				SelectDeviceActivity.this.devices = new SyncMode(SelectDeviceActivity.this);
				// A non-empty serial from requestInitDevice is selected directly. Either way the
				// list is rebuilt from the new devices.
				String snumber = SelectDeviceActivity.this.devices.
										requestInitDevice(SelectDeviceActivity.this);
				if (!snumber.equals("")) {
					SelectDeviceActivity.this.devices.selectDevice(snumber);
					// The list is rebuilt too, so a tap's position reads the new devices.
					SelectDeviceActivity.this.refreshDeviceList();
				} else {
					SelectDeviceActivity.this.refreshDeviceList();
				}
			} catch (Exception ex) {
			}
			

		}

		@Override
		public void onConnectionChanged(boolean connected) {
		}

	};
	
	/**
	 * Builds a new adapter over devices.getList() each time; deviceList must exist, so
	 * setContentView has to have run first.
	 */
	public void refreshDeviceList() {
		this.adapter = new 
				DeviceAdapter(this, devices.getList());
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(this);
	}
	
}
