/*
 * Keeps a seven-day by 24-hour grid of planner cells, each with its own data list, adapter and
 * ListView, and fills it from saved entry strings of the form "key@@@@value". Each key is
 * "li_day_hour" for a listen value or "mn_day_hour" for a mode value. loadEntries first clears
 * every cell, then parses each entry onto its cell, and then rebuildCells turns the stored values
 * into PlannerData rows and picks each cell's background. The first constructor reads the entries
 * from PreferenceStore for the device id, and the second copies a list it is given. Selection is
 * kept per cell and only shows in the background after a refresh or PlannerCell.setSelected.
 */
package com.pelrelio.parent.planner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;

import java.util.ArrayList;

public class PlannerGrid {

    // 7 dias, 24h
    private final PlannerCell[][] cells;
    private final Context appContext;
    private final String ownerKey;
    /**
     * The raw entry strings returned by getEntries. loadEntries does not replace this field, so it
     * keeps the list given at construction.
     */
    private ArrayList<String> entries;

    public PlannerGrid(Context context, String deviceId) {
        appContext = context;
        ownerKey = deviceId;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(appContext);

        // The cells must exist before loadEntries runs, because applyEntry writes straight into
        // them.
        cells = new PlannerCell[7][24];

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 24; j++) {
                cells[i][j] = new PlannerCell(appContext);
            }
        }

        entries = preferenceStore.getPlannerForGenioraList(deviceId);
        loadEntries(entries);
    }

    public PlannerGrid(Context context, String deviceId, ArrayList<String> entryList) {
        appContext = context;
        ownerKey = deviceId;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(appContext);

        cells = new PlannerCell[7][24];

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 24; j++) {
                cells[i][j] = new PlannerCell(appContext);
            }
        }

        // The caller's list is copied, so later changes to it do not show up in getEntries.
        entries = new ArrayList<>();
        entries.addAll(entryList);
        loadEntries(entryList);
    }

    // Make sure to set all to false when calling this method
    private void applyEntry(String rawKey, String rawValue) {
        try {

            // For example, key "li_2_14" with value "3" sets cell [2][14] to listen value 3. A key
            // without exactly three parts, or with another prefix, is ignored. A non-numeric part
            // or an index outside 0..6 or 0..23 throws, and the catch drops that entry.
            String[] keySplit = rawKey.split("_");

            if (keySplit.length == 3) {

                int day = Integer.parseInt(keySplit[1]);
                int hour = Integer.parseInt(keySplit[2]);

                if (keySplit[0].equals("li")) {
                    applyListenValue(day, hour, rawValue);
                } else if (keySplit[0].equals("mn")) {
                    applyModeValue(day, hour, rawValue);
                }
            }
        } catch (Exception e) {
        }
    }

    private void applyListenValue(int day, int hour, String rawValue) {
        // The value is parsed before the flag is set, so a bad value leaves the cell with no
        // listen entry.
        int value = Integer.parseInt(rawValue);
        cells[day][hour].hasListenEntry = true;
        cells[day][hour].listenValue = value;
    }

    private void applyModeValue(int day, int hour, String rawValue) {
        int value = Integer.parseInt(rawValue);
        cells[day][hour].hasModeEntry = true;
        cells[day][hour].modeValue = value;
    }

    /**
     * Rebuilds each cell's rows from its flags, with at most one listen row (mode -1) and one mode
     * row (listen -1). The row's hour string is used for both its start and its end. It then sets
     * the background and invalidates the adapter so the list redraws.
     */
    private void rebuildCells() {

        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                PlannerCell cell = cells[day][hour];
                cell.data.clear();

                boolean hasListenEntry = false;
                if (cell.hasListenEntry) {
                    cell.data.add(new PlannerData(cell.listenValue, -1, "", "", String.valueOf(hour), String.valueOf(hour), 0, 0));
                    hasListenEntry = true;
                }

                boolean hasModeEntry = false;
                if (cell.hasModeEntry) {
                    cell.data.add(new PlannerData(-1, cell.modeValue, "", "", String.valueOf(hour), String.valueOf(hour), 0, 0));
                    hasModeEntry = true;
                }

                cell.updateBackground(hasListenEntry, hasModeEntry);
                cell.adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Resets the values to -1 and empties the data lists, but leaves selection, backgrounds and
     * adapters alone. loadEntries calls rebuildCells afterwards to redraw.
     */
    public void clearCells() {

        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                cells[day][hour].hasListenEntry = false;
                cells[day][hour].hasModeEntry = false;
                cells[day][hour].modeValue = -1;
                cells[day][hour].listenValue = -1;
                cells[day][hour].data.clear();
            }
        }
    }

    public PlannerDataAdapter getCellAdapter(int day, int hour) {
        return cells[day][hour].adapter;
    }

    public ArrayList<String> getEntries() {
        return entries;
    }

    public ListView getCellList(int day, int hour) {
        return cells[day][hour].listView;
    }

    public int getListenValue(int day, int hour) {
        // An out-of-range day or hour is caught and reported as -1, which is the same result as a
        // cell with no listen entry.
        try {
            return cells[day][hour].listenValue;
        } catch (Exception e) {
        }
        return -1;
    }

    public int getModeValue(int day, int hour) {
        try {
            return cells[day][hour].modeValue;
        } catch (Exception e) {
        }
        return -1;
    }

    public boolean isCellSelected(int day, int hour) {
        return cells[day][hour].selected;
    }

    public ArrayList<PlannerData> getCellData(int day, int hour) {
        return cells[day][hour].data;
    }

    public void refreshCell(int day, int hour) {
        cells[day][hour].refresh();
    }

    public boolean hasListen(int day, int hour) {
        try {
            // The flag alone is not enough; the stored value must also be 0 or more.
            return cells[day][hour].hasListenEntry && cells[day][hour].listenValue >= 0;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean hasModeOfUse(int day, int hour) {
        try {
            return cells[day][hour].hasModeEntry && cells[day][hour].modeValue >= 0;
        } catch (Exception e) {
        }
        return false;
    }

    public void loadEntries(ArrayList<String> entries) {
        clearCells();

        for (String str : entries) {
            try {
                String[] record = str.split("@@@@");
                applyEntry(record[0], record[1]);
            } catch (Exception e) {
            }
        }

        rebuildCells();
    }

    public void setCellSelected(int day, int hour, boolean value) {
        // Returns early when the flag is unchanged, to avoid an extra adapter notification. Unlike
        // PlannerCell.setSelected, this does not update the background; call refreshCell for that.
        if (cells[day][hour].selected == value) {
            return;
        }

        cells[day][hour].selected = value;
        cells[day][hour].adapter.notifyDataSetChanged();

    }

    /**
     * One hour slot. Its listView carries the cell itself as its tag, so code that gets the view
     * back can reach the cell through getTag.
     */
    public class PlannerCell {
        public boolean hasListenEntry;
        public boolean hasModeEntry;
        public int listenValue;
        public int modeValue;
        public ArrayList<PlannerData> data;
        public PlannerDataAdapter adapter;
        public ListView listView;
        public String label;
        private boolean selected;

        PlannerCell(Context context) {
            hasListenEntry = false;
            hasModeEntry = false;
            listenValue = -1;
            modeValue = -1;

            data = new ArrayList<>();
            adapter = new PlannerDataAdapter(context, data, 0);
            listView = new ListView(context);
            listView.setTag(this);
            selected = false;
            label = "";
        }

        private void updateBackground(boolean listen, boolean mode) {
            try {
                // Picks one of eight drawables. Listen and mode together use the default shape,
                // one of them alone uses its own shape, and neither uses the check shape. Each has
                // a selected variant.
                boolean hasSomethingToShow = listen || mode;
                if (listView != null) {
                    int resId = hasSomethingToShow ?
                            (
                                    listen && mode ?
                                            (selected ? R.drawable.planner_cell_shape_default_selected : R.drawable.planner_cell_shape_default)
                                            : (listen ?
                                            (selected ? R.drawable.planner_cell_shape_listen_selected : R.drawable.planner_cell_shape_listen)
                                            : (selected ? R.drawable.planner_cell_shape_modeofuse_selected : R.drawable.planner_cell_shape_modeofuse))
                            )
                            :
                            (selected ? R.drawable.planner_cell_shape_check_selected : R.drawable.planner_cell_shape_check)
                            ;

                    listView.setBackgroundResource(resId);
                }

            } catch (Exception e) {
            }
        }

        /**
         * Two empty cells are compatible. A cell with a mode is compatible with none, so the day
         * view gives each mode hour its own block. Otherwise both must have the same listen value.
         */
        public boolean isCompatibleWith(PlannerCell otherCell) {
            boolean compatible = false;
            if (!hasEntry() && !otherCell.hasEntry()) {
                return true;
            }
            // Once either cell has a mode, the result is false both when a listen entry exists and
            // when none does.
            if (isModeOfUse() || otherCell.isModeOfUse()) {
                compatible = (isListen() || otherCell.isListen());
                if (compatible) {
                    return false;
                }
            } else {
                // Neither cell has a mode here, but at least one has a listen entry. An empty cell
                // holds -1, so listen 3 matched with listen 3 is true, and listen 3 matched with
                // an empty cell is false.
                compatible = listenValue == otherCell.listenValue;
            }
            return compatible;
        }

        public boolean hasEntry() {
            return hasModeEntry || hasListenEntry;
        }

        public boolean isListen() {
            return hasListenEntry;
        }

        public boolean isModeOfUse() {
            return hasModeEntry;
        }

        public Drawable getIcon(Context context) {
            try {
                // A listen entry takes precedence over a mode entry. The method gives null when
                // the cell has neither, or when the lookup throws.
                if (hasListenEntry) {
                    return PlannerDataAdapter.getIcon(context, listenValue);
                } else if (hasModeEntry) {
                    return PlannerDataAdapter.getNavigationModeIcon(context, modeValue);
                }

            } catch (Exception e) {
            }
            return null;
        }

        public String getLabel(Context context) {
            try {
                // Uses the same precedence as getIcon, and gives an empty string when nothing
                // applies.
                if (hasListenEntry) {
                    return PlannerDataAdapter.getTaskLabel(context, listenValue);
                } else if (hasModeEntry) {
                    return PlannerDataAdapter.getNavigationModeLabel(context, modeValue);
                }
            } catch (Exception e) {
            }
            return "";
        }

        public boolean isSelected() {
            return selected;
        }

        public void refresh() {
            try {

                if (listView != null) {
                    // Recomputes the background from the current flags and selection, then has the
                    // adapter redraw.
                    updateBackground(isListen(), isModeOfUse());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        public void setSelected(boolean value) {
            try {
                // An unchanged value returns early; otherwise the background and rows are
                // refreshed at once.
                if (selected == value) {
                    return;
                }

                selected = value;

                if (listView != null) {
                    updateBackground(isListen(), isModeOfUse());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
            }
        }
    }
}
