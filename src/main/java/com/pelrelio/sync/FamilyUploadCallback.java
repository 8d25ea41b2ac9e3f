/*
 * Continues uploadFamily after the device's home filter has been fetched and stored in prefs. As a
 * Toggle, its onSuccess builds the same multi-path map that uploadFamily builds directly, but with
 * the school filter just stored, and writes it; UploadSuccessListener then finishes. onFailure
 * only forwards failure. The fields hold uploadFamily's arguments, including the saved school
 * filter to restore afterwards.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.internetperms.FamilyObject;
import com.pelrelio.parent.internetperms.MarkersItem;
import com.pelrelio.parent.planner.PlannerGrid;
import com.pelrelio.parent.settings.DataFamily;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.Map;

final class FamilyUploadCallback implements Toggle {
    /**
     * Shares the array with uploadFamily; onSuccess replaces maps[0] with the built map.
     */
    final Map[] maps;
	/**
	 * Holds the familyKey uploadFamily passes in; FamilyPaths and prefs derive everything from it.
	 */
	final String path;
	final PreferenceStore prefs;
	final Context context;
	final DataFamily family;
	/**
	 * The saved school filter read by uploadFamily before the fetch; UploadSuccessListener writes
	 * it back to prefs.
	 */
	final String savedSchoolFilter;
	/**
	 * The caller's Toggle from uploadFamily; both outcomes end there.
	 */
	final Toggle callback;
	FamilyUploadCallback(final Map[] filterMapArr, final String path, final PreferenceStore prefs, final Context context, final DataFamily family, final String savedSchoolFilter, final Toggle callback){
        this.maps 				= filterMapArr;
		this.path 				= path;
		this.prefs 				= prefs;
		this.context 			= context;
		this.family				= family;
		this.savedSchoolFilter 	= savedSchoolFilter;
		this.callback 			= callback;
	}
	/**
	 * A failed fetch writes nothing and forwards onFailure to the caller.
	 */
	@Override
	public boolean onFailure() {
		callback.onFailure();
		return false;
	}

	@Override
	public void onSuccess() {
        // Reads the school filter that applyDefaultSchoolFilter stored just before calling this:
        // the fetched keywords, or "" when the limit was reached.
        maps[0] = FamilySync.buildFilterMap(path, "", prefs.getFamilySchoolFilter(path));
        FilterSync.clearFilters(context, path, maps[0]);
        if (family.getDigitalWellbeing()!=null && family.getDigitalWellbeing().size()>0){
            final PlannerGrid plannerGrid = new PlannerGrid(context, path, family.getDigitalWellbeing());
            FamilySync.putWellbeingAll(path, plannerGrid, maps[0]);
        }
        // Same list pattern as uploadFamily: each list becomes one list node. A list that throws,
        // for example because its getter returns null, puts null and so deletes the node.
        try {
            int i = 0;
            String[] newList = new String[family.getBl().size()];
            for (String domain : family.getBl())
                newList[i++] = domain;
            String nodePath = FamilyPaths.familyPath(path) + "bl/";
            maps[0].put(nodePath, Arrays.asList(newList));
        } catch (Exception erreo) {
            String nodePath = FamilyPaths.familyPath(path) + "bl/";
            maps[0].put(nodePath, null);
        }
        try {
            int i = 0;
            FamilyObject[] newListObj = new FamilyObject[family.getMarkers().size()];
            for (MarkersItem newItem : family.getMarkers()) {
                newListObj[i++] = new FamilyObject(newItem.getUrl(), newItem.getDescrip());
            }
            String nodePath = FamilyPaths.familyPath(path) + "marked/";
            maps[0].put(nodePath, Arrays.asList(newListObj));
        } catch (Exception erreo) {
            String nodePath = FamilyPaths.familyPath(path) + "marked/";
            maps[0].put(nodePath, null);
        }
        try {
            int i = 0;
            String[] newList = new String[family.getShared().size()];
            for (String url : family.getShared())
                newList[i++] = url;
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/shared/";
            maps[0].put(nodePath, Arrays.asList(newList));
        } catch (Exception erreo) {
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/shared/";
            maps[0].put(nodePath, null);
        }
        try {
            int i = 0;
            String[] newList = new String[family.getLocked().size()];
            for (String label : family.getLocked())
                newList[i++] = label;
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/locked/";
            maps[0].put(nodePath, Arrays.asList(newList));
        } catch (Exception erreo) {
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/locked/";
            maps[0].put(nodePath, null);
        }
        try {
            int i = 0;
            String[] newList = new String[family.getWordlist().size()];
            for (String dataIt : family.getWordlist())
                newList[i++] = dataIt;
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/words/";
            maps[0].put(nodePath, Arrays.asList(newList));
        } catch (Exception erreo) {
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/words/";
            maps[0].put(nodePath, null);
        }
        try {
            int i = 0;
            String[] newList = new String[family.getUrllist().size()];
            for (String label : family.getUrllist())
                newList[i++] = label;
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/wordsplus/";
            maps[0].put(nodePath, Arrays.asList(newList));
        } catch (Exception erreo) {
            String nodePath = FamilyPaths.familyPath(path) + "categories/0/wordsplus/";
            maps[0].put(nodePath, null);
        }
        String historyPath = FamilyPaths.familyPath(path) + "history/";
        String filterKindPath = FamilyPaths.familyPath(path) + "filterkind/";
        maps[0].put(historyPath, family.getHistory());
        maps[0].put(filterKindPath, 1);
        // Success continues in UploadSuccessListener, and failure calls the caller's onFailure
        // directly.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .updateChildren(maps[0])
                .addOnSuccessListener(new UploadSuccessListener(this))
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure();
                    }
                });
    }
}
