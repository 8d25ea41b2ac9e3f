/*
 * Third step of updateCategory's shared-entry chain, run after marked and categories/0/shared have
 * been deleted. It fills the shared map with url and description per marker and one entry per
 * shared item at indexes 0 to n-1, or null for an empty list. It then writes everything in one
 * update, which WriteSuccessListener or WriteErrorListener finishes.
 */
package com.pelrelio.sync;

import com.google.firebase.database.FirebaseDatabase;

class MarkersWriteCallback implements com.google.android.gms.tasks.OnSuccessListener<Void> {
    final SharedCategoriesCallback outer;
    MarkersWriteCallback(SharedCategoriesCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onSuccess(Void unused) {
        // For example, two markers give marked/0/url, marked/0/description, marked/1/url and
        // marked/1/description.
        if (outer.markers.size() > 0) {
            for (int i = 0; i < outer.markers.size(); i++) {
                String value = FamilyPaths.familyPath(outer.path) + "marked/" + i + "/url";
                String value2 = FamilyPaths.familyPath(outer.path) + "marked/" + i + "/description";
                outer.map.put(value, outer.markers.get(i).getUrl());
                outer.map.put(value2, outer.markers.get(i).getDescrip());
            }
        } else {
            String value = FamilyPaths.familyPath(outer.path) + "marked/";
            outer.map.put(value, null);
        }

        // For example, shared [a, b] gives categories/0/shared/0 = a and categories/0/shared/1 =
        // b.
        if (outer.shared.size() > 0) {
            for (int i = 0; i < outer.shared.size(); i++) {
                String value = FamilyPaths.familyPath(outer.path) + "categories/0/shared/" + i;
                outer.map.put(value, outer.shared.get(i));
            }
        } else {
            String value = FamilyPaths.familyPath(outer.path) + "categories/0/shared/";
            outer.map.put(value, null);
        }

        FirebaseDatabase.getInstance().getReference().updateChildren(outer.map)
                .addOnSuccessListener(new WriteSuccessListener(this))
                .addOnFailureListener(new WriteErrorListener(this));
    }
}
