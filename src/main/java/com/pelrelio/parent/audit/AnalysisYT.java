/*
 * Shows the most frequent URLs among synced filter-history entries of one filter type, as a pie
 * chart and a matching bar chart, for the device picked under SyncMode.SELECTED. loadData runs
 * FirebaseHistorySync.startSync. On success it rebuilds auditHistory and calls setupPieChart,
 * which counts URLs, keeps the top ten and fills the parallel urls and counts lists that
 * setupBarChart then reads. syncListener is registered while the screen is resumed; it shows a
 * wait dialog when the connection drops and reloads when sync reports ready. The isLoading flag
 * stops syncs from overlapping.
 */
package com.pelrelio.parent.audit;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.sync.DaysCache;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.Toggle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnalysisYT extends AppCompatActivity implements BackKeyListener{
    private Toolbar toolbar;
    private TextView statusText, titleText;
    private View baseLayout;
    private PieChart pieChart;
    private BarChart barChart;
    private com.pelrelio.parent.audit.FilterHistoryCache auditHistory;
    private com.pelrelio.parent.utils.WaitDialog dataLoader;
    private com.pelrelio.parent.utils.WaitDialogHelper progressDialog;
    private SyncService session;
    private Button showButton;
    /**
     * Occurrence counts of the top URLs, highest first and at most ten; index i matches urls index
     * i and is the x index of pie slice and bar i.
     */
    private ArrayList<Integer> counts;
    /**
     * Labels for both charts, parallel to counts; setupPieChart rebuilds both lists on every call.
     */
    private ArrayList<String> urls;
    private ArrayList<DataFilterHistory> filterHistory;
    private ArrayList<DatoAnalisis> analysisData;
    private int totalCount = 0;
    /**
     * Protected so a subclass can choose another filter type and title; setupPieChart reads both
     * each time it runs.
     */
    protected int filterType = 11, titleId = R.string.analysis_topytsearches;
    /**
     * isLoading makes loadData ignore calls until the running sync calls back; isVisible, set in
     * onResume, gates the offline dialog in onConnectionChanged.
     */
    private boolean isLoading = false, isVisible = false;

    /**
     * Added in onResume and removed in onPause, so these callbacks act only while the screen is in
     * the foreground; each handler swallows its own exceptions.
     */
    SyncListener2 syncListener = new SyncListener2() {
        @Override
        public void onConnectionChanged(boolean connected) {
            try {
                // Shows the wait dialog while disconnected and hides it on reconnect, but only
                // once onResume has set isVisible.
                if (progressDialog != null && isVisible) {
                    if (!connected)
                        progressDialog.show();
                    else progressDialog.hide(true);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onReset() {
            try {
                com.pelrelio.parent.utils.ToolbarUtils.showUnlinkDialog(AnalysisYT.this, session);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onReady() {
            try {
                // Continues only when requireSelected confirms a device is selected; it then
                // refreshes the toolbar name, runs the next SyncTask step for that device and
                // reloads the charts.
                if (com.pelrelio.parent.utils.ToolbarUtils.requireSelected(AnalysisYT.this)) {
                    updateStatus();
                    new SyncTask(AnalysisYT.this, SyncMode.SELECTED).showNext(AnalysisYT.this);
                    loadData();
                }
            } catch (Exception ignored) {
            }
        }
    };

    com.pelrelio.parent.utils.ToolbarUtils.BarClickListener menuListener = new com.pelrelio.parent.utils.ToolbarUtils.BarClickListener() {
        @Override
        public void onTitleClick() {}

        @Override
        public void onInfoClick() {
            try {
                final com.pelrelio.parent.devices.DeviceSelectDialog dialog = new com.pelrelio.parent.devices.DeviceSelectDialog(AnalysisYT.this);
                // The device picker opens only when there is more than one phone to choose from.
                if (dialog.hasMultiplePhones())
                    dialog.show();
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public void onBackKey() {
        finish();
    }

    @Override
    public void finish() {
        // onBackKey, onSupportNavigateUp and onBackPressed all route through here, so each exit
        // gets the slide transition.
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
        session  = SyncService.requireInstance(this);
        progressDialog = new com.pelrelio.parent.utils.WaitDialogHelper(this, this);
        // progressDialog is built before this check; without a session no layout is inflated and
        // nothing is loaded.
        if (session != null) {
            setContentView(R.layout.activity_analisis_pal);
            baseLayout = findViewById(R.id.baseLayout);
            toolbar = findViewById(R.id.toolbar);
            dataLoader = new com.pelrelio.parent.utils.WaitDialog(this, this);
            statusText = com.pelrelio.parent.utils.ToolbarUtils.setupTopBar(toolbar, this, getString(R.string.mainmenu_analysis), menuListener);
            updateStatus();
            // The first load and chart setup run only through the connection check's onSuccess
            // callback, not directly from onCreate.
            SyncUtils.checkConnection(this, new Toggle() {
                @Override
                public boolean onFailure() {
                    return false;
                }

                @Override
                public void onSuccess() {
                    loadData();
                    setupPieChart();
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hist_internet, menu);
        // mnuGuardar and mnuHistorial are hidden, and mnuCargar stays visible, tinted
        // colorPrimary; selecting it calls loadData through onOptionsItemSelected.
        MenuItem onOff = menu.findItem(R.id.mnuGuardar);
        onOff.setVisible(false);
        onOff = menu.findItem(R.id.mnuHistorial);
        onOff.setVisible(false);
        onOff = menu.findItem(R.id.mnuCargar);
        androidx.core.graphics.drawable.DrawableCompat.setTint(onOff.getIcon(), androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Hides the loader in case a sync or its delayed hide is still pending when the screen
            // goes away; errors such as a null dataLoader are ignored.
            dataLoader.hide(true);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnuCargar) {
            loadData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            session.removeListener(syncListener);
        } catch (Exception ex) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            isVisible = true;
            com.pelrelio.parent.utils.ToolbarUtils.fixToolbarLayout(this);
            // Shows the wait dialog at once if the device is offline when the screen returns; the
            // listener added next hides it when a connected state is reported.
            if (!NetworkMonitor.isOnline(this))
                progressDialog.show();
            session.addListener(syncListener);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the bar chart from the counts and urls lists that setupPieChart fills just before
     * calling it; both lists are null until that has run.
     */
    public void setupBarChart() {
        barChart.animateXY(1500, 1500);
        barChart.set3DEnabled(true);
        barChart.setDrawGridBackground(false);
        barChart.setDrawMarkerViews(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDrawVerticalGrid(false);
        barChart.setDrawXLabels(false);
        barChart.setDrawMarkerViews(true);

 /*
 * Una barra por cada contador
 */
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < counts.size(); i++) {
            float valor = counts.get(i);
            // BarEntry takes the value and then the x index, so bar i lines up with label
            // urls.get(i).
            barEntries.add(new BarEntry(valor, i));
        }

        // Ten colors for at most ten bars, so each bar gets its own color in rank order, with the
        // top URL drawn red_600.
        ArrayList<Integer> chartColors = new ArrayList<>();
        chartColors.add(getResources().getColor(R.color.red_600));
        chartColors.add(getResources().getColor(R.color.blue_800));
        chartColors.add(getResources().getColor(R.color.green_800));
        chartColors.add(getResources().getColor(R.color.yellow_500));
        chartColors.add(getResources().getColor(R.color.purple_500));
        chartColors.add(getResources().getColor(R.color.teal_500));
        chartColors.add(getResources().getColor(R.color.pink_500));
        chartColors.add(getResources().getColor(R.color.orange_500));
        chartColors.add(getResources().getColor(R.color.green_400));
        chartColors.add(getResources().getColor(R.color.cyan_500));

 /*
 * Se asignan los colores de las barras
 */
        BarDataSet datasetA = new BarDataSet(barEntries, "");
        datasetA.setColors(chartColors);

 /*
 * Instanciación y formato de las propiedades del
 * objeto dataset con los datos.
 */
        BarData chartData = new BarData(urls, datasetA);
        barChart.setValueTextColor(getResources().getColor(R.color.white));
        barChart.setValueTextSize(12);
        // The data set uses urls as x labels in the same order as barEntries, and setData replaces
        // whatever the chart showed before.
        barChart.setData(chartData);
        barChart.invalidate();
        barChart.setDescription("");

        barChart.setDrawLegend(false);
    }

    /**
     * Collects the URLs of entries whose getTipoFiltro equals filterType and pairs each with its
     * count. It drops repeated pairs, sorts them by count with the highest first and keeps the
     * first ten in urls and counts. It then builds the pie slices and calls setupBarChart.
     */
    public void setupPieChart() {
        try {
            pieChart = (PieChart) findViewById(R.id.pieChart);
            titleText = (TextView) findViewById(R.id.txtTitulo);
            barChart = (BarChart) findViewById(R.id.barChart);
            showButton = (Button) findViewById(R.id.btnMostrar);

            titleText.setText(titleId);
            pieChart.setHoleRadius(40f);
            pieChart.setDrawYValues(true);
            pieChart.setDrawXValues(true);
            pieChart.setRotationEnabled(true);
            pieChart.animateXY(1500, 1500);
            pieChart.setUsePercentValues(false);

            // auditHistory is assigned only in loadData's onSuccess; any exception in this block
            // is swallowed and leaves the charts as they were.
            filterHistory = auditHistory.getSortedCopy();

            analysisData = new ArrayList<>();
            ArrayList<String> URLs = new ArrayList<>();

            for (int i = 0; i < filterHistory.size(); i++) {
                // Only entries of filterType (11, YouTube; 10 in AnalysisGG) are counted. All other history types are
                // ignored here.
                if (filterHistory.get(i).getTipoFiltro() == filterType)
                    URLs.add(filterHistory.get(i).getUrl());
            }
            // Collections.frequency scans the whole list for each item, so this is quadratic in
            // the matching entries, and every occurrence adds its own pair: URLs [a, b, a, c, a,
            // b] give (a,3), (b,2), (a,3), (c,1), (a,3), (b,2).
            for (String item : URLs) {
                analysisData.add(new DatoAnalisis(item, Collections.frequency(URLs, item)));
            }

            List<DatoAnalisis> dataForAnalysis = new ArrayList<>();

            // contains uses DatoAnalisis.equals, so repeats drop only as far as that method treats
            // them as equal; the first occurrence keeps its place, giving (a,3), (b,2), (c,1) in
            // the example.
            for (DatoAnalisis DatoAuxAnalisis : analysisData) {
                if (dataForAnalysis.contains(DatoAuxAnalisis))
                    continue;
                else
                    dataForAnalysis.add(DatoAuxAnalisis);
            }
            //sort descending order
            urls = new ArrayList<>();
            // Collections.sort is stable, so URLs with equal counts keep their first-seen order.
            Collections.sort(dataForAnalysis, new Comparator<DatoAnalisis>() {
                @Override
                public int compare(DatoAnalisis o1, DatoAnalisis o2) {
                    return o2.getCont() - o1.getCont();
                }
            });

            // Both loops walk the whole list but keep only indexes 0 to 9: with 15 distinct URLs,
            // urls and counts hold 10 entries each, and with fewer they hold all.
            for (int i = 0; i < dataForAnalysis.size(); i++) {
                if (i < 10)
                    urls.add(dataForAnalysis.get(i).getUrl());
            }

            counts = new ArrayList<>();
            for (int i = 0; i < dataForAnalysis.size(); i++) {
                if (i < 10)
                    counts.add(dataForAnalysis.get(i).getCont());
            }

            for (int i = 0; i < counts.size(); i++) {
                totalCount += counts.get(i);
            }


            // One pie entry per counter
            ArrayList<Entry> yValues = new ArrayList<>();

            for (int i = 0; i < counts.size(); i++) {
                int valor = counts.get(i);
                yValues.add(new Entry(valor, i));
            }

            // Same ten colors in the same order as the bars, so a URL has the same color in both
            // charts.
            ArrayList<Integer> colors = new ArrayList<>();

	/*
     * Primero se cargan los colores del gráfico
	 */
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

            PieDataSet dataSet = new PieDataSet(yValues, "");

            dataSet.setSliceSpace(3f);
            dataSet.setColors(colors);

            // instantiate pie data object now
            PieData data = new PieData(urls, dataSet);
            // The pie data pairs urls as slice labels with the raw counts (percent values are
            // off), and setData replaces the previous data.
            pieChart.setData(data);

            // undo all highlights
            pieChart.highlightValues(null);

            // refresh
            pieChart.invalidate();

            pieChart.setDescription("");

            pieChart.setDrawLegend(true);

            setupBarChart();

        } catch (Exception ex) {
        }
    }

    private void updateStatus() {
        try {
            // Puts the name PreferenceStore holds for the SyncMode.SELECTED device into the
            // toolbar status text; any failure leaves the text as it was.
            final String phoneName = com.pelrelio.parent.PreferenceStore.getInstance(this).getHijoNombre(SyncMode.SELECTED);
            com.pelrelio.parent.utils.ToolbarUtils.setBarText(this, statusText, phoneName, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts one history sync for the selected device and shows the loader; both callbacks clear
     * isLoading so a later call can start a fresh sync.
     */
    private void loadData() {
        try {
            if (!isLoading) {
                isLoading = true;
                dataLoader.show();
                com.pelrelio.sync.FirebaseHistorySync.startSync(this, SyncMode.SELECTED, new SyncCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            isLoading = false;
                            // Rebuilds the cache over DaysCache.getCachedDays for the selected
                            // device, so setupPieChart reads the entries the sync just fetched.
                            auditHistory = new FilterHistoryCache(AnalysisYT.this, SyncMode.SELECTED, DaysCache.getCachedDays(SyncMode.SELECTED));
                            setupPieChart();
                            // After the charts are set up the loader stays up another 4000 ms
                            // before hiding, while the failure path below hides it at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dataLoader.hide(true);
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
                            isLoading = false;
                            dataLoader.hide(true);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }
}
