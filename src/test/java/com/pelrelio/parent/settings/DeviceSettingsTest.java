package com.pelrelio.parent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.FamilyPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Device settings, from the settings menu: erase, export and import a profile, and unlink. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /** The document that the user picks or creates, as the system's document picker names it. */
    private static Uri document(Activity screen, File file) {
        // Every column lookup gives index 0 and every getString gives the file name. Whatever
        // column the screen reads, such as the display name, therefore comes back as the file
        // name.
        Uri uri = Uri.fromFile(file);
        shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return file.getName(); }
            @Override public void close() { }
        });
        return uri;
    }

    /**
     * Matches a row by the first word of its label, with "%1$s" removed. For example, a label
     * "Erase %1$s data" matches any row starting with "Erase". Only rows laid out as children can
     * match, and an AssertionError is thrown when none does.
     */
    private static void option(DeviceSettingsActivity screen, int label) {
        ListView options = screen.findViewById(R.id.listaAjusAvan);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            TextView text = options.getChildAt(i).findViewById(R.id.txtOpc2);
            if (text.getText().toString().startsWith(screen.getString(label).replace("%1$s", "").trim().split(" ")[0])) {
                options.performItemClick(options.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no option " + screen.getString(label));
    }

    private static void pin(String pin) throws Exception {
        Stage.answerDialog(pin);
    }

    /** Answers the document picker that the screen started with a document. */
    private static void pick(Activity screen, String action, Uri uri) throws Exception {
        // The started intent must carry the expected action. The result goes back through the
        // shadow as RESULT_OK with the uri, so the screen handles it as if the picker had
        // answered.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Stage.idle();
    }

    private static String message() {
        // Reads txtMsg from the latest dialog. This throws if that dialog has no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString();
    }

    @Test
    public void eraseExportImportAndUnlink() throws Exception {
        com.pelrelio.parent.Main2Activity main = Stage.signedIn();
        String device = Stage.device;
        FamilyPaths.devicesRef(device).child("kindhome").setValue(1);
        long now = System.currentTimeMillis();
        // One visit, one block and a location, so the erase has history and positions to remove.
        com.pelrelio.parent.audit.HistoryWriter.visit(now, "https://a.com/");
        com.pelrelio.parent.audit.HistoryWriter.block(now, "https://bad.com/", "bad.com", 1);
        FamilyPaths.positionFamilyRef(device).child("20260101").child("101010").child("lat").setValue(1.5);
        // The profile: custom mode with an allowed site, a blocked category and a planner hour.
        FamilyPaths.familyRef(device).child("filterkind").setValue(1);
        FamilyPaths.familyRef(device).child("categories").child("0").child("shared").child("0").setValue("kids.org");
        FamilyPaths.familyRef(device).child("bl").child("0").setValue("ads");
        FamilyPaths.familyRef(device).child("sc").child("li_1_08").setValue("2");
        // The parent has seen it on the internet permissions screen.
        Stage.open(main, 0, com.pelrelio.parent.internetperms.InternetPermsActivity.class).finish();

        SettingsActivity settings = Stage.open(main, 3, SettingsActivity.class);
        ListView rows = settings.findViewById(R.id.listaAjusAvan);
        // Row 1 of the settings menu opens device settings.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DeviceSettingsActivity screen = Robolectric.buildActivity(DeviceSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Stage.idle();

        // Erase: a wrong PIN stops it; the right one erases the history and the locations.
        option(screen, R.string.settings_erasedata);
        Stage.idle();
        Dialog erase = ShadowDialog.getLatestDialog();
        // Both erase checkboxes are ticked before OK, and again on the second attempt.
        erase.findViewById(R.id.reestablecerPhoneKid).performClick();
        erase.findViewById(R.id.reestablecerEscritorio).performClick();
        erase.findViewById(R.id.btnOk).performClick();
        Stage.idle();
        pin("0000");
        // After the wrong PIN, the history written above is still there.
        assertEquals(1, Stage.count(FamilyPaths.navFamilyRef(device)));
        option(screen, R.string.settings_erasedata);
        Stage.idle();
        erase = ShadowDialog.getLatestDialog();
        erase.findViewById(R.id.reestablecerPhoneKid).performClick();
        erase.findViewById(R.id.reestablecerEscritorio).performClick();
        erase.findViewById(R.id.btnOk).performClick();
        Stage.idle();
        pin("1212");
        // The right PIN leads to one more dialog, which has to be confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Deletion is asynchronous, so events and positions are waited for. Searches are checked
        // once both are empty.
        Stage.waitFor(() -> Stage.count(FamilyPaths.eventFamilyRef(device)) == 0);
        Stage.waitFor(() -> Stage.count(FamilyPaths.positionFamilyRef(device)) == 0);
        assertEquals(0, Stage.count(FamilyPaths.searchFamilyRef(device)));

        // Export the profile to a document that the user names.
        option(screen, R.string.settings_savedata);
        // Waits until the name dialog is up with the save message, before answering it with the
        // profile's name.
        Stage.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.nuevoRegistro) != null
                && message().equals(screen.getString(R.string.settings_msgsavedata)));
        Stage.answerDialog("ana");
        // The ".esc" name is what the import accepts. A ".esc" file with other content is still
        // refused below.
        File file = new File(Files.createTempDirectory("profile").toFile(), "ana.esc");
        pick(screen, "android.intent.action.CREATE_DOCUMENT", document(screen, file));
        Stage.idle();
        assertTrue(file.length() > 0);
        // The export must not carry the site as readable text, yet the import below brings it
        // back.
        assertTrue(!new String(Files.readAllBytes(file.toPath())).contains("kids.org"));

        // Import it into a clean family node.
        FamilyPaths.familyRef(device).removeValue();
        Stage.idle();
        option(screen, R.string.settings_loaddata);
        pick(screen, "android.intent.action.OPEN_DOCUMENT", document(screen, file));
        Stage.waitFor(() -> "kids.org".equals(Stage.read(FamilyPaths.familyRef(device).child("categories/0/shared/0"))));
        assertEquals("ads", Stage.read(FamilyPaths.familyRef(device).child("bl/0")));
        assertEquals("2", Stage.read(FamilyPaths.familyRef(device).child("sc/li_1_08")));

        // With the device's own filter permission and no school filter, the import first asks the
        // service for the device's filter; when that fails, the screen stops waiting.
        com.pelrelio.parent.PreferenceStore prefs = com.pelrelio.parent.PreferenceStore.getInstance(screen);
        FamilyPaths.devicesRef(device).child("filterperms").setValue(1);
        FamilyPaths.familyRef(device).child("filterkind").setValue(2);
        // Waits until the stored preferences reflect both values before importing, so the import
        // sees this state.
        Stage.waitFor(() -> prefs.getDevicesFilterPerms(device) == 1 && prefs.getInternetPermsBtn4(device) == 0);
        option(screen, R.string.settings_loaddata);
        pick(screen, "android.intent.action.OPEN_DOCUMENT", document(screen, file));
        Stage.idle();
        // After the failed filter request, the screen must no longer show its waiting state.
        assertFalse(Stage.waits(screen));

        // A file that isn't a profile: another name, or a profile's name with other content.
        option(screen, R.string.settings_loaddata);
        File notes = new File(file.getParentFile(), "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes());
        pick(screen, "android.intent.action.OPEN_DOCUMENT", document(screen, notes));
        assertEquals(screen.getString(R.string.settings_msgloaddatainvalid), message());
        option(screen, R.string.settings_loaddata);
        File bad = new File(file.getParentFile(), "bad.esc");
        Files.write(bad.toPath(), "hello".getBytes());
        pick(screen, "android.intent.action.OPEN_DOCUMENT", document(screen, bad));
        assertEquals(screen.getString(R.string.settings_msgloaddatainvalid), message());

        // Unlink: a wrong PIN stops it; the right one takes the device off the account.
        option(screen, R.string.settings_unlink);
        Stage.idle();
        pin("0000");
        // A wrong PIN leaves the device under dp, the uid and de.
        assertNotNull(Stage.read(com.google.firebase.database.FirebaseDatabase.getInstance().getReference("dp").child(AuthSession.getUid()).child("de").child(device)));
        option(screen, R.string.settings_unlink);
        Stage.idle();
        pin("1212");
        // The right PIN is followed by a confirmation, which has to be accepted before the unlink
        // happens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Stage.waitFor(() -> Stage.read(com.google.firebase.database.FirebaseDatabase.getInstance().getReference("dp").child(AuthSession.getUid()).child("de").child(device)) == null);
    }
}
