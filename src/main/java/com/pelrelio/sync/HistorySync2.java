/*
 * Copies a family's browsing history from the Realtime Database into a local HistoryStore, and
 * deletes single entries or the whole history remotely. The ValueEventListener field and the
 * one-shot syncHistory both hand a snapshot to importHistory. importHistory rebuilds the store
 * from entries whose day key and start stamp fall at or after a cutoff derived from the cached day
 * count. deleteHistoryEntry removes an entry locally and then remotely; it reports to a Toggle
 * callback when one is given, and otherwise brackets the work with onError and onSyncStop on the
 * registered listeners. logRequest clears the whole remote history and, on success, pushes a
 * request through RequestSync.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.audit.DataFilterHistory;
import com.pelrelio.parent.audit.HistoryStore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Sincronización del historial de navegación con Firebase.
 */
public class HistorySync2
{
    /**
     * URLs equal to one of these strings are not imported: a url of exactly "settings" is dropped,
     * while a longer url containing it is kept.
     */
    private static final ArrayList<String> blockedUrls = new ArrayList<>(
            Arrays.asList("extensions", "settings", "history", "help-app", "about"));

    /**
     * Listeners notified by the helper methods; each walk happens under a lock on this vector.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * Assigned only in syncHistory, and only while still null, to the application context;
     * importHistory passes it to HistoryStore.
     */
    private static Context context;
    private static DatabaseReference historyRef = null;
    private static String userId = "";

