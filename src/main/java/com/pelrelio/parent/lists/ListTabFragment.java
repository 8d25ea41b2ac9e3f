/*
 * Shows one of five filter lists chosen by listType, which selects the layout, the add dialog and
 * the FilterListStore whose entries become rows. While resumed, the fragment registers with
 * InternetPermsActivity and binds that activity's static add, favourite and edit-favourite
 * buttons; onPause unbinds them, so only the resumed tab reacts. Tapping rows toggles their
 * selection, which switches the add button between adding and deleting and shows the favourite
 * buttons for a single selected whitelist row. Subclasses only fix listType.
 */
package com.pelrelio.parent.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.internetperms.BlockListDialogs;
import com.pelrelio.parent.internetperms.FilterAdapter;
import com.pelrelio.parent.internetperms.FilterListStore;
import com.pelrelio.parent.internetperms.InternetPermsActivity;
import com.pelrelio.parent.internetperms.MarkersItem;
import com.pelrelio.sync.SyncMode;

import java.util.ArrayList;

public class ListTabFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * 0 whitelist, 1 blacklist, 2 words, 3 URLs, 4 categories, going by the layouts in
     * onCreateView; other values fall back to the word layout and open no add dialog.
     */
    protected int listType;
    /**
     * True only between onResume and onPause; reloadItems does nothing while it is false.
     */
    protected boolean active = false;
    /**
     * Rebuilt by every reloadItems call. Row state 5 marks a selected row, and icon 5 marks a
     * whitelist entry that is also a marker.
     */
    protected ArrayList<Elementos> items = new ArrayList<>();
    /**
     * Set by reloadItems to the store for this listType and handed to the dialogs; secondaryStore
     * is passed to the blacklist and category dialogs as it stands.
     */
    protected FilterListStore primaryStore = null;
    protected FilterListStore secondaryStore = null;

    private ListView listView;
    private FilterAdapter adapter;
    /**
     * Counts toggles since the last reset in reloadItems, bindActionButtons or
     * unbindActionButtons; it decides when the favourite buttons appear, while hasSelectedItem
     * scans the rows themselves.
     */
    private int selectedCount = 0;


    public ListTabFragment(int listType)
    {
        this.listType = listType;
    }

    /**
     * Opens the add dialog for this listType; other types do nothing. A failed cast or a dialog
     * failure lands in the empty catch, so nothing is shown.
     */
    private void showAddDialog() {
        try {
            InternetPermsActivity activity = (InternetPermsActivity) getActivity();
            switch (listType) {
                case 0:
                    BlockListDialogs.showNewAllowedSiteDialog(getActivity(), SyncMode.SELECTED, primaryStore, activity);
                    break;
                case 1:
                    BlockListDialogs.showNewBlockedSiteDialog(getActivity(), SyncMode.SELECTED, primaryStore, secondaryStore, activity);
                    break;
                case 2:
                    BlockListDialogs.showNewWordInWebDialog(getActivity(), SyncMode.SELECTED, primaryStore, activity);
                    break;
                case 3:
                    BlockListDialogs.showNewWordInUrlDialog(getActivity(), SyncMode.SELECTED, primaryStore, activity);
                    break;
                case 4:
                    BlockListDialogs.showNewBlackCategoryDialog(getActivity(), SyncMode.SELECTED, primaryStore, secondaryStore, activity);
                    break;
            }
        } catch(Exception ignored) { }
    }

    /**
     * Collects the text of every selected row and hands that list to the confirm dialog along with
     * listType and both stores.
     */
    private void deleteSelected() {
        try {
            InternetPermsActivity activity = (InternetPermsActivity) getActivity();
            ArrayList<String> selectedUrls = new ArrayList<>();
            for (Elementos item : items) {
                if (item.getState() == 5) {
                    String url = item.getText();
                    selectedUrls.add(url);
                }
            }
            BlockListDialogs.showConfirmDialog(getActivity(), SyncMode.SELECTED, listType, primaryStore, selectedUrls, secondaryStore, activity);
        } catch(Exception ignored) { }
    }

    /**
     * Builds the marker to edit from the selected rows: an existing marker with the same URL,
     * compared ignoring case, keeps its description, and otherwise a new one gets an empty
     * description. The buttons that call this are made visible only when selectedCount is 1, so
     * mitem normally describes that single row; with no selection null is passed on. actionId is
     * forwarded unchanged.
     */
    private void saveSelectedMarkers(int actionId) {
        InternetPermsActivity activity = (InternetPermsActivity) getActivity();
        MarkersItem mitem = null;
        boolean addFav = true;

        for (Elementos item : items) {
            if (item.getState() == 5) {
                String url = item.getText();
                // The marker store, type 5, is read again for each selected row.
                FilterListStore filterMarkers = new FilterListStore(getActivity(), SyncMode.SELECTED, 5);
                ArrayList <MarkersItem> markers = filterMarkers.getMarkers();
                if (markers.size() > 0) {
                    for (MarkersItem markerItem : markers) {
                        if (markerItem.getUrl().equalsIgnoreCase(url)) {
                            addFav = false;
                            mitem = new MarkersItem(markerItem.getUrl(), markerItem.getDescrip(), 5, 2);
                        }
                    }
                    if (addFav) mitem = new MarkersItem(url, "", 5, 2);
                }
                else mitem = new MarkersItem(url, "", 5, 2);
            }
        }
        BlockListDialogs.showEditMarkerDialog(getActivity(), SyncMode.SELECTED, mitem, actionId, activity);
    }

    private boolean isWhitelistMode() {
        try {
            return listType == 0;
        } catch(Exception ignored) { }
        return false;
    }


    /**
     * Resets the counter and points the activity's static buttons at this fragment. The add button
     * adds when nothing is selected and deletes the selection otherwise, matching the plus and
     * trash icons set in reloadItems and onItemClick.
     */
    private void bindActionButtons() {
        selectedCount = 0;
        InternetPermsActivity.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSelectedItem()) showAddDialog();
                else deleteSelected();
            }
        });

        InternetPermsActivity.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedMarkers(100);
            }
        });
        InternetPermsActivity.editFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedMarkers(110);
            }
        });
    }

    /**
     * True when a selected row carries icon 5, which reloadItems gives to whitelist entries found
     * among the markers; this decides whether the edit-favourite button shows.
     */
    private boolean hasHighlightedMarker() {
        // Comprobar si hay algún elemento seleccionado que ya sea marcador
        for (Elementos item : items) {
            if (item.getIcon() == 5 && item.getState() == 5) return true;
        }
        return false;
    }

    private boolean hasSelectedItem() {
        for (Elementos item : items) {
            if (item.getState() == 5) return true;
        }
        return false;
    }

    /**
     * Detaches the listeners so that buttons shared by all tabs stop acting on a paused one.
     */
    private void unbindActionButtons() {
        selectedCount = 0;
        InternetPermsActivity.addButton.setOnClickListener(null);
        InternetPermsActivity.favButton.setOnClickListener(null);
        InternetPermsActivity.editFavButton.setOnClickListener(null);
    }

    /**
     * Every layout here must contain R.id.list. reloadItems returns at once on this call because
     * active is still false; the first real load happens in onResume, after listView has been set
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;
        switch(listType) {
            case 0:
                rootView = inflater.inflate(R.layout.whitelist_tab, container, false);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.blacklist_tab, container, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.wordlist_tab, container, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.urllist_tab, container, false);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.categorieslist_tab, container, false);
                break;
            default:
                rootView = inflater.inflate(R.layout.wordlist_tab, container, false);
                break;
        }
        listView = (ListView) rootView.findViewById(R.id.list);
        reloadItems();
        return rootView;
    }

    /**
     * Clears active first so any later reloadItems call is ignored, then releases the shared
     * buttons and the activity's reference to this fragment.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        active = false;
        InternetPermsActivity activity = (InternetPermsActivity) getActivity();
        unbindActionButtons();
        activity.setCurrentFragment(null);
    }

    /**
     * Registers, binds the buttons and then loads; active must be true before reloadItems, or it
     * would return without loading.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ((InternetPermsActivity) getActivity()).setCurrentFragment(this);
        active = true;
        bindActionButtons();
        reloadItems();
    }

    /**
     * Replaces the rows and the adapter, which drops any selection, reads the store for listType
     * again and resets the buttons to their look with nothing selected. Rows are appended after
     * the adapter is attached; notifyDataSetInvalidated at the end redraws the list.
     */
    public void reloadItems()
    {
        if (!active) return;
        items = new ArrayList<>();
        adapter = new FilterAdapter(getActivity(), items, listType);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        Elementos row;

        primaryStore = new FilterListStore(getContext(), SyncMode.SELECTED, listType);
        ArrayList<String> entries = primaryStore.getList();
        // Only the whitelist gives icon 5 to entries found in the marker store, so those rows can
        // offer edit-favourite.
        if(listType == 0) {
            FilterListStore flsMarker = new FilterListStore(getActivity(), SyncMode.SELECTED, 5);
            ArrayList<MarkersItem> markers = flsMarker.getMarkers();
            for(String item : entries) {
                if (markers.contains(flsMarker.findMarker(item))) {
                    row = new Elementos(item, 5, 6);
                } else {
                    row = new Elementos(item, listType, 6);
                }
                items.add(row);
            }
        }
        else {
            for (String item : entries) {
                row = new Elementos(item, listType, 6);
                items.add(row);
            }
        }
        InternetPermsActivity.favButton.setVisibility(View.GONE);
        InternetPermsActivity.editFavButton.setVisibility(View.GONE);
        selectedCount = 0;
        InternetPermsActivity.addButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_float_button));
        getActivity().invalidateOptionsMenu();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Toggles the tapped row between states 6 and 5 and keeps the buttons in step. The favourite
     * buttons show only when selectedCount is 1 in whitelist mode, and edit-favourite also needs a
     * selected marker. For example, selecting A shows them, selecting B hides them at count 2, and
     * deselecting B shows them again at count 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        try {
            // Estado 6: no seleccionado; estado 5: seleccionado
            if (items.get(position).getState() == 6) {
                items.get(position).setState(5);
                selectedCount++;
                if (selectedCount == 1) {
                    if (isWhitelistMode()) {
                        InternetPermsActivity.favButton.setVisibility(View.VISIBLE);
                        if (hasHighlightedMarker())
                            InternetPermsActivity.editFavButton.setVisibility(View.VISIBLE);
                        else InternetPermsActivity.editFavButton.setVisibility(View.GONE);
                    }
                    else {
                        InternetPermsActivity.favButton.setVisibility(View.GONE);
                        InternetPermsActivity.editFavButton.setVisibility(View.GONE);
                    }
                }
                else {
                    InternetPermsActivity.favButton.setVisibility(View.GONE);
                    InternetPermsActivity.editFavButton.setVisibility(View.GONE);
                }
                InternetPermsActivity.addButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(parent.getContext(), R.drawable.trush));
            }
            else {
                items.get(position).setState(6);
                selectedCount--;
                if (selectedCount == 1) {
                    if (isWhitelistMode()) {
                        InternetPermsActivity.favButton.setVisibility(View.VISIBLE);
                        if (hasHighlightedMarker())
                            InternetPermsActivity.editFavButton.setVisibility(View.VISIBLE);
                        else InternetPermsActivity.editFavButton.setVisibility(View.GONE);
                    }
                    else {
                        InternetPermsActivity.favButton.setVisibility(View.GONE);
                        InternetPermsActivity.editFavButton.setVisibility(View.GONE);
                    }
                }
                else {
                    InternetPermsActivity.favButton.setVisibility(View.GONE);
                    InternetPermsActivity.editFavButton.setVisibility(View.GONE);

                }
            }
            // Once the last row is deselected, the add button goes back to the plus icon and to
            // adding.
            if (!hasSelectedItem()) {
                InternetPermsActivity.favButton.setVisibility(View.GONE);
                InternetPermsActivity.editFavButton.setVisibility(View.GONE);
                InternetPermsActivity.addButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_float_button));
            }
        adapter.notifyDataSetInvalidated();
        getActivity().invalidateOptionsMenu();
        } catch(Exception ignored) { }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Lets the fragment take part in the activity's options menu, which the
        // invalidateOptionsMenu calls rebuild.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getParentFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Popping the last entry finishes the activity.
                if (getParentFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                }
            }
        });
    }

}
