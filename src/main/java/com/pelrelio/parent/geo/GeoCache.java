/*
 * Keeps the saved positions of one device in a single static list that every instance shares. The
 * constructor loads them as JSON from PreferenceStore under the device id, sorts them by key and
 * drops those older than midnight UTC a given number of days back, saving again only when
 * something was dropped. Callers then add items, read them sorted or clear them, and call save to
 * persist the list.
 */
package com.pelrelio.parent.geo;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.pelrelio.parent.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class GeoCache {
    /**
     * Static, so constructing a GeoCache for any device replaces the list that all instances read
     * and write; a list returned earlier by getSortedItems keeps pointing at the old one.
     */
    private static ArrayList<GeoItem> items = new ArrayList<GeoItem>();

    /**
     * With fromStorage false the list is reset to empty, and storage is neither read nor written.
     * Any exception while reading, parsing or pruning also leaves an empty list and skips the
     * save, so this constructor does not rewrite the stored entry in that case.
     */
    public GeoCache(Context context, String deviceId, boolean fromStorage, int days)
    {
        try {
            if (!fromStorage) {
                items = new ArrayList<GeoItem>();
                return;
            }
            // Reads only @Expose fields, the same ones save writes; Gson returns null for a
            // missing entry, and the next line turns that into an empty list.
            ArrayList<GeoItem> array = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(PreferenceStore.getInstance(context).getArrayGeo(deviceId),
                    new com.google.gson.reflect.TypeToken<ArrayList<GeoItem>>() {}.getType());
            items = array != null ? array : new ArrayList<GeoItem>();
            if(items != null) {
                // Sorting first puts the oldest keys at the front, where the loop below removes
                // them.
                Collections.sort(items);
                String limit = GeoCache.formatDaysAgoKey(days);
                boolean modif = false;

                // Se eliminan los elementos anteriores al límite de días
                for(int i = 0; i < items.size(); ) {
                    GeoItem geoItem = items.get(i);
                    // Keys are the positions' yyyyMMddHHmmss stamps, the form of formatDaysAgoKey,
                    // so they compare as strings.
                    boolean todel = geoItem.getKey().compareTo(limit) < 0;
                    if (todel) {
                        items.remove(i);
                        modif = true;
                    }
                    else i++;
                }
                // Writes back only when pruning changed the list, so an unchanged cache costs no
                // write.
                if(modif) {
                    this.save(context, deviceId);
                }
            }
        }
        catch(Exception e) {
            items = new ArrayList<GeoItem>();
        }
    }

    /**
     * Returns midnight UTC of the day daysToSubtract days back, in the same 14-digit form as the
     * keys. Because the last six digits are always 000000, any position stamped at or after that
     * midnight compares at or above it. With 0 only today's positions survive the constructor's
     * pruning; a negative value moves the limit forward.
     */
    public static String formatDaysAgoKey(int daysToSubtract) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.DAY_OF_MONTH, -daysToSubtract); // Retroceder días

        // Reiniciar a 0:00:00 horas
        calendar.set(Calendar.HOUR_OF_DAY, 0);   // Hora a 0
        calendar.set(Calendar.MINUTE, 0); // Minutos a 0
        calendar.set(Calendar.SECOND, 0); // Segundos a 0
        calendar.set(Calendar.MILLISECOND, 0); // Milisegundos a 0

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // Ajustar mes
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // %02d pads month, day and the time fields to two digits and leaves a four-digit year as
        // is, giving 4+2+2+2+2+2 = 14 characters.
        String formattedDate = String.format("%02d%02d%02d%02d%02d%02d", year,month,day,hour,minute,second);
        return formattedDate;
    }

    /**
     * Returns the first item in list order whose ip is "1", or null when none matches; an item
     * with a null ip throws NullPointerException.
     */
    public static GeoItem findActiveItem(ArrayList<GeoItem> items) {
        for (GeoItem item : items) {
            if ((item.getIp()).equalsIgnoreCase("1")) return item;
        }
        return null;
    }

    public void add(GeoItem item)
    {
        // Appends unsorted and unsaved; call save to persist it.
        items.add(item);
    }

    public void clear()
    {
        try {
            items.clear();
        }
        catch(Exception e) {
            items = new ArrayList<GeoItem>();
        }
    }

    /**
     * Sorts the shared list in place by key and returns that same list, so changes made through
     * the result also change the cache.
     */
    public ArrayList<GeoItem> getSortedItems()
    {
        Collections.sort(items);
        return items;
    }

    public void save(Context context, String deviceId)
    {
        try {
            String json = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().toJson(items);
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            prefs.setArrayGeo(deviceId, json);
        }
        catch(Exception ignored) {
        }
    }
}
