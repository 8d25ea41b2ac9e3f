/*
 * Mirrors a family's filter history from Firebase Realtime Database into a local
 * FilterHistoryCache and relays sync events to registered SyncListeners. startSync reads the
 * family node once, and writeHistory rebuilds the cache for that node's key from scratch, keeping
 * only entries inside the cached day window. removeHistoryEntry deletes one entry from both the
 * given cache and the database. clearSyncedHistory removes the whole family node and then pushes a
 * request through RequestSync. Listener events go out through four broadcast helpers, each calling
 * one SyncListener method on every registered listener under the Vector's lock.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.audit.DataFilterHistory;
import com.pelrelio.parent.audit.FilterHistoryCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class FirebaseHistorySync {

    // region Private Fields

    private static final Vector<SyncListener> listeners = new Vector<SyncListener>();
    private static Context appContext = null;
    /**
     * Database listener: a data change rebuilds the cache and sends onRefresh, while a cancelled
     * read sends onSyncStart.
     */
    private static final com.google.firebase.database.ValueEventListener historyListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError error) {
            try {
                notifyUpdated();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            try {
                writeHistory(dataSnapshot, DaysCache.getCachedDays(SyncMode.SELECTED));

                // onRefresh is sent even when rebuilding the cache throws, so listeners hear about
                // every snapshot.
                notifyRefreshed();
            } catch (Exception ignored) {
                notifyRefreshed();
            }
        }
    };
    private static com.google.firebase.database.DatabaseReference databaseRef = null;
    private static String syncPath = "";

    //endregion

    //region Private Methods

    static void notifyRefreshed() {
        // The package-level notify methods map to listener calls: notifyRefreshed to onRefresh,
        // notifyUpdated to onSyncStart and notifyPaused to onSyncStop.
        notifyLoaded();
    }

    static void notifyUpdated() {
        notifyChanged();
    }

    static void notifyPaused() {
        notifyStopped();
    }

    /**
     * Calls onError on every listener; removeHistoryEntry uses it before touching the cache. As in
     * the other helpers below, an exception from one listener stops the walk for the remaining
     * ones.
     */
    private static void releaseAll() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener listener = elements.nextElement();

                    listener.onError();
                }
            }
        } catch (Exception e) {

        }
    }

    private static void notifyLoaded() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener listener = elements.nextElement();

                    listener.onRefresh();
                }
            }
        } catch (Exception e) {

        }
    }

    private static void notifyStopped() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener listener = elements.nextElement();

                    listener.onSyncStop();
                }
            }
        } catch (Exception e) {

        }
    }

    private static void notifyChanged() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener listener = elements.nextElement();

                    listener.onSyncStart();
                }
            }
        } catch (Exception e) {

        }
    }

    //endregion

    //region Public Methods

    public static void startSync(final Context context, final String sync, final SyncCallback callback) {

        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        // One-shot read: it does not keep watching the node, so later remote changes need another
        // startSync call.
        FamilyPaths.searchFamilyRef(sync).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                try {

                    callback.onFailure();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    // The day window is read from DaysCache when the snapshot arrives. Any
                    // exception while writing the cache turns into onFailure.
                    writeHistory(dataSnapshot, DaysCache.getCachedDays(SyncMode.SELECTED));

                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * The result is the saved cache. The snapshot key names the user, day children are filtered by
     * date and their entries by timestamp, and the cache is saved even when nothing passes, which
     * leaves it empty.
     */
    private static void writeHistory(com.google.firebase.database.DataSnapshot dataSnapshot, int days) {
        String user = dataSnapshot.getKey();
        FilterHistoryCache cache = new FilterHistoryCache(appContext, user, DaysCache.getCachedDays(SyncMode.SELECTED));
        // Clearing first makes the cache an exact mirror of the snapshot, so entries removed
        // remotely also disappear locally.
        cache.clear();

        if (dataSnapshot.hasChildren()) {
            // Only entries from the last "days" days are kept
            String treshold = FilterHistoryCache.formatTimestamp(days);
            String thresholdDate = FilterHistoryCache.formatDate(days);

            for (com.google.firebase.database.DataSnapshot day : dataSnapshot.getChildren()) {
                String key3 = day.getKey();

                // Day keys and the threshold are compared as strings. This matches date order as
                // long as both use the same fixed-width digit layout, for example yyyyMMdd against
                // yyyyMMdd.
                if (key3.compareTo(thresholdDate) >= 0) {
                    // This is the same node as day, looked up again by its key.
                    com.google.firebase.database.DataSnapshot currentData = dataSnapshot.child(key3);

                    for (com.google.firebase.database.DataSnapshot childSnapshotData : currentData.getChildren()) {
                        String key = childSnapshotData.getKey();
                        // The entry's "ti" value, parsed below as yyyyMMddHHmmss in UTC. A missing
                        // value becomes an empty string, which fails the test whenever the
                        // threshold is non-empty.
                        String ti = SyncUtils.getChildString(childSnapshotData, "ti", "");

                        if (ti.compareTo(treshold) >= 0) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date utcDate = new Date();
                            try {
                                utcDate = dateFormat.parse(ti);
                            } catch (ParseException e) {

                            }

                            DataFilterHistory d;
                            String url = SyncUtils.getChildString(childSnapshotData, "url", "");
                            String data = SyncUtils.getChildString(childSnapshotData, "va", "");
                            if (url.contains("youtube")) {
                                d = new DataFilterHistory(key, 11,
                                        String.format("%s%s", "https://www.youtube.com/watch?v=",
                                                data), "", ti, "", "", 0, 0, 2);
                            } else {
                                d = new DataFilterHistory(key, 10, data, "", ti, "", "", 0, 0, 2);
                            }

                            cache.add(d);
                        }
                    }
                }
            }
        }
        // Saved under the snapshot key, so each family node has its own cache.
        cache.save(appContext, user);
    }

    /**
     * The entry is matched by URL. It is removed only if the entry found by that URL is also among
     * the entries of the given types; otherwise nothing is removed and the callback is not called.
     */
    public static void removeHistoryEntry(Context context, String sync, FilterHistoryCache cache, DataFilterHistory d, int[] types, Toggle callback) {
        try {
            // Listeners get onError before the removal starts, and both database outcomes later
            // send onSyncStop.
            releaseAll();
            DataFilterHistory toRemove = null;
            ArrayList<DataFilterHistory> filteredHistory = cache.getByTypes(types);

            if (filteredHistory.contains(cache.findByUrl(d.getUrl()))) {
                toRemove = cache.findByUrl(d.getUrl());
                // The local entry is removed at once. The database delete below runs afterwards,
                // and its failure is reported only through the callback.
                cache.removeAt(cache.indexOfUrl(d.getUrl()));
            }

            if (toRemove != null) {
                // substring(0, 8) throws for a start value shorter than eight characters, and that
                // exception lands in the catch below.
                DataFilterHistory finalToRemove1 = toRemove;
                // Entries are stored under their start date (yyyyMMdd) and their key
                FamilyPaths.searchFamilyRef(sync).child(finalToRemove1.getFechaInicio().substring(0, 8)).child(finalToRemove1.getKey()).removeValue().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyPaused();
                        callback.onSuccess();
                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        notifyPaused();
                        callback.onFailure();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, including one thrown by a listener, sends onSyncStop and then
            // onFailure.
            notifyStopped();
            callback.onFailure();
        }
    }

    public static void clearSyncedHistory(String familyId) {
        // Only success is handled. After the family node is deleted, a request with code 9 and the
        // signed-in user's uid is pushed; a failed delete pushes nothing.
        FamilyPaths.searchFamilyRef(familyId).removeValue().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                RequestSync.pushRequest(familyId, 9, AuthSession.getUid(), "");
            }
        });
    }

    // endregion

}
