/*
 * Keeps, per user id, the list of parent accounts in PreferenceStore as Gson JSON, and defines
 * role bit flags. The constructor loads the list once, the setters replace it and write it back,
 * and the lookups search it in memory, falling back to the signed-in AuthSession user.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ParentStore {

    /**
     * Role values are bit flags inside ROL_MASK, combined with OR. ROL_NORMAL has no bits set and
     * ROL_ADMIN uses the lowest bit.
     */
    public final static int ROL_ADMIN = 1;
    public final static int ROL_CHANGE_ADVANCED = 0x8000;
    public final static int ROL_CHANGE_APP = 0x0010;
    public final static int ROL_CHANGE_CALL = 0x0100;
    public final static int ROL_CHANGE_GEO = 0x0080;
    public final static int ROL_CHANGE_INTERNET = 0x0200;
    public final static int ROL_CHANGE_LISTENTOME = 0x0002;
    public final static int ROL_CHANGE_MODEOFUSE = 0x0008;
    public final static int ROL_CHANGE_PERMISSIONS = 0x0040;
    public final static int ROL_CHANGE_PLANNER = 0x0020;
    public final static int ROL_MASK = 0xFFFF;
    public final static int ROL_NORMAL = 0x0000;
    /**
     * Every change flag plus ROL_PAUSE_PLANNER, which adds up to 0x83FE and leaves out ROL_ADMIN.
     * Naming ROL_PAUSE_PLANNER before its declaration compiles because it is a qualified constant.
     */
    public final static int ROL_OTHER = ROL_CHANGE_ADVANCED | ROL_CHANGE_PERMISSIONS | ROL_CHANGE_INTERNET |
            ROL_CHANGE_CALL | ROL_CHANGE_GEO | ROL_CHANGE_PLANNER | ROL_CHANGE_APP | ROL_CHANGE_MODEOFUSE |
            ParentStore.ROL_PAUSE_PLANNER | ROL_CHANGE_LISTENTOME;
    public final static int ROL_PAUSE_PLANNER = 0x0004;


    //region Private Fields

    private final String userId;
    private final Context context;
    /**
     * Never null after construction. getList hands out this same list, so callers' edits reach it
     * but are not saved until a setter runs.
     */
    private ArrayList<ParentData> parents;
    private PreferenceStore preferences = null;

    //endregion

    //region Constructors

    public ParentStore(Context context, String userId) {
        this.context = context;
        this.userId = userId;

        this.preferences = PreferenceStore.getInstance(context);
        this.parents = new ArrayList<>();

        try {
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<ParentData>>() {
            }.getType();

            // Only @Expose fields are read, here and in saveParents. A missing preference gives
            // null and bad JSON throws; both end in an empty list.
            parents = (ArrayList<ParentData>) new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(this.preferences.getListaPadresHijo(userId), type);

            if (parents == null) {
                parents = new ArrayList<>();
            }
        } catch (Exception e) {
            parents = new ArrayList<>();
        }
    }
    //endregion

    //region Private Methods

    private void saveParents() {
        String parentsStr = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this.parents);

        preferences.setListaPadresHijo(userId, parentsStr);

    }

    //endregion

    //region Public Methods
    public ArrayList<ParentData> getList() {
        return this.parents;
    }

    public ParentData getParent() {
        return getParentByUid(AuthSession.getUid());
    }

    public ParentData getParentByUid(String uid) {
        // Linear search by uid; if uids repeat, the first match wins.
        for (ParentData p : parents) {
            if (p.uid.equals(uid)) {
                return p;
            }
        }

        // The signed-in user always counts as a parent
        if (uid.equals(AuthSession.getUid())) {
            ParentData p = new ParentData();

            p.uid = AuthSession.getUid();
            p.email = AuthSession.getEmail();

            return p;
        }

        return null;
    }

    public boolean isLastParent() {
        // True when exactly one parent is stored and the signed-in user resolves to a parent. That
        // parent can also come from the fallback in getParentByUid rather than from the list.
        return getParent() != null && parents.size() == 1;
    }

    public void setList(ArrayList<ParentData> value) {
        // Copying first keeps this working when value is the list returned by getList, which clear
        // would otherwise empty before the loop.
        ArrayList<ParentData> copy = new ArrayList<>(value);
        this.parents.clear();

        for (ParentData p : copy) {
            this.parents.add(p);
        }

        saveParents();
    }

    public void setListFromHasMap(ArrayList<HashMap<String, Object>> parents) {
        this.parents.clear();

        for (HashMap m : parents) {
            ParentData p = new ParentData();

            // Maps missing either "uid" or "email" are skipped, and the values are stored through
            // toString.
            if (m.get("uid") != null && m.get("email") != null) {
                p.uid = m.get("uid").toString();
                p.email = m.get("email").toString();

                this.parents.add(p);
            }
        }

        saveParents();
    }
    //endregion

}
