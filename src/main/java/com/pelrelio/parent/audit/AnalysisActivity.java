/*
 * Shows the supervision menu for the selected child: a list of eight report entries, each opening
 * its own activity, plus a toolbar and a menu toggle for recording history. onCreate gets the
 * SyncService and registers the listener built in the constructor. Once SyncUtils confirms a
 * connection, it registers with FamilySync, and it then fills the list; onDestroy removes the
 * service listener. The history flag lives in PreferenceStore under SyncMode.SELECTED. The menu
 * item mirrors that flag on creation and on onRefresh, and the confirm dialog flips the item and
 * writes the new value to both the store and FamilySync.
 */
package com.pelrelio.parent.audit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

import java.util.ArrayList;

public class AnalysisActivity extends AppCompatActivity implements OnItemClickListener, BackKeyListener, SyncListener
{
	private ListView listView;
	/**
	 * Rows in the order populateItems adds them; onItemClick relies on that order.
	 */
	private ArrayList<Elementos> elements;
	private ElementosAdapter adapter;

	@Override
	public void onError() {
		
	}


	private final int sevenValue =7;
	private final int eightValue =8;
	private final int twoValue =2;
	private final int oneValue =1;
	private final int zeroValue =0;
	/**
	 * Set in onCreateOptionsMenu, so it is null until the menu exists; onRefresh checks for that.
	 */
	private MenuItem historyItem;
	/**
	 * Stays null when SyncService.requireInstance returns null. In that case onCreate stops early
	 * and onDestroy skips removing the listener.
	 */
	private SyncService session =null;
	private View baseLayout = null;
	private WaitDialogHelper helper =null;
	/**
	 * Always false, so the save and load menu items are hidden.
	 */
	private final boolean flag=false;
	private TextView titleView;

	/**
	 * Builds both callback objects in the constructor, since the fields they fill have no
	 * initializers. The callbacks capture this activity, so they can reach its session, title and
	 * dialogs; their exceptions are swallowed.
	 */
	public AnalysisActivity() {
		listener = new SyncListener2() {
			
			@Override
			public void onConnectionChanged(boolean isConnected) {
				try
				{
					WaitDialogHelper current = helper;
				}catch(Exception e){}
			
			}
			
			@Override
			public void onReset() {
				try
				{
					ToolbarUtils.showUnlinkDialog(AnalysisActivity.this, session);
				}catch(Exception e){}
				
			}
			
			// When a child is selected, refreshes the toolbar name and lets a SyncTask in SELECTED
			// mode show its next step. If requireSelected returns false, nothing happens here.
			@Override
			public void onReady() {
				try
				{
					if (ToolbarUtils.requireSelected(AnalysisActivity.this))
					{
						refreshTitle();
						SyncTask syncTask = new SyncTask(AnalysisActivity.this, SyncMode.SELECTED);
						syncTask.showNext(AnalysisActivity.this);						
					}
				}catch(Exception e){}
			}
		};

		barListener = new ToolbarUtils.BarClickListener() {		
			@Override
			public void onTitleClick() {
				
			}
			
			// The device chooser opens only when more than one phone is available; with a single
			// phone the tap does nothing.
			@Override
			public void onInfoClick() {
				try
				{
					DeviceSelectDialog d = new DeviceSelectDialog(AnalysisActivity.this);				
					if (d.hasMultiplePhones())	
					{
						d.show();				
					}	
				}catch(Exception e){}
				}
		};
	}
	
	SyncListener2 listener;
	
	ToolbarUtils.BarClickListener barListener;

