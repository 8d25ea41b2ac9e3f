package com.pelrelio.parent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.sync.AuthSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change PIN, from the settings menu's "your settings": the current PIN, then the new one twice. */
@RunWith(RobolectricTestRunner.class)
public class ChangePinTest {

    @Test
    public void theNewPinBecomesTheAccountsWhenBothEntriesAgree() throws Exception {
        SettingsActivity settings = Stage.open(Stage.signedIn(), 3, SettingsActivity.class);
        ListView rows = settings.findViewById(R.id.listaAjusAvan);
        // Row 0 of the settings menu is "your settings". The click only records the started
        // intent, so the screen is built from that intent below.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MySettingsActivity mine = Robolectric.buildActivity(MySettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Stage.idle();
        ListView options = mine.findViewById(R.id.listaAjusAvan);
        String email = AuthSession.getEmail();

        // A wrong current PIN stops it.
        options.performItemClick(options.getChildAt(0), 0, 0);
        Stage.idle();
        // Stage.signedIn's PIN is 1212, which the later steps use, so 9999 is rejected at the
        // first question.
        Stage.answerDialog("9999");
        assertEquals(mine.getString(R.string.assistant_pinerror), ShadowToast.getTextOfLatestToast());

        // A new PIN that isn't 4 characters, then two entries that differ.
        options.performItemClick(options.getChildAt(0), 0, 0);
        Stage.idle();
        // The dialogs come in order: the current PIN, then the new one. A 3-character new PIN
        // gives the second error message.
        Stage.answerDialog("1212");
        Stage.answerDialog("123");
        assertEquals(mine.getString(R.string.assistant_pinerror2), ShadowToast.getTextOfLatestToast());
        options.performItemClick(options.getChildAt(0), 0, 0);
        Stage.idle();
        Stage.answerDialog("1212");
        Stage.answerDialog("3434");
        // Entries that differ give the same message as a wrong current PIN. The account password,
        // an md5WithSuffix of the email and PIN, must still match 1212.
        Stage.answerDialog("4343");
        assertEquals(mine.getString(R.string.assistant_pinerror), ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseAuth.getInstance().hasPassword(email, AppUtils.md5WithSuffix(email, "1212")));

        options.performItemClick(options.getChildAt(0), 0, 0);
        Stage.idle();
        Stage.answerDialog("1212");
        Stage.answerDialog("3434");
        Stage.answerDialog("3434");
        // Both the account password and the stored PIN change asynchronously, so each one is
        // waited for.
        Stage.waitFor(() -> FirebaseAuth.getInstance().hasPassword(email, AppUtils.md5WithSuffix(email, "3434")));
        Stage.waitFor(() -> "3434".equals(com.pelrelio.parent.PreferenceStore.getInstance(mine).getPin()));
    }
}
