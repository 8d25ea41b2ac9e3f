/*
 * Shows a week planner of 7 days by 24 hours, plus a single-day view of the same cells, and lets
 * the user select cells, edit or delete their entries, and pause the planner for a chosen time.
 * onCreate builds the week table from the PlannerGrid's per-cell ListViews, then loadCells fills
 * that grid from the PreferenceStore list, and the sync listeners reload it when FamilySync
 * reports a refresh. Selection lives on the PlannerCell tags; the day view keeps its own
 * hourSelected flags, which selectHours copies onto one day column before the editor dialog opens.
 * Confirmed edits go out through FamilySync.pushUpdates or removeKeys, and on success saveCallback
 * resets the selection through refreshCells unless pendingPlanner is set. The stored activation
 * state and end time drive the activate menu item and a per-second countdown.
 */
package com.pelrelio.parent.planner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.devices.DeviceSelectDialog;
import com.pelrelio.parent.pleaselisten.ListenMenuAdapter;
import com.pelrelio.parent.utils.BackKeyListener;
import com.pelrelio.parent.utils.NetworkMonitor;
import com.pelrelio.parent.utils.ToolbarUtils;
import com.pelrelio.parent.utils.WaitDialog;
import com.pelrelio.parent.utils.WaitDialogHelper;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncListener;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PlannerActivity extends AppCompatActivity implements BackKeyListener {

	private static final String TAG = "PlannerActivity";

	// Run of consecutive hours of one day shown as a single block in the day view
	private class CellRange {
		/**
		 * day is a column position 1..7 (Monday first, as produced by currentDayIndex and
		 * selectDay), startHour is 0..23, and count is the number of consecutive hours in the
		 * block, at least 1.
		 */
		public int day, startHour, count;

		public CellRange(int day, int startHour, int count) {
			this.day = day;
			this.startHour = startHour;
			this.count = count;
		}
	}

	/**
	 * 24 rows, one per hour, each holding the 7 day ListViews of that row in column order;
	 * buildSchedule fills it, and every selection scan walks it as [hour][day].
	 */
	private ArrayList<ArrayList<ListView>> hourRows = null;
	/**
	 * Scratch list for the row being built in buildSchedule; it is appended to hourRows once the
	 * row's 7 cells are added.
	 */
	private ArrayList<ListView> currentRow = null;
	/**
	 * Owns every cell's ListView, adapter and PlannerCell tag, addressed as (day 0..6, hour
	 * 0..23); buildSchedule and buildDayGrid only place its views and never create cells
	 * themselves.
	 */
	private PlannerGrid cellGrid = null;
	/**
	 * Two-column grid for the day view: hour labels in column 0, merged entry blocks in column 1;
	 * buildDayGrid rebuilds it from scratch on each call.
	 */
	private GridLayout dayGrid = null;
	private MenuItem addItem = null, deleteItem = null;
	private int counter = 0;
	/**
	 * Wait indicator shown while a save, delete or initial sync is in flight; the scheduleListener
	 * callbacks hide it again.
	 */
	private WaitDialog refreshController = null;
	private PlannerBaseDialog pendingPlanner;
	private TableLayout scheduleTable;
	private View baseView = null;
	private TextView wellbeingBanner;
	private SyncService syncManager = null;
	/**
	 * Guards loadCells against re-entry while cells are being loaded; it is reset in the catch
	 * block as well, so a failed load does not block later ones.
	 */
	private boolean loading;
	private PlannerPickerDialog plannerDialog = null;
	private Dialog activeDialog = null;
	private final boolean enabled = true;
	private MenuItem activateItem = null;
	/**
	 * Cleared in onCreate after being hidden, so every later null check takes the menu-item path
	 * for activation.
	 */
	private Switch activeSwitch = null;
	private WaitDialogHelper notificationController = null;
	/**
	 * True between onResume and onPause; the connection banner reacts to onConnectionChanged only
	 * while this is set.
	 */
	private boolean resumed = false;
	private CountDownTimer countdownTimer = null;
	private LinearLayout countdownLayout;
	private TextView countdownText;
	private final Handler handler = new Handler();
	private FloatingActionButton addFab = null;
	private FloatingActionButton deleteFab = null;
	private TabLayout tabLayout = null;
	private TableLayout dayTable = null;
	private TableLayout weekTable = null;
	private LinearLayout messagesLayout = null;
	private TextView messageText;
	private ImageView messageImage;
	/**
	 * Per-hour selection of the day view, indexed 0..23, independent of the week cells' own
	 * selected state until selectHours copies it onto the selected day.
	 */
	private final boolean[] hourSelected = new boolean[24];
	/**
	 * Day-view column position 1..7, or -1 before selectDay has run; refreshSelectedDay does
	 * nothing while it is -1.
	 */
	private int selectedDay = -1;
	/**
	 * Snapshot of the week selection, taken when the day tab opens and put back by
	 * restoreSavedGrid; null when no snapshot is pending.
	 */
	private boolean[][] savedGrid = null;

	/**
	 * Applies the selected or default background and text colour to a day-view hour label from
	 * hourSelected, so it must be called again after that flag changes.
	 */
	private void styleHourCell(TextView textCell, int hour) {
		if (hourSelected[hour]) {
			textCell.setBackgroundResource(R.drawable.planner_day_left_selected);
			textCell.setTextColor(getResources().getColor(R.color.colorTextHeadersHorarioSelected));
		} else {
			textCell.setBackgroundResource(R.drawable.planner_day_cell_shape_default);
			textCell.setTextColor(getResources().getColor(R.color.colorTextHeadersHorario));
		}
	}

	/**
	 * Labels a header button with a bold one-letter weekday; dayIndex 1..7 goes through
	 * toWeekIndex, so 1 gives the Monday letter and 7 the Sunday letter.
	 */
	private void styleDayButton(Button button, int dayIndex) {
		String label = shortWeekdayLabel(toWeekIndex(dayIndex));
		SpannableString spannableString = new SpannableString(label);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		spannableString.setSpan(boldSpan, 0, label.length(), 0);
		button.setTextSize(12);
		button.setText(spannableString);
		button.setTextColor(getResources().getColor(R.color.colorTextHeadersHorario));
	}

	/**
	 * Shows a cell's label and icon in the message area, or empties both for a null cell;
	 * refreshCells and the week-cell touch handler pass null to clear it.
	 */
	private void updateMessage(PlannerGrid.PlannerCell cell) {
		try {

			String text = "";
			Drawable drawable = null;
			if (cell != null) {
				text = cell.getLabel(this);
				drawable = cell.getIcon(this);
			}

			if (messageText != null) {
				messageText.setText(text);
			}

			if (messageImage != null) {
				messageImage.setImageDrawable(drawable);
			}

		} catch (Exception ignored) {

		}
	}

	/**
	 * Builds the duration picker used to switch the planner off: one row per
	 * AppUtils.TIMEOUT_OPTIONS entry, in the same order, so a row's position is also the index of
	 * its timeout.
	 */
	private void showListenDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_escuchame);
			try {
				ImageView image = dialog.findViewById(R.id.imgListenPreview);
				if (image != null) {
					image.setImageResource(R.drawable.mainmenu_digitalwellbeing);
				}
			} catch (Exception ignored) {

			}

			try {
				TextView textView = dialog.findViewById(R.id.txtListenTitle);
				if (textView != null) {
					textView.setText(getString(R.string.digitalwellbeing_disabledtitle));
				}
			} catch (Exception ignored) {
			}

			((TextView) dialog.findViewById(R.id.txtSelectDuration)).setVisibility(View.GONE);

			final ImageButton btnCancel = dialog.findViewById(R.id.btnCancel);
			final ImageButton btnOk = dialog.findViewById(R.id.btnOk);
			if (btnCancel != null) {
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancel means the planner stays on, so the switch is put back to checked.
						if (activeSwitch != null) {
							activeSwitch.setChecked(true);
						}
						dialog.dismiss();
					}
				});
			}

			// With both buttons present the dialog works as pick-then-confirm and can't be
			// dismissed by back or outside touch; without them a tap applies the duration at once.
			boolean enabled = (btnCancel != null && btnOk != null);
			dialog.setCancelable(!enabled);
			final ArrayList<Elementos> items = new ArrayList<>();
			// 9 marks a row as not chosen and 10 as chosen; without buttons every row starts at
			// 10.
			int state = enabled ? 9 : 10;
			for (int timeout : AppUtils.TIMEOUT_OPTIONS) {
				Elementos item;
				// Labels: under 60 shows minutes, Integer.MAX_VALUE shows the no-limit text,
				// anything else shows whole hours.
				if (timeout < 60) {
					String opc = String.format("%d %s", timeout, getString(R.string.pleaselisten_min));
					item = new Elementos(opc, 0, state);
				} else if (timeout == Integer.MAX_VALUE) {
					String opc = getString(R.string.pleaselisten_notimelimit);
					item = new Elementos(opc, 0, state);
				} else {
					// Integer division drops leftover minutes, so a 90-minute option is labelled
					// "1" hour while 90 minutes is still what gets applied.
					int hours = timeout / 60;
					if (hours == 1) {
						String opc = String.format("1 %s", getString(R.string.pleaselisten_hour));
						item = new Elementos(opc, 0, state);
					} else {
						String opc = String.format("%d %s", hours, getString(R.string.pleaselisten_hour));
						item = new Elementos(opc, 0, state);
					}
				}
				items.add(item);
			}

			final ListenMenuAdapter adapter = new ListenMenuAdapter(this, items, enabled);
			final ListView opc = dialog.findViewById(R.id.listaOpc);
			if (btnOk != null) {
				// OK stays disabled until a row is tapped, so the loop in its handler always finds
				// a row in state 10.
				btnOk.setEnabled(false);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// state 10 marks the chosen option
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i).getState() == 10) {
								dialog.dismiss();
								int number = AppUtils.TIMEOUT_OPTIONS[i];
								applyListenDuration(number);
								break;
							}
						}
					}
				});
			}

			opc.setAdapter(adapter);
			final boolean finalEnabled = enabled;
			opc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					try {
						if (finalEnabled) {
							// Marks only the tapped row as 10 and every other as 9, so at most one
							// row is chosen when OK is pressed.
							for (int x = 0; x < items.size(); x++) {
								items.get(x).setState(x == i ? 10 : 9);
							}
							adapter.notifyDataSetChanged();
							btnOk.setEnabled(true);
						} else {
							dialog.dismiss();
							int number = AppUtils.TIMEOUT_OPTIONS[i];
							applyListenDuration(number);
						}
					} catch (Exception ignored) {
					}
				}
			});
			dialog.show();
			// The width is set after show() because the dialog window takes its layout when shown;
			// before that the call would be overridden.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {

				}
			});
		} catch (Exception ignored) {
		}
	}

	/**
	 * Puts the selected child's name into the top bar that onCreate created with setupTopBar.
	 */
	private void updateWellbeingBanner() {
		try {
			PreferenceStore store = PreferenceStore.getInstance(this);
			String name = store.getHijoNombre(SyncMode.SELECTED);
			ToolbarUtils.setBarText(this, wellbeingBanner, name, false);
		} catch (Exception error) {
		}
	}

	/**
	 * Notifies every cell adapter and clears the selected flag on all 168 week cells, then empties
	 * the message area and refreshes the menu; it runs after a save and when a confirm fails its
	 * connection check.
	 */
	private void refreshCells() {
		try {
			for (int i = 0; i < 24; i++) {
				for (int j = 0; j < 7; j++) {
					cellGrid.getCellAdapter(j, i).notifyDataSetChanged();
					ListView lw = cellGrid.getCellList(j, i);
					PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) lw.getTag();
					cell.setSelected(false);
				}
			}
			scheduleTable.invalidate();
			updateMessage(null);
			invalidateOptionsMenu();
		} catch (Exception ignored) {

		}
	}

	/**
	 * Loads the stored planner entries into cellGrid, then rebuilds the day view for selectedDay
	 * so both views show the same data.
	 */
	private void loadCells() {
		try {
			// In onCreate buildSchedule runs first and, when tabs exist, selectDay has already set
			// selectedDay for the rebuild below.
			if (!loading) {
				loading = true;
				PreferenceStore store = PreferenceStore.getInstance(this);
				ArrayList<String> list = store.getPlannerForGenioraList(SyncMode.SELECTED);
				cellGrid.loadEntries(list);
				buildDayGrid(selectedDay);
				loading = false;
			}
		} catch (Exception ignored) {

			loading = false;
		}
	}

	/**
	 * Decides whether the add and delete controls are visible: add when any cell or day-view hour
	 * is selected, delete when a selected week cell already has an entry.
	 */
	private void updateFabVisibility() {
		try {
			// Before onCreateOptionsMenu has stored the menu items, only the add button is
			// handled, and only for the day tab.
			if (getAddItem() == null || getDeleteItem() == null) {
				if (addFab != null && tabLayout != null) {
					if (tabLayout.getSelectedTabPosition() == 0 && anyHourSelected()) {
						addFab.setVisibility(View.VISIBLE);
					} else {
						addFab.setVisibility(View.GONE);
					}
				}
				return;
			}

			boolean addActive = false;
			boolean delActive = false;

			// The break leaves only the inner loop, so scanning goes on with the next hour row;
			// later rows can still only set these flags, never clear them.
			for (int i = 0; i < hourRows.size(); i++) {
				for (int j = 0; j < hourRows.get(i).size(); j++) {
					PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(i).get(j).getTag();
					if (cell.isSelected()) {
						addActive = true;

						if (cell.hasEntry()) {
							delActive = true;
							break;
						}
					}
				}
			}

			// The current state is read from the floating button when it exists, otherwise from
			// the menu item, so the comparison below matches whichever control is in use.
			boolean currentlyActive;
			if (addFab != null) {
				currentlyActive = (addFab.getVisibility() == View.VISIBLE);
			} else {
				currentlyActive = getAddItem().isVisible();
			}

			// In the day tab, adding depends only on the day-view hour flags and deleting is never
			// offered.
			if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
				addActive = anyHourSelected();
				delActive = false;
			}

			boolean isDelActive = deleteFab != null ? deleteFab.getVisibility() == View.VISIBLE : getDeleteItem().isVisible();

			if (currentlyActive == addActive && isDelActive == delActive) {
				// There have been no changes
				return;
			}

			if (addFab != null) {
				if (addActive) {
					addFab.setVisibility(View.VISIBLE);
				} else {
					addFab.setVisibility(View.GONE);
				}
			} else {
				getAddItem().setVisible(addActive);
			}

			if (delActive) {
				deleteFab.setVisibility(View.VISIBLE);
			} else {
				deleteFab.setVisibility(View.GONE);
			}
			invalidateOptionsMenu();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sets the activate control from the stored state: state 0 with an end time already reached
	 * shows it on; state 0 with an end still ahead shows it off and starts the countdown; any
	 * other state shows it off.
	 */
	private void updateActivation() {
		try {
			PreferenceStore store = PreferenceStore.getInstance(this);
			int state = store.getPlannerForGenioraState(SyncMode.SELECTED);
			String end = store.getPlannerForGenioraEnd(SyncMode.SELECTED);
			boolean elapsed = false;
			if (activeSwitch != null) {
				// The stored end is converted from UTC to local time first, because
				// currentTimestamp is local and both are compared as 14-digit strings.
				if (state == 0) {
					end = normalizeTimestamp(end);
					String currentTimestamp = currentTimestamp();
					// Fixed-width yyyyMMddHHmmss strings order the same way as the times, so an
					// end of 10:30:00 against a now of 10:00:00 on the same day compares greater
					// and sets elapsed.
					elapsed = (end.compareTo(currentTimestamp) > 0);
					activeSwitch.setChecked(!elapsed);
				} else {
					activeSwitch.setChecked(false);
				}
			} else {
				if (activateItem != null) {
					if (state == 0) {
						end = normalizeTimestamp(end);
						String currentTimestamp = currentTimestamp();
						elapsed = (end.compareTo(currentTimestamp) > 0);
						if (!elapsed) {
							activateItem.setIcon(R.drawable.activated);
							activateItem.setChecked(true);
						} else {
							activateItem.setIcon(R.drawable.desactivated);
							activateItem.setChecked(false);
						}
					} else {
						activateItem.setIcon(R.drawable.desactivated);
						activateItem.setChecked(false);
					}
				}
			}
			// elapsed is true only when the end still lies ahead, which is exactly when there is
			// time left to count down.
			if (elapsed) {
				showCountdown();
			} else {
				hideCountdown();
			}
		} catch (Exception error) {

		}
	}

	/**
	 * Returns true when at least one of the 24 day-view hours is flagged.
	 */
	private boolean anyHourSelected() {
		boolean active = false;
		for (int i = 0; i < 24; i++) {
			if (hourSelected[i]) {
				active = true;
				break;
			}
		}
		return active;
	}

	/**
	 * Fills one day-view block: an empty block gets only the empty background, while a block with
	 * an entry gets a background by type, a bold title with the type icon at its end, and an empty
	 * second line.
	 */
	private void addCellMessage(LinearLayout msgLayout, PlannerGrid.PlannerCell cell, CellRange range, int margin, Drawable drawableEmpty,
								Drawable drawableListen, Drawable drawableMode, Drawable iconListen, Drawable iconMode) {
		msgLayout.setTag(range);

		// The range is tagged on the block and on its title, so the touch handler can read the
		// whole span back from the touched view.
		if (!cell.hasEntry()) {
			msgLayout.setBackground(drawableEmpty);
		} else {

			// Entries split into two types by isListen(); each type has its own text, background
			// and icon.
			Drawable icon = cell.isListen() ? iconListen : iconMode;

			String text;
			if (cell.isListen()) {
				text = getString(R.string.mainmenu_pleaselisten);
				msgLayout.setBackground(drawableListen);
			} else {
				text = getString(R.string.mainmenu_internetpermissions);
				msgLayout.setBackground(drawableMode);
			}

			TextView label = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The side margins are three times the cell padding and the top margin is one, so the
			// title sits inside the rounded block background.
			params.topMargin = margin;
			params.rightMargin = 3 * margin;
			params.leftMargin = 3 * margin;
			label.setLayoutParams(params);
			label.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			label.setTypeface(label.getTypeface(), Typeface.BOLD);
			label.setText(text);
			label.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			label.setTag(range);
			msgLayout.addView(label);
			label.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						// A press counts only within three icon widths of the label's right edge,
						// measured with the label's own X. A press elsewhere returns false and
						// falls through.
						if (motionEvent.getX() >= (label.getWidth() - label.getCompoundDrawables()[2].getBounds().width() * 3)) {

							CellRange range = (CellRange) view.getTag();
							selectRange(range);

							return true;
						}
					}
					return false;
				}
			});

			// Second line of the block, added with empty text.
			TextView detail = new TextView(this);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 3 * margin;
			params.leftMargin = 3 * margin;
			detail.setLayoutParams(params);
			detail.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			detail.setTypeface(detail.getTypeface(), Typeface.NORMAL);
			detail.setText("");
			msgLayout.addView(detail);
		}
	}

	/**
	 * Builds both header rows and the 24 by 8 week table, with an hour label in column 0 and the
	 * grid's ListViews in columns 1..7, then wires tab switching and draws the day view for today.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void buildSchedule() {
		try {

			// Column position of today, 1 for Monday through 7 for Sunday, used for the initial
			// day view.
			int dayIndex = currentDayIndex();

			// The week header buttons take positions 1..7 in layout order; styleDayButton turns
			// each position into its weekday letter.
			Button button = findViewById(R.id.txtLun);
			styleDayButton(button, 1);

			button = findViewById(R.id.txtMar);
			styleDayButton(button, 2);

			button = findViewById(R.id.txtMie);
			styleDayButton(button, 3);

			button = findViewById(R.id.txtJue);
			styleDayButton(button, 4);

			button = findViewById(R.id.txtVie);
			styleDayButton(button, 5);

			button = findViewById(R.id.txtSab);
			styleDayButton(button, 6);

			button = findViewById(R.id.txtDom);
			styleDayButton(button, 7);

			// The day-view headers and tab handling exist only when the layout has a TabLayout.
			if (tabLayout != null) {

				button = findViewById(R.id.txtLunDay);
				styleDayButton(button, 1);

				button = findViewById(R.id.txtMarDay);
				styleDayButton(button, 2);

				button = findViewById(R.id.txtMieDay);
				styleDayButton(button, 3);

				button = findViewById(R.id.txtJueDay);
				styleDayButton(button, 4);

				button = findViewById(R.id.txtVieDay);
				styleDayButton(button, 5);

				button = findViewById(R.id.txtSabDay);
				styleDayButton(button, 6);

				button = findViewById(R.id.txtDomDay);
				styleDayButton(button, 7);

				// Sets selectedDay before the tab listener is attached, so the first tab switch
				// already has a day to redraw.
				selectDay(dayIndex);

				// Tab 0 is the day view and any other tab the week view; onCreate selects tab 1
				// after this listener is attached, so the week view shows first.
				tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabReselected(TabLayout.Tab tab) {

					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}

					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						try {
							// Returning to the week view puts back the selection that was saved
							// when the day view opened.
							if (tab.getPosition() != 0) {
								restoreSavedGrid();
								weekTable.setVisibility(View.VISIBLE);
								dayTable.setVisibility(View.GONE);
							} else {
								// The week selection is saved before the day view can change it
								// through selectHours.
								saveGrid();
								weekTable.setVisibility(View.GONE);
								dayTable.setVisibility(View.VISIBLE);
							}
							updateFabVisibility();
							refreshSelectedDay();
						} catch (Exception ignored) {
						}
					}
				});
			}

			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.MATCH_PARENT);

			// Every cell and hour label uses the same square size, so the rows line up across all
			// columns.
			int size = (int) getResources().getDimension(R.dimen.chart_width);

			TableRow.LayoutParams tParams = new TableRow.LayoutParams(size, size, 1);

			int row;
			// Each pass builds one hour row and appends its 7 ListViews to hourRows, so
			// hourRows.get(h).get(d) matches cellGrid (d, h).
			for (row = 0; row < 24; row++) {

				TableRow newRow = new TableRow(this);
				newRow.setLayoutParams(rowParams);
				scheduleTable.addView(newRow);

				currentRow = new ArrayList<>();

				int day = firstDayOfWeek();
				for (int col = 0; col < 8; col++) {

					// Column 0 is the hour label; tapping it toggles the whole row through
					// cellClickListener.
					if (col == 0) {
						TextView txtDay = new TextView(this);
						txtDay.setLayoutParams(tParams);
						txtDay.setBackgroundResource(R.drawable.planner_day_cell_shape_default);
						// The tag has the form hour_00, for example "8_00", which
						// cellClickListener splits to get row 8.
						txtDay.setTag(row + "_00");

						String str = String.format("%d:00", row);
						txtDay.setText(str);
						txtDay.setTextColor(getResources().getColor(R.color.colorTextHeadersHorario));
						txtDay.setGravity(Gravity.CENTER);
						int px = ToolbarUtils.dpToPx(getResources().getDimension(R.dimen.horarioHeaderTopPadding), this);
						txtDay.setPadding(0, px, 0, 0);

						newRow.addView(txtDay);
						txtDay.setOnClickListener(cellClickListener);
					} else {

						// Columns 1..7 map to the prefixes lun through dom, so Monday 8:00 gets
						// the label "lun8"; selectRange and selectHours find cells by these
						// labels.
						final String prefix = dayPrefix(col);
						ListView lw = cellGrid.getCellList(col - 1, row);
						lw.setLayoutParams(tParams);
						lw.setFooterDividersEnabled(false);
						lw.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
						lw.setDivider(new ColorDrawable(Color.TRANSPARENT));
						lw.setDividerHeight(0);

						PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) lw.getTag();
						cell.label = prefix + row;
						lw.setAdapter(cellGrid.getCellAdapter(col - 1, row));
						currentRow.add(lw);
						newRow.addView(lw);

						day = ((day + 1) % 7 + 1);

						lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

							}
						});

						// A finger lift toggles the cell's selection; when the cell is about to be
						// selected its details are shown, and when it is about to be deselected
						// the message area is cleared.
						lw.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								try {
									int action = event.getAction();
									if (action == MotionEvent.ACTION_UP) {
										boolean active = false;

										for (int i = 0; i < hourRows.size(); i++) {
											for (int j = 0; j < hourRows.get(i).size(); j++) {

												PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(i).get(j).getTag();

												if (cell.isSelected()) {
													active = true;
													break;
												}
											}
										}

										PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) lw.getTag();
										// The check runs before the toggle below, so it sees the
										// state the cell is leaving.
										if (cell.isSelected()) {
											updateMessage(null);
										} else {
											updateMessage(cell);
										}

										if (!active) {
											boolean isEmpty = cell.hasEntry();
											cell.setSelected(!cell.isSelected());
										} else {
											cell.setSelected(!cell.isSelected());
										}

										invalidateOptionsMenu();
									}
								} catch (Exception ignored) {
								}
								// Returning false lets the ListView handle the event itself as
								// well.
								return false;
							}
						});
					}
				}
				// hourRows is appended in row order, so index i in hourRows is hour i.
				hourRows.add(currentRow);
			}

			// Starts with no cell selected and all adapters showing loaded data.
			refreshCells();

			buildDayGrid(dayIndex);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Handles taps on week hour labels, whose tags carry the hour before the underscore.
	 */
	private OnClickListener cellClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// A tag without a leading number fails to parse and is only logged; nothing is
				// toggled.
				String str = v.getTag().toString();
				String opt[] = str.split("_");
				try {
					int row = Integer.parseInt(opt[0]);
					toggleRow(row);
				} catch (Exception error) {
					Log.d("NO_INT", error.toString());
				}
			} catch (Exception ignored) {
			}
		}
	};

	/**
	 * Asks for confirmation, then removes the entries of every selected week cell through
	 * FamilySync.removeKeys after a connection check.
	 */
	private void showDeleteDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialogo_nuevoregistro);
			TextView title = dialog.findViewById(R.id.txtTitulo);
			title.setText(R.string.delete);
			TextView text = dialog.findViewById(R.id.txtMsg);
			text.setText(R.string.digitalwellbeing_deleteselected);
			EditText texto = dialog.findViewById(R.id.nuevoRegistro);
			texto.setVisibility(View.GONE);
			final ImageButton btnOk = dialog.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Two keys are collected per selected cell, so three selected cells send six
					// keys; with no cells selected nothing is sent and the dialog just closes.
					final ArrayList<String> ids = collectSelectedIds();
					if (ids.size() > 0) {
						SyncUtils.checkConnection(PlannerActivity.this, new Toggle() {
							@Override
							public boolean onFailure() {
								return false;
							}

							@Override
							public void onSuccess() {
								try {
									refreshController.show();
									FamilySync.removeKeys(SyncMode.SELECTED, ids, saveCallback);
								} catch (Exception ignored) {
								}
							}
						});
					}
					// The dialog closes at once; the removal result arrives later through
					// saveCallback.
					dialog.dismiss();
				}
			});
			final ImageButton BtnCancel = dialog.findViewById(R.id.btnCancel);
			DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
			DrawableCompat.setTint(BtnCancel.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
			BtnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						dialog.dismiss();
					} catch (Exception ignored) {
					}
				}
			});
			dialog.show();
		} catch (Exception ex) {
			Log.d("PlannerActivity", ex.toString());
		}
	}

	/**
	 * Hides the countdown row and stops its timer; the timer object is kept, so a later
	 * showCountdown cancels it again before replacing it.
	 */
	private void hideCountdown() {
		if (countdownLayout != null) {
			countdownLayout.setVisibility(View.GONE);
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	/**
	 * Counts down to the stored end time, shown only while the state is 0 and the end lies ahead;
	 * otherwise the countdown is hidden.
	 */
	private void showCountdown() {
		try {
			PreferenceStore store = PreferenceStore.getInstance(this);
			int state = store.getPlannerForGenioraState(SyncMode.SELECTED);
			boolean active = (state == 0);
			String end = normalizeTimestamp(store.getPlannerForGenioraEnd(SyncMode.SELECTED));

			Calendar cal = Calendar.getInstance();
			// Now is formatted into the same 14-digit local form as the normalized end, and both
			// are read back into Calendars field by field.
			final String currentTimestamp = String.format("%04d%02d%02d%02d%02d%02d",
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DATE),
					cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));

			Calendar calCurrent = Calendar.getInstance();
			calCurrent.set(Calendar.YEAR, Integer.parseInt(currentTimestamp.substring(0, 4)));
			calCurrent.set(Calendar.MONTH, Integer.parseInt(currentTimestamp.substring(4, 6)) - 1);
			calCurrent.set(Calendar.DATE, Integer.parseInt(currentTimestamp.substring(6, 8)));
			calCurrent.set(Calendar.HOUR_OF_DAY, Integer.parseInt(currentTimestamp.substring(8, 10)));
			calCurrent.set(Calendar.MINUTE, Integer.parseInt(currentTimestamp.substring(10, 12)));
			calCurrent.set(Calendar.SECOND, Integer.parseInt(currentTimestamp.substring(12, 14)));

			Calendar calEnd = Calendar.getInstance();
			calEnd.set(Calendar.YEAR, Integer.parseInt(end.substring(0, 4)));
			calEnd.set(Calendar.MONTH, Integer.parseInt(end.substring(4, 6)) - 1);
			calEnd.set(Calendar.DATE, Integer.parseInt(end.substring(6, 8)));
			calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end.substring(8, 10)));
			calEnd.set(Calendar.MINUTE, Integer.parseInt(end.substring(10, 12)));
			calEnd.set(Calendar.SECOND, Integer.parseInt(end.substring(12, 14)));

			Date dateNow = calCurrent.getTime();
			Date dateEnd = calEnd.getTime();

			long dNow = dateNow.getTime();
			long dEnd = dateEnd.getTime();

			// Milliseconds left; zero or negative means the end has passed and no timer is
			// started.
			final long millis = (dEnd - dNow);

			// Any earlier timer is cancelled before a new one is made, so only one ever updates
			// countdownText.
			if (millis > 0 && active) {

				if (countdownLayout != null) {
					countdownLayout.setVisibility(View.VISIBLE);
				}

				if (countdownTimer != null) {
					countdownTimer.cancel();
				}

				// Ticks once per second for the remaining time; onFinish re-runs updateActivation
				// so the control flips back on when the end arrives.
				countdownTimer = new CountDownTimer(millis, 1000) {

					public void onTick(long millisUntilFinished) {
						// For 3,725,000 ms left: s is 3725, m becomes 62 and s 5, then h is 1 and
						// m 2, giving "01:02:05".
						long s = millisUntilFinished / 1000;
						long m = s / 60;
						s = s % 60;
						long h = m / 60;
						m = m % 60;

						String str;
						// More than 23 hours left shows the no-limit text instead of a clock.
						if (h > 23) {
							str = getString(R.string.pleaselisten_notimelimit);
						} else if (h > 0) {
							str = String.format("%02d:%02d:%02d", h, m, s);
						} else if (m > 0) {
							str = String.format("%02d:%02d", m, s);
						} else {
							str = String.format("%02d", s);
						}
						countdownText.setText(str);
					}

					// The layout is hidden here as well, in case updateActivation fails before it
					// calls hideCountdown.
					public void onFinish() {
						try {
							if (countdownLayout != null) {
								countdownLayout.setVisibility(View.GONE);
							}
							updateActivation();
						} catch (Exception ignored) {
						}
					}
				}.start();
			} else {
				hideCountdown();
			}
		} catch (Exception error) {

		}
	}

	/**
	 * Selects exactly the cells of one day-view block in the week grid, clearing every other
	 * selection, and opens the editor for them.
	 */
	private void selectRange(CellRange range) {
		ArrayList<String> list = new ArrayList<>();
		String prefix = dayPrefix(range.day);
		// A block on day 1 starting at 8 with count 3 gives "lun8", "lun9" and "lun10".
		for (int hour = 0; hour < range.count; hour++) {
			list.add(prefix + (range.startHour + hour));
		}

		for (int i = 0; i < hourRows.size(); i++) {
			for (int j = 0; j < hourRows.get(i).size(); j++) {

				ListView lw = hourRows.get(i).get(j);
				PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) lw.getTag();

				// Cells are matched by their label string, so any cell whose label is not in the
				// list becomes unselected.
				int index = list.indexOf(cell.label);
				cell.setSelected(index >= 0);
			}
		}
		invalidateOptionsMenu();

		scheduleTable.invalidate();

		// The editor reads the selection from cellGrid, so the selection has to be set before it
		// is called.
		openEditorForSelection();
	}

	/**
	 * Copies the day-view hour flags onto the week cells of selectedDay, clears every other cell's
	 * selection, and opens the editor.
	 */
	private void selectHours() {
		ArrayList<String> list = new ArrayList<>();
		String prefix = dayPrefix(selectedDay);
		for (int hour = 0; hour < 24; hour++) {
			if (hourSelected[hour]) {
				list.add(prefix + hour);
			}
		}

		for (int i = 0; i < hourRows.size(); i++) {
			for (int j = 0; j < hourRows.get(i).size(); j++) {

				ListView lw = hourRows.get(i).get(j);
				PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) lw.getTag();

				int index = list.indexOf(cell.label);
				cell.setSelected(index >= 0);
			}
		}
		invalidateOptionsMenu();

		scheduleTable.invalidate();

		openEditorForSelection();
	}

	/**
	 * Collects the data of every selected cell, day by day and hour by hour, through clone(), and
	 * opens the editor with that list.
	 */
	private void openEditorForSelection() {
		try {

			ArrayList<PlannerData> original = new ArrayList<>();

			for (int d = 0; d < 7; d++) {
				for (int h = 0; h < 24; h++) {
					if (cellGrid.isCellSelected(d, h)) {
						ArrayList<PlannerData> items = cellGrid.getCellData(d, h);
						for (PlannerData data : items) {
							original.add(data.clone());
						}
					}
				}
			}

			showPlannerDialog(original);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Rebuilds the day view for column position day (1..7): one hour label per row, and entry
	 * blocks that merge consecutive hours with compatible entries into one tall block.
	 */
	private void buildDayGrid(int day) {

		dayGrid.removeAllViews();

		dayGrid.setColumnCount(2);
		dayGrid.setRowCount(24);

		if (dayGrid != null) {

			// The listen icon is wrapped and mutated before tinting, so the tint does not spread
			// to other users of the same drawable.
			Drawable iconListen = getDrawable(R.drawable.ic_ellipse_listen);
			iconListen = DrawableCompat.wrap(iconListen).mutate();
			iconListen.setBounds(0, 0, iconListen.getIntrinsicWidth(), iconListen.getIntrinsicHeight());
			int color = ContextCompat.getColor(this, R.color.colorPlannerUsedListenDayText);
			DrawableCompat.setTint(iconListen, color);
			DrawableCompat.setTintMode(iconListen, PorterDuff.Mode.SRC_ATOP);

			Drawable iconMode = getDrawable(R.drawable.ic_ellipse_modeofuse);
			iconMode = DrawableCompat.wrap(iconMode).mutate();
			iconMode.setBounds(0, 0, iconMode.getIntrinsicWidth(), iconMode.getIntrinsicHeight());

			Drawable drawableEmpty = getDrawable(R.drawable.planner_day_empty);
			Drawable drawableListen = getDrawable(R.drawable.planner_day_listen);
			Drawable drawableMode = getDrawable(R.drawable.planner_day_modeofuse);

			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.MATCH_PARENT);

			int size = (int) getResources().getDimension(R.dimen.chart_width);
			int margin = (int) getResources().getDimension(R.dimen.horarioCellPadding);
			// The block's right margin is the cell size plus two paddings.
			int halfDay = 2 * margin + size;

			GridLayout.LayoutParams cellParams;
			TextView txtDay;
			// pos is the first hour of the current block and count its length; a new block starts
			// at 0 with length 1.
			int pos = 0, count = 1;
			LinearLayout msgLayout = null;
			PlannerGrid.PlannerCell cell = null;
			for (int row = 0; row < 24; row++) {

				cellParams = new GridLayout.LayoutParams();
				cellParams.width = size;
				cellParams.height = size;
				cellParams.columnSpec = GridLayout.spec(0);
				cellParams.rowSpec = GridLayout.spec(row);

				txtDay = new TextView(this);
				txtDay.setLayoutParams(cellParams);
				txtDay.setGravity(Gravity.CENTER);

				// The tag holds only the hour number, read back by the click handler to flip its
				// flag.
				txtDay.setTag("" + row);

				String str = String.format("%d:00", row);
				txtDay.setText(str);
				txtDay.setTextColor(getResources().getColor(R.color.colorTextHeadersHorario));
				// Flips this hour's flag, restyles just this label and updates the add button; the
				// grid itself is not rebuilt.
				txtDay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						TextView txt = (TextView) view;

						int hour = Integer.parseInt((String) view.getTag());

						hourSelected[hour] = !hourSelected[hour];

						styleHourCell(txt, hour);

						updateFabVisibility();
					}
				});

				styleHourCell(txtDay, row);
				txtDay.setGravity(Gravity.CENTER);
				int px = ToolbarUtils.dpToPx(getResources().getDimension(R.dimen.horarioHeaderTopPadding), this);
				txtDay.setPadding(0, px, 0, 0);

				dayGrid.addView(txtDay);

				// Creates the first block only once; later blocks are created when an earlier one
				// is closed.
				if (msgLayout == null) {
					msgLayout = new LinearLayout(this);
					cellParams = new GridLayout.LayoutParams();
					cellParams.width = LayoutParams.MATCH_PARENT;
					cellParams.height = count * size;
					cellParams.rightMargin = halfDay;
					cellParams.rowSpec = GridLayout.spec(0);

					msgLayout.setLayoutParams(cellParams);
					msgLayout.setOrientation(LinearLayout.VERTICAL);

					dayGrid.addView(msgLayout);
				}

				// The day position is one-based and cellGrid's day index zero-based, so position 1
				// reads cellGrid column 0.
				PlannerGrid.PlannerCell parent = (PlannerGrid.PlannerCell) cellGrid.getCellList(day - 1, row).getTag();

				if (cell == null) {
					cell = parent;
				} else if (parent.isCompatibleWith(cell) && parent.hasEntry()) {
					count++;
					cellParams = new GridLayout.LayoutParams();
					cellParams.width = LayoutParams.MATCH_PARENT;
					cellParams.height = count * size;
					cellParams.rightMargin = halfDay;
					cellParams.columnSpec = GridLayout.spec(1);
					// With a block from hour 8 reaching count 3 at row 10, the span starts at 10 -
					// 3 + 1 = 8 and covers 3 rows.
					cellParams.rowSpec = GridLayout.spec(row - count + 1, count);
					msgLayout.setLayoutParams(cellParams);
				} else {

					// row finished
					addCellMessage(msgLayout, cell, new CellRange(day, pos, count), margin, drawableEmpty, drawableListen, drawableMode, iconListen, iconMode);

					msgLayout = new LinearLayout(this);
					cellParams = new GridLayout.LayoutParams();
					cellParams.width = LayoutParams.MATCH_PARENT;
					cellParams.height = 1 * size;
					cellParams.rightMargin = halfDay;
					cellParams.columnSpec = GridLayout.spec(1);
					cellParams.rowSpec = GridLayout.spec(row);

					msgLayout.setLayoutParams(cellParams);
					msgLayout.setOrientation(LinearLayout.VERTICAL);

					dayGrid.addView(msgLayout);

					// The row that broke the run starts the next block with length 1.
					pos = row;
					cell = parent;
					count = 1;
				}
			}

			// The loop never closes the last block, so it is filled here with its final start and
			// length.
			if (cell != null) {
				// last row
				addCellMessage(msgLayout, cell, new CellRange(day, pos, count), margin, drawableEmpty, drawableListen, drawableMode, iconListen, iconMode);
			}
		}
	}

	/**
	 * Converts today's Calendar.DAY_OF_WEEK into column positions 1..7, with Monday first.
	 */
	private int currentDayIndex() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Sunday is 1 in Calendar, so subtracting 2 gives Monday 0 through Saturday 5 and Sunday
		// -1, which is moved to 6; toWeekIndex then adds 1.
		day -= 2;

		if (day < 0) {
			day = 6;
		}

		return toWeekIndex(day);
	}

	/**
	 * The first-day-of-week terms cancel, leaving day % 7 + 1 for a non-negative day: 1 gives 2
	 * (Calendar.MONDAY), 6 gives 7 (SATURDAY) and 7 gives 1 (SUNDAY).
	 */
	private int toWeekIndex(int day) {
		return ((7 + day - 1 - (firstDayOfWeek() - 1)) % 7 + firstDayOfWeek()) % 7 + 1;
	}

	/**
	 * day is a Calendar weekday constant, which is also the index into getShortWeekdays(); only
	 * the first letter is kept, in upper case.
	 */
	private String shortWeekdayLabel(int day) {
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getShortWeekdays();
		String str = weekdays[day];
		str = str.substring(0, 1).toUpperCase();
		String lang = Locale.getDefault().toString();
		int wed = 4;
		// In the es_ES locale Tuesday and Wednesday both start with "M", so Wednesday (Calendar
		// constant 4) is shown as "X".
		if (lang.equals("es_ES") && day == wed) {
			str = "X";
		}
		return str;
	}

	/**
	 * Maps column positions 1..7 to the prefixes lun, mar, mie, jue, vie, sab, dom through
	 * toWeekIndex; the prefix plus the hour forms each week cell's label.
	 */
	private String dayPrefix(int col) {
		String prefix;
		int day = toWeekIndex(col);
		switch (day) {
			case 1:
				prefix = "dom";
				break;
			case 2:
				prefix = "lun";
				break;
			case 3:
				prefix = "mar";
				break;
			case 4:
				prefix = "mie";
				break;
			case 5:
				prefix = "jue";
				break;
			case 6:
				prefix = "vie";
				break;
			case 7:
				prefix = "sab";
				break;
			default:
				prefix = "_00";
				break;
		}
		return prefix;
	}

	/**
	 * First weekday of the default locale, as a Calendar constant.
	 */
	private int firstDayOfWeek() {
		Locale locale = Locale.getDefault();
		Calendar calendar = Calendar.getInstance(locale);
		return calendar.getFirstDayOfWeek();
	}

	/**
	 * Local time as a 14-digit yyyyMMddHHmmss string; the fixed width lets it be compared with
	 * compareTo.
	 */
	public static String currentTimestamp() {
		Calendar cal = Calendar.getInstance();
		String currentTimestamp;
		currentTimestamp = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		currentTimestamp += String.format("%02d%02d%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		return currentTimestamp;
	}

	/**
	 * Reads a 14-digit stamp as UTC and writes it out again in the default time zone, so 12:00:00
	 * UTC becomes 13:00:00 in a UTC+1 zone.
	 */
	private static String normalizeTimestamp(String timestamp) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// If parsing fails, dt keeps the current time, so an unreadable or empty end comes out as
		// now.
		Date dt = new Date();
		try {
			dt = sdf.parse(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		return outputFormat.format(dt);
	}

	/**
	 * Same rule as updateActivation: the planner counts as on only when the state is 0 and the end
	 * time has been reached.
	 */
	public static boolean isPlannerEnabled(Context context) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		int state = store.getPlannerForGenioraState(SyncMode.SELECTED);
		String end = store.getPlannerForGenioraEnd(SyncMode.SELECTED);
		return state == 0 && normalizeTimestamp(end).compareTo(currentTimestamp()) <= 0;
	}

	/**
	 * Receives the editor dialog's outcome: dismissal refreshes the cells, and confirmation either
	 * opens the delete dialog or sends the edited values for the selected cells.
	 */
	private PlannerPickerListener plannerListener = new PlannerPickerListener() {

		@Override
		public void onDismissed() {
			try {
				notifyCellAdapters();
			} catch (Exception ignored) {

			}
			plannerDialog = null;
		}

		@Override
		public void onConfirmed(final boolean clear) {
			// Without a connection the dialog reference and the whole selection are dropped, so
			// nothing stays half-edited.
			SyncUtils.checkConnection(PlannerActivity.this, new Toggle() {
				@Override
				public boolean onFailure() {
					try {
						plannerDialog = null;
					} catch (Exception ignored) {

					}
					try {
						refreshCells();
					} catch (Exception ignored) {
					}
					return false;
				}

				@Override
				public void onSuccess() {
					try {
						if (clear) {
							showDeleteDialog();
						} else {

							// The dialog adds the changed values for each selected cell into one
							// map, so the changes go out in a single pushUpdates call.
							Map<String, Object> updates = new HashMap<>();

							for (int d = 0; d < 7; d++) {
								for (int h = 0; h < 24; h++) {
									if (cellGrid.isCellSelected(d, h)) {
										plannerDialog.putSelections(d, h, updates);
									}
								}
							}

							// Nothing is sent, and no wait dialog is shown, when the map stays
							// empty.
							if (updates.size() > 0) {
								refreshController.show();
								FamilySync.pushUpdates(SyncMode.SELECTED, updates, saveCallback);
							}
						}
					} catch (Exception ignored) {

					}
				}
			});
		}
	};

	/**
	 * Reacts to the sync service: shows or hides the offline banner, closes the screen on reset,
	 * and on ready reloads the cells for the selected child.
	 */
	SyncListener2 syncListener = new SyncListener2() {

		@Override
		public void onConnectionChanged(boolean connected) {
			try {
				// The banner is changed only while the activity is resumed.
				if (notificationController != null && resumed) {
					if (!connected) {
						notificationController.show();
					} else {
						notificationController.hide(true);
					}
				}
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onReset() {
			try {
				if (syncManager != null) {
					// Polling is restarted before the screen closes; this path runs only when
					// syncManager exists.
					syncManager.tryStartPolling();
					finishAndRemoveTask();
				}
			} catch (Exception ignored) {

			}
		}

		@Override
		public void onReady() {
			try {
				// Nothing is loaded unless requireSelected passes.
				if (ToolbarUtils.requireSelected(PlannerActivity.this)) {
					updateWellbeingBanner();
					FamilySync.registerListener(PlannerActivity.this, SyncMode.SELECTED, scheduleListener);
					SyncTask refreshTask = new SyncTask(PlannerActivity.this, SyncMode.SELECTED);
					refreshTask.showNext(PlannerActivity.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								loadCells();
							} catch (Exception ignored) {
							}
						}
					});
				}
			} catch (Exception ignore) {

			}
		}
	};

	/**
	 * A tap on the bar's info icon opens device selection, but only when hasMultiplePhones is
	 * true.
	 */
	ToolbarUtils.BarClickListener wellbeingListener = new ToolbarUtils.BarClickListener() {
		@Override
		public void onTitleClick() {
		}

		@Override
		public void onInfoClick() {
			try {
				DeviceSelectDialog dialog = new DeviceSelectDialog(PlannerActivity.this);
				if (dialog.hasMultiplePhones()) {
					dialog.show();
				}
			} catch (Exception ignore) {
			}
		}
	};

	/**
	 * Tracks the schedule sync: refreshes reload cells and activation, errors show the wait
	 * indicator, and the other events hide it.
	 */
	SyncListener scheduleListener = new SyncListener() {
		@Override
		public void onSyncStop() {
			try {
				refreshController.hide(true);
			} catch (Exception ignored) {

			}
		}

		@Override
		public void onRefresh() {

			// Cells are reloaded before activation, and the wait indicator is hidden in its own
			// try so a failed reload still hides it.
			try {
				loadCells();
				updateActivation();
			} catch (Exception ignored) {

			}
			try {
				refreshController.hide(true);
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onSyncStart() {
			try {
				refreshController.hide(true);
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onError() {
			try {
				refreshController.show();
			} catch (Exception ignored) {

			}
		}
	};

	/**
	 * Redraws the day view and header highlight for the current day; skipped while no day has been
	 * chosen.
	 */
	private void refreshSelectedDay() {
		if (selectedDay >= 0) {
			selectDay(selectedDay);
		}
	}

	/**
	 * Posted on resume to refresh the activation control and countdown; runOnUiThread keeps the
	 * view updates on the main thread.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							updateActivation();
						} catch (Exception ignored) {

						}
					}
				});
			} catch (Exception ignored) {

			}
		}
	};

	/**
	 * Result of a save or delete; success is moved to the UI thread, since it touches views
	 * through refreshCells.
	 */
	private SyncCallback saveCallback = new SyncCallback() {

		@Override
		public void onSuccess() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						plannerDialog = null;
					} catch (Exception ignored) {
					}

					try {
						if (pendingPlanner == null) {
							refreshCells();
						}
					} catch (Exception ignore) {

					}
				}
			});
		}

		@Override
		public void onFailure() {
			try {
				plannerDialog = null;
			} catch (Exception ignored) {

			}
		}
	};

	/**
	 * Takes a 7 by 24 copy of which week cells are selected, indexed [day][hour].
	 */
	private void saveGrid() {
		savedGrid = new boolean[7][24];

		for (int d = 0; d < 7; d++) {
			for (int h = 0; h < 24; h++) {
				boolean active = cellGrid.isCellSelected(d, h);
				savedGrid[d][h] = active;
			}
		}
	}

	/**
	 * Puts the saved selection back cell by cell and refreshes each one, then drops the snapshot
	 * so it is applied only once.
	 */
	private void restoreSavedGrid() {

		if (savedGrid != null) {

			for (int d = 0; d < 7; d++) {
				for (int h = 0; h < 24; h++) {
					boolean active = savedGrid[d][h];
					active = cellGrid.isCellSelected(d, h);
					cellGrid.setCellSelected(d, h, savedGrid[d][h]);
					cellGrid.refreshCell(d, h);
				}
			}
			invalidateOptionsMenu();

			scheduleTable.invalidate();

			savedGrid = null;
		}
	}

	/**
	 * Highlights the header button at position day (1..7), plain colours for the rest, and
	 * rebuilds the day view for that day.
	 */
	private void selectDay(int day) {
		this.selectedDay = day;

		int normal = getResources().getColor(R.color.colorTextHeadersHorario);
		int enabled = getResources().getColor(R.color.colorTextHeadersHorarioSelected);

		Drawable drawableHeader = getDrawable(R.drawable.planner_day_header);

		Button button = findViewById(R.id.txtLunDay);
		button.setBackground(day == 1 ? drawableHeader : null);
		button.setTextColor(day == 1 ? enabled : normal);

		button = findViewById(R.id.txtMarDay);
		button.setBackground(day == 2 ? drawableHeader : null);
		button.setTextColor(day == 2 ? enabled : normal);

		button = findViewById(R.id.txtMieDay);
		button.setBackground(day == 3 ? drawableHeader : null);
		button.setTextColor(day == 3 ? enabled : normal);

		button = findViewById(R.id.txtJueDay);
		button.setBackground(day == 4 ? drawableHeader : null);
		button.setTextColor(day == 4 ? enabled : normal);

		button = findViewById(R.id.txtVieDay);
		button.setBackground(day == 5 ? drawableHeader : null);
		button.setTextColor(day == 5 ? enabled : normal);

		button = findViewById(R.id.txtSabDay);
		button.setBackground(day == 6 ? drawableHeader : null);
		button.setTextColor(day == 6 ? enabled : normal);

		button = findViewById(R.id.txtDomDay);
		button.setBackground(day == 7 ? drawableHeader : null);
		button.setTextColor(day == 7 ? enabled : normal);

		buildDayGrid(day);
	}

	@Override
	public void onBackKey() {
		finish();
	}

	public void setAddItem(MenuItem item) {
		addItem = item;
	}

	public void setDeleteItem(MenuItem item) {
		deleteItem = item;
	}

	/**
	 * Selects the whole hour row unless all 7 cells are already selected, in which case it clears
	 * them; with 3 of 7 selected, all 7 become selected.
	 */
	public void toggleRow(int row) {
		try {

			int count = 0;
			boolean select = false;
			for (int days = 0; days < hourRows.get(row).size(); days++) {
				PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(row).get(days).getTag();
				if (cell.isSelected()) {
					count++;
				}
				// select turns true only once count reaches the row size, so it is true at the end
				// only when every cell is selected.
				if (count == hourRows.get(row).size()) {
					select = true;
				}
			}

			for (int days = 0; days < hourRows.get(row).size(); days++) {
				PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(row).get(days).getTag();
				cell.setSelected(!select);
			}
			invalidateOptionsMenu();
		} catch (Exception ignored) {

		}
	}

	/**
	 * Click handler for a day-view header; its tag is mapped through toWeekIndex (tag % 7 + 1)
	 * before selecting the day.
	 */
	public void activarDay(View v) {
		try {
			int weekDay = Integer.parseInt((String) v.getTag());
			weekDay = toWeekIndex(weekDay);
			selectDay(weekDay);
			buildDayGrid(weekDay);
			invalidateOptionsMenu();
		} catch (Exception ignore) {

		}
	}

	/**
	 * Clears every day-view hour when any is flagged, otherwise flags all 24, then redraws the day
	 * view so the labels show it.
	 */
	public void activarDayAll(View view) {
		try {
			boolean active = anyHourSelected();
			for (int i = 0; i < 24; i++) {
				hourSelected[i] = !active;
			}
			buildDayGrid(selectedDay);

			updateFabVisibility();
		} catch (Exception ignored) {

		}
	}

	/**
	 * The view's tag is the column index 0..6 in hourRows; the column is cleared if any cell in it
	 * is selected, otherwise every cell in it is selected.
	 */
	public void activarTodoDia(View v) {
		try {

			int day = Integer.parseInt((String) v.getTag());

			boolean select = true;
			for (int i = 0; i < hourRows.size(); i++) {
				PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(i).get(day).getTag();
				if (cell.isSelected()) {
					select = false;
					break;
				}
			}

			for (int i = 0; i < hourRows.size(); i++) {
				PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(i).get(day).getTag();
				cell.setSelected(select);
			}
			invalidateOptionsMenu();
		} catch (Exception ignored) {

		}
	}

	/**
	 * marcado becomes true only once the count reaches 24 × 7 = 168, so only a full grid is
	 * cleared; any other state selects everything.
	 */
	public void activarTodoTodo(View v) {
		try {
			int count = 0;
			boolean marcado = false;
			for (int i = 0; i < hourRows.size(); i++) {
				for (int j = 0; j < hourRows.get(i).size(); j++) {
					PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(i).get(j).getTag();
					if (cell.isSelected()) {
						count++;
					}
					if (count == hourRows.size() * hourRows.get(i).size()) {
						marcado = true;
					}
				}
			}

			for (int i = 0; i < hourRows.size(); i++) {
				for (int j = 0; j < hourRows.get(i).size(); j++) {
					PlannerGrid.PlannerCell cell = (PlannerGrid.PlannerCell) hourRows.get(i).get(j).getTag();
					cell.setSelected(!marcado);
				}
			}
			invalidateOptionsMenu();
		} catch (Exception ignored) {

		}
	}

	/**
	 * Each way out of this screen goes through here, so it always leaves with the slide-out
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onSupportNavigateUp() {

		finish();
		return true;
	}

	public MenuItem getAddItem() {
		return addItem;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Everything is set up only when SyncService.requireInstance returns an instance; otherwise no
	 * layout is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		syncManager = SyncService.requireInstance(this);

		notificationController = new WaitDialogHelper(this, this);

		if (syncManager != null) {

			try {
				setContentView(R.layout.activity_horario);

				baseView = findViewById(R.id.baseLayout);
				refreshController = new WaitDialog(this, this);

				wellbeingBanner = ToolbarUtils.setupTopBar(null, this,
						getString(R.string.mainmenu_digitalwellbeing), wellbeingListener);

				updateWellbeingBanner();

				addFab = findViewById(R.id.btn_item_float_add);
				deleteFab = findViewById(R.id.btn_item_float_delete);

				activeSwitch = findViewById(R.id.switchActive);

				// Notification
				countdownLayout = findViewById(R.id.layNotification);
				countdownText = findViewById(R.id.rightNotification);

				// hourRows and cellGrid must exist before buildSchedule, which places the grid's
				// views and fills hourRows.
				hourRows = new ArrayList<>();
				currentRow = new ArrayList<>();

				cellGrid = new PlannerGrid(this, SyncMode.SELECTED);

				tabLayout = findViewById(R.id.tabletabs);

				messagesLayout = findViewById(R.id.layMessages);
				messageText = findViewById(R.id.msgDescription);
				messageImage = findViewById(R.id.msgImage);

				// The tab container is hidden and the tab bar left invisible, but tabLayout stays
				// set, so the tab code below still runs.
				LinearLayout ll = findViewById(R.id.tabletabsContainer);
				ll.setVisibility(View.GONE);

				tabLayout.setVisibility(View.INVISIBLE);

				// The switch is hidden and the field cleared, so onCreateOptionsMenu shows the
				// activate menu item instead.
				if (activeSwitch != null) {
					activeSwitch.setVisibility(View.INVISIBLE);
					activeSwitch = null;
				}

				dayGrid = findViewById(R.id.tLayoutDay);

				// Get the instance of TableLayout
				scheduleTable = (TableLayout) findViewById(R.id.tLayout);

				// Stretch all the columns
				scheduleTable.setStretchAllColumns(true);

				weekTable = findViewById(R.id.tablescheduler);
				dayTable = findViewById(R.id.tableschedulerDay);

				// The table is built before loadCells, which rebuilds the day view from the
				// selectedDay that buildSchedule sets.
				buildSchedule();

				loadCells();

				// The schedule listener is registered only after the connection check succeeds,
				// with the wait indicator showing until its first callback.
				SyncUtils.checkConnection(this, new Toggle() {
					@Override
					public boolean onFailure() {
						return false;
					}

					@Override
					public void onSuccess() {
						try {
							refreshController.show();

							FamilySync.registerListener(PlannerActivity.this, SyncMode.SELECTED, scheduleListener);
						} catch (Exception ignored) {
						}
					}
				});

				// In the day tab the add button first copies the hour flags onto the week cells;
				// in the week tab it opens the editor on the current selection.
				if (addFab != null) {
					addFab.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (tabLayout.getSelectedTabPosition() == 0) {
								selectHours();
							} else {
								openEditorForSelection();
							}
						}
					});
				}

				if (deleteFab != null) {
					deleteFab.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							int tab = tabLayout.getSelectedTabPosition();
							showDeleteDialog();
						}
					});
				}

				// Selecting tab 1 fires the tab listener, which shows the week table and hides the
				// day table.
				if (tabLayout != null) {
					weekTable.setVisibility(View.VISIBLE);
					dayTable.setVisibility(View.GONE);
					TabLayout.Tab defaultTab = tabLayout.getTabAt(1);
					defaultTab.select();
				}

				if (activeSwitch != null) {
					activeSwitch.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							int state = activeSwitch.isChecked() ? 0 : 1;
							if (state == 1) {
								showListenDialog();
							} else {

								FamilySync.setSaSettings(SyncMode.SELECTED, state, "", "");
							}
						}
					});
				}
			} catch (Exception e) {
				Log.d(TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * The add and delete items start hidden; updateFabVisibility shows them as the selection
	 * changes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_scheduler, menu);

			activateItem = menu.findItem(R.id.mnuActivate);
			// The menu item is the activation control only when there is no switch.
			if (activeSwitch == null) {
				activateItem.setVisible(true);
			} else {
				activeSwitch.setVisibility(View.VISIBLE);
				activateItem.setVisible(false);
			}

			updateActivation();

			// MenuItem.setVisible returns the same item, so the hidden item is stored directly.
			setDeleteItem(menu.findItem(R.id.mnuDelete).setVisible(false));
			setAddItem(menu.findItem(R.id.mnuAdd).setVisible(false));

			updateFabVisibility();
		} catch (Exception ignored) {

		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			FamilySync.removeListener(scheduleListener);
		} catch (Exception ignored) {

		}

		try {
			refreshController.hide(true);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The add and delete items are handled here and return true; activate falls through to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			switch (item.getItemId()) {
				case R.id.mnuAdd:
					openEditorForSelection();
					return true;
				case R.id.mnuDelete:
					showDeleteDialog();
					return true;
				case R.id.mnuActivate:
					// A checked item means the planner is on, so tapping it opens the duration
					// picker to pause it; an unchecked item turns it back on with empty times.
					int newState = item.isChecked() ? 1 : 0;
					if (newState == 1) {
						showListenDialog();
					} else {
						FamilySync.setSaSettings(SyncMode.SELECTED, newState, "", "");
					}
					break;
			}
		} catch (Exception ignored) {

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops the refresh runnable and the countdown, dismisses any open dialogs and removes the
	 * sync listener, so no callback updates the views while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			handler.removeCallbacks(refreshRunnable);
		} catch (Exception ignored) {

		}

		try {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
		} catch (Exception ignored) {

		}

		try {
			if (plannerDialog != null) {
				plannerDialog.dismiss();
			}
			plannerDialog = null;
		} catch (Exception ignored) {

		}

		try {
			if (pendingPlanner != null) {
				pendingPlanner.dismiss();
				pendingPlanner = null;
			}
		} catch (Exception ignored) {

		}

		try {
			if (activeDialog != null) {
				activeDialog.dismiss();
			}
			activeDialog = null;
		} catch (Exception ignored) {

		}

		// resumed is cleared before the banner is hidden, so a late connection event does not show
		// it again.
		try {
			resumed = false;
			notificationController.hide(true);
			syncManager.removeListener(syncListener);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Re-attaches the sync listener, shows the offline banner if there is no network, and posts
	 * the activation refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			resumed = true;
			ToolbarUtils.fixToolbarLayout(this);
			if (!NetworkMonitor.isOnline(this)) {
				notificationController.show();
			}

			try {
				handler.post(refreshRunnable);
			} catch (Exception ignored) {

			}

			syncManager.addListener(syncListener);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Only one editor dialog exists at a time; an open one is dismissed first, and a failed show
	 * leaves the reference null.
	 */
	public void showPlannerDialog(ArrayList<PlannerData> dataValues) {
		try {
			if (plannerDialog != null) {
				plannerDialog.dismiss();
				plannerDialog = null;
			}
			plannerDialog = new PlannerPickerDialog(this, dataValues, cellGrid, plannerListener);
			plannerDialog.show();
		} catch (Exception ignored) {
			plannerDialog = null;
		}
	}

	/**
	 * Builds the removal keys for every selected cell, two per cell from FamilySync.buildLiKey and
	 * buildMnKey, in day then hour order.
	 */
	private ArrayList<String> collectSelectedIds() {
		ArrayList<String> ids = new ArrayList<>();
		for (int day = 0; day < 7; day++) {
			for (int hour = 0; hour < 24; hour++) {
				try {
					if (cellGrid.isCellSelected(day, hour)) {
						String likey = FamilySync.buildLiKey(day, hour);
						String mnkey = FamilySync.buildMnKey(day, hour);
						ids.add(likey);
						ids.add(mnkey);
					}
				} catch (Exception error) {
					// On the first failure the keys gathered so far are returned.
					return ids;
				}
			}
		}
		return ids;
	}

	public MenuItem getDeleteItem() {
		return deleteItem;
	}

	/**
	 * Refreshes all 168 cell adapters, stopping at the first one that fails.
	 */
	private void notifyCellAdapters() {
		for (int hour = 0; hour < 24; hour++) {
			for (int day = 0; day < 7; day++) {
				try {

					cellGrid.getCellAdapter(day, hour).notifyDataSetChanged();
				} catch (Exception ignored) {

					return;
				}
			}
		}
	}

	/**
	 * Turns the chosen duration into the stored pause: the no-limit option sends state 1, and any
	 * other sends state 0 with a start and end stamp.
	 */
	public void applyListenDuration(final int minutes) {
		try {
			SyncUtils.checkConnection(PlannerActivity.this, new Toggle() {
				@Override
				public boolean onFailure() {
					return false;
				}

				@Override
				public void onSuccess() {
					try {
						// The no-limit option sends empty start and end stamps.
						if (minutes == Integer.MAX_VALUE) {
							FamilySync.setSaSettings(SyncMode.SELECTED, 1, "", "");
						} else {

							Calendar cal = Calendar.getInstance();
							String currentTimestamp, endTimestamp;
							currentTimestamp = String.format("%04d%02d%02d%02d%02d%02d",
									cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH) + 1,
									cal.get(Calendar.DATE),
									cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE),
									cal.get(Calendar.SECOND));

							// The end is now plus the chosen minutes, with Calendar carrying over
							// into hours and days.
							cal.add(Calendar.MINUTE, minutes);
							endTimestamp = String.format("%04d%02d%02d%02d%02d%02d",
									cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH) + 1,
									cal.get(Calendar.DATE),
									cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE),
									cal.get(Calendar.SECOND));

							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
							SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
							Date date1 = new Date();
							Date date2 = new Date();
							try {
								date1 = sdf2.parse(currentTimestamp);
								date2 = sdf2.parse(endTimestamp);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// Both stamps are parsed as local time and written out in UTC; at
							// 10:00:00 local in a UTC+2 zone with 30 minutes, they become 08:00:00
							// and 08:30:00.
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							String date1Str = sdf.format(date1);
							String date2Str = sdf.format(date2);

							FamilySync.setSaSettings(SyncMode.SELECTED, 0, date1Str, date2Str);
						}
					} catch (Exception ignored) {

					}
				}
			});
		} catch (Exception ignored) {
		}
	}
}
