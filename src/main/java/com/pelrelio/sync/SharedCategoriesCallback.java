package com.pelrelio.sync;

import java.util.ArrayList;
import java.util.Map;

/**
 * Second step of removing from shared: once "marked" is deleted, it deletes "categories/0/shared"
 * before rewriting both.
 */
final class SharedCategoriesCallback implements com.google.android.gms.tasks.OnSuccessListener<Void> {
    final String path;
    final ArrayList markers;
    final Map map;
    final ArrayList shared;
    SharedCategoriesCallback(String path, ArrayList markers, Map map, ArrayList shared){
        this.path = path;
        this.markers = markers;
        this.map = map;
        this.shared = shared;
    }
    @Override
    public void onSuccess(Void unused) {
        // The delete must finish before the indices are written, otherwise old entries could
        // remain past the end of the new list.
        FamilyPaths.familyRef(path).child("categories").child("0").child("shared").removeValue()
                .addOnSuccessListener(new MarkersWriteCallback(this))
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception ex) {
                        FamilySync.notifyListenersError();
                    }
                });
    }
}
