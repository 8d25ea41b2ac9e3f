package com.pelrelio.parent.internetperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The custom mode's allowed list, from the main screen's "internet permissions": add, favourite and delete. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Reads a path under the watched device's family node, or null when nothing is stored there.
     */
    private static Object family(String path) {
        return Stage.read(FamilyPaths.familyRef(Stage.device).child(path));
    }

    @Test
    public void entriesAreAddedMarkedAsFavouritesAndDeleted() throws Exception {
        InternetPermsActivity screen = Stage.open(Stage.signedIn(), 0, InternetPermsActivity.class);
        GridView grid = screen.findViewById(R.id.listaConfig);
        // Item 3 is the custom mode, whose lists carry the add button.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Stage.idle();
        // Counted after the mode click, so the add below must send exactly one request of its own.
        int sent = Stage.requests();

        // An entry with a space is refused and the dialog opens again.
        screen.findViewById(R.id.floatBtnAdd).performClick();
        Stage.idle();
        Stage.answerDialog("kids .org");
        assertEquals(screen.getString(R.string.internetPermissions_errorSpace), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Stage.answerDialog("kids.org");
        Stage.waitFor(() -> "kids.org".equals(family("categories/0/shared/0")));
        Stage.waitFor(() -> Stage.requests() == sent + 1);

        // The allowed list lives on the pager's first page.
        ListView list = (ListView) ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.list);
        // The list refills from the family node asynchronously, so its count is awaited, not
        // asserted.
        Stage.waitFor(() -> list.getAdapter().getCount() == 1);
        // Selected alone, the entry can become a favourite with a description.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(screen.findViewById(R.id.floatBtnFav).isShown());
        screen.findViewById(R.id.floatBtnFav).performClick();
        Stage.idle();
        Stage.answerDialog("Homework");
        Stage.waitFor(() -> "Homework".equals(family("marked/0/description")));

        // Editing the favourite's description is told to the other parents as a change of the internet permissions.
        Stage.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(screen.findViewById(R.id.floatBtnEditFav).isShown());
        screen.findViewById(R.id.floatBtnEditFav).performClick();
        Stage.idle();
        Stage.answerDialog("School work");
        Stage.waitFor(() -> "School work".equals(family("marked/0/description")));
        Stage.idle();
        // The request code is compared as a Long, the type the database returns for whole numbers.
        assertEquals(5L, Stage.lastRequest());

        // Deleting it removes it from the list and from the favourites.
        Stage.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // With an entry selected, the add button asks to delete that entry instead of adding one.
        screen.findViewById(R.id.floatBtnAdd).performClick();
        Stage.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.idle();
        Stage.waitFor(() -> family("categories/0/shared/0") == null);
        // Deleting the entry also drops its favourite, kept at the same index 0.
        assertNull(family("marked/0"));
        Stage.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
