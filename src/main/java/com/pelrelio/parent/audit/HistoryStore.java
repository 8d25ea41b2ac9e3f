/*
 * Loads one device's filter history from PreferenceStore as Gson JSON, holds it in memory and
 * writes it back on save. The constructor picks the stored list by type (0 or 1) and sorts it. It
 * then drops entries dated before a UTC-midnight cutoff maxDays back, saves at once if anything
 * was dropped, and leaves the list in reverse natural order. Adding, removing and clearing work on
 * memory only and persist only when save is called. The static cutoff helpers build the
 * fixed-width digit stamps used in that pruning.
 */
package com.pelrelio.parent.audit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.pelrelio.parent.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;

public class HistoryStore {

    /**
     * The constructor never leaves this null: a null parse result or any exception while loading
     * resets it to an empty list.
     */
    private ArrayList<DataFilterHistory> items = new ArrayList<>();
    final private Context context;
    final private String uid;
    /**
     * Also picks the preference key that save writes to, so a store saves back to the key it
     * loaded from.
     */
    private final int type;

    public HistoryStore(Context c, String uid2, int type2, int maxDays) {
        this.context = c;
        this.uid = uid2;
        this.type = type2;
        try {
            PreferenceStore sp = PreferenceStore.getInstance(this.context);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type t = new TypeToken<ArrayList<DataFilterHistory>>() {}.getType();
            String rawHistory = "";
            // Only 0 and 1 have keys. Any other type leaves rawHistory empty, Gson returns null
            // for it, and the store starts empty.
            switch (type2) {
                case 0:
                    rawHistory = sp.getKeyArrayFilterHistory(uid2);
                    break;
                case 1:
                    rawHistory = sp.getKeyArrayFilterEventsHistory(uid2);
                    break;
            }

            // Only fields marked @Expose are read, matching the Gson settings used in save.
            this.items = (ArrayList) gson.fromJson(rawHistory, t);
            if (this.items != null) {
                Collections.sort(this.items);
                String limit = getCutoffStamp(maxDays);

                // drop entries older than the cutoff and persist if anything was removed
                boolean changed = false;
                // The loop is index-based with i-- after each remove, so the element that shifts
                // into slot i is checked too. Without the decrement, the entry after each removed
                // one would be skipped.
                for (int i = 0; i < this.items.size(); i++) {
                    DataFilterHistory item = this.items.get(i);

                    String ls;
                    // Type 0 entries are aged by their date and other types by their start date.
                    if (type2 == 0) {
                        ls = item.getDateAsString();
                    } else {
                        ls = item.getDateIniAsString();
                    }
                    // This is a character-by-character comparison, so it orders by time only as
                    // far as the entry string shares the cutoff's yyyyMMddHHmmss layout. A stamp
                    // ending in 235959 on the day before the cutoff day sorts below the cutoff,
                    // which ends in 000000, because its day digits are smaller.
                    if (ls.compareTo(limit) < 0) {
                        changed = true;
                        this.items.remove(i);
                        i--;
                    }
                }
                // Persisting here keeps pruned entries gone even if the caller never calls save.
                if (changed) {
                    save(c, uid2);
                }
                // Pruning is already done, so this only sets the descending natural order that
                // callers read.
                Collections.sort(this.items);
                Collections.reverse(this.items);
            } else {
                this.items = new ArrayList<>();
            }
        } catch (Exception e) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Returns midnight UTC, maxDays days before now, as yyyyMMddHHmmss, so the time part is always
     * 000000. With maxDays 0 the cutoff is the start of the current UTC day, so the constructor
     * prunes only entries from earlier days. A negative maxDays moves the cutoff into the future.
     */
    static public String getCutoffStamp(int maxDays) {
        Calendar cDefault = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cDefault.add(Calendar.DATE, -maxDays);
        cDefault.set(Calendar.HOUR_OF_DAY, 0);
        cDefault.set(Calendar.MINUTE, 0);
        cDefault.set(Calendar.SECOND, 0);
        cDefault.set(Calendar.MILLISECOND, 0);
        int defaultYear = cDefault.get(Calendar.YEAR);
        int defaultMonth = cDefault.get(Calendar.MONTH) + 1;
        int defaultDay = cDefault.get(Calendar.DAY_OF_MONTH);
        int defaultHour = cDefault.get(Calendar.HOUR_OF_DAY);
        int defaultMinute = cDefault.get(Calendar.MINUTE);
        int defaultSecond = cDefault.get(Calendar.SECOND);
        // %02d pads to at least two digits, so a four-digit year stays four digits and the stamp
        // is 14 characters long.
        return String.format("%02d%02d%02d%02d%02d%02d", defaultYear, defaultMonth,
                defaultDay, defaultHour, defaultMinute, defaultSecond);
    }

    /**
     * Same cutoff as getCutoffStamp, cut to its first 8 characters: the yyyyMMdd date alone.
     */
    static public String getCutoffDate(int maxDays) {
        Calendar cDefault = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cDefault.add(Calendar.DATE, -maxDays);
        cDefault.set(Calendar.HOUR_OF_DAY, 0);
        cDefault.set(Calendar.MINUTE, 0);
        cDefault.set(Calendar.SECOND, 0);
        cDefault.set(Calendar.MILLISECOND, 0);
        int defaultYear = cDefault.get(Calendar.YEAR);
        int defaultMonth = cDefault.get(Calendar.MONTH) + 1;
        int defaultDay = cDefault.get(Calendar.DAY_OF_MONTH);
        int defaultHour = cDefault.get(Calendar.HOUR_OF_DAY);
        int defaultMinute = cDefault.get(Calendar.MINUTE);
        int defaultSecond = cDefault.get(Calendar.SECOND);
        return String.format("%02d%02d%02d%02d%02d%02d", defaultYear, defaultMonth,
                defaultDay, defaultHour, defaultMinute, defaultSecond).substring(0, 8);
    }

    /**
     * Appends without sorting or saving, so the new item lands at the end whatever the list's
     * descending order.
     */
    public void add(DataFilterHistory item) {
        try {
            this.items.add(item);
        } catch (Exception e) {
        }
    }

    public void clear() {
        try {
            this.items.clear();
        } catch (Exception e) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Returns the first entry whose URL matches ignoring case, or null when none does.
     */
    public DataFilterHistory findByUrl(String url) {
        for (DataFilterHistory item : this.items) {
            if (item.getUrl().equalsIgnoreCase(url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same case-insensitive match as findByUrl, but returns the position, or -1 when nothing
     * matches.
     */
    public int indexOfUrl(String url) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getUrl().equalsIgnoreCase(url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new list, sorted and then reversed, and leaves the store's own list untouched. On
     * an exception the partly built list is returned as it stands.
     */
    public ArrayList<DataFilterHistory> getSortedItems() {
        ArrayList list = new ArrayList();
        try {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                DataFilterHistory item = (DataFilterHistory) it.next();
                list.add(item);
            }
            Collections.sort(list);
            Collections.reverse(list);
        } catch (Exception e) {
        }
        return list;
    }

    public ArrayList<DataFilterHistory> filterByTypes(int[] types) {
        ArrayList<DataFilterHistory> result = new ArrayList<>();
        try {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                DataFilterHistory entry = (DataFilterHistory) it.next();
                int iTipoFiltro = entry.getTipoFiltro();
                // An entry is added once for each matching element of types, so a type listed
                // twice adds its entries twice.
                for (int i : types) {
                    if (iTipoFiltro == i) {
                        result.add(entry);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns false instead of throwing when index is out of range.
     */
    public boolean removeAt(int index) {
        try {
            this.items.remove(index);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void save(Context c, String uid2) {
        try {
            PreferenceStore sp = PreferenceStore.getInstance(this.context);
            String textUp = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this.items);

            switch (this.type) {
                case 0:
                    sp.setKeyArrayFilterHistory(uid2, textUp);
                    break;
                case 1:
                    sp.setKeyArrayFilterEventsHistory(uid2, textUp);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