	/**
	 * Runs from the history menu item. The dialog is built only inside onSuccess, and its message
	 * comes from the stored flag: 0 gives the activate text, and any other value gives the
	 * deactivate text.
	 */
	private void showActivationDialog() 
	{ 

		final PreferenceStore prefStore = PreferenceStore.getInstance(this);
		
		class ActivationDialog implements Toggle {
			@Override
			public boolean onFailure() {
				return false;
			}
			@Override
			public void onSuccess() {
				
					final Dialog dialog = new Dialog(AnalysisActivity.this); 
					try
					{
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					}
					catch (Exception e)
					{
						Log.d("INTENRET_HISTORY", Log.getStackTraceString(e));
					}
					 
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true); 
					dialog.setContentView(R.layout.dialogo_nuevoregistro);
	
					TextView title = (TextView) dialog.findViewById(R.id.txtTitulo);
					title.setVisibility(View.GONE);
					final TextView message = (TextView) dialog.findViewById(R.id.txtMsg);
					final EditText txtNuevo = (EditText) dialog.findViewById(R.id.nuevoRegistro);
					txtNuevo.setVisibility(View.GONE);
	
					final ImageButton btnAddPlus = (ImageButton) dialog.findViewById(R.id.btnOk);
					ImageButton btnAddCancel = (ImageButton) dialog.findViewById(R.id.btnCancel);
					int hist = prefStore.getFamilyHistory(SyncMode.SELECTED);
					int messageId = hist==0 ? R.string.analysis_msgactivate : R.string.analysis_msgdeactivate;
					message.setText(messageId);
					btnAddPlus.setOnClickListener(new OnClickListener() { 
						@Override
						public void onClick(View v) { 
														
							// The new value follows the menu item's checked state, not the stored
							// flag. A checked item becomes unchecked with hist 0, and an unchecked
							// one becomes checked with hist 1. historyItem is set by now because
							// this dialog is reached only from that menu item.
							int hist=0;
							
							dialog.dismiss();
	
							if (historyItem.isChecked()==false) 
							{
								historyItem.setIcon(R.drawable.activated);
								historyItem.setChecked(true);
								hist=1;
							}
	
							else
							{
								historyItem.setIcon(R.drawable.desactivated);
								historyItem.setChecked(false);
								hist=0;
							}                                	
							
							// Writes the value to the local store first, then pushes the same
							// value through FamilySync for the selected child.
							prefStore.setFamilyHistory(SyncMode.SELECTED, hist);
							FamilySync.setHistory(SyncMode.SELECTED, hist);
							
							
						}
					}); 
	
					// Cancel only closes the dialog; the stored flag and the menu item stay as
					// they were.
					btnAddCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							dialog.dismiss();
						}
					});

					// Apply colors
					int myColor = ContextCompat.getColor(AnalysisActivity.this, R.color.colorPrimary);						
					Drawable icon = btnAddPlus.getDrawable();
					DrawableCompat.setTint(icon, myColor);
					icon = btnAddCancel.getDrawable();
					DrawableCompat.setTint(icon, myColor);
					dialog.show();
			}
		}

		// The dialog is built only when SyncUtils.checkConnection calls onSuccess on ActivationDialog.
		SyncUtils.checkConnection(this, new ActivationDialog());
		
	}


	/**
	 * Reads the selected child's name and shows it in the toolbar title; if this fails, the old
	 * title stays.
	 */
	private void refreshTitle()
	{
		try
		{
			String name = PreferenceStore.getInstance(AnalysisActivity.this).getHijoNombre(SyncMode.SELECTED);
			ToolbarUtils.setBarText(this, titleView, name, false);
		}catch(Exception e){}
	}
	
	@Override
	public void onSyncStop() {
	}

	@Override
	public void onBackKey() {		
		this.finish();	
	}

	/**
	 * Called through SyncListener. Re-reads the stored flag and shows the activated icon only for
	 * 1; any other value shows deactivated.
	 */
	@Override
	public void onRefresh() {
		try
		{
			if(historyItem != null)
			{
				int hist=PreferenceStore.getInstance(this).getFamilyHistory(SyncMode.SELECTED);
				if(hist==1){
					historyItem.setChecked(true); 
					historyItem.setIcon(R.drawable.activated);
				}else{
					historyItem.setChecked(false); 
					historyItem.setIcon(R.drawable.desactivated);
				}
			}
		}catch(Exception e){}
	}

	@Override
	public void onSyncStart() {
	}

	//Go back to main with left to right pendant effect
	@Override
	public void finish () {
		// The transition is overridden after super.finish, so leaving slides the screen out to the
		// right. The up arrow, the back key and onBackKey all end up calling this method.
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	//Returning to the main activity when back button in the action bar is clicked
	@Override
	public boolean onSupportNavigateUp() {

		finish();
	    return true;
	}

	@Override
	public void onBackPressed () {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = SyncService.requireInstance(this);
		helper = new WaitDialogHelper(this, this);
		
		// Without a session the activity returns before setContentView, so it shows no layout and
		// populateItems never runs.
		if (session != null)
		{
			session.addListener(listener);
		}
		else
		{
			return;
		}
						
		setContentView(R.layout.activity_monitorizacion);
		
		baseLayout = findViewById(R.id.baseLayout);
		
		PreferenceStore.getInstance(getApplicationContext());
		
		String title = getString(R.string.mainmenu_analysis);
		titleView = ToolbarUtils.setupTopBar(null, this, title, barListener);
		refreshTitle();
		
		listView = (ListView) findViewById(R.id.lista);
		
		
		 elements = new ArrayList<Elementos>();
			 

			try
			{
				// FamilySync registration waits for the connection check. The list is filled
				// regardless, since populateItems runs after this block, and an exception here is
				// only logged.
				SyncUtils.checkConnection(this, new Toggle() {
					
					@Override
					public void onSuccess() {
						FamilySync.registerListener(AnalysisActivity.this, SyncMode.SELECTED, AnalysisActivity.this);							
					}
					
					@Override
					public boolean onFailure() {
						return false;
					}
				});
				
		  
			}catch(Exception e)
			{
				Log.d("Genio", Log.getStackTraceString(e));
			}

		
		populateItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {			
		getMenuInflater().inflate(R.menu.menu_hist_internet, menu); 
		menu.findItem(R.id.mnuGuardar).setVisible(flag);
		menu.findItem(R.id.mnuCargar).setVisible(flag);
		historyItem = menu.findItem(R.id.mnuHistorial); 		
		// Same mapping as onRefresh: 1 shows the activated icon, and other values show
		// deactivated.
		int hist=PreferenceStore.getInstance(this).getFamilyHistory(SyncMode.SELECTED);
		if(hist==1){
			historyItem.setChecked(true);
			historyItem.setIcon(R.drawable.activated);
		}else{
			historyItem.setChecked(false);
			historyItem.setIcon(R.drawable.desactivated);
		}
		return true;
	} 
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
		
	
			Intent intent = null;
			
			// Dispatches on the item id. With ElementosAdapter this is assumed to equal the
			// position 0 to 7, in the order populateItems adds rows.
			if(adapterView.getItemIdAtPosition(position)==zeroValue)
				intent = new Intent(this, LastNavigationsActivity.class);
			else if(adapterView.getItemIdAtPosition(position)==oneValue)
				intent = new Intent(this, LastBlocksActivity.class);
			else if(adapterView.getItemIdAtPosition(position)==twoValue)
				intent = new Intent(this, LastVideosActivity.class);		
	    	else if(adapterView.getItemIdAtPosition(position)==3)
	    		intent = new Intent(this, AnalysisViewedSites.class);	
	    	else if(adapterView.getItemIdAtPosition(position)==4)
	    		intent = new Intent(this, AnalysisBlockedSites.class);
	    	else if(adapterView.getItemIdAtPosition(position)==5)
	    		intent = new Intent(this, AnalysisGG.class);	
	    	else if(adapterView.getItemIdAtPosition(position)==6)
	    		intent = new Intent(this, AnalysisYT.class);
	    	else if(adapterView.getItemIdAtPosition(position)==7)
	    		intent = new Intent(this, AnalysisBlockedTerms.class);
	    	else
	    		return;	
	    	// Reached only for ids 0 to 7; any other id returned above, so intent is never null
	    	// here.
	    	this.startActivity(intent);
    		// Slides the report screen in from the right, the reverse of the transition used by
    		// finish.
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle presses on the action bar items
		switch (item.getItemId()) 
		{
		// Only the history item is handled here; other items go to the base class.
		case R.id.mnuHistorial:
			showActivationDialog();			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause ()
	{	
		super.onPause();
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		// Removing the listener stops the session calling back into this destroyed activity.
		if (session != null) session.removeListener(listener);
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
	}
	
	/**
	 * Builds the eight rows. Their order must match ids 0 to 7 in onItemClick, so inserting or
	 * reordering a row changes which report each row opens. The click listener is set before the
	 * adapter is attached.
	 */
	private void populateItems()
	{		
		elements.add(new Elementos(getString(R.string.analysis_browsinghistory),R.drawable.supervision_lastnavs,2));	 	
		elements.add(new Elementos(getString(R.string.analysis_lastblocks),R.drawable.supervision_lastblocks,2));		
		elements.add(new Elementos(getString(R.string.analysis_lastvideos), R.drawable.supervision_lastvideos, 2));
		elements.add(new Elementos(getString(R.string.analysis_visitedsites), R.drawable.supervision_viewsites, 2));
		elements.add(new Elementos(getString(R.string.analysis_blockedsites), R.drawable.supervision_blockedsearches, 2));
		elements.add(new Elementos(getString(R.string.analysis_ggsearches),R.drawable.supervision_ggsearches,2));
		elements.add(new Elementos(getString(R.string.analysis_topytsearches),R.drawable.supervision_lastvideosreg,2));
		elements.add(new Elementos(getString(R.string.analysis_topblockedsearches),R.drawable.supervision_lastblocksreg,2));
	

		adapter = new ElementosAdapter(this, elements);
		
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}
}
