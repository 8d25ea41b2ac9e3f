/*
 * Loads the filter history for SyncMode.SELECTED, counts how often each blocked value appears
 * among entries whose filter type is above 1, and charts the ten most frequent in a pie chart and
 * a bar chart. On creation it checks the connection and starts refreshFromServer. That method's
 * success callback rebuilds historyStore and calls populatePieChart, which fills the shared urls
 * and counts lists and then calls populateBarChart to draw from them. A loading flag allows only
 * one server load at a time. A sync listener, registered in onResume and removed in onPause,
 * toggles an offline dialog and reloads when the sync service reports ready.
 */
package com.pelrelio.parent.audit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnalysisBlockedTerms extends AppCompatActivity implements BackKeyListener {

    private PieChart pieChart;
    private BarChart barChart;
    /**
     * Parallel lists filled by populatePieChart: counts.get(i) is how many times urls.get(i)
     * appeared, with at most ten items in each, and populateBarChart reads both.
     */
    private ArrayList<Integer> counts;
    private ArrayList<String> urls;
    private TextView titleView;

    /**
     * Sum of the charted counts, added to in populatePieChart.
     */
    private int totalCount = 0;

    private Toolbar toolbar;
    private ArrayList<DataFilterHistory> historyEntries;
    private HistoryStore historyStore;
    private ArrayList<DatoAnalisis> analysisData;
    private WaitDialog progressHelper = null;
    private WaitDialogHelper dialogHelper = null;
    /**
     * Gates the offline dialog in onConnectionChanged; it becomes true in onResume.
     */
    private boolean resumed = false;
    private SyncService syncClient = null;
    private View baseLayout = null;
    private TextView lastUpdateView = null;
    /**
     * True while a history load is in flight, so a second refresh request returns at once instead
     * of starting a parallel load.
     */
    private boolean loading = false;

    /**
     * Starts an asynchronous history load for the selected mode. Both callbacks clear the loading
     * flag, so a later call, such as from the menu's load item, can load again.
     */
    private void refreshFromServer() {
        if (loading) {
            return;
        }
        loading = true;
        progressHelper.show();
        HistorySync.loadHistory(this, SyncMode.SELECTED, new SyncCallback() {
            @Override
            public void onSuccess() {
                try {
                    loading = false;
                    // Rebuilds the store from the freshly loaded data, limited to the cached day
                    // count for the selected mode, before populatePieChart reads it.
                    historyStore = new HistoryStore(
                            AnalysisBlockedTerms.this,
                            SyncMode.SELECTED,
                            1,
                            DaysCache.getCachedDays(SyncMode.SELECTED));
                    populatePieChart();
                    // After success the wait dialog is hidden 4000 ms later, while onFailure hides
                    // it immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressHelper.hide(true);
                            } catch (Exception ex) {}
                        }
                    }, 4000);
                } catch (Exception ex) {}
            }

            @Override
            public void onFailure() {
                try {
                    loading = false;
                    progressHelper.hide(true);
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Puts the name stored for the selected mode into the toolbar label, always passing connected
     * as false; any exception leaves the label as it was.
     */
    private void showLastUpdate() {
        try {
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            String name = prefs.getHijoNombre(SyncMode.SELECTED);
            boolean connected = false;
            ToolbarUtils.setBarText(this, lastUpdateView, name, connected);
        } catch (Exception ignored) {}
    }

    /**
     * Aggregates historyStore into per-term counts, keeps the ten largest, and draws them as pie
     * slices before handing off to the bar chart. Any exception, including a null historyStore
     * before the first load finishes, is swallowed and the chart is left as is.
     */
    public void populatePieChart() {
        try {
            pieChart = (PieChart) findViewById(R.id.pieChart);
            titleView = (TextView) findViewById(R.id.txtTitulo);
            barChart = (BarChart) findViewById(R.id.barChart);

            titleView.setText(R.string.analysis_topblockedsearches);

            // hole size, value labels and rotation
            pieChart.setHoleRadius(40f);
            pieChart.setDrawYValues(true);
            pieChart.setDrawXValues(true);
            pieChart.setRotationEnabled(true);
            pieChart.animateXY(1500, 1500);
            pieChart.setUsePercentValues(false);


            historyEntries = historyStore.getSortedItems();
            analysisData = new ArrayList<>();
            ArrayList<String> urlData = new ArrayList<>();

            //Collect the blocked values of entries whose filter type is above 1
            for (int i = 0; i < historyEntries.size(); i++) {
                // Only entries with a filter type greater than 1 contribute their blocked value;
                // all others are ignored.
                if (historyEntries.get(i).getTipoFiltro() > 1) {
                    urlData.add(historyEntries.get(i).getValbloq());
                }
            }

            //Populate analysisData
            for (String url : urlData) {

                // Each occurrence gets its own item carrying the total frequency, so values a, b,
                // a give items (a,2), (b,1), (a,2).
                analysisData.add(new DatoAnalisis(url, Collections.frequency(urlData, url)));
            }

            ArrayList<DatoAnalisis> analysisDataUnique = new ArrayList<>();
            for (DatoAnalisis a : analysisData) {
                // Duplicates are dropped using DatoAnalisis equality, keeping the first item seen
                // for each equal value.
                if (!analysisDataUnique.contains(a)) {
                    analysisDataUnique.add(a);
                }
            }

            urls = new ArrayList<>();
            counts = new ArrayList<>();
            Collections.sort(analysisDataUnique, new Comparator<DatoAnalisis>() {
                @Override
                public int compare(DatoAnalisis o1, DatoAnalisis o2) {
                    // Sorts in descending order of count, so (b,1), (a,2) becomes (a,2), (b,1);
                    // counts are occurrence totals and stay far below the range where this
                    // subtraction could overflow.
                    return o2.getCont() - o1.getCont();
                }
            });

            // keep only the ten most frequent terms
            for (int i = 0; i < analysisDataUnique.size(); i++) {
                if (i < 10) {
                    urls.add(analysisDataUnique.get(i).getUrl());
                }

            }
            for (int i = 0; i < analysisDataUnique.size(); i++) {
                if (i < 10) {
                    counts.add(analysisDataUnique.get(i).getCont());
                }

            }

            for (int i = 0; i < counts.size(); i++) {
                totalCount = totalCount + counts.get(i);
            }

            // Each Entry takes the count as its value and the position as its x index, which
            // matches the label at the same index in urls.
            ArrayList<Entry> yEntrys = new ArrayList<Entry>();
            for (int i = 0; i < counts.size(); i++) {
                int porcentaje = counts.get(i);
                Entry entry = new Entry(porcentaje, i);
                yEntrys.add(entry);
            }

            // Ten colors, one per slice; the list never holds more than ten entries, so each slice
            // gets a distinct color.
            ArrayList<Integer> colors = new ArrayList<>();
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

            PieDataSet pieDataSet = new PieDataSet(yEntrys, "");
            pieDataSet.setSliceSpace(3f);
            pieDataSet.setColors(colors);

            // The urls list supplies the slice labels, matched to the dataset entries by index.
            PieData pieData = new PieData(urls, pieDataSet);


            pieChart.setData(pieData);
            pieChart.highlightValues(null);

            pieChart.invalidate();
            pieChart.setDescription("");
            pieChart.setDrawLegend(true);

            // Called last because populateBarChart reads the counts and urls lists built above.
            populateBarChart();
        } catch (Exception ex) {}
    }

    @Override
    public void onBackKey() {
        finish();
    }

    /**
     * Every exit path here (back key, up navigation, back press) ends in this method, which adds
     * the slide-out transition.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no sync service instance is available, no layout is set and the screen stays empty.
        syncClient = SyncService.requireInstance(this);
        dialogHelper = new WaitDialogHelper(this, this);
        if (syncClient != null) {
            setContentView(R.layout.activity_analisis_apps);
            baseLayout = findViewById(R.id.baseLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            progressHelper = new WaitDialog(this, AnalysisBlockedTerms.this);
            lastUpdateView = ToolbarUtils.setupTopBar(
                    toolbar,
                    this,
                    getString(R.string.mainmenu_analysis),
                    menuListener);

            showLastUpdate();
            // Loads data only when the connection check succeeds; onFailure returns false.
            SyncUtils.checkConnection(this, new Toggle() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    progressHelper.show();
                    refreshFromServer();
                    // This call runs before the asynchronous load completes, so it draws from
                    // whatever historyStore holds at that moment, and the success callback draws
                    // again once the data arrives.
                    populatePieChart();
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the save and history items so that only the load action is visible, and tints its
        // icon with the primary color.
        getMenuInflater().inflate(R.menu.menu_hist_internet, menu);
        menu.findItem(R.id.mnuGuardar).setVisible(false);
        menu.findItem(R.id.mnuHistorial).setVisible(false);

        MenuItem item = menu.findItem(R.id.mnuCargar);
        int tintColor = ContextCompat.getColor(this, R.color.colorPrimary);
        Drawable icon = item.getIcon();
        DrawableCompat.setTint(icon, tintColor);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            progressHelper.hide(true);
            dialogHelper.hide(true);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The load item triggers refreshFromServer, which does nothing if a load is already
        // running; other items go to the default handling.
        if (id != (R.id.mnuCargar)) {
            return super.onOptionsItemSelected(item);
        }
        refreshFromServer();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removes the listener added in onResume so sync events stop reaching this screen
            // while it is paused.
            syncClient.removeListener(syncListener);
        } catch (Exception ex) {}

    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            resumed = true;
            ToolbarUtils.fixToolbarLayout(this);
            // Shows the offline dialog at once when there is no network, before any connection
            // event arrives.
            if (!NetworkMonitor.isOnline(this)) {
                dialogHelper.show();
            }
            syncClient.addListener(syncListener);
        } catch (Exception ex) {}

    }

    /**
     * Reacts to sync service events; each handler swallows its own exceptions.
     */
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean online) {
            try {
                // Connectivity changes toggle the offline dialog only once the screen has been
                // resumed at least once.
                if (dialogHelper != null && resumed) {
                    if (!online) {
                        dialogHelper.show();
                    } else {
                        dialogHelper.hide(true);
                    }
                }
            } catch (Exception ignored) {}
        }

        @Override
        public void onReset() {
            try {
                ToolbarUtils.showUnlinkDialog(AnalysisBlockedTerms.this, syncClient);
            } catch (Exception ignored) {}
        }

        // When the service is ready and requireSelected returns true, it refreshes the toolbar
        // label, runs the next SyncTask step and reloads the history.
        @Override
        public void onReady() {
            try {
                if (ToolbarUtils.requireSelected(
                        AnalysisBlockedTerms.this)) {
                    showLastUpdate();
                    new SyncTask(
                        AnalysisBlockedTerms.this,
                        SyncMode.SELECTED
                    ).showNext(AnalysisBlockedTerms.this);
                    refreshFromServer();
                }
            } catch (Exception ignored) {}
        }
    };

    ToolbarUtils.BarClickListener menuListener = new ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() {}

        @Override
        public void onInfoClick() {
            try {
                DeviceSelectDialog dialog = new DeviceSelectDialog(
                    AnalysisBlockedTerms.this
                );
                // The device picker opens only when more than one phone is available to choose
                // from.
                if (dialog.hasMultiplePhones()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Draws the same top-ten counts as bars with white value text and no legend; it depends on
     * counts and urls having been filled by populatePieChart.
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
            // This later call overrides the earlier false, so marker views end up enabled.
            barChart.setDrawMarkerViews(true);

            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            // Bar i takes counts.get(i) as its height, matching label urls.get(i) and the same
            // color order as the pie slices.
            for (int i = 0; i < counts.size(); i++) {
                float porcentaje = counts.get(i);
                entries.add(new BarEntry(porcentaje, i));
            }
            ArrayList<Integer> colors = new ArrayList<>();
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

            BarDataSet blockedDataSet = new BarDataSet(entries, "");

            blockedDataSet.setColors(colors);
            BarData chartData = new BarData(urls, blockedDataSet);

            barChart.setValueTextColor(getResources().getColor(R.color.white));
            barChart.setValueTextSize(12f);

            barChart.setData(chartData);
            barChart.invalidate();
            barChart.setDescription("");
            barChart.setDrawLegend(false);

        } catch (Exception ex) {}
    }
}