    private static final ValueEventListener listener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            try
            {
                reloadAll();
            } catch (Exception e) {  }
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            try
            {
                // Imports using the day count cached for SyncMode.SELECTED, then refreshes
                // listeners whether or not the import threw.
                importHistory(dataSnapshot, DaysCache.getCachedDays(SyncMode.SELECTED));
                refreshAll();
            } catch (Exception e)
            {
                refreshAll();
            }
        }
    };

    private static void pauseAll()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> enumFav = listeners.elements();
                while (enumFav.hasMoreElements()) enumFav.nextElement().onError();
            }
        } catch (Exception e) {  }
    }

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

    /**
     * Calls onSyncStop on every listener, ending the state begun by pauseAll once the delete settles
     * either way.
     */
    private static void clearAll()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> enumFav = listeners.elements();
                while (enumFav.hasMoreElements()) enumFav.nextElement().onSyncStop();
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

    /** Carga puntual del historial de una familia. */
    public static void syncHistory(
            Context ctx, final String familyId, final SyncCallback callback)
    {
        // The first caller's application context is kept; later calls do not replace it.
        if (context == null) context = ctx.getApplicationContext();
        // A single read: the listener detaches after one snapshot, so later remote changes are not
        // imported by this call.
        FamilyPaths.navFamilyRef(familyId).addListenerForSingleValueEvent(
            new ValueEventListener()
                {
                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        try
                        {
                            callback.onFailure();
                        } catch (Exception e) {  }
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        try
                        {
                            importHistory(dataSnapshot, DaysCache.getCachedDays(SyncMode.SELECTED));
                            // onSuccess follows a completed import; any exception, including one
                            // from onSuccess itself, leads to onFailure.
                            callback.onSuccess();
                        } catch (Exception e)
                        {
                            callback.onFailure();
                        }
                    }
                });
    }

    /** Vacía el HistoryStore y guarda en él el historial dentro del periodo indicado. */
    private static void importHistory(DataSnapshot dataSnapshot, int days)
    {
        String familyId = dataSnapshot.getKey();
        // The store is cleared before import, so it ends up holding only what this snapshot
        // provides.
        HistoryStore historyStore = new HistoryStore(context, familyId, 0, days);
        historyStore.clear();

        if (dataSnapshot.exists())
        {
            // Cutoffs are strings, and the day key and each entry's "st" value are compared
            // lexically. Filtering therefore follows time order only when they share the cutoff's
            // fixed-width format.
            String timeStamp_dta_frm = HistoryStore.getCutoffStamp(days);
            String date_key_frm = HistoryStore.getCutoffDate(days);

            for (DataSnapshot ds_day: dataSnapshot.getChildren())
            {
                String date_key = ds_day.getKey();
                if (date_key.compareTo(date_key_frm) >= 0)
                {
                    DataSnapshot ds_day_vals = dataSnapshot.child(date_key);
                    for (DataSnapshot ds_history: ds_day_vals.getChildren())
                    {
                        String date_key_time = ds_history.getKey();
                        date_key += "/" + date_key_time;
                        // A missing start stamp reads as "", which sorts before any non-empty
                        // cutoff, so such an entry is skipped.
                        String fechaInicio = SyncUtils.getChildString(ds_history, "st", "");
                        if (fechaInicio.compareTo(timeStamp_dta_frm) >= 0)
                        {

                            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                            String fechaFin = SyncUtils.getChildString(ds_history, "se", "");
                            String url = SyncUtils.getChildString(ds_history, "url", "");

                            if (!blockedUrls.contains(url))
                            {
                                // The entry's own child key becomes the item key.
                                // deleteHistoryEntry later combines it with the start stamp to
                                // find the remote node.
                                DataFilterHistory historyItem = new DataFilterHistory(date_key_time, fechaInicio, fechaFin, url);
                                historyStore.add(historyItem);
                            }
                        }
                    }
                }
            }
        }
        // The store is saved after every import, including an empty one when the node is absent.
        historyStore.save(context, familyId);
    }

    public static void deleteHistoryEntry(Context context, String familyId, HistoryStore historyStore,
            DataFilterHistory dataFilterHistory, int[] browseIDs, final Toggle callback)
    {
        try
        {
            // The Toggle callback and the listener notifications are alternatives: when a callback
            // is given, no listener is told anything.
            if (callback == null) pauseAll();

            // Only items of the given browse types are candidates for removal.
            final ArrayList<DataFilterHistory> usedItems = historyStore.filterByTypes(browseIDs);
            DataFilterHistory dataFilterHistoryDestroy = null;
            // Only removed when the URL's entry is among the items of the given browse types;
            // otherwise no callback fires, and without one the listeners are released.
            if (usedItems.contains(historyStore.findByUrl(dataFilterHistory.getUrl())))
            {
                dataFilterHistoryDestroy = historyStore.findByUrl(dataFilterHistory.getUrl());
                int index = historyStore.indexOfUrl(dataFilterHistory.getUrl());
                // The local item is removed before the remote delete is tried, and is not restored
                // if that delete fails.
                historyStore.removeAt(index);
            }
            if (dataFilterHistoryDestroy != null)
            {
                // The remote path is the day node, named by the first eight characters of the
                // start stamp, followed by the entry key; this matches the day/entry layout that
                // importHistory reads.
                FamilyPaths.navFamilyRef(familyId).child(dataFilterHistoryDestroy.getFechaInicio().substring(0, 8)).child(dataFilterHistoryDestroy.getKey()).removeValue().addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void ignored) {
                                if (callback == null) clearAll();
                                else callback.onSuccess();
                            }
                        }).addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (callback == null) clearAll();
                        else callback.onFailure();
                    }
                });
            }
            else if (callback == null) clearAll();
        } catch (Exception e)
        {
            if (callback == null) clearAll();
            else callback.onFailure();
        }
    }

    /** Borra el historial de la familia y, si lo consigue, registra una solicitud. */
    public static void logRequest(final String familyId)
    {
        // The whole history node is removed in one call; a failure has no handler, so in that case
        // no request is pushed.
        FamilyPaths.navFamilyRef(familyId).removeValue().addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void ignored)
            {
                // The request carries the current user id and an empty message; RequestSync's
                // listeners get their onError/onSyncStop pair from it.
                RequestSync.pushRequest(familyId, 9, AuthSession.getUid(), "");
            }
        });
    }

}
