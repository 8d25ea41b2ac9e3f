/*
 * Keeps one family's node in Firebase Realtime Database and the app's local PreferenceStore and
 * FilterListStore lists in step, in both directions. registerListener attaches the single static
 * valueListener to that family's reference. Each snapshot clears six local lists, refills them
 * from bl, marked and categories/0, stores the scalar, listen, sa and sc values in preferences,
 * and then calls onRefresh on every registered SyncListener. The write methods send setValue,
 * removeValue or multi-path updateChildren calls built with FamilyPaths; most bracket the write
 * with pauseListeners (onError) and notifyListenersError (onSyncStop) and, after success, record a
 * numbered request through RequestSync.pushRequest. The listeners vector, dbReference and
 * appContext are static state shared by all calls, and only registerListener sets appContext.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.internetperms.CategoriesItem;
import com.pelrelio.parent.internetperms.FamilyObject;
import com.pelrelio.parent.internetperms.FilterListStore;
import com.pelrelio.parent.internetperms.MarkersItem;
import com.pelrelio.parent.planner.PlannerGrid;
import com.pelrelio.parent.settings.DataFamily;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Sincroniza la configuración de la familia con Firebase: edad, ubicación geográfica,
 * historial, permiso de escucha, filtros de internet y horarios.
 */
public class FamilySync {

    /**
     * Registered SyncListener objects. Every iteration and change happens inside synchronized
     * (listeners), and registerListener adds a listener only if the vector doesn't already hold
     * it, so each listener receives each event once.
     */
    private static final Vector<SyncListener> listeners = new Vector<SyncListener>();
    /**
     * The single reference valueListener is attached to. registerListener detaches it before
     * attaching a new one, and removeListener clears it when the last listener leaves, so at most
     * one family is watched at a time.
     */
    private static DatabaseReference dbReference = null;
    private static String currentPath = "";
    /**
     * Application context stored by registerListener. valueListener and setSaSettings read it, so
     * setSaSettings called before any registration throws there and ends in its catch block
     * without writing.
     */
    private static Context appContext;

