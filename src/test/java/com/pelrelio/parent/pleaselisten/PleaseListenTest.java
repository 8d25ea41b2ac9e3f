package com.pelrelio.parent.pleaselisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** "Please listen", from the main screen: a message for a chosen time, and an accessory after confirming. */
@RunWith(RobolectricTestRunner.class)
public class PleaseListenTest {

    /**
     * Reads one key under the family node's "listen" entry.
     */
    private static Object listen(String key) {
        return Stage.read(FamilyPaths.familyRef(Stage.device).child("listen").child(key));
    }

    @Test
    public void aMessageRunsForItsTimeAndAnAccessoryIsConfirmedFirst() throws Exception {
        PleaseListenActivity screen = Stage.open(Stage.signedIn(), 2, PleaseListenActivity.class);
        GridView messages = screen.findViewById(R.id.listaOpc);
        assertEquals(8, messages.getAdapter().getCount());

        // "Rest time" (code 4) for 30 minutes, from now, in UTC.
        long before = System.currentTimeMillis();
        // Item 1 of the messages grid, which starts the duration dialog.
        messages.performItemClick(messages.getChildAt(1), 1, 1);
        Stage.idle();
        Dialog durations = ShadowDialog.getLatestDialog();
        ListView choices = durations.findViewById(R.id.listaOpc);
        // Item 1 of the durations is 30 minutes, as in the planner's pause.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        durations.findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> listen("value") != null);
        assertEquals(4L, listen("value"));
        // Start and end are stored as yyyyMMddHHmmss in UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = utc.parse((String) listen("start")).getTime(), end = utc.parse((String) listen("end")).getTime();
        assertEquals(30 * 60_000L, end - start);
        // The one-minute delta allows for the clock crossing a minute boundary between "before"
        // and the write.
        assertEquals(before / 60_000, start / 60_000, 1);
        Stage.idle();
        // Starting a message sends request 1.
        assertEquals(1L, Stage.lastRequest());
        // The countdown comes back from the family node.
        Stage.waitFor(() -> ((TextView) screen.findViewById(R.id.rightNotification)).getText().length() > 0);

        // Touching the running message again turns it off.
        Stage.waitFor(() -> messages.getChildAt(1).isActivated());
        messages.performItemClick(messages.getChildAt(1), 1, 1);
        // Value 0 means no message is running.
        Stage.waitFor(() -> Long.valueOf(0).equals(listen("value")));
        Stage.idle();
        assertEquals(2L, Stage.lastRequest());

        // Shutting the Chromebook down asks first.
        GridView accessories = screen.findViewById(R.id.listaAcc);
        accessories.performItemClick(accessories.getChildAt(0), 0, 0);
        Stage.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.areyousure), ((TextView) confirm.findViewById(R.id.txtMsg)).getText().toString());
        confirm.findViewById(R.id.btnOk).performClick();
        // The shutdown writes 11 into the same "value" key and sends the same request code as
        // starting a message.
        Stage.waitFor(() -> Long.valueOf(11).equals(listen("value")));
        Stage.idle();
        assertEquals(1L, Stage.lastRequest());
    }
}
