/*
 * Charts the most frequently blocked sites for the selected child device, as a pie chart and a bar
 * chart. After a connection check, startSync asks HistorySync for that device's history and, on
 * success, builds a HistoryStore for loadTopBlockedSites to read. loadTopBlockedSites keeps the
 * entries with a positive filter type, reduces each URL to a host, counts the hosts and fills the
 * shared urls and counts lists with the ten most frequent. drawBarChart then draws from those same
 * lists. A SyncListener2 is registered in onResume and removed in onPause, and reacts to
 * connection changes, device resets and readiness. startSync ignores calls while its syncing flag
 * is set.
 */
package com.pelrelio.parent.audit;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.DaysCache;
import com.pelrelio.sync.HistorySync;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AnalysisBlockedSites extends AppCompatActivity implements BackKeyListener {
    private PieChart pieChart;
    private BarChart barChart;
    private TextView titleText;
    /**
     * Holds one entry per matching history item, so a host seen three times appears three times
     * here before duplicates are dropped.
     */
    private ArrayList <DatoAnalisis> analysisData;
    private ArrayList <DataFilterHistory> filterHistory;
    /**
     * counts and urls are parallel: index i of each describes the same host, with at most ten
     * entries ordered by descending count. drawBarChart reads both, so loadTopBlockedSites must
     * fill them first.
     */
    private ArrayList<Integer> counts;
    private ArrayList <String> urls;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    /**
     * A tap on the info area opens the device picker only when more than one phone is linked; any
     * exception from the dialog is dropped.
     */
    ToolbarUtils.BarClickListener navigationListener = new ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() { }
        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog dlg = new DeviceSelectDialog(AnalysisBlockedSites.this);
                if (dlg.hasMultiplePhones()) dlg.show();
            } catch( Exception ex ) { }
        }
    };
    /**
     * Running sum of the shown counts, added to by each loadTopBlockedSites call.
     */
    private int totalCount=0;

    /**
     * Null until the first successful sync; loadTopBlockedSites reads its sorted items.
     */
    private HistoryStore historyLoader;
    private WaitDialog dataLoader=null;
    private WaitDialogHelper connectionGuard=null;
    /**
     * Set in onResume; until then, connection changes do not toggle the offline dialog.
     */
    private boolean resumed=false;

    private SyncService syncService=null;
    private View baseLayout=null;
    private boolean syncing=false;

    SyncListener2 syncStateListener = new SyncListener2() {

        @Override
        public void onConnectionChanged(boolean isConnected) {
            try {
                // The offline dialog is shown on loss and hidden on reconnect, but only once the
                // guard exists and the screen has resumed.
                if( connectionGuard!=null && resumed ) {
                    if( !isConnected ) connectionGuard.show();
                    else connectionGuard.hide(true);
                }
            }
            catch( Exception ex ) { }
        }

        @Override
        public void onReset() {
            try { ToolbarUtils.showUnlinkDialog(AnalysisBlockedSites.this, syncService); }
            catch( Exception ex ) { }
        }

        @Override
        public void onReady() {
            try {
                if (ToolbarUtils.requireSelected(AnalysisBlockedSites.this)) {
                    showLastSync();
                    new SyncTask(AnalysisBlockedSites.this, SyncMode.SELECTED).showNext(AnalysisBlockedSites.this);
                    startSync();
                }
            } catch (Exception ex) { }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // requireInstance can return null. The guard is created before the early return, so
        // onResume can still use it, though no layout is set in that case.
        syncService = SyncService.requireInstance(AnalysisBlockedSites.this);
        connectionGuard = new WaitDialogHelper(AnalysisBlockedSites.this, AnalysisBlockedSites.this);
        if( syncService==null ) return;

        setContentView(R.layout.activity_analisis_apps);
        baseLayout = findViewById(R.id.baseLayout);
        toolbar = (Toolbar) findViewById(R.id. toolbar);
        dataLoader = new WaitDialog(AnalysisBlockedSites.this, this);
        toolbarTitle = ToolbarUtils.setupTopBar(toolbar, this, getString(R.string.mainmenu_analysis), navigationListener);
        showLastSync();

        // The onSuccess callback runs only once the connection check passes; loadTopBlockedSites here draws
        // nothing until the sync it starts has created historyLoader.
        SyncUtils.checkConnection(this, new Toggle() {
            @Override public boolean onFailure() { return false; }
            @Override public void onSuccess() {
                dataLoader.show();
                startSync();
                loadTopBlockedSites();
            }
        });
    }


    private void showLastSync() {
        try { ToolbarUtils.setBarText(AnalysisBlockedSites.this, toolbarTitle, PreferenceStore.getInstance(AnalysisBlockedSites.this).getHijoNombre(SyncMode.SELECTED), false); }
        catch( Exception ex ) { }
    }

    private void startSync() {
        // Returns at once while a load is in flight, so repeated refresh taps or ready events
        // start only one HistorySync request.
        if( syncing ) return;
        syncing=true;
        dataLoader.show();
        HistorySync.loadHistory(AnalysisBlockedSites.this, SyncMode.SELECTED, new SyncCallback() {
            @Override public void onSuccess() {
                try {
                    syncing=false;
                    // Each successful sync replaces the store with a fresh one for the selected
                    // device and its cached day count, so the redraw below sees the new history.
                    historyLoader = new HistoryStore(AnalysisBlockedSites.this, SyncMode.SELECTED, 1, DaysCache.getCachedDays(SyncMode.SELECTED));
                    loadTopBlockedSites();
                    // The wait dialog is hidden 4000 ms after the redraw, later than the 1500 ms
                    // chart animations.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            try { dataLoader.hide(true); }
                            catch( Exception ex ) { }
                        }
                    }, 4000);
                } catch( Exception ex ) { }
            }
            // Failure clears the flag and hides the dialog at once, so a later refresh can try
            // again; the old charts are left as they were.
            @Override public void onFailure() {
                try {
                    syncing=false;
                    dataLoader.hide(true);
                } catch( Exception ex ) { }
            }
        });
    }

    public void loadTopBlockedSites(){
        try {

            // Views and pie settings are applied on every call, since this runs both from onCreate
            // and after every sync.
            pieChart = (PieChart) findViewById(R.id.pieChart);
            titleText= (TextView) findViewById(R.id.txtTitulo);
            barChart = (BarChart) findViewById(R.id.barChart);
            titleText.setText(R.string.analysis_topblockedsites);
            pieChart.setHoleRadius(40);
            pieChart.setDrawYValues(true);
            pieChart.setDrawXValues(true);

            pieChart.setRotationEnabled(true);
            pieChart.animateXY(1500, 1500);
            pieChart.setUsePercentValues(false);

            // If no sync has succeeded yet, historyLoader is null; the resulting exception is
            // caught at the end and nothing is drawn.
            filterHistory = historyLoader.getSortedItems();

            analysisData = new ArrayList<>();

            ArrayList<String> list = new ArrayList<String>();
            for (int j = 0; j < filterHistory.size(); j++) {
                // Only items whose filter type is above zero are counted; all others are skipped.
                if (filterHistory.get(j).getTipoFiltro() > 0) {

                    // Reduce the URL to its host, dropping the first label when there is more than one dot
                    String cad = filterHistory.get(j).getUrl().replace("http://", "").replace("https://", "").replace("www.", "");
                    for (int k = 0; k < cad.length(); k++) {
                        if (cad.charAt(k) == '/')
                            cad = cad.substring(0, k);
                    }
                    // The dot count decides whether the first label is dropped below.
                    int contador = 0;
                    for (int k = 0; k < cad.length(); k++) {
                        if (cad.charAt(k) == '.')
                            contador += 1;
                    }
                    // Only the first label is dropped, and only when there are two or more dots:
                    // "mail.example.com" becomes "example.com", "example.com" is kept, and
                    // "a.b.example.com" becomes "b.example.com". An IP address and a name under a
                    // country's second level, such as "bbc.co.uk", are kept whole.
                    if (contador > 1 && !AnalysisViewedSites.keepsWholeHost(cad)) {
                        for (int k = 0; k < cad.length(); k++) {
                            if (cad.charAt(k) == '.') {
                                cad = cad.substring(k + 1);
                                break;
                            }
                        }
                    }

                    list.add(cad);


                }

            }
            // Each occurrence is paired with its host's total: for the list a.com, b.com, a.com
            // this adds (a.com,2), (b.com,1), (a.com,2).
            Iterator<String> it = list.iterator();
            while(it.hasNext()) {
                String c = it.next();
                analysisData.add(new DatoAnalisis(c, Collections.frequency(list, c)));
            }
            // Duplicates are found with DatoAnalisis equality through contains, keeping the first
            // of each; this scans the kept list once for every entry.
            List<DatoAnalisis> noDup = new ArrayList<DatoAnalisis>();
            for (DatoAnalisis x : analysisData){
                if(!(noDup.contains(x))){
                    noDup.add(x);
                }
            }
            urls = new ArrayList<>();
            // Sorts by count, highest first; (a.com,2) comes before (b.com,1). Subtraction is safe
            // here because counts are positive list frequencies.
            Collections.sort(noDup, new Comparator<DatoAnalisis>() {
                public int compare(DatoAnalisis o1, DatoAnalisis o2) {
                    return o2.getCont() - o1.getCont();
                }
            });
            // Only the ten most frequent hosts are kept, matching the ten colours below; fewer
            // hosts give fewer slices.
            for (int j = 0; j < noDup.size(); j++) {
                if(j<10)
                    urls.add(noDup.get(j).getUrl());
            }
            counts = new ArrayList<>();

            for (int j = 0; j < noDup.size(); j++) {
                if(j<10)
                    counts.add(noDup.get(j).getCont());
            }

            // For counts 5, 3 and 2, this adds 10 to totalCount.
            for (int i=0;i<counts.size();i++){
                int c = counts.get(i);
                this.totalCount += c;
            }



            //array pie chart
            ArrayList<Entry> val = new ArrayList<>();
            // Each Entry takes the count as its value and i as its x index, so slice i lines up
            // with label urls.get(i).
            for(int i=0;i<counts.size();i++){
                int c = counts.get(i);
                Entry linea = new Entry(c, i);
                val.add(linea);
            }

            // Ten colours, one for each slice in rank order; the bar chart repeats the same list
            // so a host has the same colour in both charts.
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(getResources().getColor(R.color.red_600));
            colors.add(getResources().getColor(R.color.blue_800));
            colors.add(getResources().getColor(R.color.green_800));
            colors.add(getResources().getColor(R.color.yellow_500));
            colors.add(getResources().getColor(R.color.purple_500));
            colors.add(getResources().getColor(R.color.teal_500));
            colors.add(getResources().getColor(R.color.pink_500));
            colors.add(getResources().getColor(R.color.orange_500));
            colors.add(getResources().getColor(R.color.green_400));
            colors.add(getResources().getColor(R.color.cyan_500));
            PieDataSet dataSet = new PieDataSet(val, "");
            dataSet.setSliceSpace(3);
            dataSet.setColors(colors);
            // The urls list supplies the slice labels shown by the legend.
            PieData data = new PieData(urls, dataSet);
            pieChart.setData(data);
            // Passing null clears any slice left highlighted from an earlier draw.
            pieChart.highlightValues(null);


            pieChart.invalidate();
            pieChart.setDescription("");
            pieChart.setDrawLegend(true);

            // Called last, because it needs counts and urls filled above.
            drawBarChart();

        }catch (Exception e){}
    }

    @Override
    public void onBackKey() {
        // The shared back-key hook simply closes the screen through finish.
        AnalysisBlockedSites.this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is still called so the slide transition is
        // applied.
        super.onBackPressed();
        AnalysisBlockedSites.this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu_hist_internet, menu);

        // The shared history menu is reused; only the load item stays visible, tinted with the
        // primary colour.
        menu.findItem(R.id.mnuGuardar).setVisible(false);
        menu.findItem(R.id.mnuHistorial).setVisible(false);
        MenuItem mnuCargar = menu.findItem(R.id.mnuCargar);
        DrawableCompat.setTint(mnuCargar.getIcon(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the wait dialog if it is still shown, for example when the screen closes
        // within the 4000 ms delay; errors are ignored.
        try { dataLoader.hide(true); }
        catch( Exception ex ) { }
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        // The load item starts a fresh sync, which is ignored if one is already running.
        if( id==R.id.mnuCargar ) {
            startSync();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and added again in onResume, so sync events are handled only while the
        // screen is in the foreground.
        try { syncService.removeListener(syncStateListener); }
        catch( Exception ex ) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            resumed = true;
            ToolbarUtils.fixToolbarLayout(this);
            // Shows the offline dialog on resume when there is no network, since no
            // connection-change event may arrive.
            if( !NetworkMonitor.isOnline(this) ) connectionGuard.show();
            syncService.addListener(syncStateListener);
        } catch( Exception ex ) { }
    }

    /**
     * Draws the same top-ten counts as bars with matching colours; x labels and the legend are
     * hidden, so the pie legend names the hosts.
     */
    public  void  drawBarChart(){
        try{
            barChart.animateXY(1500, 1500);
            barChart.set3DEnabled(true);
            barChart.setDrawGridBackground(false);
            barChart.setDrawMarkerViews(false);
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            barChart.setDrawVerticalGrid(false);
            barChart.setDrawXLabels(false);
            barChart. setDrawMarkerViews(true);

            ArrayList<BarEntry> val = new ArrayList<BarEntry>();
            // BarEntry takes the count as value and i as x index, keeping bar i aligned with
            // urls.get(i) and slice i.
            for(int i=0;i<counts.size();i++){
                float c = counts.get(i);
                BarEntry linea = new BarEntry(c, i);
                val.add(linea);
            }
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(getResources().getColor(R.color.red_600));
            colors.add(getResources().getColor(R.color.blue_800));
            colors.add(getResources().getColor(R.color.green_800));
            colors.add(getResources().getColor(R.color.yellow_500));
            colors.add(getResources().getColor(R.color.purple_500));
            colors.add(getResources().getColor(R.color.teal_500));
            colors.add(getResources().getColor(R.color.pink_500));
            colors.add(getResources().getColor(R.color.orange_500));
            colors.add(getResources().getColor(R.color.green_400));
            colors.add(getResources().getColor(R.color.cyan_500));
            BarDataSet barDataSet = new BarDataSet(val, "");
            barDataSet.setColors(colors);
            // The urls list gives the x values even though x labels are not drawn.
            BarData dat = new BarData(urls, barDataSet);

            // Values are drawn in white inside the bars, since they are not drawn above them.
            barChart.setValueTextColor(getResources().getColor(R.color.white));
            barChart.setValueTextSize(12);
            barChart.setData(dat);
            barChart.invalidate();
            barChart.setDescription("");
            barChart.setDrawLegend(false);

        }catch (Exception e){

        }
    }

}
