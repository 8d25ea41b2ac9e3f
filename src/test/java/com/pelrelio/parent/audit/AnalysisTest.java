package com.pelrelio.parent.audit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The analysis menu: the history switch, and the five top-10 charts counted from the kept days. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    private static List<String> top(Activity chart) {
        PieChart pie = chart.findViewById(R.id.pieChart);
        assertEquals(pie.getData().getXVals(), ((BarChart) chart.findViewById(R.id.barChart)).getData().getXVals());
        return pie.getData().getXVals();
    }

    private static List<Integer> counts(Activity chart) {
        List<Integer> counts = new ArrayList<>();
        for (Entry e : ((PieChart) chart.findViewById(R.id.pieChart)).getData().getDataSet().getYVals()) counts.add((int) e.getVal());
        return counts;
    }

    private static Activity open(AnalysisActivity menu, int row) throws Exception {
        ListView rows = menu.findViewById(R.id.lista);
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity chart = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        Stage.waitFor(() -> ((PieChart) chart.findViewById(R.id.pieChart)).getData() != null);
        return chart;
    }

    @Test
    public void theHistorySwitchAndTheChartsOfTheKeptDays() throws Exception {
        com.pelrelio.parent.Main2Activity main = Stage.signedIn();
        long now = System.currentTimeMillis();
        // Twelve sites: a.com three times, b.com and c.com twice, nine more once, one too old to count.
        for (String url : Arrays.asList("https://a.com/1", "https://www.a.com/2", "https://news.a.com/3", "https://b.com/", "https://b.com/x",
                "https://c.com/", "https://c.com/y", "https://d.com", "https://e.com", "https://f.com", "https://g.com", "https://h.com",
                "https://i.com", "https://j.com", "https://k.com", "https://l.com")) {
            HistoryWriter.visit(now - 60_000, url);
        }
        for (int i = 0; i < 5; i++) HistoryWriter.visit(now - 20L * 86400_000, "https://old.com/" + i);
        HistoryWriter.block(now - 60_000, "https://bad.com/", "bad.com", 1);
        HistoryWriter.block(now - 120_000, "https://bad.com/", "bad.com", 1);
        HistoryWriter.block(now - 60_000, "https://g.com/search?q=x", "x", 2);
        HistoryWriter.block(now - 60_000, "https://bbc.co.uk/", "bbc.co.uk", 1);
        HistoryWriter.block(now - 60_000, "https://ebay.co.uk/", "ebay.co.uk", 1);
        HistoryWriter.search(now - 60_000, "https://www.youtube.com/results", "cats");
        HistoryWriter.search(now - 120_000, "https://www.youtube.com/results", "cats");
        HistoryWriter.search(now - 60_000, "https://www.google.com/search", "dogs");
        AnalysisActivity menu = Stage.open(main, 1, AnalysisActivity.class);

        // The history switch asks first, then writes the family node and tells the other parents.
        ((Toolbar) menu.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.mnuHistorial, 0);
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> Long.valueOf(1).equals(Stage.read(FamilyPaths.familyRef(Stage.device).child("history"))));
        assertEquals(1, PreferenceStore.getInstance(menu).getFamilyHistory(Stage.device));
        assertEquals(4L, Stage.lastRequest());

        // Visited sites: hosts counted, most visited first, ten at most; the old ones don't count.
        Activity visited = open(menu, 3);
        assertEquals(10, top(visited).size());
        assertEquals("a.com", top(visited).get(0));
        assertEquals(Arrays.asList(3, 2, 2, 1, 1, 1, 1, 1, 1, 1), counts(visited));
        assertEquals(new HashSet<>(Arrays.asList("b.com", "c.com")), new HashSet<>(top(visited).subList(1, 3)));

        Activity blockedSites = open(menu, 4);
        // Sites under a country's second level keep their own names.
        assertEquals("bad.com", top(blockedSites).get(0));
        assertEquals(new HashSet<>(Arrays.asList("g.com", "bbc.co.uk", "ebay.co.uk")), new HashSet<>(top(blockedSites).subList(1, 4)));
        assertEquals(Arrays.asList(2, 1, 1, 1), counts(blockedSites));

        Activity google = open(menu, 5);
        assertEquals(Arrays.asList("dogs"), top(google));

        Activity youtube = open(menu, 6);
        assertEquals(Arrays.asList("https://www.youtube.com/watch?v=cats"), top(youtube));
        assertEquals(Arrays.asList(2), counts(youtube));

        Activity blockedTerms = open(menu, 7);
        assertEquals(Arrays.asList("x"), top(blockedTerms));
    }
}
