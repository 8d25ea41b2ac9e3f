package com.pelrelio.parent.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The analysis menu's history lists: browsing history, last blocks and last videos, and their long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListsTest {

    private static <T extends Activity> T open(AnalysisActivity menu, int row, Class<T> screen) throws Exception {
        ListView rows = menu.findViewById(R.id.lista);
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Stage.idle();
        return activity;
    }

    private static String row(ListView list, int i) {
        return ((CheckedTextView) list.getChildAt(i).findViewById(R.id.txtUrl)).getText().toString();
    }

    /** The long-press menu's item, as the list's context menu offers it for a row. */
    private static void longPress(Activity screen, ListView list, int groupId, int position, int item) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
        screen.onCreateContextMenu(menu, list, info);
        assertNotNull(menu.findItem(item));
        RoboMenuItem chosen = new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        chosen.setGroupId(groupId);
        screen.onContextItemSelected(chosen);
    }

    private static int size(com.google.firebase.database.DatabaseReference ref) {
        int n = 0;
        Object days = Stage.read(ref);
        if (days != null) for (Object day : ((Map<?, ?>) days).values()) n += ((Map<?, ?>) day).size();
        return n;
    }

    @Test
    public void theHistoryListsShowTheKeptDaysAndDeleteEntries() throws Exception {
        // Without a sync session each list sends the parent back to the start instead of opening.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LastNavigationsActivity.class, LastBlocksActivity.class, LastVideosActivity.class)) {
            Activity closed = Robolectric.buildActivity(screen).setup().get();
            assertTrue(closed.isFinishing());
            assertEquals(com.pelrelio.parent.register.SplashPhoneKid.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
        }

        com.pelrelio.parent.Main2Activity main = Stage.signedIn();
        long now = System.currentTimeMillis();
        HistoryWriter.visit(now - 60_000, "https://a.com/x");
        HistoryWriter.visit(now - 120_000, "https://b.com/");
        HistoryWriter.visit(now - 20L * 86400_000, "https://old.com/");
        HistoryWriter.block(now - 60_000, "https://bad.com/", "bad.com", 1);
        HistoryWriter.block(now - 20L * 86400_000, "https://older.com/", "older.com", 1);
        HistoryWriter.search(now - 60_000, "https://www.youtube.com/results", "cats");
        HistoryWriter.search(now - 60_000, "https://www.google.com/search", "dogs");
        AnalysisActivity menu = Stage.open(main, 1, AnalysisActivity.class);
        assertEquals(8, ((ListView) menu.findViewById(R.id.lista)).getAdapter().getCount());

        // Browsing history: the last DaysCache days, newest first; deleting an entry removes it from the node.
        LastNavigationsActivity navigations = open(menu, 0, LastNavigationsActivity.class);
        ListView visited = navigations.findViewById(R.id.listaHistorial);
        assertEquals(2, visited.getAdapter().getCount());
        assertEquals("https://a.com/x", row(visited, 0));
        longPress(navigations, visited, navigations.groupIds[0], 0, R.id.mnuDelete);
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> size(FamilyPaths.navFamilyRef(Stage.device)) == 2);
        Stage.waitFor(() -> visited.getAdapter().getCount() == 1);

        // Last blocks, with the same delete.
        LastBlocksActivity blocks = open(menu, 1, LastBlocksActivity.class);
        ListView blocked = blocks.findViewById(R.id.listaBloqueadas);
        assertEquals(1, blocked.getAdapter().getCount());
        assertEquals("https://bad.com/", row(blocked, 0));
        longPress(blocks, blocked, blocks.groupIds[0], 0, R.id.mnuDelete);
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> size(FamilyPaths.eventFamilyRef(Stage.device)) == 1);

        // Last videos: the YouTube searches only.
        LastVideosActivity videos = open(menu, 2, LastVideosActivity.class);
        ListView watched = videos.findViewById(R.id.listaHistorial);
        assertEquals(1, watched.getAdapter().getCount());
        assertEquals("https://www.youtube.com/watch?v=cats", row(watched, 0));

        // A reload while the delete question is open: the answer still deletes the row that was pressed.
        HistoryWriter.search(now - 30_000, "https://www.youtube.com/results", "dogs");
        longPress(videos, watched, videos.filterTypes[0], 0, R.id.mnuDelete);
        Stage.idle();
        android.app.Dialog question = ShadowDialog.getLatestDialog();
        videos.onOptionsItemSelected(new RoboMenuItem(R.id.mnuCargar));
        Stage.waitFor(() -> watched.getAdapter().getCount() == 2);
        question.findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> watched.getAdapter().getCount() == 1);
        assertEquals("https://www.youtube.com/watch?v=dogs", row(watched, 0));
    }
}
