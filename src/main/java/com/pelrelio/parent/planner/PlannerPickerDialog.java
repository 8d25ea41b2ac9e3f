/*
 * A full-screen dialog for choosing what one planner hour holds. It has two tabs: tab 0 shows a
 * grid of eight listen items, and tab 1 shows a grid of navigation modes. Items are Elementos
 * whose state is 10 when chosen and 9 otherwise. The constructor marks the current values taken
 * from the cell's PlannerData, and clicks toggle the choice within each grid. The OK button calls
 * onConfirmed before dismissing, because the dismiss listener calls onDismissed and then resets
 * every state to 9. So putSelections, which writes the chosen listen and mode values for a day and
 * hour into a map, has to run before that reset.
 */
package com.pelrelio.parent.planner;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.MenuAdapter;
import com.pelrelio.sync.FamilyPaths;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.SyncMode;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

public class PlannerPickerDialog extends Dialog {

    private AppCompatActivity activity;
    private PlannerPickerListener listener;
    private TabLayout tabLayout;
    private ImageView deleteImage;
    private GridView optionGrid;

    /**
     * The listen tab's grid, while optionGrid is the action (mode) tab's grid.
     */
    private GridView listenGrid;
    
    private MenuAdapter listenAdapter;
    private MenuAdapter actionAdapter;

    private ArrayList<Elementos> actionItems;
    private ArrayList<Elementos> listenItems;

