/*
 * Mirrors the signed-in user's device list from the Realtime Database into SyncMode and tells
 * registered SyncListener objects when it changes. The first addListener call attaches one shared
 * ValueEventListener to dp/<uid>, and the removeListener call that empties the vector detaches it.
 * The static listeners vector and devicesRef together track whether that watch is live. Each
 * snapshot replaces the stored list with the keys under "de". A cancelled read stores an empty
 * list and calls onSyncStart instead of onRefresh. Exceptions are swallowed throughout.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class DeviceSync
{
    /**
     * Guarded by a synchronized block on itself in every method that walks or changes it, so
     * notifications never run while a listener is being added or removed.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * Set to the application context on each addListener call, so the database callbacks can build
     * SyncMode without holding an activity.
     */
    private static Context context;
    /**
     * Null exactly when no database listener is attached; addListener and removeListener test it
     * so the shared listener is attached and detached once each.
     */
    private static DatabaseReference devicesRef = null;

    private static final ValueEventListener listener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            try
            {
                SyncMode syncMode = new SyncMode(context);
                // On a cancelled read the stored device list is replaced with an empty one, so no
                // earlier devices remain.
                ArrayList<String> devices = new ArrayList<String>();
                syncMode.setDevices(devices);
                reloadAll();
            } catch (Exception e) {  }
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            try
            {
                SyncMode syncMode = new SyncMode(context);
                ArrayList<String> devices = new ArrayList<String>();
                // Device names are the child keys under "de". For example, a snapshot with two
                // keys under "de" stores those two names, and a snapshot without "de" stores an
                // empty list.
                if (dataSnapshot.hasChild("de"))
                {
                    for (DataSnapshot ds: dataSnapshot.child("de").getChildren())
                    {
                        String deviceName = ds.getKey();
                        devices.add(deviceName);
                    }
                }
                syncMode.setDevices(devices);
                refreshAll();
            } catch (Exception e)
            {
                // Listeners are refreshed even when storing the list throws, so each snapshot
                // reaches them.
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

    private static DatabaseReference devicesRef()
    {
        // The path is dp followed by the current user id, so AuthSession must have a uid when the
        // first listener is added.
        return FirebaseDatabase.getInstance().getReference()
                .child("dp").child(AuthSession.getUid());
    }

    public static void addListener(Context context, boolean refresh, SyncListener syncListener)
    {
        try
        {
            SyncUtils.init(context);
            DeviceSync.context = context.getApplicationContext();
            synchronized (listeners)
            {
                if (!listeners.contains(syncListener))
                {
                    listeners.addElement(syncListener);
                }
                if (devicesRef == null)
                {
                    devicesRef = devicesRef();
                    devicesRef.addValueEventListener(listener);
                    // Asks the database client to keep this node's local copy synced.
                    devicesRef.keepSynced(true);
                }
                else
                {
                    // When the watch already exists, its first snapshot may have arrived before
                    // this listener joined, so refresh lets the newcomer read current data at
                    // once.
                    if (refresh) syncListener.onRefresh();
                }
            }
        } catch (Exception e) {  }
    }

    public static void removeListener(SyncListener syncListener)
    {
        try
        {
            synchronized (listeners)
            {
                listeners.remove(syncListener);
                // Detaching happens only when the last listener leaves; the next addListener then
                // resolves the path again and reattaches.
                if (listeners.size() == 0)
                {
                    if (devicesRef != null)
                    {
                        devicesRef.removeEventListener(listener); // Eliminar escucha sobre los dispositivos
                        devicesRef = null; // Eliminar dirección a la referencia
                    }
                }
            }
        } catch (Exception e) {  }
    }
}
