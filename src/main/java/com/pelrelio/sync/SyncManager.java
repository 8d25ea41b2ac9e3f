/*
 * Watches the settings node of each subscribed device and copies its fields into PreferenceStore,
 * keyed by the device uid taken from the snapshot key. One shared valueListener serves every
 * reference held in queries. After each snapshot, even one that fails while being stored, all
 * SyncListeners get onRefresh, and a cancelled read gives onSyncStart. updateSubscriptions brings
 * the watched devices in line with a given list, and listener registration stays separate from
 * device subscription.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SyncManager
{
    private static Context appContext;
    /**
     * Maps each device uid to the reference carrying valueListener, and holds a uid only while its
     * listener is attached. It is a plain HashMap with no lock, so calls from several threads
     * would need outside locking.
     */
    private static final HashMap<String, com.google.firebase.database.DatabaseReference> queries = new HashMap<>();
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * Because one listener serves all devices, onDataChange finds the device through
     * dataSnapshot.getKey().
     */
    private static final com.google.firebase.database.ValueEventListener valueListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError error)
        {
            try { onDataUpdated(); }
            catch (Exception ignored) {}
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
        {
            try
            {
                PreferenceStore preferences = PreferenceStore.getInstance(appContext.getApplicationContext());
                String path = dataSnapshot.getKey();
                // The stored permission value is read before it is overwritten and decides the
                // change flag. With a stored value of 0 or more, the flag is set when the new
                // filterperms differs, so a stored 3 and a new 5 set it. A negative stored value
                // leaves the flag false.
                long permisos = preferences.getDevicesFilterPerms(path);
                boolean requestHomeEmail = false;

                if(dataSnapshot.getValue() != null)
                {
                    String email = SyncUtils.getChildString(dataSnapshot, "homeemail", "");
                    String email2 = SyncUtils.getChildString(dataSnapshot, "homeemail2", "");
                    String activo = SyncUtils.getChildString(dataSnapshot, "homeactive", "");
                    String activo2 = SyncUtils.getChildString(dataSnapshot, "homeactive2", "");
                    int modo_home = SyncUtils.getChildInt(dataSnapshot, "homemode", 0);
                    int tipo_home = SyncUtils.getChildInt(dataSnapshot, "kindhome", 0);
                    String seccion = SyncUtils.getChildString(dataSnapshot, "section", "");
                    String seccion2 = SyncUtils.getChildString(dataSnapshot, "secbase", "");
                    String schedule = SyncUtils.getChildString(dataSnapshot, "schedule", "");
                    String hijo_nombre = SyncUtils.getChildString(dataSnapshot, "givenname", "");
                    String hijo_uid = SyncUtils.getChildString(dataSnapshot, "uid", "");
                    long filterperms = SyncUtils.getChildLong(dataSnapshot, "filterperms", (long)0);

                    if(permisos >= 0)
                    {
                        if(filterperms != permisos) preferences.setDevicesFilterPermsChange(path, true);
                        else preferences.setDevicesFilterPermsChange(path, false);
                    }
                    else preferences.setDevicesFilterPermsChange(path, false);

                    preferences.setHijoNombre(path, hijo_nombre);
                    preferences.setHijoUid(path, hijo_uid);
                    // The child uid is also recorded in reverse, mapping it back to the device
                    // path.
                    preferences.setHijoUidReverse(hijo_uid, path);
                    preferences.setDevicesEmail(path, email);
                    preferences.setDevicesEmail2(path, email2);
                    preferences.setDevicesEmailActive(path, activo);
                    preferences.setDevicesEmailActive2(path, activo2);
                    preferences.setDevicesHomeMode(path, modo_home);
                    preferences.setDevicesKindHome(path, tipo_home);
                    // The section preference is filled from the secbase field.
                    preferences.setDevicesSection(path, seccion2);
                    preferences.setDevicesSchedule(path, schedule);
                    preferences.setDevicesFilterPerms(path, filterperms);

                    // An empty givenname makes pushUpdate run with the signed-in email after the
                    // preferences are written.
                    if(hijo_nombre.equals("")) requestHomeEmail = true;
                }
                else
                {
                    // A missing node resets the device's preferences. kindhome becomes -1 here,
                    // while a present node without kindhome stores 0.
                    preferences.setHijoNombre(path, "");
                    preferences.setHijoUid(path, "");
                    preferences.setDevicesEmail(path, "");
                    preferences.setDevicesEmail2(path, "");
                    preferences.setDevicesEmailActive(path, "");
                    preferences.setDevicesEmailActive2(path, "");
                    preferences.setDevicesHomeMode(path, 0);
                    preferences.setDevicesKindHome(path, -1);
                    preferences.setDevicesSection(path, "");
                    preferences.setDevicesSchedule(path, "");
                    preferences.setDevicesFilterPerms(path, (long)0);
                }

                // Registration is marked done whether or not the node exists.
                preferences.setHijoRegisteredDone(path);
                if(requestHomeEmail) pushUpdate(path, AuthSession.getEmail());
                onDataSynced();
            }
            catch (Exception ignored) { onDataSynced(); }
        }
    };

    static void onDataUpdated()
    {
        notifyListeners();
    }

    static void onDataSynced()
    {
        refreshListeners();
    }

    private static void notifyListeners()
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
     * Sends the updates as one multi-path updateChildren call, but only when the map has entries.
     * After success, RequestSync.pushRequest is sent with code 9; failures and exceptions are
     * ignored.
     */
    private static void pushUpdate(final String deviceuid, final String email)
    {
        try
        {
            Map<String, Object> updates = new HashMap<>();
            if(updates.size() > 0)
            {
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                        .updateChildren(updates)
                        .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess(Void unused)
                            {
                                final String path = deviceuid;
                                RequestSync.pushRequest(path, 9, AuthSession.getUid(), "");
                            }
                        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {

                    }
                });
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Subscribing twice to the same uid adds nothing, so each device gets one listener; Firebase
     * then delivers the current value and every later change.
     */
    public static void subscribe(Context context, String deviceUid)
    {
        try
        {
            SyncUtils.init(context);
            appContext = context.getApplicationContext();

            if(!queries.containsKey(deviceUid))
            {
                com.google.firebase.database.DatabaseReference reference = FamilyPaths.devicesRef(deviceUid);
                reference.addValueEventListener(valueListener);
                queries.put(deviceUid, reference);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Uids to drop are collected first and removed afterwards. unsubscribe removes from queries,
     * and doing that inside the entry loop would throw ConcurrentModificationException.
     */
    public static void updateSubscriptions(Context context, ArrayList<String> deviceUids)
    {
        ArrayList<String> removeList = new ArrayList<>();

        for (Map.Entry<String, com.google.firebase.database.DatabaseReference> item : queries.entrySet())
        {
            String path_item = item.getKey();
            if(deviceUids.indexOf(path_item) < 0) removeList.add(path_item);
        }

        for(String child : removeList) unsubscribe(child);
        for(String child : deviceUids)
        {
            if(!queries.containsKey(child)) subscribe(context, child);
        }
    }

    /**
     * A listener already registered is not added twice and gets an immediate onRefresh instead; a
     * new listener hears only from the next snapshot.
     */
    public static void addListener(Context context, SyncListener listener)
    {
        try
        {
            SyncUtils.init(context);
            appContext = context.getApplicationContext();

            synchronized (listeners)
            {
                if(!listeners.contains(listener)) listeners.addElement(listener);
                else listener.onRefresh();
            }
        }
        catch (Exception ex) {}
    }

    public static void removeListener(SyncListener listener)
    {
        try
        {
            synchronized (listeners) { listeners.remove(listener); }
        }
        catch (Exception ex) {}
    }

    /**
     * Detaches valueListener from the device reference and forgets it; an unknown uid does
     * nothing.
     */
    public static void unsubscribe(String deviceUid)
    {
        try
        {
            if(queries.containsKey(deviceUid))
            {
                queries.get(deviceUid).removeEventListener(valueListener);
                queries.remove(deviceUid);
            }
        }
        catch (Exception ex) {}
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
        catch (Exception ex) {}
    }
}
