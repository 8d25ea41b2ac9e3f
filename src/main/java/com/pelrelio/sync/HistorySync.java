/*
 * Mirrors the per-day event history of a device from the database into a local HistoryStore, and
 * deletes single events or a whole history remotely. storeHistory is the shared path: it filters a
 * snapshot by the selected day cutoff, works out each event's kind and saves the rebuilt store.
 * valueListener reports through the registered SyncListeners, while loadHistory does a one-time
 * read and reports through a SyncCallback. deleteHistory signals progress to the listeners when no
 * callback is given.
 */
package com.pelrelio.sync;

import android.content.Context;
import android.util.Log;

import com.pelrelio.parent.audit.DataFilterHistory;
import com.pelrelio.parent.audit.HistoryStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class HistorySync
{
    /**
     * Application context taken from the first loadHistory call; storeHistory passes it to
     * HistoryStore.
     */
    private static Context appContext;
    private static com.google.firebase.database.DatabaseReference listener = null;
    private static String currentPath = "";
    /**
     * SyncListeners to notify; each notification loop holds the vector's lock while it runs.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();

    /**
     * A stored snapshot always ends in onRefresh for every listener, even when storing throws,
     * while a cancellation raises onSyncStart.
     */
    private static final com.google.firebase.database.ValueEventListener valueListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
        {
            try
            {
                startSync();
            }
            catch (Exception ignored) {}
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
        {
            try
            {
                storeHistory(dataSnapshot, DaysCache.getCachedDays(SyncMode.SELECTED));
                finishSync();
            }
            catch (Exception ignored) { finishSync(); }
        }
    };

    /**
     * These package-level entry points only forward to the matching notification loop.
     */
    static void finishSync()
    {
        refreshListeners();
    }

    static void startSync()
    {
        notifyStart();
    }

    static void stopSync()
    {
        notifyStop();
    }

    /**
     * Each notify method calls one SyncListener method on every listener while holding the lock,
     * so adding or removing a listener waits for the loop; any exception ends the loop without a
     * report.
     */
    private static void notifyErrors()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> elements = listeners.elements();
                while (elements.hasMoreElements())
                {
                    SyncListener element = elements.nextElement();
                    element.onError();
                }
            }
        }
        catch (Exception ignored) {}
    }

    private static void refreshListeners()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> elements = listeners.elements();
                while (elements.hasMoreElements())
                {
                    SyncListener element = elements.nextElement();
                    element.onRefresh();
                }
            }
        }
        catch (Exception ignored) {}
    }

    private static void notifyStop()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> elements = listeners.elements();
                while (elements.hasMoreElements())
                {
                    SyncListener element = elements.nextElement();
                    element.onSyncStop();
                }
            }
        }
        catch (Exception ignored) {}
    }

    private static void notifyStart()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> elements = listeners.elements();
                while (elements.hasMoreElements())
                {
                    SyncListener element = elements.nextElement();
                    element.onSyncStart();
                }
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * One-time read of the device's event node. Success means the store was rebuilt and saved,
     * while a cancelled read or an exception during storing gives onFailure. appContext is only
     * set while it is still null, so the first caller's application context stays.
     */
    public static void loadHistory(Context context, String deviceUid, SyncCallback callback)
    {
        if(appContext == null) appContext = context.getApplicationContext();
        FamilyPaths.eventFamilyRef(deviceUid).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
        {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
            {
                callback.onFailure();
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
            {
                try
                {
                    storeHistory(dataSnapshot, DaysCache.getCachedDays(SyncMode.SELECTED));
                    callback.onSuccess();
                }
                catch (Exception ignored) { callback.onFailure(); }
            }
        });
    }

    /**
     * Rebuilds the store named by the snapshot key from scratch, and saves it even when the
     * snapshot has no children, which leaves it empty. daysAgo gives the cutoffs, while the
     * constructor reads the selected day count itself.
     */
    private static void storeHistory(com.google.firebase.database.DataSnapshot dataSnapshot, int daysAgo)
    {
        String path = dataSnapshot.getKey();
        HistoryStore cache = new HistoryStore(appContext, path, 1, DaysCache.getCachedDays(SyncMode.SELECTED));
        cache.clear();

        if (dataSnapshot.hasChildren())
        {
            String tsCache = HistoryStore.getCutoffStamp(daysAgo);
            String dateCache = HistoryStore.getCutoffDate(daysAgo);

            for (com.google.firebase.database.DataSnapshot idSnapshot : dataSnapshot.getChildren())
            {
                String k = idSnapshot.getKey();
                // Day keys are compared as text with the cutoff date, so whole days before it are
                // skipped without reading their events. Within a kept day, each event's ti stamp
                // must also reach the cutoff stamp.
                if(k.compareTo(dateCache) >= 0)
                {
                    for(com.google.firebase.database.DataSnapshot utSnapshot : dataSnapshot.child(k).getChildren())
                    {
                        String key = utSnapshot.getKey();
                        String id = k + "/" + key;

                        String ti = SyncUtils.getChildString(utSnapshot, "ti", "");
                        if(ti.compareTo(tsCache) >= 0)
                        {
                            try
                            {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = new Date();
                                try
                                {
                                    date = formatter.parse(ti);
                                }
                                catch (ParseException ignored) {}

                                String te = SyncUtils.getChildString(utSnapshot, "te", "");
                                String url = SyncUtils.getChildString(utSnapshot, "url", "");
                                String va = SyncUtils.getChildString(utSnapshot, "va", "");
                                int ki = -1;

                                // An explicit k field wins. Without it, the kind comes from a
                                // prefix of va: 2: text gives kind 2 with value text, a va without
                                // a colon gives kind 4, and a non-numeric prefix gives -1.
                                int kind = SyncUtils.getChildInt(utSnapshot, "k", -1);
                                if(kind == -1)
                                {
                                    if(!va.equals(""))
                                    {
                                        try
                                        {
                                            if (va.indexOf(":") >= 0)
                                            {
                                                // A limit of 2 cuts at the first colon only, so any
                                                // later colons stay in the value.
                                                String[] types = va.split(":", 2);
                                                String kitem = types[0] + "";
                                                ki = Integer.parseInt(kitem);
                                                va = types[1].trim();
                                                // A prefix with nothing after it is discarded by
                                                // resetting the kind to -1.
                                                if(va.equals("")) ki = -1;
                                            }
                                            else ki = 4;
                                        }
                                        catch (Exception ignored) { ki = -1; }
                                    }
                                }
                                else ki = kind;

                                // Only kinds 1 to 4 with a non-empty value are stored; with an
                                // explicit k, the value is used untrimmed. The store key is the
                                // event's own child key, without its day.
                                if((ki == 1 || ki == 2 || ki == 3 || ki == 4) && !va.equals(""))
                                {
                                    int le = 2;
                                    cache.add(new DataFilterHistory(key, ki, url, va, ti, te, "", 0, 0, le));
                                }
                            }
                            catch (Exception ex)
                            {
                                // A failure in one event is logged and only that event is skipped.
                                Log.e("FBSyncHistoryFilter", ex.toString());
                            }
                        }
                    }
                }
            }
        }
        cache.save(appContext, path);
    }

    /**
     * Removes one event from the local store and from the database. Without a callback, listeners
     * get onError first, then onSyncStop once the delete succeeds or fails, or at once when no
     * entry matches. With a callback, it gets onSuccess or onFailure, and it is not called at all
     * when no entry matches.
     */
    public static void deleteHistory(Context context, final String deviceUid, HistoryStore cachedEvents, DataFilterHistory item, int[] kindSelected, final Toggle callback)
    {
        try
        {
            if(callback == null) HistorySync.notifyErrors();
            ArrayList<DataFilterHistory> searchList = cachedEvents.filterByTypes(kindSelected);
            DataFilterHistory find = null;
            // The entry found by url across the whole store is taken only if it is also among the
            // entries of the selected kinds, and it is removed locally before the database delete
            // is sent.
            if(searchList.contains(cachedEvents.findByUrl(item.getUrl())))
            {
                find = cachedEvents.findByUrl(item.getUrl());
                cachedEvents.removeAt(cachedEvents.indexOfUrl(item.getUrl()));
            }

            DataFilterHistory itemHistory = find;

            if(itemHistory != null)
            {
                // The day node is the first eight characters of getFechaInicio and the event node
                // is getKey; this matches the day-then-event layout that storeHistory reads only
                // when getFechaInicio holds a yyyyMMddHHmmss stamp.
                FamilyPaths.eventFamilyRef(deviceUid).child(itemHistory.getFechaInicio().substring(0, 8)).child(itemHistory.getKey()).removeValue().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void unused)
                    {
                        if (callback == null) HistorySync.stopSync();
                        else callback.onSuccess();
                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (callback == null) HistorySync.stopSync();
                        else callback.onFailure();
                    }
                });
            }
            else if (callback == null) HistorySync.stopSync();
        }
        catch (Exception ex)
        {
            // Without a callback, listeners get onSyncStop when deleting throws.
            if (callback == null) HistorySync.notifyStop();
            else callback.onFailure();
        }
    }

    /**
     * Deletes the device's whole event node. Only after the delete succeeds is
     * RequestSync.pushRequest sent, with code 9 and the signed-in uid; a failed delete sends and
     * reports nothing.
     */
    public static void clearPath(final String deviceUid)
    {
        FamilyPaths.eventFamilyRef(deviceUid).removeValue().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void unused)
            {
                RequestSync.pushRequest(deviceUid, 9, AuthSession.getUid(), "");
            }
        });
    }
}
