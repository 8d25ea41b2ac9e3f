/*
 * Mirrors pending requests for any number of families into local SyncTask stores, and writes new
 * requests. subscribe and syncSubscriptions attach one shared ValueEventListener per family node
 * and keep each reference in the references map. These subscriptions are independent of the
 * SyncListener objects registered with addListener. Each snapshot rebuilds that family's SyncTask
 * from its unexpired children and deletes the expired ones remotely, which triggers a further
 * snapshot without them. pushRequest adds a child with a server timestamp and brackets the write
 * with onError and onSyncStop on the listeners.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RequestSync
{
    /**
     * Notified listeners; registering one does not subscribe to any family.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();
    private static Context context;
    /**
     * One reference per subscribed family id. subscribe and unsubscribe test for the key so they
     * neither attach twice nor detach what was never attached.
     */
    private static final HashMap<String, DatabaseReference> references = new HashMap<String, DatabaseReference>();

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
                ArrayList<String> requests = new ArrayList<String>();
                // The family id is recovered from the snapshot key, which lets one listener object
                // serve every subscribed family.
                String familyId = dataSnapshot.getKey();
                SyncTask st1 = new SyncTask(context, familyId);
                // The store is cleared and refilled, so requests deleted remotely disappear
                // locally too.
                st1.clear();
                for (DataSnapshot ds: dataSnapshot.getChildren())
                {
                    String key = ds.getKey();
                    // Missing fields default to 0 or "", so a child without "ti" is judged by
                    // SyncTask.isExpired(0).
                    long ti = SyncUtils.getChildLong(ds, "ti", 0);
                    int ac = SyncUtils.getChildInt(ds, "ac", 0);
                    String pu = SyncUtils.getChildString(ds, "pu", "");
                    String ms = SyncUtils.getChildString(ds, "ms", "");
                    if (!SyncTask.isExpired(ti))
                        st1.add(key, ti, ac, pu, ms);
                    else requests.add(key);
                }
                // Expired keys are deleted in one batched update, and the resulting change
                // delivers a new snapshot that no longer contains them.
                if (requests.size() > 0)
                    removeRequests(familyId, requests);
                refreshAll();
            } catch (Exception e)
            {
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

    public static void pushRequest(String familyId, int ac, String pu, String ms)
    {
        try {
            // Listeners get onError before the write and onSyncStop after it, on success, failure or
            // a thrown exception.
            pauseAll();
            DatabaseReference referenceUser = FirebaseDatabase.getInstance().getReference();;
            // push().getKey() only generates a unique key on the client; nothing is written until
            // updateChildren runs.
            String key = referenceUser.push().getKey();
            String basePath = FamilyPaths.ntPath(familyId) + key;
            Map<String, Object> updateMap = new HashMap<String, Object>();
            // ServerValue.TIMESTAMP is replaced by the server's clock at write time, so "ti" does
            // not depend on the device clock.
            updateMap.put(basePath + "/ti", ServerValue.TIMESTAMP);
            updateMap.put(basePath + "/ac", ac);
            updateMap.put(basePath + "/pu", pu);
            updateMap.put(basePath + "/ms", ms);
            // All four fields go in one multi-path update, so they are written together or not at
            // all.
            referenceUser.updateChildren(updateMap).addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override public void onSuccess(Void unused) { clearAll(); }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override public void onFailure(Exception e) { clearAll(); }
            });
        } catch (Exception e) { clearAll(); }
    }

    private static void removeRequests(String familyId, ArrayList<String> requests)
    {
        try
        {
            DatabaseReference referenceUser = FirebaseDatabase.getInstance().getReference();;
            Map<String, Object> updateMap = new HashMap<String, Object>();
            for (String key: requests)
            {
                String basePath = FamilyPaths.ntPath(familyId) + key;
                // A null value in a multi-path update deletes that path, so every listed request
                // is removed in a single write; failures are not reported.
                updateMap.put(basePath, null);
            }
            referenceUser.updateChildren(updateMap);
        } catch (Exception e) {  }
    }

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

    public static void subscribe(Context context, String familyId)
    {
        try
        {
            SyncUtils.init(context);
            RequestSync.context = context.getApplicationContext();
            // Subscribing an already-subscribed family attaches nothing, though the stored context
            // is still updated.
            if (!references.containsKey(familyId))
            {
                DatabaseReference dbRef = FamilyPaths.ntRef(familyId);
                dbRef.addValueEventListener(listener);
                references.put(familyId, dbRef);
            }
        } catch (Exception e) {  }
    }

    public static void addListener(Context context, boolean refresh, SyncListener syncListener)
    {
        try
        {
            SyncUtils.init(context);
            RequestSync.context = context.getApplicationContext();
            synchronized (listeners)
            {
                // Unlike DeviceSync, refresh applies only to a listener that was already
                // registered; a newly added one gets no immediate onRefresh.
                if (!listeners.contains(syncListener))
                {
                    listeners.addElement(syncListener);
                }
                else
                {
                    if (refresh) syncListener.onRefresh();
                }
            }
        } catch (Exception e) {  }
    }

    public static void syncSubscriptions(Context context, ArrayList<String> familyIds)
    {
        // 1) Desuscribir familias que ya no están en la lista de familias vinculadas
        ArrayList<String> familiesUnSub = new ArrayList<String>();
        for (final Map.Entry<String, DatabaseReference> entry : references.entrySet())
        {
            final String familyId = entry.getKey();
            // Families to drop are gathered first and removed after the loop, because unsubscribe
            // removes entries from references, and removing them mid-iteration would break the
            // iterator.
            if (familyIds.indexOf(familyId) < 0) familiesUnSub.add(familyId);
        }
        for (String familyId: familiesUnSub)
        {
            unsubscribe(familyId);
        }

        // Suscribirse a las familias que no estén aún suscritos
        for (String familyId: familyIds)
        {
            // Ids already subscribed are skipped, so an id that appears twice in familyIds
            // subscribes once.
            if (!references.containsKey(familyId)) subscribe(context, familyId);
        }
    }

    public static void removeListener(SyncListener syncListener)
    {
        try
        {
            synchronized (listeners)
            {
                // Removing a listener leaves every family subscription attached; only unsubscribe
                // or syncSubscriptions detach them.
                listeners.remove(syncListener);
            }
        } catch (Exception e) {  }
    }

    public static void unsubscribe(String familyId)
    {
        try
        {
            if (references.containsKey(familyId))
            {
                DatabaseReference dbRef = references.get(familyId);
                // The shared listener is detached only from this family's reference; other
                // families keep receiving snapshots.
                dbRef.removeEventListener(listener);
                references.remove(familyId);
            }
        } catch (Exception e) {  }
    }
}
