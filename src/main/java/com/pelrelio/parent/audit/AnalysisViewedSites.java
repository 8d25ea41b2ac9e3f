/*
 * Shows the most visited hosts of the selected child device as a pie chart and a bar chart. Once
 * SyncUtils.checkConnection succeeds in onCreate, requestSync pulls history through HistorySync2,
 * rebuilds historyStore and calls populateCharts. populateCharts reduces each visited URL to a
 * host, counts visits per host, keeps the ten highest and leaves urls and counts for
 * populateBarChart. syncListener is registered only between onResume and onPause; it toggles the
 * offline overlay and triggers a resync when the service reports it is ready. The loading flag
 * merges overlapping sync requests from startup, the menu and the listener into one.
 */
package com.pelrelio.parent.audit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.DaysCache;
import com.pelrelio.sync.HistorySync2;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnalysisViewedSites extends androidx.appcompat.app.AppCompatActivity implements BackKeyListener
{
    private PieChart pieChart;
    /**
     * One entry per history item, each holding its host and that host's total visit count, so a
     * host appears once per visit.
     */
    private ArrayList<DatoAnalisis> analysisData;
    private ArrayList<DataFilterHistory> history;
    private TextView titleView;
    /**
     * urls and counts are parallel lists of at most ten items; index i of each describes the same
     * host, and both charts read them by that index.
     */
    private ArrayList<String> urls;
    private ArrayList<Integer> counts;

    private TextView summaryView;
    private int totalCount=0;
    private WaitDialog progress=null;
    private HistoryStore historyStore;
    private WaitDialogHelper overlay=null;
    /**
     * Set in onResume; onConnectionChanged shows or hides the overlay only once this is true.
     */
    private boolean resumed=false;
    private BarChart barChart;
    private SyncService syncMonitor=null;
    private View baseLayout=null;
    private Toolbar toolbar;
    /**
     * True from the start of requestSync until either callback runs; while true, further
     * requestSync calls do nothing.
     */
    private boolean loading=false;

    SyncListener2 syncListener=new SyncListener2() {

        @Override
        public void onConnectionChanged(boolean connected) {
            try {
                if (overlay!=null && resumed) {
                    if (!connected)
                        overlay.show();
                    else
                        overlay.hide(true);
                }
            } catch (Exception ex) {}
        }

        @Override
        public void onReset() {
            try {
                ToolbarUtils.showUnlinkDialog(AnalysisViewedSites.this, syncMonitor);
            } catch (Exception ex) {}
        }

        @Override
        public void onReady() {
            try {
                // Status text and data refresh only when requireSelected returns true; the toolbar
                // name is updated first, then SyncTask.showNext runs before the history sync
                // starts.
                if (ToolbarUtils.requireSelected(AnalysisViewedSites.this)) {
                    showSyncStatus();
                    new SyncTask(AnalysisViewedSites.this, SyncMode.SELECTED).showNext(AnalysisViewedSites.this);
                    requestSync();
                }
            } catch (Exception ex) {}
        }

    };

    ToolbarUtils.BarClickListener deviceDialogListener = new ToolbarUtils.BarClickListener() {
        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog selectDialog = new DeviceSelectDialog(AnalysisViewedSites.this);
                // The device picker opens only when more than one phone is available; with one
                // phone the click does nothing.
                if (selectDialog.hasMultiplePhones())
                    selectDialog.show();
            } catch (Exception ex) {
            }
        }
        @Override
        public void onTitleClick() {
        }
    };


    private void requestSync() {
        if (!loading) {
            loading = true;
            progress.show();
            HistorySync2.syncHistory(AnalysisViewedSites.this, SyncMode.SELECTED, new SyncCallback() {
                @Override
                public void onSuccess() {
                    try {
                        loading = false;
                        // The store is rebuilt with the cached day count for the selected device
                        // before drawing, so the charts use the freshly synced history.
                        historyStore = new HistoryStore(AnalysisViewedSites.this, SyncMode.SELECTED, 0, DaysCache.getCachedDays(SyncMode.SELECTED));
                        populateCharts();

                        // On success the progress dialog stays up 4000 ms after drawing; the
                        // failure path below closes it at once.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    progress.hide(true);
                                } catch (Exception ex) {
                                }
                            }
                        }, 4000);
                    }catch (Exception ex) {
                    }
                }
                @Override
                public void onFailure() {
                    try {
                        loading = false;
                        progress.hide(true);
                    }catch (Exception ex) {
                    }
                }
            });
        }
    }

    private void showSyncStatus() {
        try {
            String childName = PreferenceStore.getInstance(this).getHijoNombre(SyncMode.SELECTED);
            ToolbarUtils.setBarText(this, summaryView, childName, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Everything sits in one try block, so if any step throws, the rest, including
     * populateBarChart, is skipped with no message.
     */
    public void populateCharts() {
        try{
        pieChart = (PieChart) findViewById(R.id.pieChart);

            titleView = (TextView) findViewById(R.id.txtTitulo);
            barChart = (BarChart) findViewById(R.id.barChart);

        titleView.setText(R.string.analysis_topvisitedsites);

        pieChart.setHoleRadius(40);
        pieChart.setDrawYValues(true);
        pieChart.setDrawXValues(true);
        pieChart.setRotationEnabled(true);


        pieChart.animateXY(1500, 1500);
        // Slices show raw visit counts, not percentages.
        pieChart.setUsePercentValues(false);


        history=historyStore.getSortedItems();

        analysisData = new ArrayList<DatoAnalisis>();
        
        ArrayList<String> hostnames=new ArrayList<String>();
        
        // Reduce each URL to its host; with more than one dot the first label is dropped
        for(int i=0; i<history.size(); i++){
        	
		    String dominio=history.get(i).getUrl().replace("http://","").replace("https://","").replace("www.","");
		    
		    // Cutting at a slash shortens the string to j characters, which ends the loop, so the
		    // host is cut at the first slash: "news.example.com/a/b" becomes "news.example.com".
		    for(int j=0; j<dominio.length(); j++){
		    	if(dominio.charAt(j)=='/'){
		    		dominio=dominio.substring(0, j);
		    	}
		    }

		    int trc=0;
		    
		        // trc counts dots; "news.example.com" has 2, so the block below applies.
		        for(int j=0; j<dominio.length(); j++){
			    	if(dominio.charAt(j)=='.'){
			    		trc++;
			    	}
			    }

		    // Only the first label is removed, once: "a.b.example.com" becomes "b.example.com",
		    // not "example.com". An IP address and a name such as "bbc.co.uk" are kept whole.
		    if(trc>1 && !keepsWholeHost(dominio)){
			    // Continuing the example, the first dot is at index 4, so the host becomes
			    // "example.com".
			    for(int j=0; j<dominio.length(); j++){
			    	if(dominio.charAt(j)=='.'){
			    		dominio=dominio.substring(j+1);
			    		break;
			    	}
			    }
		    	
		    }
		    hostnames.add(dominio);
		    
        }
        
        for(String hostname: hostnames){
        	// Collections.frequency scans the whole list for each item, so this pass is quadratic
        	// in the history size; hosts [a, b, a] give (a,2), (b,1), (a,2).
        	analysisData.add(new DatoAnalisis(hostname, Collections.frequency(hostnames, hostname)));
        }
        

        List<DatoAnalisis> list=new ArrayList<DatoAnalisis>();
        for(DatoAnalisis analisis:analysisData){
			// contains relies on DatoAnalisis.equals, so entries for one host collapse into one
			// only as far as that method treats them as equal.
			if(!list.contains(analisis)){
				list.add(analisis);
			}
		}
        
		urls=new ArrayList<String>();

		Collections.sort(list, new Comparator<DatoAnalisis>() {
			@Override
			public int compare(DatoAnalisis lhs, DatoAnalisis rhs) {

				// Sorts by descending count. Counts are non-negative visit totals, so the
				// subtraction cannot overflow. Collections.sort is stable, so hosts with equal
				// counts keep their order from the history list.
				return rhs.getCont() - lhs.getCont();

			}
		});
		
		for(int i=0; i<list.size(); i++){
			// Only the first ten hosts are kept, matching the ten colors below; with fewer hosts,
			// all are kept.
			if(i<10){
				urls.add(list.get(i).getUrl());
			}
		}
		
		counts=new ArrayList<Integer>();
		
		for(int i=0; i<list.size(); i++){
			if(i<10){
				int apps=list.get(i).getCont();
				counts.add(apps);
			}
		}
		
		for(int i=0; i<counts.size(); i++){
			totalCount+=counts.get(i);
		}

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i< counts.size(); i++) {
            int apps=counts.get(i);
            // Entry takes the value, then the x index; index i ties the slice to urls.get(i) in
            // PieData.
            entries.add(new Entry(apps, i));
        }
        
        ArrayList<Integer> colores = new ArrayList<Integer>();
        // Ten colors, one per slice; populateBarChart uses the same order, so a host has the same
        // color in both charts.
        colores.add(getResources().getColor(R.color.red_600));
        colores.add(getResources().getColor(R.color.blue_800));
        colores.add(getResources().getColor(R.color.green_800));
        colores.add(getResources().getColor(R.color.yellow_500));
        colores.add(getResources().getColor(R.color.purple_500));
        colores.add(getResources().getColor(R.color.teal_500));
        colores.add(getResources().getColor(R.color.pink_500));
        colores.add(getResources().getColor(R.color.orange_500));
        colores.add(getResources().getColor(R.color.green_400));
        colores.add(getResources().getColor(R.color.cyan_500));

        PieDataSet dataset = new PieDataSet(entries, "");

        dataset.setSliceSpace(3);
        dataset.setColors(colores);
        
        PieData data = new PieData(urls, dataset);
        pieChart.setData(data);

        // Passing null clears any highlighted slice from a previous draw.
        pieChart.highlightValues(null);

        pieChart.invalidate();

        pieChart.setDescription("");
        pieChart.setDrawLegend(true);

        // populateBarChart reads urls and counts, so it must run after they are filled above.
        populateBarChart();
        } catch (Exception e) {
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
        // The back key, up navigation and back press all end here, so each exit plays the
        // slide-right transition.
        super.finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public boolean onSupportNavigateUp(){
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
        syncMonitor = SyncService.requireInstance(this);

        // overlay is created before the service check, so onResume can use it either way.
        overlay = new WaitDialogHelper(this, this);

        // With no sync service no layout is set, and progress, summaryView and the chart views
        // stay null.
        if (syncMonitor != null) {
            setContentView(R.layout.activity_analisis_apps);

            baseLayout = findViewById(R.id.baseLayout);

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            progress = new WaitDialog(this, this);

            summaryView = ToolbarUtils.setupTopBar(toolbar, this, getString(R.string.mainmenu_analysis), deviceDialogListener);
            showSyncStatus();

            SyncUtils.checkConnection(this, new Toggle() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    // requestSync only starts the asynchronous sync; populateCharts then draws
                    // from whatever historyStore holds, and the success callback draws again with
                    // the synced data.
                    requestSync();
                    populateCharts();
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_hist_internet, menu);

        // Of this menu only the load item stays visible; its icon is tinted with colorPrimary.
        menu.findItem(R.id.mnuGuardar).setVisible(false);
        menu.findItem(R.id.mnuHistorial).setVisible(false);

        MenuItem cargar=menu.findItem(R.id.mnuCargar);
        Drawable cargarIcono=cargar.getIcon();
        DrawableCompat.setTint(cargarIcono, ContextCompat.getColor(this, R.color.colorPrimary));
        return true;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

        try {
            // progress is null when onCreate skipped setup; the catch absorbs that case.
            progress.hide(true);
        } catch (Exception ex) {
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();

        // The load item forces a new sync, which is ignored while one is already running.
        if(id==R.id.mnuCargar){
            requestSync();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();

        try {
            // Paired with addListener in onResume, so sync events reach this screen only while it
            // is in the foreground.
            syncMonitor.removeListener(syncListener);
        } catch (Exception ex) {
        }
    }

    public void onResume() {
        super.onResume();

        try {
            resumed = true;
            ToolbarUtils.fixToolbarLayout(this);
            // The offline state is shown at once on resume, without waiting for a connection
            // event.
            if (!NetworkMonitor.isOnline(this))
                overlay.show();
            syncMonitor.addListener(syncListener);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the same top-host counts as bars, with x labels hidden and no legend. Values are drawn
     * in white at size 12 inside the bars rather than above them.
     */
    public void populateBarChart() {
        try {
            barChart.animateXY(1500, 1500);
            barChart.set3DEnabled(true);
            barChart.setDrawGridBackground(false);
            barChart.setDrawMarkerViews(false);
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            barChart.setDrawVerticalGrid(false);
            barChart.setDrawXLabels(false);
            barChart.setDrawMarkerViews(true);


            ArrayList<BarEntry> barEntry = new ArrayList<BarEntry>();

            for (int i = 0; i < counts.size(); i++) {
                int apps=counts.get(i);
                // Bar i gets counts.get(i) and, through BarData, the label urls.get(i).
                barEntry.add(new BarEntry(apps, i));
            }
            ArrayList<Integer> colores = new ArrayList<Integer>();
            colores.add(getResources().getColor(R.color.red_600));
            colores.add(getResources().getColor(R.color.blue_800));
            colores.add(getResources().getColor(R.color.green_800));
            colores.add(getResources().getColor(R.color.yellow_500));
            colores.add(getResources().getColor(R.color.purple_500));
            colores.add(getResources().getColor(R.color.teal_500));
            colores.add(getResources().getColor(R.color.pink_500));
            colores.add(getResources().getColor(R.color.orange_500));
            colores.add(getResources().getColor(R.color.green_400));
            colores.add(getResources().getColor(R.color.cyan_500));


            BarDataSet dataSet = new BarDataSet(barEntry, "");
            dataSet.setColors(colores);

            BarData data = new BarData(urls, dataSet);
            barChart.setValueTextColor(getResources().getColor(R.color.white));
            barChart.setValueTextSize(12f);
            barChart.setData(data);


            barChart.invalidate();
            barChart.setDescription("");
            barChart.setDrawLegend(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Whether a host with two or more dots keeps its first label: an IP address, or a name under
     * a country's second level such as "bbc.co.uk". The blocked-sites chart uses the same rule.
     */
    static boolean keepsWholeHost(String host) {
        // Example: for "sub.bbc.co.uk" the first dot is at index 3, and "bbc.co.uk" does not match
        // the pattern, so the result is false and the caller strips "sub.". For "bbc.co.uk", the
        // remainder "co.uk" matches, so the host is kept whole.
        return host.matches("[0-9.]+") || host.substring(host.indexOf('.') + 1).matches("(co|com|net|org|gov|edu|ac)\\.[a-z]{2}");
    }

}
