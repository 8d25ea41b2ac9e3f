/*
 * Keeps one live database query on the position node of a single path and turns each snapshot into
 * a local GeoCache of position entries. subscribe attaches the shared valueListener and registers
 * SyncListeners. Each data change is handed to SyncService as a GeoLoader, replacing any loader
 * still queued. The loader rebuilds and saves the cache, then raises onRefresh on every listener,
 * while a cancelled query raises onSyncStart instead. All state is static and shared by every
 * caller, and the query stays attached until removeListener drops the last listener.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.geo.GeoCache;
import com.pelrelio.parent.geo.GeoItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class GeoSync
{
    /**
     * Application context saved by subscribe; the loader and the SyncService lookup read it, so
     * they rely on subscribe having run before any database callback.
     */
    private static Context appContext;
    /**
     * Registered listeners; the same vector is also the lock under which subscribe and
     * removeListener change reference and currentPath.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * Query currently carrying valueListener, or null when none is attached; a null here makes the
     * next subscribe open a new query.
     */
    private static com.google.firebase.database.Query reference = null;
    /**
     * Path the attached query watches; it is reset to empty when the last listener leaves, so any
     * later path counts as changed.
     */
    private static String currentPath = "";
    /**
     * When true, subscribe reattaches even for the same path, and the loader passes false as the
     * cache's third argument, skips save and records lastItem.
     */
    private static boolean forceReload = false;
    /**
     * Last entry added by the current loader run while forceReload is set; it is cleared at the
     * start of each run.
     */
    private static GeoItem lastItem = null;
    /**
     * Loader most recently posted to SyncService, kept so that a newer snapshot can withdraw it.
     */
    private static GeoLoader pendingTask = null;

    /**
     * A single listener instance is shared by every query this class attaches, so
     * removeEventListener with the same object detaches it.
     */
    private static final com.google.firebase.database.ValueEventListener valueListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
        {
            // A cancelled query is reported as onSyncStart to every listener; nothing is
            // reattached here.
            onDataUpdated();
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
        {
            // Work is moved off the callback. Any loader still waiting is withdrawn first, so when
            // changes arrive faster than the worker runs, only the newest snapshot is processed.
            // If SyncService has no instance, the snapshot is dropped, and any exception is
            // swallowed.
            try
            {
                SyncService service = SyncService.getInstance(appContext);
                if(service != null)
                {
                    if(pendingTask != null)
                    {
                        service.removeCallback(pendingTask);
                        pendingTask = null;
                    }
                    pendingTask = new GeoLoader(dataSnapshot);
                    service.postToWorker(pendingTask);
                }
            }
            catch (Exception ignored) {}
        }
    };

    /**
     * Runnable that rebuilds the GeoCache for the one snapshot it was created with and then
     * notifies the listeners.
     */
    private static class GeoLoader implements Runnable
    {
        private final com.google.firebase.database.DataSnapshot snapshot;
        public GeoLoader(com.google.firebase.database.DataSnapshot snapshot)
        {
            this.snapshot = snapshot;
        }

        @Override
        public void run()
        {
            try
            {
                // The snapshot key names the cache to rebuild and save, and clearing it first
                // leaves only what this snapshot holds.
                String path = this.snapshot.getKey();
                lastItem = null;
                GeoCache cache = new GeoCache(appContext, path, !forceReload, DaysCache.getCachedDays(SyncMode.SELECTED));
                cache.clear();

                // Children are day keys and their children are time keys; concatenated, they give
                // the stamp parsed below as yyyyMMddHHmmss and compared as text against the cutoff
                // for the selected cached days.
                if (this.snapshot.hasChildren())
                {
                    String tsCache = GeoCache.formatDaysAgoKey(DaysCache.getCachedDays(SyncMode.SELECTED));
                    for (com.google.firebase.database.DataSnapshot idSnapshot : this.snapshot.getChildren())
                    {
                        // Quote characters are stripped from keys, and the inner loop re-reads the
                        // day through snapshot.child(day), so it uses the cleaned key.
                        String day = idSnapshot.getKey().replace("\"", "");
                        for (com.google.firebase.database.DataSnapshot utSnapshot : this.snapshot.child(day).getChildren())
                        {
                            String utc = utSnapshot.getKey().replace("\"", "");
                            String ts = day + utc;
                            // A day key sorting below the cutoff text is checked again with the
                            // full day-plus-time stamp. This way, when the day key is a prefix of
                            // a longer cutoff, entries later on that day are not dropped; day keys
                            // at or above the cutoff pass without the second check.
                            boolean skip = day.compareTo(tsCache) < 0;
                            if (skip && !ts.equals("")) {
                                skip = ts.compareTo(tsCache) < 0;
                            }
                            if(!skip)
                            {
                                // The stamp is used for both constructor arguments. It is parsed
                                // in UTC, and an unparsable stamp throws ParseException, caught
                                // below, so that entry is left out of the cache.
                                GeoItem item = new GeoItem(ts, ts);
                                try
                                {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date date = new Date();
                                    date = formatter.parse(ts);

                                    // The date and the time of day are formatted without setting a
                                    // zone, so they show the device's default zone rather than
                                    // UTC.
                                    SimpleDateFormat formatfecha = new SimpleDateFormat("dd-MM-yyyy");
                                    String fecha = formatfecha.format(date);

                                    SimpleDateFormat formathora = new SimpleDateFormat("HH:mm:ss");
                                    String hora = formathora.format(date);
                                    // A missing or non-numeric lat or lon becomes 0.0 through
                                    // getChildDouble.
                                    item.setLatitud(SyncUtils.getChildDouble(utSnapshot, "lat", 0.0));
                                    item.setLongitud(SyncUtils.getChildDouble(utSnapshot, "lon", 0.0));

                                    final long start = date.getTime();
                                    Date date1 = new Date();
                                    try
                                    {
                                        if (!ts.equals("")) date1 = formatter.parse(ts);
                                    }
                                    catch (ParseException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    final long end = date1.getTime();

                                    // The millisecond difference is shown as a duration, and the
                                    // branches below drop leading zero units. For 3725000 ms the
                                    // text 01:02:05 becomes 1 h 2 min 5 seg, 65000 ms gives 1 min
                                    // 5 seg, and 5000 ms gives 5 seg.
                                    final long diff = end - start;
                                    Date fechadiff2 = new Date(diff);
                                    SimpleDateFormat formatoperio = new SimpleDateFormat("HH:mm:ss");
                                    formatoperio.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    String fechafin2 = formatoperio.format(fechadiff2);
                                    // The interval is formatted in UTC, so its hour field is the
                                    // whole hours.
                                    if (Integer.parseInt(fechafin2.substring(0, 2)) == 0 && Integer.parseInt(fechafin2.substring(3, 5)) != 0)
                                    {
                                        fechafin2 = String.format("%d min %d seg", Integer.parseInt(fechafin2.substring(3, 5)), Integer.parseInt(fechafin2.substring(6, 8)));
                                    }
                                    else if ((Integer.parseInt(fechafin2.substring(0, 2)) == 0) && (Integer.parseInt(fechafin2.substring(3, 5)) == 0))
                                    {
                                        fechafin2 = String.format("%d seg", Integer.parseInt(fechafin2.substring(6, 8)));
                                    }
                                    else if (Integer.parseInt(fechafin2.substring(0, 2)) != 0)
                                    {
                                        fechafin2 = String.format("%d h %d min %d seg", Integer.parseInt(fechafin2.substring(0, 2)), Integer.parseInt(fechafin2.substring(3, 5)), Integer.parseInt(fechafin2.substring(6, 8)));
                                    }

                                    // The duration text is stored through setIp and the joined
                                    // date and time through setFecha; the radius is fixed at 0.
                                    item.setIp(fechafin2);
                                    item.setFecha(String.format("%s - %s", fecha, hora));
                                    item.setRadio(0.0);
                                    item.setImg(R.drawable.mainmenu_geo);
                                    cache.add(item);
                                    if(forceReload) lastItem = item;
                                }
                                catch (ParseException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // When forceReload is set, save is not called for this run.
                if (!forceReload) cache.save(appContext, path);

                // Listeners get onRefresh from inside run, on whatever thread SyncService runs the
                // loader, and also when any step above throws.
                onDataSynced();
            }
            catch (Exception ignored) { onDataSynced(); }
        }
    }

    static void onDataUpdated()
    {
        startListeners();
    }

    static void onDataSynced()
    {
        refreshListeners();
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

    private static void startListeners()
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
     * Registers listener and makes sure a query is attached for path. A different path, or
     * forceReload, detaches the old query first, and all listeners then follow the new path. With
     * a query already attached, listenerPriority gives the caller an immediate onRefresh, since an
     * attached query fires again only on a change.
     */
    public static void subscribe(Context context, String path, boolean listenerPriority, SyncListener listener)
    {
        try
        {
            SyncUtils.init(context);
            appContext = context.getApplicationContext();

            synchronized (listeners)
            {
                if(!currentPath.equals(path) || forceReload)
                {
                    if (reference != null)
                    {
                        reference.removeEventListener(valueListener);
                        reference = null;
                    }

                    currentPath = path;
                }

                forceReload = false;
                if(!listeners.contains(listener)) listeners.addElement(listener);

                if(reference == null)
                {
                    // The query orders children by key, and keepSynced has the Firebase client
                    // keep that node mirrored locally while it is attached.
                    reference = FamilyPaths.positionFamilyRef(currentPath).orderByKey();
                    reference.addValueEventListener(valueListener);
                    reference.keepSynced(true);
                }
                else if(listenerPriority) listener.onRefresh();
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Deletes the stored value at the position node for path in the database; it neither detaches
     * the query nor touches the listeners.
     */
    public static void unsubscribe(String path)
    {
        FamilyPaths.positionFamilyRef(path).removeValue();
    }

    /**
     * Dropping the last listener detaches the query, clears currentPath and withdraws any queued
     * loader, so the next subscribe starts fresh. A loader that is already running still finishes
     * and notifies the now empty list.
     */
    public static void removeListener(SyncListener listener)
    {
        try
        {
            synchronized (listeners)
            {
                listeners.remove(listener);
                if(listeners.size() == 0)
                {
                    if(reference != null)
                    {
                        reference.removeEventListener(valueListener);
                        reference = null;
                        currentPath = "";
                    }
                    if(pendingTask != null)
                    {
                        SyncService.getInstance(appContext).removeCallback(pendingTask);
                        pendingTask = null;
                    }
                }
            }
        }
        catch (Exception ignored) {}
    }
}
