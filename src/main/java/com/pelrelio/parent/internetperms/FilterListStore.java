/*
 * Loads one named list from PreferenceStore as JSON, lets callers edit it in memory, and writes it
 * back with save. The integer type picks both the storage slot and the element kind. Types 0 to 5
 * select the whitelist, blacklist, word, url, category and marker slots, and 6 to 11 the matching
 * Saved slots. Types 5 and 11 hold MarkersItem objects and all other types hold strings. Edits
 * only reach storage when save is called, and errors while loading or saving are swallowed rather
 * than thrown.
 */
package com.pelrelio.parent.internetperms;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrelio.parent.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FilterListStore {
    private final Context context;
    private final String name;
    /**
     * Fixed at construction; clear and save use it to choose between list and markers.
     */
    private final int type;
    /**
     * Used by string types; for marker types it stays an empty list.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Filled for types 5 and 11; for other types it starts empty, though addMarker appends to it
     * whatever the type.
     */
    private ArrayList<MarkersItem> markers = new ArrayList<>();

    public FilterListStore(Context context1, String keyName, int listNumber) {
        context = context1;
        name = keyName;
        type = listNumber;
        // Any exception while reading or parsing leaves both lists empty instead of failing
        // construction, so a stored value that can't be parsed looks the same as a missing one.
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context1);
            String listString = "";
            // Only @Expose fields are read, so a MarkersItem field without the annotation would
            // not be restored.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type stringListType = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {}.getType();
            Type markerListType = new com.google.gson.reflect.TypeToken<ArrayList<MarkersItem>>() {}.getType();

            // A listNumber outside 0 to 11 matches no case, so no stored value is read.
            switch (listNumber) {
                case 0: {
                    listString = preferenceStore.getArrayWhitelist(keyName);
                    break;
                }
                case 1: {
                    listString = preferenceStore.getArrayBlacklist(keyName);
                    break;
                }
                case 2: {
                    listString = preferenceStore.getArrayWordList(keyName);
                    break;
                }
                case 3: {
                    listString = preferenceStore.getArrayUrlList(keyName);
                    break;
                }
                case 4: {
                    listString = preferenceStore.getArrayCategories(keyName);
                    break;
                }
                case 5: {
                    listString = preferenceStore.getArrayMarkers(keyName);
                    break;
                }
                case 6: {
                    listString = preferenceStore.getArrayWhitelistSaved(keyName);
                    break;
                }
                case 7: {
                    listString = preferenceStore.getArrayBlacklistSaved(keyName);
                    break;
                }
                case 8: {
                    listString = preferenceStore.getArrayWordListSaved(keyName);
                    break;
                }
                case 9: {
                    listString = preferenceStore.getArrayUrlListSaved(keyName);
                    break;
                }
                case 10: {
                    listString = preferenceStore.getArrayCategoriesSaved(keyName);
                    break;
                }
                case 11: {
                    listString = preferenceStore.getArrayMarkersSaved(keyName);
                    break;
                }
            }
            // Only one of the two lists is parsed; the other keeps the empty list it was
            // initialised with.
            if (listNumber == 5 || listNumber == 11) { //Markers
                markers = gson.fromJson(listString, markerListType);
            } else {
                list = gson.fromJson(listString, stringListType);
            }

            // fromJson can return null, for example on null input, so both fields are reset to
            // empty lists here and the other methods can use them without null checks.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (markers == null) {
                markers = new ArrayList<>();
            }

        } catch (Exception ignored) {
            list = new ArrayList<>();
            markers = new ArrayList<>();
        }
    }

    /**
     * Appends only when indexOf finds no equal string, so this method never adds a duplicate; it
     * returns true only when it appends.
     */
    public boolean add(String element) {
        try {
            if (list.indexOf(element) < 0) {
                list.add(element);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Appends the marker unless markers.indexOf already finds it, returning true only when it
     * appends.
     */
    public boolean addMarker(MarkersItem markersItem) {
        try {
            if (markers.indexOf(markersItem) < 0) {
                markers.add(markersItem);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Empties the list that matches type; if clear throws, that field is replaced with a new empty
     * list.
     */
    public void clear() {
        try {
            if (type != 5 && type != 11) {
                list.clear();
            } else {
                markers.clear();
            }
        } catch (Exception ignored) {
            if (type != 5 && type != 11) {
                list = new ArrayList<String>();
            } else {
                markers = new ArrayList<MarkersItem>();
            }
        }
    }

    /**
     * An exact, case-sensitive match through indexOf, unlike the marker lookups below, which
     * ignore case.
     */
    public boolean contains(String element) {
        boolean result = false;
        try {
            if (list.indexOf(element) >= 0) {
                result = true;
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Returns the first marker whose url equals element ignoring case, or null if none does.
     * Exceptions are not caught here, so a marker with a null url throws NullPointerException.
     */
    public MarkersItem findMarker(String element) {
        for (MarkersItem i : markers) {
            if (i.getUrl().equalsIgnoreCase(element)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Uses the same case-insensitive match as findMarker but returns the position, or -1 when
     * nothing matches; that -1 makes removeMarker return false.
     */
    public int indexOfMarker(String element) {
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getUrl().equalsIgnoreCase(element)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps each type and its Saved counterpart to one label; for example, 1 and 7 both give
     * locked. Any other type gives the text null, not a null reference.
     */
    public String getKeyName() {
        switch (type) {
            case 0:
            case 6: {
                return "shared";
            }
            case 1:
            case 7: {
                return "locked";
            }
            case 2:
            case 8: {
                return "words";
            }
            case 3:
            case 9: {
                return "wordsplus";
            }
            case 4:
            case 10: {
                return "bl";
            }
            case 5:
            case 11: {
                return "marked";
            }
            default:
                return "null";
        }
    }

    /**
     * Returns the field itself, so a caller's changes to it are what the next save writes.
     */
    public ArrayList<String> getList() {
        return list;
    }

    /**
     * Returns the field itself, so a caller's changes to it are what the next save writes.
     */
    public ArrayList<MarkersItem> getMarkers() {
        return markers;
    }

    /**
     * Builds a new list and leaves markers unchanged; only entries that are non-null and have a
     * non-empty url are copied.
     */
    public ArrayList<MarkersItem> getValidMarkers() {
        ArrayList<MarkersItem> result = new ArrayList<>();
        for (MarkersItem i : markers) {
            if (i != null) {
                try {
                    if (i.getUrl() != null && !i.getUrl().equalsIgnoreCase("")) {
                        result.add(i);
                    }
                } catch (Exception ignored) {}
            }
        }
        return result;
    }

    /**
     * Returns a new raw list holding the stored strings followed by alternativeList's; duplicates
     * are kept and the stored list is not changed. Example: stored [a, b] and alternative [b, c]
     * give [a, b, b, c].
     */
    public List merge(ArrayList<String> alternativeList) {
        List result = new ArrayList();
        for (String element : list) {
            result.add(element);
        }
        if (alternativeList != null) {
            for (String element : alternativeList) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Removes only the first equal string, by its index.
     */
    public boolean remove(String element) {
        try {
            int index = list.indexOf(element);
            if (index >= 0) {
                list.remove(index);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * An index outside the list is caught and reported as false.
     */
    public boolean removeMarker(int indexMarker) {
        try {
            markers.remove(indexMarker);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Serialises the list that matches type and writes it to the same slot the constructor read
     * from. A type outside 0 to 11 writes nothing, and any error is swallowed, so callers get no
     * sign that nothing was stored.
     */
    public void save() {
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            String listString = "";
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            if (type == 5 || type == 11) { //Markers
                listString = gson.toJson(markers);
            } else {
                listString = gson.toJson(list);
            }
            switch (type) {
                case 0: {
                    preferenceStore.setArrayWhitelist(name, listString);
                    break;
                }
                case 1: {
                    preferenceStore.setArrayBlacklist(name, listString);
                    break;
                }
                case 2: {
                    preferenceStore.setArrayWordList(name, listString);
                    break;
                }
                case 3: {
                    preferenceStore.setArrayUrlList(name, listString);
                    break;
                }
                case 4: {
                    preferenceStore.setArrayCategories(name, listString);
                    break;
                }
                case 5: {
                    preferenceStore.setArrayMarkers(name, listString);
                    break;
                }
                case 6: {
                    preferenceStore.setArrayWhitelistSaved(name, listString);
                    break;
                }
                case 7: {
                    preferenceStore.setArrayBlacklistSaved(name, listString);
                    break;
                }
                case 8: {
                    preferenceStore.setArrayWordListSaved(name, listString);
                    break;
                }
                case 9: {
                    preferenceStore.setArrayUrlListSaved(name, listString);
                    break;
                }
                case 10: {
                    preferenceStore.setArrayCategoriesSaved(name, listString);
                    break;
                }
                case 11: {
                    preferenceStore.setArrayMarkersSaved(name, listString);
                    break;
                }
            }

        } catch (Exception ignored) {}
    }
}