    /**
     * One instance serves whichever family is registered. It reads the family id from each
     * snapshot instead of holding it, which is why registerListener can move it from one reference
     * to another.
     */
    private static final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // An exception anywhere below skips the remaining steps, yet the catch still sends
            // onRefresh, so listeners reload after a partial update as well.
            try {
                PreferenceStore prefs = PreferenceStore.getInstance(appContext.getApplicationContext());
                // The snapshot key is the last segment of the watched reference, and it is the key
                // for every store and preference written below.
                String fId = snapshot.getKey();
                // Stores for list indexes 0 to 5 of this family; putChildSettings reads a second
                // set at indexes 6 to 11.
                FilterListStore sharedStore = new FilterListStore(appContext, fId, 0);
                FilterListStore lockedStore = new FilterListStore(appContext, fId, 1);
                FilterListStore wordsStore = new FilterListStore(appContext, fId, 2);
                FilterListStore urlsStore = new FilterListStore(appContext, fId, 3);
                FilterListStore blocklistStore = new FilterListStore(appContext, fId, 4);
                FilterListStore markersStore = new FilterListStore(appContext, fId, 5);
                // Each store is emptied before the server's items are added, so the local lists
                // mirror the family node and an entry deleted remotely goes.
                sharedStore.clear();
                lockedStore.clear();
                wordsStore.clear();
                urlsStore.clear();
                blocklistStore.clear();
                markersStore.clear();
                // A null value means the family node doesn't exist on the server. The else branch
                // then resets every scalar preference, and the lists stay empty from the clears
                // above.
                if (snapshot.getValue() != null) {
                    // The third argument of each SyncUtils read is the fallback it is given for
                    // this child.
                    int fAccess = SyncUtils.getChildInt(snapshot, "access", 0);
                    String fBaseFilter = SyncUtils.getChildString(snapshot, "basefilter", "");
                    int fFilterKind = SyncUtils.getChildInt(snapshot, "filterkind", 0);
                    int fGeo = SyncUtils.getChildInt(snapshot, "geo", 0);
                    int fHistory = SyncUtils.getChildInt(snapshot, "history", 0);
                    int fLinkEnabled = SyncUtils.getChildInt(snapshot, "linkenabled", 0);
                    String fPin = SyncUtils.getChildString(snapshot, "pin", "");
                    String fSchoolFilter = SyncUtils.getChildString(snapshot, "schoolfilter", "");
                    // The listen values live in a child node, so they are read from
                    // snapshot.child("listen") instead of from the root.
                    String fListenEnd = SyncUtils.getChildString(snapshot.child("listen"), "end", "");
                    String fListenStart = SyncUtils.getChildString(snapshot.child("listen"), "start", "");
                    int fListenValue = SyncUtils.getChildInt(snapshot.child("listen"), "value", 0);
                    // Empty entries, and "none" in any case, are skipped. applyCategoryItems
                    // writes "none" at bl/0 when the list becomes empty, so that entry never
                    // reaches the local blocklist.
                    if (snapshot.child("bl").hasChildren()) {
                        for (DataSnapshot ds : snapshot.child("bl").getChildren()) {
                            String domain = SyncUtils.getValueString(ds, "");
                            if (!domain.equals("") && !domain.equalsIgnoreCase("none")) {
                                blocklistStore.add(domain);
                            }
                        }
                        blocklistStore.save();
                    }
                    // Each marked child is an object with url and description, the shape that
                    // toggleMarker and MarkersWriteCallback write; a child with an empty url is
                    // dropped.
                    if (snapshot.child("marked").hasChildren()) {
                        for (DataSnapshot ds : snapshot.child("marked").getChildren()) {
                            String url = SyncUtils.getChildString(ds, "url", "");
                            String descrip = SyncUtils.getChildString(ds, "description", "");
                            if (!url.equals("")) {
                                markersStore.addMarker(new MarkersItem(url, descrip, 5, 2));
                            }
                        }
                        markersStore.save();
                    }
                    // The test names the child literally, while the loop reads the child named by
                    // sharedStore.getKeyName(), so both have to name the same node for the list to
                    // load.
                    if (snapshot.child("categories").child("0").child("shared").hasChildren()) {
                        for (DataSnapshot ds : snapshot.child("categories").child("0").child(sharedStore.getKeyName()).getChildren()) {
                            String wordpass = SyncUtils.getValueString(ds, "");
                            if (!wordpass.equals("")) {
                                sharedStore.add(wordpass);
                            }
                        }
                        sharedStore.save();
                    }
                    // Same pattern as shared, for the locked list read into lockedStore, again
                    // with the literal name in the test and getKeyName() in the loop.
                    if (snapshot.child("categories").child("0").child("locked").hasChildren()) {
                        for (DataSnapshot ds : snapshot.child("categories").child("0").child(lockedStore.getKeyName()).getChildren()) {
                            String wordpass = SyncUtils.getValueString(ds, "");
                            if (!wordpass.equals("")) {
                                lockedStore.add(wordpass);
                            }
                        }
                        lockedStore.save();
                    }
                    // Same pattern for the words node, read into wordsStore.
                    if (snapshot.child("categories").child("0").child("words").hasChildren()) {
                        for (DataSnapshot ds : snapshot.child("categories").child("0").child(wordsStore.getKeyName()).getChildren()) {
                            String wordpass = SyncUtils.getValueString(ds, "");
                            if (!wordpass.equals("")) {
                                wordsStore.add(wordpass);
                            }
                        }
                        wordsStore.save();
                    }
                    // The wordsplus node feeds urlsStore; uploadFamily fills this node from the
                    // family's urllist.
                    if (snapshot.child("categories").child("0").child("wordsplus").hasChildren()) {
                        for (DataSnapshot ds : snapshot.child("categories").child("0").child(urlsStore.getKeyName()).getChildren()) {
                            String wordpass = SyncUtils.getValueString(ds, "");
                            if (!wordpass.equals("")) {
                                urlsStore.add(wordpass);
                            }
                        }
                        urlsStore.save();
                    }
                    // Sin valor guardado: se deduce de los permisos del dispositivo o del filtro escolar recibido
                    if (!prefs.isKeySaveFamilyExists(fId)) {
                        if (prefs.getDevicesFilterPerms(fId) != 0) {
                            prefs.setSchoolFilterForYourFilter(fId, true);
                        } else {
                            // Example: with a zero device permission, a received schoolfilter of
                            // "abc" sets the flag true and an empty one sets it false. These lines
                            // run only while isKeySaveFamilyExists returns false for this family.
                            prefs.setSchoolFilterForYourFilter(fId, !fSchoolFilter.equalsIgnoreCase(""));
                        }
                    }
                    // Each sc child becomes "key@@@@value"; for example, key li_1_08 with value
                    // "2" gives "li_1_08@@@@2". Empty values are left out, and the list replaces
                    // the stored one even when sc has no children.
                    ArrayList<String> plannerValue = new ArrayList<String>();
                    if (snapshot.getValue() != null) {
                        for (DataSnapshot ds : snapshot.child("sc").getChildren()) {
                            String key = ds.getKey();
                            // A child that can't be read is skipped on its own instead of ending
                            // the whole snapshot in the outer catch.
                            try {
                                String strValue = SyncUtils.getValueString(ds, "");
                                if (!strValue.equals("")) {
                                    plannerValue.add(key + "@@@@" + strValue);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The planner list and the scalar preferences are stored only after every list
                    // loop has finished, so an exception in a list step leaves the previous scalar
                    // values in place.
                    prefs.setPlannerForGenioraListValue(fId, plannerValue);
                    // gs is read as a long and cast to int, so a value outside the int range wraps
                    // around; for example, 4294967297 becomes 1.
                    long fSaState = SyncUtils.getChildLong(snapshot.child("sa"), "gs", 0L);
                    String fSaG1 = SyncUtils.getChildString(snapshot.child("sa"), "g1", "");
                    String fSaG2 = SyncUtils.getChildString(snapshot.child("sa"), "g2", "");
                    prefs.setPlannerForGenioraState(fId, (int) fSaState);
                    prefs.setPlannerForGenioraStart(fId, fSaG1);
                    prefs.setPlannerForGenioraEnd(fId, fSaG2);
                    prefs.setPleaseListenEnd(fId, fListenEnd);
                    prefs.setPleaseListenStart(fId, fListenStart);
                    prefs.setPleaseListenValue(fId, fListenValue);
                    prefs.setFamilyAccess(fId, fAccess);
                    prefs.setFamilyBaseFilter(fId, fBaseFilter);
                    prefs.setFilterKind(fId, fFilterKind);
                    prefs.setFamilyGeo(fId, fGeo);
                    prefs.setFamilyHistory(fId, fHistory);
                    prefs.setFamilyLinkEnabled(fId, fLinkEnabled);
                    prefs.setFamilyPin(fId, fPin);
                    prefs.setFamilySchoolFilter(fId, fSchoolFilter);
                } else {
                    // A missing node stores a listen value of -1, while an existing node without
                    // listen/value stores the fallback 0.
                    prefs.setPlannerForGenioraState(fId, 0);
                    prefs.setPlannerForGenioraStart(fId, "");
                    prefs.setPlannerForGenioraEnd(fId, "");
                    prefs.setPleaseListenEnd(fId, "");
                    prefs.setPleaseListenStart(fId, "");
                    prefs.setPleaseListenValue(fId, -1);
                    prefs.setFamilyAccess(fId, 0);
                    prefs.setFamilyBaseFilter(fId, "");
                    prefs.setFilterKind(fId, 0);
                    prefs.setFamilyGeo(fId, 0);
                    prefs.setFamilyHistory(fId, 0);
                    prefs.setFamilyLinkEnabled(fId, 0);
                    prefs.setFamilyPin(fId, "");
                    prefs.setFamilySchoolFilter(fId, "");
                }
                // These saves run on both branches, so a list whose server node was missing or
                // empty still persists its cleared state. The saves inside the branch above run
                // only for nodes that have children.
                blocklistStore.save();
                markersStore.save();
                sharedStore.save();
                lockedStore.save();
                wordsStore.save();
                urlsStore.save();
                // Calls onRefresh on every listener, in the order they were registered.
                notifyListenersRefresh();
            } catch (Exception ex) {
                notifyListenersRefresh();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            try {
                notifyListenersChanged();
            } catch (Exception ex) {
            }
        }
    };

    // -------------------------------------------------------------------------
    // Edad base de la familia
    // -------------------------------------------------------------------------

    /** Escribe la edad de acceso base del perfil de la familia. */
    public static void setAge(final String fId, final int ageValue) {
        try {
            // Every local write first calls onError on all listeners, and each completion, success
            // or failure, ends with onSyncStop.
            pauseListeners();
            // Unlike setGeo and setHistory, success sends no RequestSync request; both outcomes
            // only end the busy state.
            FamilyPaths.familyRef(fId).child("age")
                .setValue(ageValue)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        notifyListenersError();
                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Construye el mapa de rutas de filtros base (basefilter y schoolfilter). */
    public static Map<String, Object> buildFilterMap(String fId, String emptyBaseFilter, String schoolFilter) {
        // Returns null on error; updateFilterKind treats a null map as a failure and reports it
        // through onFailure.
        Map<String, Object> result = null;
        try {
            result = new HashMap<String, Object>();
            // Keys are full paths from the database root, for updateChildren on the root
            // reference. The returned HashMap is mutable, and uploadFamily and
            // FamilyUploadCallback add more paths to it.
            result.put(FamilyPaths.familyPath(fId) + "basefilter", emptyBaseFilter);
            result.put(FamilyPaths.familyPath(fId) + "schoolfilter", schoolFilter);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /** Actualiza el filterkind en el mapa dado, lo sube y notifica al callback. */
    public static void updateFilterKind(final String fId, final int fKind, Map<String, Object> map, final Toggle callback) {
        try {
            if (map == null) {
                // onFailure works as the failure callback and onSuccess as the success callback; the
                // boolean it returns is ignored.
                callback.onFailure();
                return;
            }
            // filterkind joins the caller's paths in a single updateChildren call, so it is
            // written atomically with them, for example with the age and cleared filter nodes that
            // applyAgeMode put into the map.
            map.put(FamilyPaths.familyPath(fId) + "filterkind", fKind);
            FirebaseDatabase.getInstance().getReference().updateChildren(map).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(java.lang.Void aVoid) {
                    callback.onSuccess();
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure();
                }
            });
        } catch (Exception ex) {
            callback.onFailure();
        }
    }

    // -------------------------------------------------------------------------
    // Ubicación geográfica
    // -------------------------------------------------------------------------

    /** Escribe el permiso de geolocalización de la familia. */
    public static void setGeo(final String familyKey, final int geoValue) {
        try {
            pauseListeners();
            FamilyPaths.familyRef(familyKey).child("geo")
                .setValue(geoValue)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Request type 3 is pushed only after the server accepted the geo value,
                        // and before listeners get onSyncStop.
                        RequestSync.pushRequest(familyKey, 3, AuthSession.getUid(), "");
                        notifyListenersError();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    // -------------------------------------------------------------------------
    // Historial de navegación
    // -------------------------------------------------------------------------

    /** Escribe el estado del historial. */
    public static void setHistory(final String familyKey, final int newState) {
        try {
            pauseListeners();
            FamilyPaths.familyRef(familyKey).child("history")
                .setValue(newState)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Same order as setGeo, with request type 4: the request is pushed only
                        // after a successful write.
                        RequestSync.pushRequest(familyKey, 4, AuthSession.getUid(), "");
                        notifyListenersError();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    // -------------------------------------------------------------------------
    // Permiso de escucha
    // -------------------------------------------------------------------------

    /** Escribe el inicio, el fin y el valor del permiso de escucha. */
    public static void setListen(final String familyKey, String fListenStart, String fListenEnd, final int fListenValue) {
        try {
            pauseListeners();
            // The three listen children are sent in one updateChildren call, so start, end and
            // value change together and other children of listen are left untouched.
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "listen/start", fListenStart);
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "listen/end", fListenEnd);
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "listen/value", fListenValue);
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(java.lang.Void aVoid) {
                        // Request type 1 is sent when the value is positive and type 2 otherwise;
                        // for example, a value of 0 or -1 sends type 2.
                        RequestSync.pushRequest(familyKey, (fListenValue > 0 ? 1 : 2), AuthSession.getUid(), "");
                        notifyListenersError();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    // -------------------------------------------------------------------------
    // Edad y filtros
    // -------------------------------------------------------------------------

    /** Aplica cambio de edad con reinicio de filtros según la opción elegida. */
    public static void applyAgeMode(Context context, String familyKey, final int newAge, int currentAge, final int filterKind, final Map<String, Object> filters, final Toggle callback) {
        try {
            // Every handler below is built the same way: success pushes request type 5 and then
            // calls callback.onSuccess, and failure calls callback.onFailure. The branches
            // therefore differ only in the paths they add to filters.
            Toggle handler;
            // Dispatches on the new age, then on the current one. Example: newAge 1 with
            // currentAge 0 deletes bl, categories and marked, blanks both filter strings and sets
            // age 2. newAge 3 with currentAge 3 adds nothing, so only filterkind is written.
            switch (newAge) {
                case 0:
                case 2:
                    switch (currentAge) {
                        case 0:
                        case 2:
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            // A move from 0 or 2 to 0 or 2 writes the age as 2 in every case.
                            filters.put(FamilyPaths.familyPath(familyKey) + "age", 2);
                            break;
                        // A move from 1 to 0 or 2 adds no path, so only filterkind changes.
                        case 1:
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        case 3:
                            // Both calls write into the same map, so a path that both put keeps
                            // the value from FilterSync.clearFilters, which runs second.
                            putChildSettings(context, familyKey, filterKind, filters);
                            FilterSync.clearFilters(context, familyKey, filters);
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        // A currentAge outside 0 to 3 reports failure and writes nothing.
                        default:
                            callback.onFailure();
                            return;
                    }
                    break;
                case 1:
                    switch (currentAge) {
                        case 0:
                        case 2:
                            // The local clearFilters deletes bl, categories and marked and blanks
                            // basefilter and schoolfilter; age 2 is put after it.
                            clearFilters(familyKey, filters);
                            filters.put(FamilyPaths.familyPath(familyKey) + "age", 2);
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        case 3:
                            // Same pair of calls as for a move from 3 to 0 or 2: the child
                            // settings first, then FilterSync.clearFilters on the same map.
                            putChildSettings(context, familyKey, filterKind, filters);
                            FilterSync.clearFilters(context, familyKey, filters);
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        // A currentAge of 1 also ends here, so a move from 1 to 1 reports failure
                        // with nothing written.
                        default:
                            callback.onFailure();
                            return;
                    }
                    break;
                case 3:
                    switch (currentAge) {
                        case 0:
                        case 2:
                            // collectFilters runs before the local clearFilters, so any path both
                            // put ends with the null or empty value that clearFilters gives it.
                            FilterSync.collectFilters(context, familyKey, filterKind, filters);
                            clearFilters(familyKey, filters);
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        case 1:
                            // A move from 1 to 3 sends only the paths FilterSync.collectFilters
                            // adds, with no clearing.
                            FilterSync.collectFilters(context, familyKey, filterKind, filters);
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        case 3:
                            // A move from 3 to 3 adds no path, so the write carries filterkind
                            // alone.
                            PreferenceStore.getInstance(context);
                            handler = new Toggle() {
                                @Override
                                public boolean onFailure() {
                                    callback.onFailure();
                                    return false;
                                }
                                @Override
                                public void onSuccess() {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    callback.onSuccess();
                                }
                            };
                            break;
                        default:
                            return;
                    }
                    break;
                default:
                    return;
            }
            // All branches end in one write that also sets filterkind; success sends request type
            // 5 before the caller's onSuccess runs.
            updateFilterKind(familyKey, filterKind, filters, handler);
        } catch (Exception ex) {
            callback.onFailure();
        }
    }

    // -------------------------------------------------------------------------
    // Filtro escolar
    // -------------------------------------------------------------------------

    /** Escribe el filtro escolar con callbacks de éxito y error. */
    public static void setSchoolFilter(Context context, final String familyKey, String oldSchoolFilter, String newSchoolFilter, final Toggle callback) {
        try {
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            // There is no pauseListeners call here. The outcome reaches only the caller's Toggle,
            // and registered listeners are not notified either way.
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "schoolfilter", newSchoolFilter);
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(java.lang.Void aVoid) {
                        // Request type 5 is pushed before the caller's onSuccess, the same order
                        // the applyAgeMode handlers use.
                        RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                        callback.onSuccess();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure();
                    }
                });
        } catch (Exception ex) {
            callback.onFailure();
        }
    }

    // -------------------------------------------------------------------------
    // Configuración sa
    // -------------------------------------------------------------------------

    /** Escribe los valores gs, g1 y g2 del nodo sa. */
    public static void setSaSettings(final String fId, final int fGState, String fG1, String fG2) {
        try {
            pauseListeners();
            // This reads appContext, so it throws when registerListener hasn't run yet; the catch
            // then sends onSyncStop and nothing is written.
            PreferenceStore.getInstance(appContext.getApplicationContext());
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            // gs, g1 and g2 go in one update. valueListener reads them back into the planner
            // state, start and end preferences, with gs narrowed to int.
            childUpdates.put(FamilyPaths.familyPath(fId) + "sa/gs", fGState);
            childUpdates.put(FamilyPaths.familyPath(fId) + "sa/g1", fG1);
            childUpdates.put(FamilyPaths.familyPath(fId) + "sa/g2", fG2);
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(java.lang.Void aVoid) {
                        // Request type 8 is pushed only on success; pushUpdates and removeKeys use
                        // the same type.
                        RequestSync.pushRequest(fId, 8, AuthSession.getUid(), "");
                        notifyListenersError();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Actualiza el filtro escolar en Firebase. */
    public static void updateSchoolFilter(Context context, final String fId, String newSchoolFilter) {
        try {
            // No pauseListeners call comes before this write, yet listeners still get onSyncStop
            // when it completes, after request type 5 on success.
            FamilyPaths.familyRef(fId).child("schoolfilter")
                .setValue(newSchoolFilter)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        RequestSync.pushRequest(fId, 5, AuthSession.getUid(), "");
                        notifyListenersError();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Escribe cualquier mapa de actualización y envía la solicitud de tipo 8. */
    public static void pushUpdates(final String fId, Map<String, Object> updates, final SyncCallback callback) {
        try {
            pauseListeners();
            // updates must hold paths from the root, such as those buildProfileMap returns, since
            // the map is applied to the root reference.
            FirebaseDatabase.getInstance().getReference().updateChildren(updates)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(java.lang.Void aVoid) {
                        RequestSync.pushRequest(fId, 8, AuthSession.getUid(), "");
                        // Listeners get onSyncStop before the optional callback runs, on success
                        // and on failure alike; a null callback is allowed.
                        notifyListenersError();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Registro de listener
    // -------------------------------------------------------------------------

    /** Registra un listener y activa el listener de Firebase para la familia dada. */
    public static void registerListener(Context context, String familyKey, SyncListener listener) {
        try {
            // SyncUtils.init runs on every registration, before any snapshot can be parsed with
            // SyncUtils.
            SyncUtils.init(context);
            // Only the application context is kept, not the Context passed in.
            appContext = context.getApplicationContext();
            synchronized (listeners) {
                // The current reference is detached even when the key is unchanged.
                // addValueEventListener then delivers the current data again, so each registration
                // triggers a fresh onDataChange.
                if (dbReference != null) {
                    dbReference.removeEventListener(valueListener);
                    dbReference = null;
                }
                // Registering with a different family key moves valueListener to the new
                // reference, and every listener already registered then receives that family's
                // updates.
                if (!listeners.contains(listener)) {
                    listeners.addElement(listener);
                }
                if (dbReference == null) {
                    dbReference = FamilyPaths.familyRef(familyKey);
                    dbReference.addValueEventListener(valueListener);
                    // keepSynced(true) keeps this location in the Firebase local cache even while
                    // no listener is attached.
                    dbReference.keepSynced(true);
                }
            }
        } catch (Exception ex) {
        }
    }

    /** Elimina el listener y remueve el listener de Firebase si no quedan listeners. */
    public static void removeListener(SyncListener listener) {
        try {
            synchronized (listeners) {
                // Removing a listener that isn't registered changes nothing. The Firebase listener
                // is detached only when the vector becomes empty, and appContext stays set.
                listeners.remove(listener);
                if (listeners.size() == 0 && dbReference != null) {
                    dbReference.removeEventListener(valueListener);
                    dbReference = null;
                    currentPath = "";
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Package-level entry points used by the helper callbacks: Refresh maps to onRefresh, Changed
     * to onSyncStart and Error to onSyncStop.
     */
    static void notifyListenersRefresh() {
        dispatchRefresh();
    }

    static void notifyListenersChanged() {
        dispatchChanged();
    }

    static void notifyListenersError() {
        dispatchError();
    }

    /**
     * Despite the name it calls onError on every listener; the "busy" state ends with
     * dispatchError, which calls onSyncStop.
     */
    private static void pauseListeners() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> e = listeners.elements();
                while (e.hasMoreElements()) {
                    SyncListener oneListener = e.nextElement();
                    oneListener.onError();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * As in the other three dispatchers, the try wraps the whole loop, so an exception from one
     * listener skips the listeners after it for this event.
     */
    private static void dispatchRefresh() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> e = listeners.elements();
                while (e.hasMoreElements()) {
                    SyncListener oneListener = e.nextElement();
                    oneListener.onRefresh();
                }
            }
        } catch (Exception ex) {
        }
    }

    private static void dispatchError() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> e = listeners.elements();
                while (e.hasMoreElements()) {
                    SyncListener oneListener = e.nextElement();
                    oneListener.onSyncStop();
                }
            }
        } catch (Exception ex) {
        }
    }

    private static void dispatchChanged() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> e = listeners.elements();
                while (e.hasMoreElements()) {
                    SyncListener oneListener = e.nextElement();
                    oneListener.onSyncStart();
                }
            }
        } catch (Exception ex) {
        }
    }

    // -------------------------------------------------------------------------
    // Subida de la configuración de la familia
    // -------------------------------------------------------------------------

    /** Sube toda la configuración de la familia en una sola escritura. */
    public static void uploadFamily(final Context context, final String familyKey, final DataFamily info, final Toggle callback) {
        // Unlike most methods here, this one has no outer try. An exception while reading
        // preferences or building the map reaches the caller instead of callback.onFailure.
        final Map<String, Object> initialMap = new HashMap<String, Object>();
        final PreferenceStore prefs = PreferenceStore.getInstance(context);
        final String originalSchoolFilter = prefs.getSaveFamilySchoolFilter(familyKey);
        long userPerm = prefs.getDevicesFilterPerms(familyKey);
        int schoolFilterMode = prefs.getInternetPermsBtn4(familyKey);
        String schoolFilter;
        boolean needsDeviceFilter;
        // Only a nonzero device permission, a mode other than 1 and an empty saved school filter
        // together take the network path. For example, permission 1, mode 0 and saved "" set
        // needsDeviceFilter, while a saved "x" uploads "x" directly.
        if (userPerm != 0) {
            if (schoolFilterMode == 1) {
                schoolFilter = prefs.getFamilySchoolFilter(familyKey);
                needsDeviceFilter = false;
            } else {
                if (originalSchoolFilter.equalsIgnoreCase("")) {
                    schoolFilter = "";
                    needsDeviceFilter = true;
                } else {
                    schoolFilter = originalSchoolFilter;
                    needsDeviceFilter = false;
                }
            }
        } else {
            // Without a device permission, mode 1 uploads the family school filter and any other
            // mode uploads the saved one.
            if (schoolFilterMode == 1) {
                schoolFilter = prefs.getFamilySchoolFilter(familyKey);
            } else {
                // A saved "" gives "" and any other saved value is used as it is, so this branch
                // uploads the saved filter.
                schoolFilter = !originalSchoolFilter.equalsIgnoreCase("") ? originalSchoolFilter : "";
            }
            needsDeviceFilter = false;
        }
        // A one-element array handed to FamilyUploadCallback, which stores the map it builds in
        // slot 0.
        final Map[] filterMapArr = {initialMap};
        if (needsDeviceFilter) {
            // On this path the map is built and written in FamilyUploadCallback.onSuccess, after
            // applyDefaultSchoolFilter has stored the fetched school filter in prefs.
            applyDefaultSchoolFilter(context, familyKey, new FamilyUploadCallback(filterMapArr, familyKey, prefs, context, info, originalSchoolFilter, callback));
        } else {
            // basefilter is always "" here; FilterSync.clearFilters then adds its paths to the
            // same map.
            filterMapArr[0] = FamilySync.buildFilterMap(familyKey, "", schoolFilter);
            FilterSync.clearFilters(context, familyKey, filterMapArr[0]);
            // Schedules are added only when non-empty. putWellbeingAll covers 7 days of 24 hours
            // with two keys per slot, so up to 336 paths.
            if (info.getDigitalWellbeing() != null && info.getDigitalWellbeing().size() > 0) {
                PlannerGrid grid = new PlannerGrid(context, familyKey, info.getDigitalWellbeing());
                putWellbeingAll(familyKey, grid, filterMapArr[0]);
            }
            // Each list is copied to an array and written as one list node, stored as children 0
            // to n-1. A null getter result makes size() throw, and the catch then puts null, which
            // deletes the node.
            try {
                int i = 0;
                String[] newList = new String[info.getBl().size()];
                for (String domain : info.getBl()) {
                    newList[i++] = domain;
                }
                String path = FamilyPaths.familyPath(familyKey) + "bl/";
                filterMapArr[0].put(path, Arrays.asList(newList));
            } catch (Exception erreo) {
                String path = FamilyPaths.familyPath(familyKey) + "bl/";
                filterMapArr[0].put(path, null);
            }
            try {
                int i = 0;
                FamilyObject[] newListObj = new FamilyObject[info.getMarkers().size()];
                for (MarkersItem newItem : info.getMarkers()) {
                    newListObj[i++] = new FamilyObject(newItem.getUrl(), newItem.getDescrip());
                }
                String path = FamilyPaths.familyPath(familyKey) + "marked/";
                filterMapArr[0].put(path, Arrays.asList(newListObj));
            } catch (Exception erreo) {
                String path = FamilyPaths.familyPath(familyKey) + "marked/";
                filterMapArr[0].put(path, null);
            }
            // The shared, locked, words and wordsplus nodes under categories/0 follow the same
            // pattern.
            try {
                int i = 0;
                String[] newList = new String[info.getShared().size()];
                for (String url : info.getShared()) {
                    newList[i++] = url;
                }
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/shared/";
                filterMapArr[0].put(path, Arrays.asList(newList));
            } catch (Exception erreo) {
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/shared/";
                filterMapArr[0].put(path, null);
            }
            try {
                int i = 0;
                String[] newList = new String[info.getLocked().size()];
                for (String label : info.getLocked()) {
                    newList[i++] = label;
                }
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/locked/";
                filterMapArr[0].put(path, Arrays.asList(newList));
            } catch (Exception erreo) {
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/locked/";
                filterMapArr[0].put(path, null);
            }
            try {
                int i = 0;
                String[] newList = new String[info.getWordlist().size()];
                for (String dataIt : info.getWordlist()) {
                    newList[i++] = dataIt;
                }
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/words/";
                filterMapArr[0].put(path, Arrays.asList(newList));
            } catch (Exception erreo) {
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/words/";
                filterMapArr[0].put(path, null);
            }
            // urllist goes to wordsplus, the node valueListener loads into urlsStore.
            try {
                int i = 0;
                String[] newList = new String[info.getUrllist().size()];
                for (String label : info.getUrllist()) {
                    newList[i++] = label;
                }
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/wordsplus/";
                filterMapArr[0].put(path, Arrays.asList(newList));
            } catch (Exception erreo) {
                String path = FamilyPaths.familyPath(familyKey) + "categories/0/wordsplus/";
                filterMapArr[0].put(path, null);
            }
            String historyPath = FamilyPaths.familyPath(familyKey) + "history/";
            String filterKindPath = FamilyPaths.familyPath(familyKey) + "filterkind/";
            filterMapArr[0].put(historyPath, info.getHistory());
            // filterkind is always 1 for an uploaded family, both on this path and in
            // FamilyUploadCallback.
            filterMapArr[0].put(filterKindPath, 1);
            final Map finalFilterMap = filterMapArr[0];
            FirebaseDatabase.getInstance().getReference().updateChildren(finalFilterMap).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(java.lang.Void aVoid) {
                    // The family school filter preference is set back to the saved value read at
                    // the start, even when mode 1 uploaded the family value; this happens before
                    // request type 9 is pushed.
                    prefs.setFamilySchoolFilter(familyKey, originalSchoolFilter);
                    RequestSync.pushRequest(familyKey, 9, AuthSession.getUid(), "");
                    callback.onSuccess();
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure();
                }
            });
        }
    }

    private static void applyDefaultSchoolFilter(Context context, final String familyKey, final Toggle callback) {
        final PreferenceStore prefs = PreferenceStore.getInstance(context);
        // On a network failure the callback's onFailure reports it, and the upload doesn't start.
        FamilyCloudApi.fetchDeviceHomeFilter(context, familyKey, new FamilyCloudApi.HomeProfileCallback() {
            @Override
            public void onProfile(Context ctx, String perfil, ArrayList<MarkersItem> urls, ArrayList<String> blocks, String namea, String keywords, int edad) {
                // Only keywords is kept from the fetched profile, as the family school filter that
                // FamilyUploadCallback then reads.
                prefs.setFamilySchoolFilter(familyKey, keywords);
                callback.onSuccess();
            }
            @Override
            public void onLimitReached() {
                // When the limit is reached the upload still goes ahead, with an empty school
                // filter.
                prefs.setFamilySchoolFilter(familyKey, "");
                callback.onSuccess();
            }
            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    // -------------------------------------------------------------------------
    // Horario de bienestar digital
    // -------------------------------------------------------------------------

    /** Agrega al mapa de actualización las claves li y mn de un slot de horario. */
    private static void putWellbeingSlot(String familyKey, PlannerGrid plannerGrid, int day, int hour, Map<String, Object> childUpdates) {
        // Both keys live under the sc path, and a slot without a value puts null so the server
        // drops any old value. Example: day 2, hour 9 with listen value 1 and no mode gives
        // li_2_09 = "1" and mn_2_09 = null. A slot that throws is skipped, and the caller moves on
        // to the next slot.
        try {
            String liChild = buildLiKey(day, hour);
            String mnChild = buildMnKey(day, hour);
            if (plannerGrid.hasListen(day, hour)) {
                int listenValue = plannerGrid.getListenValue(day, hour);
                // Values are stored as strings, which valueListener reads back into "key@@@@value"
                // entries.
                childUpdates.put(FamilyPaths.familyScPath(familyKey) + liChild, String.valueOf(listenValue));
            } else {
                childUpdates.put(FamilyPaths.familyScPath(familyKey) + liChild, null);
            }
            if (plannerGrid.hasModeOfUse(day, hour)) {
                int modeValue = plannerGrid.getModeValue(day, hour);
                childUpdates.put(FamilyPaths.familyScPath(familyKey) + mnChild, String.valueOf(modeValue));
            } else {
                childUpdates.put(FamilyPaths.familyScPath(familyKey) + mnChild, null);
            }
        } catch (Exception e) {
        }
    }

    /** Recorre todos los slots de la grilla (día, hora) y los agrega al mapa de actualización. */
    static void putWellbeingAll(String familyKey, PlannerGrid plannerGrid, Map<String, Object> childUpdates) {
        // Days 0 to 6 and hours 0 to 23 give 168 slots.
        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                try {
                    putWellbeingSlot(familyKey, plannerGrid, day, hour, childUpdates);
                } catch (Exception er) {
                    return;
                }
            }
        }
    }

    /** Clave {@code li_DIA_HORA} de un slot del horario. */
    public static String buildLiKey(int day, int hour) {
        // The day is not padded and the hour is padded to two digits; for example, (3, 7) gives
        // li_3_07 and (6, 23) gives li_6_23. buildMnKey follows the same layout with mn_.
        return "li_" + String.format("%d", day) + "_" + String.format("%02d", hour);
    }

    /** Clave {@code mn_DIA_HORA} de un slot del horario. */
    public static String buildMnKey(int day, int hour) {
        return "mn_" + String.format("%d", day) + "_" + String.format("%02d", hour);
    }

    // -------------------------------------------------------------------------
    // Listas de filtros
    // -------------------------------------------------------------------------

    /** Aplica altas y bajas al store local y sube la lista de bloqueo. */
    public static void applyCategoryItems(final String familyKey, FilterListStore store, ArrayList<CategoriesItem> items) {
        // Action 5 adds a key that is missing, and any other action removes a key that is present.
        // Only removals set modified.
        try {
            pauseListeners();
            boolean modified = false;
            final Map<String, Object> childUpdates = new HashMap<String, Object>();
            for (CategoriesItem dataIt : items) {
                if (dataIt.getAccion() == 5) {
                    if (!containsItem(dataIt.getKey(), store, null)) {
                        store.add(dataIt.getKey());
                    }
                } else {
                    if (containsItem(dataIt.getKey(), store, null)) {
                        store.remove(dataIt.getKey());
                        modified = true;
                    }
                }
            }
            // The whole blocklist is rewritten at bl/0 to bl/n-1; for example, [a, c] gives bl/0 =
            // a and bl/1 = c.
            ArrayList<String> llist = store.getList();
            if (llist.size() > 0) {
                int i = 0;
                for (String item : llist) {
                    String path = FamilyPaths.familyPath(familyKey) + "bl/" + i++;
                    childUpdates.put(path, item);
                }
            }
            // After a removal the list is shorter, so bl is deleted first; overwriting indexes 0
            // to n-1 alone would leave the old last index on the server. Without removals the list
            // can only get longer, so writing indexes 0 to n-1 replaces every old one.
            if (modified) {
                FamilyPaths.familyRef(familyKey).child("bl").removeValue()
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            if (childUpdates.size() > 0) {
                                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(java.lang.Void aVoid) {
                                            RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                            notifyListenersError();
                                        }
                                    })
                                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            notifyListenersError();
                                        }
                                    });
                            } else {
                                // An emptied list is written as the single entry "none" at bl/0,
                                // which valueListener skips when reading.
                                String path = FamilyPaths.familyPath(familyKey) + "bl/0";
                                childUpdates.put(path, "none");
                                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(java.lang.Void aVoid) {
                                            RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                            notifyListenersError();
                                        }
                                    })
                                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            notifyListenersError();
                                        }
                                    });
                            }
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            notifyListenersError();
                        }
                    });
            } else if (childUpdates.size() > 0) {
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(java.lang.Void aVoid) {
                            RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                            notifyListenersError();
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            notifyListenersError();
                        }
                    });
            } else {
                // There is nothing to write, so only the busy state ends.
                notifyListenersError();
            }
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Agrega entradas nuevas a una categoría y sube la lista junto con la del store secundario. */
    public static void addCategoryEntries(final String familyKey, FilterListStore store, FilterListStore extraStore, ArrayList<String> entries, final SyncCallback callback) {
        try {
            // With a callback, listeners are neither paused nor told about the write outcome; the
            // callback receives the outcome instead.
            if (callback == null) {
                pauseListeners();
            }
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            boolean modified = false;
            for (String entry : entries) {
                // An entry already in store or extraStore is skipped, and modified stays false
                // when every entry was already present.
                if (!containsItem(entry, store, extraStore)) {
                    store.add(entry);
                    modified = true;
                }
            }
            if (modified) {
                // The node under the store's key is rewritten with store entries first and
                // extraStore entries after them on the same counter. For example, store [a, b] and
                // extraStore [c] give 0 = a, 1 = b, 2 = c.
                int i = 0;
                for (String item : store.getList()) {
                    String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + store.getKeyName() + "/" + i++;
                    childUpdates.put(path, item);
                }
                if (extraStore != null) {
                    for (String item : extraStore.getList()) {
                        String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + store.getKeyName() + "/" + i++;
                        childUpdates.put(path, item);
                    }
                }
            }
            if (childUpdates.size() > 0) {
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(java.lang.Void aVoid) {
                            RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                            if (callback != null) {
                                callback.onSuccess();
                            } else {
                                notifyListenersError();
                            }
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            if (callback != null) {
                                callback.onFailure();
                            } else {
                                notifyListenersError();
                            }
                        }
                    });
            } else if (callback != null) {
                callback.onSuccess();
            } else {
                notifyListenersError();
            }
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Verifica si un elemento está contenido en alguno de los dos stores. */
    public static boolean containsItem(String dataIt, FilterListStore pr, FilterListStore pr2) {
        // A null store is skipped, so containsItem(x, null, null) returns false.
        if (pr != null && pr.contains(dataIt)) {
            return true;
        }
        if (pr2 != null && pr2.contains(dataIt)) {
            return true;
        }
        return false;
    }

    /**
     * Quita entradas de una categoría y sube la lista resultante.
     * @param pr Store de la categoría.
     * @param pr2 Store secundario. Puede ser null.
     */
    public static void updateCategory(Context context, final String familyKey, FilterListStore pr, FilterListStore pr2, ArrayList<String> data) {
        try {
            pauseListeners();
            boolean modified = false;
            final Map<String, Object> childUpdates = new HashMap<String, Object>();
            String key = pr.getKeyName();
            // Index 5 is the store valueListener fills from marked, so a removed shared entry also
            // leaves the local markers.
            FilterListStore markersStore = new FilterListStore(context, familyKey, 5);
            ArrayList<MarkersItem> markers = markersStore.getMarkers();
            if (key.equalsIgnoreCase("shared")) {
                for (String dataIt : data) {
                    // For the shared key, the marker with the same url is removed as well, but
                    // only when the marker list contains what findMarker returns.
                    if (pr.contains(dataIt)) {
                        MarkersItem marker = markersStore.findMarker(dataIt);
                        if (markers.contains(marker)) {
                            int index = markersStore.indexOfMarker(dataIt);
                            markersStore.removeMarker(index);
                        }
                        pr.remove(dataIt);
                        modified = true;
                    }
                }
            } else {
                for (String dataIt : data) {
                    if (pr.contains(dataIt)) {
                        pr.remove(dataIt);
                        modified = true;
                    }
                }
            }
            final ArrayList<MarkersItem> markersFinal = markersStore.getMarkers();
            final ArrayList<String> sharedFinal = pr.getList();
            // Shared changes run as a chain: delete marked, then SharedCategoriesCallback deletes
            // categories/0/shared, then MarkersWriteCallback rewrites both from markersFinal and
            // sharedFinal in one update.
            if (modified) {
                if (key.equalsIgnoreCase("shared")) {
                    FamilyPaths.familyRef(familyKey).child("marked").removeValue()
                        .addOnSuccessListener(new SharedCategoriesCallback(familyKey, markersFinal, childUpdates, sharedFinal))
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                notifyListenersError();
                            }
                        });
                } else {
                    // Other keys are replaced by a single setValue of the list pr.merge returns,
                    // given pr2's list, or null when there is no secondary store.
                    FamilyPaths.familyRef(familyKey).child("categories").child("0").child(key)
                        .setValue(pr2 != null ? pr.merge(pr2.getList()) : pr.merge(null))
                        .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(java.lang.Void aVoid) {
                                RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                notifyListenersError();
                            }
                        })
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                notifyListenersError();
                            }
                        });
                }
            } else {
                // Nothing matched, so there is no write and only the busy state ends.
                notifyListenersError();
            }
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    // -------------------------------------------------------------------------
    // Child Settings
    // -------------------------------------------------------------------------

    /** Escribe la configuración completa del niño desde los stores locales hacia el mapa de actualización. */
    public static void putChildSettings(Context context, String familyKey, int filterKind, Map<String, Object> childUpdates) {
        // This only fills the map; nothing is sent. bl and marked use the same paths valueListener
        // reads, and each category node is named by its store's getKeyName().
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        FilterListStore childSharedStore = new FilterListStore(context, familyKey, 6);
        FilterListStore childLockedStore = new FilterListStore(context, familyKey, 7);
        FilterListStore childWordsStore = new FilterListStore(context, familyKey, 8);
        FilterListStore childUrlsStore = new FilterListStore(context, familyKey, 9);
        FilterListStore childBlocklistStore = new FilterListStore(context, familyKey, 10);
        FilterListStore childMarkersStore = new FilterListStore(context, familyKey, 11);
        // An empty list puts null, so the server node is deleted when the map is sent.
        if (childSharedStore.getList().size() > 0) {
            int i = 0;
            String[] newList = new String[childSharedStore.getList().size()];
            for (String url : childSharedStore.getList()) {
                newList[i++] = url;
            }
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childSharedStore.getKeyName() + "/";
            childUpdates.put(path, Arrays.asList(newList));
        } else {
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childSharedStore.getKeyName() + "/";
            childUpdates.put(path, null);
        }
        if (childLockedStore.getList().size() > 0) {
            int i = 0;
            String[] newList = new String[childLockedStore.getList().size()];
            for (String password : childLockedStore.getList()) {
                newList[i++] = password;
            }
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childLockedStore.getKeyName() + "/";
            childUpdates.put(path, Arrays.asList(newList));
        } else {
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childLockedStore.getKeyName() + "/";
            childUpdates.put(path, null);
        }
        if (childWordsStore.getList().size() > 0) {
            int i = 0;
            String[] newList = new String[childWordsStore.getList().size()];
            for (String word : childWordsStore.getList()) {
                newList[i++] = word;
            }
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childWordsStore.getKeyName() + "/";
            childUpdates.put(path, Arrays.asList(newList));
        } else {
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childWordsStore.getKeyName() + "/";
            childUpdates.put(path, null);
        }
        if (childUrlsStore.getList().size() > 0) {
            int i = 0;
            String[] newList = new String[childUrlsStore.getList().size()];
            for (String password : childUrlsStore.getList()) {
                newList[i++] = password;
            }
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childUrlsStore.getKeyName() + "/";
            childUpdates.put(path, Arrays.asList(newList));
        } else {
            String path = FamilyPaths.familyPath(familyKey) + "categories/0/" + childUrlsStore.getKeyName() + "/";
            childUpdates.put(path, null);
        }
        if (childBlocklistStore.getList().size() > 0) {
            int i = 0;
            String[] newList = new String[childBlocklistStore.getList().size()];
            for (String dominio : childBlocklistStore.getList()) {
                newList[i++] = dominio;
            }
            String path = FamilyPaths.familyPath(familyKey) + "bl/";
            childUpdates.put(path, Arrays.asList(newList));
        } else {
            String path = FamilyPaths.familyPath(familyKey) + "bl";
            childUpdates.put(path, null);
        }
        if (childMarkersStore.getMarkers().size() > 0) {
            int i = 0;
            FamilyObject[] newList = new FamilyObject[childMarkersStore.getMarkers().size()];
            for (MarkersItem dato : childMarkersStore.getMarkers()) {
                newList[i++] = new FamilyObject(dato.getUrl(), dato.getDescrip());
            }
            String pathFamily = FamilyPaths.familyPath(familyKey) + "marked/";
            childUpdates.put(pathFamily, Arrays.asList(newList));
        } else {
            String pathFamily = FamilyPaths.familyPath(familyKey) + "marked";
            childUpdates.put(pathFamily, null);
        }
        // age is always 2 here, and filterkind goes in too, so updateFilterKind later puts the
        // same value again.
        String agePath = FamilyPaths.familyPath(familyKey) + "age";
        childUpdates.put(agePath, 2);
        String filterKindPath = FamilyPaths.familyPath(familyKey) + "filterkind";
        childUpdates.put(filterKindPath, filterKind);
        String filterSchoolPath = FamilyPaths.familyPath(familyKey) + "schoolfilter";
        // schoolfilter comes from the saved school filter preference, not from the family value.
        childUpdates.put(filterSchoolPath, prefs.getSaveFamilySchoolFilter(familyKey));
    }

    /** Limpia todos los filtros de la familia (bl, categories, schoolfilter, basefilter, marked). */
    public static void clearFilters(String familyKey, Map<String, Object> childUpdates) {
        // This only fills the map. The list nodes get null and are deleted, while basefilter and
        // schoolfilter are set to "" and kept.
        String path = FamilyPaths.familyPath(familyKey) + "bl";
        childUpdates.put(path, null);
        String pathCat = FamilyPaths.familyPath(familyKey) + "categories";
        childUpdates.put(pathCat, null);
        String path3 = FamilyPaths.familyPath(familyKey) + "schoolfilter";
        childUpdates.put(path3, "");
        String path2 = FamilyPaths.familyPath(familyKey) + "basefilter";
        childUpdates.put(path2, "");
        String path4 = FamilyPaths.familyPath(familyKey) + "marked";
        childUpdates.put(path4, null);
    }

    /** Actualiza la descripción de un marcador existente en Firebase. */
    public static void updateMarkerDescription(Context context, final String familyKey, int typeOfMarker, MarkersItem pDatoI) {
        try {
            pauseListeners();
            // The description is written at marked/pos, where pos is the index in the local list.
            // The local order must therefore match the server's, as toggleMarker and
            // MarkersWriteCallback write the list by the same indexes.
            FilterListStore markersStore = new FilterListStore(context, familyKey, typeOfMarker);
            ArrayList<MarkersItem> list = markersStore.getMarkers();
            if (list.size() > 0) {
                int pos = 0;
                for (MarkersItem dataIt : list) {
                    // The url match ignores case, and each matching local entry gets its own write
                    // and its own onSyncStop.
                    if (pDatoI.getUrl().equalsIgnoreCase(dataIt.getUrl())) {
                        FamilyPaths.familyRef(familyKey).child("marked").child(String.valueOf(pos))
                            .child("description").setValue(pDatoI.getDescrip())
                            .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                    notifyListenersError();
                                }
                            })
                            .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                @Override
                                public void onFailure(Exception exception) {
                                    notifyListenersError();
                                }
                            });
                    }
                    pos++;
                }
            }
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Agrega o quita un marcador de la familia y sube la lista resultante. */
    public static void toggleMarker(Context context, final String familyKey, int typeOfMarker, final MarkersItem pDatoI) {
        try {
            pauseListeners();
            boolean remove = false;
            final Map<String, Object> childUpdates = new HashMap<String, Object>();
            FilterListStore markersStore = new FilterListStore(context, familyKey, typeOfMarker);
            ArrayList<MarkersItem> list = markersStore.getMarkers();
            // A marker whose url is present is removed; otherwise pDatoI is added to the store.
            if (list.contains(markersStore.findMarker(pDatoI.getUrl()))) {
                int index = markersStore.indexOfMarker(pDatoI.getUrl());
                markersStore.removeMarker(index);
                remove = true;
            } else {
                markersStore.addMarker(pDatoI);
            }
            // Both fields are written per index; for example, after removing the middle of three
            // markers, the two that remain go to marked/0 and marked/1.
            list = markersStore.getMarkers();
            if (list.size() > 0) {
                int i = 0;
                for (MarkersItem dataIt : list) {
                    String path = FamilyPaths.familyPath(familyKey) + "marked/" + i + "/url";
                    String pathd = FamilyPaths.familyPath(familyKey) + "marked/" + i + "/description";
                    i++;
                    childUpdates.put(path, dataIt.getUrl());
                    childUpdates.put(pathd, dataIt.getDescrip());
                }
            }
            // A removal shortens the list, so marked is deleted first and the old last index
            // doesn't remain. When the last marker was removed, the delete is the whole change.
            if (remove) {
                FamilyPaths.familyRef(familyKey).child("marked").removeValue()
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            if (childUpdates.size() > 0) {
                                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(java.lang.Void aVoid) {
                                            RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                                            notifyListenersError();
                                        }
                                    })
                                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            notifyListenersError();
                                        }
                                    });
                            } else {
                                notifyListenersError();
                            }
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            notifyListenersError();
                        }
                    });
            } else if (childUpdates.size() > 0) {
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(java.lang.Void aVoid) {
                            RequestSync.pushRequest(familyKey, 5, AuthSession.getUid(), "");
                            notifyListenersError();
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            notifyListenersError();
                        }
                    });
            } else {
                notifyListenersError();
            }
        } catch (Exception ex) {
            notifyListenersError();
        }
    }

    /** Elimina claves del horario de la familia. */
    public static void removeKeys(final String fId, ArrayList<String> keysToRemove, final SyncCallback callback) {
        try {
            pauseListeners();
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            // Each key is deleted by putting null at the sc path plus the key, for example a key
            // built by buildLiKey.
            for (String newKey : keysToRemove) {
                childUpdates.put(FamilyPaths.familyScPath(fId) + newKey, null);
            }
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(java.lang.Void aVoid) {
                        RequestSync.pushRequest(fId, 8, AuthSession.getUid(), "");
                        notifyListenersError();
                        // The callback is called without a null check, unlike in pushUpdates.
                        callback.onSuccess();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        notifyListenersError();
                        callback.onFailure();
                    }
                });
        } catch (Exception ex) {
            notifyListenersError();
            callback.onFailure();
        }
    }

    /** Construye el mapa de un perfil (marcadores, bloqueos, filtros y edad) en ambas rutas de la familia. */
    public static Map<String, Object> buildProfileMap(Context context, String familyKey, ArrayList<MarkersItem> markers, ArrayList<String> blocklist, String baseFilter, String schoolFilter, int age, int profileKind) {
        // Non-empty markers and blocklist go under both familyPath and familyMirrorPath. Empty
        // ones, like categories, are deleted only under familyPath.
        try {
            PreferenceStore.getInstance(context);
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            if (markers.size() > 0) {
                int i = 0;
                FamilyObject[] newList = new FamilyObject[markers.size()];
                for (MarkersItem dato : markers) {
                    newList[i++] = new FamilyObject(dato.getUrl(), dato.getDescrip());
                }
                childUpdates.put(FamilyPaths.familyPath(familyKey) + "marked/", Arrays.asList(newList));
                childUpdates.put(FamilyPaths.familyMirrorPath(familyKey) + "marked/", Arrays.asList(newList));
            } else {
                childUpdates.put(FamilyPaths.familyPath(familyKey) + "marked", null);
            }
            if (blocklist.size() > 0) {
                int i = 0;
                String[] newList = new String[blocklist.size()];
                for (String dominio : blocklist) {
                    newList[i++] = dominio;
                }
                childUpdates.put(FamilyPaths.familyPath(familyKey) + "bl/", Arrays.asList(newList));
                childUpdates.put(FamilyPaths.familyMirrorPath(familyKey) + "bl/", Arrays.asList(newList));
            } else {
                childUpdates.put(FamilyPaths.familyPath(familyKey) + "bl", null);
            }
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "schoolfilter", schoolFilter);
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "basefilter", baseFilter);
            // The school filter, base filter and age go to both paths.
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "age", age);
            childUpdates.put(FamilyPaths.familyMirrorPath(familyKey) + "schoolfilter", schoolFilter);
            childUpdates.put(FamilyPaths.familyMirrorPath(familyKey) + "basefilter", baseFilter);
            childUpdates.put(FamilyPaths.familyMirrorPath(familyKey) + "age", age);
            childUpdates.put(FamilyPaths.familyPath(familyKey) + "categories", null);
            return childUpdates;
        } catch (Exception ex) {
            // On an exception, listeners get onSyncStop and the caller gets null.
            dispatchError();
            return null;
        }
    }
}
