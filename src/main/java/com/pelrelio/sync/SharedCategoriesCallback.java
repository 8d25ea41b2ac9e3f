/*
 * Second step after updateCategory has deleted marked: deletes categories/0/shared, then hands
 * itself to MarkersWriteCallback, which reads the family key, marker list, shared list and the
 * empty update map held in these fields. A failed delete ends the busy state through
 * notifyListenersError and nothing is rewritten.
 */
package com.pelrelio.sync;

import com.pelrelio.parent.internetperms.MarkersItem;

import java.util.ArrayList;
import java.util.Map;

final class SharedCategoriesCallback implements com.google.android.gms.tasks.OnSuccessListener<Void> {
    final String path;
    final ArrayList<MarkersItem> markers;
    final Map<String, Object> map;
    final ArrayList<String> shared;
    SharedCategoriesCallback(String path, ArrayList<MarkersItem> markers, Map<String, Object> map, ArrayList<String> shared){
        this.path = path;
        this.markers = markers;
        this.map = map;
        this.shared = shared;
    }
    @Override
    public void onSuccess(Void unused) {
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
