package com.pelrelio.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.audit.AnalysisActivity;
import com.pelrelio.parent.devices.SelectDeviceActivity;
import com.pelrelio.parent.geo.GeoCache;
import com.pelrelio.parent.geo.GeoItem;
import com.pelrelio.parent.geo.GeoListAdapter;
import com.pelrelio.parent.internetperms.InternetPermsActivity;
import com.pelrelio.parent.planner.PlannerActivity;
import com.pelrelio.parent.pleaselisten.PleaseListenActivity;
import com.pelrelio.parent.settings.SettingsActivity;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.sync.DaysCache;
import com.pelrelio.sync.GeoSync;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;

import java.util.ArrayList;

/**
 * The main screen: one row for each of the app's options, and the device list in its bar.
 */
public class Main2Activity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * This array is indexed by list position, in the order onCreate adds the options. The null
     * last entry is the geolocation row, which shows a dialog instead of starting a screen. Adding
     * or reordering an option needs the same change here.
     */
    private final Class<?>[] screens = {InternetPermsActivity.class, AnalysisActivity.class, PleaseListenActivity.class,
            SettingsActivity.class, PlannerActivity.class, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When requireInstance gives null, onCreate returns before any view is set.
        if (SyncService.requireInstance(this) == null) return;
        ArrayList<MainOption> options = new ArrayList<>();
        // The last arguments run 0 to 5, the same as the rows' positions and the indexes of
        // screens.
        options.add(new MainOption(getString(R.string.mainmenu_internetpermissions), "", R.drawable.mainmenu_navigationmodes, 0));
        options.add(new MainOption(getString(R.string.mainmenu_analysis), "", R.drawable.supervision_history, 1));
        options.add(new MainOption(getString(R.string.mainmenu_pleaselisten), "", R.drawable.hablar, 2));
        options.add(new MainOption(getString(R.string.mainmenu_settings), "", R.drawable.settings_about, 3));
        options.add(new MainOption(getString(R.string.mainmenu_digitalwellbeing), "", R.drawable.mainmenu_digitalwellbeing, 4));
        options.add(new MainOption(getString(R.string.mainmenu_geolocation), "", R.drawable.mainmenu_geo, 5));
        ListView list = new ListView(this);
        list.setAdapter(new MainOptionAdapter(this, 0, options));
        list.setOnItemClickListener(this);
        setContentView(list);
        // Only the info part opens device selection; a tap on the title does nothing.
        TextView deviceName = ToolbarUtils.setupTopBar(null, this, getString(R.string.app_name), new ToolbarUtils.BarClickListener() {
            @Override
            public void onTitleClick() {
            }

            @Override
            public void onInfoClick() {
                startActivity(new Intent(Main2Activity.this, SelectDeviceActivity.class));
            }
        });
        // The bar text is set once, at creation, from the selected device's getHijoNombre.
        ToolbarUtils.setBarText(this, deviceName, PreferenceStore.getInstance(this).getHijoNombre(SyncMode.SELECTED), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (screens[position] != null) {
            startActivity(new Intent(this, screens[position]));
        } else {
            // The dialog opens only when GeoSync reports a refresh to geoListener.
            GeoSync.subscribe(this, SyncMode.SELECTED, true, geoListener);
        }
    }

    private final SyncListener geoListener = new SyncListener() {
        @Override
        public void onRefresh() {
            // The listener removes itself on the first refresh, so one subscribe shows one dialog,
            // and a later tap subscribes again.
            GeoSync.removeListener(this);
            // The dialog is built through runOnUiThread, so onRefresh may be called from any
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The items cover the number of days kept for the selected device.
                    ArrayList<GeoItem> items = new GeoCache(Main2Activity.this, SyncMode.SELECTED, true,
                            DaysCache.getCachedDays(SyncMode.SELECTED)).getSortedItems();
                    ListView positions = new ListView(Main2Activity.this);
                    positions.setAdapter(new GeoListAdapter(Main2Activity.this, items));
                    new AlertDialog.Builder(Main2Activity.this).setTitle(R.string.mainmenu_geolocation).setView(positions).show();
                }
            });
        }

        @Override
        public void onSyncStart() {
        }

        @Override
        public void onSyncStop() {
        }

        @Override
        public void onError() {
        }
    };
}
