/*
 * Keeps one family's filter lists in step between the Realtime Database and local FilterListStore
 * objects, in both directions. addListener watches a single family node at a time and replaces any
 * earlier watch. Each snapshot clears six local stores (types 6 to 11) and refills them from the
 * "bl", "marked" and "categories/0/..." children. It also records the school filter in
 * PreferenceStore and notifies every SyncListener. In the other direction, clearFilters and
 * collectFilters only add path-to-value entries to a caller's update map, reading from stores of
 * types 0 to 5; the caller must write that map itself.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.internetperms.FamilyObject;
import com.pelrelio.parent.internetperms.FilterListStore;
import com.pelrelio.parent.internetperms.MarkersItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class FilterSync
{
    /**
     * Registered listeners; every access happens inside a synchronized block on this vector.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * The single watched family node, or null when nothing is watched; addListener moves it to
     * whichever family it is given.
     */
    private static DatabaseReference filterRef = null;
    private static String schoolId = "";
    /**
     * Application context captured by addListener for use inside onDataChange.
     */
    private static Context context;

    private static final ValueEventListener listener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            try
            {
                // A cancelled watch only tells listeners onSyncStart; the local stores are left as
                // they were.
                reloadAll();
            } catch (Exception e) {  }
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            try
            {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(context.getApplicationContext());
                // The family id comes from the snapshot's key, the last segment of the watched
                // path, rather than from the id passed to addListener.
                String familyId = dataSnapshot.getKey();
                FilterListStore sharedFilters = new FilterListStore(context, familyId, 6);
                FilterListStore lockedFilters = new FilterListStore(context, familyId, 7);
                FilterListStore wordsFilters = new FilterListStore(context, familyId, 8);
                FilterListStore wordsPlusFilters = new FilterListStore(context, familyId, 9);
                FilterListStore blockedFilters = new FilterListStore(context, familyId, 10);
                FilterListStore markedFilters = new FilterListStore(context, familyId, 11);
                // All six stores are cleared before reading, so any list absent from the snapshot
                // ends up empty rather than keeping old entries.
                sharedFilters.clear();
                lockedFilters.clear();
                wordsFilters.clear();
                wordsPlusFilters.clear();
                blockedFilters.clear();
                markedFilters.clear();

                if (dataSnapshot.exists())
                {
                    // Both values default to an empty string when the child is missing.
                    String schoolFilter = SyncUtils.getChildString(dataSnapshot, "schoolfilter", "");
                    String baseFilter = SyncUtils.getChildString(dataSnapshot, "basefilter", "");

                    if (dataSnapshot.child("bl").exists())
                    {
                        // Obtener bloqueados
                        for (DataSnapshot ds: dataSnapshot.child("bl").getChildren())
                        {
                            // Blank values are skipped, so an entry stored as an empty string
                            // never enters the list.
                            String value = SyncUtils.getValueString(ds, "");
                            if (!value.equals(""))
                                blockedFilters.add(value);
                        }
                        // Guardar los bloqueados recogidos en el filtro
                        blockedFilters.save();
                    }

                    if (dataSnapshot.child("marked").exists())
                    {
                        // Obtener marcados
                        for (DataSnapshot ds: dataSnapshot.child("marked").getChildren())
                        {
                            String rawurl = SyncUtils.getChildString(ds, "url", "");
                            String description = SyncUtils.getChildString(ds, "description", "");
                            // A marked entry needs a non-empty url, while its description may be
                            // empty. Each accepted entry becomes a MarkersItem with the fixed
                            // values 5 and 2.
                            if (!rawurl.equals(""))
                            {
                                markedFilters.addMarker(new MarkersItem(rawurl, description,
                                        5, 2));
                            }
                        }
                        // Guardar los marcados recogidos en el filtro
                        markedFilters.save();
                    }

                    // The existence test uses the literal "shared", but the loop reads the child
                    // named by getKeyName(), so both must name the same child for entries to load.
                    if (dataSnapshot.child("categories").child("0").child("shared").exists())
                    {
                        // Obtener compartidos
                        for (DataSnapshot ds: dataSnapshot.child("categories").child("0").child(sharedFilters.getKeyName()).getChildren())
                        {
                            String value = SyncUtils.getValueString(ds, "");
                            if (!value.equals(""))
                                sharedFilters.add(value);
                        }
                        // Guardar los compartidos recogidos en el filtro
                        sharedFilters.save();
                    }

                    // Same pattern as the shared list, with the test on "locked" and the loop on
                    // lockedFilters.getKeyName().
                    if (dataSnapshot.child("categories").child("0").child("locked").exists())
                    {
                        // Obtener fijados
                        for (DataSnapshot ds: dataSnapshot.child("categories").child("0").child(lockedFilters.getKeyName()).getChildren())
                        {
                            String value = SyncUtils.getValueString(ds, "");
                            if (!value.equals(""))
                                lockedFilters.add(value);
                        }
                        // Guardar los fijados recogidos en el filtro
                        lockedFilters.save();
                    }

                    // Same pattern again, with the test on "words" and the loop on
                    // wordsFilters.getKeyName().
                    if (dataSnapshot.child("categories").child("0").child("words").exists())
                    {
                        // Obtener palabras
                        for (DataSnapshot ds: dataSnapshot.child("categories").child("0").child(wordsFilters.getKeyName()).getChildren())
                        {
                            String value = SyncUtils.getValueString(ds, "");
                            if (!value.equals(""))
                                wordsFilters.add(value);
                        }
                        // Guardar los palabras recogidas en el filtro
                        wordsFilters.save();
                    }

                    // Same pattern again, with the test on "wordsplus" and the loop on
                    // wordsPlusFilters.getKeyName().
                    if (dataSnapshot.child("categories").child("0").child("wordsplus").exists())
                    {
                        // Obtener palabras plus
                        for (DataSnapshot ds: dataSnapshot.child("categories").child("0").child(wordsPlusFilters.getKeyName()).getChildren())
                        {
                            String value = SyncUtils.getValueString(ds, "");
                            if (!value.equals(""))
                                wordsPlusFilters.add(value);
                        }
                        // Guardar los palabras recogidas en el filtro
                        wordsPlusFilters.save();
                    }
                    // The family is marked as existing. The school-filter flag is true for any
                    // non-empty school filter, so an empty string gives false.
                    preferenceStore.setKeySaveFamilyExists(familyId, true);
                    preferenceStore.setSaveFamilySchoolFilter(familyId, schoolFilter);
                    preferenceStore.setSchoolFilterForYourFilter(familyId,
                            !schoolFilter.equalsIgnoreCase(""));
                }
                 else
                {
                    // A missing family node marks the family as absent and blanks its school
                    // filter; the school-filter flag is left as it was.
                    preferenceStore.setKeySaveFamilyExists(familyId, false);
                    preferenceStore.setSaveFamilySchoolFilter(familyId, "");
                }
                // Every store is saved again here, so a store that was only cleared, because its
                // child or the whole node was missing, still persists as empty.
                blockedFilters.save();
                markedFilters.save();
                sharedFilters.save();
                lockedFilters.save();
                wordsFilters.save();
                wordsPlusFilters.save();
                refreshAll();
            } catch (Exception e)
            {
                // Listeners are refreshed even when processing throws partway through.
                refreshAll();
            }
        }
    };

    private static void refreshAll()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> enumFav = listeners.elements();
                while (enumFav.hasMoreElements()) enumFav.nextElement().onRefresh();
            }
        } catch (Exception e) {  }
    }

    private static void reloadAll()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> enumFav = listeners.elements();
                while (enumFav.hasMoreElements()) enumFav.nextElement().onSyncStart();
            }
        } catch (Exception e) {  }
    }


    public static void addListener(Context context, String familyId, SyncListener syncListener)
    {
        try
        {
            SyncUtils.init(context);
            FilterSync.context = context.getApplicationContext();
            synchronized (listeners)
            {
                // Any previous watch is detached first, so only one family is followed at a time.
                // Listeners already registered stay and are told about the new family's data.
                if (filterRef != null) {
                    filterRef.removeEventListener(listener); // Eliminar listener
                    filterRef = null; // Eliminar dirección a la referencia
                }

                // Adding the same listener object twice keeps a single entry.
                if (!listeners.contains(syncListener))
                {
                    listeners.addElement(syncListener);
                }
                if (filterRef == null)
                {
                    // Obtener referencia a la familia
                    filterRef = FamilyPaths.saveFamilyRef(familyId);
                    // Attaching delivers an initial snapshot, which clears and reloads the stores
                    // and refreshes every listener, including the one just added.
                    filterRef.addValueEventListener(listener);
                    filterRef.keepSynced(true);
                }
            }
        } catch (Exception e) {  }
    }

    /**
     * Sets each filter child of the family node to null in the caller's map. When the map is
     * written as a multi-path update, those nulls delete the children; nothing is sent here.
     */
    public static void clearFilters(Context context, String familyId, Map<String, Object> updateMap) {
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "bl", null);
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories", null);
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "schoolfilter", null);
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "basefilter", null);
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "marked", null);
    }

    /**
     * Builds the update-map entries that mirror the local stores into the family node: one entry
     * per list, plus the two filter bases. An empty list maps to null, which deletes that child
     * when the map is written, so removing the last entry locally also clears it remotely.
     */
    public static void collectFilters(Context context, String familyId, int orderFilter, Map<String, Object> updateMap)
    {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        FilterListStore sharedFilters = new FilterListStore(context, familyId, 0);
        FilterListStore lockedFilters = new FilterListStore(context, familyId, 1);
        FilterListStore wordsFilters = new FilterListStore(context, familyId, 2);
        FilterListStore wordsPlusFilters = new FilterListStore(context, familyId, 3);
        FilterListStore blockedFilters = new FilterListStore(context, familyId, 4);
        FilterListStore markedFilters = new FilterListStore(context, familyId, 5);

        int i; // Para interar de las tablas

        // Añadir compartidos
        if (sharedFilters.getList().size() > 0)
        {
            // Copying into an array and wrapping it with Arrays.asList gives a List whose
            // positions become child keys when written. For example, three shared entries become
            // categories/0/<key>/0 to /2.
            String[] objects = new String[sharedFilters.getList().size()];
            i = 0;
            for (String filter: sharedFilters.getList())
            {
                objects[i] = filter;
                i++;
            }
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + sharedFilters.getKeyName(), Arrays.asList(objects));
        }
        else
        {
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + sharedFilters.getKeyName(), null);
        }

        // Añadir fijados
        if (lockedFilters.getList().size() > 0)
        {
            String[] objects = new String[lockedFilters.getList().size()];
            i = 0;
            for (String filter: lockedFilters.getList())
            {
                objects[i] = filter;
                i++;
            }
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + lockedFilters.getKeyName(), Arrays.asList(objects));
        }
        else
        {
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + lockedFilters.getKeyName(), null);
        }

        // Añadir palabras
        if (wordsFilters.getList().size() > 0)
        {
            String[] objects = new String[wordsFilters.getList().size()];
            i = 0;
            for (String filter: wordsFilters.getList())
            {
                objects[i] = filter;
                i++;
            }
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + wordsFilters.getKeyName(), Arrays.asList(objects));
        }
        else
        {
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + wordsFilters.getKeyName(), null);
        }

        // Añadir palabras plus
        if (wordsPlusFilters.getList().size() > 0)
        {
            String[] objects = new String[wordsPlusFilters.getList().size()];
            i = 0;
            for (String filter: wordsPlusFilters.getList())
            {
                objects[i] = filter;
                i++;
            }
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + wordsPlusFilters.getKeyName(), Arrays.asList(objects));
        }
        else
        {
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "categories/0/" + wordsPlusFilters.getKeyName(), null);
        }

        // Añadir bloqueados
        if (blockedFilters.getList().size() > 0)
        {
            String[] objects = new String[blockedFilters.getList().size()];
            i = 0;
            for (String filter: blockedFilters.getList())
            {
                objects[i] = filter;
                i++;
            }
            // Blocked entries are written under "bl", the same child the snapshot handler reads
            // from.
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "bl/", Arrays.asList(objects));
        }
        else
        {
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "bl/", null);
        }

        // Añadir marcados
        if (markedFilters.getMarkers().size() > 0)
        {
            FamilyObject[] objects = new FamilyObject[markedFilters.getMarkers().size()];
            i = 0;
            for (MarkersItem item: markedFilters.getMarkers())
            {
                // Only each marker's url and description are carried over into the FamilyObject.
                objects[i] = new FamilyObject(item.getUrl(), item.getDescrip());
                i++;
            }
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "marked/", Arrays.asList(objects));
        }
        else
        {
            updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "marked/", null);
        }

        // Añadir bases de filtro (escolar y familiar)
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "schoolfilter", preferenceStore.getFamilySchoolFilter(familyId));
        // Both filter bases are always written, unlike the lists, with whatever PreferenceStore
        // returns for this family.
        updateMap.put(FamilyPaths.saveFamilyPath(familyId) + "basefilter", preferenceStore.getFamilyBaseFilter(familyId));
    }

    public static void removeListener(SyncListener syncListener)
    {
        try
        {
            synchronized (listeners)
            {
                listeners.remove(syncListener);
                // The family watch is dropped only when the last listener leaves; a later
                // addListener must supply the family id again.
                if (listeners.size() == 0)
                {
                    if (filterRef != null)
                    {
                        filterRef.removeEventListener(listener); // Eliminar listener
                        filterRef = null; // Eliminar dirección a la referencia
                        schoolId = ""; // Eliminar identificador de escuela
                    }
                }
            }
        } catch (Exception e) {  }
    }
}
