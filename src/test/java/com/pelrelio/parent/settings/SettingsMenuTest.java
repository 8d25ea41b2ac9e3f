package com.pelrelio.parent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings menu from the main screen: your settings, device settings, help and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void eachRowOpensItsScreenLinkOrDialog() throws Exception {
        SettingsActivity settings = Stage.open(Stage.signedIn(), 3, SettingsActivity.class);
        ListView rows = settings.findViewById(R.id.listaAjusAvan);
        // Exactly four rows, in this order: your settings, device settings, help, about. The other
        // tests click rows by these indexes.
        assertEquals(4, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Kept so that your settings can be built from this intent further down.
        Intent yours = shadowOf(settings).getNextStartedActivity();
        assertEquals(MySettingsActivity.class.getName(), yours.getComponent().getClassName());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(DeviceSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent help = shadowOf(settings).getNextStartedActivity();
        // Help leaves the app: a view intent with a uri rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertNotNull(help.getData());

        // About, and from it the terms in a web view.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        Stage.idle();
        Dialog about = ShadowDialog.getLatestDialog();
        // The terms open in a second dialog, so getLatestDialog then returns that one.
        about.findViewById(R.id.txtTerms).performClick();
        Stage.idle();
        WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.webviewHtml);
        assertNotNull(shadowOf(terms).getLastLoadDataWithBaseURL());

        // The network drops while the menu and your settings are open: both wait for the network.
        MySettingsActivity mine = org.robolectric.Robolectric.buildActivity(MySettingsActivity.class, yours).setup().get();
        Stage.idle();
        // Neither screen waits before the drop, so the later wait shows the drop caused it.
        org.junit.Assert.assertFalse(Stage.waits(settings) || Stage.waits(mine));
        Stage.dropNetwork();
        Stage.waitFor(() -> Stage.waits(settings) && Stage.waits(mine));
    }
}