    public PlannerPickerDialog(AppCompatActivity activity, ArrayList<PlannerData> dataItems, PlannerGrid grid, PlannerPickerListener listener) {
        super(activity);
        // Any exception during setup is caught here, and the steps after it do not run.
        try {
            this.activity = activity;
            this.listener = listener;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(true);
            setContentView(R.layout.dialog_scheduler_elegir);

            tabLayout = findViewById(R.id.tabsPlannerDialog);

            // Set horizontal margins on each tab
            int marginBetweenTabs = 15;
            // The tab views are children of the TabLayout's first child, its tab strip. setMargins
            // takes pixels, so the 15 is not scaled by screen density.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {

                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                p.setMargins(marginBetweenTabs, 0, marginBetweenTabs, 0);
                tab.requestLayout();
            }

            LinearLayout layout = findViewById(R.id.linlay);
            deleteImage = findViewById(R.id.imgDelete);
            optionGrid = findViewById(R.id.listaOpc);
            listenGrid = findViewById(R.id.listaAcc);


            actionItems = new ArrayList<>();
            listenItems = new ArrayList<>();

            // Both setup calls need the grids found above, and they report whether the edited cell
            // already has a listen value or a mode value.
            boolean hasListenTask = setupListenItems(dataItems);
            boolean hasActionTask = setupActionItems(dataItems);


            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {


                    // Each tab shows its own grid and hides the other. An unexpected position
                    // hides both.
                    switch (tab.getPosition()) {

                        //Action tab
                        case 1:
                            optionGrid.setVisibility(View.VISIBLE);
                            listenGrid.setVisibility(View.GONE);
                            break;

                        //Listen tab
                        case 0:
                            optionGrid.setVisibility(View.GONE);
                            listenGrid.setVisibility(View.VISIBLE);
                            break;

                        default:
                            optionGrid.setVisibility(View.GONE);
                            listenGrid.setVisibility(View.GONE);
                            break;

                    }

                }
            });

            // This runs for the cancel and OK buttons and, since the dialog is cancelable, for
            // back or outside dismissal as well. onDismissed is called before the states are
            // reset.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    listener.onDismissed();
                    resetItems();
                }
            });

            ImageButton btnCancel = findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ImageButton btnAccept = findViewById(R.id.btnOk);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called while the item states still hold the user's choices, which dismiss
                    // then clears.
                    listener.onConfirmed(false);
                    dismiss();
                }
            });

            // Both button icons are tinted with the primary colour.
            Drawable customIcon = btnAccept.getDrawable();
            androidx.core.graphics.drawable.DrawableCompat.setTint(customIcon, androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimary));

            Drawable customIcon2 = btnCancel.getDrawable();
            androidx.core.graphics.drawable.DrawableCompat.setTint(customIcon2, androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimary));

            // The listen tab stays selected unless the cell has a mode and no listen value, in
            // which case the action tab opens.
            if (hasActionTask && !hasListenTask) {
                tabLayout.selectTab(tabLayout.getTabAt(1));
            }

            deleteImage.setVisibility(View.GONE);

        } catch (Exception e) {
        }
    }

    private boolean setupListenItems(ArrayList<PlannerData> dataItems) {


        // If several PlannerData rows carry a listen value, the last one wins; -1 means none.
        int selectedListenItem = -1;

        for (PlannerData pd : dataItems) {
            if (pd.getEscuchame() >= 0)
                selectedListenItem = pd.getEscuchame();
        }

        // The list position of each item is the listen value that putSelections stores, so this
        // order has to match refreshListenItems. The chosen item gets state 10 and the drawable
        // without the "2" suffix.
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_lunchtime), (selectedListenItem == 0 ? R.drawable.acenar : R.drawable.acenar2), (selectedListenItem == 0 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_resttime), (selectedListenItem == 1 ? R.drawable.adormir : R.drawable.adormir2), (selectedListenItem == 1 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_studytime), (selectedListenItem == 2 ? R.drawable.aestudiar : R.drawable.aestudiar2), (selectedListenItem == 2 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_brushteeth), (selectedListenItem == 3 ? R.drawable.lavardientes : R.drawable.lavardientes2), (selectedListenItem == 3 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_timetoleave), (selectedListenItem == 4 ? R.drawable.vamonos : R.drawable.vamonos2), (selectedListenItem == 4 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_bathtime), (selectedListenItem == 5 ? R.drawable.aducharse : R.drawable.aducharse2), (selectedListenItem == 5 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_timetotalk), (selectedListenItem == 6 ? R.drawable.hablar : R.drawable.hablar2), (selectedListenItem == 6 ? 10 : 9)));
        listenItems.add(new Elementos(activity.getString(R.string.pleaselisten_playtime), (selectedListenItem == 7 ? R.drawable.deporte : R.drawable.deporte2), (selectedListenItem == 7 ? 10 : 9)));


        listenAdapter = new MenuAdapter(activity, listenItems, 3);

        listenGrid.setOnItemClickListener(listenClickListener);
        listenGrid.setAdapter(listenAdapter);

        // True when the cell already had a listen value, which the constructor uses to pick the
        // opening tab.
        return selectedListenItem >= 0;

    }

    private boolean setupActionItems(ArrayList<PlannerData> dataItems) {
        // The mode value of the last PlannerData row that has one, or -1 if none.
        int selectedActionItem = -1;

        for (PlannerData pd : dataItems) {
            if (pd.getModoUso() >= 0)
                selectedActionItem = pd.getModoUso();
        }

        actionItems.clear();

        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        long filterPerms = preferenceStore.getDevicesFilterPerms(SyncMode.SELECTED);
        // With filter permissions at zero there are four items, for mode values 0 to 3. Otherwise
        // the Btn2 item for mode 1 is left out. Each item is still compared against its mode
        // value, so the three remaining positions stand for 0, 2 and 3.
        if (filterPerms == 0) {
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn1), R.drawable.mainmenu_navigationmodes_old, (selectedActionItem == 0 ? 10 : 9)));
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn2), R.drawable.navigationmodes_mode_free, (selectedActionItem == 1 ? 10 : 9)));
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn3), R.drawable.navigationmodes_mode_school, (selectedActionItem == 2 ? 10 : 9)));
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn4), R.drawable.navigationmodes_custom_mode, (selectedActionItem == 3 ? 10 : 9)));
        } else {
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn1), R.drawable.mainmenu_navigationmodes_old, (selectedActionItem == 0 ? 10 : 9)));
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn3), R.drawable.navigationmodes_mode_school, (selectedActionItem == 2 ? 10 : 9)));
            actionItems.add(new Elementos(activity.getString(R.string.internetPermissionsBtn4), R.drawable.navigationmodes_custom_mode, (selectedActionItem == 3 ? 10 : 9)));
        }

        actionAdapter = new MenuAdapter(this.activity, actionItems, 4);
        optionGrid.setOnItemClickListener(actionClickListener);
        optionGrid.setAdapter(actionAdapter);

        return selectedActionItem >= 0;
    }

    /**
     * Gives the on-screen child for a visible position. For an off-screen position it builds a new
     * view from the adapter, which is not attached to the grid. For example, if the first visible
     * position is 2 and there are 4 children, positions 2 to 5 are visible, and position 4 maps to
     * child 2.
     */
    private View getGridItemView(int position, GridView parent) {
        final int firstListItemPosition = parent.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + parent.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return parent.getAdapter().getView(position, null, parent);
        }
        else {
            final int childIndex = position - firstListItemPosition;
            return parent.getChildAt(childIndex);
        }
    }

    /**
     * Afterwards no item is at state 10, so a later putSelections writes null for both keys.
     */
    private void resetItems() {

        for (int i = 0; i < actionItems.size(); i++) {
            actionItems.get(i).setState(9);
        }

        for (int i = 0; i < listenItems.size(); i++) {
            listenItems.get(i).setState(9);
        }
    }

    /**
     * Replaces every item so that its drawable and state match the chosen value; -1 clears all of
     * them. The indices must match setupListenItems.
     */
    private void refreshListenItems(int selectedListenItem) {
        listenItems.set(0, new Elementos(activity.getString(R.string.pleaselisten_lunchtime), (selectedListenItem == 0 ? R.drawable.acenar : R.drawable.acenar2), (selectedListenItem == 0 ? 10 : 9)));
        listenItems.set(1, new Elementos(activity.getString(R.string.pleaselisten_resttime), (selectedListenItem == 1 ? R.drawable.adormir : R.drawable.adormir2), (selectedListenItem == 1 ? 10 : 9)));
        listenItems.set(2, new Elementos(activity.getString(R.string.pleaselisten_studytime), (selectedListenItem == 2 ? R.drawable.aestudiar : R.drawable.aestudiar2), (selectedListenItem == 2 ? 10 : 9)));
        listenItems.set(3, new Elementos(activity.getString(R.string.pleaselisten_brushteeth), (selectedListenItem == 3 ? R.drawable.lavardientes : R.drawable.lavardientes2), (selectedListenItem == 3 ? 10 : 9)));
        listenItems.set(4, new Elementos(activity.getString(R.string.pleaselisten_timetoleave), (selectedListenItem == 4 ? R.drawable.vamonos : R.drawable.vamonos2), (selectedListenItem == 4 ? 10 : 9)));
        listenItems.set(5, new Elementos(activity.getString(R.string.pleaselisten_bathtime), (selectedListenItem == 5 ? R.drawable.aducharse : R.drawable.aducharse2), (selectedListenItem == 5 ? 10 : 9)));
        listenItems.set(6, new Elementos(activity.getString(R.string.pleaselisten_timetotalk), (selectedListenItem == 6 ? R.drawable.hablar : R.drawable.hablar2), (selectedListenItem == 6 ? 10 : 9)));
        listenItems.set(7, new Elementos(activity.getString(R.string.pleaselisten_playtime), (selectedListenItem == 7 ? R.drawable.deporte : R.drawable.deporte2), (selectedListenItem == 7 ? 10 : 9)));
    }

    /**
     * Takes a mode value, not a grid position. In the three-item layout, positions 0, 1 and 2 are
     * checked against 0, 2 and 3.
     */
    private void refreshActionItems(int selectedActionItem) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.activity);
        long filterPerms = preferenceStore.getDevicesFilterPerms(SyncMode.SELECTED);
        if (filterPerms == 0) {
            actionItems.set(0, new Elementos(activity.getString(R.string.internetPermissionsBtn1), R.drawable.mainmenu_navigationmodes_old, (selectedActionItem == 0 ? 10 : 9)));
            actionItems.set(1, new Elementos(activity.getString(R.string.internetPermissionsBtn2), R.drawable.navigationmodes_mode_free, (selectedActionItem == 1 ? 10 : 9)));
            actionItems.set(2, new Elementos(activity.getString(R.string.internetPermissionsBtn3), R.drawable.navigationmodes_mode_school, (selectedActionItem == 2 ? 10 : 9)));
            actionItems.set(3, new Elementos(activity.getString(R.string.internetPermissionsBtn4), R.drawable.navigationmodes_custom_mode, (selectedActionItem == 3 ? 10 : 9)));
        }
        else {
            actionItems.set(0, new Elementos(activity.getString(R.string.internetPermissionsBtn1), R.drawable.mainmenu_navigationmodes_old, (selectedActionItem == 0 ? 10 : 9)));
            actionItems.set(1, new Elementos(activity.getString(R.string.internetPermissionsBtn3), R.drawable.navigationmodes_mode_school, (selectedActionItem == 2 ? 10 : 9)));
            actionItems.set(2, new Elementos(activity.getString(R.string.internetPermissionsBtn4), R.drawable.navigationmodes_custom_mode, (selectedActionItem == 3 ? 10 : 9)));
        }
    }

    private final AdapterView.OnItemClickListener listenClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // An item that is not activated becomes the only choice. Clicking the activated item
            // again clears the choice.
            if (!view.isActivated()) {

                for (int i = 0; i < listenItems.size(); i++) {

                    // The previous choice is cleared through its item state and through its view,
                    // found with getGridItemView.
                    if (listenItems.get(i).getState() == 10) {
                        listenItems.get(i).setState(9);
                        View v = getGridItemView(i, listenGrid);
                        v.setActivated(false);
                    }
                }

                view.setActivated(true);
                listenItems.get(position).setState(10);
                // For listen items the grid position equals the listen value, so it is passed
                // through unchanged.
                refreshListenItems(position);

            } else {

                view.setActivated(false);
                listenItems.get(position).setState(9);
                refreshListenItems(-1);

            }

            // Redraws the grid with the rebuilt items.
            listenAdapter.notifyDataSetChanged();
        }
    };

    private final AdapterView.OnItemClickListener actionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                if (!view.isActivated()) {

                    for (int i = 0; i < actionItems.size(); i++) {

                        if (actionItems.get(i).getState() == 10) {
                            actionItems.get(i).setState(9);
                            View v = getGridItemView(i, optionGrid);
                            v.setActivated(false);
                        }
                    }

                    view.setActivated(true);
                    actionItems.get(position).setState(10);
                    PreferenceStore preferenceStore = PreferenceStore.getInstance(PlannerPickerDialog.this.activity);
                    // Without the free mode entry, positions after the first map to one mode further
                    int selectedActionIndex = position;
                    // For example, in the three-item layout position 1 becomes mode 2 and position
                    // 2 becomes mode 3.
                    if (position >= 1 && preferenceStore.getDevicesFilterPerms(SyncMode.SELECTED) != 0)
                        selectedActionIndex = position + 1;
                    refreshActionItems(selectedActionIndex);

                } else {

                    view.setActivated(false);
                    actionItems.get(position).setState(9);
                    // Passing -1 clears every item's drawable and state.
                    refreshActionItems(-1);

                }

                actionAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Writes into the caller's map under the familyScPath(SyncMode.SELECTED) prefix, with one
     * entry for the listen key and one for the mode key of this day and hour. A chosen listen item
     * stores its index as a string, and an unset choice stores null. For example, day 2 hour 9
     * with listen item 3 and no mode puts "3" under the li key and null under the mn key.
     */
    public void putSelections(int day, int hour, Map<String, Object> dailyActivitiesSchedule) {
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this.activity);
            String liCellKey = FamilySync.buildLiKey(day, hour);
            String mnCellKey = FamilySync.buildMnKey(day, hour);
            boolean selectedListenFound = false;

            for (int i = 0; i < listenItems.size(); i++) {
                if (listenItems.get(i).getState() == 10) {
                    selectedListenFound = true;
                    dailyActivitiesSchedule.put(FamilyPaths.familyScPath(SyncMode.SELECTED) + liCellKey, String.valueOf(i));
                    break;
                }
            }

            if (!selectedListenFound) {
                dailyActivitiesSchedule.put(FamilyPaths.familyScPath(SyncMode.SELECTED) + liCellKey, null);
            }

            boolean selectedActionFound = false;

            for (int i = 0; i < actionItems.size(); i++) {
                if (actionItems.get(i).getState() == 10) {
                    selectedActionFound = true;
                    int actionValueToStore = i;
                    // Turns the grid position back into a mode value, using the same mapping as
                    // the action click listener.
                    if (preferenceStore.getDevicesFilterPerms(SyncMode.SELECTED) != 0 && i >= 1)
                        actionValueToStore = i + 1;
                    dailyActivitiesSchedule.put(FamilyPaths.familyScPath(SyncMode.SELECTED) + mnCellKey, String.valueOf(actionValueToStore));
                    break;
                }
            }

            if (!selectedActionFound) {
                dailyActivitiesSchedule.put(FamilyPaths.familyScPath(SyncMode.SELECTED) + mnCellKey, null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        super.show();
        // The window is sized after super.show(), so the dialog fills the screen both ways.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
