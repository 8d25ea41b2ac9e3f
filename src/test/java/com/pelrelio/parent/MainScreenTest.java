package com.pelrelio.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.audit.AnalysisActivity;
import com.pelrelio.parent.devices.SelectDeviceActivity;
import com.pelrelio.parent.internetperms.InternetPermsActivity;
import com.pelrelio.parent.planner.PlannerActivity;
import com.pelrelio.parent.pleaselisten.PleaseListenActivity;
import com.pelrelio.parent.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen, as the PIN sign-in opens it: six options, each opening its screen, and the device list in the bar. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void eachOptionOpensItsScreenAndTheBarOpensTheDeviceList() throws Exception {
        String email = Stage.email(), device = Stage.deviceId();
        Stage.pairedDevice(Stage.parent(email, "1212"), device, "Ana");
        Stage.returningParent(email, "1212", device);
        Main2Activity main = Stage.signInFromLauncher("1212");

        ListView list = (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        String[] names = {"mainmenu_internetpermissions", "mainmenu_analysis", "mainmenu_pleaselisten", "mainmenu_settings",
                "mainmenu_digitalwellbeing", "mainmenu_geolocation"};
        Class<?>[] screens = {InternetPermsActivity.class, AnalysisActivity.class, PleaseListenActivity.class,
                SettingsActivity.class, PlannerActivity.class};
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            int id = main.getResources().getIdentifier(names[i], "string", main.getPackageName());
            assertEquals(main.getString(id), ((MainOption) list.getAdapter().getItem(i)).getNombre());
        }
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        TextView bar = main.findViewById(R.id.bar_top_infoview);
        Stage.waitFor(() -> "Ana".contentEquals(bar.getText()));
        bar.performClick();
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
