/*
 * Keeps the list of known phone records and which one is selected, persisting both in
 * PreferenceStore. The constructor reads the stored JSON list with Gson, using only fields marked
 * with Expose, removes blank and repeated numbers, and then reconciles the selection. Every change
 * to the list is written back as JSON. refreshSelection keeps the stored selected number and the
 * static SELECTED equal. selectDevice can also ask SyncService to reset when the choice changes.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SyncMode {

    private PreferenceStore prefs = null;
    /**
     * Static, so every instance shares one selected number; refreshSelection and selectDevice set
     * it together with the value stored through setSNumberHijo.
     */
    public static String SELECTED = "";
    private final Context context;

    /**
     * Loaded order is kept and new numbers are appended at the end. getList returns this very
     * list, so changes a caller makes to it show up here.
     */
    private ArrayList<PhoneData> devices;

    //Constructor
    public SyncMode(final Context context) {
        this.context = context;
        this.prefs = PreferenceStore.getInstance(context);

        devices = new ArrayList<>();
        // A parse failure or a JSON null leaves an empty list, so later methods can iterate
        // without checking the list for null.
        try {
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<PhoneData>>() {
            }.getType();
            ArrayList<PhoneData> datos = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(this.prefs.getArrayDispositivos(), type);
            if (datos == null) {
                devices = new ArrayList<>();
            } else {
                devices = datos;
                // Stored data may hold repeated or blank numbers, so they are cleared before
                // refreshSelection picks an entry.
                removeDuplicates();
            }
        } catch (Exception e) {
            devices = new ArrayList<>();
        }
        refreshSelection();
    }

    /**
     * Keeps the stored number if it still matches a device. Otherwise it falls back to the first
     * device, or to the empty string when the list is empty, and writes the result back.
     */
    private void refreshSelection() {
        String oid = prefs.getSNumberHijo();
        if (devices.size() > 0) {
            boolean found = false;
            for (PhoneData item : devices) {
                if (item.getSnumber().equals(oid)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                SELECTED = oid;
            } else {
                oid = devices.get(0).getSnumber();
                this.prefs.setSNumberHijo(oid);
                SELECTED = oid;
            }
        } else {
            this.prefs.setSNumberHijo("");
            SELECTED = "";
        }
    }

    // remove duplicates of PhoneData or with empty number
    private boolean removeDuplicates() {

        boolean modified = false;
        try {
            // Keeps the first entry for each number. Example: for numbers a, "", b, a, at i=0 the
            // inner loop drops the last a. At i=1 the blank entry is removed without advancing i,
            // so b moves into slot 1 and is checked next. The result is a, b.
            int i = 0;
            while (i < devices.size()) {
                String iid = devices.get(i).getSnumber();
                if ((iid == null) || (iid.equals(""))) {
                    // i stays put because the next entry shifts into this slot.
                    devices.remove(i);
                } else {
                    int j = i + 1;
                    while (j < devices.size()) {
                        String jid = devices.get(j).getSnumber();
                        if ((jid == null) || jid.equals(iid)) {
                            devices.remove(j);
                            modified = true;
                        } else {
                            j++;
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            // nop
        }
        return modified;
    }

    /**
     * A number already present is left untouched, so its phone value is not replaced. A new number
     * is appended with the given phone, then the whole list is saved and the selection rechecked.
     * Any failure is swallowed.
     */
    public void addDevice(final String deviceId, final String phone) {
        try {
            PhoneData found = null;
            for (PhoneData item : devices) {
                if (item.getSnumber().equals(deviceId)) {
                    found = item;
                    break;
                }
            }
            if (found == null) {
                PhoneData fdt = new PhoneData(deviceId, phone, 0, 2);
                devices.add(fdt);
            }
            removeDuplicates();
            // save
            String sfdt = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(devices);
            this.prefs.setArrayDispositivos(sfdt);
            refreshSelection();
        } catch (Exception e) {
            // nop
        }
    }

    public boolean exists(final String deviceId) {
        for (PhoneData item : devices) {
            if (item.getSnumber().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    public PhoneData getDevice(final String deviceId) {
        for (PhoneData item : devices) {
            if (item.getSnumber().equals(deviceId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike getList, builds a new list that holds only non-blank numbers.
     */
    public ArrayList<String> getDevices() {
        ArrayList<String> all = new ArrayList<>();
        for (PhoneData item : devices) {
            String iid = item.getSnumber();
            if ((iid != null) && (!iid.equals(""))) {
                all.add(item.getSnumber());
            }
        }
        return all;
    }

    public ArrayList<PhoneData> getList() {
        return devices;
    }

    public boolean isEmpty() {
        return (devices.size() == 0);
    }

    public boolean moreThanOne() {
        return (devices.size() > 1);
    }

    public boolean onlyOne() {
        return (devices.size() == 1);
    }

    /**
     * Returns the first device, in list order, whose stored name is the empty string, or the empty
     * string when every device has a name. It reads names from the store for the given context,
     * not from the one held here.
     */
    public String requestInitDevice(final Context context) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        for (PhoneData item : devices) {
            String name = ps.getHijoNombre(item.getSnumber());
            if (name.equals("")) {
                return item.getSnumber();
            }
        }
        return "";
    }

    /**
     * Only a number already in the list can be selected. The changing flag and resetIfNoDevices
     * run only when the number differs from the previous SELECTED and SyncService returns an
     * instance. Reselecting the current device just rewrites the preference.
     */
    public boolean selectDevice(final String deviceId) {
        try {
            SyncService service = SyncService.getInstance(context);
            for (PhoneData item : devices) {
                if (item.getSnumber().equals(deviceId)) {
                    boolean changed = (!SELECTED.equals(deviceId));
                    this.prefs.setSNumberHijo(deviceId);
                    SELECTED = deviceId;
                    if ((service != null) && changed) {
                        PreferenceStore.getInstance(context).setChangingDevice(deviceId, true);
                        service.resetIfNoDevices();
                    }
                    return true;
                }
            }
            // Unknown number: the existing selection is rechecked and false is returned.
            refreshSelection();
        } catch (Exception e) {
            // nop
        }
        return false;
    }

    /**
     * Makes the list match newdevices. Entries whose number is absent are dropped in place and the
     * survivors keep their order. Missing numbers are appended through addDevice with an empty
     * phone. Example: current a, b, c with new c, d gives c, then d appended.
     */
    public void setDevices(final ArrayList<String> newdevices) {
        removeDuplicates();
        int i = 0;
        while (i < devices.size()) {
            String did = devices.get(i).getSnumber();
            int ndx = newdevices.indexOf(did);
            if (ndx < 0) {
                devices.remove(i);
            } else {
                i++;
            }
        }
        for (String item : newdevices) {
            addDevice(item, "");
        }
        // save
        String sfdt = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(devices);
        // addDevice saves on each call, but when newdevices is empty it never runs, so this save
        // is what stores the removals.
        this.prefs.setArrayDispositivos(sfdt);
        refreshSelection();
    }
}
